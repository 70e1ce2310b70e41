/*
 * Talks to a Swissbit TSE that appears as files on a mounted storage volume under mPath.
 * readStatus parses the fixed-layout info file into a TSESissbitStatus. writeCmd writes a
 * length-prefixed command into the command file, then reads the same file back to get the device's
 * reply. Depending on the result code, it re-issues the command or sends a fetch command.
 * writeData places 512-byte blocks into a series of numbered data files. Each method catches
 * exceptions, logs them and returns null or false instead of throwing.
 */
package com.velralor.shareddb.fiscal.tse.swissbitusb.raw;

import android.content.Context;
import android.os.Environment;

import com.velralor.shareddb.fiscal.rksv.SmartCardUtil;
import com.velralor.shareddb.fiscal.tse.TSEUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

import me.jahnen.libaums.core.fs.UsbFile;

public class TSESwissbitInterface
{
    private static final String TAG = "TSESwissbitInterface";
    private static final String ACTION_USB_PERMISSION = "com.velralor.shareddb.fiscal.tse.swissbitusb.raw.USB_PERMISSION";
    private static final String COMMAND_FILE = "TSE_COMM.DAT";
    private static final String INFO_FILE = "TSE_INFO.DAT";
    /**
     * Prefix of the data file names; writeData appends a zero-padded three-digit number starting
     * at 001, so block 0 lands in TSE_TAR.001.
     */
    private static final String DATA_FILE = "TSE_TAR.";
    /**
     * Directory holding the command, info and data files; every method builds its file paths from
     * it.
     */
    private String mPath;

    private UsbFile mRoot = null;

    public TSESwissbitInterface(Context context)
    {
        Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // All file access goes through this fixed volume path.
        mPath = "/storage/5AFD-8706";
    }

    public TSESissbitStatus readStatus()
    {
        try
        {
            TSEUtils.LogD(TAG, "readStatus()");

            //Datei auslesen
            FileInputStream fis = new FileInputStream(mPath + File.separator + INFO_FILE);
            // Only one read of up to 512 bytes is made; bytes not filled by it stay zero, so
            // fields past a short read parse as zero.
            byte data[] = new byte[512];
            fis.read(data);
            fis.close();

            TSESissbitStatus status = new TSESissbitStatus();

            //Daten auslesen
            ByteBuffer bb = ByteBuffer.wrap(data);
            // Text fields are decoded with the platform default charset and keep any padding bytes
            // found in their fixed-width slots.
            status.Customization_Identifier = new String(data, 0, 4);  // 0x00
            status.Firmware_Type = new String(data, 4, 4);             // 0x04
            status.Firmware_ID = new String(data, 8, 4);                 // 0x08
            status.TSE_Capacity = bb.getInt(20);                    //0x14
            status.TSE_Current_Size = bb.getInt(24);                //0x18
            status.TSE_Security = bb.get(28);                        //0x1C
            status.TSE_Initialization_State = bb.get(29);            //0x1D
            status.Data_Import_Initialized = bb.get(30);
            status.Special_features = bb.get(31);
            status.Initial_Password_States = bb.get(32);            //0x20
            status.Time_Until_Next_Selftest = bb.getInt(36);            //0x24
            status.Started_Transactions = bb.getInt(40);                //0x28
            status.Max_Started_Transactions = bb.getInt(44);
            status.Created_Signatures = bb.getInt(48);                    //0x30
            status.Max_Signatures = bb.getInt(52);
            status.Registered_Clients = bb.getInt(56);                    //0x38
            status.Max_Registered_Clients = bb.getInt(60);
            status.Certificate_Expiration_Date = bb.getLong(64);        //0x40
            status.TAR_Export_Size = bb.getLong(72);                    //0x48
            // Hardware and software versions are kept as raw four-byte arrays rather than numbers.
            status.TSE_Hardware_Version = Arrays.copyOfRange(data, 80, 84);                    //0x50
            status.TSE_Software_Version = Arrays.copyOfRange(data, 84, 88);
            status.TSE_Form_Factor = new String(data, 88, 4);            //0x58
            status.Max_Time_Synchronization_Delay = bb.getInt(94);
            status.MAX_UPDATE_DELAY = bb.getInt(98);
            status.Last_Header_Block_Index = bb.getInt(102);
            status.TSE_Public_Key_Length = bb.get(106);            //0x6A
            status.TSE_Public_Key = new String(data, 107, 100);        //0x6B
            status.TSE_Serial_Number = new String(data, 256, 32);        //0x100
            status.TSE_Description = new String(data, 288, 128);        //0x120

            TSEUtils.LogD(TAG, "status: " + status);

            return status;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "readStatus()", e);
        }

