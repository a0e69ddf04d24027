/*
 * A lazily created singleton that registers itself with the LocationManager and passes each fix on
 * to its listeners. Status and provider events are dropped. Callers add listeners, then call
 * getLocationPrivider to start the updates and removeLocation to stop them. Listeners stay
 * registered across starting and stopping.
 */
package com.nn.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shares one stream of location fixes with its listeners, on the main thread.
 */
public class LocationUtil implements LocationListener {
	/**
	 * Created on the first instance() call and then kept. Later calls ignore their Context.
	 */
	private static LocationUtil instance;
	private final LocationManager locationManager;
	/**
	 * Copy-on-write lets a listener be added or removed while onLocationChanged is looping over
	 * the list, without breaking that loop.
	 */
	private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();

	private LocationUtil(final Context context) {
		// The application context is used, so the singleton does not keep hold of the activity
		// that first asked for it.
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationUtil instance(final Context context) {
		if (instance == null)
			instance = new LocationUtil(context);
		return instance;
	}

	public void addLocationListener(final LocationListener listener) {
		// Adding the same listener twice keeps a single entry, so it gets each fix once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeLocationListener(final LocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts the updates from the best enabled provider and returns its name. Throws a
	 * SecurityException without the location permission.
	 */
	public String getLocationPrivider() {
		// An empty Criteria with enabledOnly set to true picks any enabled provider. The result is
		// null when none is enabled, and then no updates are started.
		final String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider != null)
			locationManager.requestLocationUpdates(provider, 60000L, 100f, this, Looper.getMainLooper());
		return provider;
	}

	/**
	 * Stops the updates.
	 */
	public void removeLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(final Location location) {
		// Every fix goes to every listener, in the order they were added.
		for (LocationListener listener : listeners)
			listener.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}
}
