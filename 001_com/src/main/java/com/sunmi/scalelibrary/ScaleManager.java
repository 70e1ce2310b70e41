/*
 * Exposes the electronic scale service to the app through one shared object that binds to the
 * service and forwards calls to it. connectService stores a listener and starts an asynchronous
 * bind. When the system reports the connection, the ServiceConnection turns the binder into a
 * ScaleService and notifies the listener; on disconnect it clears the service and notifies again.
 * Every scale operation first checks that the service is present and throws RemoteException until
 * the connection callback has run, so callers must wait for onServiceConnected. disconnectService
 * drops the listener and unbinds only if the bind had succeeded.
 */
package com.sunmi.scalelibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sunmi.electronicscaleservice.ScaleCallback;
import com.sunmi.electronicscaleservice.ScaleService;

public class ScaleManager {

	public interface ScaleServiceConnection {
		void onServiceConnected();

		void onServiceDisconnect();
	}

	private static final String INIT_ERROR = "Scale service not connected!";
	private ScaleServiceConnection mScaleServiceConnection;
	private final Context mContext;
	private ScaleService mService;
	/**
	 * Created once, on the first getInstance call. Later Context arguments are ignored.
	 */
	private static ScaleManager instance;
	/**
	 * Holds the result of bindService, so unbindService is called only for a bind the system
	 * accepted.
	 */
	private boolean isBind;


	 private ScaleManager(Context context) {
		// Keeping the application context avoids tying the long-lived singleton to an Activity's
		// lifetime.
		this.mContext = context.getApplicationContext();
	}

	private void bindService() {
		Intent intent = new Intent();
		// Naming the package makes the intent explicit, which Android requires for bindService.
		// The action selects the scale service inside that package.
		intent.setPackage("com.sunmi.electronicscaleservice");
		intent.setAction("com.sunmi.scaleservice");
		// BIND_AUTO_CREATE starts the service if needed. The connection arrives later through
		// mConnection, so mService is still null when this returns.
		isBind = mContext.bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public static ScaleManager getInstance(Context context) {
		if (instance == null) {
			instance = new ScaleManager(context);
		}
		return instance;
	}

	public void cancelGetData() throws RemoteException {
		// Same guard in every forwarding method: no connected service means a RemoteException
		// carrying INIT_ERROR, never a NullPointerException.
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.cancelGetData();

	}

	public void connectService(ScaleServiceConnection conn) {
		// Dereferencing conn makes a null listener throw NullPointerException before any state
		// changes or a bind starts.
		conn.getClass();
		mScaleServiceConnection = conn;
		bindService();
	}

	public void digitalTare(int weight) throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.digitalTare(weight);

	}

	public void disconnectService() {
		// Clearing the listener first means any connection callback that arrives afterward
		// notifies no one.
		mScaleServiceConnection = null;
		if (isBind) {
			mContext.unbindService(mConnection);
			isBind = false;
		}

	}

	public int getCalStatus() throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		return mService.getCalStatus();
	}

	public void getData(ScaleCallback.Stub callback) throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.getData(callback);
	}

	public int getFirmwareVersion() throws RemoteException{
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		return mService.getFirmwareVersion();
	}

	public int getUnit() throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		return mService.getUnit();
	}

	public String getUnitPrice() throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		return mService.getUnitPrice();
	}

	public int[] readAcceleData() throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		return mService.readAcceleData();
	}

	public int readSealState() throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		return mService.readSealState();
	}

	public void restart() throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.restart();
	}

	public void setUnit(int unit) throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.setUnit(unit);
	}

	public void setUnitPrice(String price) throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.setUnitPrice(price);
	}

	public void tare() throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.tare();
	}

	public void zero() throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.zero();
	}

	/**
	 * ScaleResult extends ScaleCallback.Stub, so this overload sends the same service call. The
	 * service's raw callbacks are then decoded by ScaleResult into stability, status and price
	 * flags.
	 */
	public void getData(final ScaleResult callback) throws RemoteException {
		if (null == mService) {
			throw new RemoteException(INIT_ERROR);
		}
		mService.getData(callback);
	}
	
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface returns the local object if the service runs in this process, otherwise
			// a proxy.
			mService = ScaleService.Stub.asInterface(service);
			if (null != mScaleServiceConnection) {
				mScaleServiceConnection.onServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Resetting mService makes every forwarding method throw again until the system
			// reconnects and onServiceConnected runs.
			mService = null;
			if (null != mScaleServiceConnection) {
				mScaleServiceConnection.onServiceDisconnect();
			}
		}
	};

}
