/*
 * Each onDraw rebuilds a circle path from the current size, clips the canvas to it, lets
 * NetworkImageView draw, then restores the canvas.
 */
package com.velritra.radio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView whose image is drawn clipped to the largest circle that fits the view.
 */
public class RoundedNetworkImageView extends NetworkImageView {

    private final Path mClipPath = new Path();

    public RoundedNetworkImageView(Context context) {
        super(context);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // One path is reused on every draw; reset clears the previous circle so circles never pile
        // up.
        mClipPath.reset();
        // The radius is the smaller half-side: a 200 by 100 view gets a circle of radius 50
        // centred at (100, 50).
        mClipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // Save and restore keep the clip from reaching any drawing that follows on the same
        // canvas.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
