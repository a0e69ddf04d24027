/*
 * Fetches nearby points of interest from the ad server for a position and radius. A
 * PoiLocationListener is told which entries appeared and which disappeared since the last fetch,
 * and a PoiDetailListener receives one entry's detail. Network calls run on new threads, and every
 * listener call is posted to the Handler created in the constructor, so listeners run on the
 * constructing thread. processPoiList moves the current map and summary array into the previous
 * slots, rebuilds them from the response, then dispatchLocationChanges compares the two maps.
 * requestPoiDetail accepts only ids in the current map, so a location list must arrive first.
 */
package com.nn;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.nn.exception.ServiceUnavailableException;
import com.nn.utils.AdOnJsonUtil;
import com.nn.utils.AdOnServerUtil;
import com.nn.utils.AdOnUrlUtil;
import com.nn.utils.IOUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 需要回傳給使用端的物件，可獲得poi location list
 */
public class PoiAdLocation {

	private PoiLocationListener locationListener;
	private PoiDetailListener detailListener;
	/**
	 * Summaries from the latest list; getLocationList returns this array itself, and each
	 * successful fetch replaces it.
	 */
	private JSONArray cachedLocations;
	private JSONArray previousLocations;

	/**
	 * Keyed by poiId and holding the full server objects. dispatchAddedAndRemoved deletes shared
	 * ids from the previous map, leaving only the entries that disappeared.
	 */
	private HashMap<String, JSONObject> currentPoiMap;
	private HashMap<String, JSONObject> previousPoiMap;

	private AdOnPlatform platform;

	Handler handler;
	private Context con;
	/**
	 * Set only after requestPoiAdLocation's checks pass; detail requests reuse the same position
	 * and key.
	 */
	private double latitude;
	private double longitude;
	private String licenseKey;
	private int radius;

	// poi error max 10km
	private static int MAX_RADIUS = 10000;

	/**
	 * A single runnable built with this object; each scheduleRequest call starts a new thread
	 * running it.
	 */
	private Runnable requestRunnable = new PoiLocationRunnable(this);

	public PoiAdLocation(Context c) {

		this.con = c;
		this.setCurrentPoiMap(new HashMap<String, JSONObject>());
		this.setPreviousPoiMap(new HashMap<String, JSONObject>());
		this.setCachedLocations(new JSONArray());
		this.setPreviousLocations(new JSONArray());

		if (handler == null) {
			// new Handler() binds to the constructing thread's Looper, so the constructing thread
			// needs one, such as the UI thread.
			handler = new Handler();
		}
	}

	/**
	 * @category requests the poi location list around the given position
	 * @param licenseKey
	 *            license key
	 * @param platform
	 *            the platform
	 * @param lat
	 *            latitude
	 * @param lon
	 *            longitude
	 * @param radius
	 *            search radius in meters, at most 10000
	 */
	public void requestPoiAdLocation(String licenseKey,
			AdOnPlatform platform, double lat, double lon, int radius) {

		// Checks run in order: a missing listener and a key shorter than 20 characters are each
		// only logged, with nothing stored and no request sent.
		if (this.locationListener == null) {
			Log.e("poi", "please add listener setPoiListener");
		}

		else if (licenseKey.length() < 20) {
			Log.e("poi", "請輸入正確的licenseKey");
		}

		else {

			// poi error max 10km
			if (radius > MAX_RADIUS) {
				Log.w("poi", "radius 最大10km (10000m) 請不要大於10km");
				radius = MAX_RADIUS;
			}

			this.licenseKey = licenseKey;
			this.platform = platform;
			this.latitude = lat;
			this.longitude = lon;
			this.radius = radius;

			scheduleRequest();
		}

	}

	/**
	 * @category need setListener use it
	 * @param poiListener
	 */
	public void setPoiListener(PoiLocationListener poiListener) {
		this.locationListener = poiListener;
	}

	/**
	 * @category print location array
	 * @return get current location array
	 */
	public JSONArray getLocationList() {
		return this.getCachedLocations();
	}

	private void scheduleRequest() {
		// On a worker thread: Android refuses network I/O on the UI thread. The listener still hears
		// on the handler's thread.
		new Thread(requestRunnable).start();
	}

