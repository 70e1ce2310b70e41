/*
 * Jackson target for the V1 transaction record decoded from fiscalData; TSEFiskalySignaturePrint
 * reads its times, number, serials, QR data, log and signature.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class TSEFiskalyTSEDataClassV1 {
    public String certificate_serial;
    public String _version;
    public TSEFiskalyTSESignaturClassV1 signature;
    public long time_start;
    public long latest_revision;
    @JsonIgnore
    public Object _links;
    public long revision;
    public String client_id;
    public long time_end;
    public TSEFiskalyTSELogClassV1 log;
    public String _type;
    @JsonIgnore
    public Object schema;
    public String qr_code_data;
    @JsonIgnore
    public Object metadata;
    public long number;
    public String state;
    public String _env;
    public String _id;
    public String tss_id;
    public String client_serial_number;
}
