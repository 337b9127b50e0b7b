package com.brilenor.widget.logic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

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
    private final float[] orientedMatrix = new float[9];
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
        // Some devices send 5 values; the rotation matrix needs at most the first 4.
        float[] vector = new float[Math.min(event.values.length, 4)];
        System.arraycopy(event.values, 0, vector, 0, vector.length);

        if (!targeted) {
            SensorManager.getRotationMatrixFromVector(targetMatrix, vector);
            targeted = true;
            return null;
        }
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vector);

        // Remap to the screen axes, so the tilt follows what the user sees in landscape too.
        int rotation = Surface.ROTATION_0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }
        float[] matrix = orientedMatrix;
        switch (rotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, orientedMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, orientedMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, orientedMatrix);
                break;
            default:
                matrix = rotationMatrix;
                break;
        }

        float[] tilt = new float[3];
        SensorManager.getAngleChange(tilt, matrix, targetMatrix);
        for (int i = 0; i < tilt.length; i++) {
            tilt[i] = (float) (tilt[i] / Math.PI * TILT_SENSITIVITY);
            // asin of a rounding error just past 1 gives NaN; such a reading counts as no tilt.
            tilt[i] = Float.isNaN(tilt[i]) ? 0f : Math.max(-1f, Math.min(1f, tilt[i]));
        }
        return tilt;
    }
}
