package com.cc.views;

import java.util.TimerTask;

final class CountdownTaskA extends TimerTask {

    final FullScreenCountdownStarterA starter;

    CountdownTaskA(final FullScreenCountdownStarterA starter) {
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
