// Stand-in for msr.DecoderContext, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree
// holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package msr;

/** The tracks read from a magnetic stripe card. */
public class DecoderContext {
    public final int maxTracks;
    public final boolean raw;
    public Object track1;
    public Object track2;
    public Object track3;

    public DecoderContext(int maxTracks, boolean raw) {
        this.maxTracks = maxTracks;
        this.raw = raw;
    }

    /**
     * Copies one track from data, starting at offset, into track; with separated the track ends
     * at the next control byte (below 0x20). Returns the offset after the track.
     */
    public static int readTrack(byte[] track, byte[] data, int offset, boolean separated) {
        int i = offset;
        int n = 0;
        while (i < data.length && n < track.length) {
            if (separated && (data[i] & 0xFF) < 0x20) break;
            track[n++] = data[i++];
        }
        return separated ? i + 1 : i;
    }
}
