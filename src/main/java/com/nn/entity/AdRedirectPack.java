/*
 * A plain holder that is filled through its setters and read back through its getters, with no
 * checks on any value. toString joins nine of the fields as key=value pairs separated by &, in the
 * order adId, licensekey, imei, cellId, lac, mcc, mnc, lat, lon.
 */
package com.nn.entity;

import android.location.Location;

/**
 * What a redirect tells the server about the ad and the phone; toString() is the text that gets
 * sealed into the redirect's data= parameter.
 */
public class AdRedirectPack {
	private String adId;
	private String cellId;
	private String imei;
	private String lac;
	private double lat;
	private double lon;
	private String licensekey;
	private String mcc;
	private String mnc;
	/**
	 * Kept beside lat and lon but not written by toString, so only the two doubles reach the
	 * redirect text.
	 */
	private Location location;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getLicensekey() {
		return licensekey;
	}

	public void setLicensekey(String licensekey) {
		this.licensekey = licensekey;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	public String toString() {
		// No value is escaped or skipped. An unset String shows as null and an unset coordinate as
		// 0.0, so an empty pack yields adId=null&licensekey=null&...&lat=0.0&lon=0.0.
		return "adId=" + adId + "&licensekey=" + licensekey + "&imei=" + imei + "&cellId=" + cellId + "&lac=" + lac
				+ "&mcc=" + mcc + "&mnc=" + mnc + "&lat=" + lat + "&lon=" + lon;
	}
}
