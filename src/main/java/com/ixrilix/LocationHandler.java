package com.ixrilix;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONException;

/**
 * Records the first non-null fix into the owner's locationJson, then unregisters and quits the
 * location thread's looper, so at most one fix is stored per registration.
 */
final class LocationHandler implements LocationListener {
	
	final LocationCollector owner;

	LocationHandler(LocationCollector owner) {
		this.owner = owner;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// A null location is ignored, and the listener stays registered.
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			try {
				this.owner.locationJson.put("lat", latitude);
				this.owner.locationJson.put("lon", longitude);
				this.owner.locationManager
						.removeUpdates(this.owner.locationListener);
				// Ends LocationThread's loop, which then stores the fix under "lct".
				Looper.myLooper().quit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
