package com.ixrilix.controllers;

import android.location.Location;

import com.ixrilix.AdConstants;
import com.ixrilix.AdManager;
import com.ixrilix.LogUtil;

final class LbsThread extends Thread {
  /**
   * Lbs线程
   */
  public LbsThread(BaseController controller_) {
    // The run flag is set at construction, before start() is called.
    controller = controller_;
    controller.mIsLBSThreadRun = true;
    controller.setLbsRTJson();
  }

  @Override
  public final void run() {
    LogUtil.addLog("LbsThread run");
    // 一旦gps定位失败,之后每次都改用getLbsJson
    boolean lbsFlag = true;
    while (AdManager.isEnableLbs() && !controller.mStop) {
      try {
        if (AdManager.locationManager != null) {
          try {
            if (AdManager.locationManager.isProviderEnabled("gps")) {
              Location location = AdManager.locationManager.getLastKnownLocation("gps");
              if (location != null) {
                // Only the stored last-known GPS fix is read. No new fix is requested here.
                controller.Longitude = location.getLongitude();
                controller.Latitude = location.getLatitude();
              } else {
                lbsFlag = false;
              }
            } else {
              lbsFlag = false;
            }
          } catch (Exception e) {
            e.printStackTrace();
            lbsFlag = false;
          }
        }
        // Falls back to getLbsJson when there is no location manager or when GPS has failed in
        // this or any earlier pass.
        if(null == AdManager.locationManager || !lbsFlag){
          controller.getLbsJson();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The sleep sits in finally, so it also follows a failed pass. An interrupt only shortens
        // one sleep and does not end the loop.
        try {

          // Clamps the shared value itself, so every reader sees at least 15.
          if (AdConstants.timeoutSeconds < 15) {
            AdConstants.timeoutSeconds = 15;
          }
          LogUtil.addLog("Lbs 线程休眠 " + AdConstants.timeoutSeconds + "分钟");
          // The value is used as minutes here: 15 gives 15 × 60 × 1000 = 900000 ms.
          Thread.sleep(AdConstants.timeoutSeconds * 60 * 1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

  }

  final BaseController controller;
}
