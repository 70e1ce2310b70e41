/*
 * Implements a reader driver on top of BluetoothReader that turns API calls into checksummed
 * command packets, writes them over GATT, and turns the reader's notifications back into listener
 * callbacks. Outgoing commands go through buildPacket and, once authenticate has set up a session
 * key, are encrypted and wrapped in an outer packet. Incoming notifications go through
 * sendPayload. sendPayload reassembles 20-byte fragments, passes the packet to the two-step
 * authentication handshake while one is running, checks the checksum and decrypts secure
 * responses. It then dispatches on the command byte. Most commands are refused until the
 * notification descriptors have been written (allDescriptorsWritten).
 */
package com.obvario.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The ACR3901U-S1 Bluetooth reader class.
 */
public class Acr3901us1Reader extends BluetoothReader {

    private final static String TAG = "Acr3901us1Reader";

    // UUIDs
    private static UUID deviceInfoServiceUuid = UUID
            .fromString("AE44180A-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID deviceInfoUuid1 = UUID
            .fromString("AE442A24-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID deviceInfoUuid2 = UUID
            .fromString("AE442A25-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID deviceInfoUuid3 = UUID
            .fromString("AE442A26-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID deviceInfoUuid4 = UUID
            .fromString("AE442A29-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID batteryServiceUuid = UUID
            .fromString("AE44180F-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID batteryUuid = UUID.fromString("AE442A19-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID apduServiceUuid = UUID
            .fromString("AE448001-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID apduUuid1 = UUID.fromString("AE448002-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID apduUuid2 = UUID.fromString("AE448003-6E87-DF33-ADB8-51DFD29BE725");
    private static UUID apduUuid3 = UUID.fromString("AE448004-6E87-DF33-ADB8-51DFD29BE725");

    /**
     * Each row lists a service UUID first, followed by the characteristic UUIDs expected under it;
     * both constructors install this table as requiredUuids.
     */
    private static final UUID[][] uuidGroups = {
            { deviceInfoServiceUuid, deviceInfoUuid1, deviceInfoUuid2,
                    deviceInfoUuid3, deviceInfoUuid4 },
            { batteryServiceUuid, batteryUuid },
            { apduServiceUuid, apduUuid1, apduUuid2, apduUuid3 }
    };

    // Card status notifications
    private static final byte[] cardInsertedMessage = { 0x50, 0x02 };
    /**
     * sendEscapeData compares incoming status bytes against these messages byte for byte; any
     * other two-byte value is ignored.
     */
    private static final byte[] cardRemovedMessage = { 0x50, 0x03 };
    private static final byte[] cardErrorMessage = { 0x50, 0x04 };

    // Special value of unassigned serial number
    private static final byte[] unassignedSerialNumber = {
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
    };

    /**
     * Holds the packet being reassembled from notification fragments; it is reset whenever a new
     * first fragment arrives.
     */
    private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
    /**
     * Number of fragments still expected for the current packet; zero means the next notification
     * is treated as the start of a new packet.
     */
    private int remainingFragments;
    /**
     * Expected size of the final fragment, from 1 to 20 bytes; all earlier fragments must be
     * exactly 20 bytes.
     */
    private int lastFragmentLength;

    // Secure channel
    private boolean secureChannelEnabled;
    /**
     * Its length of 16 sets the key length that authenticate accepts; authenticate copies the
     * caller's key into it rather than keeping the caller's array.
     */
    private byte[] masterKey = new byte[16];
    /**
     * Filled only after a successful handshake, from 8 bytes of cardRandom followed by 8 bytes of
     * readerRandom; used to encrypt commands and decrypt secure responses.
     */
    private byte[] sessionKey = new byte[16];
    /**
     * While this is not INITIAL, every reassembled packet is also passed to handleAuthResponse
     * before normal dispatch.
     */
    private AuthState authState = AuthState.INITIAL;
    /**
     * Card-side challenge decrypted from the first authentication response; its first 8 bytes
     * become the first half of the session key.
     */
    private byte[] cardRandom = new byte[16];
    /**
     * Fresh SecureRandom bytes for each handshake; the second response must decrypt to exactly
     * these bytes, and the first 8 form the second half of the session key.
     */
    private byte[] readerRandom = new byte[16];
    /**
     * Set by startBonding to ignore repeat calls, and cleared by reset or by the next
     * characteristic result of any kind.
     */
    private boolean bondingStarted;

    // Battery status
    private OnBatteryStatusAvailableListener batteryStatusAvailableListener;
    private OnBatteryStatusChangeListener batteryStatusChangeListener;

    // Card blocked
    private boolean cardBlocked;

    /**
     * Interface definition for callbacks to be invoked when the battery status
     * is available.
     */
    public interface OnBatteryStatusAvailableListener {

        /**
         * Called when the battery status is available.
         *
         * @param reader
         *            the reader.
         * @param batteryLevel
         *            the level of the battery.
         * @param errorCode
         *            error code.
         */
        public void onBatteryStatusAvailable(final BluetoothReader reader,
                                             final int batteryLevel, final int errorCode);
    }

    /**
     * Interface definition for callbacks to be invoked when the battery status
     * has changed.
     */
    public interface OnBatteryStatusChangeListener {

        /**
         * Called when the battery status has changed.
         *
         * @param reader
         *            the reader.
         * @param batteryStatus
         *            the status of the battery.
         */
        public void onBatteryStatusChange(final BluetoothReader reader,
                                          final int batteryStatus);
    }

    /**
     * This enumerator class describes the authentication states.
     */
    public enum AuthState {
        /** Waiting for sending authentication part 1 command. */
        INITIAL,
        /** Authenticating part 1: Waiting for authentication part 1 response. */
        WAITING_AUTH_RESPONSE1,
        /** Authenticating part 2: Waiting for authentication part 2 response. */
        WAITING_AUTH_RESPONSE2;
    }

    /**
     * Creates an ACR3901U-S1 reader object.
     */
    public Acr3901us1Reader() {
        super();

        // The UUID roles are assigned before reset so that the reader is fully configured when the
        // constructor returns.
        requiredUuids = uuidGroups;
        statusUuid = batteryUuid;
        dataUuid = apduUuid3;
        escapeUuid = apduUuid1;

        // Clears the busy flag, the pending operation queue and the bonding and card-blocked
        // flags.
        reset();
    }

    /**
     * Creates an ACR3901U-S1 reader object.
     *
     * @param gatt
     *            The GATT client.
     * @param gattServices
     *            The GATT services associated to the Bluetooth device.
     */
    public Acr3901us1Reader(BluetoothGatt gatt,
                            List<BluetoothGattService> gattServices) {
        // Same role setup as the no-argument constructor, after the superclass has taken the GATT
        // client and its services.
        super(gatt, gattServices);

        requiredUuids = uuidGroups;
        statusUuid = batteryUuid;
        dataUuid = apduUuid3;
        escapeUuid = apduUuid1;

        reset();
    }

    /**
     * Looks up the three services and caches their characteristics in the inherited fields, then
     * chooses which characteristics enableNotification will subscribe to.
     */
    @Override
    public final void initServices(final List<BluetoothGattService> gattServices) {
        if (gattServices == null || gatt == null) {
            return;
        }

        // Services are fetched from gatt itself; the gattServices list is only checked for null
        // above.
        BluetoothGattService gattService = gatt.getService(apduServiceUuid);
        if (gattService != null) {
            writeCharacteristic = gattService.getCharacteristic(apduUuid2);
            escapeCharacteristic = gattService.getCharacteristic(apduUuid1);
            apduCharacteristic = gattService.getCharacteristic(apduUuid3);
            escapeUuid = apduUuid1;
        }

        gattService = gatt.getService(batteryServiceUuid);
        if (gattService != null) {
            notifyCharacteristic = gattService.getCharacteristic(batteryUuid);
            statusUuid = batteryUuid;
        }

        gattService = gatt.getService(deviceInfoServiceUuid);
        if (gattService != null) {
            cardStatusCharacteristic = gattService
                    .getCharacteristic(deviceInfoUuid1);
            deviceInfoCharacteristic = gattService
                    .getCharacteristic(deviceInfoUuid2);
            systemIdCharacteristic = gattService
                    .getCharacteristic(deviceInfoUuid3);
            slotCharacteristic = gattService
                    .getCharacteristic(deviceInfoUuid4);
        }

        // The list is filled only while it is empty, so repeated calls do not add duplicates; the
        // order is battery, escape, then APDU characteristic.
        if (enabledCharacteristics != null && enabledCharacteristics.size() == 0) {
            if (notifyCharacteristic != null) {
                enabledCharacteristics.add(notifyCharacteristic);
            }
            if (escapeCharacteristic != null) {
                enabledCharacteristics.add(escapeCharacteristic);
            }
            if (apduCharacteristic != null) {
                enabledCharacteristics.add(apduCharacteristic);
            }
        }
    }

    /**
     * Returns the transport to an idle state; enableNotification calls this before it queues new
     * descriptor writes.
     */
    @Override
    public final void reset() {
        // The busy flag is written under the object lock, presumably matching other accesses to it
        // that use the same lock.
        synchronized (this) {
            mReaderBusy = false;
        }
        if (mBtQueue != null) {
            mBtQueue.clear();
        }
        bondingStarted = false;
        cardBlocked = false;
    }

    /**
     * Called after each descriptor write; the completion callback fires when the flag says all
     * descriptors are done or the queue has drained.
     */
    @Override
    public final void onDescriptorWritten() {

        // Notify once all descriptors are written or nothing is left queued.

        if (allDescriptorsWritten || (mBtQueue.size() == 0)) {
            if (enableNotificationCompleteListener != null) {
                enableNotificationCompleteListener.onEnableNotificationComplete(reader,
                        BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /**
     * Handles one notification fragment. It returns false only while a packet is still incomplete,
     * and true once a whole packet has been consumed, even when that packet is dropped for a bad
     * checksum or a failed decryption.
     */
    @Override
    public final boolean sendPayload(byte[] response) {
        int responseType = -1;

        if (!reassemble(response)) {
            return false;
        }

        // Packet layout is [command, length low, length high, data..., checksum], where the length
        // counts the data plus the checksum byte.
        byte[] responseData = responseBuffer.toByteArray();

        // Handshake responses are handled first and then still fall through to the normal dispatch
        // below, where their command values match no case.
        if (authState != AuthState.INITIAL) {
            handleAuthResponse(responseData);
        }

        // Packets shorter than 4 bytes or with a wrong checksum are dropped silently.
        if (isChecksumValid(responseData)) {
            responseType = responseData[0];
        } else {
            return true;
        }

        // Secure response
        if (responseType == 34)
        {
            // A secure response that arrives before authentication has succeeded cannot be
            // decrypted, so it is ignored.
            if (!secureChannelEnabled) {
                return true;
            }

            // Replaces the outer packet with the decrypted inner packet, which has the same
            // layout; its inner command byte is then used for dispatch.
            responseData = decryptResponse(responseData);
            if (responseData == null) {
                return true;
            }
        }

        // The low 7 bits select the command and the top bit marks an error. For example, [0x91,
        // 0x02, 0x00, 0x05, cs] gives command 17 with error set, data {5} and errorCode 5.
        byte command = (byte) (responseData[0] & 0x7F);
        // Excludes the three header bytes and the trailing checksum; the data starts at index 3.
        int dataLength = responseData.length - 4;
        byte[] data = null;

        if (dataLength != 0) {
            data = new byte[dataLength];
            System.arraycopy(responseData, 3, data, 0, dataLength);
        }

        boolean error = (responseData[0] & 0x80) != 0;

        int errorCode = 0;

        // On error the first data byte is reported as the error code, and listeners receive null
        // in place of the data.
        if (error && dataLength > 0) {
            errorCode = data[0] & 0xFF;
        }

        switch (command) {

            // ATR
            case 18:
                if (atrAvailableListener != null) {
                    atrAvailableListener.onAtrAvailable(
                            this, error ? null : data, errorCode);
                }
                break;

            // Response APDU
            case 17:
                if (responseApduAvailableListener != null) {
                    responseApduAvailableListener.onResponseApduAvailable(
                            this, error ? null : data, errorCode);
                }
                break;

            // Card powered off
            case 19:
                if (cardPowerOffCompleteListener != null) {
                    cardPowerOffCompleteListener.onCardPowerOffComplete(
                            this, errorCode);
                }
                break;

            // Escape response
            case 21:
                if (escapeResponseAvailableListener != null) {
                    escapeResponseAvailableListener
                            .onEscapeResponseAvailable(
                                    this, error ? null : data, errorCode);
                }
                break;

            // Card status
            case 20:
                // Passes the first data byte as the status, or 0 when there is an error or no
                // data.
                if (cardStatusAvailableListener != null) {
                    cardStatusAvailableListener
                            .onCardStatusAvailable(this,
                                    (!error && dataLength > 0) ? (data[0] & 0xFF) : 0,
                                    errorCode);
                }
                break;
        }

        return true;
    }

    /**
     * Passes an already assembled response straight to the APDU listener; returns false when no
     * listener is registered.
     */
    @Override
    public final boolean sendPayloadWithType(byte[] response, int responseType) {
        if (responseApduAvailableListener != null) {
            responseApduAvailableListener.onResponseApduAvailable(
                    this, response, responseType);

            return true;
        }

        return false;
    }

    /**
     * Same as sendPayloadWithType, but delivers to the escape-response listener.
     */
    @Override
    public final boolean sendEscapeDataWithType(byte[] response, int responseType) {
        if (escapeResponseAvailableListener != null) {
            escapeResponseAvailableListener.onEscapeResponseAvailable(
                    this, response, responseType);

            return true;
        }

        return false;
    }

    /**
     * Maps the four device-information characteristic UUIDs to the property codes used by
     * getDeviceInfo and the device-info listener; any other UUID gives 0.
     */
    @Override
    public final int getInfoTypeForUuid(UUID uuid) {
        if (uuid.compareTo(deviceInfoUuid1) == 0) {
            return 10788;
        } else if (uuid.compareTo(deviceInfoUuid2) == 0) {
            return 10789;
        } else if (uuid.compareTo(deviceInfoUuid3) == 0) {
            return 10790;
        } else if (uuid.compareTo(deviceInfoUuid4) == 0) {
            return 10793;
        }

        return 0;
    }

    /**
     * Completion of a characteristic read. Battery reads go to the battery-available listener with
     * the first byte as the level; other UUIDs go to the device-info listener as a UTF-8 string.
     */
    @Override
    public final void onCharacteristicResult(
            BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        byte[] data = characteristic.getValue();

        // Any read result ends a bonding attempt, which allows startBonding to run again.
        if (bondingStarted)
        {
            bondingStarted = false;
        }

        // Reads with no UUID or an empty value produce no callback.
        if (uuid != null && data != null && data.length > 0) {
            if (uuid.compareTo(batteryUuid) == 0) {
                if (batteryStatusAvailableListener != null) {
                    batteryStatusAvailableListener.onBatteryStatusAvailable(reader, data[0] & 0xFF,
                            status);
                }
            } else if (deviceInfoAvailableListener != null) {
                String s = "";

                try {
                    s = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Should not occur
                }

                // A serial-number value made of ten 0xFF bytes is reported as a fixed text instead
                // of the decoded bytes.
                if (getInfoTypeForUuid(uuid) == 10789
                        && Arrays.equals(unassignedSerialNumber, data)) {
                    s = "No SN assigned";
                }

                // Only the four mapped UUIDs are reported; values from other characteristics are
                // discarded.
                if (getInfoTypeForUuid(uuid) != 0) {
                    deviceInfoAvailableListener.onDeviceInfoAvailable(
                            reader, getInfoTypeForUuid(uuid), s, status);
                }
            }
        }
    }

    /**
     * The received value is forwarded to the battery-change listener, not to a card-status
     * listener.
     */
    @Override
    public final void onCardStatusReceived(int cardStatus) {
        if (batteryStatusChangeListener != null) {
            batteryStatusChangeListener.onBatteryStatusChange(reader, cardStatus);
        }
    }

    /**
     * Queues one descriptor operation per characteristic chosen in initServices and starts
     * processing; completion is reported later through onDescriptorWritten.
     */
    @Override
    public boolean enableNotification(boolean enable) {
        // A repeated enable request is accepted without queueing anything.
        if (notificationsEnabled && enable) {
            return true;
        }

        // Refuses to change anything when the descriptors are already in the requested state.
        if (allDescriptorsWritten == enable) {
            return false;
        }

        // Clears any pending operations and the busy flag so the new descriptor writes start from
        // an empty queue.
        reset();

        descriptorWriteCount = 0;
        int n = 0;

        if (gatt == null) {
            return false;
        }

        notificationsEnabled = enable;

        for (BluetoothGattCharacteristic characteristic : enabledCharacteristics) {
            BtOperation btOperation = new BtOperation((byte) 1,
                    characteristic, enable);
            mBtQueue.add(btOperation);
            n++;
        }

        processNextCommand();

        // n grows once for each characteristic in the loop, so this returns true whenever the loop
        // finishes.
        return n == enabledCharacteristics.size();
    }

    /**
     * Requests the battery status of the reader.
     *
     * @return <code>true</code> if the request was queued; otherwise,
     *         <code>false</code>.
     */
    public boolean getBatteryStatus() {
        // The level arrives asynchronously through onCharacteristicResult and the
        // battery-available listener.
        if (!allDescriptorsWritten) {
            return false;
        }

        BtOperation btOperation = new BtOperation((byte) 0, notifyCharacteristic);
        mBtQueue.add(btOperation);
        processNextCommand();

        return true;
    }

    @Override
    public boolean getDeviceInfo(int property) {
        // The slot property is the only one readable before the descriptors are written;
        // startBonding depends on this after clearing allDescriptorsWritten.
        if (!allDescriptorsWritten && property != 10793) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = null;

        if (property == 10787) {
            characteristic = atrCharacteristic;
        } else if (property == 10788) {
            characteristic = cardStatusCharacteristic;
        } else if (property == 10789) {
            characteristic = deviceInfoCharacteristic;
        } else if (property == 10790) {
            characteristic = systemIdCharacteristic;
        } else if (property == 10791) {
            characteristic = controlCharacteristic;
        } else if (property == 10793) {
            characteristic = slotCharacteristic;
        } else {
            return false;
        }

        // An unknown property, or one whose characteristic was not found in initServices, returns
        // false without queueing a read.
        if (characteristic == null) {
            return false;
        }

        BtOperation btOperation = new BtOperation(
                (byte) 0, characteristic);
        mBtQueue.add(btOperation);
        processNextCommand();

        return true;
    }

    @Override
    public boolean powerOnCard() {
        if (!allDescriptorsWritten) {
            return false;
        }

        // The command has no data, so the packet is 4 bytes: command, length 1, 0, and checksum.
        byte[] command = buildPacket((byte) 98, null);

        // With a session key, the whole plain packet is encrypted and carried as the data of an
        // outer packet with command 114; the reader answers with a response of type 34.
        if (secureChannelEnabled)
        {
            try {
                command = encryptAes(sessionKey, command);
            } catch (GeneralSecurityException e) {
                return false;
            }

            command = buildPacket((byte) 114, command);
        }

        writeData(command);

        return true;
    }

    @Override
    public boolean powerOffCard() {
        if (!allDescriptorsWritten) {
            return false;
        }

        // Same framing and secure wrapping as powerOnCard, with a different command byte.
        byte[] command = buildPacket((byte) 99, null);

        if (secureChannelEnabled)
        {
            try {
                command = encryptAes(sessionKey, command);
            } catch (GeneralSecurityException e) {
                return false;
            }

            command = buildPacket((byte) 114, command);
        }

        writeData(command);

        return true;
    }

    @Override
    public boolean getCardStatus() {
        if (!allDescriptorsWritten) {
            return false;
        }

        // The reply arrives as a packet with command 20 and is handled in the card-status case of
        // sendPayload.
        byte[] command = buildPacket((byte) 101, null);

        if (secureChannelEnabled)
        {
            try {
                command = encryptAes(sessionKey, command);
            } catch (GeneralSecurityException e) {
                return false;
            }

            command = buildPacket((byte) 114, command);
        }

        writeData(command);

        return true;
    }

    @Override
    public boolean transmitApdu(byte[] command) {
        // Set when the card-error status message arrives; an insertion or removal message clears
        // it again.
        if (cardBlocked) {
            return false;
        }

        if (command == null) {
            throw new IllegalArgumentException("The APDU is null.");
        } else if (command.length == 0) {
            throw new IllegalArgumentException(
                    "The APDU length is equal to zero.");
        } else if (!allDescriptorsWritten) {
            return false;
        }

        // The APDU bytes become the data of the packet, so the length field is the APDU length
        // plus 1.
        command = buildPacket((byte) 111, command);

        if (secureChannelEnabled)
        {
            try {
                command = encryptAes(sessionKey, command);
            } catch (GeneralSecurityException e) {
                return false;
            }

            command = buildPacket((byte) 114, command);
        }

        writeData(command);

        return true;
    }

    @Override
    public boolean transmitEscapeCommand(byte[] command) {
        if (command == null) {
            throw new IllegalArgumentException("The escape command is null.");
        } else if (command.length == 0) {
            throw new IllegalArgumentException(
                    "The escape command length is equal to zero.");
        } else if (!allDescriptorsWritten) {
            return false;
        }

        // Escape commands are not subject to the cardBlocked check applied to APDUs.
        command = buildPacket((byte) 107, command);

        if (secureChannelEnabled)
        {
            try {
                command = encryptAes(sessionKey, command);
            } catch (GeneralSecurityException e) {
                return false;
            }

            command = buildPacket((byte) 114, command);
        }

        writeData(command);

        return true;
    }

    /**
     * Translates reader status messages into card-status-change events, using 1 for inserted, 2
     * for removed and 255 for error, and keeps cardBlocked in step with them.
     */
    @Override
    public final void sendEscapeData(byte[] status) {
        if (status == null || status.length <= 0) {
            return;
        }

        if (Arrays.equals(cardInsertedMessage, status)) {
            cardBlocked = false;
            if (cardStatusChangeListener != null) {
                cardStatusChangeListener.onCardStatusChange(reader, 1);
            }
        } else if (Arrays.equals(cardRemovedMessage, status)) {
            cardBlocked = false;
            if (cardStatusChangeListener != null) {
                cardStatusChangeListener.onCardStatusChange(reader, 2);
            }
        } else if (Arrays.equals(cardErrorMessage, status)) {
            cardBlocked = true;
            if (cardStatusChangeListener != null) {
                cardStatusChangeListener.onCardStatusChange(reader, 255);
            }
        }
    }

    /**
     * Registers a callback to be invoked when the battery status is available.
     *
     * @param listener
     *            the callback that will be run.
     */
    public void setOnBatteryStatusAvailableListener(
            OnBatteryStatusAvailableListener listener) {
        batteryStatusAvailableListener = listener;
    }

    /**
     * Registers a callback to be invoked when the battery status has changed.
     *
     * @param listener
     *            the callback that will be run.
     */
    public void setOnBatteryStatusChangeListener(
            OnBatteryStatusChangeListener listener) {
        batteryStatusChangeListener = listener;
    }

    /**
     * Authenticates the reader using the master key.
     *
     * @return <code>true</code> if the authentication command was successfully
     *         written; otherwise, <code>false</code>.
     */
    @Override
    public boolean authenticate(byte[] masterKey)
    {
        // Argument errors throw, while a not-ready connection returns false; the result of the
        // handshake arrives later through the authentication listener.
        if (masterKey == null) {
            throw new IllegalArgumentException("The master key is null.");
        } else if (masterKey.length != this.masterKey.length) {
            throw new IllegalArgumentException(
                    "The master key length is not equal to " + this.masterKey.length + ".");
        } else if (!allDescriptorsWritten) {
            return false;
        }

        // The key is copied into the field, so later changes to the caller's array do not affect
        // the handshake.
        System.arraycopy(masterKey, 0, this.masterKey, 0, masterKey.length);
        // The state must be set before the write so that the reply is routed to
        // handleAuthResponse.
        authState = AuthState.WAITING_AUTH_RESPONSE1;

        // The first handshake command is always sent in plain form, even when a secure channel
        // already exists.
        byte[] command = buildPacket((byte) 112, null);

        writeData(command);

        return true;
    }

    /**
     * Starts bonding with the reader.
     */
    public void startBonding()
    {
        // Guards against starting a second attempt before a characteristic result has cleared the
        // flag.
        if (bondingStarted) {
            return;
        } else {
            bondingStarted = true;
        }

        if (gatt != null) {
            // Marks the descriptors as unwritten, which blocks most commands until notifications
            // are enabled again; only the slot read in getDeviceInfo still passes.
            allDescriptorsWritten = false;
            getDeviceInfo(10793);
        }
    }

    /**
     * Builds a packet.
     *
     * @param command
     *            the command ID.
     * @param data
     *            the data to be included in the packet.
     * @return a packet.
     */
    private byte[] buildPacket(byte command, byte[] data)
    {
        // Frames data as command, 16-bit little-endian length, data and checksum. For example, 5
        // data bytes give a 9-byte packet with bytes 1 and 2 set to 6 and 0.
        int dataLength = (data != null) ? data.length : 0;
        byte[] packet = new byte[3 + dataLength + 1];

        packet[0] = command;

        // The length counts the data plus the trailing checksum byte, which is why reassemble adds
        // only 3 for the header.
        packet[1] = (byte) ((1 + dataLength) & 0xFF);
        packet[2] = (byte) (((1 + dataLength) >> 8)& 0xFF);

        if (data != null && data.length > 0) {
            System.arraycopy(data, 0, packet, 3, data.length);
        }

        // The checksum covers every byte before it, including the header.
        packet[packet.length - 1] = calculateChecksum(packet, 0, packet.length - 1);

        return packet;
    }

    /**
     * Verifies if the checksum of the packet is valid.
     *
     * @param packet
     *            the packet to be verified.
     * @return {@code true} if the packet checksum is valid; otherwise,
     *         {@code false}.
     */
    private boolean isChecksumValid(byte[] packet)
    {
        // Also rejects packets too short to hold a header and a checksum, which protects callers
        // that index bytes 0 to 3.
        if (packet == null) {
            return false;
        } else if (packet.length < 4) {
            return false;
        }

        // The checksum is recomputed over all bytes except the last and compared with the last
        // byte.
        byte checksum = calculateChecksum(packet, 0, packet.length - 1);

        return checksum == packet[packet.length - 1];
    }

    /**
     * Reassembles the fragmented payload.
     *
     * @param payloadFragment
     *            the fragmented payload.
     * @return {@code false} if reassembling is not finished yet; otherwise,
     *         {@code true}.
     */
    private boolean reassemble(byte[] payloadFragment)
    {
        // Fragments are at most 20 bytes. The first fragment's length field fixes how many
        // fragments follow and how long the final one must be.
        boolean reassemblingComplete = false;

        // A first fragment of 2 bytes or fewer is ignored and the next notification is again
        // treated as a first fragment.
        if (remainingFragments == 0) {
            if (payloadFragment.length > 2) {
                int dataLength = (payloadFragment[1] & 0xFF)
                        | ((payloadFragment[2] & 0xFF) << 8);
                // For example, a length field of 40 gives 43 bytes in total, so there are 3
                // fragments and the last one is 3 bytes long; a length field of 17 gives exactly
                // 20 bytes, which fits in a single fragment.
                int responseLength = 3 + dataLength;
                lastFragmentLength = responseLength % 20;
                remainingFragments = responseLength / 20;
                // When the total is an exact multiple of 20, the division already counts the full
                // final fragment, so no extra fragment is added.
                if (lastFragmentLength == 0) {
                    lastFragmentLength = 20;
                } else {
                    remainingFragments++;
                }

                // The first fragment is stored whole, without checking its length against 20.
                responseBuffer.reset();
                try {
                    responseBuffer.write(payloadFragment);
                } catch (IOException e) {
                    // Should not occur
                }

                // The first fragment itself uses up one of the counted fragments.
                if (remainingFragments == 1) {
                    remainingFragments = 0;
                    reassemblingComplete = true;
                } else if (remainingFragments > 1) {
                    remainingFragments--;
                }
            }
        } else if (remainingFragments == 1) {
            // The counter is cleared first, so a final fragment of the wrong length drops the
            // whole packet and the next notification starts over.
            remainingFragments = 0;
            if (payloadFragment.length == lastFragmentLength) {
                try {
                    responseBuffer.write(payloadFragment);
                } catch (IOException e) {
                    // Should not occur
                }
                reassemblingComplete = true;
            }
        } else if (remainingFragments > 1) {
            // A middle fragment that is not exactly 20 bytes aborts reassembly, and the partial
            // buffer is later discarded by the reset at the next first fragment.
            if (payloadFragment.length == 20) {
                remainingFragments--;
                try {
                    responseBuffer.write(payloadFragment);
                } catch (IOException e) {
                    // Should not occur
                }
            } else {
                remainingFragments = 0;
            }
        }

        return reassemblingComplete;
    }

    /**
     * Handles the authentication part 1 and 2 responses.
     *
     * @param response
     *            the authentication part 1 or 2 response.
     */
    private void handleAuthResponse(byte[] response)
    {
        // Runs the two-step handshake. The first response carries the encrypted card random; the
        // reply carries reader random plus card random; the second response must give back the
        // reader random.
        SecureRandom rand = new SecureRandom();
        byte[] auth2Buffer = new byte[32];
        byte[] encryptedAuth2Buffer = new byte[32];
        byte[] encryptedAuth1Buffer = new byte[16];
        byte[] command;

        if (authState == AuthState.WAITING_AUTH_RESPONSE1)
        {
            // The first response must pass the checksum, hold at least 3 header bytes plus 16
            // encrypted bytes, and carry command 32; otherwise the handshake ends with an
            // authentication error.
            if (!isChecksumValid(response) || response.length < 20
                    || response[0] != 32)
            {
                authState = AuthState.INITIAL;
                if (authenticationCompleteListener != null) {
                    authenticationCompleteListener.onAuthenticationComplete(
                            this, ERROR_AUTHENTICATION_FAILED);
                }
                return;
            }

            try {
                // Decrypts the 16 bytes after the header with the master key into cardRandom.
                decryptAes(masterKey, response, 3, 16, cardRandom, 0);

                // Generates reader random numbers.
                rand.nextBytes(readerRandom);

                // The 32-byte buffer holds reader random in bytes 0 to 15 and card random in bytes
                // 16 to 31.
                System.arraycopy(readerRandom, 0, auth2Buffer, 0, readerRandom.length);
                System.arraycopy(cardRandom, 0, auth2Buffer, readerRandom.length, cardRandom.length);

                // The buffer is passed through decryptAes with the master key, and the result
                // becomes the 32-byte data of command 113.
                decryptAes(masterKey, auth2Buffer, 0, auth2Buffer.length, encryptedAuth2Buffer, 0);
            } catch (GeneralSecurityException e) {
                authState = AuthState.INITIAL;
                if (authenticationCompleteListener != null) {
                    authenticationCompleteListener.onAuthenticationComplete(
                            this, ERROR_AUTHENTICATION_FAILED);
                }
                return;
            }

            // The state advances before the write so that the reply is routed to the second
            // branch.
            authState = AuthState.WAITING_AUTH_RESPONSE2;

            command = buildPacket((byte) 113, encryptedAuth2Buffer);

            writeData(command);
        }
        else if (authState == AuthState.WAITING_AUTH_RESPONSE2)
        {
            int errorCode = ERROR_AUTHENTICATION_FAILED;

            // The second response needs a valid checksum, at least 20 bytes and command 33; any
            // failure leaves the error code at ERROR_AUTHENTICATION_FAILED.
            if (isChecksumValid(response) && response.length >= 20
                    && response[0] == 33)
            {
                boolean decrypted = false;

                try {
                    decryptAes(masterKey, response, 3, 16, encryptedAuth1Buffer, 0);
                    decrypted = true;
                } catch (GeneralSecurityException e) {
                    decrypted = false;
                }

                // Success requires the decrypted 16 bytes to equal readerRandom exactly. Only then
                // is the secure channel turned on and used for all later commands.
                if (decrypted && Arrays.equals(encryptedAuth1Buffer, readerRandom))
                {
                    // Generates session key
                    System.arraycopy(cardRandom, 0, sessionKey, 0, 8);
                    System.arraycopy(readerRandom, 0, sessionKey, 8, 8);

                    secureChannelEnabled = true;
                    errorCode = BluetoothGatt.GATT_SUCCESS;
                }
            }

            // Both the success and failure outcomes return to INITIAL, so a new authenticate call
            // can start over.
            authState = AuthState.INITIAL;

            if (authenticationCompleteListener != null) {
                authenticationCompleteListener.onAuthenticationComplete(
                        this, errorCode);
            }
        }
    }

    /**
     * Decrypts the response using the session key.
     *
     * @param response
     *            the response to be decrypted.
     * @return a response which is decrypted, or {@code null} if the response
     *         cannot be decrypted.
     */
    private byte[] decryptResponse(byte[] response)
    {
        // The encrypted part is everything between the 3-byte outer header and the outer checksum.
        // For example, a 36-byte secure response yields 32 bytes to decrypt.
        int secureDataLength = response.length - 4;
        byte[] secureData = new byte[secureDataLength];
        try {
            decryptAes(sessionKey, response,3,secureDataLength,secureData,0);
        } catch (GeneralSecurityException e) {
            return null;
        }

        // The inner packet's own length field gives its real size, which lets the code drop
        // trailing bytes left from decryption.
        int secureLength = (secureData[1] & 0xFF) | ((secureData[2] & 0xFF) << 8);
        int responseTotalLength = 3 + secureLength;

        // For example, an inner length field of 6 gives 9 bytes, so only 9 of the 32 decrypted
        // bytes are kept; if the field claims more than was decrypted, the full decrypted length
        // is kept.
        if (responseTotalLength < secureData.length) {
            secureDataLength = responseTotalLength;
        }

        byte[] response2 = new byte[secureDataLength];
        System.arraycopy(secureData, 0, response2, 0, response2.length);

        return response2;
    }
}
