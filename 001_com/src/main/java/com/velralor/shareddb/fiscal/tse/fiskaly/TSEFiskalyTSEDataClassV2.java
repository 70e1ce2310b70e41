/*
 * Plain data holder that Jackson fills through its public fields from one signed record of the
 * remote TSS service, with the nested log and signature objects bound to TSEFiskalyTSELogClassV1
 * and TSEFiskalyTSESignaturClassV1.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class TSEFiskalyTSEDataClassV2
{

    public String _env;
    public String _id;
    public @JsonIgnore Object _links;
    public String _type;
    public String _version;

    public String client_id;
    public String client_serial_number;
    public TSEFiskalyTSELogClassV1 log;
    public long latest_revision;
    public @JsonIgnore Object metadata;
    public long number;
    public String qr_code_data;

    public long revision;

    public @JsonIgnore Object schema;
    public TSEFiskalyTSESignaturClassV1 signature;
    public String state;

    public long time_end;
    public long time_start;

    public String tss_id;
    public String tss_serial_number;


}
