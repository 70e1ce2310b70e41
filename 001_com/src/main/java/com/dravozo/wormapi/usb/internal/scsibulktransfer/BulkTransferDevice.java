package com.dravozo.wormapi.usb.internal.scsibulktransfer;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Interface that a device has to implement in order to use
 * the SCSIBulkTransfer functionality.
 */
public interface BulkTransferDevice {
    /**
     * Returns the number of bytes read; a negative count is treated as failure.
     */
    int readFromDevice(@NonNull ByteBuffer data);
    /**
     * Returns the number of bytes written; callers compare it against the full expected length.
     */
    int writeToDevice(@NonNull ByteBuffer data);
    void resetDevice();
}
