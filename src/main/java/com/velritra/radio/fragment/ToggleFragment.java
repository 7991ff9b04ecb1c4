/*
 * Keeps a toolbar in step with a sliding panel owned by the host activity. onAttach requires the
 * activity to implement ToggleEvents, keeps it as the listener and registers this fragment as the
 * panel's slide listener. onViewCreated then finds the view with id toolbar and forwards taps on
 * it to the activity. As the panel slides, the toolbar fades; it slides away when the panel is
 * fully expanded and comes back when the panel collapses. The panel callbacks use mToolbar, so
 * they expect the view to exist before the panel moves.
 */
package com.velritra.radio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.velritra.radio.R;
import com.velritra.radio.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class ToggleFragment extends BaseFragment implements SlidingUpPanelLayout.PanelSlideListener {

    public static final String TAG = Utils.makeLogTag(ToggleFragment.class);

    private Toolbar mToolbar = null;

    /**
     * Set in onAttach and cleared in onDetach; toolbar taps call through it.
     */
    protected ToggleEvents toggleEventsListener = null;

    public interface ToggleEvents {
        SlidingUpPanelLayout getSlidingPanelLayout();
        void onToolBarTapped();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hookupToolBar(view);
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View view) {

    }

    /**
     * Alpha 1 - slideOffset fades the toolbar as the panel rises, e.g. 0.25
     * gives 0.75. showToolBar runs first so the toolbar is visible again while dragging down from
     * expanded.
     */
    @Override
    public void onPanelSlide(View view, float slideOffset) {
        showToolBar();
        mToolbar.setAlpha(1 - slideOffset);
    }

    @Override
    public void onPanelCollapsed(View view) {
        showToolBar();
    }

    @Override
    public void onPanelExpanded(View view) {
        hideToolBar();
    }

    private void hookupToolBar(View view){
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toggleEventsListener.onToolBarTapped();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a host that lacks ToggleEvents fail on attach rather than on the
        // first tap.
        if (!(activity instanceof ToggleEvents)) {
            throw new ClassCastException(activity.toString()
                    + " should implement " + ToggleEvents.class);
        }
        toggleEventsListener = (ToggleEvents) activity;

        SlidingUpPanelLayout slidingPanelLayout = toggleEventsListener.getSlidingPanelLayout();

        // A host may return null, and then no slide callbacks arrive.
        if(slidingPanelLayout != null){
            slidingPanelLayout.setPanelSlideListener(this);
        }
    }

    public void hideToolBar() {
        if (mToolbar.getVisibility() == View.VISIBLE) {
            // Moves the toolbar from its own position to one toolbar height above over 200 ms.
            TranslateAnimation mAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, -mToolbar.getHeight());
            mAnimation.setDuration(200);
            mToolbar.startAnimation(mAnimation);
            mToolbar.setVisibility(View.INVISIBLE);
        }
    }

    public void showToolBar(){
        // Only an INVISIBLE toolbar is animated back, so calling this on every slide step doesn't
        // restart the animation.
        if(mToolbar.getVisibility() == View.INVISIBLE) {
            showToolBarWithAnim();
        }
    }

    public void showToolBarWithAnim() {
        mToolbar.setVisibility(View.VISIBLE);
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, -mToolbar.getHeight(), TranslateAnimation.ABSOLUTE,
                0f);
        mAnimation.setDuration(200);
        mToolbar.startAnimation(mAnimation);
    }

    @Override
    public void onDetach() {
        // Drops the activity reference so it isn't used after detach.
        toggleEventsListener = null;
        super.onDetach();
    }

    @Override
    protected void showToast(String msg){
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.toast_view, null);
        TextView textView = (TextView) layout.findViewById(R.id.message);
        textView.setText(msg);
        Toast toast = new Toast(getActivity());
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }
}
