/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and pushes it to
 * registered listeners, both raw and smoothed through a moving average. start registers both
 * sensors, and onSensorChanged keeps the latest vector of each, computing a heading only once both
 * have arrived. stop unregisters the sensors, clears all readings and smoothing history, and
 * resets the heading to 0. An optional location adds the local magnetic declination, so headings
 * refer to true rather than magnetic north. Listeners receive the heading negated, while
 * getBearingBetweenLocations works with the stored, unnegated value.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompassAssistant implements SensorEventListener {

    public static interface CompassAssistantListener {

        public void onAccuracyChanged(int currentAccuracy);

        public void onNewDegreesToNorth(float currentDegree);

        public void onNewSmoothedDegreesToNorth(float currentSmoothedDegree);

        public void onCompassStarted();

        public void onCompassStopped();
    }

    private Context context;

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;

    private float[] lastAccelerometer = new float[3];
    private float[] lastMagnetometer = new float[3];
    private boolean lastAccelerometerSet = false;
    private boolean lastMagnetometerSet = false;

    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];

    private float currentDegree = 0f;
    private float currentSmoothedDegree = 0f;
    public int currentAccuracy = 0;
    private float declination = 0f;

    private MovingAverageList moovingAverageList = new MovingAverageList();

    private List<CompassAssistantListener> listeners = new ArrayList<CompassAssistantListener>();

    /**
     * Keeps the heading sequence continuous across the ±180 wrap, so the moving average is not
     * pulled through zero. When the new reading is more than 180 away from the previous one, it is
     * shifted by 360 toward the previous sign. Example: previous 170 and new -175 give a gap of
     * 345, so the reading becomes 185.
     */
    private float cleanDegrees(float degrees) {

        if (Math.abs(currentDegree - degrees) > 180) {

            degrees += (currentDegree >= 0) ? 360 : -360;
        }

        return degrees;
    }

    private void informListenersAboutNewDegree(float degrees) {

        for (CompassAssistantListener listener : listeners) {

            listener.onNewDegreesToNorth(-degrees);
        }
    }

    private void informListenersAboutNewSmoothedDegree(float degrees) {

        for (CompassAssistantListener listener : listeners) {

            listener.onNewSmoothedDegreesToNorth(-degrees);
        }
    }

    /**
     * True only when the device has both an accelerometer and a magnetometer; it is read through
     * isSupporting.
     */
    private final boolean mAvailible;

    public CompassAssistant(Context context) {

        this(context, null);
    }

    public CompassAssistant(Context context, Location initialLocation) {
        this.context = context;

        if (initialLocation != null) {

            // Declination is computed once, for the current time; without a location it stays 0.
            GeomagneticField geomagneticField = new GeomagneticField((float) initialLocation.getLatitude(), (float) initialLocation.getLongitude(), (float) initialLocation.getAltitude(), new Date().getTime());
            declination = geomagneticField.getDeclination();
        }

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAvailible = accelerometer != null & magnetometer != null;
    }

    public void addListener(CompassAssistantListener listener) {

        listeners.add(listener);
    }

    @SuppressWarnings("unused")
    public void removeListener(CompassAssistantListener listener) {

        listeners.remove(listener);
    }

    public boolean calibrationRequired() {

        return calibrationRequired(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
    }

    /**
     * Accuracy at or below the limit means calibration is needed. Because currentAccuracy is 0
     * until the magnetometer reports and again after stop, calibration counts as required at those
     * times. The no-argument form uses the medium level, so only high accuracy passes.
     */
    public boolean calibrationRequired(int limit) {

        return currentAccuracy <= limit;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor == accelerometer) {

            // Copies event.values instead of keeping a reference, because the sensor framework may
            // reuse that array for later events.
            System.arraycopy(event.values, 0, lastAccelerometer, 0, event.values.length);
            lastAccelerometerSet = true;
        } else if (event.sensor == magnetometer) {

            System.arraycopy(event.values, 0, lastMagnetometer, 0, event.values.length);
            lastMagnetometerSet = true;
        }

        if (lastAccelerometerSet && lastMagnetometerSet) {

            SensorManager.getRotationMatrix(rotationMatrix, null, lastAccelerometer, lastMagnetometer);
            SensorManager.getOrientation(rotationMatrix, orientation);

            // The azimuth from getOrientation is in radians, from -π to π; the declination is
            // added after converting to degrees.
            float azimuthInRadians = orientation[0];
            float azimuthInDegress = (float) Math.toDegrees(azimuthInRadians) + declination;

            float degree = cleanDegrees(azimuthInDegress);

            currentDegree = degree;

            informListenersAboutNewDegree(degree);

            // The raw heading is published before smoothing, so listeners get both values for
            // every combined reading.
            float smoothedDegree = moovingAverageList.getFiltered(degree);

            currentSmoothedDegree = smoothedDegree;

            informListenersAboutNewSmoothedDegree(smoothedDegree);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        // Only magnetometer accuracy is tracked, as it is the one that drives calibrationRequired.
        if (sensor == magnetometer) {

            currentAccuracy = accuracy;

            for (CompassAssistantListener listener : listeners) {

                listener.onAccuracyChanged(accuracy);
            }
        }
    }

    public void start() {

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);

        for (CompassAssistantListener listener : listeners) {

            listener.onCompassStarted();
        }
    }

    public void stop() {

        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);

        // Fresh arrays and cleared flags stop a later start from mixing in readings taken before
        // the stop.
        lastAccelerometer = new float[3];
        lastMagnetometer = new float[3];
        lastAccelerometerSet = false;
        lastMagnetometerSet = false;

        currentAccuracy = 0;
        currentDegree = 0f;
        currentSmoothedDegree = 0f;
        moovingAverageList = new MovingAverageList();

        for (CompassAssistantListener listener : listeners) {

            listener.onCompassStopped();
        }
    }

    // calculates the bearing between 2 locations, relative to the current compass degree
    public float getBearingBetweenLocations(double lat1, double lon1, double lat2, double lon2) {

        return getBearingBetweenLocations(lat1, lon1, lat2, lon2, true);
    }

    // smooth the compass-rotation or not; the coordinates are passed to the trigonometric functions as given
    public float getBearingBetweenLocations(double lat1, double lon1, double lat2, double lon2, boolean smooth) {

        double deltaLon = lon2 - lon1;

        double y = Math.sin(deltaLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon);

        double bearing = Math.atan2(y, x);

        // The result is atan2 in degrees, between -180 and 180, minus the smoothed or raw heading,
        // so it tells how far to turn relative to where the device points.
        return (float) Math.toDegrees(bearing) - (smooth ? currentSmoothedDegree : currentDegree);
    }

    public boolean isSupporting() {
        return mAvailible;
    }

}
