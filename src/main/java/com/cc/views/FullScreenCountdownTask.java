/*
 * On each timer tick, sends the activity's current count as a message and then lowers the count by
 * one.
 */
package com.cc.views;

import java.util.TimerTask;

final class FullScreenCountdownTask extends TimerTask {

    private final FullScreenAdActivity activity;

    FullScreenCountdownTask(final FullScreenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.sendMessage(activity.mNumber);
        activity.mNumber--;
    }

}
