/*
 * Names the SQL table printer and its columns as string constants for projections and selections;
 * the private constructor keeps the class from being instantiated.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table printer, as POSDataProvider builds its projections from them.
 */
public class PrinterColumns implements POSBaseColumns {
    private PrinterColumns() {
    }

    public static final String TABLE = "printer";
    /**
     * FULL_ID and FULL_PK_ID prefix the key columns with printer., so joins that bring in another
     * table's _id or pk_auto_increment stay unambiguous.
     */
    public static final String FULL_ID = "printer._id";
    public static final String FULL_PK_ID = "printer.pk_auto_increment";
    public static final String PR_NAME = "pr_name";
    public static final String PR_ADDR = "pr_addr";
    public static final String PR_ORDER = "pr_order";
    public static final String PR_AKTIV = "pr_aktiv";
    public static final String PR_TYPE = "pr_type";
    public static final String PR_SOUND = "pr_sound";
    public static final String PR_DRAWER = "pr_drawer";
    public static final String PR_CONNECT_MODE = "pr_connect_mode";
    public static final String PR_DISPLAY_NAME = "pr_display_name";
    public static final String PR_CONTROL = "pr_control";
}
