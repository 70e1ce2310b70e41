/*
 * Holds the log entry nested inside TSEFiskalyTSEDataClassV2.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

public class TSEFiskalyTSELogClassV1 {

    public String operation;
    public long timestamp;
    public String timestamp_format;


}
