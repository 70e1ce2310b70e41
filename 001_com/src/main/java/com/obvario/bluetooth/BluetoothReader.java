package com.obvario.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base class of the Bluetooth card readers. Bluetooth operations (read,
 * enable notification and write) are queued and run one at a time over the
 * GATT connection of the reader.
 */
public abstract class BluetoothReader {

    private static final String logTag = "BluetoothReader";

    /** The connection state is disconnected. */
    public static final int STATE_DISCONNECTED = 0;

    /** The connection state is connecting. */
    public static final int STATE_CONNECTING = 1;

    /** The connection state is connected. */
    public static final int STATE_CONNECTED = 2;

    /** The connection state is disconnecting. */
    public static final int STATE_DISCONNECTING = 3;

    /** Error code for successful operation. */
    public static final int ERROR_SUCCESS = 0;

    /** Error code for invalid checksum in response. */
    public static final int ERROR_INVALID_CHECKSUM = 1;

    /** Error code for invalid data length in response. */
    public static final int ERROR_INVALID_DATA_LENGTH = 2;

    /** Error code for invalid command in response. */
    public static final int ERROR_INVALID_COMMAND = 3;

    /** Error code for unknown command ID. */
    public static final int ERROR_UNKNOWN_COMMAND_ID = 4;

    /** Error code for card operation failure. */
    public static final int ERROR_CARD_OPERATION = 5;

    /** Error code for authentication required. */
    public static final int ERROR_AUTHENTICATION_REQUIRED = 6;

    /** Error code for authentication failed. */
    public static final int ERROR_AUTHENTICATION_FAILED = 8;

    /** Error code for low battery. */
    public static final int ERROR_LOW_BATTERY = 7;

    /** Error code for fail to write data. */
    public static final int ERROR_WRITE_DATA = 1001;

    /** Error code for timeout. */
    public static final int ERROR_TIMEOUT = 1002;

    /** Error code for fail to enable notification. */
    public static final int ERROR_SET_NOTIFCIATION_FAILED = 1003;

    /** Error code for fail to read characteristic. */
    public static final int ERROR_READ_CHARACTERISTIC_FAILED = 1004;

    /** Error code for undefined error. */
    public static final int ERROR_UNDEFINED = 1005;

    /** Error code for invalid data in response. */
    public static final int ERROR_INVALID_DATA = 1006;

    /** Error code for failed command. */
    public static final int ERROR_COMMAND_FAILED = 1007;

    /** Error code for characteristic not found in reader. */
    public static final int ERROR_CHARACTERISTIC_NOT_FOUND = 1000;

    /** The card status is unknown. */
    public static final int CARD_STATUS_UNKNOWN = 0x00;

    /** The card status indicates that no card is present in the slot. */
    public static final int CARD_STATUS_ABSENT = 0x01;

    /** The card status indicates that a card is present in the slot. */
    public static final int CARD_STATUS_PRESENT = 0x02;

    /** The card status indicates that a card is present and powered in the slot. */
    public static final int CARD_STATUS_POWERED = 0x03;

    /** The card status indicates that the reader is in power saving mode. */
    public static final int CARD_STATUS_POWER_SAVING_MODE = 0xFF;

    /** The battery status indicates that no battery is present. */
    public static final int BATTERY_STATUS_NONE = 0x00;

    /** The battery status indicates that the battery is full. */
    public static final int BATTERY_STATUS_FULL = 0xFE;

    /** The battery status indicates that USB is plugged in. */
    public static final int BATTERY_STATUS_USB_PLUGGED = 0xFF;

    /** The device information is system ID. */
    public static final int DEVICE_INFO_SYSTEM_ID = 0x2A23;

    /** The device information is model number string. */
    public static final int DEVICE_INFO_MODEL_NUMBER_STRING = 0x2A24;

    /** The device information is serial number string. */
    public static final int DEVICE_INFO_SERIAL_NUMBER_STRING = 0x2A25;

    /** The device information is firmware revision string. */
    public static final int DEVICE_INFO_FIRMWARE_REVISION_STRING = 0x2A26;

