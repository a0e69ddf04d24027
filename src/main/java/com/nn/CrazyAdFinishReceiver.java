/*
 * Finishes the CrazyAdRun it was built with whenever a broadcast reaches it; which broadcasts
 * those are depends on where it is registered.
 */
package com.nn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CrazyAdFinishReceiver extends BroadcastReceiver {
  final CrazyAdRun crazyAdRun;

  CrazyAdFinishReceiver(CrazyAdRun crazyAdRun) {
    this.crazyAdRun = crazyAdRun;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    crazyAdRun.finish();
  }
}
