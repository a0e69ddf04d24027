/*
 * Starts the full-screen ad countdown by scheduling a countdown task on the activity's timer.
 */
package com.cc.views;

final class FullScreenCountdownStarter implements CountdownStarter {

  private final FullScreenAdActivity activity;

  FullScreenCountdownStarter(final FullScreenAdActivity activity) {
    this.activity = activity;
  }

  /**
   * Starts timer.
   */
  @Override
  public final void start() {
    // The first tick comes after one second, and later ticks follow every second.
    activity.mTimer.schedule(new FullScreenCountdownTask(activity), 1000, 1000);
  }
}
