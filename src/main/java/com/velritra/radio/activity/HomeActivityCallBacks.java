/*
 * Callback contract for asking a host to open a fragment or an activity.
 */
package com.velritra.radio.activity;

import android.content.Intent;

public interface HomeActivityCallBacks {
    public void openFragment(int fragmentId);
    public void openActivity(Intent intent);
}
