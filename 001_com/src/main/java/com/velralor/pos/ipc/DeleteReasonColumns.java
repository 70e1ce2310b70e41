package com.velralor.pos.ipc;

/**
 * Table name and columns of the table stornogrund, as POSDataProvider builds its projections from them.
 */
public class DeleteReasonColumns implements POSBaseColumns {
    private DeleteReasonColumns() {
    }

    public static final String TABLE = "stornogrund";
    public static final String FULL_ID = "stornogrund._id";
    public static final String FULL_PK_ID = "stornogrund.pk_auto_increment";
    public static final String SG_NAME = "sg_name";
    public static final String SG_ORDER = "sg_order";
    public static final String SG_AKTIV = "sg_aktiv";
    public static final String SG_SCHWUND = "sg_schwund";
    public static final String SG_SPECIAL_OEFFNEN = "sg_special_oeffnen";
}
