/*
 * Holds the signature nested inside TSEFiskalyTSEDataClassV2.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

public class TSEFiskalyTSESignaturClassV1 {

    public String algorithm;
    public long counter;
    public String public_key;
    public String value;


}
