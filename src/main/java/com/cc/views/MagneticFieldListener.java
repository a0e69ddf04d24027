/*
 * Copies each magnetic field reading into the web view's magnetic array, which
 * AccelerometerListener combines with acceleration to compute orientation. Once the web view is
 * loaded, each reading also triggers loadJs.
 */
package com.cc.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagneticFieldListener implements SensorEventListener {

  private final AdWebView webView;

  MagneticFieldListener(final AdWebView webView) {
    this.webView = webView;
  }
  
  @Override
  public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
  }

  @Override
  public final void onSensorChanged(final SensorEvent event) {
    webView.magnetic_field_values[0] = event.values[0];
    webView.magnetic_field_values[1] = event.values[1];
    webView.magnetic_field_values[2] = event.values[2];

    // Before isLoaded is set, readings are stored but nothing is pushed to the page.
    if (webView.isLoaded)
      webView.loadJs();
  }
}
