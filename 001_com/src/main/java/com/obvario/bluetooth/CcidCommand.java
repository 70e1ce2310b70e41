/*
 * Holds a CCID message type and its flags byte, which cannot change after construction; this is
 * the element type of the reader's CCID command queue.
 */
package com.obvario.bluetooth;

/**
 * Queued CCID command.
 *
 */
final class CcidCommand {

    private byte messageType;
    private byte flags;

    /**
     * The middle argument is not stored, so only the message type and flags can be read back.
     */
    public CcidCommand(byte messageType, byte ignored, byte flags) {
        this.messageType = messageType;
        this.flags = flags;
    }

    public final byte getMessageType() {
        return messageType;
    }

    public final byte getFlags() {
        return flags;
    }
}
