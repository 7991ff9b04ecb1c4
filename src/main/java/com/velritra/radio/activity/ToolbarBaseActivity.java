package com.velritra.radio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velritra.radio.R;
import com.velritra.radio.util.Utils;

/**
 * Base activity that sets up the toolbar found in the layout of the subActivity,
 * with an optional navigation icon that finishes the activity.
 */
public abstract class ToolbarBaseActivity extends AppCompatActivity {

    private static final String TAG = Utils.makeLogTag(ToolbarBaseActivity.class);

    // Sub Class will have exposure to these controls
    protected Toolbar mToolBar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Every layout must contain R.id.toolbar, otherwise this throws.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolBar == null) {
            throw new RuntimeException("Unable to Find a ToolBar,your layout requires a ToolBar with id R.id.toolbar");
        }
        setSupportActionBar(mToolBar);

        int homeDrawable = getNavigationIconDrawable();
        // Zero means no navigation icon. Otherwise tapping the icon finishes the activity.
        if (homeDrawable != 0) {
            mToolBar.setNavigationIcon(homeDrawable);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.finishActivity(ToolbarBaseActivity.this);
                }
            });
        }

        // Clears the default title so only the title_txt view set by setToolBarTitle shows text.
        getSupportActionBar().setTitle("");

    }

    /**
     * Any SubActivity extended to this will have this method implemented to get
     * the Drawable Id for the Navigation Icon.
     *
     * @return Drawable for navigationIcon, or 0 for none
     */
    protected abstract int getNavigationIconDrawable();

    /**
     * Sub Classes can call this method to set the Title for the Navigation Bar
     *
     * @param title local to be used to display the title.
     */
    protected void setToolBarTitle(String title) {
        // mToolBar is set only in setContentView, so call this after it. Without a title_txt view
        // it does nothing.
        TextView titleView = (TextView) mToolBar.findViewById(R.id.title_txt);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    // Intentionally does not save the instance state.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
