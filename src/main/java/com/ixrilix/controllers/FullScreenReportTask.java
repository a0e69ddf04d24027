package com.ixrilix.controllers;

import android.util.Log;

import com.ixrilix.BackgroundTask;
import com.ixrilix.HttpUtil;
import com.ixrilix.Utils;

/**
 * Sends one report. URL = base URL + reportParam + ",0,0,0" + the controller's ma params.
 */
final class FullScreenReportTask implements BackgroundTask {
  FullScreenReportTask(FullScreenAdController controller_, String reportParam) {
    controller = controller_;
    this.reportParam = reportParam;
  }

  @Override
  public final Object execute() {
    try {
      controller.logger.writeDebug("++ onSendActevt");
      String urlStr = Utils.concatString(controller.mReportBaseUrl.toString(), reportParam,
          ",0,0,0", controller.setupMaParams());
      HttpUtil.checkUrl(urlStr);
      controller.logger.writeDebug(Utils.concatString("send Actevt to ", urlStr));
    } catch (Exception e) {
      String errMsg = Utils.concatString("Exceptions in onSendActevt, err = ", e.toString());
      controller.logger.writeDebug(errMsg);
      Log.e("PromoSdkError", errMsg);
    } finally {
      // Runs on both paths, so the end marker is logged even after an exception.
      controller.logger.writeDebug("-- onSendActevt");
    }
    return null;
  }

  final FullScreenAdController controller;
  private final String reportParam;
}
