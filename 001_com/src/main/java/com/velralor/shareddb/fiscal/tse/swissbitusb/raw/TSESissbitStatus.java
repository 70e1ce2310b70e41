/*
 * Holds one status report of the TSE, as returned by TSESwissbitInterface.readStatus through
 * TSESwissbitCommands.getStatus. Every field is public and set from outside the class. The class
 * itself interprets only TSE_Security: isCTSSEnabled, selfTestPassed and validTime each test one
 * of its low three bits. toString renders most fields as labelled lines for logging.
 */
package com.velralor.shareddb.fiscal.tse.swissbitusb.raw;

import androidx.annotation.NonNull;

public class TSESissbitStatus {
    public String Customization_Identifier;
    public String Firmware_Type;
    public String Firmware_ID;
    public String RFU1;
    public long TSE_Capacity;
    public long TSE_Current_Size;


    public byte TSE_Security;   //bit mapped 0: valid time  1: self test passed  2: CTSS enabled
    public byte TSE_Initialization_State;
    public byte Data_Import_Initialized;
    public byte Special_features;


    public byte Initial_Password_States;
    public String RFU2;


    public long Time_Until_Next_Selftest;
    public long Started_Transactions;
    public long Max_Started_Transactions;
    public long Created_Signatures;
    public long Max_Signatures;
    public long Registered_Clients;
    public long Max_Registered_Clients;
    public long Certificate_Expiration_Date;
    public long TAR_Export_Size;
    public byte[] TSE_Hardware_Version;
    public byte[] TSE_Software_Version;
    public String TSE_Form_Factor;
    public String RFU3;
    public long Max_Time_Synchronization_Delay;
    public long MAX_UPDATE_DELAY;
    public long Last_Header_Block_Index;
    /**
     * A signed byte, so a stored length above 127 reads as negative here.
     */
    public byte TSE_Public_Key_Length;
    public String TSE_Public_Key;
    public String RFU4;
    public String TSE_Serial_Number;
    public String TSE_Description;
    public String RFU5;

    /**
     * Tests bit 2 (mask 4): TSE_Security 0x05 gives 5 & 4 = 4, so the result is true. The byte's
     * sign does not matter, because promotion to int only sets high bits: (byte)0x87 still gives
     * 4.
     */
    public boolean isCTSSEnabled() {
        return (TSE_Security & (1 << 2)) == 4;
    }

    /**
     * Tests bit 1 (mask 2): for 0x05, 5 & 2 = 0, so the result is false even though the other two
     * bits are set.
     */
    public boolean selfTestPassed() {
        return (TSE_Security & (1 << 1)) == 2;
    }

    /**
     * Tests bit 0 (mask 1): 0x05 & 1 = 1, so the result is true.
     */
    public boolean validTime() {
        return (TSE_Security & (1 << 0)) == 1;
    }

    /**
     * Each labelled value starts on its own line. A null String field prints as the text null
     * through concatenation, so the result is never null.
     */
    @NonNull
    @Override
    public String toString() {
        return  "Customization_Identifier: " + Customization_Identifier +
                "\nFirmware_Type: " + Firmware_Type +
                RFU1 +
                "\nTSE_Capacity: " + TSE_Capacity +
                "\nTSE_Current_Size: " + TSE_Current_Size +
                "\nTSE_Security: " + TSE_Security +
                "\nTSE_Initialization_State: " + TSE_Initialization_State +
                "\nData_Import_Initialized: " + Data_Import_Initialized +
                "\nSpecial_features: " + Special_features +
                "\nInitial_Password_States: " + Initial_Password_States +
                RFU2 +

                "\nTime_Until_Next_Selftest: " + Time_Until_Next_Selftest +
                "\nStarted_Transactions: " + Started_Transactions +
                "\nMax_Started_Transactions: " + Max_Started_Transactions +
                "\nCreated_Signatures: " + Created_Signatures +
                "\nMax_Signatures: " + Max_Signatures +
                "\nRegistered_Clients: " + Registered_Clients +
                "\nMax_Registered_Clients: " + Max_Registered_Clients +
                "\nCertificate_Expiration_Date: " + Certificate_Expiration_Date +
                "\nTAR_Export_Size: " + TAR_Export_Size +
                "\nTSE_Hardware_Version: " + TSE_Hardware_Version +
                "\nTSE_Software_Version: " + TSE_Software_Version +
                "\nTSE_Form_Factor: " + TSE_Form_Factor +
                RFU3 +
                "\nMax_Time_Synchronization_Delay: " + Max_Time_Synchronization_Delay +
                "\nMAX_UPDATE_DELAY: " + MAX_UPDATE_DELAY +

                "\nLast_Header_Block_Index: " + Last_Header_Block_Index +
                "\nTSE_Public_Key_Length: " + TSE_Public_Key_Length +
                "\nTSE_Public_Key: " + TSE_Public_Key +
                RFU4 +
                "\nTSE_Serial_Number: " + TSE_Serial_Number +
                "\nTSE_Description: " + TSE_Description +
                RFU5;
    }
}
