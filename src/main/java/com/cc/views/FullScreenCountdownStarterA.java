package com.cc.views;

final class FullScreenCountdownStarterA implements CountdownStarter {

  final FullScreenAdActivity activity;

  FullScreenCountdownStarterA(final FullScreenAdActivity activity) {
    this.activity = activity;
  }

  /**
   * Starts timer.
   */
  @Override
  public final void start() {
    // The first tick comes after one second, then one every second.
    activity.mTimer.schedule(new CountdownTaskA(this), 1000, 1000);
  }
}
