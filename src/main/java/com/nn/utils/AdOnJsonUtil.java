/*
 * Builds the JSON bodies the SDK sends to the ad server. The four-argument getWebviewAdReqJson
 * collects device, screen, network and cell-tower details plus the given location and license key
 * into one object; every other builder calls it, directly or through the ad-request overload, and
 * most then overwrite "method" and add their own fields. The two getPoiAdReqJson overloads, and
 * impressions and clicks tagged with a non-empty POI id, pass through poiRemoveLocation, which
 * deletes lat, lon and locationAccuracy in place. Any JSONException from put propagates to the
 * caller.
 */
package com.nn.utils;

import android.content.Context;
import android.util.Log;

import com.nn.entity.RespClick;
import com.nn.entity.ScreenSize;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdOnJsonUtil {

  static public double latitude = 0;
  static public double longitude = 0;

  /**
   * get params to every one request.
   */
  public static JSONObject getWebviewAdReqJson(final Context context,
      final double lat,
      final double lon,
      final String licenseKey)
      throws JSONException {

    // All device values are gathered first and then written below as returned; JSONObject.put with
    // a null value removes the key, so a helper returning null leaves that key out of the request.
    final String imei = PhoneStateUtils.getIMEI(context);
    final String deviceName = PhoneStateUtils.getDeviceName(context);
    final String sdkOsVersion = PhoneStateUtils.getSdkOsVersion();
    final ScreenSize screenSize = PhoneStateUtils.getScreenSize(context);
    final String wifiAddress = PhoneStateUtils.getWifiAddress(context);
    final String androidId = PhoneStateUtils.getAndroidId(context);
    final String backupId = PhoneStateUtils.getOpenUDID(context);
    final String cellId =
        CellTowerUtil.instance(context).getCellId();
    final String lac = CellTowerUtil.instance(context).getLac();
    final String mnc = CellTowerUtil.instance(context).getMnc();
    final String mcc = CellTowerUtil.instance(context).getMcc();
    final String networkInfo =
        NetworkInfomation.getNetworkInfomation(context);
    final String networkOperatorName =
        CellTowerUtil.instance(context).getNetworkOperatorName();

    final float density = PhoneStateUtils.getDensity(context);

    final String macAddr = PhoneStateUtils.getPureWifiAddress(context);

    final JSONObject context_JSON = new JSONObject();

    // Defaults to webviewAdReq; most builders below overwrite this key after calling here.
    context_JSON.put("method", "webviewAdReq");
    context_JSON.put("imei", imei);
    context_JSON.put("licensekey", licenseKey);
    // Screen sizes, lat and lon are sent as strings, while density and ts are numeric.
    context_JSON.put("screenHeight",
        String.valueOf(screenSize.getScreenHeight()));
    context_JSON.put("screenWidth",
        String.valueOf(screenSize.getScreenWidth()));
    context_JSON.put("sdkName", "Android");
    context_JSON.put("sdkVersion", "3.2.5");
    context_JSON.put("deviceName", deviceName);
    context_JSON.put("deviceOsName", "Android");
    context_JSON.put("deviceOsVersion", sdkOsVersion);
    context_JSON.put("deviceFullName", deviceName);
    // macId and macAddress come from two different calls, getWifiAddress and getPureWifiAddress,
    // and both are sent.
    context_JSON.put("macId", wifiAddress);
    context_JSON.put("backupId", backupId);
    context_JSON.put("androidId", androidId);
    context_JSON.put("networkInfo", networkInfo);
    context_JSON.put("networkOperatorName", networkOperatorName);
    context_JSON.put("density", density);
    context_JSON.put("macAddress", macAddr);

    Log.v("SDK", "Using real location gps address");
    context_JSON.put("lat", String.valueOf(lat));
    context_JSON.put("lon", String.valueOf(lon));
    Log.v("SDK", String.valueOf(lat));
    Log.v("SDK", String.valueOf(lon));
    context_JSON.put("cellId", cellId);
    context_JSON.put("lac", lac);
    context_JSON.put("mcc", mcc);
    context_JSON.put("mnc", mnc);

    // ts is sent as 0 from this builder.
    context_JSON.put("ts", 0);

    Log.i("phone special id",
        "your phone special id is " + imei);
    return context_JSON;
  }

  /**
   * SDK Error Api.
   */
  public static JSONObject getErrorJson(final Context context,
      final double lat,
      final double lon,
      final String licenseKey,
      final String error)
      throws JSONException {
    // The pattern ends with the zone offset, so errorAt is local time followed by something like
    // +0800, using the default locale and time zone.
    final SimpleDateFormat df =
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
    final Date today = Calendar.getInstance().getTime();
    final String errorAt = df.format(today);

    final JSONObject jsonObj = getWebviewAdReqJson(context,
        lat,
        lon,
        licenseKey);
    // Overwrites the base method value; every device and location field from the base object stays
    // in the error report.
    jsonObj.put("method", "sdkError");
    jsonObj.put("error", error);
    jsonObj.put("errorAt", errorAt);
    return jsonObj;
  }

  public static JSONObject getClickJson(final Context context,
      final double lat,
      final double lon,
      final String licenseKey,
      final List<RespClick> respClicks)
      throws JSONException {

    final JSONObject jsonObj = getWebviewAdReqJson(context,
        lat,
        lon,
        licenseKey);
    // The top-level object keeps the caller's lat and lon; each click below carries its own
    // recorded location.
    jsonObj.put("method", "adClick");
    JSONObject clickItem;
    final JSONArray clickItems = new JSONArray();
    // An empty list still yields an adClickItemList key holding an empty array; a null list throws
    // NullPointerException at size().
    for (int i = 0; i < respClicks.size(); i++) {
      clickItem = new JSONObject();
      clickItem.put("adId",
          respClicks.get(i).getAdId());
      clickItem.put("licensekey",
          respClicks.get(i).getLicenseKey());
      clickItem.put("clickAt",
          respClicks.get(i).getTime());
      clickItem.put("lat",
          String.valueOf(respClicks.get(i).getLat()));
      clickItem.put("lon",
          String.valueOf(respClicks.get(i).getLon()));
      clickItem.put("cellId",
          respClicks.get(i).getCellID());
      clickItem.put("lac",
          respClicks.get(i).getLac());
      clickItem.put("mcc",
          respClicks.get(i).getMcc());
      clickItem.put("mnc",
          respClicks.get(i).getMnc());
      clickItem.put("locationAccuracy",
          respClicks.get(i).getAccuracy());
      // poiId is put first (a null removes it); then an item whose click POI id is "" keeps its
      // location, while any other value, null included, has lat, lon and locationAccuracy
      // stripped. For example, an item with POI id "p1" ends up with only adId, licensekey,
      // clickAt, cellId, lac, mcc, mnc and poiId.
      clickItem.put("poiId", respClicks.get(i).getClickPoiId());
      clickItems.put(("".equals(respClicks.get(i).getClickPoiId()) ? clickItem
          : poiRemoveLocation(clickItem)));
    }
    jsonObj.put("adClickItemList", clickItems);
    return jsonObj;
  }

  public static JSONObject getWebviewAdImpJson(final Context context,
      final double lat,
      final double lon,
      final float accuracy,
      final String licenseKey,
      final String impAdId,
      final String clickPoiId) throws JSONException {
    final JSONObject json = getWebviewAdReqJson(context, lat, lon, licenseKey);
    // Unless clickPoiId is "", the location fields, including the accuracy just added, are removed
    // before returning.
    json.put("method", "webviewAdReqImp");
    json.put("locationAccuracy", accuracy);
    json.put("adId", impAdId);
    json.put("poiId", clickPoiId);
    return ("".equals(clickPoiId) ? json : poiRemoveLocation(json));
  }

  /**
   * Ad Request API.
   */
  public static JSONObject getWebviewAdReqJson(final Context context,
      final double lat,
      final double lon,
      final float accuracy,
      final String licenseKey,
      final int userWidth,
      final int userHeight,
      final String userAgent)
      throws JSONException {

    // Adds accuracy, requested ad size and user agent to the base object while leaving method as
    // webviewAdReq.
    final JSONObject json = getWebviewAdReqJson(context,
        lat,
        lon,
        licenseKey);
    json.put("locationAccuracy", accuracy);
    json.put("reqAdWidth", userWidth);
    json.put("reqAdHeight", userHeight);
    json.put("userAgent", userAgent);

    return json;
  }

  public static JSONObject getPoiAdReqJson(final Context context,
      final double lat,
      final double lon,
      final float accuracy,
      final String licenseKey,
      final int userWidth,
      final int userHeight,
      final String userAgent,
      final String poiId) throws JSONException {
    final JSONObject json = getWebviewAdReqJson(context,
        lat,
        lon,
        accuracy,
        licenseKey,
        userWidth,
        userHeight,
        userAgent);
    // poiRemoveLocation then drops lat, lon and the locationAccuracy the ad-request overload
    // added, so this request carries the POI id but no location.
    json.put("method", "webviewAdReqPoi");
    json.put("poiId", poiId);
    return poiRemoveLocation(json);
  }

  public static JSONObject getPoiAdReqJson(final Context context,
      final double lat,
      final double lon,
      final String licenseKey,
      final String poiJson)
      throws JSONException {
    final JSONObject jsonobj = getWebviewAdReqJson(context,
        lat,
        lon,
        licenseKey);
    // The poiJson argument is put under poiId as given; location fields are removed as in the
    // other overload.
    jsonobj.put("method", "webviewAdReqPoiDetail");
    jsonobj.put("poiId", poiJson);
    return poiRemoveLocation(jsonobj);
  }

  public static JSONObject getPoiAdLocationReqJson(final Context context,
      final double lat,
      final double lon,
      final String licenseKey,
      final int radius)
      throws JSONException {
    final JSONObject jsonObj = getWebviewAdReqJson(context,
        lat,
        lon,
        licenseKey);
    // Top-level lat and lon stay as strings from the base builder, while this nested object
    // repeats them as numbers under latitude and longitude, beside the radius.
    JSONObject location;
    location = new JSONObject();
    location.put("latitude",
        lat);
    location.put("longitude",
        lon);
    jsonObj.put("method", "webviewAdLocationPoi");
    jsonObj.put("radius",
        radius);
    jsonObj.put("location", location);
    return jsonObj;
  }

  /**
   * Mutates the given object and returns that same instance; removing an absent key does nothing,
   * so a second call changes nothing.
   */
  public static JSONObject poiRemoveLocation(final JSONObject json) {
    json.remove("lat");
    json.remove("lon");
    json.remove("locationAccuracy");
    return json;
  }

}
