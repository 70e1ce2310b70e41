package com.bixolon.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

/**this class processes all actions regarding the connection state*/
public abstract class ConnectivityService {
	private static final String TAG = ConnectivityService.class.getSimpleName();
	/** Enables Logcat debugging output when the library's debug flag is set*/
	protected static final boolean D = BixolonPrinter.D;

	/** the current connection state*/
	protected int mState;
	/** the handler for communicating with the application*/
	protected final Handler mHandler;

	/** the thread responsible for the connection*/
	protected ConnectThread mConnectThread;
	/** the thread handling an established connection*/
	protected ConnectedThread mConnectedThread;

	ConnectivityService(Handler handler) {
		//initialize the state
		mState = 0;
		//initialize the handler
		mHandler = handler;
	}

	/**
	 * Write to the connected device if a connection is established
	 * @param out the bytes to write
	 */
	final void write(byte[] out) {
		synchronized (this) {
			if (mState != 2) {
				return;
			}
			mConnectedThread.write(out);
		}
	}
	
	/**
	 * Stop the connection threads and reset the state.
	 */
	final synchronized void stop() {
		if (D) {
			Log.d(TAG, "stop");
		}

		// Cancel the connection thread
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		// stop the thread and reset the state
		setState(0);
	}

	/**
	 * Indicate that the connection attempt failed and notify the UI Activity.
	 */
	protected void connectionFailed() {
		// Send a failure message back to the Activity
		Message msg = mHandler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Unable to connect device");
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		//Stop the connection and reset the state
		stop();
	}

	/**
	 * Indicate that the connection was lost and notify the UI Activity.
	 */
	protected void connectionLost() {
		// Send a failure message back to the Activity
		Message msg = mHandler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Device connection was lost");
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		//Stop the connection and reset the state
		stop();
	}

	/**@return the current connection state */
	synchronized int getState() {
		return mState;
	}
	
	/**
	 * Set the current state of the connection
	 * @param state  An integer defining the current connection state
	 */
	protected synchronized void setState(int state) {
		if (D) {
			Log.d(TAG, "setState() " + mState + " -> " + state);
		}
		// only notify the handler when the state actually changes
		if (mState != state) {
			mState = state;
			mHandler.obtainMessage(1, state, -1).sendToTarget();
		}
	}
}
