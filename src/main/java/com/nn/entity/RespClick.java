/*
 * Serializable, so a click's values can be written out with Java serialization and read back. The
 * accessors store and return values unchanged.
 */
package com.nn.entity;

import java.io.Serializable;

/**
 * One ad click waiting in the click list until the server accepts it.
 */
public class RespClick implements Serializable {
	/**
	 * Fixed so that serialized clicks still read back as long as the fields stay compatible.
	 * Changing it makes clicks written earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String licenseKey;
	private String adId;
	private double lat;
	private double lon;
	private String cellID;
	private String lac;
	private String mcc;
	private String mnc;
	private String time;
	/**
	 * Accuracy is a float, while lat and lon are doubles. All three are 0 until set.
	 */
	private float accuracy;
	/**
	 * Starts as the empty string rather than null, so a click without a point of interest still
	 * carries a value. Every other field starts as null or zero.
	 */
	private String clickPoiId = "";

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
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

	public String getCellID() {
		return cellID;
	}

	public void setCellID(String cellID) {
		this.cellID = cellID;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getClickPoiId() {
		return clickPoiId;
	}

	public void setClickPoiId(String clickPoiId) {
		this.clickPoiId = clickPoiId;
	}
}
