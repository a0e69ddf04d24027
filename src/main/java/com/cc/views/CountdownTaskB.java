package com.cc.views;

import java.util.TimerTask;

final class CountdownTaskB extends TimerTask {

    final FullScreenCountdownStarterB starter;

    CountdownTaskB(final FullScreenCountdownStarterB starter) {
        super();
        this.starter = starter;
    }

    /**
     * Sends the current count first, then decrements, so a start of 5 sends 5, 4, 3, and so on.
     */
    @Override
    public final void run() {
        starter.activity.sendMessage(starter.activity.mNumber);
        starter.activity.mNumber--;
    }

}
