package com.velritra.radio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a bitmap read from local storage (a downloaded
 * program's image) instead of one fetched by URL.
 */
public class CustomNetworkImageView extends NetworkImageView {

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap and drops any URL, so a later layout pass keeps this bitmap (it becomes
     * the default image) rather than loading the previous URL again.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        setDefaultImageBitmap(bitmap);
        setImageUrl(null, null);
        setImageBitmap(bitmap);
    }
}
