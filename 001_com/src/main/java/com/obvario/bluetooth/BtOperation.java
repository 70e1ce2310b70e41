package com.obvario.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Bluetooth operation with data.
 *
 */
final class BtOperation {

    private BluetoothGattCharacteristic characteristic;
    private boolean notify;
    private ByteBuffer data;
    private byte type = READ;

    static final byte READ = (byte) 0x00;
    static final byte NOTIFY = (byte) 0x01;
    static final byte WRITE = (byte) 0x02;


    /***
     * Read operation with a characteristic to read from.
     *
     */
    public BtOperation(byte type, BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    /***
     * Notify operation with a characteristic to set. The notification is always enabled.
     *
     */
    public BtOperation(byte type, BluetoothGattCharacteristic characteristic, boolean notify) {
        this.type = NOTIFY;
        this.characteristic = characteristic;
        this.notify = true;
    }

    /***
     * Write operation with data to write to characteristic.
     *
     */
    public BtOperation(byte type, byte[] data) {
        this.type = WRITE;
        this.data = ByteBuffer.wrap(data);
    }

    public final BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public final ByteBuffer getData() {
        return data;
    }

    public final void rewind() {
        if (data == null) {
            return;
        }
        ((Buffer) data).position(0);
    }

    public final boolean isNotify() {
        return notify;
    }

    public final byte getType() {
        return type;
    }
}
