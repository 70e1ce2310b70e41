/*
 * Holds shared constants for the workflow activities: string names, small integer codes for
 * payment scope, payment or cancel mode and server or client role, and single-bit result flags
 * built from Activity.RESULT_FIRST_USER. There is no state or behaviour. Every member is a static
 * final compile-time constant, so other classes pick up a changed value only when they are
 * recompiled.
 */
package com.velralor.pos.common;

import android.app.Activity;

//########################################################
//-- Class: ActivityWorkflow
//--
//-- Defines für die Workflow Activities
//##########################################################
public class ActivityWorkflow {

    // db_lock
    public static final String DB_LOCK = "db_lock";

    // Ziel bzw. Zielgruppe
    public static final String ZIEL = "ziel";
    public static final String ZIELGRUPPE = "gruppe";
    public static final String ZIELGRUPPE_JSON = "gruppe_json";

    // Tischwechsel
    public static final String TISCHWECHSEL_FIRST_SPLIT = "tischwechsel_first_split";
    /**
     * Each table-change name comes in a FIRST and a SECOND variant, in plain, _MAX, _ID and _TEXT
     * forms, and all the string values in this class are distinct.
     */
    public static final String TISCHWECHSEL_SECOND_SPLIT = "tischwechsel_second_split";
    public static final String TISCHWECHSEL_FIRST_SPLIT_MAX = "tischwechsel_first_split_max";
    public static final String TISCHWECHSEL_SECOND_SPLIT_MAX = "tischwechsel_second_split_max";
    public static final String TISCHWECHSEL_FIRST_ID = "tischwechsel_first_id";
    public static final String TISCHWECHSEL_SECOND_ID = "tischwechsel_second_id";
    public static final String TISCHWECHSEL_FIRST_TEXT = "tischwechsel_first_text";
    public static final String TISCHWECHSEL_SECOND_TEXT = "tischwechsel_second_text";

    // BEZAHL STORNIER
    public static final String BEZAHL_TYPE = "";
    public static final String BEZAHL_STORNIER_MODE = "bezah_stornier_mode";
    public static final String BEZAHL_STORNIER_MEINE = "bezah_stornier_meine";
    /**
     * The BEZAHL_TYPE_* values 1 to 3 and the BEZAHL_STORNIER_MODE_* values 1 to 3 are separate
     * code sets that reuse the same numbers, so a value from one set must never be compared with
     * the other.
     */
    public static final int BEZAHL_TYPE_AKTUELLE_BESTELLUNG = 1;
    public static final int BEZAHL_TYPE_ALLE_BESTELLUNGEN = 2;
    public static final int BEZAHL_TYPE_BESTIMMTE_BESTELLUNGEN = 3;

    public static final int BEZAHL_STORNIER_MODE_BEZAHLEN_STORNIEREN = 1;
    public static final int BEZAHL_STORNIER_MODE_ANSICHT = 2;
    public static final int BEZAHL_STORNIER_MODE_AENDERN = 3;

    public static final String BEZAHL_STORNIER_TMP_SUFFIX = "tmp_suffix";
    public static final String BEZAHL_STORNIER_DISABLE_REORDER = "disable_reorder";

    // ZIEL bundle
    public static final String ZIEL_BUNDLE_ID = "ziel_id";
    public static final String ZIEL_BUNDLE_NAME = "ziel_name";
    public static final String SUB_ZIEL_BUNDLE = "sub_ziel_id";
    public static final String SUB_MAX_ZIEL_BUNDLE = "sub_ziel_max";

    // KonfigAtRuntime
    public static final String KONFIG_AT_RUNTIME = "at_runtime";

    // Bestellen auf Bezahlvorgänge nach bestellvorgang neu starten
    public static final String RE_ORDER = "re_order";

    // Benutzerverwaltung je Benutzer einloggen
    public static final String PER_BENUTZERVERWALTUNG = "per_benutzer";

    // BestellActivity Finish related
    public static final String FINISH_ACTIVITY_SERVER_COUNTDOWN = "finish_activity_server_countdown";
    public static final String FINISH_ACTIVITY_TIMEERROR_KILL = "finish_activity_timeerror";
    public static final String FINISH_ACTIVITY_INTERFACE_KILL = "finish_activity_interface";

