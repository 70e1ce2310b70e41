package com.velralor.pos.ipc;

/**
 * Table name and columns of the table zwischenstand, as POSDataProvider builds its projections from them.
 */
public class StandColumns implements POSBaseColumns {
    private StandColumns() {
    }

    public static final String TABLE = "zwischenstand";
    public static final String FULL_ID = "zwischenstand._id";
    public static final String FULL_PK_ID = "zwischenstand.pk_auto_increment";
    public static final String ZS_ZEIT = "zs_zeit";
    public static final String ZS_TYPE = "zs_type";
    public static final String ZS_HASH = "zs_hash";
    public static final String ZWISCHENSTAND_SEQUENCE = "zwischenstand_sequence";
}
