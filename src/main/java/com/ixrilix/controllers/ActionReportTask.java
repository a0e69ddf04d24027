package com.ixrilix.controllers;

import android.util.Log;

import com.ixrilix.BackgroundTask;
import com.ixrilix.HttpUtil;
import com.ixrilix.LogUtil;
import com.ixrilix.Utils;

/**
 * Sends one action report. URL = base URL + reportParam + ",0,0,0" + the controller's ma params.
 */
final class ActionReportTask implements BackgroundTask {  
  ActionReportTask(AdViewController controller_, String reportParam_) {
    controller = controller_;
    reportParam = reportParam_;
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

      LogUtil.addLog("异常  onSendActevt------------->");
      Log.e("PromoSdkError", errMsg);  
    } finally {
      controller.logger.writeDebug("-- onSendActevt");
      LogUtil.addLog("结束发送消息 onSendActevt");
    }
    return null;
  }
  final AdViewController controller;
  private final String reportParam;
}
