package eu.elnerex.mapi.opi.nl.util;

public class CrcCalculator {

    private CrcCalculator() {
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, start value 0xFFFF, most significant bit first) over
     * byteCount bytes of data from off, as two bytes, high byte first.
     */
    public static byte[] calculateCrc16CcittM(byte[] data, int off, int byteCount) {
        int crc = 0xFFFF;
        for (int i = off; i < off + byteCount; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
