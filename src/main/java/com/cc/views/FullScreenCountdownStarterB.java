package com.cc.views;

final class FullScreenCountdownStarterB implements CountdownStarter {

  final FullScreenAdActivity activity;

  FullScreenCountdownStarterB(final FullScreenAdActivity activity) {
    this.activity = activity;
  }

  /**
   * Starts timer.
   */
  @Override
  public final void start() {
    // The first tick comes after one second, then one every second.
    activity.mTimer.schedule(new CountdownTaskB(this), 1000, 1000);
  }
}
