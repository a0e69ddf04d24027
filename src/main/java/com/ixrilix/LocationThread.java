package com.ixrilix;

import java.util.ArrayList;

import android.location.Criteria;
import android.os.Looper;

import org.json.JSONException;

/**
 * Requests GPS updates on its own looper thread, so callbacks are delivered here instead of on the
 * caller's thread.
 */
final class LocationThread extends Thread {
	final LocationCollector owner;

	LocationThread(LocationCollector owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.gpsEnabled) {
			owner.locationList = new ArrayList();
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			String provider = owner.locationManager.getBestProvider(criteria,
					true);
			owner.locationManager.getLastKnownLocation(provider);

			// Looper.prepare is required before requestLocationUpdates can use this thread's
			// looper. Looper.loop blocks this thread.
			Looper.prepare();
			owner.locationManager.requestLocationUpdates(provider, 100000L,
					500.0F, owner.locationListener, Looper.myLooper());
			Looper.loop();
		}
		try {
			owner.cellJson.put("lct", owner.locationJson);
		} catch (JSONException e) {
		}
	}
}
