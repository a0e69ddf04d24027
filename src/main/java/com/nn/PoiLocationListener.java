package com.nn;

import org.json.JSONArray;

/**
 * @category user receieve ads location information.
 */
public interface PoiLocationListener {
    /**
     * @category return information to make user can refresh ui or save data
     * @param currentLocationList get current location information.
     */
    public abstract void onAddLocation(JSONArray currentLocationList);

    /**
     * @category return information to remove Location Ui
     * @param previousLocationList
     */
    public abstract void onRemoveLocation(JSONArray previousLocationList);

    /**
     * @category Any problem while requesting the location list, such as a network error or a server error status.
     * @param location the requesting PoiAdLocation
     */
    public abstract void onFailToReceiveLocation(
            PoiAdLocation location);
}