	// requests the poi location list from the server
	void fetchPoiLocations() {
		Log.i("poi", "connect Server");

		try {

			// Built from the fields stored by requestPoiAdLocation, so the request reflects the
			// last accepted call.
			JSONObject reqJson = AdOnJsonUtil.getPoiAdLocationReqJson(con,
					latitude, longitude, licenseKey, radius);

			String url = AdOnUrlUtil.getPOIUrl(platform);

			final String reqStr = reqJson.toString();

			HttpResponse response = IOUtils.instance().connectJSONServer(reqStr,
					url, AppConfig.SDKVERSION);

			String resStr = EntityUtils.toString(response.getEntity());

			JSONObject resJson = new JSONObject(resStr);

			// A negative status is logged and reported as a failure. A missing header makes
			// getLastHeader return null, and the resulting exception reaches the catch-all below.
			int restStatus = Integer.valueOf(response.getLastHeader(
					"X-ADON-STATUS").getValue());

			if (restStatus < 0) {
				Log.e("PoiAd", "Error");
				AdOnServerUtil.printErrorLog(restStatus);
				notifyLocationFailure();
			} else {
				processPoiList(resJson.getJSONArray("adList"));
			}

		} catch (InvalidKeyException e) {
			// Every catch prints the stack and reports one failure; the final Exception branch
			// also covers JSON and runtime errors, so each error path ends in
			// notifyLocationFailure.
			e.printStackTrace();
			notifyLocationFailure();

		} catch (ParseException e) {
			e.printStackTrace();
			notifyLocationFailure();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			notifyLocationFailure();

		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			notifyLocationFailure();

		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			notifyLocationFailure();

		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			notifyLocationFailure();

		} catch (BadPaddingException e) {
			e.printStackTrace();
			notifyLocationFailure();

		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			notifyLocationFailure();
		} catch (IOException e) {
			e.printStackTrace();
			notifyLocationFailure();

		} catch (ServiceUnavailableException e) {
			e.printStackTrace();
			notifyLocationFailure();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			notifyLocationFailure();
		} catch (Exception e) {
			e.printStackTrace();
			notifyLocationFailure();
		}

	}

	/**
	 * @category setDetailListener use it
	 * @param poiDetailListener
	 */

	public void setPoiDetailListener(
			PoiDetailListener poiDetailListener) {
		this.detailListener = poiDetailListener;
	}

	/**
	 * @category get detail information, onReceiveDetail will return it
	 * @param poiId
	 *            poi id of a location in the current list
	 */
	public void requestPoiDetail(final String poiId) {

		if (this.detailListener == null) {
			Log.e("poi", "Please set PoiDetailListener");
		} else if (this.getCurrentPoiMap().containsKey(poiId)) {
			// On a worker thread, as the location list: the listener hears on the handler's thread.
			new Thread(new Runnable() {
				public void run() {
					fetchPoiDetail(poiId);
				}
			}).start();
		} else {
			Log.e("poi", "请确认您的 POI ID 是正确的");
			Log.e("poi", "您的" + poiId);
		}
	}

	private void fetchPoiDetail(String poiId) {

		Log.i("poi", "connect Detail Server");
		try {

			JSONObject reqJson = AdOnJsonUtil.getPoiAdReqJson(con, latitude,
					longitude, licenseKey, poiId);

			String url = AdOnUrlUtil.getPOIDetUrl(platform);

			final String reqStr = reqJson.toString();

			HttpResponse response = IOUtils.instance().connectJSONServer(reqStr,
					url, AppConfig.SDKVERSION);

			String resStr = EntityUtils.toString(response.getEntity());

			// The "poiAd" object is read before the status header, so a body without it throws and
			// ends in notifyDetailFailure.
			JSONObject resJson = new JSONObject(resStr).getJSONObject("poiAd");

			int restStatus = Integer.valueOf(response.getLastHeader(
					"X-ADON-STATUS").getValue());

			if (restStatus < 0) {
				Log.e("PoiAd", "Error");
				AdOnServerUtil.printErrorLog(restStatus);
				notifyDetailFailure();
			} else {
				notifyDetailReceived(resJson);
			}

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			notifyDetailFailure();

		} catch (ParseException e) {
			e.printStackTrace();
			notifyDetailFailure();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			notifyDetailFailure();

		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			notifyDetailFailure();

		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			notifyDetailFailure();

		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			notifyDetailFailure();

		} catch (BadPaddingException e) {
			e.printStackTrace();
			notifyDetailFailure();

		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			notifyDetailFailure();
		} catch (IOException e) {
			e.printStackTrace();
			notifyDetailFailure();
		} catch (ServiceUnavailableException e) {
			e.printStackTrace();
			notifyDetailFailure();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			notifyDetailFailure();
		} catch (Exception e) {
			e.printStackTrace();
			notifyDetailFailure();
		}

	}

