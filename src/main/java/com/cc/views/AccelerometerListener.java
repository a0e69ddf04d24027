/*
 * Feeds accelerometer readings into arrays owned by an AdWebView and recomputes the device
 * orientation on each reading. The raw x, y and z values are combined with the magnetic values
 * held in the same web view into a rotation matrix. The resulting azimuth, pitch and roll are
 * converted from radians to degrees and then remapped. Accuracy changes are ignored.
 */
package com.cc.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class AccelerometerListener implements SensorEventListener {

    private final AdWebView webView;

    AccelerometerListener(final AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // Only the first three components are read; they go into the shared array that
        // getRotationMatrix reads just below.
        webView.accelerometer_values[0] = event.values[0];
        webView.accelerometer_values[1] = event.values[1];
        webView.accelerometer_values[2] = event.values[2];

        // Orientation also uses the latest magnetic values from the magnetic listener. If
        // getRotationMatrix cannot compute a matrix, rotationMatrix keeps its previous contents.
        SensorManager.getRotationMatrix(webView.rotationMatrix, null, webView.accelerometer_values,
                webView.magnetic_field_values);
        SensorManager.getOrientation(webView.rotationMatrix, webView.orientation_values);
        webView.orientation_values[0] = (float) Math.toDegrees(webView.orientation_values[0]);
        webView.orientation_values[1] = (float) Math.toDegrees(webView.orientation_values[1]);
        webView.orientation_values[2] = (float) Math.toDegrees(webView.orientation_values[2]);

        // Remap the azimuth and invert the pitch
        if (-180 <= webView.orientation_values[0] && webView.orientation_values[0] <= -90) {
            // Azimuths from -180 to -90 map onto 90 down to 0; for example, -135 becomes 135 - 90
            // = 45.
            webView.orientation_values[0] = Math.abs(webView.orientation_values[0]) - 90F;
        } else {
            // Azimuths above -90 and up to 180 map onto 360 down to 90; for example, 0 becomes 270
            // and 180 becomes 90. Together the two branches cover 0 to 360.
            webView.orientation_values[0] = 270F - webView.orientation_values[0];
        }
        webView.orientation_values[1] = -webView.orientation_values[1];
    }
}
