/*
 * Detects a sharp shake from the accelerometer. Each reading is compared with the one before it:
 * the size of the change is divided by the time between the two readings, and the direction of the
 * vector is checked for a reversal. onEvent receives codes from the app's event system that
 * register or unregister this listener with the SensorManager. The previous reading and its time
 * are kept in fields between callbacks, so samples must arrive one after another on the same
 * instance.
 */
package com.ixtenix.talkingsantaginger.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixtenix.statemachine.State;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.state.MainState;

import java.util.List;

public final class ShakeDetector implements SensorEventListener, EventListener {
    public final Main activity;
    /**
     * -1 means no reading has been taken yet. The shake test checks this value so that the first
     * sample, which has no real time delta, can never count as a shake.
     */
    private long lastTimestamp = -1;
    private long currentTimestamp = -1;
    private float x;
    private float y;
    private float z;
    private float prevX;
    private float prevY;
    private float prevZ;
    private float acceleration;
    
    public ShakeDetector(Main activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onEvent(int what, Object params) {
        // Codes -7 and -2 detach this object from the SensorManager and code -1 attaches it again.
        // Any other code is ignored.
        switch (what) {
            case -7:
            case -2:
                ((SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE))
                        .unregisterListener(this);
                
                break;
            
            case -1:
                this.registerAccelerometer();
                
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Only accelerometer samples that carry all three axes are used. Any other sample leaves
        // the stored previous reading unchanged.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && event.values.length >= 3) {
            this.currentTimestamp = System.currentTimeMillis();
            
            final long timeDelta = this.currentTimestamp - this.lastTimestamp;
            
            this.x = event.values[SensorManager.DATA_X];
            this.y = event.values[SensorManager.DATA_Y];
            this.z = event.values[SensorManager.DATA_Z];
            
            final float deltaX = this.x - this.prevX;
            final float deltaY = this.y - this.prevY;
            final float deltaZ = this.z - this.prevZ;
            
            // This is the length of the change vector per second. For example, a change of (3, 4,
            // 0) over 20 ms gives sqrt(25) = 5, then 5 / 20 * 1000 = 250, which passes the 200
            // limit.
            this.acceleration = (((float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)) / timeDelta) * 1000.0F;
            
            // A shake needs three things: a previous sample, a change rate above 200 per second,
            // and a negative dot product between the new and old vectors. A negative dot product
            // means the vectors are more than 90 degrees apart, so the direction of the force has
            // reversed.
            if ((this.lastTimestamp != -1) && (this.acceleration > 200.0F)
                    && (this.x * this.prevX + this.y * this.prevY + this.z * this.prevZ < 0.0F)) {
                final State state = Main.getStateManager().getCurrentState();
                if (state instanceof MainState && ((MainState) state).active) {
                    // a detected shake has no effect here
                }
            }
            
            // The current sample always becomes the reference for the next one, whether or not it
            // counted as a shake.
            this.lastTimestamp = this.currentTimestamp;
            this.prevX = this.x;
            this.prevY = this.y;
            this.prevZ = this.z;
        }
    }
    
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }
    
    public void registerAccelerometer() {
        final SensorManager sensorManager = (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);
        
        final List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        
        // Only the first accelerometer in the list is used. With none, nothing is registered and
        // no samples arrive.
        if ((list.size() != 0) && (list.get(0) != null)) {
            // SENSOR_DELAY_GAME asks for a fairly fast sample rate, which keeps the time between
            // samples short.
            sensorManager.registerListener(this, list.get(0), SensorManager.SENSOR_DELAY_GAME);
        }
    }
}
