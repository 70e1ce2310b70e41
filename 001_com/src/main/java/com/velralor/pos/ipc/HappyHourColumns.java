/*
 * Holds constants for the happyhour table: its name, the table-qualified _id and pk_auto_increment
 * names, and the plain column names; the private constructor prevents instances.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table happyhour, as POSDataProvider builds its projections from them.
 */
public class HappyHourColumns implements POSBaseColumns {
    private HappyHourColumns() {
    }

    public static final String TABLE = "happyhour";
    public static final String FULL_ID = "happyhour._id";
    public static final String FULL_PK_ID = "happyhour.pk_auto_increment";
    public static final String HH_NAME = "hh_name";
    public static final String HH_FROM = "hh_from";
    public static final String HH_TO = "hh_to";
    /**
     * Each weekday has its own column, from HH_DAY_MON through HH_DAY_SUN, so a query selects or
     * filters on seven separate columns rather than one.
     */
    public static final String HH_DAY_MON = "hh_day_mon";
    public static final String HH_DAY_TUE = "hh_day_tue";
    public static final String HH_DAY_WED = "hh_day_wed";
    public static final String HH_DAY_THU = "hh_day_thu";
    public static final String HH_DAY_FRI = "hh_day_fri";
    public static final String HH_DAY_SAT = "hh_day_sat";
    public static final String HH_DAY_SUN = "hh_day_sun";
    public static final String HH_AKTIV = "hh_aktiv";
    public static final String HH_FROM_SEC = "hh_from_sec";
    public static final String HH_TO_SEC = "hh_to_sec";
}
