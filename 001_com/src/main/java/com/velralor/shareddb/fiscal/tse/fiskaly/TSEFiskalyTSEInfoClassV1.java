/*
 * Jackson-bound holder of the remote TSS description: its key, certificate, counters and lifecycle
 * times.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

public class TSEFiskalyTSEInfoClassV1 {

    public String _env;
    public String _id;
    /**
     * Untyped Object fields take whatever JSON shape arrives, such as a map or a list.
     */
    public Object _links;
    public String _type;
    public String _version;

    public String certificate;
    public String certificate_serial;
    public String description;

    public Object metadata;

    public String public_key;
    public String signature_algorithm;
    public long signature_counter;
    public String signature_timestamp_format;
    public String state;
    public long time_creation;
    public long time_disable;
    public long time_init;
    public long transaction_counter;
    public String transaction_data_encoding;
}
