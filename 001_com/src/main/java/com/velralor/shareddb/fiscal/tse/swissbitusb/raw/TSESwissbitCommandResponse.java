/*
 * Carries one reply from TSESwissbitInterface.writeCmd: an outer result code, a declared length
 * and the reply text, from which the command methods take the command's own code.
 */
package com.velralor.shareddb.fiscal.tse.swissbitusb.raw;

import androidx.annotation.NonNull;

public class TSESwissbitCommandResponse
{
    public long Write_Index;
    public byte Result_Code;
    public int Command_Response_Length;
    public String Command_Response;


    /**
     * Result code 0xFF carries the command's own result in the last two characters of the response.
     */
    public Integer extractCommantResultCode()
    {
        // The slice ends at Command_Response_Length rather than at the string's own length and is
        // read as a decimal number, so length 4 with text "AB07" yields 7. A shorter text or a
        // non-digit ending throws to the caller.
        if (Result_Code == (byte)0xFF && Command_Response_Length >= 2 && Command_Response != null)
        {
            return Integer.parseInt(Command_Response.substring(Command_Response_Length - 2, Command_Response_Length));
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return      "Write_Index: " + Write_Index +
                "\nResult_Code: " + Result_Code +
                "\nCommand_Response_Length: " + Command_Response_Length +
                "\nCommand_Response: " + Command_Response;
    }
}
