package com.velritra.radio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the Facebook user's picture place. No outside address is fetched, so it keeps the
 * profile id and shows a plain grey circle as the picture.
 */
public class CustomProfilePictureView extends ImageView {

    private static final int PLACEHOLDER_COLOR = Color.LTGRAY;

    private String mProfileId;

    public CustomProfilePictureView(Context context) {
        super(context);
    }

    public CustomProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
        ShapeDrawable placeholder = new ShapeDrawable(new OvalShape());
        placeholder.getPaint().setColor(PLACEHOLDER_COLOR);
        setImageDrawable(placeholder);
    }
}