        // Reached only when opening, reading or parsing the info file threw.
        return null;
    }

    /**
     * Write Command with one Retry, if command not completed/or response is available
     *
     * @param command Command to write to flashdrive
     *
     * @return Reponse Data
     */
    public TSESwissbitCommandResponse writeCmd(byte[] command)
    {
        return this.writeCmd(command, false);
    }

    /**
     * Write Data Block to Swissbit TSE
     *
     * @param data             Data Block
     * @param writeOffsetBlock Offset address, called Write Offset Block
     */
    public boolean writeData(byte[] data, long writeOffsetBlock)
    {
        try
        {
            // Each data file covers 0x200000 blocks of 512 bytes, that is 0x40000000 bytes.
            // Example: writeOffsetBlock 0x200001 gives file number 2 (TSE_TAR.002) and byte offset
            // 512 inside it.
            long offsetFile = (writeOffsetBlock % 0x200000) * 512;
            long offsetFileRest = 0;
            long dataBlockLength = data.length;
            long startFileNr = (writeOffsetBlock / 0x200000) + 1;
            String filename = DATA_FILE + (String.format("%03d", startFileNr));

            TSEUtils.LogD(TAG, "writeData(), filename: " + filename + ", offsetFile: " + offsetFile);

            //Open and write to file
            RandomAccessFile fos = new RandomAccessFile(mPath + File.separator + filename, "rw");
            fos.seek(offsetFile);

            // A data file holds at most 0x40000000 bytes; the rest goes to the next file
            if (dataBlockLength + offsetFile > 0x40000000)
            {
                // Bytes that still fit in the current file. Example: offsetFile 0x3FFFFE00 with
                // 1024 bytes of data leaves 512 bytes for this file and 512 for the next.
                offsetFileRest = 0x40000000 - offsetFile;

                byte[] dataPart1 = new byte[(int) (offsetFileRest)];
                byte[] dataPart2 = new byte[(int) (dataBlockLength - offsetFileRest)];

                System.arraycopy(data, 0, dataPart1, 0, dataPart1.length);
                System.arraycopy(data, dataPart1.length, dataPart2, 0, dataPart2.length);

                fos.write(dataPart1, 0, dataPart1.length);

                //Write 2nd File with second part
                String filename2 = DATA_FILE + (String.format("%03d", startFileNr + 1));
                // The second file is written from position 0, so the overflow part always starts
                // at the beginning of the next numbered file.
                RandomAccessFile fos2 = new RandomAccessFile(mPath + File.separator + filename2, "rw");
                fos2.write(dataPart2, 0, dataPart2.length);
                fos2.close();
            }
            else
            {
                fos.write(data, 0, data.length);
            }

            fos.close();

            // True only when every open, write and close finished without an exception.
            return true;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "writeData()", e);
        }

        return false;
    }

    /**
     * Write Command to Swissbit flashdrive and read its response
     *
     * @param command Command to write to flashdrive
     *
     * @return Reponse Data
     */
    private TSESwissbitCommandResponse writeCmd(byte[] command, boolean retry)
    {
        // Stays null if writing or reading the command file fails; if parsing fails after this
        // object is created, the partly filled response is returned.
        TSESwissbitCommandResponse response = null;

        try
        {
            TSEUtils.LogD(TAG, "writeCmd(): " + SmartCardUtil.byteArrayToHexString(command));

            //Open and write to file
            FileOutputStream fos = new FileOutputStream(mPath + File.separator + COMMAND_FILE);

            int length = command.length;

            // Command is prefixed with its length as two big-endian bytes
            byte[] newCommand = new byte[length + 2];
            // Example: a 300-byte command (0x012C) gets the prefix bytes 0x01, 0x2C.
            newCommand[0] = (byte) (length >> 8 & 0xFF);
            newCommand[1] = (byte) (length & 0xFF);
            System.arraycopy(command, 0, newCommand, 2, command.length);

            fos.write(newCommand);
            fos.close();

            //Dateien auslesen
            FileInputStream fis = new FileInputStream(mPath + File.separator + COMMAND_FILE);
            // The reply is read back from the same command file that was just written, at most 512
            // bytes of it.
            byte responseData[] = new byte[512];
            fis.read(responseData);
            fis.close();
            response = new TSESwissbitCommandResponse();
            ByteBuffer bb = ByteBuffer.wrap(responseData);

            response.Write_Index = bb.getInt(0);                                    //0x00
            response.Result_Code = bb.get(4);                                //0x04
            // Masking reads the length as unsigned, so 0xFFFF gives 65535 rather than -1. The text
            // starts at byte 7, so a length above 505 makes the String constructor throw, which
            // lands in the catch below.
            response.Command_Response_Length = bb.getShort(5) & 0xFFFF;                    //0x05
            int responseLength = response.Command_Response_Length;
            response.Command_Response = new String(responseData, 7, responseLength);    //0x07


            TSEUtils.LogD(TAG, "response: " + response);

            //Check command completed or response available
            //Retry only once
            if (response.Result_Code == (byte) 0xFE && retry == false)
            {
                TSEUtils.LogD(TAG, "Command not completed -> call again");
                // The nested call has retry set, so a second 0xFE is not re-issued; a command is
                // sent at most twice on this path and the nested result replaces the first.
                response = writeCmd(command, true);
            }
            else if (response.Result_Code == (byte) 0xFD)
            {
                TSEUtils.LogD(TAG, "ommand response available -> Fetch Command Response");
                // On 0xFD the two-byte command 0x83 0x00 is sent with retry false, so the fetch
                // itself may be repeated once on 0xFE; its response replaces the original one.
                ByteBuffer bbFetch = ByteBuffer.allocate(2);
                byte[] fetch = {(byte) 0x83, (byte) 0x00};
                bbFetch.put(fetch);
                response = writeCmd(bbFetch.array(), false);
            }
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "writeCmd()", e);
        }

        return response;
    }
}
