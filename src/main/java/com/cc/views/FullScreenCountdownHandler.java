package com.cc.views;

import android.os.Handler;
import android.os.Message;

final class FullScreenCountdownHandler implements Handler.Callback {

  private final FullScreenAdActivity activity;

  FullScreenCountdownHandler(final FullScreenAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean handleMessage(final Message msg) {
    // A count of 0 or below ends the ad. Any other count rewrites the label with the remaining
    // seconds. The count is read from the activity after the tick has lowered it: the seconds left.
    if (activity.mNumber <= 0) {
      activity.endFullScreen();
    } else {
      if (activity.mTxtTimer != null) {
        activity.mTxtTimer.setText("广告剩余");
        activity.mTxtTimer.append(activity.mNumber + "");
        activity.mTxtTimer.append("秒");
      }
    }
    // Returning false lets the Handler's own handleMessage run as well.
    return false;
  }
}
