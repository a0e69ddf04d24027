/*
 * Copies the x, y and z components of each linear acceleration reading into the web view's
 * linear_acceleration_values array without conversion. Accuracy changes are ignored.
 */
package com.cc.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class LinearAccelerationListener implements SensorEventListener {

    private final AdWebView webView;

    LinearAccelerationListener(final AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // Each reading overwrites the previous one, so no history is kept.
        webView.linear_acceleration_values[0] = event.values[0];
        webView.linear_acceleration_values[1] = event.values[1];
        webView.linear_acceleration_values[2] = event.values[2];
    }
}
