/*
 * Drives a Bluetooth LE smart card reader. Each outgoing command gets a seven-byte header, is
 * AES-encrypted with a session key once authenticated, is framed with a start byte, length, XOR
 * checksum and end byte, and is queued as a GATT operation. Incoming 20-byte notification packets
 * are reassembled into frames by reassemblePacket, then checked and decrypted in processResponse.
 * Each reply is paired with the oldest pending command of the same sequence number and dispatched
 * by that command's message type. Authentication is a two-step escape exchange tracked by
 * readState (0 idle, 1 start sent, 2 exchange sent); success sets notifyFlag and the session key,
 * and from then on all traffic is encrypted. APDUs longer than 256 bytes go out in chunks, and
 * long replies come back in parts, both driven by processTransmitState; every command needs
 * allDescriptorsWritten, so notifications must be enabled first.
 */
package com.obvario.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bluetooth smart card reader using the device information, battery and
 * vendor (0xFFF0) GATT services, with AES based authentication of the
 * command channel.
 *
 * @see BluetoothReader BluetoothReader
 */
public class Acr1255uj1Reader extends BluetoothReader {
    private static final String TAG = Acr1255uj1Reader.class.getSimpleName();
    private BluetoothGattCharacteristic commandCharacteristic;
    /**
     * Vendor FFF2 characteristic; initServices adds it to enabledCharacteristics so its
     * notifications are turned on.
     */
    private BluetoothGattCharacteristic responseCharacteristic;
    /**
     * Read by getBatteryLevel and, when present, added to the characteristics whose notifications
     * get enabled.
     */
    private BluetoothGattCharacteristic batteryLevelCharacteristic;

    /**
     * Standard Bluetooth SIG 16-bit UUIDs written in full on the Bluetooth base UUID; 180A is the
     * Device Information service and the characteristics down to MANUFACTURER_NAME_CHAR belong to
     * it.
     */
    private static UUID DEVICE_INFO_SERVICE = UUID
            .fromString("0000180A-0000-1000-8000-00805F9B34FB");
    private static UUID SYSTEM_ID_CHAR = UUID
            .fromString("00002A23-0000-1000-8000-00805F9B34FB");
    private static UUID MODEL_NUMBER_CHAR = UUID
            .fromString("00002A24-0000-1000-8000-00805F9B34FB");
    private static UUID SERIAL_NUMBER_CHAR = UUID
            .fromString("00002A25-0000-1000-8000-00805F9B34FB");
    private static UUID FIRMWARE_REVISION_CHAR = UUID
            .fromString("00002A26-0000-1000-8000-00805F9B34FB");
    private static UUID HARDWARE_REVISION_CHAR = UUID
            .fromString("00002A27-0000-1000-8000-00805F9B34FB");
    private static UUID MANUFACTURER_NAME_CHAR = UUID
            .fromString("00002A29-0000-1000-8000-00805F9B34FB");

    /**
     * Battery service 180F with its Battery Level characteristic 2A19; onCharacteristicResult
     * reads the first byte of the value as an unsigned number from 0 to 255.
     */
    private static UUID BATTERY_SERVICE = UUID
            .fromString("0000180F-0000-1000-8000-00805F9B34FB");
    private static UUID BATTERY_LEVEL_CHAR = UUID
            .fromString("00002A19-0000-1000-8000-00805F9B34FB");

    /**
     * Vendor service; FFF2 serves as the escape UUID and as the notification source for reader
     * replies.
     */
    private static UUID VENDOR_SERVICE = UUID
            .fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    private static UUID VENDOR_CHAR_READ = UUID
            .fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    private static UUID VENDOR_CHAR_WRITE = UUID
            .fromString("0000FFF2-0000-1000-8000-00805F9B34FB");

    // GATT Services and Characteristics
    private static final UUID[][] SERVICE_UUID_GROUPS = {
            {DEVICE_INFO_SERVICE, SYSTEM_ID_CHAR, MODEL_NUMBER_CHAR, SERIAL_NUMBER_CHAR, FIRMWARE_REVISION_CHAR, HARDWARE_REVISION_CHAR, MANUFACTURER_NAME_CHAR},
            {BATTERY_SERVICE, BATTERY_LEVEL_CHAR},
            {VENDOR_SERVICE, VENDOR_CHAR_WRITE, VENDOR_CHAR_READ}
    };

    // Authentication Command and Response Data
    private static final byte[] AUTH_START_COMMAND = {(byte) 0xe0, 0x00, 0x00, 0x45, 0x00};
    /**
     * Replies are recognised by bytes 0 and 3 only (0xe1, then 0x45 or 0x46), so the exchange
     * reply constant needs just four bytes; sendEscapeDataWithType reads the 16-byte encrypted
     * block from bytes 5 to 20.
     */
    private static final byte[] AUTH_START_RESPONSE = {(byte) 0xe1, 0x00, 0x00, 0x45, 0x00};
    private static final byte[] AUTH_EXCHANGE_COMMAND = {(byte) 0xe0, 0x00, 0x00, 0x46, 0x00};
    private static final byte[] AUTH_EXCHANGE_RESPONSE = {(byte) 0xe1, 0x00, 0x00, 0x46};

    /**
     * An enumeration of the transmit state.
     */
    public enum TransmitState {
        /** The initial state. */
        INIT,

        /** The send state. */
        SEND,

        /** The receive state. */
        RECEIVE
    }

    /**
     * Holds the packets of the frame being reassembled; it is cleared when the first packet of a
     * new frame arrives.
     */
    private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
    /**
     * Shared by all command builders and pre-incremented before each command, so after reset()
     * sets it to -1 the first command uses 0; as a byte it wraps from 127 to -128. It goes into
     * header byte 4, and matchPendingCommand compares reply byte 4 against the queued commands.
     */
    private byte sequenceNumber;

    // Number of notification packets still expected for the current frame
    private int remainingPacketCount;

    // Expected size of the last notification packet of the current frame
    private int lastPacketSize;

    /**
     * Chunked APDU state: INIT when idle, SEND while command chunks remain, RECEIVE while reply
     * data is being collected.
     */
    private TransmitState transmitState = TransmitState.INIT;
    /**
     * Copy of the APDU being sent; apduOffset is the next byte to send and remainingApduLength the
     * count still unsent.
     */
    private byte[] apduBuffer;
    private int apduOffset;
    private int remainingApduLength;
    /**
     * Collects the data fields of successive RECEIVE steps; transmitApdu resets it at the start of
     * each APDU.
     */
    private ByteArrayOutputStream apduResponseBuffer = new ByteArrayOutputStream();

    /**
     * Outcome of one processTransmitState step. data is set only when the reply is complete and
     * statusCode only on failure, so null and 0 together mean an intermediate step with nothing to
     * report.
     */
    public class ApduResult {
        public int statusCode;
        public byte[] data;

        private ApduResult() {
        }
    }

    // The listener of battery level available.
    private OnBatteryLevelAvailableListener batteryLevelAvailableListener;

