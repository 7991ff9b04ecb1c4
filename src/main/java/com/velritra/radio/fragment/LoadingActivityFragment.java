/*
 * Shows a non-cancelable AlertDialog set up entirely from its arguments. A missing "heading" or
 * "message" falls back to a default. "alert" set to true adds an Ok button; otherwise a
 * ProgressBar fills the body. Both buttons report back to the hosting activity, which must
 * implement NoticeDialogListener; onAttach throws ClassCastException if it does not.
 */
package com.velritra.radio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

public class LoadingActivityFragment extends DialogFragment {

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
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside touches cannot close it; only the buttons, or dismissal by the host,
        // can.
        this.setCancelable(false);

        String heading,msg;
        // getArguments() must not be null here, so the dialog has to be created with a Bundle,
        // even an empty one.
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
                        mListener.onDialogNegativeClick(LoadingActivityFragment.this);
                    }
                });

        if(getArguments().getBoolean("alert",false)){
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mListener.onDialogPositiveClick(LoadingActivityFragment.this);
                }
            });
        }else{
            // With no Ok button, this dialog works as a loading indicator that only Cancel can
            // close.
            builder.setView(new ProgressBar(getActivity()));
        }



        // Create the AlertDialog object and return it
        dialog= builder.create();
        return dialog;

    }

    public LoadingActivityFragment() {
    }


    /**
     * Works only after onCreateDialog has run; before that, dialog is null.
     */
    public void updateTitle(String title){
        dialog.setTitle(title);
    }


}