    /** The device information is hardware revision string. */
    public static final int DEVICE_INFO_HARDWARE_REVISION_STRING = 0x2A27;

    /** The device information is software revision string. */
    public static final int DEVICE_INFO_SOFTWARE_REVISION_STRING = 0x2A28;

    /** The device information is manufacturer name string. */
    public static final int DEVICE_INFO_MANUFACTURER_NAME_STRING = 0x2A29;

    protected final Queue<CcidCommand> mCcidQueue = new ConcurrentLinkedQueue<CcidCommand>();
    protected final Queue<BtOperation> mBtQueue = new ConcurrentLinkedQueue<BtOperation>();
    private static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private int retryCount;
    protected boolean mReaderBusy;
    private boolean mWriteInFlight;

    BluetoothReader reader = this;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic escapeCharacteristic;
    BluetoothGattCharacteristic atrCharacteristic;
    BluetoothGattCharacteristic deviceInfoCharacteristic;
    BluetoothGattCharacteristic cardStatusCharacteristic;
    BluetoothGattCharacteristic controlCharacteristic;
    BluetoothGattCharacteristic apduCharacteristic;
    BluetoothGattCharacteristic systemIdCharacteristic;
    BluetoothGattCharacteristic slotCharacteristic;
    UUID[][] requiredUuids;

    boolean allDescriptorsWritten = false;
    int descriptorWriteCount = 0;

    byte[] cardKey = new byte[16];
    byte[] randomChallenge = new byte[16];
    byte[] encryptedBuffer = new byte[16];
    byte[] sessionBuffer = new byte[16];

    OnAtrAvailableListener atrAvailableListener;
    OnCardStatusAvailableListener cardStatusAvailableListener;
    OnAuthenticationCompleteListener authenticationCompleteListener;
    OnDeviceInfoAvailableListener deviceInfoAvailableListener;
    OnCardStatusChangeListener cardStatusChangeListener;
    OnCardPowerOffCompleteListener cardPowerOffCompleteListener;
    OnResponseApduAvailableListener responseApduAvailableListener;
    OnEscapeResponseAvailableListener escapeResponseAvailableListener;
    OnEnableNotificationCompleteListener enableNotificationCompleteListener;

    private static final int MAX_COMMAND_RETRY = 5;

    boolean notificationsEnabled;

    int readState;

    // UUID of the characteristic whose notification is handled by sendEscapeData()
    UUID dataUuid;

    // UUID of the characteristic whose notification carries the card status
    UUID statusUuid;

    // UUID of the characteristic whose notification is handled by sendPayload()
    UUID escapeUuid;

    boolean notifyFlag;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;

    // Characteristics whose notification descriptors have to be written
    List<BluetoothGattCharacteristic> enabledCharacteristics = new ArrayList<BluetoothGattCharacteristic>();

    public BluetoothReader() {
    }

    /**
     * Creates a reader on the specified GATT connection and initializes its
     * characteristics from the specified services.
     *
     * @param gatt
     *            the GATT client.
     * @param services
     *            the discovered services.
     */
    public BluetoothReader(BluetoothGatt gatt, List<BluetoothGattService> services) {
        this.gatt = gatt;
        initServices(services);
        descriptorWriteCount = 0;
    }

    /**
     * Define an interface to get the ATR (Answer To Reset) from the reader.
     * ATR is returned in an asynchronous way.
     *
     */
    public static interface OnAtrAvailableListener {

        /**
         * Is called when the ATR is available.
         *
         * @param bluetoothReader
         *            the reader.
         * @param atr
         *            an array that contains ATR bytes.
         * @param errorCode
         *            an error code that indicates the error status of the
         *            callback.
         */
        public abstract void onAtrAvailable(BluetoothReader bluetoothReader,
                byte[] atr, int errorCode);
    }

    /**
     * Is used to define the listener which interfaces to get the current card
     * status from the reader. The card status is returned in an asynchronous
     * way.
     *
     */
    public static interface OnCardStatusAvailableListener {

