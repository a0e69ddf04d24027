package com.ad.util;

import android.webkit.WebChromeClient;

import com.gg.AdHost;

public class BaseAdViews {

    /**
     * Chrome client of an ad web view, built for the app that hosts it.
     */
    public static class HostChromeClient extends WebChromeClient {
        public HostChromeClient(AdHost adHost) {
        }
    }
}
