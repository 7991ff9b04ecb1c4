/*
 * Base for fragments that need a custom toast and a LoadingFragment dialog. The show methods build
 * a LoadingFragment from heading and message arguments, with an "alert" flag for the alert
 * variant. They set this fragment, which implements LoadingFragment.NoticeDialogListener, as its
 * target, and show it under a caller-chosen tag. dismissDialog later finds that dialog by the same
 * tag.
 */
package com.velritra.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velritra.radio.R;
import com.velritra.radio.activity.HomeActivityCallBacks;

public abstract class BaseFragment extends Fragment implements LoadingFragment.NoticeDialogListener {
	
	protected HomeActivityCallBacks mListener;
	/**
	 * Holds only the most recently created dialog; each show call replaces it, so dialogs are
	 * closed by tag rather than through this field.
	 */
	private LoadingFragment loadingProgress;
	
	@Override
	public void onStart() {
		super.onStart();
	}

	protected void showToast(String message) {
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View toastView = mInflater.inflate(R.layout.toast_view, null);
		TextView mMessage = (TextView) toastView.findViewById(R.id.message);
		mMessage.setText(message);
		Toast toast = new Toast(getActivity());
		toast.setView(toastView);
		toast.show();
	}
	protected void showBusyDialog(String mDialogTag, String mHeading, String mMessage) {
		loadingProgress = new LoadingFragment();
		Bundle args = new Bundle();
        args.putString("heading", mHeading);
        args.putString("message", mMessage);
        // Request code 100 is the same for both dialog kinds, so the target cannot tell them apart
        // by code.
        loadingProgress.setTargetFragment(BaseFragment.this, 100);
        loadingProgress.setArguments(args);
        loadingProgress.show(getFragmentManager(), mDialogTag);
	}
	
	protected void showAlertDialog(String mDialogTag, String mHeading, String mMessage) {
		loadingProgress = new LoadingFragment();
		Bundle args = new Bundle();
        args.putString("heading", mHeading);
        args.putString("message", mMessage);
        // The busy dialog leaves "alert" unset, and the alert dialog sets it to true; that is the
        // only difference between the two methods.
        args.putBoolean("alert", true);
        loadingProgress.setTargetFragment(BaseFragment.this, 100);
        loadingProgress.setArguments(args);
        loadingProgress.show(getFragmentManager(), mDialogTag);
	}
	
	/**
	 * Does nothing if no fragment has the tag; any exception from the cast or from dismiss is
	 * ignored.
	 */
	protected void dismissDialog(String mDialogTag) {
		if(getFragmentManager().findFragmentByTag(mDialogTag)!=null) {
			try {
				((DialogFragment)getFragmentManager().findFragmentByTag(mDialogTag)).dismiss();
			} catch (Exception e) {}
		}
	}
}
