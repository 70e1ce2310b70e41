package com.dravozo.wormapi.usb.internal.scsibulktransfer.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Implementations fill the command block of a CBW. The transfer buffer's capacity, not its
 * remaining bytes, sets the announced and expected data length.
 */
public interface SCSICommand {
    /**
     * Returns null if command doesn't send or receive data.
     */
    @Nullable
    ByteBuffer getTransferData();

    /**
     * Write command to buffer.
     */
    void writeCommand(@NonNull ByteBuffer buffer);

    /**
     * Returns the command's length. Used for the CBW.
     */
    int getCommandLength();

    /**
     * Returns true if data will be sent to the device,
     * false if data will be received from the device.
     */
    boolean isTransferToDevice();
}
