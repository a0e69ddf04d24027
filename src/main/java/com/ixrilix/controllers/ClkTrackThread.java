package com.ixrilix.controllers;

/**
 * Delegates the work to the controller, passing itself along. running starts false.
 */
final class ClkTrackThread extends Thread {
  public boolean running = false;

  public ClkTrackThread(BaseController controller_) {
    controller = controller_;
  }

  @Override
  public final void run() {
    controller.runClkTrackJob(this);
  }

  final BaseController controller;
}
