/*
 * Jackson target for a client record of the signing service; metadata and state are skipped on
 * read, so their content needs no matching type.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class TSEFiskalyTSEClientInfoClassV1 {
    public String serial_number;
    public String _version;
    public long time_creation;
    public long time_update;
    public String _type;
    @JsonIgnore
    public Object metadata;
    @JsonIgnore
    public String state;
    public String _env;
    public String _id;
    public String tss_id;
}