        /**
         * Is called when the card status is available.
         *
         * @param bluetoothReader
         *            the reader.
         * @param cardStatus
         *            the current card status. See {@link #CARD_STATUS_UNKNOWN},
         *            {@link #CARD_STATUS_ABSENT}, {@link #CARD_STATUS_PRESENT},
         *            {@link #CARD_STATUS_POWERED} and
         *            {@link #CARD_STATUS_POWER_SAVING_MODE}.
         * @param errorCode
         *            an error code that indicates the error status of the
         *            callback.
         */
        public abstract void onCardStatusAvailable(
                BluetoothReader bluetoothReader, int cardStatus, int errorCode);
    }

    /**
     * Is used to define the listener which interfaces to get the device
     * information of the reader. The device information is returned in an
     * asynchronous way.
     *
     */
    public static interface OnDeviceInfoAvailableListener {

        /**
         * Is called when the device information is available.
         *
         * @param bluetoothReader
         *            the reader.
         * @param infoId
         *            the information ID that indicates the type of device
         *            information.
         * @param info
         *            the device information.
         * @param errorCode
         *            an error code that indicates the error status of the
         *            callback.
         */
        public abstract void onDeviceInfoAvailable(
                BluetoothReader bluetoothReader, int infoId, Object info,
                int errorCode);
    }

    /**
     * Is used to define the listener which interfaces to monitor the changes
     * of the card status.
     *
     */
    public static interface OnCardStatusChangeListener {

        /**
         * Is called when a change of the card status is detected.
         *
         * @param bluetoothReader
         *            the reader.
         * @param cardStatus
         *            the current card status. See {@link #CARD_STATUS_UNKNOWN},
         *            {@link #CARD_STATUS_ABSENT}, {@link #CARD_STATUS_PRESENT},
         *            {@link #CARD_STATUS_POWERED} and
         *            {@link #CARD_STATUS_POWER_SAVING_MODE}.
         */
        public abstract void onCardStatusChange(
                BluetoothReader bluetoothReader, int cardStatus);
    }

    /**
     * Define an interface to get the card power off status from the reader.
     * The status is returned in an asynchronous way.
     *
     */
    public static interface OnCardPowerOffCompleteListener {

        /**
         * Is called when the card power off finished.
         *
         * @param bluetoothReader
         *            the reader.
         * @param errorCode
         *            an error code that indicates the error status of the
         *            callback.
         */
        public abstract void onCardPowerOffComplete(
                BluetoothReader bluetoothReader, int errorCode);
    }

    /**
     * Is used to define the listener which interfaces to receive the response
     * APDU from the reader. The APDU response is returned in an asynchronous
     * way.
     *
     */
    public static interface OnResponseApduAvailableListener {

        /**
         * Is called when the response APDU is available.
         *
         * @param bluetoothReader
         *            the reader.
         * @param responseApdu
         *            an array that contains the response APDU.
         * @param errorCode
         *            an error code that indicates the error status of the
         *            callback.
         */
        public abstract void onResponseApduAvailable(
                BluetoothReader bluetoothReader, byte[] responseApdu,
                int errorCode);
    }

    /**
     * Is used to define the listener which interfaces to receive the response
     * of an escape command from the reader. The escape response is returned in
     * an asynchronous way.
     *
     */
    public static interface OnEscapeResponseAvailableListener {

        /**
         * Is called when the escape response is available.
         *
         * @param bluetoothReader
         *            the reader.
         * @param response
         *            an array that contains the escape response.
         * @param errorCode
         *            an error code that indicates the error status of the
         *            callback.
         */
        public abstract void onEscapeResponseAvailable(
                BluetoothReader bluetoothReader, byte[] response, int errorCode);
    }

    /**
     * Is used to define the interface which is used to get the authentication
     * complete status from the reader. The status is returned in an
     * asynchronous way.
     *
     */
    public static interface OnAuthenticationCompleteListener {

        /**
         * Is called when the authentication has completed.
         *
         * @param bluetoothReader
         *            the reader.
         * @param errorCode
         *            an error code that indicates the error status of the
         *            callback.
         */
        public abstract void onAuthenticationComplete(
                BluetoothReader bluetoothReader, int errorCode);
    }

