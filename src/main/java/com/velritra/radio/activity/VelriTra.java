/*
 * Handles an incoming link by reading its URI fragment, the part after "#". A fragment containing
 * "resetPassword" opens WebViewActivity with the full URI; any other non-empty fragment goes to
 * HomeActivity as the "path" extra. Both routes finish this activity, while a missing URI or empty
 * fragment leaves its own layout showing.
 */
package com.velritra.radio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velritra.radio.R;

public class VelriTra extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_velritra);

        Uri uri = this.getIntent().getData();
        String path = null;

        if(uri != null && uri.getFragment() != null && uri.getFragment().length() > 0){
            path = uri.getFragment();
        }

        if(path != null){
            if(path.contains("resetPassword")){
                Intent i = new Intent(VelriTra.this, WebViewActivity.class);
                i.putExtra("title","Forget Password");
                i.putExtra("url",uri.toString());
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(VelriTra.this, HomeActivity.class);
                i.putExtra("path",path);
                startActivity(i);
                finish();
            }
        }



    }

    /**
     * The empty body with no super call means nothing is written to the saved state bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