	/**
	 * Like the other notify methods, this posts the call to the handler's thread and only logs
	 * when no listener is set.
	 */
	void notifyLocationFailure() {
		if (locationListener != null) {
			handler.post(new Runnable() {
				public void run() {
					locationListener.onFailToReceiveLocation(PoiAdLocation.this);
				}
			});
		} else {
			Log.e("PoiListener", "Please set PoiListener");
		}
	}

	void notifyLocationAdded(final JSONArray locationArr) {
		if (locationListener != null) {
			handler.post(new Runnable() {
				public void run() {
					locationListener.onAddLocation(locationArr);
				}
			});
		} else {
			Log.e("PoiListener", "Please set PoiListener");
		}
	}

	void notifyLocationRemoved(final JSONArray locationArr) {
		if (locationListener != null) {
			handler.post(new Runnable() {
				public void run() {
					locationListener.onRemoveLocation(locationArr);
				}
			});
		} else {
			Log.e("PoiListener", "Please set PoiListener");
		}
	}

	void notifyDetailReceived(final JSONObject cellObject) {
		if (detailListener != null) {
			handler.post(new Runnable() {
				public void run() {
					detailListener.onReceiveDetail(cellObject);
				}
			});
		} else {
			Log.e("PoiDetailListener", "Please set PoiDetailListener");
		}
	}

	void notifyDetailFailure() {
		if (detailListener != null) {
			handler.post(new Runnable() {
				public void run() {
					detailListener.onFailToReceiveDetail();
				}
			});
		} else {
			Log.e("PoiDetailListener", "Please set PoiDetailListener");
		}
	}

	HashMap<String, JSONObject> getCurrentPoiMap() {
		return currentPoiMap;
	}

	void setCurrentPoiMap(HashMap<String, JSONObject> currentPoiMap) {
		this.currentPoiMap = currentPoiMap;
	}

	HashMap<String, JSONObject> getPreviousPoiMap() {
		return previousPoiMap;
	}

	void setPreviousPoiMap(HashMap<String, JSONObject> previousPoiMap) {
		this.previousPoiMap = previousPoiMap;
	}

	JSONArray getCachedLocations() {
		return cachedLocations;
	}

	void setCachedLocations(JSONArray cachedLocations) {
		this.cachedLocations = cachedLocations;
	}

	JSONArray getPreviousLocations() {
		return previousLocations;
	}

	void setPreviousLocations(JSONArray previousLocations) {
		this.previousLocations = previousLocations;
	}

	/**
	 * Copies poiId, the three logo fields, and latitude and longitude from the nested "location"
	 * object; a missing key makes JSONObject.get throw JSONException.
	 */
	JSONObject summarizePoi(JSONObject poi) throws JSONException {

		JSONObject cell = new JSONObject();

		cell.put("poiId", poi.get("poiId"));
		cell.put("logo45x45", poi.get("logo45x45"));
		cell.put("logo60x60", poi.get("logo60x60"));
		cell.put("logo90x90", poi.get("logo90x90"));
		cell.put("latitude", ((JSONObject) poi.get("location")).get("latitude"));
		cell.put("longitude",
				((JSONObject) poi.get("location")).get("longitude"));

		return cell;
	}

