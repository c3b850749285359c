/*
 * Shows or hides a container from ambient light sensor readings. Above 200 lux it hides the
 * container unless SecondActivity.isLightOn is set. Once light falls back to 200 or less, it
 * schedules a 500 ms delayed main-thread task that shows the container and then calls
 * onLightRestored. The restorePending flag is shared between the sensor callback and that task, so
 * only one restore is queued at a time.
 */
package com.rallefen.qrscan;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.LinearLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

class LightSensorEventListener implements SensorEventListener {

    private LinearLayout container;
    private IDarkLightCallback callback;
    private boolean restorePending;

    public LightSensorEventListener(LinearLayout container, IDarkLightCallback callback) {
        this.container = container;
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            float lightVal = event.values[0];
            // Both branches test the current visibility, so a GONE container is never changed
            // here, and a reading of exactly 200 counts as dark.
            if (container.getVisibility() == View.VISIBLE && lightVal > 200f && !SecondActivity.isLightOn) {
                container.setVisibility(View.INVISIBLE);
            } else if (container.getVisibility() == View.INVISIBLE && lightVal <= 200f && !restorePending) {
                // Visibility stays INVISIBLE until this task runs; restorePending keeps further
                // dark readings within the 500 ms from scheduling another run.
                restorePending = true;
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        restorePending = false;
                        container.setVisibility(View.VISIBLE);
                        callback.onLightRestored();
                    }
                }, 500, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
