package com.ixrilix.controllers;

/**
 * Delegates the work to the controller, passing itself along. running starts false.
 */
final class RecvAdThread extends Thread {
  public boolean running = false;

  public RecvAdThread(BaseController controller_) {
    controller = controller_;
  }

  @Override
  public final void run() {
    controller.runRecvAdThreadJob(this);
  }

  final BaseController controller;
}
