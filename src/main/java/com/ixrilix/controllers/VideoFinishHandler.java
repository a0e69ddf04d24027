package com.ixrilix.controllers;

import android.content.Context;

import com.ixrilix.TaskCallback;

/**
 * Reports the result captured at construction. The argument passed to onResult is ignored.
 */
final class VideoFinishHandler implements TaskCallback {

  final private Context context;
  final private Object result;
  final VideoAdController controller;
  
  VideoFinishHandler(VideoAdController controller_, Context context_, Object result_) {
    controller = controller_;
    context = context_;
    result = result_;
  }

  @Override
  public final void onResult(Object dialog) {
    controller.finishListener.finished(context, result);
  }  

}
