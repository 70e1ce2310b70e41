/*
 * Watches accelerometer and magnetometer readings and, when the device pitch passes a threshold,
 * opens the ProduktListeRotation activity with the list data, sum and discount supplied by the
 * root activity. The same class is used from both sides: constructed with a root listener it
 * starts the rotation activity, constructed with a rotation listener it tells that activity to
 * disable its view once the device is tilted back. Both instances coordinate through static
 * fields, and each caller must call startSensorSampling to begin and stopSensorSampling to end
 * listening. On extra-large screens no sensors are obtained, so neither start nor stop has any
 * effect.
 */
package com.velralor.pos.guihelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.gui.ProduktListeRotation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/** Helfer fuer den Wechsel zur ProduktListeRotation und die Uebergabe der Daten.
 * Der Helper enthaelt einen SensorEventListener, der Rotationswerte ermittelt und bei einem groesserem Wert als
 * ENABLE_ANGLE_TRESHHOLD, den Wechsel der Aktivitaeten sowie den Uebergang der Daten abwickelt.
 * Zusaetzlich sorgt der Helper dafuer dass der SensorEventListener gestartet wird
 * und "stoppt".
 */
public class ProduktListeRotationHelper implements SensorEventListener
{
	private static final String TAG = "ProduktListeRotationHelper";
	public static final String DATA_LIST = "data_list";
	public static final String DATA_SUM = "data_sum";
	public static final String DATA_RABATT_NAME = "data_rabatt_name";
	public static final String DATA_RABATT_WERT = "data_rabatt_wert";
	/**
	 * Hysteresis: the switch happens above 45 degrees and is undone only below 35, so small
	 * movements around one value do not toggle back and forth.
	 */
	private static final int ENABLE_ANGLE_TRESHHOLD = 45;
	private static final int DISABLE_ANGLE_TRESHHOLD = 35;
	private Activity mActivity;
	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;
	/**
	 * Static, so the latest sensor vectors are shared by every instance, including the one in the
	 * other activity.
	 */
	private static float[] mGravity;
	private static float[] mGeomagnetic;
	private String mRabattName;
	private float mWert;
	private onProduktListeRotationHelperRootActivityListener mRootActivityListener;
	private onProduktListeRotationHelperRotationActivityListener mRotationActivityListener;
	private int mOrientationCorrection = 1;

	/**
	 * Static flag shared between the root and rotation instances: the root instance sets it when
	 * it starts the rotation activity, and the rotation instance clears it when the device tilts
	 * back.
	 */
	private static boolean mSummeLayoutShowing = false;

	public interface onProduktListeRotationHelperRotationActivityListener {
		void disableView();
	}
	public interface onProduktListeRotationHelperRootActivityListener {
		List<HashMap<String, String>> getData();
		float getSum();
	}

	public ProduktListeRotationHelper(final Activity rootActivity, onProduktListeRotationHelperRootActivityListener listener) {
		mRootActivityListener = listener;
		init(rootActivity);
		// When the display is rotated by 180 degrees the pitch sign is inverted, so the same
		// physical tilt still gives a positive angle.
		if (mActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
			mOrientationCorrection = -1;
		}
	}

	public ProduktListeRotationHelper(final Activity rotationActivity, onProduktListeRotationHelperRotationActivityListener listener) {
		mRotationActivityListener = listener;
		init(rotationActivity);
	}

	private void init(final Activity activity) {
		mActivity = activity;
		AppLog.log(TAG, "init(), calling Activity: " + mActivity.getClass().toString() + ", mOrientationCorrection: " + mOrientationCorrection);
		int screenLayout = activity.getResources().getConfiguration().screenLayout;
		int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Extra-large screens leave mSensorManager null, which turns startSensorSampling and
		// stopSensorSampling into no-ops.
		if (screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mSensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mGravity = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mGeomagnetic = event.values;
			}
			if (mGravity != null && mGeomagnetic != null) {
				float[] r = new float[9];
				float[] i = new float[9];
				// getRotationMatrix can fail, for example in free fall, in which case this event
				// is skipped and the next reading is tried.
				boolean success = SensorManager.getRotationMatrix(r, i, mGravity, mGeomagnetic);
				if (success) {
					float[] orientation = new float[3];
					SensorManager.getOrientation(r, orientation);
					// orientation[1] is the pitch in radians; it is cut to whole degrees before
					// the sign correction, e.g. 0.87 rad becomes 49, which is above 45 and
					// triggers the switch.
					int angle = (int) Math.toDegrees(orientation[1]) * mOrientationCorrection;
					if (angle > ENABLE_ANGLE_TRESHHOLD && !mSummeLayoutShowing) {
						mSummeLayoutShowing = true;
						if (mRootActivityListener != null) {
							List<HashMap<String, String>> data = mRootActivityListener.getData();
							if (data != null) {
								AppLog.log(TAG, "onSensorChanged(), start Activity");
								// Sampling stops before the new activity starts so this instance
								// does not fire again while the rotation activity runs its own
								// instance.
								stopSensorSampling();
								float sum = mRootActivityListener.getSum();
								Intent i1 = new Intent(mActivity, ProduktListeRotation.class);
								i1.putExtra(DATA_LIST, (Serializable) data);
								i1.putExtra(DATA_SUM, sum);
								i1.putExtra(DATA_RABATT_NAME, mRabattName);
								i1.putExtra(DATA_RABATT_WERT, mWert);
								mActivity.startActivity(i1);
								mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							} else {
								AppLog.log(TAG, "data == null");
							}
						} else {
							AppLog.log(TAG, "mRootActivityListener == null, angle: " + angle);
						}
					}
					// On the rotation side, dropping below 35 degrees clears the shared flag,
					// stops sampling and asks the activity to disable its view.
					if (angle < DISABLE_ANGLE_TRESHHOLD && mSummeLayoutShowing) {
						mSummeLayoutShowing = false;
						if (mRotationActivityListener != null) {
							stopSensorSampling();
							mRotationActivityListener.disableView();
						} else {
							AppLog.log(TAG, "mRotationActivityListener == null, angle: " + angle);
						}
					}
				}
			}
		} catch (Exception e){
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void setRabatt(String name, float wert) {
		mRabattName = name;
		mWert = wert;
	}

	public void startSensorSampling() {
		AppLog.log(TAG, "startSensorSampling(), calling Activity: " + mActivity.getClass().toString());
		if (mSensorManager != null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			if (mMagnetometer == null) {
				// Without a magnetometer a fixed field vector is used so the orientation can still
				// be computed from accelerometer readings alone.
				mGeomagnetic = new float[] {1.0f, 1.0f, 1.0f};
			} else {
				mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public void stopSensorSampling() {
		AppLog.log(TAG, "stopSensorSampling(), calling Activity: " + mActivity.getClass().toString());
		if (mSensorManager != null) {
			// Unregisters this listener from every sensor it was registered for.
			mSensorManager.unregisterListener(this);
		}
	}
}
