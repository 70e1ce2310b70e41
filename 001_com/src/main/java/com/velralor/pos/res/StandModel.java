/*
 * Defines a table of four columns that has the same local-only create and update rules as
 * ReceiptModel. It is the only model here that passes a condition as init's fourth argument.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class StandModel extends POSModel
{
    ColumnDef hash;
    ColumnDef stand_type;
    ColumnDef sequence_number;
    ColumnDef stand_time;

    @Override public boolean allowCreateRecordOnLocal() { return true; }
    @Override public boolean allowUpdateRecordOnLocal() { return true; }
    @Override public boolean allowDeleteRecordOnLocal() { return false; }
    @Override public boolean allowCreateRecordOnPOS() { return false; }
    @Override public boolean allowUpdateRecordOnPOS() { return false; }
    @Override public boolean allowDeleteRecordOnPOS() { return false; }

    public StandModel(Context ctx)
    {
        super(ctx);

        hash = new ColumnDef("zs_hash", TRKSVSignature, "hash", TString);
        stand_type = new ColumnDef("zs_type", TInteger, "stand_type", TString);
        sequence_number = new ColumnDef("zwischenstand_sequence", TInteger, "sequence_number", TString);
        stand_time = new ColumnDef("zs_zeit", TLong, "stand_time", TString);
        // The fourth argument is written in first-side column names, and a row meets it only if
        // zs_type is 1 or 2 and zs_hash is not null. So a row with zs_type 3 fails it, and so does
        // a row with zs_type 1 and no hash.
        init("htspos_stand", "zwischenstand", null, "((zs_type=1 OR zs_type=2) AND zs_hash IS NOT NULL)");
    }
}
