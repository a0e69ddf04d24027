package com.ad.util;

import android.webkit.WebChromeClient;

import com.gg.AdHost;

public class BaseAdViews {

    /**
     * Chrome client of an ad web view, built for the app that hosts it.
     */
    public static class HostChromeClient extends WebChromeClient {
        protected final AdHost adHost;

        public HostChromeClient(AdHost adHost) {
            this.adHost = adHost;
        }
    }
}
