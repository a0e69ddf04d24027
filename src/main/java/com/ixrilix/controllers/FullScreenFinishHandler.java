package com.ixrilix.controllers;

import android.content.Context;

import com.ixrilix.TaskCallback;

/**
 * Reports the result captured at construction. The argument passed to onResult is ignored.
 */
final class FullScreenFinishHandler implements TaskCallback {
  final FullScreenAdController controller;
  final private Context context;
  final private Object result;
  
  FullScreenFinishHandler(FullScreenAdController controller_, Context context, Object result_) {
    controller = controller_;
    this.context = context;
    result = result_;
  }

  @Override
  public final void onResult(Object dialog) {     
    controller.finishListener.finished(context, this.result);
  }

}
