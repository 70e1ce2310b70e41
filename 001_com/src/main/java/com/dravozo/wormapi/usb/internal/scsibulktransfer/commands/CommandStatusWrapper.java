/*
 * Decodes a 13-byte status block in little-endian order, checking its signature and keeping only
 * the tag and the status byte; the residue field is read and dropped.
 */
package com.dravozo.wormapi.usb.internal.scsibulktransfer.commands;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Command Status Wrapper (CSW) of the USB mass storage bulk-only transport.
 */
public class CommandStatusWrapper {
    public enum Status {
        CommandPassed,
        CommandFailed,
        PhaseError,
        Unknown,
    }

    private final int tag;
    private final Status status;

    public CommandStatusWrapper(ByteBuffer buffer) throws IOException {
        // set little endian + check size
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Fewer than 13 remaining bytes are rejected before any field is read.
        if (buffer.remaining() < 13) throw new IOException("Invalid CSW (not enough bytes)");

        // check signature
        if (buffer.getInt() != 0x53425355) throw new IOException("Invalid CSW (invalid signature).");

        // get remaining fields
        this.tag = buffer.getInt(); // tag
        // Read only to move the buffer position on to the status byte.
        buffer.getInt(); // dCSWDataResidue

        this.status = parseStatus(buffer.get()); // status
    }

    @NonNull
    private Status parseStatus(byte status) {
        // Status bytes 0, 1 and 2 map to the three named states, and any other value throws
        // IllegalArgumentException.
        switch (status) {
            case 0:
                return Status.CommandPassed;
            case 1:
                return Status.CommandFailed;
            case 2:
                return Status.PhaseError;
            default:
                throw new IllegalArgumentException("Invalid status code: " + status);
        }
    }

    @NonNull
    public Status getStatus() {
        return status;
    }

    public int getTag() {
        return tag;
    }
}
