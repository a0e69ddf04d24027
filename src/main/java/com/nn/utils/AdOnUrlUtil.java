/*
 * Picks the server URL for each SDK call: ad request, impression, error, click, picture upload and
 * the POI calls. Each getter starts from a beta URL and, only when AppConfig.isBeta() is false,
 * switches on the platform to a TW or CN host; any other platform value logs a warning and falls
 * back to a default host. Each result goes through at(), which swaps the host for the static
 * server override when one is set. The class also keeps the current platform and license key in
 * static fields shared by all callers in the process.
 */
package com.nn.utils;

import android.util.Log;

import com.nn.AdOnPlatform;
import com.nn.AppConfig;

public class AdOnUrlUtil {
	
	/**
	 * Set by setPlatform; among the URL getters only getUploadUrl reads it, the rest take the
	 * platform as an argument.
	 */
	static AdOnPlatform platform ;
	/**
	 * Stored and returned as given; no URL here depends on it.
	 */
	static String licenseKey ;
	/** When set, as "http://127.0.0.1:8080", every URL given here goes to that server, its path kept. */
	public static String server;

	/**
	 * Keeps only the path of the chosen URL, dropping scheme and host, and prefixes server. For
	 * example, with server set, the production ad-request URL becomes server followed by
	 * /api/webviewAdReq. Since the path starts with a slash, a server value ending in one gives a
	 * double slash.
	 */
	private static String at(final String url) {
	  return server == null ? url : server + java.net.URI.create(url).getPath();
	}

	public static String getAdReqUrl(final AdOnPlatform platform) {

	  String adReqUrl = "http://beta.api.adnetwork.example/api/api/webviewAdReq";

	  // In beta mode the platform is never examined, so a null platform works there; outside beta,
	  // switching on a null platform throws NullPointerException. The same holds for every getter
	  // below.
	  if (!AppConfig.isBeta()) {
	  switch (platform) {
      case TW:
        adReqUrl = "http://tw.api.adnetwork.example/api/webviewAdReq";
        break;
      case CN:
        adReqUrl = "http://cn.api.adnetwork.example/api/webviewAdReq";
        break;
      // Reached only by a platform value other than TW and CN; the warning is logged at verbose
      // level and the TW host is used.
      default:
        Log.v("SDK",
            "AdOnUrlUtil Config: unknown platform!!");
        Log.v("SDK",
            "Please check with engineer.");
        adReqUrl = "http://tw.api.adnetwork.example/api/webviewAdReq";
    }
	  }

	  // Returned through at(), so the server override applies to the beta URL as well.
	  return at(adReqUrl);
	}

  public static String getAdImpUrl(final AdOnPlatform platform) {

    String adImpUrl = "http://beta.api.adnetwork.example/api/api/webviewAdImp";

    if (!AppConfig.isBeta()) {
    switch (platform) {
      case TW:
        adImpUrl = "http://tw.api.adnetwork.example/api/webviewAdImp";
        break;
      case CN:
        adImpUrl = "http://cn.api.adnetwork.example/api/webviewAdImp";
        break;
      default:
        Log.v("SDK",
            "AdOnUrlUtil Config: unknown platform!!");
        Log.v("SDK",
            "Please check with engineer.");
        adImpUrl = "http://tw.api.adnetwork.example/api/webviewAdImp";
    }
    }

    return at(adImpUrl);
  }

  public static String getAdErrorUrl(final AdOnPlatform platform) {

    String adErrorUrl = "http://beta.api.adnetwork.example/api/api/webviewSdkError";

    if (!AppConfig.isBeta()) {
    switch (platform) {
      case TW:
        adErrorUrl = "http://tw.api.adnetwork.example/api/webviewSdkError";
        break;
      case CN:
        adErrorUrl = "http://cn.api.adnetwork.example/api/webviewSdkError";
        break;
      default:
        Log.v("SDK",
            "AdOnUrlUtil Config: unknown platform!!");
        Log.v("SDK",
            "Please check with engineer.");
        adErrorUrl = "http://tw.api.adnetwork.example/api/webviewSdkError";
    }
    }

    return at(adErrorUrl);
  }

  public static String getAdClickUrl(final AdOnPlatform platform) {

    String adErrorUrl = "http://beta.api.adnetwork.example/api/api/webviewAdClick";

    if (!AppConfig.isBeta()) {
    switch (platform) {
      case TW:
        adErrorUrl = "http://tw.api.adnetwork.example/api/webviewAdClick";
        break;
      case CN:
        adErrorUrl = "http://cn.api.adnetwork.example/api/webviewAdClick";
        break;
      default:
        Log.v("SDK",
            "AdOnUrlUtil Config: unknown platform!!");
        Log.v("SDK",
            "Please check with engineer.");
        // Unlike the other getters, an unrecognized platform here falls back to the CN click host,
        // not TW.
        adErrorUrl = "http://cn.api.adnetwork.example/api/webviewAdClick";
    }
    }

    return at(adErrorUrl);
  }
  
  /**
   * Only updates the static field; URL getters that take a platform argument ignore it.
   */
  public static void setPlatform(final AdOnPlatform adOnPlatform) {
	  platform = adOnPlatform ;
  }
  
  public static AdOnPlatform getPlatform() {
	  return platform ;
  }
  
  /**
   * The license key is kept only in this static field and read back through getLicenseKey.
   */
  public static void setLicensekey(final String adOnLicensekey) {
	  licenseKey = adOnLicensekey ;
  }
  
  public static String getLicenseKey() {
	  return licenseKey ;
  }