    /**
     * Is used to define the listener which interfaces to get notified of the
     * result for enable/disable notification.
     *
     */
    public static interface OnEnableNotificationCompleteListener {

        /**
         * Is called when the enable/disable notification process has completed.
         *
         * @param bluetoothReader
         *            the reader.
         * @param errorCode
         *            an error code that indicates the error status of the
         *            callback.
         */
        public abstract void onEnableNotificationComplete(
                BluetoothReader bluetoothReader, int errorCode);
    }

    /**
     * Set the listener which will be called when a Answer To Reset (ATR) is
     * available.
     *
     * @param listener
     *            the listener.
     */
    public void setOnAtrAvailableListener(OnAtrAvailableListener listener) {
        atrAvailableListener = listener;
    }

    /**
     * Set the listener which will be called when a card status is available.
     *
     * @param listener
     *            the listener.
     */
    public void setOnCardStatusAvailableListener(
            OnCardStatusAvailableListener listener) {
        cardStatusAvailableListener = listener;
    }

    /**
     * Set the listener which will be called when a device information is
     * available.
     *
     * @param listener
     *            the listener.
     */
    public void setOnDeviceInfoAvailableListener(
            OnDeviceInfoAvailableListener listener) {
        deviceInfoAvailableListener = listener;
    }

    /**
     * Set the listener which will be called when a card status change is
     * detected.
     *
     * @param listener
     *            the listener.
     */
    public void setOnCardStatusChangeListener(
            OnCardStatusChangeListener listener) {
        cardStatusChangeListener = listener;
    }

    /**
     * Set the listener which will be called when a power off card complete is detected.
     *
     * @param listener
     *            the listener.
     */
    public void setOnCardPowerOffCompleteListener(
            OnCardPowerOffCompleteListener listener) {
        this.cardPowerOffCompleteListener = listener;
    }

    /**
     * Set the listener which will be called when a APDU response is available.
     *
     * @param listener
     *            the listener.
     */
    public void setOnResponseApduAvailableListener(
            OnResponseApduAvailableListener listener) {
        this.responseApduAvailableListener = listener;
    }

    /**
     * Set the listener which will be called when a escape response is
     * available.
     *
     * @param listener
     *            the listener.
     */
    public void setOnEscapeResponseAvailableListener(
            OnEscapeResponseAvailableListener listener) {
        this.escapeResponseAvailableListener = listener;
    }

    /**
     * Set the listener which will be called when a authentication complete event
     * is detected.
     *
     * @param listener
     *            the listener.
     */
    public void setOnAuthenticationCompleteListener(
            OnAuthenticationCompleteListener listener) {
        this.authenticationCompleteListener = listener;
    }

    /**
     * Set the listener which will be called when the enable notification
     * operation has been completed by the reader.
     *
     * @param listener
     *            the listener.
     */
    public void setOnEnableNotificationCompleteListener(
            OnEnableNotificationCompleteListener listener) {
        this.enableNotificationCompleteListener = listener;
    }

    /**
     * Enable or disable the data notification of the reader.
     *
     * @return <code>false</code> if the request failed. Otherwise,
     *         <code>true</code> will be returned.
     */
    public abstract boolean enableNotification(final boolean enable);

    /**
     * Initializes information for all required characteristics of the BluetoothReader.
     */
    public abstract void initServices(final List<BluetoothGattService> services);

    /**
     * Handles notification from a characteristic.
     */
    public final void handleNotification(final BluetoothGattCharacteristic characteristic) {
        byte[] retval = characteristic.getValue();
        UUID characteristicUuid = characteristic.getUuid();
        if (statusUuid != null && characteristicUuid.compareTo(statusUuid) == 0) {
            int state = retval[0] & 0xFF;
            onCardStatusReceived(state);
        } else if (dataUuid != null && characteristicUuid.compareTo(dataUuid) == 0) {
            sendEscapeData(retval);
        } else if (escapeUuid != null && characteristicUuid.compareTo(escapeUuid) == 0) {
            if (sendPayload(retval)) {
                finishOperation();
            }
        }
    }

