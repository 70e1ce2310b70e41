/*
 * Builds TSE commands as big-endian ByteBuffers and sends them through one TSESwissbitInterface,
 * reducing each reply to the command's own code with extractCommantResultCode. The Integer methods
 * return that code, or null when the reply carries none or when an exception occurs. The catch
 * blocks log through TSEUtils and never rethrow. InitializeTransaction instead yields a
 * transaction number or -1, and transferTransaction passes signed data to writeData and reports a
 * boolean. getStatus returns the interface's parsed status. All state lives in the interface
 * created by the constructor, so every call on one instance goes through the same interface
 * object.
 */
package com.velralor.shareddb.fiscal.tse.swissbitusb.raw;

import android.content.Context;

import com.velralor.shareddb.fiscal.tse.TSEUtils;

import java.nio.ByteBuffer;
import java.util.HashSet;

public class TSESwissbitCommands {

    private static final String TAG = "TSESwissbitCommands";

    private final TSESwissbitInterface mInterface;
    
    public TSESwissbitCommands(Context context) {
        mInterface = new TSESwissbitInterface(context);
    }
    
    public Integer loginUser(byte user, byte[] password)
    {
        TSEUtils.LogD(TAG, "loginUser()");
        try
        {
            // The buffer is a fixed 9 bytes: the user byte, the byte 5, then the password. A
            // password of up to 7 bytes fits, and a shorter one leaves zero bytes at the end. A
            // longer password overflows the buffer, and the catch turns that into null.
            ByteBuffer command = ByteBuffer.allocate(9);
            command.put(new byte[]{});
            command.put(user);
            command.put((byte)5);
            command.put(password);
            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            // The result is null unless the reply's outer code is 0xFF, so callers cannot tell a
            // missing code from a caught failure.
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "loginUser(), ret: " + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "loginUser()", e);
        }
        return null;
    }

    public Integer enableCTSS() {
        TSEUtils.LogD(TAG, "enableCTSS()");
        try
        {
            ByteBuffer command = ByteBuffer.allocate(2);
            command.put(new byte[]{});
            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "" + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "enableCTSS()", e);
        }
        return null;
    }
    
    public Integer disableCTSS() {
        TSEUtils.LogD(TAG, "disableCTSS()");

        try
        {
            ByteBuffer command = ByteBuffer.allocate(2);
            command.put(new byte[]{});
            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "" + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "disableCTSS()", e);
        }
        return null;
    }


    /**
     * Sends the current time as seconds since the epoch.
     */
    public Integer updateTime() {
        // Integer division truncates, so 1234999 ms becomes 1234 s.
        long timestamp = System.currentTimeMillis() / 1000l;
        TSEUtils.LogD(TAG, "updateTime(), timestamp: " + timestamp + "");

        
        try
        {
            // Ten bytes: two header bytes, then the seconds as an 8-byte big-endian long, which is
            // ByteBuffer's default order.
            ByteBuffer command = ByteBuffer.allocate(10);
            command.put(new byte[]{(byte)0x80, 0});
            command.putLong(timestamp);
            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "updateTime(), ret: " + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "updateTime()", e);
        }
        return null;
    }
    
    public Integer finilizeTransaction()
    {
        TSEUtils.LogD(TAG, "finilizeTransaction()");
        try
        {
            ByteBuffer command = ByteBuffer.allocate(2);
            command.put(new byte[]{(byte)0x95, 0});
            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "finilizeTransaction(), ret: " + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "finilizeTransaction()", e);
        }
        return null;
    }

    public TSESissbitStatus getStatus() {
        TSEUtils.LogD(TAG, "getStatus()");

        // Unlike the other methods, this call has no try block, so anything readStatus throws
        // reaches the caller. The log records only whether a status came back.
        TSESissbitStatus ret = mInterface.readStatus();
        TSEUtils.LogD(TAG, "getStatus(), ret: " + (ret != null));
        return ret;
    }

    /**
     * Sends a transaction command; on success the transaction number from the response is returned, else -1.
     */
    public long InitializeTransaction(String clientId, TransactionType type, long startTS, String processData, long counter)
    {
        TSEUtils.LogD(TAG, "InitializeTransaction(), clientID: " + clientId);

        try
        {
            // Both lengths count characters, while getBytes() writes bytes in the platform
            // charset. The layout stays consistent only when every character encodes as one byte.
            // clientId must also stay under 128 characters, because the cast to byte turns larger
            // lengths negative.
            byte clientIDLen = (byte)clientId.length();
            long process_data_len = processData.length();
            // The size covers 2 header bytes, the type byte, the length byte, the id, three longs
            // (24 bytes), the data and one trailing long (8 bytes). For clientId "POS1" and empty
            // processData that is 4 + 28 + 0 + 8 = 40 bytes.
            ByteBuffer command = ByteBuffer.allocate((int)(clientIDLen+28+process_data_len+8L));
            command.put(new byte[]{(byte)0x90, 0});

            command.put((byte)type.value);
            command.put(clientIDLen);
            command.put(clientId.getBytes());

            command.putLong(startTS);
            command.putLong(counter);
            command.putLong(process_data_len);
            // With empty processData only its zero length is written, and no data bytes follow.
            if (process_data_len > 0)
                command.put(processData.getBytes());

            command.putLong(0l);
            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "InitializeTransaction(), ret: " + ret);
            // A null code unboxes here and throws, and the catch turns that into -1. On code 0 the
            // whole response text is parsed as the transaction number, so a non-numeric reply also
            // ends in -1.
            if (ret == 0)
                return Long.parseLong(response.Command_Response);
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "InitializeTransaction()", e);
        }
        return -1;
    }

    public boolean transferTransaction(String clientId, String signedTransactionData, long omitZ) {
        TSEUtils.LogD(TAG, "transferTransaction(), clientID: " + clientId);
        boolean ret;
        try
        {
            // The data goes out as platform-charset bytes, with omitZ passed through unchanged.
            // clientId is only logged, and any exception becomes false.
            ret = mInterface.writeData(signedTransactionData.getBytes(), omitZ);
            TSEUtils.LogD(TAG, "transferTransaction(), ret: " + ret);
        }
        catch (Exception e)
        {
            ret = false;
            TSEUtils.LogE(TAG, "transferTransaction()", e);
        }
        return ret;
    }

    /**
     * The value is written as the single type byte of the InitializeTransaction command.
     */
    public enum TransactionType
    {
        Start(0),
        Update(1),   
        Finish(2);
        private int value;
        private TransactionType(int value) {
            this.value = value;
        }
    }

    public Integer deregisterClient(String clientID)
    {
        TSEUtils.LogD(TAG, "deregisterClient(), clientID: " + clientID);
        try
        {
            byte clientIDLen = (byte)clientID.length();
            // Sized 3 plus the id length, with the length byte and the id bytes written in. The
            // same one-byte-per-character and under-128 limits as in InitializeTransaction apply.
            ByteBuffer command = ByteBuffer.allocate(3+clientIDLen);
            command.put(new byte[]{});
            command.put(clientIDLen);
            command.put(clientID.getBytes());
            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "deregisterClient(), ret: " + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "deregisterClient()", e);
        }
        return null;
    }

    public Integer registerClient(String clientID)
    {
        TSEUtils.LogD(TAG, "registerClient(), clientID: " + clientID);
        try
        {
            byte clientIDLen = (byte)clientID.length();
            // Uses the same length-prefixed id layout as deregisterClient, with the same limits.
            ByteBuffer command = ByteBuffer.allocate(3+clientIDLen);
            command.put(new byte[]{});
            command.put(clientIDLen);
            command.put(clientID.getBytes());

            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "registerClient(), ret: " + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "registerClient()", e);
        }
        return null;
    }

    /**
     * Reads the registered client ids in chunks of 16; each response starts with a count byte
     * followed by 31-byte client id entries.
     */
    public HashSet<String> listClients()
    {
        TSEUtils.LogD(TAG, "listClients()");
        try
        {
            HashSet<String> clients = new HashSet<String>();
            // listOffsets is sent as a 4-byte big-endian int and moves by 16 each round. Another
            // page is fetched only when the current one reports at least 16 entries, so 20 clients
            // take two calls, at offsets 0 and 16.
            int listOffsets = 0;
            boolean getNext = false;
            do
            {
                ByteBuffer command = ByteBuffer.allocate(6);
                command.put(new byte[]{});
                command.putInt(listOffsets);
                TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
                // Any code other than 0 aborts the whole listing with null and drops the ids
                // already gathered. A null code unboxes and throws, which the catch also turns
                // into null.
                if (response.extractCommantResultCode() != 0)
                    return null;

                byte[] commandResponse = response.Command_Response.getBytes("ASCII");
                ByteBuffer responseBuffer = ByteBuffer.wrap(commandResponse);
                // The first response byte is the entry count. It is signed, so a value above 127
                // reads negative, the loop runs zero times and paging stops.
                int counter = responseBuffer.get(commandResponse, 0, 1).array()[0];
                getNext = counter >= 16;

                for(int i = 0; i < counter; i++)
                {
                    // Entry i spans 31 bytes starting at 1 + i*31, so a count of 3 puts the ids at
                    // offsets 1, 32 and 63. A reply too short for the count throws, which ends in
                    // null. The HashSet drops duplicate ids.
                    String clientId = new String(commandResponse, 1+(i*31), 31);
                    clients.add(clientId);
                    TSEUtils.LogD(TAG, "Client: " + clientId);
                }
                listOffsets+=16;
            }while (getNext);

            return clients;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "listClients()", e);
        }
        return null;
    }


    public Integer selfTest(String runSelfTest)
    {
        TSEUtils.LogD(TAG, "selfTest(), clientID: " + runSelfTest);
        try
        {
            // The string's character count becomes the single length byte, followed by the
            // string's bytes, in a buffer of 3 plus that length.
            byte test = (byte)runSelfTest.length();

            ByteBuffer command = ByteBuffer.allocate(3+test);
            command.put(new byte[]{});
            command.put(test);
            command.put(runSelfTest.getBytes());  //TODO: why is that a string here?

            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "selfTest(), ret: " + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "selfTest()", e);
        }
        return null;
    }



    public Integer initializeTSE()
    {
        TSEUtils.LogD(TAG, "initializeTSE()");
        try
        {
            ByteBuffer command = ByteBuffer.allocate(2);
            command.put(new byte[]{});
            TSESwissbitCommandResponse response = mInterface.writeCmd(command.array());
            Integer ret = response.extractCommantResultCode();
            TSEUtils.LogD(TAG, "initializeTSE(), ret: " + ret);
            return ret;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "initializeTSE()", e);
        }
        return null;
    }


}
