package com.obvario.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Callback reports the state of Bluetooth GATT server associated with a Bluetooth reader
 * and passes the GATT events to the reader and the reader manager.
 */
public class BluetoothReaderGattCallback extends BluetoothGattCallback {

    /**
     * This interface is used to get the connection state change of the Bluetooth connection to
     * the reader.
     *
     */
    public static interface OnConnectionStateChangeListener {

        /**
         * Is called when the connection state changes.
         *
         * @param gatt
         *            the GATT client.
         * @param status
         *            the status of the operation.
         * @param newState
         *            an integer representing the new state of the connection.
         */

        public abstract void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);
    }

    private OnConnectionStateChangeListener connectionStateListener;

    private BluetoothReaderManager manager;
    private BluetoothReader reader;

    public BluetoothReaderGattCallback() {
        ;
    }

    /**
     * Creates a GATT callback.
     *
     * @param manager
     *            the reader manager.
     */
    public BluetoothReaderGattCallback(final BluetoothReaderManager manager) {
        this.manager = manager;
    }

    /**
     * If you want to reassign the manager.
     *
     * @param manager
     *              the new manager.
     */
    public final void setManager(final BluetoothReaderManager manager) {
        this.manager = manager;
    }

    /**
     * Sets a reader.
     * Should be called when the reader is detected via detectReader method from
     * BluetoothReaderManager.
     *
     * @param reader
     *              the new reader.
     */
    public final void setReader(final BluetoothReader reader) {
        this.reader = reader;
    }

    /**
     * Registers a listener to get the connection state of the Bluetooth
     * connection to the reader in an asynchronous way.
     *
     * @param listener
     *            the listener.
     */
    public void setOnConnectionStateChangeListener(
            OnConnectionStateChangeListener listener) {
        connectionStateListener = listener;
    }

    /**
     * Propagates that a characteristic has changed and handles the notification.
     */
    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {
        if (reader != null) {
            reader.handleNotification(characteristic);
        }

    }

    /**
     * Handles result of characteristic read.
     */
    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt,
                                     final BluetoothGattCharacteristic characteristic,
                                     final int status) {
        if (reader != null) {
            reader.handleCharacteristicRead(characteristic, status);
        }
    }

    /**
     * Handles result of characteristic write.
     */
    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt,
                                      final BluetoothGattCharacteristic characteristic,
                                      final int status) {
        if (reader != null) {
            reader.handleCharacteristicWrite(characteristic, status);
        }
    }

    /**
     * Passes the connection state change to the registered listener.
     */
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                                        final int newState) {
        if (connectionStateListener != null) {
            connectionStateListener.onConnectionStateChange(gatt, status, newState);
        }
    }

    /**
     * Handles result of descriptor write.
     */
    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt,
                                  final BluetoothGattDescriptor descriptor,
                                  final int status) {
        if (reader != null) {
            reader.handleDescriptorWrite(descriptor, status);
        }
    }

    /**
     * Handles new services for the gatt of the reader. Services are discovered via
     * the detectReader method from BluetoothReaderManager.
     */
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        if (manager != null) {
            manager.selectReader(gatt, status);
        }
    }
}
