package com.ixrilix.controllers;

import com.ixrilix.BackgroundTask;

/**
 * Waits 100 ms in the background. An interrupt cuts the wait short without being reported.
 */
final class FullScreenSleepTask implements BackgroundTask {
  FullScreenSleepTask(FullScreenAdController controller_) {
    controller = controller_;
  }
    
  @Override
  public final Object execute() {
    try {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
    }
    return null;
  }

  final FullScreenAdController controller;
}
