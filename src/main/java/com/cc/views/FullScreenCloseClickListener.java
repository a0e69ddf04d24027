/*
 * Forwards a click on the full-screen ad's close control to the activity's closeFullScreen method.
 */
package com.cc.views;

import android.view.View;

final class FullScreenCloseClickListener implements View.OnClickListener {

    private final FullScreenAdActivity activity;

    FullScreenCloseClickListener(final FullScreenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.closeFullScreen();
    }

}
