/*
 * Logs a readable label for a status code from the ad server; it only writes debug logs and
 * returns nothing.
 */
package com.nn.utils;

import android.util.Log;

public class AdOnServerUtil {

  public static void printErrorLog(final int server_state) {
    // Only the listed negative codes get a named label; any other value, including 0 or a positive
    // number, falls to the default message. For example, -8 logs API_ERR_UNKNOWN_LICENSE_KEY,
    // while -2 logs the default.
    switch (server_state) {
      case -1:
        Log.d("AdOn SDK error", "API_ERR_UNKNOWN_ERROR");
        break;
      case -3:
        Log.d("AdOn SDK error", "API_ERR_NO_AD_FOUND_IN_ONLINE_QUEUE");
        break;
      case -5:
        Log.d("AdOn SDK error", "API_ERR_SDK_DEPRECATED");
        break;
      case -6:
        Log.d("AdOn SDK error", "API_ERR_DEVICE_NOT_SUPPORTED");
        break;
      case -7:
        Log.d("AdOn SDK error", "API_ERR_UNABLE_TO_DETEMINE_QUADKEY");
        break;
      case -8:
        Log.d("AdOn SDK error", "API_ERR_UNKNOWN_LICENSE_KEY");
        break;
      case -9:
        Log.d("AdOn SDK error", "API_ERR_BLOCKED_LICENSE_KEY");
        break;
      case -10:
        Log.d("AdOn SDK error", "API_ERR_INVALID_LICENSE_KEY");
        break;
      case -13:
        Log.d("AdOn SDK error", "API_ERR_WRONG_APP_STATUS");
        break;
      case -15:
        Log.d("AdOn SDK error", "API_ERR_TARGET_OS_NOT_SUPPORTED");
        break;
      case -17:
        Log.d("AdOn SDK error", "API_ERR_Api_IS_APPROVING" + " : application is examining");
        break;

      default:
        Log.d("AdOn SDK error", "unKnow error 请洽客服人员");
    }
    // Runs after the switch for every code, so the raw number is logged even when a label was
    // found.
    Log.d("AdOn SDK state is ", server_state + "");
  }
}