    // Server related
    public static final int SERVER = 1;
    public static final int CLIENT = 2;
    public static final String NORMAL_SERVER_KILL = "normal_kill";

    // force_activity_creation
    public static final String FORCE_ACTIVITY_CREATION = "force_activity_creation";

    // Workflow activity results from configuration
    public static final int RESULT_PREFERENCE_WARENKORB_CHANGED = Activity.RESULT_FIRST_USER << 2;          // 0b00000000000100;
    public static final int RESULT_PREFERENCE_SORT_CHANGED = Activity.RESULT_FIRST_USER << 3;              // 0b00000000001000;
    public static final int RESULT_PREFERENCE_TIMEOUT_CHANGED = Activity.RESULT_FIRST_USER << 4;           // 0b00000000010000;
    public static final int RESULT_PREFERENCE_RESET_SHOWCASE = Activity.RESULT_FIRST_USER << 6;            // 0b00000001000000;
    public static final int RESULT_PREFERENCE_BESTELL_MODE_PRODUCTGROUPS = Activity.RESULT_FIRST_USER << 5; // 0b00000000100000;
    public static final int RESULT_PREFERENCE_BESTELL_MODE_PRODUCTS = Activity.RESULT_FIRST_USER << 7;       // 0b00000010000000;
    public static final int RESULT_PREFERENCE_FAVORITEN = Activity.RESULT_FIRST_USER << 9;                  // 0b00001000000000;
    /**
     * Shifts are not assigned in declaration order (ZIEL_MODE uses 8 and FAVORITEN uses 9), so
     * check every used shift before choosing one for a new flag.
     */
    public static final int RESULT_PREFERENCE_ZIEL_MODE = Activity.RESULT_FIRST_USER << 8;                  // 0b00000100000000;

    public static final int RESULT_PREFERENCE_WARENKORB_POSITION_CHANGED = Activity.RESULT_FIRST_USER << 10; // 0b00010000000000;
    public static final int RESULT_PREFERENCE_FILTER_CHANGED = Activity.RESULT_FIRST_USER << 11;
    public static final int RESULT_PREFERENCE_BESTELL_MODE_PRODUCT_GROUP_COLUMNS = Activity.RESULT_FIRST_USER << 12;
    public static final int RESULT_PREFERENCE_AUSGABESTELLE_MODE = Activity.RESULT_FIRST_USER << 14;
    public static final int RESULT_PREFERENCE_DESIGN = Activity.RESULT_FIRST_USER << 15;

    public static final int RESULT_PREFERENCE_SCHRIFT = Activity.RESULT_FIRST_USER << 13;
    public static final int RESULT_PREFERENCE_BESTELL_MODE_NAVIGATION_HANDHELD = Activity.RESULT_FIRST_USER << 17;
    public static final int RESULT_PREFERENCE_WARENKORB_EXPAND_COLLAPSE_CHANGED = Activity.RESULT_FIRST_USER << 16;
    public static final int RESULT_PREFERENCE_BEZAHL_MONEY_BOX = Activity.RESULT_FIRST_USER << 18;
    public static final int RESULT_PREFERENCE_BESTELL_MODE_PRODUCT_COLUMNS = Activity.RESULT_FIRST_USER << 21;

    public static final int RESULT_PREFERENCE_SHOW_FAVORITE_SHORT = Activity.RESULT_FIRST_USER << 19;
    public static final int RESULT_PREFERENCE_SEC_TAX_SHORT = Activity.RESULT_FIRST_USER << 20;
    public static final int RESULT_PREFERENCE_SCHRIFT_AUTO_SIZE = Activity.RESULT_FIRST_USER << 22;

    /**
     * This is the largest flag, 1 << 23 = 8388608. The next unused shift is 24, and shifts up to
     * 30 keep values positive. Any combination of flags is at least 4, so it never equals
     * RESULT_OK (-1), RESULT_CANCELED (0) or RESULT_FIRST_USER (1).
     */
    public static final int RESULT_PREFERENCE_SEC_TAX_DEFAULT = Activity.RESULT_FIRST_USER << 23;
}
