/*
 * Stores each gyroscope reading in the web view's gyroscope array, converted from radians per
 * second to degrees per second. Accuracy changes are ignored.
 */
package com.cc.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class GyroscopeListener implements SensorEventListener {

    private final AdWebView webView;

    GyroscopeListener(final AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // For example, a rate of pi radians per second is stored as 180.
        webView.gyroscope_values[0] = (float) Math.toDegrees(event.values[0]);
        webView.gyroscope_values[1] = (float) Math.toDegrees(event.values[1]);
        webView.gyroscope_values[2] = (float) Math.toDegrees(event.values[2]);
    }
}
