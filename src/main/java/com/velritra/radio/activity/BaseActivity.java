package com.velritra.radio.activity;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.velritra.radio.R;
import com.velritra.radio.fragment.LoadingActivityFragment;
import com.velritra.radio.fragment.LoadingFragment;
import com.velritra.radio.util.Utils;

/**
 * Base for the app's screens, with a custom toast layout and a loading dialog that is opened and
 * closed by fragment tag. The busy and alert helpers both build a LoadingActivityFragment with
 * heading and message arguments, and the alert helper also sets "alert" to true. Each call makes a
 * new fragment, stores it in loadingProgress and shows it under the caller's tag. The caller later
 * passes the same tag to dismissDialog. The class implements LoadingFragment.NoticeDialogListener
 * without defining its callbacks, so concrete subclasses must do so.
 */
public abstract class BaseActivity extends AppCompatActivity implements LoadingFragment.NoticeDialogListener{

    private static final String TAG = Utils.makeLogTag(BaseActivity.class);
    private LoadingActivityFragment loadingProgress;

    /**
     * Package-visible and null here; subclasses in this package register and unregister whatever
     * it holds.
     */
    BroadcastReceiver mBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {


    }

    protected void showToast(String msg){
        // Inflated with no parent, so the root's layout params from toast_view are not applied;
        // the message text goes into its message TextView.
        View layout = getLayoutInflater().inflate(R.layout.toast_view, null);
        TextView textView = (TextView)layout.findViewById(R.id.message);
        textView.setText(msg);
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showBusyDialog(String tag, String headline, String msg) {
        // A new fragment is made on every call, and loadingProgress keeps only the latest one.
        loadingProgress = new LoadingActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", headline);
        bundle.putString("message", msg);
        loadingProgress.setArguments(bundle);
        // The tag given here is the key dismissDialog uses to find this dialog again.
        loadingProgress.show(getSupportFragmentManager(), tag);
    }

    protected void showAlertDialog(String tag, String headline, String msg) {
        loadingProgress = new LoadingActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", headline);
        bundle.putString("message", msg);
        bundle.putBoolean("alert", true);
        loadingProgress.setArguments(bundle);
        loadingProgress.show(getSupportFragmentManager(), tag);
    }

    /**
     * Does nothing if no fragment has this tag; if one does, it is cast to DialogFragment, so the
     * tag must belong to a dialog.
     */
    protected void dismissDialog(String tag){
        if (getSupportFragmentManager().findFragmentByTag(tag)!= null)
            ((DialogFragment)getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
    }
}
