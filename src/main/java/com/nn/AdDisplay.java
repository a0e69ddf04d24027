/*
 * Shows one ad at a time as HTML in a JavaScript-enabled WebView and keeps the page told how far
 * the user is from the ad's map point. Each displayNextAd call stores the ad, installs fresh
 * clients for it, seeds a starting distance when the ad has coordinates, then loads its HTML.
 * Between construction and detach, each location fix becomes a distance in meters passed to the
 * page.
 */
package com.nn;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.webkit.WebView;

import com.nn.entity.Ad;
import com.nn.utils.LocationUtil;
import com.nn.utils.VPLog;

public final class AdDisplay extends WebView implements LocationListener {

    public static final String vponUrl = "http://www.adnetwork.example/v/index.jsp";
    private Context context;
    /**
     * AdDisplay顯示當下廣告
     */
    private Ad currentAd;

    public AdDisplay(Context context, AdView adView) {
        super(context, null, 0);

        // The ad page runs scripts, and onLocationChanged calls into it through a javascript: URL.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setSupportZoom(true);

        this.context = context;

        LocationUtil.instance(getContext()).addLocationListener(this);
    }

    public void displayNextAd(Ad ad, AdView adView) {
        VPLog.i("AdDisplay", "displayNextAd");

        // This must be set before calculateDistance runs, because the distance is measured from
        // currentAd's coordinates.
        currentAd = ad;
        AdWebViewClient client = new AdWebViewClient(adView, ad, context, "");
        AdDisplayWebChromeClient chromeClient = new AdDisplayWebChromeClient(adView, ad, "");
        // Both coordinates must be non-zero here; a null location reaching calculateDistance
        // yields -1.
        if (ad.getMapLat() != 0 && ad.getMapLon() != 0) {
            Location location = ad.getAdRedirectPack().getLocation();
            int distance = calculateDistance(location);
            client.setDistance(distance);
        }
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(client);
        this.loadDataWithBaseURL(null, ad.getAdHtml(), "text/html", "utf-8", null);

    }

    public void displayNextAd(Ad ad, AdView adView, String poi) {
        VPLog.i("AdDisplay", "displayNextAd");

        currentAd = ad;
        AdWebViewClient client = new AdWebViewClient(adView, ad, context, poi);
        AdDisplayWebChromeClient chromeClient = new AdDisplayWebChromeClient(adView, ad, poi);
        if (ad.getMapLat() != 0 && ad.getMapLon() != 0) {
            Location location = ad.getAdRedirectPack().getLocation();
            if (location != null) {
                int distance = calculateDistance(location);
                client.setDistance(distance);
            }
        }
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(client);
        this.loadDataWithBaseURL(null, ad.getAdHtml(), "text/html", "utf-8", null);

    }

    /**
     * Returns meters: -1 for a null fix or one with a zero latitude or longitude, and 0 when acos
     * gives NaN because rounding pushed its argument past 1. Example: ad at 10,20 and fix at 11,20
     * give acos(cos 1°) = 0.017453 rad, times 6371 km = 111.195 km, stored as 111194.
     */
    private int calculateDistance(Location location) {
        int distance = -1;
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            // 計算直線距離
            // 計算公式：COS(B)=sin(a)sin(b)+cos(a)cos(b)cos(C)
            // 首先以a代表北緯，b代表東經，其中 J1緯度=(N) J2東經=(E)，而角C則為J1與J2之間的夾角，B則是兩地的大圓圈弧。
            double rLatA = Math.toRadians(currentAd.getMapLat()); // J1(緯度)
            double rLonA = Math.toRadians(currentAd.getMapLon()); // J1(經度)
            double rLatB = Math.toRadians(location.getLatitude()); // J2(緯度)
            double rLonB = Math.toRadians(location.getLongitude()); // J2(經度)
            double tempDistance = Math
                    .acos((Math.sin(rLatA) * Math.sin(rLatB)) + (Math.cos(rLatA) * Math.cos(rLatB) * Math.cos(rLonB - rLonA)))
                    * 6371;// 6371为地球半径

            if (!Double.isNaN(tempDistance))
                distance = (int) (tempDistance * 1000);
            else
                distance = 0;
        }

        return distance;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Balances the registration in the constructor so location callbacks stop once the view
        // leaves its window.
        LocationUtil.instance(getContext()).removeLocationListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onLocationChanged(Location location) {
        // This check is looser than displayNextAd's: one non-zero, non-NaN coordinate is enough.
        if (location != null && currentAd != null && !Double.isNaN(currentAd.getMapLat()) && !Double.isNaN(currentAd.getMapLon())
                && (currentAd.getMapLat() != 0 || currentAd.getMapLon() != 0)) {
            int distance = calculateDistance(location);
            // The page must define getDistance; the meters arrive as a quoted string, such as
            // getDistance('111194'), or '-1' for an unusable fix.
            this.loadUrl(String.format("javascript:getDistance('%d')", distance));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
