/*
 * Builds the same non-cancelable dialog as LoadingActivityFragment: heading and message come from
 * arguments with defaults, and "alert" decides between an Ok button and a spinner. The difference
 * is who is told about button presses: the target fragment, not the activity. So setTargetFragment
 * must be called with a NoticeDialogListener before the dialog is shown. A target of another type
 * makes onAttach throw ClassCastException.
 */
package com.velritra.radio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

public class LoadingFragment extends DialogFragment {


    private NoticeDialogListener mListener;
    private Dialog dialog;

    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (NoticeDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().getClass()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setCancelable(false);
        // Read once up front; true means an Ok button, false means a progress spinner and no Ok.
        boolean includeOK=getArguments().getBoolean("alert",false);
        String heading,msg;
        // Each lookup needs a non-null arguments Bundle; a missing key gives the default text
        // instead.
        if(getArguments().get("heading")!=null)
            heading=getArguments().get("heading").toString();
        else
            heading="Radio 8K";
        if(getArguments().get("message")!=null)
            msg=getArguments().get("message").toString();
        else
            msg="Loading...";


        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(heading);
        builder.setMessage(msg)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(LoadingFragment.this);
                    }
                });

        // Cancel is always present, so even the spinner form can be closed through
        // onDialogNegativeClick.
        if(!includeOK)
            builder.setView(new ProgressBar(getActivity()));
        else
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mListener.onDialogPositiveClick(LoadingFragment.this);
                }
            });
        dialog= builder.create();
        return dialog;
    }

    public LoadingFragment() {
        // Required empty public constructor
    }


    /**
     * Only valid after onCreateDialog has assigned dialog; calling it earlier dereferences null.
     */
    public void updateTitle(String title){
        dialog.setTitle(title);
    }


}
