/*
 * Wraps each message in a frame of two marker bytes, a zero byte, a channel byte, a four-byte
 * big-endian length, the message and a two-byte CRC, and removes that frame again on decode. The
 * channel is picked from the message text, and the CRC covers the header and the message.
 */
package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.opi.nl.NetworkIo;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class OpiNlCoder implements Coder {

    private static final byte MARKER_BYTE_ONE = (byte) 0xff;
    private static final byte MARKER_BYTE_TWO = (byte) 0xfa;
    private static final byte DEVICE_CHANNEL = 2;
    private static final byte SERVICE_CHANNEL = 1;

    private static final int MARKER_OFFSET = 0;
    private static final int CHANNEL_OFFSET = 2;
    private static final int LENGTH_OFFSET = 4;
    private static final int MESSAGE_OFFSET = 8;
    private static final int HEADER_LENGTH = 8;
    private static final int FOOTER_LENGTH = 2;
    private static final int HEADER_AND_FOOTER_LENGTH = HEADER_LENGTH + FOOTER_LENGTH;

    @Override
    public byte[] decodeMessage(byte[] data) {

        // Strips by position only: the body runs from offset 8 to two bytes before the end, sized
        // from the array length rather than the length field, so a 15-byte frame yields 5 bytes;
        // fewer than ten bytes gives a negative size and throws.
        int messageLength = data.length - HEADER_AND_FOOTER_LENGTH;
        byte[] messageBytes = new byte[messageLength];
        System.arraycopy(data, MESSAGE_OFFSET, messageBytes, 0, messageLength);

        return messageBytes;

    }

    @Override
    public byte[] decodeMessage(InputStream stream) {
        // Read marker and channel bytes
        NetworkIo.fullRead(stream, 4);

        byte[] lengthBytes = NetworkIo.fullRead(stream, 4);
        int length = java.nio.ByteBuffer.wrap(lengthBytes).getInt();

        // The length field decides how much body to read, and the two CRC bytes after it are read
        // and dropped so the stream ends up at the next frame.
        byte[] result = NetworkIo.fullRead(stream, length);

        // CRC
        NetworkIo.fullRead(stream, 2);

        return result;
    }

    @Override
    public byte[] encodeMessage(byte[] message) {
        // We need to convert from our original message, to one that has:
        //
        // 0xff 0xfa 0x00 0x# <LEN1> <LEN2> <LEN3> <LEN4> <MESSAGE> <CRC1> <CRC2>

        ByteBuffer messageLength = ByteBuffer.allocate(4);
        messageLength.putInt(message.length);

        byte[] lengthBytes = messageLength.array();

        int numberOfBytes = message.length + HEADER_AND_FOOTER_LENGTH;

        byte[] result = new byte[numberOfBytes];

        result[0] = MARKER_BYTE_ONE;
        result[1] = MARKER_BYTE_TWO;
        result[2] = 0;
        result[3] = determineChannel(message);

        System.arraycopy(lengthBytes, 0, result, LENGTH_OFFSET, lengthBytes.length);
        System.arraycopy(message, 0, result, MESSAGE_OFFSET, message.length);

        // The CRC runs over the first length+8 bytes, header included, and fills the last two
        // positions; for a 5-byte message it covers bytes 0 to 12 and lands at 13 and 14.
        byte[] crcBytes = calculateCrc(result, 0, message.length + HEADER_LENGTH);

        System.arraycopy(crcBytes, 0, result, message.length + HEADER_LENGTH, FOOTER_LENGTH);

        return result;
    }

    private byte determineChannel(byte[] message) {
        String messageAsString = new String(message);

        // Text containing a DeviceRequest or DeviceResponse start tag goes on channel 2 and
        // everything else on channel 1; the bytes are decoded with the platform default charset.
        return messageAsString.contains("<DeviceResponse") || messageAsString.contains("<DeviceRequest")
                ? DEVICE_CHANNEL
                : SERVICE_CHANNEL;
    }

    private byte[] calculateCrc(byte[] frame, int off, int byteCount) {
        return CrcCalculator.calculateCrc16CcittM(frame, off, byteCount);
    }
}