    /**
     * Handles a packet notified by the reader.
     *
     * @return true if the current operation has finished.
     */
    public abstract boolean sendPayload(final byte[] buffer);

    /**
     * Handles the status after receiving the results of the descriptor write.
     *
     * @return true if all descriptors have been written in this session.
     */
    public final boolean handleDescriptorWrite(final BluetoothGattDescriptor descriptor,
                                               final int status) {
        // Counts the enabled notifications if status is successful
        if (status != BluetoothGatt.GATT_SUCCESS) {
            descriptorWriteCount = 0;
            allDescriptorsWritten = false;
        } else {
            byte[] enable = descriptor.getValue();
            if (enable == null || Arrays.equals(enable, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                descriptorWriteCount++;
                allDescriptorsWritten = (descriptorWriteCount == enabledCharacteristics.size());
                if (allDescriptorsWritten) {
                    notificationsEnabled = true;
                }
            }
        }

        // Ready to process next command if writing is done.
        onDescriptorWritten();
        finishOperation();
        return allDescriptorsWritten;
    }

    /**
     * Indicates that descriptor writing has finished.
     */
    public abstract void onDescriptorWritten();

    /**
     * Handles the status after receiving the result from a characteristic.
     */
    public final void handleCharacteristicRead(final BluetoothGattCharacteristic characteristic,
                                               final int status) {
        if (characteristic == null) {
            return;
        }

        // If the read has failed, try again.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            retryOperation();
            return;
        }

        // If notifications failed to be enabled on all characteristics set them up now; this
        // clears the queue, the read operation with it, and starts the notify operations
        if (!allDescriptorsWritten) {
            notificationsEnabled = false;
            enableNotification(true);
            onCharacteristicResult(characteristic, status);
            return;
        }

        // Report the read value and go on with the next operation.
        onCharacteristicResult(characteristic, status);
        finishOperation();
    }

    /**
     * Indicates that characteristic reading has finished.
     */
    public abstract void onCharacteristicResult(final BluetoothGattCharacteristic characteristic,
                                                final int status);

    public final void handleCharacteristicWrite(final BluetoothGattCharacteristic characteristic,
                                                final int status) {
        if (characteristic == null) {
            return;
        }

        synchronized (this) {
            mWriteInFlight = false;
        }

        // If the write has failed, try again.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            retryOperation();
            return;
        }