  /**
   * Unlike the other getters this takes no argument and switches on the static platform, so
   * outside beta setPlatform must have been called first.
   */
  public static String getUploadUrl() {

    String uploadUrl = "http://beta.adnetwork.example/xpon/upload/save_picture.action";

    if (!AppConfig.isBeta()) {
    switch (platform) {
      case TW:
        // Upload URLs use pub hosts instead of the api hosts used by the other calls.
        uploadUrl = "http://tw.pub.adnetwork.example/xpon/upload/save_picture.action";
        break;
      case CN:
        uploadUrl = "http://cn.pub.adnetwork.example/xpon/upload/save_picture.action";
        break;
      default:
        Log.v("SDK",
            "AdOnUrlUtil Config: unknown platform!!");
        Log.v("SDK",
            "Please check with engineer.");
        uploadUrl = "http://tw.pub.adnetwork.example/xpon/upload/save_picture.action";
    }
    }

    return at(uploadUrl);
  }

  /**
   * get POI Meta Url .
   */
  public static String getPOIUrl(final AdOnPlatform p) {

      // The POI getters share one pattern: the beta path sits under /api/poi_ad, the production
      // paths directly under /poi_ad, and at() keeps whichever path was chosen.
      String uploadUrl = "http://beta.api.adnetwork.example/api/poi_ad/metaReq";

      if (!AppConfig.isBeta()) {

          switch (p) {
          case TW:
              uploadUrl = "http://tw.api.adnetwork.example/poi_ad/metaReq";
              break;
          case CN:
              uploadUrl = "http://cn.api.adnetwork.example/poi_ad/metaReq";
              break;
          default:

              Log.v("SDK",
                      "AdOnUrlUtil Config: unknown platform!!");
              Log.v("SDK",
                      "Please check with engineer.");
              uploadUrl = "http://tw.api.adnetwork.example/poi_ad/metaReq";
          }
      }

      return at(uploadUrl);
  }

  /**
   * get POI Ad Request Url.
   */
  public static String getPOIRequestUrl(final AdOnPlatform p) {

      String uploadUrl = "http://beta.api.adnetwork.example/api/poi_ad/webviewPoiAdReq";

      if (!AppConfig.isBeta()) {

          switch (p) {
          case TW:
              uploadUrl = "http://tw.api.adnetwork.example/poi_ad/webviewPoiAdReq";
              break;
          case CN:
              uploadUrl = "http://cn.api.adnetwork.example/poi_ad/webviewPoiAdReq";
              break;
          default:

              Log.v("SDK",
                      "AdOnUrlUtil Config: unknown platform!!");
              Log.v("SDK",
                      "Please check with engineer.");
              uploadUrl = "http://tw.api.adnetwork.example/poi_ad/webviewPoiAdReq";
          }
      }

      return at(uploadUrl);
  }

  /**
   * get POI Ad Impression Url.
   */
  public static String getPOIImpUrl(final AdOnPlatform p) {

      String uploadUrl = "http://beta.api.adnetwork.example/api/poi_ad/webviewAdImp";

      if (!AppConfig.isBeta()) {

          switch (p) {
          case TW:
              uploadUrl = "http://tw.api.adnetwork.example/poi_ad/webviewAdImp";
              break;
          case CN:
              uploadUrl = "http://cn.api.adnetwork.example/poi_ad/webviewAdImp";
              break;
          default:

              Log.v("SDK",
                      "AdOnUrlUtil Config: unknown platform!!");
              Log.v("SDK",
                      "Please check with engineer.");
              uploadUrl = "http://tw.api.adnetwork.example/poi_ad/webviewAdImp";
          }
      }

      return at(uploadUrl);
  }

  /**
   * get POI Ad Click Url.
   */
  public static String getPOICliUrl(final AdOnPlatform p) {

      String uploadUrl = "http://beta.api.adnetwork.example/api/poi_ad/webviewAdClick";

      if (!AppConfig.isBeta()) {

          switch (p) {
          case TW:
              uploadUrl = "http://tw.api.adnetwork.example/poi_ad/webviewAdClick";
              break;
          case CN:
              uploadUrl = "http://cn.api.adnetwork.example/poi_ad/webviewAdClick";
              break;
          default:

              Log.v("SDK",
                      "AdOnUrlUtil Config: unknown platform!!");
              Log.v("SDK",
                      "Please check with engineer.");
              uploadUrl = "http://tw.api.adnetwork.example/poi_ad/webviewAdClick";
          }
      }

      return at(uploadUrl);
  }
  
  /**
   * get POI Ad Detail URL In WebView
   */
  public static String getPOIDetUrl(final AdOnPlatform p) {
		
		// Detail requests follow the same beta and platform rules; unknown platforms fall back to
		// the TW host.
		String uploadUrl = "http://beta.api.adnetwork.example/api/poi_ad/detailReq";

      if (!AppConfig.isBeta()) {
		    switch (p) {
		      case TW:
		        uploadUrl = "http://tw.api.adnetwork.example/poi_ad/detailReq";
		        break;
		      case CN:
		        uploadUrl = "http://cn.api.adnetwork.example/poi_ad/detailReq";
		        break;
		      default:
		        Log.v("SDK",
		            "AdOnUrlUtil Config: unknown platform!!");
		        Log.v("SDK",
		            "Please check with engineer.");
		        uploadUrl = "http://tw.api.adnetwork.example/poi_ad/detailReq";
		    }
     }
		
		return at(uploadUrl);
	}
 
}
