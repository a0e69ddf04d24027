/*
 * On each timer tick, posts a message with code 1 to the GIF view's handler, so the work runs on
 * the handler's thread rather than the timer thread.
 */
package com.cc.views;

import android.os.Message;

import java.util.TimerTask;

final class GifAnimationTask extends TimerTask {

  private final GifImageView gifView;

  GifAnimationTask(final GifImageView gifView) {
    this.gifView = gifView;
  }

  @Override
  public final void run() {
    final Message message = new Message();
    message.what = 1;
    gifView.handler.sendMessage(message);
  }

}
