/*
 * Supplies a WebView chrome client for ad hosts that turns down every request to show a custom
 * fullscreen view.
 */
package com.ad.util;

import android.annotation.TargetApi;
import android.view.View;
import android.webkit.WebChromeClient;

import com.gg.AdHost;

@TargetApi(14)
public class AdViews {

    /**
     * Chrome client that refuses custom (fullscreen) views by hiding them right away.
     */
    public static class FullscreenChromeClient extends BaseAdViews.HostChromeClient {

        public FullscreenChromeClient(AdHost adHost) {
            super(adHost);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            // Reporting the view as already hidden ends the request without the view ever being
            // attached.
            callback.onCustomViewHidden();
        }
    }
}