        processNextCommand();
    }

    /**
     * Process the operation at the head of the queue.
     * READ reads a characteristic.
     * NOTIFY enables or disables the notification of a characteristic.
     * WRITE writes the queued data to the write characteristic in chunks of 20 bytes.
     */
    public final void processNextCommand() {

        if (gatt == null) {
            return;
        }

        int numCommands = mBtQueue.size();
        BtOperation bto = mBtQueue.peek();
        if (bto == null) {
            return;
        }
        switch (bto.getType()) {
            // Process enable notification
            case BtOperation.NOTIFY:
                synchronized (this) {
                    if (!mReaderBusy) {
                        mReaderBusy = true;
                        // The descriptor UUID and constant are part of the Bluetooth SIG specification
                        if (bto.getCharacteristic() != null) {
                            boolean currentNotificationFlag = gatt.setCharacteristicNotification(bto.getCharacteristic(),
                                    bto.isNotify());
                            if (!currentNotificationFlag) {
                                if (enableNotificationCompleteListener != null) {
                                    enableNotificationCompleteListener.onEnableNotificationComplete(reader,
                                            ERROR_SET_NOTIFCIATION_FAILED);
                                }
                                finishOperation();
                            } else {
                                BluetoothGattDescriptor notifyDescriptor = bto.getCharacteristic().getDescriptor(clientConfigUuid);
                                if (notifyDescriptor == null) {
                                    if (enableNotificationCompleteListener != null) {
                                        enableNotificationCompleteListener.onEnableNotificationComplete(reader,
                                                ERROR_CHARACTERISTIC_NOT_FOUND);
                                    }
                                    finishOperation();
                                    return;
                                }
                                if (bto.isNotify()) {
                                    notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                } else {
                                    notifyDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                                }
                                gatt.writeDescriptor(notifyDescriptor);
                            }
                        }
                    }
                }
                break;

            // Process read characteristic
            case BtOperation.READ:
                synchronized (this) {
                    if (!mReaderBusy) {
                        mReaderBusy = true;
                        if (bto.getCharacteristic() != null) {
                            if (!gatt.readCharacteristic(bto.getCharacteristic())) {
                                if (deviceInfoAvailableListener != null) {
                                    deviceInfoAvailableListener.onDeviceInfoAvailable(reader,
                                            getInfoTypeForUuid(bto.getCharacteristic().getUuid()),
                                            "", ERROR_READ_CHARACTERISTIC_FAILED);
                                }
                                finishOperation();
                            }
                        }
                    }
                }
                break;
            // Process write characteristic
            case BtOperation.WRITE:
                // The remaining chunks of the same data are written while the reader is busy.
                synchronized (this) {
                    if (mWriteInFlight) {
                        return;
                    }
                    mWriteInFlight = true;
                    if (!mReaderBusy) {
                        mReaderBusy = true;
                    }
                }
                ByteBuffer dataBuff = bto.getData();
                if (dataBuff == null || dataBuff.remaining() <= 0 ||
                        gatt == null || writeCharacteristic == null) {
                    synchronized (this) {
                        mWriteInFlight = false;
                    }
                    return;
                }
                int bufferSize = (dataBuff.remaining() > 20) ? 20 : dataBuff.remaining();
                byte[] data = new byte[bufferSize];
                dataBuff.get(data, 0, bufferSize);
                writeCharacteristic.setValue(data);
                if (!gatt.writeCharacteristic(writeCharacteristic)) {
                    synchronized (this) {
                        mWriteInFlight = false;
                    }
                    retryOperation();
                }
                break;
        }
    }

    /**
     * Removes current operation, resets the retry count, and goes to the next operation.
     */
    private void finishOperation() {
        synchronized (this) {
            mReaderBusy = false;
        }
        if (mBtQueue.size() > 0) {
            mBtQueue.remove();
        }
        retryCount = 0;
        processNextCommand();
    }

    /**
     * Runs the current operation again, or drops it after too many retries.
     */
    private void retryOperation() {
        if (retryCount >= MAX_COMMAND_RETRY) {
            finishOperation();
            return;
        }
        retryCount++;
        synchronized (this) {
            mReaderBusy = false;
        }
        BtOperation cmd = mBtQueue.peek();
        if (cmd == null) {
            return;
        }
        cmd.rewind();
        processNextCommand();
    }

    /**
     * Returns the device information type for UUID.
     *
     * @param uuid
     *     the UUID of the characteristic.
     * @return the device information type.
     */
    public abstract int getInfoTypeForUuid(UUID uuid);

    /**
     * Queues data to be written to the write characteristic of the GATT server.
     *
     * @param data
     *            the data to be written.
     */
    public final void writeData(byte[] data) {
        BtOperation op = new BtOperation(BtOperation.WRITE, data);
        mBtQueue.add(op);
        processNextCommand();
    }

    public abstract boolean getDeviceInfo(final int infoId);

    /**
     * Gets the status of card which is inserted into the slot of the reader.
     * The status values that are defined in this API include unknown state
     * ({@link #CARD_STATUS_UNKNOWN}); no card present
     * ({@link #CARD_STATUS_ABSENT}); card is present but not powered
     * ({@link #CARD_STATUS_PRESENT}); card is powered
     * ({@link #CARD_STATUS_POWERED}); power saving mode
     * ({@link #CARD_STATUS_POWER_SAVING_MODE}).
     *
     * @return <code>false</code> if it is failed to request the card
     *         status. Otherwise, <code>true</code> will be returned.
     */
    public abstract boolean getCardStatus();

    /**
     * Handles the card state notified by the reader.
     *
     * @param state
     *            the card state to parse.
     */
    public abstract void onCardStatusReceived(final int state);

    /**
     * Authenticates the reader with the specified card key.
     *
     * @param cardKey
     *            the value of card key.
     * @return <code>false</code> if it is failed to authenticate reader.
     *         Otherwise, <code>true</code> will be returned.
     */
    public abstract boolean authenticate(final byte[] cardKey);

    /**
     * Transmits an escape command to the reader.
     *
     * @param command
     *            the escape command.
     * @return <code>false</code> if it is failed to transmit the command.
     *         Otherwise, <code>true</code> will be returned.
     */
    public abstract boolean transmitEscapeCommand(final byte[] command);

    /**
     * Calculates the XOR checksum for bytes which start at the specified offset
     * with the specified length.
     *
     * @param buffer
     *            the buffer.
     * @param offset
     *            the 0 based offset.
     * @param count
     *            the number of bytes to be calculated.
     * @return the checksum value.
     */
    public static byte calculateChecksum(byte[] buffer, int offset, int count) {
        byte ret = 0;
        for (int i = 0; i < count; i++) {
            ret ^= buffer[offset + i];
        }
        return ret;
    }

    /**
     * Decrypts the specified buffer by AES algorithm using the specified key.
     * No padding is used for the decryption.
     *
     * @param key
     *            the AES secret key.
     * @param inBuffer
     *            the buffer to be decrypted.
     * @param inBufferOffet
     *            the offset of the buffer to be decrypted.
     * @param inBufferCount
     *            the number of bytes to be decrypted.
     * @param outBuffer
     *            the buffer to store the plain text, starting at offset 0.
     * @param outBufferOffset
     *            not used.
     * @return the number of bytes written to the result buffer.
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws ShortBufferException
     */
    public static int decryptAes(byte[] key, byte[] inBuffer, int inBufferOffet, int inBufferCount,
                                 byte[] outBuffer, int outBufferOffset) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {

        SecretKeySpec secretKey;
        secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec ivParams = new IvParameterSpec(new byte[16]);

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);
        return cipher.doFinal(inBuffer, inBufferOffet, inBufferCount, outBuffer, 0);
    }

    /**
     * Encrypts the specified buffer by AES algorithm using the specified key.
     * No padding is used for the encryption. The buffer will be zero-padded
     * to multiple of block size of AES before encryption.
     *
     * @param key
     *            the AES secret key.
     * @param inBuffer
     *            the buffer to be encrypted.
     * @return the encrypted buffer.
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws ShortBufferException
     */
    public final byte[] encryptAes(byte[] key, byte[] inBuffer) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {

        // Zero-pad the buffer.
        int blockSize = 16;
        int preparedLength = ((inBuffer.length + blockSize - 1) / blockSize) * blockSize;
        byte[] preparedBuffer = new byte[preparedLength];
        byte[] encryptedBuffer = new byte[preparedLength];
        System.arraycopy(inBuffer, 0, preparedBuffer, 0, inBuffer.length);

        SecretKeySpec secretKey;
        secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec ivParams = new IvParameterSpec(new byte[16]);

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
        cipher.doFinal(preparedBuffer, 0, preparedBuffer.length, encryptedBuffer, 0);
        return encryptedBuffer;
    }

    /**
     * Resets the reader.
     */
    public abstract void reset();

    /**
     * Powers on the connected card. The ATR bytes are returned in an
     * asynchronous way.
     */
    public abstract boolean powerOnCard();

    /**
     * Powers off the connected card.
     */
    public abstract boolean powerOffCard();

    /**
     * Handles the data notified by the data characteristic.
     */
    public abstract void sendEscapeData(final byte[] response);

    /**
     * Transmits a command APDU to the card.
     */
    public abstract boolean transmitApdu(final byte[] command);

    /**
     * Sends the specified value with the specified type to the reader.
     */
    public abstract boolean sendEscapeDataWithType(byte[] value, int type);

    /**
     * Sends the specified value with the specified type to the reader.
     */
    public abstract boolean sendPayloadWithType(byte[] value, int type);
}
