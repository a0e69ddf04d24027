package com.nn;

import org.json.JSONObject;

/**
 * @category On Receive location information by id you must update location list first.
 */
public interface PoiDetailListener {
    /**
     * @category will return you the detail information cell about one location by using id.
     * @param poiDetail
     */
    public abstract void onReceiveDetail(JSONObject poiDetail);

    /**
     * @category Any problem while requesting the detail, such as a network error or a server error status.
     */
    public abstract void onFailToReceiveDetail();
}