    // The listener of battery level change.
    private OnBatteryLevelChangeListener batteryLevelChangeListener;

    /**
     * This listener interface is used to notify the user when the battery level
     * indicator received.
     */
    public interface OnBatteryLevelAvailableListener {

        /**
         * This callback method will be called when the battery level indicator
         * received.
         *
         * @param bluetoothReader the Bluetooth reader
         * @param batteryLevel    the battery level
         * @param errorCode       the error code
         */
        void onBatteryLevelAvailable(BluetoothReader bluetoothReader,
                                     int batteryLevel, int errorCode);

    }

    /**
     * This listener interface is used to notify the user when the battery level
     * changed.
     */
    public interface OnBatteryLevelChangeListener {

        /**
         * This callback method will be called when the battery level changed.
         *
         * @param bluetoothReader the Bluetooth reader
         * @param batteryLevel    the battery level
         */
        void onBatteryLevelChange(BluetoothReader bluetoothReader,
                                  int batteryLevel);

    }

    /**
     * Initializes a new instance of Acr1255uj1Reader.
     */
    public Acr1255uj1Reader() {
        // Same field setup as the GATT constructor; reset() checks both queues for null before
        // clearing them.
        requiredUuids = SERVICE_UUID_GROUPS;
        statusUuid = BATTERY_LEVEL_CHAR;
        escapeUuid = VENDOR_CHAR_WRITE;

        // Clear the command queues and the sequence number
        reset();
    }

    /**
     * XORs the bytes at indexes 1 through count inclusive. With encryptAndFrame's call (count =
     * data length + 2) this covers the two length bytes and the data but not the start byte,
     * checksum slot or end byte. Example: 16 data bytes give count 18, so indexes 1 to 18 are
     * combined and the result is stored at index 19.
     */
    private static byte computeXorChecksum(byte[] data, int offset, int count) {
        byte checksum = 0x00;
        for (int i = 1; i < count + 1; i++) {
            checksum ^= data[i];
        }

        return checksum;
    }

    /**
     * Rebuilds one frame from notification packets and returns true only once the whole frame is
     * in responseBuffer. Bytes 1-2 of the first packet give the data length; adding 5 for the
     * start, length, checksum and end bytes gives the frame length, which is split into 20-byte
     * packets. Example: length 32 gives a 37-byte frame, lastPacketSize 17 and two packets, so one
     * more packet of exactly 17 bytes is expected.
     */
    private boolean reassemblePacket(byte[] packet) {
        int remaining = this.remainingPacketCount;
        if (remaining == 0) {
            // First packet of a frame
            if (packet.length > 2) {
                // Frame length is the data length plus 5 bytes of framing
                int frameLength = ((packet[1] & 0xFF) << 8 | packet[2] & 0xFF) + 5;
                // Size of the final packet: a 37-byte frame gives 17, while a 40-byte frame gives
                // 0, which stands for a full 20-byte packet.
                lastPacketSize = frameLength % 20;
                if (lastPacketSize == 0) {
                    lastPacketSize = 20;
                }
                // Packet count rounded up: 37 / 20 = 1, plus 1 for the partial packet, gives 2; 40
                // / 20 = 2 with nothing added.
                remainingPacketCount = frameLength / 20;
                if (lastPacketSize != 20) {
                    remainingPacketCount += 1;
                }

                responseBuffer.reset();
                try {
                    responseBuffer.write(packet);
                } catch (IOException ignore) {
                }

                // A frame of at most 20 bytes fits in one packet and is complete at once, leaving
                // the counter at 0 for the next frame.
                if (remainingPacketCount == 1) {
                    remainingPacketCount = 0;
                    return true;
                }
                // Counts the first packet as received, so the field now holds the number of
                // packets still expected.
                if (remainingPacketCount > 1) {
                    remainingPacketCount -= 1;
                }
            }
        } else if (remaining == 1) {
            // Last packet of a frame
            remainingPacketCount = 0;
            // The final packet must be exactly the computed size. Otherwise the frame is dropped
            // (the counter is already 0) and the next packet starts a new frame.
            if (packet.length == lastPacketSize) {
                try {
                    responseBuffer.write(packet);
                } catch (IOException ignore) {
                }
                return true;
            }
        } else if (remaining > 1) {
            // Intermediate packets must be full sized
            if (packet.length == 20) {
                // A full intermediate packet is appended and the expected count drops by one.
                remainingPacketCount = remaining - 1;
                try {
                    responseBuffer.write(packet);
                } catch (IOException ignore) {
                }
            } else {
                // A short intermediate packet abandons the frame, and the next packet is treated
                // as a new first packet.
                remainingPacketCount = 0;
            }
        }

        return false;
    }

