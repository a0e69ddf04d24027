package com.ixrilix;

import android.content.Context;

final class ResultHandler implements TaskCallback {
  ResultHandler(Context context) {
    this.context = context;
  }
  @Override
  public final void onResult(Object result) {
    // A null result does nothing. Any other non-AdConfig result throws ClassCastException on the
    // cast.
    if (result != null) {
      final AdConfig config = (AdConfig) result;
      // The test request runs only when the configuration asks for it.
      if (config.isDoTest()) {
        HttpUtil httpUtil = new HttpUtil(context);
        AdBootstrap.launch(new TimedFetchTask(this, httpUtil, config), new ReportResultHandler(this, context, config));
      }
    }
  }
  private final Context context;
}
