package com.zaltatro.shortvideo.media.record.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows which way the device is held, from the gravity the accelerometer measures. The
 * direction is 1 upright, 0 and 2 on either side (gravity along +x and -x) and 3 upside down;
 * it keeps its last value while the device lies flat.
 */
public class Accelerometer {

    private static volatile int sDirection = 1;

    private final SensorManager sensorManager;
    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            if (Math.abs(x) < 3 && Math.abs(y) < 3) {
                return;
            }
            if (Math.abs(x) > Math.abs(y)) {
                sDirection = x > 0 ? 0 : 2;
            } else {
                sDirection = y > 0 ? 1 : 3;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static int getDirection() {
        return sDirection;
    }

    public void start() {
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
