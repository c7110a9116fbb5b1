/*
 * Watches the default proximity sensor and tells a single listener only when the reading crosses
 * between near and far. start must be called before any events arrive, and stop unregisters the
 * sensor listener. The far flag starts true, so the first near reading is reported but an initial
 * far one is not.
 */
package com.selreno.hyt.wedate.view.custom.recorder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

public class ProximityController {
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    private ProximityListener listener;

    private boolean far = true;

    /**
     * Null is ignored, so once a listener is set it cannot be cleared here.
     */
    public void setListener(ProximityListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void start(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && sensorListener != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // 3 is the value of SensorManager.SENSOR_DELAY_NORMAL.
            sensorManager.registerListener(sensorListener, proximitySensor, 3);
        }
    }

    public void stop() {
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A reading at or above the sensor's maximum range counts as far, and anything below
            // counts as near; the flag only changes while a listener is set.
            if (event.values[0] >= proximitySensor.getMaximumRange()) {
                if (listener != null && !far) {
                    listener.onProximityChanged(true);
                    far = true;
                }
            } else {
                if (listener != null && far) {
                    listener.onProximityChanged(false);
                    far = false;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public interface ProximityListener {
        void onProximityChanged(boolean far);
    }
}
