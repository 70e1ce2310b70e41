package com.dravozo.wormapi.usb.internal.scsibulktransfer.commands;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WriteDataCommand implements SCSICommand {
    private final ByteBuffer transferData;
    private final short numBlocks;
    final private int blockOffset;

    /**
     * The data must be a whole number of 512-byte blocks, at most 65535 (33,553,920 bytes). The
     * offset must fit in 32 unsigned bits.
     */
    public WriteDataCommand(long blockOffset, ByteBuffer data) {
        // check if data length is valid
        if (data.capacity() % 512 != 0)
            throw new IllegalArgumentException("Invalid transfer data size.");

        // check if block offset fits into unsigned int
        if (blockOffset > 0xFFFFFFFFL)
            throw new IllegalArgumentException("Block offset out of bounds.");

        // check if data length fits in unsigned short
        final long numBlocksLong = data.capacity() / 512;
        if (numBlocksLong > 65535)
            throw new IllegalArgumentException("Number of blocks out of bounds.");

        // Keeps the low 32 bits; 0xFFFFFFFF becomes -1, and putInt still writes FF FF FF FF.
        this.blockOffset = (int) blockOffset;
        // 65535 becomes (short) -1, which putShort writes as FF FF.
        this.numBlocks = (short) numBlocksLong;
        this.transferData = data;
    }

    @Nullable
    @Override
    public ByteBuffer getTransferData() {
        return transferData;
    }

    /**
     * Writes a 10-byte WRITE(10) block. Byte 9 stays zero because the CBW buffer is zero-filled
     * first.
     */
    @Override
    public void writeCommand(ByteBuffer buffer) {
        buffer.order(ByteOrder.BIG_ENDIAN);

        // buffer[0]: operation
        buffer.put((byte) 0x2A);

        // buffer[1]: flags
        buffer.put((byte) 0x00); // clear everything
        // COULDDO: Set DPO

        // buffer[2,3,4,5]: 32 bit logical block address
        buffer.putInt(blockOffset);

        // buffer[6]: 8 bits reserved
        buffer.put((byte) 0x00);

        // buffer[7,8]: transfer length
        buffer.putShort(numBlocks);

        // buffer[9] is not written
    }

    @Override
    public int getCommandLength() {
        return 10;
    }

    @Override
    public boolean isTransferToDevice() {
        // Selects the host-to-device flag 0x00 in the CBW.
        return true;
    }
}