	JSONArray summarizePoiArray(JSONArray poiArray) {

		JSONArray cellPoiArray = new JSONArray();

		// An entry that fails to summarize is skipped after printing its stack, so the result can
		// be shorter than the input.
		for (int i = 0; i < poiArray.length(); i++) {

			try {
				cellPoiArray.put(summarizePoi((JSONObject) poiArray.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return cellPoiArray;
	}

	JSONArray processPoiList(JSONArray requestPoiArray) {

		JSONArray cellPoiArray = new JSONArray();

		HashMap<String, JSONObject> poiMap = new HashMap<String, JSONObject>();

		// Start of cache dispatch
		this.setPreviousPoiMap(this.getCurrentPoiMap());
		// The previous slots receive the current references, not copies; fresh objects are built
		// below.
		this.setPreviousLocations(this.getCachedLocations());

		for (int i = 0; i < requestPoiArray.length(); i++) {

			try {
				JSONObject summarizePoi = summarizePoi((JSONObject) requestPoiArray
						.get(i));

				// The key comes from the summary, while the value is the full server object, which
				// is what later diff arrays are summarized from. With a duplicate id, the map
				// keeps the later object while the array keeps both summaries: [A, B, A] gives 2
				// keys and 3 cells.
				poiMap.put(summarizePoi.getString("poiId"),
						(JSONObject) requestPoiArray.get(i));

				cellPoiArray.put(summarizePoi);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.setCurrentPoiMap(poiMap);
		this.setCachedLocations(cellPoiArray);

		// Runs only after both current fields are replaced, since the diff reads them.
		dispatchLocationChanges();

		// end of cache dispatch

		return cellPoiArray;
	}

	void dispatchLocationChanges() {

		// Cases: nothing now and something before reports everything as removed; nothing in either
		// case only logs; something now and nothing before reports everything as added; both
		// non-empty goes to the full diff.
		if (this.getCurrentPoiMap().isEmpty()) {

			Log.w("poi", "No Location list in your area");
			Log.w("poi", "Please change your location");

			Log.w("poi", "No Location list");

			if (!this.getPreviousPoiMap().isEmpty()) {

				notifyLocationRemoved(summarizePoiArray(mapToArray(this
						.getPreviousPoiMap())));
			}

		} else if (!this.getCurrentPoiMap().isEmpty()) {

			if (this.getPreviousPoiMap().isEmpty()) {

				notifyLocationAdded(summarizePoiArray(mapToArray(this
						.getCurrentPoiMap())));
			} else {

				this.dispatchAddedAndRemoved();
			}

		}

	}

	/**
	 * HashMap value order is unspecified, so listener arrays do not follow the server's order.
	 */
	JSONArray mapToArray(HashMap<String, JSONObject> poiMap) {

		JSONArray poiArr = new JSONArray();

		Collection<JSONObject> poiVal = poiMap.values();

		for (JSONObject poi : poiVal) {
			poiArr.put(poi);
		}

		return poiArr;
	}

	/**
	 * Walks the current ids, deleting each one that is also in the previous map and collecting the
	 * rest as added. For example, previous {A, B} and current {B, C} report added [C] and removed
	 * [A], and leave the previous map holding only A.
	 */
	void dispatchAddedAndRemoved() {

		HashMap<String, JSONObject> addedLocations = new HashMap<String, JSONObject>();

		Set<String> currentKeys = this.getCurrentPoiMap().keySet();

		for (String key : currentKeys) {

			if (this.getPreviousPoiMap().containsKey(key)) {

				this.getPreviousPoiMap().remove(key);
			}

			else {

				addedLocations.put(key, this.getCurrentPoiMap().get(key));
			}
		}

		if (!addedLocations.isEmpty()) {
			notifyLocationAdded(summarizePoiArray(mapToArray(addedLocations)));
		} else {
			Log.i("poi", "onReceivePoiAdd 没有新增的名单");
		}

		// cache refresh with missing pois

		if (!this.getPreviousPoiMap().isEmpty()) {

			notifyLocationRemoved(summarizePoiArray(mapToArray(this
					.getPreviousPoiMap())));

		} else {
			Log.i("poi", "onReceivePoiRemove 没有需要移除的名单");
		}

	}

	void broadcastServerStatus(int restStatus, String serverErrorMessage) {

		// Broadcasts the status code and message under the action "com.nn.serverstatus" for any
		// receiver registered for it.
		Intent in = new Intent("com.nn.serverstatus");

		in.putExtra("reStatus", restStatus);
		in.putExtra("serverErrorMessage", serverErrorMessage);

		con.sendBroadcast(in);
	}

}
