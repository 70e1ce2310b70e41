package com.obvario.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This is responsible for detecting reader via
 * {@link #detectReader(BluetoothGatt, BluetoothReaderGattCallback) detectReader} method when
 * the gatt services are discovered in onServicesDiscovered() from the gatt
 * callback.
 *
 */
public class BluetoothReaderManager {

    private static final String logTag = "BluetoothReaderManager";

    private BluetoothReaderGattCallback gattCallback;
    private OnReaderDetectionListener readerDetectionListener;

    /** Known reader types. */
    private List<BluetoothReader> readers;

    /**
     * This is used to detect the Bluetooth reader device. The callback is
     * called after the services of the device have been discovered.
     *
     */
    public static interface OnReaderDetectionListener {

        /**
         * Is called after the services of the device have been discovered.
         *
         * @param bluetoothReader
         *            the reader, or null if no known reader matches the
         *            services.
         */
        public abstract void onReaderDetection(
                BluetoothReader bluetoothReader);
    }

    /**
     * Constructs a BluetoothReaderManager. Adds the known readers to the list
     * of available readers.
     */
    public BluetoothReaderManager() {
        readers = new ArrayList<BluetoothReader>();
        readers.add(new Acr1255uj1Reader());
        readers.add(new Acr3901us1Reader());
    }

    /**
     * Selects a reader that matches the required characteristics, and creates a
     * new reader of the correct class.
     * Allow for the gatt callback to receive characteristics associated with this reader.
     */
    public final void selectReader(final BluetoothGatt gatt, final int status) {
        if (gatt == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }

        List<BluetoothGattService> mReaderServices = gatt.getServices();
        if(mReaderServices == null || mReaderServices.size() <= 0) {
            return;
        }

        BluetoothReader selectedReader = null;
        for (BluetoothReader reader : readers) {
            // Check if required characteristics are available
            boolean requiredServicesAvail = false;
            if(reader != null && reader.requiredUuids != null) {
                requiredServicesAvail = true;

                // Check all required services
                for(UUID[] requiredUuidGroup : reader.requiredUuids) {
                    // Check current required service
                    BluetoothGattService service = null;
                    if(requiredUuidGroup[0] != null) {
                        for(BluetoothGattService serviceIter : mReaderServices) {
                            if(serviceIter.getUuid().equals(requiredUuidGroup[0])) {
                                service = serviceIter;
                                break;
                            }
                        }
                    }
                    if(service == null) {
                        requiredServicesAvail = false;
                        break;
                    }

                    // Check all required characteristics
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    if(characteristics == null) {
                        requiredServicesAvail = false;
                        break;
                    }
                    for(int i = 1; i < requiredUuidGroup.length; i++) {
                        BluetoothGattCharacteristic characteristic = null;
                        if(requiredUuidGroup[i] != null) {
                            for(BluetoothGattCharacteristic characteristicIter : characteristics) {
                                if(characteristicIter.getUuid().equals(requiredUuidGroup[i])) {
                                    characteristic = characteristicIter;
                                    break;
                                }
                            }
                        }
                        if(characteristic == null) {
                            requiredServicesAvail = false;
                            Objects.toString(requiredUuidGroup[i]);
                            break;
                        }
                    }
                    if(!requiredServicesAvail) {
                        break;
                    }
                }
            }
            if(requiredServicesAvail) {
                selectedReader = reader;
                break;
            }
        }
        BluetoothReader bluetoothReader = null;
        if (selectedReader instanceof Acr3901us1Reader) {
            bluetoothReader = new Acr3901us1Reader(gatt, mReaderServices);
        } else if (selectedReader instanceof Acr1255uj1Reader) {
            bluetoothReader = new Acr1255uj1Reader(gatt, mReaderServices);
        }
        if(gattCallback != null) {
            gattCallback.setReader(bluetoothReader);
        }

        if (readerDetectionListener != null) {
            readerDetectionListener.onReaderDetection(bluetoothReader);
        }
    }

    /**
     * Registers this manager with the gatt callback and starts the service discovery.
     *
     * @param gatt
     *            the GATT server.
     * @param callback
     *            the GATT callback.
     * @throws IllegalArgumentException
     *             if the specified <code>gatt</code> is null, or if the
     *             specified <code>callback</code> is null.
     */
    public boolean detectReader(final BluetoothGatt gatt,
                                final BluetoothReaderGattCallback callback) {
        if (gatt == null) {
            throw new IllegalArgumentException("gatt is null!");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is null!");
        }
        gattCallback = callback;
        gattCallback.setManager(this);
        gatt.discoverServices();
        return true;
    }

    /**
     * Registers a listener to be notified when the reader detection has finished.
     *
     * @param listener
     *            the listener.
     */
    public void setOnReaderDetectionListener(
            OnReaderDetectionListener listener) {
        readerDetectionListener = listener;
    }
}
