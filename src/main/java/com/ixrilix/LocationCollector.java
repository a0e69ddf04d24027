package com.ixrilix;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收集系统API获取的用户地理位置相关信息(cells,wifis,lct)
public final class LocationCollector {
  /**
   * Collects cell towers, Wi-Fi access points and a GPS fix into one JSON string. The snapshots
   * are taken in the constructor, and buildJson assembles them.
   */
  private Context context;

  // JSON包含的信息
  private JSONArray cellArray, wifiArray;
  private JSONObject currentCell;
  /**
   * locationJson is filled by LocationHandler. LocationThread then puts it under "lct".
   */
  JSONObject cellJson, locationJson;
  private boolean started = false;
  private boolean stopped = false;
  // Cell相关信息
  private CellLocation cellLocation;

  /**
   * Read once in the constructor. Enabling GPS later has no effect on this instance.
   */
  boolean gpsEnabled;
  LocationManager locationManager;
  List locationList;
  final LocationListener locationListener = new LocationHandler(this);
  // Wifi相关信息
  private boolean wifiEnabled;

  private TelephonyManager telephonyManager;
  private WifiManager wifiManager;

  // 构造函数，得到相应的系统实例
  public LocationCollector(Context context) {
    this.context = context;
    // JSON构造
    cellJson = new JSONObject();
    cellArray = new JSONArray();
    currentCell = new JSONObject();
    locationJson = new JSONObject();
    wifiArray = new JSONArray();
    // 系统服务
    locationManager = (LocationManager) this.context
        .getSystemService(Context.LOCATION_SERVICE);
    telephonyManager = (TelephonyManager) this.context
        .getSystemService(Context.TELEPHONY_SERVICE);
    wifiManager = (WifiManager) this.context
        .getSystemService(Context.WIFI_SERVICE);
    // 提取mcc与mnc
    String operator = telephonyManager.getNetworkOperator();
    if (operator.length() == 5) {
      String mcc = operator.substring(0, 3);
      String mnc = operator.substring(3);
      try {
        cellJson.put("mcc", mcc);
        cellJson.put("mnc", mnc);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // 是否准备获取gps
    gpsEnabled = locationManager
        .isProviderEnabled(LocationManager.GPS_PROVIDER);
    // 是否准备获取wifi
    wifiEnabled = wifiManager.isWifiEnabled();
    // This cell snapshot is taken before the update request below, so it does not reflect that
    // request. It may be null, and then buildJson adds an empty current cell.
    cellLocation = telephonyManager.getCellLocation();
    android.telephony.CellLocation.requestLocationUpdate();

  }

  /**
   * Adds the connected access point first, then every scan result, with no de-duplication. The
   * connected AP can therefore appear twice. "ss" is the signal level in dBm.
   */
  private void collectWifi() {
    try {
      if (wifiEnabled) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String str = ("BSSID: " + wifiInfo.getBSSID() + "\n")
            + ("SSID: " + wifiInfo.getSSID() + "\n")
            + ("IP: " + String.valueOf(wifiInfo.getIpAddress()) + "\n")
            + ("MacAddress: " + wifiInfo.getMacAddress() + "\n")
            + ("NetWorkID: " + String.valueOf(wifiInfo.getNetworkId()) + "\n")
            + ("LinkSpeed: " + String.valueOf(wifiInfo.getLinkSpeed()) + "\n")
            + ("Rssi: " + wifiInfo.getRssi() + "\n");

        JSONObject wifiSingle = new JSONObject();
        wifiSingle.put("mac", wifiInfo.getMacAddress());
        wifiSingle.put("ss", wifiInfo.getRssi());
        wifiArray.put(wifiSingle);

        List scanResultList = wifiManager.getScanResults();
        for (int i = 0; i < scanResultList.size(); ++i) {
          ScanResult scanResult = (ScanResult) scanResultList.get(i);
          int rss = scanResult.level;
          String BSSID = scanResult.BSSID;
          String SSID = scanResult.SSID;
          String Cap = scanResult.capabilities;
          int Frq = scanResult.frequency;
          JSONObject wSingle = new JSONObject();
          wSingle.put("mac", BSSID);
          wSingle.put("ss", rss);
          wifiArray.put(wSingle);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * cellArray and wifiArray are fields, so each call appends to what earlier calls added. The
   * location thread runs alongside this method and writes into the same cellJson.
   */
  public final String buildJson() {

    try {
      LocationThread locationThread = new LocationThread(this);
      locationThread.start();
      // A GSM cell stores cid as a string and lac as a number. A location of another type, or
      // null, matches neither branch.
      if (cellLocation instanceof GsmCellLocation) {
        GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
        try {
          cellJson.put("rt", "gsm");
          int cellId = gsmLocation.getCid();
          int locationAreaCode = gsmLocation.getLac();
          currentCell.put("cid", String.valueOf(cellId));
          currentCell.put("lac", locationAreaCode);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      if (cellLocation instanceof CdmaCellLocation) {
        CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
        try {
          cellJson.put("rt", "cdma");
          int systemId = cdma.getSystemId();
          int networkId = cdma.getNetworkId();
          int basestationId = cdma.getBaseStationId();
          int latitude = cdma.getBaseStationLatitude();
          int longitude = cdma.getBaseStationLongitude();
          // For CDMA, the base station id takes the "cid" key, so both radio types share it.
          currentCell.put("cid", String.valueOf(basestationId));
          currentCell.put("sid", systemId);
          currentCell.put("nid", networkId);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // Added even when empty, so the current cell is always the first element of "cells".
      cellArray.put(currentCell);
      List<NeighboringCellInfo> neighboringCellInfoList = telephonyManager.getNeighboringCellInfo();
      // The framework answers null when the radio can't be asked (as on current Android).
      if (neighboringCellInfoList == null)
        neighboringCellInfoList = new ArrayList<NeighboringCellInfo>();
      // Keeps the first neighbour seen for each cid. Only cid is compared, so two neighbours with
      // the same cid but different lac collapse into one.
      List<NeighboringCellInfo> distinctList = new ArrayList<NeighboringCellInfo>();
      Iterator<NeighboringCellInfo> nci = neighboringCellInfoList.iterator(), dl;
      NeighboringCellInfo ci;
      while (nci.hasNext()) {
        ci = nci.next();
        boolean exists = false;
        for (dl = distinctList.iterator(); dl.hasNext();) {
          NeighboringCellInfo ni = dl.next();
          if (ci.getCid() == ni.getCid()) {
            exists = true;
            break;
          }
        }
        if (!exists)
          distinctList.add(ci);
      }
      for (dl = distinctList.iterator(); dl.hasNext();) {
        ci = dl.next();
        JSONObject info = new JSONObject();
        try {
          info.put("cid", String.valueOf(ci.getCid()));
          info.put("lac", ci.getLac());
          info.put("ss", ci.getRssi());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        cellArray.put(info);
      }
      cellJson.put("cells", cellArray);
      // Wi-Fi is collected after the cells, and only if Wi-Fi was enabled at construction.
      collectWifi();
      cellJson.put("wifis", wifiArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return cellJson.toString();
  }

}
