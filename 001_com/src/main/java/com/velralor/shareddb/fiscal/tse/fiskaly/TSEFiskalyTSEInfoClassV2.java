/*
 * Jackson-bound holder of the remote TSS description that adds client and active-transaction
 * limits and their current counts to the fields of TSEFiskalyTSEInfoClassV1.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class TSEFiskalyTSEInfoClassV2
{

    public String _env;
    public String _id;
    public Object _links;
    public String _type;
    public String _version;

    public @JsonIgnore String bsi_certification_id;
    public @JsonIgnore long bsi_certification_valid_to;
    public String certificate;
    public String description;

    public long max_number_active_transactions;
    public long max_number_registered_clients;
    public Object metadata;

    public long number_active_transactions;
    public long number_registered_clients;
    public String public_key;
    public String serial_number;
    public String signature_algorithm;
    public long signature_counter;
    public String signature_timestamp_format;
    public String state;
    /**
     * Bound as one String, so the JSON value must be a string for this field to map.
     */
    public String supported_update_variants;
    public long time_creation;
    public long time_disable;
    public long time_init;
    public long time_uninit;
    public long transaction_counter;
    public String transaction_data_encoding;
}
