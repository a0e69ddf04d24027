package com.cc.views;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {

    final TimerStarter owner;

    CountdownTask(final TimerStarter owner) {
        super();
        this.owner = owner;
    }

    /**
     * Runs on the timer thread. It sends the current count before decrementing, so the first
     * message carries the starting value.
     */
    @Override
    public final void run() {
        owner.client.activity.sendMessage(owner.client.activity.mNumber);
        owner.client.activity.mNumber--;
    }

}
