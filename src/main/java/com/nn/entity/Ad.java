/*
 * Holds one ad as returned to the SDK: its HTML, requested size, map coordinates, id, refresh
 * time, distance and redirect pack, plus client-side flags for clicks, impressions and a
 * not-passed state. It extends Rsp, so each instance also carries the status and ts fields.
 */
package com.nn.entity;

public class Ad extends Rsp {
    private String adHtml ;
    /**
     * Width and height start at 0 and stay there unless a setter is called.
     */
    private int adWidth = 0 ;
    private int adHeight = 0 ;
    private double mapLon ;
    private double mapLat ;
    private String adId ;
    private int refreshTime ;
    /**
     * Starts at -1 rather than 0, so getDistance returns -1 until setDistance is called.
     */
    private int distance = -1;
    private AdRedirectPack adRedirectPack ;
    /**
     * The click and impression flags are one-way: their setters take no argument and only set
     * true, and no method clears them, so once set they stay true for the life of this object.
     */
    private boolean clickStatus = false;
    private boolean notPassed = false;
    private boolean impressionStatus = false;
    /**
     * Starts as an empty string, so getPoiId returns "" rather than null when it was never set.
     */
    private String poiId = "" ;

      public String getAdHtml() {
        return adHtml;
    }
    public void setAdHtml(String adHtml) {
        this.adHtml = adHtml;
    }
    public int getAdWidth() {
        return adWidth;
    }
    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }
    public int getAdHeight() {
        return adHeight;
    }
    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public double getMapLon() {
        return mapLon;
    }
    public void setMapLon(double mapLon) {
        this.mapLon = mapLon;
    }
    public double getMapLat() {
        return mapLat;
    }
    public void setMapLat(double mapLat) {
        this.mapLat = mapLat;
    }
    public String getAdId() {
        return adId;
    }
    public void setAdId(String adId) {
        this.adId = adId;
    }
    public int getRefreshTime() {
        return refreshTime;
    }
    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }
    public int getDistance() {
        return distance;
    }
    public void setDistance(int distance) {
        this.distance = distance;
    }
    public AdRedirectPack getAdRedirectPack() {
        return adRedirectPack;
    }
    public void setAdRedirectPack(AdRedirectPack adRedirectPack) {
        this.adRedirectPack = adRedirectPack;
    }
    //click status
    public void setClicked(){
        this.clickStatus = true;
    }
    public boolean getClickStatus(){
        return this.clickStatus;
    }
    
    //not passed status
    public void setNotPassed(boolean notPassedStatus){
        // Unlike the click and impression flags, this one can be switched back to false.
        this.notPassed = notPassedStatus;
    }
    public boolean getNotPassed(){
        return notPassed;
    }
    
    //imp status
    public void setImpressionStatus() {
        this.impressionStatus = true;
    }
    public boolean getImpressionStatus() {
        return impressionStatus;
    }
    
    //for poi
    public void setPoiId(String poiId){
    	this.poiId = poiId;
    }
    
    public String getPoiId(){
    	return this.poiId;
    }
}
