/*
 * Wraps a PoiAdLocation so that its fetchPoiLocations call can run as a Runnable.
 */
package com.nn;

class PoiLocationRunnable implements Runnable {
  final PoiAdLocation location;

  PoiLocationRunnable(PoiAdLocation location) {
    this.location = location;
  }

  @Override
  public void run() {
    location.fetchPoiLocations();
  }
}
