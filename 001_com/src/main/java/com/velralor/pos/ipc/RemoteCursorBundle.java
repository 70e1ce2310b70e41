package com.velralor.pos.ipc;

import android.database.CrossProcessCursorWrapper;

/**
 * The cursor handed to other apps while a database loads, together with the wrapper it was filled
 * from, so that both can be closed.
 */
public class RemoteCursorBundle {
    public final POSCursor mPOSCursor;
    public final CrossProcessCursorWrapper mCrossProcessCursorWrapper;

    public RemoteCursorBundle(POSCursor posCursor, CrossProcessCursorWrapper crossProcessCursorWrapper) {
        mPOSCursor = posCursor;
        mCrossProcessCursorWrapper = crossProcessCursorWrapper;
    }
}
