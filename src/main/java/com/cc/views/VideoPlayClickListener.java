/*
 * Reports a click on the video to the shared VideoAdController instance through onVideoClick and
 * does nothing else.
 */
package com.cc.views;

import android.view.View;

import com.ixrilix.controllers.VideoAdController;

final class VideoPlayClickListener implements View.OnClickListener {

  private final AdVideoPlayerActivity activity;

  VideoPlayClickListener(AdVideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    VideoAdController.getInstance().onVideoClick();
  }
}
