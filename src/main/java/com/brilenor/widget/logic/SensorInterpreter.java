package com.brilenor.widget.logic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Turns rotation vector events into tilt relative to the first reading, for the parallax of the
 * lock screen circles.
 */
public class SensorInterpreter {

    /**
     * Tilt scale: half a turn times this gives 1, so 90 degrees reaches the full fraction.
     */
    private static final float TILT_SENSITIVITY = 2.0f;

    private final float[] targetMatrix = new float[9];
    private final float[] rotationMatrix = new float[9];
    private boolean targeted;

    /**
     * Returns {azimuth, pitch, roll} change since the first event, each as a fraction clamped to
     * [-1, 1] (angle / PI * 2). The first event only records the reference orientation and returns
     * null, as do null events, events without a rotation vector and other sensor types. Example: a
     * 45 degree roll to the side since the first reading gives 0.5 in [2].
     */
    public float[] interpretSensorEvent(Context context, SensorEvent event) {
        if (event == null || event.values == null || event.values.length < 3) {
            return null;
        }
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR
                && event.sensor.getType() != Sensor.TYPE_GAME_ROTATION_VECTOR) {
            return null;
        }
        if (!targeted) {
            SensorManager.getRotationMatrixFromVector(targetMatrix, event.values);
            targeted = true;
            return null;
        }
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

        float[] tilt = new float[3];
        SensorManager.getAngleChange(tilt, rotationMatrix, targetMatrix);
        for (int i = 0; i < tilt.length; i++) {
            tilt[i] = (float) (tilt[i] / Math.PI * TILT_SENSITIVITY);
            // asin of a rounding error just past 1 gives NaN; such a reading counts as no tilt.
            tilt[i] = Float.isNaN(tilt[i]) ? 0f : Math.max(-1f, Math.min(1f, tilt[i]));
        }
        return tilt;
    }
}
