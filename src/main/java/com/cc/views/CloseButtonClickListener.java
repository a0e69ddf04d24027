/*
 * Closes the video player screen when its close button is clicked, first stopping the player if it
 * exists and is playing.
 */
package com.cc.views;

import android.view.View;

final class CloseButtonClickListener implements View.OnClickListener {

  private final NomalVideoPlayActivity activity;

  CloseButtonClickListener(final NomalVideoPlayActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
      activity.mediaPlayer.stop();
    }
    activity.finish();
  }

}
