/*
 * Watches page load progress for a displayed ad and, once it passes 95 percent, has the AdView
 * show the ad for its poi and marks the ad shown.
 */
package com.nn;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nn.entity.Ad;
import com.nn.utils.VPLog;

public class AdDisplayWebChromeClient extends WebChromeClient {

    private AdView adView;
    private Ad ad;
    private String poi;

    public AdDisplayWebChromeClient(AdView adView, Ad ad, String poi) {
        super();
        VPLog.i("AdDisplayWebChromeClient", "AdDisplayWebChromeClient");
        this.adView = adView;
        this.ad = ad;
        this.poi = poi;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // The flag lives on the Ad, so this runs once per ad, even across reloads.
        if (progress > 95 && adView != null && !ad.getImpressionStatus()) {
            Log.i("AdDisplayWebChromeClient", "adView -> onRecivedAd()");
            adView.showAd(poi);
            ad.setImpressionStatus();
        }
    }
}
