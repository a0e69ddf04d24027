package com.nn;

/** Counts down the shown ad's refresh time every second and loads a new ad when it reaches zero. */
class AdRefreshRunnable implements Runnable {
  final AdView adView;

  AdRefreshRunnable(AdView adView) {
    this.adView = adView;
  }

  @Override
  public void run() {
    adView.updateOnScreenState();

    // Counts down only while the ad is visible, refresh is enabled and not paused, and the ad has
    // time left.
    if (adView.autoRefresh &&
        adView.windowVisible &&
        !adView.autoRefreshPaused &&
        adView.onScreen &&
        adView.shownAd != null &&
        adView.shownAd.getRefreshTime() > 0) {
      int delay = adView.shownAd.getRefreshTime() - 1;
      adView.shownAd.setRefreshTime(delay);
      // Loads exactly once per cycle, e.g. a refresh time of 30 triggers on the 30th qualifying
      // tick.
      if(delay==0){
        AdManager.getInstance(adView.context).loadWebviewAdAsync(adView,adView.handler);
      }
    }

    // Reschedules itself every second until autoRefreshHandler is cleared.
    if (adView.autoRefreshHandler != null) {
      adView.autoRefreshHandler.postDelayed(adView.refreshRunnable, 1000L);
    }
  }

}
