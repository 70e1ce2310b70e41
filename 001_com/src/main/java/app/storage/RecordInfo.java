/*
 * Records a size, a sequence number, three timestamps and a label, each set once by the
 * constructor. The Date references are stored as passed, so later changes the caller makes to
 * those objects show through.
 */
package app.storage;

import java.util.Date;

public final class RecordInfo {
    public final float size;
    public final long sequence;
    public final Date createdAt;
    public final Date modifiedAt;
    public final Date accessedAt;
    public final String label;

    public RecordInfo(float size, long sequence, Date createdAt,
                      Date modifiedAt, Date accessedAt, String label) {
        this.size = size;
        this.createdAt = createdAt;
        this.modifiedAt = modifiedAt;
        this.accessedAt = accessedAt;
        this.sequence = sequence;
        this.label = label;
    }
}
