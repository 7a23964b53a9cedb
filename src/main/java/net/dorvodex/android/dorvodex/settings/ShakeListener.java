package net.dorvodex.android.dorvodex.settings;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and calls OnShakeListener.onShake when the device is shaken: the
 * speed of change between two readings at least 70 ms apart passes SPEED_SHRESHOLD.
 */
public class ShakeListener implements SensorEventListener {

    // Speed (change of acceleration per second, scaled) above which a reading counts as a shake.
    private static final int SPEED_SHRESHOLD = 3000;
    // Minimum time between two compared readings.
    private static final int UPTATE_INTERVAL_TIME = 70;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private OnShakeListener mOnShakeListener;
    private Context mContext;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    private boolean mRegistered;

    public ShakeListener(Context context) {
        mContext = context;
    }

    /**
     * Starts listening. Calling it again while listening does nothing.
     */
    public void resume() {
        if (mRegistered) {
            return;
        }
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (mSensor != null) {
            mRegistered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        lastUpdateTime = 0;
    }

    public void pause() {
        if (mSensorManager != null && mRegistered) {
            mSensorManager.unregisterListener(this);
        }
        mRegistered = false;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (lastUpdateTime == 0) {
            // The first reading only sets the reference.
            lastUpdateTime = currentUpdateTime;
            lastX = x;
            lastY = y;
            lastZ = z;
            return;
        }
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentUpdateTime;
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= SPEED_SHRESHOLD && mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
