// Stand-in for a MIFARE Ultralight NFC tag held to the device's reader (the NFC service's tag binder, android.nfc.INfcTag):
// 16 pages of 4 bytes reached by the tag's READ (0x30) and WRITE (0xA2) commands; no NDEF, no other technology.
package nfc.tag;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import java.util.Arrays;

public class MifareUltralightTag extends INfcTag.Stub {
    /** The tag's memory, page n at bytes 4n .. 4n+3. */
    public final byte[] memory = new byte[64];

    /** The tag as the reader reports it: NFC-A (1) and MIFARE Ultralight (9), an NXP serial number. */
    public Tag discover() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Tag tag = new Tag(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, new int[]{1, 9}, new Bundle[]{nfcA, new Bundle()}, 1, 0L, this);
        tag.setConnectedTechnology(9); // as connect() leaves it: Robolectric's BasicTagTechnology.connect only sets its own flag
        return tag;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        int page = data[1] & 0xff;
        if ((data[0] & 0xff) == 0x30) // READ: four pages
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, Arrays.copyOfRange(memory, page * 4, page * 4 + 16));
        System.arraycopy(data, 2, memory, page * 4, 4); // WRITE one page
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{0x0a});
    }

    @Override public int connect(int handle, int technology) { return 0; }
    @Override public int reconnect(int handle) { return 0; }
    @Override public int[] getTechList(int handle) { return new int[]{1, 9}; }
    @Override public boolean isNdef(int handle) { return false; }
    @Override public boolean isPresent(int handle) { return true; }
    @Override public NdefMessage ndefRead(int handle) { return null; }
    @Override public int ndefWrite(int handle, NdefMessage msg) { return -1; }
    @Override public int ndefMakeReadOnly(int handle) { return -1; }
    @Override public boolean ndefIsWritable(int handle) { return false; }
    @Override public int formatNdef(int handle, byte[] key) { return -1; }
    @Override public Tag rediscover(int handle) { return discover(); }
    @Override public int setTimeout(int technology, int timeout) { return 0; }
    @Override public int getTimeout(int technology) { return 618; }
    @Override public void resetTimeouts() { }
    @Override public boolean canMakeReadOnly(int ndefType) { return false; }
    @Override public int getMaxTransceiveLength(int technology) { return 253; }
    @Override public boolean getExtendedLengthApdusSupported() { return false; }
    @Override public boolean isTagUpToDate(long cookie) { return true; }
}
