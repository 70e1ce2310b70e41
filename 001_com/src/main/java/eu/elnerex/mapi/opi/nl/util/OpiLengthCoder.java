/*
 * Frames messages with a four-byte big-endian length prefix: encoding prepends the message length,
 * and decoding reads the prefix and then that many bytes. The byte-array decode wraps the array in
 * a stream, so both decodes share one path.
 */
package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.opi.nl.NetworkIo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class OpiLengthCoder implements Coder {

    @Override
    public byte[] decodeMessage(byte[] data) {

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        return decodeMessage(inputStream);
    }

    @Override
    public byte[] decodeMessage(InputStream stream) {
        byte[] result = new byte[0];

        byte[] lengthBytes = NetworkIo.fullRead(stream, 4);
        int length = java.nio.ByteBuffer.wrap(lengthBytes).getInt();

        // A zero or negative length reads no body and yields an empty array.
        if (length > 0) {
            result = NetworkIo.fullRead(stream, length);
        }

        return result;
    }

    @Override
    public byte[] encodeMessage(byte[] message) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            doEncodeMessage(message, baos);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }

    private void doEncodeMessage(byte[] message, ByteArrayOutputStream baos) throws IOException {
        // ByteBuffer writes big-endian, so a 300-byte message gets the prefix 00 00 01 2C.
        byte[] lengthBytes = ByteBuffer.allocate(4).putInt(message.length).array();

        baos.write(lengthBytes);
        baos.write(message);
    }
}
