/*
 * Runs one SCSI command over a bulk-only USB link in three phases: a 31-byte command block wrapper
 * is built and written, any data buffer attached to the command is written or read, and a 13-byte
 * status wrapper is read and checked. The two wrapper buffers are reused across calls and the tag
 * counter advances once per attempt, so sendCommand is synchronized to keep attempts from
 * interleaving. An IOException in any phase becomes WORM_ERROR_IO, after which the device is reset
 * and, if requested, the command is tried again.
 */
package com.dravozo.wormapi.usb.internal.scsibulktransfer;

import com.dravozo.wormapi.WormError;
import com.dravozo.wormapi.usb.internal.scsibulktransfer.commands.CommandStatusWrapper;
import com.dravozo.wormapi.usb.internal.scsibulktransfer.commands.SCSICommand;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.Arrays;

public class SCSIBulkTransfer {
    /**
     * Upper bound on attempts per sendCommand call, counting the first one.
     */
    private static final int MAX_RETRIES = 5;

    // CBW and CSW buffers
    private final ByteBuffer cbwBuffer = ByteBuffer.allocate(31);
    /**
     * Wrapper lengths are fixed at 31 and 13 bytes, and the write and read checks below compare
     * against exactly these sizes.
     */
    private final ByteBuffer cswBuffer = ByteBuffer.allocate(13);

    /**
     * Incremented once per attempt, so a retry gets a fresh tag, and the status wrapper must echo
     * the tag of the current attempt.
     */
    private int tagCounter = 0;
    private final BulkTransferDevice device;


    public SCSIBulkTransfer(BulkTransferDevice device) {
        this.device = device;
    }

    private void receiveAndCheckCSW(int tag) throws IOException {
        // clear buffer
        ((Buffer) cswBuffer).clear();
        Arrays.fill(cswBuffer.array(), (byte) 0);

        // read data
        final int bytesRead = this.device.readFromDevice(cswBuffer);
        // A short status read fails the attempt before any decoding.
        if (bytesRead != 13) {
            throw new IOException(MessageFormat.format("Command Error: Reading CSW failed ({0}).", bytesRead));
        }

        // decode CSW
        final CommandStatusWrapper csw = new CommandStatusWrapper(cswBuffer);

        // check CSW status
        if (csw.getTag() != tag) {
            throw new IOException("Command failed: Wrong CSW tag.");
        }

        if (csw.getStatus() != CommandStatusWrapper.Status.CommandPassed) {
            throw new IOException(MessageFormat.format("Command failed ({0}).", csw.getStatus()));
        }
    }

    private void receiveDeviceData(ByteBuffer transferData) throws IOException {
        // Keeps reading until the summed byte counts reach the buffer capacity, because one read
        // may return only part of the data; a negative count aborts the attempt.
        for (int i = 0; i < transferData.capacity(); ) {
            final int bytesRead = device.readFromDevice(transferData);

            if (bytesRead < 0)
                throw new IOException("Reading transfer data failed.");

            i += bytesRead;
        }
    }


    private WormError sendCommandAndDoTransfer(SCSICommand command) {
        try {
            // each command has a corresponding tag
            final int tag = tagCounter++;

            // send command to device
            sendCommandBlock(command, tag);

            // send or receive data
            final ByteBuffer transferData = command.getTransferData();
            if(transferData != null) {
                if (command.isTransferToDevice()) {
                    sendDataToDevice(transferData);
                } else {
                    receiveDeviceData(transferData);
                }
            }

            // receive status
            receiveAndCheckCSW(tag);

            return WormError.WORM_ERROR_NOERROR;
        } catch (IOException e) {
            return WormError.WORM_ERROR_IO;
        }
    }

    private void sendCommandBlock(SCSICommand command, int tag) throws IOException {
        // setup CBW
        writeCommandBlockWrapper(command, tag);

        // write command to CBW
        command.writeCommand(cbwBuffer);

        // send CBW to device
        if (this.device.writeToDevice(cbwBuffer) != 31)
            throw new IOException("Writing CBW failed.");
    }

    private void sendDataToDevice(ByteBuffer transferData) throws IOException {
        if (this.device.writeToDevice(transferData) != transferData.capacity())
            throw new IOException("Writing transfer data failed.");
    }

    /**
     * Initializes @see cbwBuffer with the supplied parameters.
     */
    private void writeCommandBlockWrapper(SCSICommand command, int tag) {
        // clear buffer
        ((Buffer) cbwBuffer).clear();
        Arrays.fill(cbwBuffer.array(), (byte) 0);

        // initialize CBW with the parameters
        cbwBuffer.order(ByteOrder.LITTLE_ENDIAN);
        cbwBuffer.putInt(0x43425355); // write signature
        cbwBuffer.putInt(tag); // write tag
        // Transfer length is the full buffer capacity, or zero when the command has no data phase.
        cbwBuffer.putInt(command.getTransferData() != null ? command.getTransferData().capacity() : 0); // write transfer length
        // 0x80 marks a device-to-host transfer and 0x00 a host-to-device one.
        cbwBuffer.put(command.isTransferToDevice() ? (byte) 0x00 : (byte) 0x80);  // bmCBWFlags
        cbwBuffer.put((byte) 0x00); // bCBWLUN
        cbwBuffer.put((byte) command.getCommandLength()); // bCBWCBLength
    }

    public synchronized WormError sendCommand(SCSICommand command, boolean onRetryCallback) {
        WormError error = WormError.WORM_ERROR_NOERROR;

        // send command. If onRetryCallback is set to true, try again in case of IO errors.
        for (int i = 0; i < MAX_RETRIES; i++) {
            error = sendCommandAndDoTransfer(command);
            if (error == WormError.WORM_ERROR_NOERROR) return error;

            // reset device in case there was an IO error
            this.device.resetDevice();

            // Without retry the error is returned after a single reset; with retry there are up to
            // MAX_RETRIES attempts, each failure followed by a reset, and the last error is
            // returned.
            if (!onRetryCallback) return error;
        }

        return error;
    }
}
