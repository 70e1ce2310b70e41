/*
 * Holds one print entry for a product or product option, keyed by master and slave ids with a gang
 * and a mode.
 */
package com.velralor.pos.common;

import androidx.annotation.NonNull;

public class CPrinterProductEntry implements Comparable<CPrinterProductEntry> {
    public static final int TYPE_PRODUCT = 0;
    public static final int TYPE_PRODUCT_OPTION = 1;

    public int mType;
    public long mMasterId;
    public long mSlaveId;
    public long mGangId;
    /**
     * The constructor does not set this, so it stays 0 until assigned.
     */
    public long mPrimaryErzeugerId;
    public int mMode;

    public CPrinterProductEntry(long aMasterId, long aSlaveId, int aType, long aGangId, int aMode) {
        mMasterId = aMasterId;
        mSlaveId = aSlaveId;
        mType = aType;
        mGangId = aGangId;
        mMode = aMode;
    }

    @Override
    public int compareTo(@NonNull CPrinterProductEntry object) {
        // Orders by mType only, so products (0) sort before options (1), and entries of equal type
        // compare as 0 whatever their ids.
        return Integer.valueOf(mType).compareTo(object.mType);
    }
}
