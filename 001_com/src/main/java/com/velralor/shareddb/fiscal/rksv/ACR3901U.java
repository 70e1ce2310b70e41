/*
 * Drives an ACR3901U smart-card reader over Bluetooth LE and exposes it through the
 * AbstractSmartCardReader contract. connect scans for a reader, opens a GATT connection and then
 * waits while a chain of library callbacks runs: detection, then notification enable, then
 * authenticate, then card power-on, then ATR. The callbacks share state with the calling thread
 * through volatile fields that synchronous methods poll in 10 ms steps. transmit and
 * setupStandbyMode use the same pattern: clear a response field, send, then poll until a callback
 * fills it or one second passes. disconnect detaches every listener and drops all connection
 * references.
 */
package com.velralor.shareddb.fiscal.rksv;

import app.log.AppLog;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.obvario.bluetooth.Acr3901us1Reader;
import com.obvario.bluetooth.BluetoothReader;
import com.obvario.bluetooth.BluetoothReader.OnAtrAvailableListener;
import com.obvario.bluetooth.BluetoothReader.OnAuthenticationCompleteListener;
import com.obvario.bluetooth.BluetoothReader.OnEnableNotificationCompleteListener;
import com.obvario.bluetooth.BluetoothReader.OnEscapeResponseAvailableListener;
import com.obvario.bluetooth.BluetoothReader.OnResponseApduAvailableListener;
import com.obvario.bluetooth.BluetoothReaderGattCallback;
import com.obvario.bluetooth.BluetoothReaderGattCallback.OnConnectionStateChangeListener;
import com.obvario.bluetooth.BluetoothReaderManager;
import com.obvario.bluetooth.BluetoothReaderManager.OnReaderDetectionListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ACR3901U extends AbstractSmartCardReader {

	private static final String TAG = "ACR3901U";
	/**
	 * Upper bound in milliseconds on how long transmit and setupStandbyMode poll for a callback
	 * response.
	 */
	private static final int RESPONSE_TIMEOUT = 1000;
	
	/**
	 * Sixteen-byte key handed to authenticate once notifications are enabled.
	 */
	private static final byte[] AUTHENTICATE_MASTER_KEY = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        																											 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		    																									   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		       																									 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
	
	// Bluetooth
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set when a scan starts; lets scanLeDevice(false) skip stopLeScan when no scan is running.
	 */
	private boolean mScanning;
	private Handler mHandler;

	// Bluetooth reader
	private BluetoothReaderManager mBluetoothReaderManager;
	private BluetoothReaderGattCallback mGattCallback;
	/**
	 * Written by the scan callback and polled by connect, so it is volatile.
	 */
	private volatile BluetoothDevice mDevice = null;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothReader mBluetoothReader;
	/**
	 * Filled by the ATR, APDU and escape callbacks and read by polling loops on the caller's
	 * thread; volatile makes each write visible to the loop.
	 */
	private volatile byte[] mAtr;
	private volatile byte[] mReceiveApdu;
	private volatile byte[] mReceiveEscape;

	/**
	 * Raised by the detection, authentication, ATR and notification-enable failure paths so that
	 * connect's ATR wait stops early instead of running to the timeout.
	 */
	private volatile boolean mFinishedConnectedError;

	/**
	 * Scan results pass through this callback, and it stops the scan as soon as it accepts a
	 * device.
	 */
	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			RKSVUtils.LogD(TAG, "onLeScan()");
			String deviceName = device.getName();
			
			// Only devices whose advertised name contains "ACR3901" are considered, and unnamed
			// devices are ignored.
			if ((deviceName != null) && (deviceName.contains("ACR3901"))) {
				String deviceMAC = device.getAddress();
				RKSVUtils.LogD(TAG, "onLeScan, Device detected: " + deviceName + ", device MAC: " + deviceMAC);
				if (mDeviceAdress != null) {
					String scanMAC = device.getAddress();
					RKSVUtils.LogD(TAG, "onLeScan, address: " + scanMAC + ", mDeviceAdress: " + mDeviceAdress);
					// The address check ignores case, so "aa:bb" matches "AA:BB".
					if (scanMAC.toUpperCase().equals(mDeviceAdress.toUpperCase())) {
						mDevice = device;
						scanLeDevice(false);
					}
				} else {
					// With no address requested, the first matching reader wins, and its address
					// is kept for the direct-connect fallback in connect.
					mDevice = device;
					mDeviceAdress = mDevice.getAddress();
					scanLeDevice(false);
				}
			}
		}
	};
	
	// Bluetooth reader manager
	private OnReaderDetectionListener mOnReaderDetectionListener = new OnReaderDetectionListener() {
		@Override
		public void onReaderDetection(BluetoothReader reader) {
			try {
	        	// Only an Acr3901us1Reader gets listeners. Any other reader type is only logged
	        	// and does not set the error flag, so connect then waits for the ATR until its
	        	// timeout.
	        	if (reader instanceof Acr3901us1Reader) {
	            	RKSVUtils.LogD(TAG, "onReaderDetection() => install listener");
	            	mBluetoothReader = reader;
	            
	            	mBluetoothReader.setOnAtrAvailableListener(mOnAtrAvailableListener);
	    	        mBluetoothReader.setOnAuthenticationCompleteListener(mOnAuthenticationCompleteListener);
	    	        mBluetoothReader.setOnResponseApduAvailableListener(mOnResponseApduAvailableListener);
	    	        mBluetoothReader.setOnEscapeResponseAvailableListener(mOnEscapeResponseAvailableListener);
	    	        mBluetoothReader.setOnEnableNotificationCompleteListener(mOnEnableNotificationCompleteListener);
	            
	    	        Acr3901us1Reader acReader = (Acr3901us1Reader) mBluetoothReader;
	    	        // Bonding starts the rest of the chain; the next step arrives through the
	    	        // enable-notification listener.
	    	        acReader.startBonding();
				} else	            	
		        	RKSVUtils.LogE(TAG, "onReaderDetection()");
			} catch (Exception e) {
				AppLog.logException(null, e);
	        	RKSVUtils.LogE(TAG, "onReaderDetection()");
	        	mFinishedConnectedError = true;
	        }
		}
    }; 

	// Bluetooth reader: authentication
    private OnAuthenticationCompleteListener mOnAuthenticationCompleteListener = new OnAuthenticationCompleteListener() {
        @Override
        public void onAuthenticationComplete(BluetoothReader bluetoothReader, final int errorCode) {
            try {
            	RKSVUtils.LogD(TAG, "onAuthenticationComplete()");
            	// On success, powering on the card makes the library deliver the ATR to
            	// onAtrAvailable.
            	if (errorCode == BluetoothReader.ERROR_SUCCESS) {
                	boolean ret = mBluetoothReader.powerOnCard();
                	RKSVUtils.LogD(TAG, "onAuthenticationComplete(), ret: " + ret);

                } else {
                	RKSVUtils.LogE(TAG, "onAuthenticationComplete()");
                	mFinishedConnectedError = true;
                }
            } catch (Exception e) {
				AppLog.logException(null, e);
            	RKSVUtils.LogE(TAG, "onAuthenticationComplete()");
            	mFinishedConnectedError = true;
            }
        }
    };

    // Bluetooth reader: ATR
    private OnAtrAvailableListener mOnAtrAvailableListener = new OnAtrAvailableListener() {
        @Override
        public void onAtrAvailable(BluetoothReader bluetoothReader, final byte[] atr, final int errorCode) {
            try {
	            RKSVUtils.LogD(TAG, "onAtrAvailable()");
            	if (errorCode == BluetoothReader.ERROR_SUCCESS) {
	                // A non-null mAtr is what ends connect's wait loop.
	                mAtr = atr;
            	} else {
            		RKSVUtils.LogE(TAG, "onAtrAvailable()");
            		mFinishedConnectedError = true;
            	}
            } catch (Exception e) {
				AppLog.logException(null, e);
            	RKSVUtils.LogE(TAG, "onAtrAvailable()");
            	mFinishedConnectedError = true;
            }
        }
    };

    // Bluetooth reader: response APDU
    private OnResponseApduAvailableListener mOnResponseApduAvailableListener = new OnResponseApduAvailableListener() {
        @Override
        public void onResponseApduAvailable(BluetoothReader bluetoothReader, final byte[] apdu, final int errorCode) {
            try {
                RKSVUtils.LogD(TAG, "onResponseApduAvailable()");
                if (errorCode == BluetoothReader.ERROR_SUCCESS) {
                	mReceiveApdu = apdu;
                } else {
                	// A failed APDU leaves mReceiveApdu null, so transmit times out rather than
                	// aborting at once.
                	RKSVUtils.LogE(TAG, "onResponseApduAvailable()");
                }
            } catch (Exception e) {
				AppLog.logException(null, e);
            	RKSVUtils.LogE(TAG, "onResponseApduAvailable()");
            }
        }
    };

    // Bluetooth reader: response Escape
    private OnEscapeResponseAvailableListener mOnEscapeResponseAvailableListener = new OnEscapeResponseAvailableListener() {
        @Override
        public void onEscapeResponseAvailable(BluetoothReader bluetoothReader, final byte[] response, final int errorCode) {
            try {
                RKSVUtils.LogD(TAG, "onEscapeResponseAvailable()");
                if (errorCode == BluetoothReader.ERROR_SUCCESS) {
                	// transmit and setupStandbyMode clear their response field before sending, so
                	// a value here always belongs to the latest command.
                	mReceiveEscape = response;
                } else {
                	RKSVUtils.LogE(TAG, "onEscapeResponseAvailable()");
                }
            } catch (Exception e) {
				AppLog.logException(null, e);
            	RKSVUtils.LogE(TAG, "onEscapeResponseAvailable()");
            }
        }
    };

    // Bluetooth reader: enable notification
    private OnEnableNotificationCompleteListener mOnEnableNotificationCompleteListener = new OnEnableNotificationCompleteListener() {
        @Override
        public void onEnableNotificationComplete(BluetoothReader bluetoothReader, final int result) {
            try {
            	RKSVUtils.LogD(TAG, "onEnableNotificationComplete()");
                if (result == BluetoothGatt.GATT_SUCCESS) {
                	// Authentication is tried only after notifications succeed. A failure here is
                	// only logged, so connect waits for the ATR until its timeout.
                	boolean ret = mBluetoothReader.authenticate(AUTHENTICATE_MASTER_KEY);
                	RKSVUtils.LogD(TAG, "Authenticate, ret: " + ret);
                } else {
                	RKSVUtils.LogE(TAG, "onEnableNotificationComplete()");
                }
            } catch (Exception e) {
				AppLog.logException(null, e);
            	RKSVUtils.LogE(TAG, "onEnableNotificationComplete()");
            	mFinishedConnectedError = true;
            }
        }
    };
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean refreshDeviceCache(BluetoothGatt gatt){
		try {
			RKSVUtils.LogD(TAG, "refreshDeviceCache()");
			// Looks up the BluetoothGatt method named "refresh" by reflection. Any exception,
			// including a missing method, ends in the catch and returns false.
			Method refresh = gatt.getClass().getMethod("refresh", new Class[0]);
			if (refresh != null) {
				return ((Boolean) refresh.invoke(gatt, new Object[0])).booleanValue();
			}
		}
		catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "refreshDeviceCache, An exception occured while refreshing device");
		}
		return false;
	}
	  
    /* (non-Javadoc)
 * @see com.velralor.shareddb.fiscal.rksv.AbstractSmartCardReader#sendRequest(int, java.lang.String, java.lang.String)
 */
    @Override
    public ArrayList<String> sendRequest(int requestCode, String requestData1, String requestData2) {
		// Returns null for every argument combination.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.velralor.shareddb.fiscal.rksv.AbstractSmartCardReader#signaturStartSignal()
	 */
	@Override
	public void signaturStartSignal() {}

	/* (non-Javadoc)
	 * @see com.velralor.shareddb.fiscal.rksv.AbstractSmartCardReader#signaturFinishedSignal()
	 */
	@Override
	public ResponseAPDU[] signaturFinishedSignal() {
		// Returns null; signaturStartSignal above does nothing either.
		return null;
	}
	
	/** Scan LE
	 */
	private synchronized void scanLeDevice(final boolean enable) {
		if (enable) {
			// Schedules a stop after mTimeout ms in case no matching device is found; the callback
			// can stop the scan earlier.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					// disconnect may have cleared the adapter before this delayed stop runs.
					if (mBluetoothAdapter != null) {
						RKSVUtils.LogD(TAG, "Stop scanLeDevice after: " + mTimeout + "ms");
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}
			}, mTimeout);

			mScanning = true;
			RKSVUtils.LogD(TAG, "Start scanLeDevice");
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// synchronized together with the mScanning check, so the scan callback and the delayed
			// stop do not race to stop the same scan.
			if (mScanning) {
				mScanning = false;
				RKSVUtils.LogD(TAG, "Stop scanLeDevice");
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}

	/** Setup standby mode
	 */
	private boolean setupStandbyMode() {
		boolean result = false;
		try {
			// Clearing first keeps an older escape response from being read as the answer to this
			// command.
			mReceiveEscape = null;
			RKSVUtils.LogD(TAG, "setuptStandbyMode()");
			byte[] command = new byte[]{ (byte) 0x0D, (byte) 0x01, (byte) 0x04 };
			RKSVUtils.LogD(TAG, "transmit Escape: " + SmartCardUtil.byteArrayToHexString(command));
			result = mBluetoothReader.transmitEscapeCommand(command);
			if (result) {
				long startTime = System.currentTimeMillis();
				// Polls every 10 ms for at most RESPONSE_TIMEOUT ms.
				while ((System.currentTimeMillis() < (startTime + RESPONSE_TIMEOUT)) && (mReceiveEscape == null)) {
					try { Thread.sleep(10); } catch (InterruptedException e) { }
				}
				// Without an escape response the transmit result counts
				if (mReceiveEscape != null) {
					RKSVUtils.LogD(TAG, "response Escape: " + SmartCardUtil.byteArrayToHexString(mReceiveEscape));
					// A reply counts as success only when it is exactly 3 bytes with a zero third
					// byte. For example, {x, y, 0} gives true, and a 2-byte reply gives false.
					result = (mReceiveEscape.length == 3) && (mReceiveEscape[2] == 0);
				}
	    	}
		} catch (Exception e) {
			RKSVUtils.LogE(TAG, "setuptStandbyMode()");
			// On an exception, for example when no reader was detected, it returns whatever result
			// held at that point, usually false.
			return result;
		}
		RKSVUtils.LogD(TAG, "setuptStandbyMode(), ret: " + result);
		return result;
	}

	/** Connect the ACR3901U
	 */
	@Override
	public void connect(Context pContext, String pDeviceName, int pTimeout, String pAdminPin, String pUserPin, boolean pStaticTseID)
			throws SmardCardReaderException {
		RKSVUtils.LogD(TAG, "connect()");
		// The same timeout bounds the scan, the wait for a device and the wait for the ATR, so
		// connect can take about twice pTimeout.
		mTimeout = pTimeout;
		// Check is Bluetooth supported
		BluetoothManager bluetoothManager = (BluetoothManager) pContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			RKSVUtils.LogE(TAG, "Bluetooth LE not supported");
        	throw new SmardCardReaderException("ACR3901U: Bluetooth LE not supported");
		}

    	// Check is Bluetooth enabled
		if (!mBluetoothAdapter.isEnabled()) {
			RKSVUtils.LogE(TAG, "Bluetooth not enabled");
			try {
				// Enabling is only requested; connect still throws, and the caller has to call
				// connect again.
				mBluetoothAdapter.enable();
			} catch (Exception e) {
				AppLog.logException(null, e);
			}
			throw new SmardCardReaderException("ACR3901U: Bluetooth not enabled");
		}
		// searching ACR3901U readers;
		if ((pDeviceName == null) || (pDeviceName.length() == 0)) {
			// A null or empty name means connect to any ACR3901 reader found; otherwise the name
			// is used as a MAC address.
			mDeviceAdress = null;
		} else {
			mDeviceAdress = pDeviceName;
		}
		RKSVUtils.LogD(TAG, "start searching...");
		// The Handler binds to the calling thread's Looper and runs the delayed scan stop.
		mHandler = new Handler();
		scanLeDevice(true);
		int i = 0;
		long time = System.currentTimeMillis();
		while ((System.currentTimeMillis() < (time + mTimeout)) && (mDevice == null)) {
			// At 10 ms a step this logs about once a second: i=0 prints "(1)", and i=100 becomes
			// 101, so 101/100+1 prints "(2)".
			if (((i++) % 100) == 0) {
				RKSVUtils.LogD(TAG, "Wait until connected (" + ((i / 100) + 1) + ") ...");
			}
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		// Try to connect directly
		if ((mDevice == null) && (mDeviceAdress != null) && (mDeviceAdress.length() > 0)) {
			RKSVUtils.LogD(TAG, "try to connect directly to Device MAC: " + mDeviceAdress);
			// Falls back to the remembered address when the scan found nothing. This is possible
			// only when an address was given or set by an earlier scan.
			mDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAdress);
		}

		try {
			if (mDevice != null) {
				// If mDevice is still null, no GATT connection is attempted and connect goes
				// straight on to setupStandbyMode without throwing.
				mBluetoothReaderManager = new BluetoothReaderManager();
				mBluetoothReaderManager.setOnReaderDetectionListener(mOnReaderDetectionListener);

				mGattCallback = new BluetoothReaderGattCallback();
				mGattCallback.setOnConnectionStateChangeListener(new OnConnectionStateChangeListener() {
					@Override
					public void onConnectionStateChange(final BluetoothGatt gatt, final int state, final int newState) {
						RKSVUtils.LogD(TAG, "onConnectionStateChange, newState: " + newState);
						// Reader detection needs a live GATT link, so it starts only from the
						// connected state.
						if (newState == BluetoothProfile.STATE_CONNECTED) {
							if (mBluetoothReaderManager != null) {
								mBluetoothReaderManager.detectReader(gatt, mGattCallback);
							}
						} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
							// A remote disconnect drops the reader and closes the GATT here, so
							// disconnect later finds nothing left to close.
							mBluetoothReader = null;
							if (mBluetoothGatt != null) {
								mBluetoothGatt.close();
								mBluetoothGatt = null;
							}
						}
					}
				});

				// Reset before connecting, because disconnect does not clear mAtr or the error
				// flag, and values from an earlier session would end the wait loop at once.
				mFinishedConnectedError = false;
				mAtr = null;
				mBluetoothGatt = mDevice.connectGatt(pContext, false, mGattCallback);
                i = 0;
                time = System.currentTimeMillis();
                // Waits up to mTimeout for the callback chain to deliver an ATR. A timeout is not
                // an error here; getAtr then returns null.
                while ((System.currentTimeMillis() < (time + mTimeout)) && (mAtr == null)) {
    				if (mFinishedConnectedError) {
    					RKSVUtils.LogE(TAG, "finish conneting error => abort");
    					break;
    				}
                	if (((i++) % 100) == 0) {
        				RKSVUtils.LogD(TAG, "Wait until atr (" + ((i / 100) + 1) + ") ...");
        			}
					try { Thread.sleep(10); } catch (InterruptedException e) { }
                }
			}
		} catch(Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "Connecting error");
			disconnect();
        	throw new SmardCardReaderException("ACR3901U: Connecting error");
		}
		
		// Runs whether or not an ATR arrived, and its boolean result is ignored.
		setupStandbyMode();
	}

	/** Disconnect the ACR3901U
	 */
	@Override
	public void disconnect() {
		// Each release step has its own try, so a failure in one does not skip the ones after it.
		try {
			RKSVUtils.LogD(TAG, "disconnect()");
			if (mBluetoothAdapter != null) {
		    	try {
		    		RKSVUtils.LogD(TAG, "Adapter stop scan");
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
		    	} catch(Exception e) {
		    		RKSVUtils.LogE(TAG, "Adapter stop scan");
		    	}
			}
	    	if (mGattCallback != null) {
		    	try {
		    		RKSVUtils.LogD(TAG, "disconnect Gatt Callback");
					mGattCallback.setOnConnectionStateChangeListener(null);
		    	} catch(Exception e) {
		    		RKSVUtils.LogE(TAG, "disconnect Gatt Callback");
		    	}
	    	}
	    	if (mBluetoothReader != null) {
		    	try {
		    		RKSVUtils.LogD(TAG, "powerOffCard");
					// The card is powered off before the listeners are removed; removing them
					// first would drop any callbacks still coming from the reader.
					mBluetoothReader.powerOffCard();
					mBluetoothReader.setOnEnableNotificationCompleteListener(null);
					mBluetoothReader.setOnAtrAvailableListener(null);
					mBluetoothReader.setOnResponseApduAvailableListener(null);
					mBluetoothReader.setOnEscapeResponseAvailableListener(null);
					mBluetoothReader.setOnAuthenticationCompleteListener(null);
		    	} catch(Exception e) {
		    		RKSVUtils.LogE(TAG, "powerOffCard");
		    	}
	    	}
	    	if (mBluetoothGatt != null) {
		    	try {
		    		RKSVUtils.LogD(TAG, "disconnect Gatt");
					// disconnect comes before close, so the link is torn down before the GATT
					// resources are released.
					mBluetoothGatt.disconnect();
		    	} catch(Exception e) {
		    		RKSVUtils.LogE(TAG, "disconnect Gatt");
		    	}
		    	try {
		    		RKSVUtils.LogD(TAG, "close Gatt");
					mBluetoothGatt.close();
		    	} catch(Exception e) {
		    		RKSVUtils.LogE(TAG, "close Gatt");
		    	}
		    	mBluetoothGatt = null;
	    	}
	        if (mBluetoothReaderManager != null) {
	    	    try {
	    	    	RKSVUtils.LogD(TAG, "BluetoothManager");
	        		mBluetoothReaderManager.setOnReaderDetectionListener(null);
	    	    } catch (Exception e) {
	    	    	RKSVUtils.LogE(TAG, "BluetoothManager");
	    	    }
	        }
			// Nulling the adapter also makes any pending delayed scan stop a no-op.
			mBluetoothAdapter= null;
			mHandler = null;
			mDevice = null;
			mGattCallback = null;
			mBluetoothGatt = null;
			mBluetoothReader = null;
			mBluetoothReaderManager = null;
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "disconnect()");
		}
	}

	/** Get the ATR bytes
	 */
	@Override
	public ATR getAtr() throws SmardCardReaderException {
		try {
			RKSVUtils.LogD(TAG, "getAtr()");
			// Returns null, not an exception, when no ATR has arrived yet.
			if (mAtr != null) {
				return new ATR(mAtr);
			}
			RKSVUtils.LogD(TAG, "getAtr() == null");
			return null;
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "getAtr()");
			throw new SmardCardReaderException("ACR3901U: getting ATR failed");
		}
	}

	/** Check is connected
	 */
	@Override
	public boolean isConnected() {
		boolean result = false;
		try {
			// A missing reader raises an exception that is caught here, so isConnected then
			// returns false.
			result = mBluetoothReader.getCardStatus();
			RKSVUtils.LogD(TAG, "isConnected(), ret: " + result);
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "isConnected()");
		}
		return result;
	}

	/** Execute the command
	 */
	@Override
	public ResponseAPDU transmit(CommandAPDU command) throws SmardCardReaderException {
		try {
			// Cleared before sending so the poll below cannot pick up an earlier response.
			mReceiveApdu = null;
			byte[] apdu = command.getBytes();
			RKSVUtils.LogD(TAG, "transmit APDU: " + SmartCardUtil.byteArrayToHexString(apdu));
			boolean result = mBluetoothReader.transmitApdu(apdu);
			// This exception and the no-response one below are caught by the outer catch. Callers
			// therefore always see the generic "transmit APDU error" message.
			if (!result)
				throw new SmardCardReaderException("ACR39T: transmit APDU response error");
			long startTime = System.currentTimeMillis();
			// Waits at most RESPONSE_TIMEOUT ms, checking every 10 ms for the response callback.
			while ((System.currentTimeMillis() < (startTime + RESPONSE_TIMEOUT)) && (mReceiveApdu == null)) {
				try { Thread.sleep(10); } catch (InterruptedException e) { }
			}
			if (mReceiveApdu == null)
				throw new SmardCardReaderException("ACR39T: no response");
			ResponseAPDU response = new ResponseAPDU(mReceiveApdu);
			RKSVUtils.LogD(TAG, "response APDU: " + SmartCardUtil.byteArrayToHexString(response.getBytes()));
			return response;
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "transmit()");
		}
		throw new SmardCardReaderException("ACR39T: transmit APDU error");
	}
}