    /**
     * Handles one notification packet. Returns false only while the frame is incomplete; once a
     * frame has been consumed it returns true, whether the frame was dispatched or dropped for bad
     * length, checksum or decryption.
     */
    private boolean processResponse(byte[] response) {
        // Merge partial responses
        boolean completeResponse = reassemblePacket(response);
        if (completeResponse == false) {
            return false;
        }

        // Retrieve the binary response stream
        byte[] responseData = responseBuffer.toByteArray();

        // Validate
        if (responseData == null || responseData.length <= 5) {
            // A frame with no data (5 bytes or fewer) is dropped.
            return true;
        }

        // Compute the XOR checksum
        byte xorChecksum = BluetoothReader.calculateChecksum(responseData, 1, responseData.length - 3);
        // The checksum covers index 1 through length-3 (length bytes and data) and sits at
        // length-2, the layout encryptAndFrame writes; a mismatch drops the frame.
        if (xorChecksum != responseData[responseData.length - 2]) {
            return true;
        }

        // Extract the packet data
        int payloadSize = 0;
        if (responseData.length > 5) {
            // Data lies between the 3-byte head and the 2-byte tail, so a 37-byte frame yields 32
            // bytes starting at index 3.
            payloadSize = responseData.length - 5;
        }
        byte[] payloadData = new byte[payloadSize];
        System.arraycopy(responseData, 3, payloadData, 0, payloadSize);

        byte[] responseArray = null;

        // notifyFlag is set only after authentication succeeds. From then on the frame data is
        // AES-CBC encrypted under the session key with a zero IV, matching what encryptAndFrame
        // produces.
        if (notifyFlag) {
            // decrypt the response data
            try {
                responseArray = decryptAes(sessionBuffer, payloadData);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            // Before authentication the frame data is the reply itself and is copied unchanged.
            responseArray = new byte[payloadData.length];
            System.arraycopy(payloadData, 0, responseArray, 0, payloadData.length);
        }

        // Seven bytes is the minimum reply: type, two length bytes, byte 3, sequence at 4,
        // sub-type at 5 and checksum at 6.
        if (responseArray == null || responseArray.length < 7) {
            return true;
        }

        // Get the packet data length
        int packetSize = ((responseArray[2] & 0xFF) + ((responseArray[1] & 0xFF) << 8));

        // Get the response packet type
        byte responseType = responseArray[0];
        // The sub-type in byte 5 decides the card status, the error code and the next APDU step.
        byte subResponseType = responseArray[5];

        // Card status
        int cardStatus = 0;
        // Card status codes: type 0x81 with sub-types 0x00, 0x01 and 0x02 gives 3, 2 and 1; type
        // 0x50 with sub-types 0x02 and 0x03 gives 1 and 2; type 0x52 gives 255; anything else
        // leaves 0.
        if (responseType == (byte) 0x81) {
            if (subResponseType == 0x00) {
                cardStatus = 3;
            } else if (subResponseType == 0x01) {
                cardStatus = 2;
            } else if (subResponseType == 0x02) {
                cardStatus = 1;
            }
        } else if (responseType == (byte) 0x50) {
            if (subResponseType == 0x02) {
                cardStatus = 1;
            } else if (subResponseType == 0x03) {
                cardStatus = 2;
            }
        } else if (responseType == (byte) 0x52) {
            cardStatus = 255;
        }

        // Types 0x50 and 0x52 are unprompted status changes and skip the checksum and queue
        // matching; all other types answer a queued command.
        if (responseType != (byte) 0x50 && responseType != (byte) 0x52) {
            // Check if we got enough data
            if (responseArray.length >= 7) {
                // Get the packet data length
                int payloadLength = ((responseArray[2] & 0xFF) + ((responseArray[1] & 0xFF) << 8));
                // Clamps the declared length to the bytes actually present, so the checksum never
                // reads past the array; for example, a declared 20 in a 23-byte array is cut to
                // 16.
                if (payloadLength > responseArray.length - 7) {
                    payloadLength = responseArray.length - 7;
                }

                // Header bytes 0-5 and the clamped data are combined the same way buildApduPacket
                // fills byte 6, and the result must equal byte 6.
                int checksum = BluetoothReader.calculateChecksum(responseArray, 0, 6);
                if (payloadLength > 0) {
                    checksum ^= BluetoothReader.calculateChecksum(responseArray, 7, payloadLength);
                }

                // Start to validate the checksum
                if (checksum == responseArray[6]) {
                    // Validation success
                    // Retrieve the previous command from the queue if not empty
                    boolean commandFound = matchPendingCommand(responseArray);

                    // Go on if matched
                    if (commandFound) {
                        // Validate done, parse the response data

                        // Get reader response data field
                        byte[] responseField = null;
                        // The data field is passed on only when the full declared length is
                        // present; otherwise listeners receive null.
                        if (packetSize > 0 && responseArray.length >= 7 + packetSize) {
                            responseField = new byte[packetSize];
                            System.arraycopy(responseArray, 7, responseField, 0, packetSize);
                        }

                        // Error code
                        int errorCode = ERROR_SUCCESS;
                        // Type 0x51 is an error reply whose sub-type picks the code; unlisted
                        // sub-types map to ERROR_COMMAND_FAILED.
                        if (responseType == (byte) 0x51) {
                            switch (subResponseType) {
                                case 0x01:
                                    errorCode = ERROR_INVALID_CHECKSUM;
                                    break;
                                case 0x02:
                                    errorCode = ERROR_TIMEOUT;
                                    break;
                                case 0x03:
                                    errorCode = ERROR_INVALID_COMMAND;
                                    break;
                                case 0x04:
                                    errorCode = ERROR_AUTHENTICATION_REQUIRED;
                                    break;
                                case 0x05:
                                    errorCode = ERROR_UNDEFINED;
                                    break;
                                case 0x06:
                                    errorCode = ERROR_INVALID_DATA;
                                    break;
                                default:
                                    errorCode = ERROR_COMMAND_FAILED;
                                    break;
                            }
                        } else {
                            // Otherwise the top two bits of the sub-type carry the status, and the
                            // mask undoes sign extension. Examples: 0xC0 gives 3, 0x40 gives 1
                            // (failure), and 0x80 gives 2, which is treated as success.
                            int errorBits = (subResponseType >> 6) & 0x03;
                            if (errorBits == 0x01) {
                                errorCode = ERROR_COMMAND_FAILED;
                            }
                        }

                        // Show the response result
                        CcidCommand command = mCcidQueue.peek();
                        // The matched command is only peeked, not removed; it stays at the head
                        // until the next reply's matching discards it.
                        if (command != null) {
                            switch (command.getMessageType()) {
                                // Escape replies go through sendEscapeDataWithType, which treats
                                // them as authentication replies while notifyFlag is false and
                                // otherwise hands them to the escape listener.
                                case 107: {
                                    // Escape command
                                    // Call the listener (callback)
                                    sendEscapeDataWithType(responseField, errorCode);
                                }
                                break;

                                // cardStatus was derived above from the sub-type of the 0x81
                                // reply.
                                case 101: {
                                    // Get card status command
                                    // Call the listener (callback)
                                    OnCardStatusAvailableListener listener =
                                            this.cardStatusAvailableListener;
                                    // The listener field is copied to a local first, so a
                                    // concurrent setter cannot null it between the check and the
                                    // call.
                                    if (listener != null) {
                                        listener.onCardStatusAvailable(reader, cardStatus, errorCode);
                                    }
                                }
                                break;

                                case 98: {
                                    // Power on card command
                                    // Call the listener (callback)
                                    OnAtrAvailableListener listener = this.atrAvailableListener;
                                    if (listener != null) {
                                        listener.onAtrAvailable(this, responseField, errorCode);
                                    }
                                }
                                break;

                                case 99: {
                                    // Power off card command
                                    // Call the listener (callback)
                                    OnCardPowerOffCompleteListener listener =
                                            this.cardPowerOffCompleteListener;
                                    if (listener != null) {
                                        listener.onCardPowerOffComplete(this, errorCode);
                                    }
                                }
                                break;

                                // Any nonzero error ends the chunked transfer and is reported at
                                // once. Otherwise the state machine sends the next chunk, asks for
                                // more reply data or delivers the assembled reply.
                                case 111: {
                                    // Apdu command
                                    // Call the listener (callback)
                                    if (errorCode != 0) {
                                        transmitState = TransmitState.INIT;
                                        sendPayloadWithType(responseField, errorCode);
                                    } else {
                                        ApduResult result = processTransmitState(responseField, subResponseType);
                                        byte[] data = result.data;
                                        int statusCode = result.statusCode;
                                        // Intermediate steps return null data and status 0, so
                                        // nothing is reported until the transfer finishes or
                                        // fails.
                                        if (data != null || statusCode != 0) {
                                            sendPayloadWithType(data, statusCode);
                                        }
                                    }
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } else {
            // Card status change
            // Call the listener (callback)
            OnCardStatusChangeListener listener = this.cardStatusChangeListener;
            // The status change goes to the change listener with the code derived above, such as
            // 255 for type 0x52.
            if (listener != null) {
                listener.onCardStatusChange(reader, cardStatus);
            }
        }

        return true;
    }

    /**
     * Builds an outgoing frame: 0x05, two length bytes, data, XOR checksum, 0x0a. With encryption,
     * the data is padded with 0xFF to a multiple of 16 and AES-CBC encrypted under sessionBuffer
     * with a zero IV; a 7-byte command becomes 16 bytes and a 21-byte frame. Returns null for
     * empty input or when the cipher throws.
     */
    private byte[] encryptAndFrame(byte[] source, boolean encryption) {
        byte[] command = null;

        // Verify the data
        if (source == null || source.length <= 0) {
            return null;
        }

        // Encrypt the data if necessary
        int encryptedLength = source.length;
        byte[] encryptedData = null;
        if (encryption) {
            try {
                byte[] dataToEncrypt = source;

                // NoPadding accepts only whole 16-byte blocks, so the length is rounded up; for
                // example, 23 bytes become 32.
                if (source.length % 16 != 0) {
                    // Pad to 16 bytes
                    encryptedLength = (source.length / 16 + 1) * 16;
                    dataToEncrypt = new byte[encryptedLength];
                    Arrays.fill(dataToEncrypt, (byte) 0xFF);
                    System.arraycopy(source, 0, dataToEncrypt, 0, source.length);
                }

                SecretKeySpec skeyspec = new SecretKeySpec(sessionBuffer, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                // The IV is all zeros, the same as decryptAes uses on the receiving side.
                IvParameterSpec ivspec = new IvParameterSpec(new byte[16]);
                cipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivspec);
                encryptedData = cipher.doFinal(dataToEncrypt);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            encryptedData = source;
        }

        // Construct the command
        command = new byte[encryptedLength + 5];

        // Start of frame
        command[0] = (byte) 0x05;

        // Length
        command[1] = (byte) (encryptedLength >> 8);
        // The length field holds the padded length, which reassemblePacket on the other end uses
        // to size the frame.
        command[2] = (byte) (encryptedLength);

        // Data
        System.arraycopy(encryptedData, 0, command, 3, encryptedData.length);

        // Compute the XOR checksum
        command[command.length - 2] = computeXorChecksum(command, 1, encryptedData.length + 2);

        // End of frame
        command[command.length - 1] = (byte) 0x0a;

        return command;
    }

    /**
     * AES-CBC decryption with a zero IV and no padding, so the input must be a multiple of 16
     * bytes or doFinal throws. Used for session traffic under sessionBuffer and for the
     * authentication blocks under the master key in encryptedBuffer.
     */
    private static byte[] decryptAes(byte[] key, byte[] response)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
                new byte[16]));

        return cipher.doFinal(response);
    }

    /**
     * Walks at most the queue's starting size. Head commands whose getFlags() value differs from
     * reply byte 4 are discarded until one matches, and the match is left at the head for
     * processResponse to peek. Example: a queue holding commands for 3 and 4 and a reply for 4
     * drops the first and returns true; with no match, every inspected command is removed and
     * false is returned.
     */
    private boolean matchPendingCommand(byte[] responseArray) {
        boolean matched = false;

        // Validate
        int queueLength = mCcidQueue.size();
        if (responseArray == null || responseArray.length < 4) {
            return false;
        }

        // A local that shadows the field; it holds the sequence byte echoed in the reply.
        byte sequenceNumber = responseArray[4];
        CcidCommand cmd = null;
        for (int i = 0; i < queueLength; i++) {
            cmd = mCcidQueue.peek();
            if (cmd == null) {
                return false;
            } else if (cmd.getFlags() == sequenceNumber) {
                matched = true;
                break;
            }
            mCcidQueue.poll();
        }

        return matched;
    }

    /**
     * Encrypts only when notifyFlag is set, so the authentication escapes go out unencrypted. Then
     * queues the frame as a type 2 operation and starts processing the queue.
     */
    private boolean sendCommandPacket(byte[] command) {
        // Verify the command data
        if (command == null || command.length <= 0) {
            return false;
        }

        byte[] data = encryptAndFrame(command, notifyFlag);
        if (data == null || data.length == 0) {
            return false;
        }

        // Create a command object to transmit the data
        BtOperation operation = new BtOperation((byte) 2, data);
        mBtQueue.add(operation);
        processNextCommand();

        return true;
    }

    /**
     * Encodes slot and level as zero; only messageType, sequenceNumber and data reach the packet.
     */
    private byte[] buildCommandPacket(byte messageType, byte slot, byte sequenceNumber,
                                      byte level, byte[] data) {
        return buildApduPacket(messageType, (byte) 0x00, sequenceNumber, (byte) 0x00, data, 0, data == null ? 0 : data.length);
    }

    /**
     * Header layout: type, big-endian length, slot, sequence, level, checksum, then length bytes
     * of data starting at offset. length must be 0 when data is null, because it is written into
     * the header either way.
     */
    private byte[] buildApduPacket(byte messageType, byte slot, byte sequenceNumber,
                                   byte level, byte[] data, int offset, int length) {
        // Get the command byte data length
        int commandLength = 7;
        if (data != null && length > 0) {
            commandLength += length;
        }

        // Prepare the command
        byte[] command = new byte[commandLength];
        command[0] = messageType;
        command[1] = (byte) (length >> 8);
        command[2] = (byte) (length);
        command[3] = slot;
        command[4] = sequenceNumber;
        command[5] = level;

        // Byte 6 is the checksum of header bytes 0-5, XORed with the checksum of the data when
        // data is present; processResponse checks replies the same way.
        int checksum = BluetoothReader.calculateChecksum(command, 0, 6);
        command[6] = (byte) checksum;

        if (data != null && length > 0) {
            checksum = BluetoothReader.calculateChecksum(data, offset, length);
            command[6] ^= (byte) checksum;
            System.arraycopy(data, offset, command, 7, length);
        }

        return command;
    }

    /**
     * One step of the chunked APDU transfer, run on each successful 111 reply. Example for a
     * 600-byte APDU: transmitApdu sends 256 bytes; a 0x10 reply sends bytes 256-511 with level
     * 0x03; the next 0x10 sends the last 88 with level 0x02 and moves to RECEIVE. In RECEIVE,
     * reply data is appended until a closing sub-type returns it all. In INIT nothing happens.
     */
    private ApduResult processTransmitState(byte[] responseField, byte subResponseType) {
        ApduResult apduResult = new ApduResult();
        TransmitState transmitState = this.transmitState;
        CcidCommand cmd;
        int offset, length;
        switch (transmitState) {
            case INIT:
                break;
            case SEND:
                // The reader must answer each chunk with sub-type 0x10 to ask for the next one;
                // anything else aborts the transfer.
                if (subResponseType != (byte) 0x10) {
                    apduResult.statusCode = ERROR_COMMAND_FAILED;
                    this.transmitState = TransmitState.INIT;
                    break;
                }
                // Create a CCID transmit data command
                cmd = new CcidCommand((byte) 111,
                        (byte) 0x80, ++sequenceNumber);
                // Each chunk gets a new sequence number and queue entry so that its reply can be
                // matched.
                mCcidQueue.add(cmd);

                offset = this.apduOffset;
                length = this.remainingApduLength;
                int level;
                // Middle chunks go out with level 0x03 and the last with 0x02, after which replies
                // are collected in RECEIVE.
                if (length > 256) {
                    length = 256;
                    level = 0x03;
                } else {
                    level = 0x02;
                    this.transmitState = TransmitState.RECEIVE;
                }
                sendCommandPacket(buildApduPacket((byte) 111,
                        (byte) 0x00, sequenceNumber, (byte) level, this.apduBuffer, offset, length));

                // Moves past the chunk just sent so the next step starts at the new offset.
                this.remainingApduLength -= length;
                this.apduOffset += length;
                break;
            case RECEIVE:
                // Each partial reply's data is appended before the sub-type decides whether more
                // follows.
                if (responseField != null && responseField.length > 0) {
                    // Append the response field
                    try {
                        apduResponseBuffer.write(responseField);
                    } catch (IOException ignore) {
                    }
                }

                switch (subResponseType) {
                    // Sub-types 0x00 and 0x02 end the reply: the collected bytes are returned and
                    // the state goes back to INIT.
                    case 0x00:
                    case 0x02:
                        apduResult.data = apduResponseBuffer.toByteArray();
                        this.transmitState = TransmitState.INIT;
                        return apduResult;
                    // These sub-types mean more data follows, so an empty command with level 0x10
                    // asks for the next part.
                    case 0x01:
                    case 0x10:
                    case 0x03:
                        // Create a CCID transmit data command
                        cmd = new CcidCommand((byte) 111,
                                (byte) 0x80, ++sequenceNumber);
                        mCcidQueue.add(cmd);

                        // Request the next part of the response
                        sendCommandPacket(buildApduPacket((byte) 111,
                                (byte) 0x00, sequenceNumber, (byte) 0x10, null, 0, 0));
                        break;
                    default:
                        apduResult.statusCode = ERROR_COMMAND_FAILED;
                        this.transmitState = TransmitState.INIT;
                        break;
                }
                break;
            default:
                break;
        }

        return apduResult;
    }

    /**
     * Starts authentication by moving readState from 0 to 1 under the lock and sending
     * AUTH_START_COMMAND as an escape. Returns true without sending if a step is already in
     * progress. If the escape cannot be sent, for example before the descriptors are written,
     * readState goes back to 0 and false is returned. The recheck under the lock keeps two callers
     * that both passed authenticate's check from starting twice.
     */
    private boolean finishOperation() {
        synchronized (this) {
            if (readState != 0) {
                return true;
            }
            readState = 1;

            if (!transmitEscapeCommand(AUTH_START_COMMAND)) {
                readState = 0;
                return false;
            }
            return true;
        }
    }

    /**
     * Second authentication step, run after the card key has been decrypted. It fills
     * randomChallenge with fresh random bytes and builds a 32-byte block of the challenge followed
     * by the card key. The block goes through decryptAes under the master key, and the 5-byte
     * exchange header plus the 32 result bytes (37 in all) are sent as an escape. The challenge is
     * kept so the reader's answer can be compared with it.
     */
    private boolean retryOperation() {
        Random random = new SecureRandom();
        byte[] plainData = new byte[16 + 16];
        byte[] encryptedData = null;
        byte[] command = new byte[4 + 1 + 16 + 16];

        // Generate random challenge data
        random.nextBytes(randomChallenge);

        // Set authentication exchange command header
        System.arraycopy(AUTH_EXCHANGE_COMMAND, 0, command, 0, 5);

        // Append random challenge data and card key to plain data
        System.arraycopy(randomChallenge, 0, plainData, 0, randomChallenge.length);
        System.arraycopy(cardKey, 0, plainData, randomChallenge.length, cardKey.length);

        // A cipher failure ends authentication: the state returns to 0 and the listener gets
        // ERROR_AUTHENTICATION_FAILED.
        try {
            // Transform the plain data with the master key
            encryptedData = decryptAes(encryptedBuffer, plainData);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();

            notifyFlag = false;
            synchronized (this) {
                readState = 0;
            }

            OnAuthenticationCompleteListener listener = authenticationCompleteListener;
            if (listener != null) {
                listener.onAuthenticationComplete(this, ERROR_AUTHENTICATION_FAILED);
            }

            return false;
        }

        // set authentication verification data.
        System.arraycopy(encryptedData, 0, command, 5, encryptedData.length);

        // execute next
        synchronized (this) {
            // readState becomes 2 before sending, so the exchange reply passes the state check in
            // sendEscapeDataWithType.
            readState = 2;

            return transmitEscapeCommand(command);
        }
    }

    /**
     * Initializes a new instance of Acr1255uj1Reader with its GATT connection
     * and services.
     *
     * @param gatt       the GATT server connection
     * @param gattServices the GATT services of the connected GATT server
     */
    public Acr1255uj1Reader(BluetoothGatt gatt,
                            List<BluetoothGattService> gattServices) {
        // The field setup below is the same as in the no-argument constructor, followed by
        // reset().
        super(gatt, gattServices);

        requiredUuids = SERVICE_UUID_GROUPS;
        statusUuid = BATTERY_LEVEL_CHAR;
        escapeUuid = VENDOR_CHAR_WRITE;

        // Clear the command queues and the sequence number
        reset();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method does nothing for this reader.
     */
    @Override
    public final void sendEscapeData(byte[] escapeData) {
    }

    /**
     * Handles characteristic read results. The battery level's first byte goes out as an unsigned
     * number, the System ID as raw bytes with info type 10787, and other device information
     * characteristics as UTF-8 strings with the type from getInfoTypeForUuid. Empty values and
     * unmapped characteristics produce no callback.
     */
    @Override
    public final void onCharacteristicResult(BluetoothGattCharacteristic characteristic, int status) {
        // Get characteristic uuid
        UUID uuid = characteristic.getUuid();

        // Get the operation result data
        byte[] value = characteristic.getValue();
        if (uuid == null || value == null || value.length <= 0) {
            return;
        }

        if (uuid.compareTo(BATTERY_LEVEL_CHAR) == 0) {
            // The battery level is available
            OnBatteryLevelAvailableListener listener =
                    this.batteryLevelAvailableListener;
            if (listener != null) {
                listener.onBatteryLevelAvailable(reader,
                        value[0] & 0xFF, status);
            }
        } else if (uuid.equals(SYSTEM_ID_CHAR)) {
            // The system ID is available
            OnDeviceInfoAvailableListener listener =
                    deviceInfoAvailableListener;
            if (listener != null) {
                listener.onDeviceInfoAvailable(reader, 10787, value,
                        status);
            }
        } else {
            // Common device information
            String deviceInfo = "";

            try {
                // UTF-8 is a charset every Java platform must provide; the catch leaves an empty
                // string.
                deviceInfo = new String(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                deviceInfo = "";
            }

            // Check the device information type
            if (getInfoTypeForUuid(uuid) != 0) {
                OnDeviceInfoAvailableListener listener =
                        deviceInfoAvailableListener;
                if (listener != null) {
                    listener.onDeviceInfoAvailable(reader, getInfoTypeForUuid(uuid),
                            deviceInfo, status);
                }
            }
        }
    }

    /**
     * Looks up the vendor, battery and device information services and stores their
     * characteristics. The device information characteristics go into base-class fields named
     * differently from their contents (atrCharacteristic holds the System ID), and getDeviceInfo
     * maps each info type back to the same fields. enabledCharacteristics is filled only while
     * empty, so a second call adds no duplicates.
     */
    @Override
    public final void initServices(List<BluetoothGattService> gattServices) {
        // Both the service list and gatt must be set; the services themselves are looked up
        // through gatt.
        if (gattServices == null || gatt == null) {
            return;
        }

        // Vendor service
        BluetoothGattService vendorService = gatt.getService(VENDOR_SERVICE);
        if (vendorService != null) {
            commandCharacteristic = vendorService.getCharacteristic(VENDOR_CHAR_READ);
            responseCharacteristic = vendorService.getCharacteristic(VENDOR_CHAR_WRITE);
            escapeUuid = VENDOR_CHAR_WRITE;
        }

        // Battery service
        BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE);
        if (batteryService != null) {
            batteryLevelCharacteristic = batteryService.getCharacteristic(BATTERY_LEVEL_CHAR);
            statusUuid = BATTERY_LEVEL_CHAR;
        }

        // Device information service
        BluetoothGattService deviceInfoService = gatt.getService(DEVICE_INFO_SERVICE);
        if (deviceInfoService != null) {
            atrCharacteristic = deviceInfoService.getCharacteristic(SYSTEM_ID_CHAR);
            cardStatusCharacteristic = deviceInfoService.getCharacteristic(MODEL_NUMBER_CHAR);
            deviceInfoCharacteristic = deviceInfoService.getCharacteristic(SERIAL_NUMBER_CHAR);
            systemIdCharacteristic = deviceInfoService.getCharacteristic(FIRMWARE_REVISION_CHAR);
            controlCharacteristic = deviceInfoService.getCharacteristic(HARDWARE_REVISION_CHAR);
            slotCharacteristic = deviceInfoService.getCharacteristic(MANUFACTURER_NAME_CHAR);
        }

        // Characteristics whose notifications get enabled
        if (enabledCharacteristics != null && enabledCharacteristics.size() == 0) {
            // The battery level and FFF2 reply characteristics are the ones whose notifications
            // enableNotification turns on.
            if (batteryLevelCharacteristic != null) {
                enabledCharacteristics.add(batteryLevelCharacteristic);
            }
            if (responseCharacteristic != null) {
                enabledCharacteristics.add(responseCharacteristic);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCardStatusReceived(int type) {
        // Forwards the value unchanged to the change listener as the battery level.
        OnBatteryLevelChangeListener listener =
                this.batteryLevelChangeListener;
        if (listener != null) {
            listener.onBatteryLevelChange(reader, type);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean authenticate(byte[] masterKey) {
        // Check if the master key is null
        if (masterKey == null) {
            throw new IllegalArgumentException("The master key is null.");
        }

        // Validate the size of master key
        // Only a 16-byte master key is allowed.
        if (masterKey.length != 16) {
            throw new IllegalArgumentException(
                    "The master key length is not equal to 16.");
        }

        // This check only rejects early; finishOperation repeats it under the lock before changing
        // state.
        synchronized (this) {
            if (this.readState != 0) {
                return false;
            }
        }

        // Store the master key and start the authentication
        System.arraycopy(masterKey, 0, encryptedBuffer, 0, masterKey.length);

        // The master key stays in encryptedBuffer for every later authentication step. The result
        // only says whether the start command was sent; the outcome arrives through the
        // authentication listener.
        return finishOperation();
    }

    /**
     * Queues one enable or disable operation for each characteristic in enabledCharacteristics and
     * starts processing. Returns true at once when notifications are already enabled and enabling
     * is asked, and false when allDescriptorsWritten already matches the request. reset() runs
     * first, so pending commands and the sequence number are cleared.
     */
    @Override
    public boolean enableNotification(boolean enable) {
        if (this.notificationsEnabled && enable) {
            return true;
        }
        this.notificationsEnabled = enable;

        if (this.allDescriptorsWritten == enable) {
            return false;
        }
        reset();
        this.descriptorWriteCount = 0;

        // Validate the Bluetooth GATT service variable
        if (gatt == null) {
            // Without a GATT connection nothing is queued, and the flag is cleared again so a
            // later call retries.
            this.notificationsEnabled = false;
            return false;
        }

        // Add the operation to enable the notification for each
        // characteristic
        int index = 0;
        for (BluetoothGattCharacteristic characteristic :
                enabledCharacteristics) {
            BtOperation operation = new BtOperation((byte) 1,
                    characteristic, enable);
            mBtQueue.add(operation);
            index += 1;
        }

        // Begin to process Bluetooth operation command
        processNextCommand();

        // Reports whether an operation was queued for every characteristic in the list.
        return (index == enabledCharacteristics.size());
    }

    /**
     * Reports success when allDescriptorsWritten is set or no operation is left in the queue;
     * otherwise it waits for the next descriptor write.
     */
    @Override
    public final void onDescriptorWritten() {
        if (this.allDescriptorsWritten ||
                mBtQueue.size() == 0) {
            // Query ended
            OnEnableNotificationCompleteListener listener =
                    enableNotificationCompleteListener;
            if (listener != null) {
                listener.onEnableNotificationComplete(reader, ERROR_SUCCESS);
            }
        }
    }

    /**
     * Requests the battery level of the reader.
     *
     * @return true if the request was queued, otherwise false
     */
    public boolean getBatteryLevel() {
        // Check service existence
        if (this.allDescriptorsWritten == false) {
            return false;
        }

        // Add the operation to read the battery level characteristic
        BtOperation operation = new BtOperation((byte) 0, batteryLevelCharacteristic);
        // Type 0 operations read a characteristic; the value comes back through
        // onCharacteristicResult.
        mBtQueue.add(operation);
        processNextCommand();

        return true;
    }

    /**
     * The command is queued before the frame is sent, so the reply's sequence byte finds it; the
     * status arrives through processResponse's 101 case.
     */
    @Override
    public boolean getCardStatus() {
        // Check service existence
        if (this.allDescriptorsWritten == false) {
            return false;
        }

        // Create a CCID command to get the card status
        CcidCommand cmd = new CcidCommand(
                (byte) 101, (byte) 0x81,
                ++sequenceNumber);
        mCcidQueue.add(cmd);

        boolean result = sendCommandPacket(buildCommandPacket(
                (byte) 101,
                (byte) 0x00,
                sequenceNumber,
                (byte) 0x00,
                null));

        return result;
    }

    @Override
    public final int getInfoTypeForUuid(UUID uuid) {
        // Maps a device information characteristic to its info type code, or returns 0 for any
        // other UUID; uuid must not be null because compareTo is called on it.
        if (uuid.compareTo(SYSTEM_ID_CHAR) == 0) {
            return 10787;
        } else if (uuid.compareTo(MODEL_NUMBER_CHAR) == 0) {
            return 10788;
        } else if (uuid.compareTo(SERIAL_NUMBER_CHAR) == 0) {
            return 10789;
        } else if (uuid.compareTo(FIRMWARE_REVISION_CHAR) == 0) {
            return 10790;
        } else if (uuid.compareTo(HARDWARE_REVISION_CHAR) == 0) {
            return 10791;
        } else if (uuid.compareTo(MANUFACTURER_NAME_CHAR) == 0) {
            return 10793;
        }

        return 0;
    }

    /**
     * Reads the characteristic for an info type produced by getInfoTypeForUuid, with 10793 allowed
     * before the descriptors are written. Returns false for unknown types or for a characteristic
     * initServices did not find.
     */
    @Override
    public boolean getDeviceInfo(int characteristicId) {
        // Check service existence
        if (this.allDescriptorsWritten == false
                && characteristicId != 10793) {
            return false;
        }

        // Prepare the GATT characteristic object
        BluetoothGattCharacteristic characteristic = null;
        if (characteristicId == 10787) {
            // SYSTEM_ID_CHAR
            characteristic = atrCharacteristic;
        } else if (characteristicId == 10788) {
            // MODEL_NUMBER_CHAR
            characteristic = cardStatusCharacteristic;
        } else if (characteristicId == 10789) {
            // SERIAL_NUMBER_CHAR
            characteristic = deviceInfoCharacteristic;
        } else if (characteristicId == 10790) {
            // FIRMWARE_REVISION_CHAR
            characteristic = systemIdCharacteristic;
        } else if (characteristicId == 10791) {
            // HARDWARE_REVISION_CHAR
            characteristic = controlCharacteristic;
        } else if (characteristicId == 10793) {
            // MANUFACTURER_NAME_CHAR
            characteristic = slotCharacteristic;
        } else {
            characteristic = null;
        }

        if (characteristic == null) {
            return false;
        }

        // Add the operation to read the associated characteristic
        BtOperation operation = new BtOperation((byte) 0, characteristic);
        mBtQueue.add(operation);
        processNextCommand();

        return true;
    }

    /**
     * The result arrives through the 99 case of processResponse.
     */
    @Override
    public boolean powerOffCard() {
        // Check service existence
        if (this.allDescriptorsWritten == false) {
            return false;
        }

        // Create a CCID command to power off the card
        CcidCommand cmd = new CcidCommand(
                (byte) 99, (byte) 0x81,
                ++sequenceNumber);
        mCcidQueue.add(cmd);

        return sendCommandPacket(buildCommandPacket(
                (byte) 99,
                (byte) 0x00,
                sequenceNumber,
                (byte) 0x00,
                null));
    }

    /**
     * The ATR, or an error code, arrives through the 98 case of processResponse.
     */
    @Override
    public boolean powerOnCard() {
        // Check service existence
        if (this.allDescriptorsWritten == false) {
            return false;
        }

        // Create a CCID command to power on the card
        CcidCommand cmd = new CcidCommand(
                (byte) 98, (byte) 0x80,
                ++sequenceNumber);
        mCcidQueue.add(cmd);

        // Command packet
        return sendCommandPacket(buildCommandPacket(
                (byte) 98,
                (byte) 0x00,
                sequenceNumber,
                (byte) 0x00,
                null));
    }

    /**
     * Sets the listener to notify the user when the battery level indicator
     * received.
     *
     * @param listener the battery level available listener
     */
    public void setOnBatteryLevelAvailableListener(
            OnBatteryLevelAvailableListener listener) {
        this.batteryLevelAvailableListener = listener;
    }

    /**
     * Sets the listener to notify the user when the battery level changed.
     *
     * @param listener the battery level change listener
     */
    public void setOnBatteryLevelChangeListener(
            OnBatteryLevelChangeListener listener) {
        this.batteryLevelChangeListener = listener;
    }

    /**
     * Starts a possibly chunked APDU, putting at most 256 bytes in the first packet. Example: 300
     * bytes sends 256 with level 0x01 and state SEND, leaving 44 for processTransmitState; 200
     * bytes sends everything with level 0x00 and goes straight to RECEIVE.
     */
    @Override
    public boolean transmitApdu(byte[] commandApdu) {
        // Verify the command APDU data
        if (commandApdu == null) {
            throw new IllegalArgumentException("The APDU is null.");
        }

        if (commandApdu.length == 0) {
            throw new IllegalArgumentException(
                    "The APDU length is equal to zero.");
        }

        // check service existence
        if (this.allDescriptorsWritten == false) {
            return false;
        }

        // Create a CCID transmit data command
        CcidCommand cmd = new CcidCommand(
                (byte) 111, (byte) 0x80,
                ++sequenceNumber);
        mCcidQueue.add(cmd);

        // Reset the buffer.
        this.apduBuffer = commandApdu.clone();
        // Chunk bookkeeping starts from the whole APDU; the clone above keeps later chunks
        // unaffected by changes to the caller's array.
        this.remainingApduLength = commandApdu.length;
        this.apduOffset = 0;
        this.apduResponseBuffer.reset();

        // Get the command byte data length
        int payloadLength = this.remainingApduLength;
        int level;
        if (this.remainingApduLength > 256) {
            payloadLength = 256;
            level = 0x01;
            this.transmitState = TransmitState.SEND;
        } else {
            level = 0x00;
            this.transmitState = TransmitState.RECEIVE;
        }

        // Command packet
        boolean result = sendCommandPacket(buildApduPacket(
                (byte) 111,
                (byte) 0x00,
                sequenceNumber,
                (byte) level,
                commandApdu,
                0,
                payloadLength));

        // Moves past the first chunk so that processTransmitState continues from apduOffset.
        this.remainingApduLength -= payloadLength;
        this.apduOffset += payloadLength;

        return result;
    }

    /**
     * Returns true only when a response APDU listener received the data.
     */
    @Override
    public final boolean sendPayloadWithType(byte[] responseData, int errorCode) {
        boolean handled = false;

        OnResponseApduAvailableListener listener = this.responseApduAvailableListener;
        if (listener != null) {
            listener.onResponseApduAvailable(this, responseData, errorCode);
            handled = true;
        }

        return handled;
    }

    /**
     * Wraps the escape bytes as the data of a type 107 command, whose reply reaches
     * sendEscapeDataWithType through processResponse. The authentication steps use it as well, so
     * it also needs the descriptors written.
     */
    @Override
    public boolean transmitEscapeCommand(byte[] command) {
        // Verify the command APDU data
        if (command == null) {
            throw new IllegalArgumentException("The escape command is null.");
        }

        if (command.length == 0) {
            throw new IllegalArgumentException(
                    "The escape command length is equal to zero.");
        }

        // Check service existence
        if (this.allDescriptorsWritten == false) {
            return false;
        }

        // Create a CCID escape command
        CcidCommand cmd = new CcidCommand(
                (byte) 107, (byte) 0x83,
                ++sequenceNumber);
        mCcidQueue.add(cmd);

        // Command packet
        return sendCommandPacket(buildCommandPacket(
                (byte) 107,
                (byte) 0x00,
                sequenceNumber,
                (byte) 0x00,
                command));
    }

    /**
     * While notifyFlag is false, escape replies are first checked as authentication replies by
     * bytes 0 and 3, and a reply too short to check fails authentication. Replies that are neither
     * start nor exchange replies, and every reply once notifyFlag is set, go to the escape
     * listener.
     */
    @Override
    public final boolean sendEscapeDataWithType(byte[] response, int errorCode) {
        // Handle authentication responses while not authenticated
        if (!notifyFlag) {
            // Validate
            if (response == null || response.length < 4) {
                synchronized (this) {
                    this.readState = 0;
                }

                OnAuthenticationCompleteListener listener = this.authenticationCompleteListener;
                if (listener != null) {
                    listener.onAuthenticationComplete(this, ERROR_AUTHENTICATION_FAILED);
                }

                return false;
            }

            if (response[0] == AUTH_START_RESPONSE[0]
                    && response[3] == AUTH_START_RESPONSE[3]) {
                byte[] plainData = new byte[16];

                // Validate state
                synchronized (this) {
                    // A start reply is accepted only right after finishOperation set state 1; a
                    // stray one is ignored without a callback.
                    if (this.readState != 1) {
                        return false;
                    }
                }

                // Needs bytes 5 to 20: the 16-byte card key block, which is decrypted under the
                // master key.
                if (response.length >= 21) {
                    // Get the encrypted card key
                    System.arraycopy(response, 5, plainData, 0, plainData.length);

                    // Decrypt and set card key
                    try {
                        this.cardKey = decryptAes(encryptedBuffer, plainData);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();

                        // Fail to decrypt card key
                        notifyFlag = false;
                        synchronized (this) {
                            this.readState = 0;
                        }

                        OnAuthenticationCompleteListener listener = this.authenticationCompleteListener;
                        if (listener != null) {
                            listener.onAuthenticationComplete(this, ERROR_AUTHENTICATION_FAILED);
                        }
                        return false;
                    }

                    // execute next
                    retryOperation();
                    // Returns false while the exchange is still pending; the listener hears only
                    // the final outcome.
                    return false;
                } else {
                    // Fail to start authentication
                    notifyFlag = false;
                    synchronized (this) {
                        this.readState = 0;
                    }

                    OnAuthenticationCompleteListener listener = this.authenticationCompleteListener;
                    if (listener != null) {
                        listener.onAuthenticationComplete(this, ERROR_AUTHENTICATION_FAILED);
                    }

                    return false;
                }
            } else if (response[0] == AUTH_EXCHANGE_RESPONSE[0]
                    && response[3] == AUTH_EXCHANGE_RESPONSE[3]) {
                byte[] sourceData = new byte[16];
                byte[] responseData = null;

                // Validate state
                synchronized (this) {
                    // An exchange reply counts only after retryOperation has set state 2.
                    if (this.readState != 2) {
                        return false;
                    }
                }

                // Fewer than 21 bytes cannot hold the 16-byte block at index 5, so authentication
                // fails.
                if (response.length < 21) {
                    // Fail to exchange encrypted random data
                    notifyFlag = false;
                    synchronized (this) {
                        this.readState = 0;
                    }

                    OnAuthenticationCompleteListener listener = this.authenticationCompleteListener;
                    if (listener != null) {
                        listener.onAuthenticationComplete(this, ERROR_AUTHENTICATION_FAILED);
                    }

                    return false;
                } else {
                    // Set source data
                    System.arraycopy(response, 5, sourceData, 0, sourceData.length);

                    // Decrypt the response data
                    try {
                        // The reader's block is decrypted under the master key and must equal the
                        // challenge that was sent.
                        responseData = decryptAes(encryptedBuffer, sourceData);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();

                        // Fail to decrypt random challenge data
                        notifyFlag = false;
                        synchronized (this) {
                            this.readState = 0;
                        }

                        OnAuthenticationCompleteListener listener = this.authenticationCompleteListener;
                        if (listener != null) {
                            listener.onAuthenticationComplete(this, ERROR_AUTHENTICATION_FAILED);
                        }

                        return false;
                    }

                    // Check the result of authentication
                    boolean result = Arrays.equals(randomChallenge, responseData);
                    // On a match notifyFlag becomes true, so every later command is encrypted and
                    // every later frame decrypted.
                    notifyFlag = result;
                    // On failure readState returns to 0 so authenticate can be called again. On
                    // success it stays at 2, and the session key becomes the first 8 card key
                    // bytes followed by the first 8 challenge bytes.
                    if (result == false) {
                        // Fail to exchange encrypted random data
                        synchronized (this) {
                            this.readState = 0;
                        }
                    } else {
                        // Copy card key and random challenge data to session key
                        System.arraycopy(cardKey, 0, sessionBuffer, 0, 8);
                        System.arraycopy(randomChallenge, 0, sessionBuffer, 8, 8);
                    }

                    // Report the result of the authentication
                    OnAuthenticationCompleteListener listener = this.authenticationCompleteListener;
                    if (listener == null) {
                        return false;
                    }

                    // The listener gets ERROR_SUCCESS only when the challenge matched.
                    int actualErrorCode = ERROR_AUTHENTICATION_FAILED;
                    if (result) {
                        actualErrorCode = ERROR_SUCCESS;
                    }
                    listener.onAuthenticationComplete(this, actualErrorCode);

                    return false;
                }
            }
        }

        // Call the listener (callback)
        boolean result = false;
        // Escape replies that are not part of authentication reach the escape listener together
        // with the error code from processResponse.
        OnEscapeResponseAvailableListener listener = this.escapeResponseAvailableListener;
        if (listener != null) {
            listener.onEscapeResponseAvailable(this, response, errorCode);
            result = true;
        }

        return result;
    }

    /**
     * Feeds one received packet to processResponse; returns false for null or empty input and
     * while a frame is still incomplete.
     */
    @Override
    public final boolean sendPayload(byte[] payload) {
        // Verify the data
        if (payload == null || payload.length == 0) {
            return false;
        }

        return processResponse(payload);
    }

    /**
     * Clears the busy flag, both queues and the sequence number. readState, notifyFlag, the
     * session key, transmitState and any partly reassembled frame keep their values.
     */
    @Override
    public final void reset() {
        synchronized (this) {
            mReaderBusy = false;
        }

        // Clear the queue
        if (mCcidQueue != null) {
            mCcidQueue.clear();
        }

        // Clear the queue
        if (mBtQueue != null) {
            mBtQueue.clear();
        }

        // Set to -1 so the next pre-increment yields 0.
        sequenceNumber = -1;
    }
}
