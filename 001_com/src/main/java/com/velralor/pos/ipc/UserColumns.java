/*
 * Names the user table and its columns as string constants for building queries. TABLE is the bare
 * name, FULL_ID and FULL_PK_ID are qualified with the table name, and the rest are unqualified
 * column names. Each value goes into SQL as it stands, so it must match the schema's column name
 * letter for letter.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table user, as POSDataProvider builds its projections from them.
 */
public class UserColumns implements POSBaseColumns {
    /**
     * Private, so the class is never instantiated and serves only as a holder of constants.
     */
    private UserColumns() {
    }

    public static final String TABLE = "user";
    /**
     * Qualified with the table name, so this still resolves when a query joins another table that
     * also has _id.
     */
    public static final String FULL_ID = "user._id";
    public static final String FULL_PK_ID = "user.pk_auto_increment";
    /**
     * These names carry no table prefix; in a join with a table that has a column of the same
     * name, TABLE has to be put in front.
     */
    public static final String U_NAME = "u_name";
    public static final String U_PWD = "u_pwd";
    public static final String U_PER_TISCHWECHSEL = "u_per_tischwechsel";
    public static final String U_PER_STORNIEREN = "u_per_stornieren";
    public static final String U_PER_BEZAHLEN = "u_per_bezahlen";
    public static final String U_PER_BESTELLEN = "u_per_bestellen";
    public static final String U_PER_EXPORT = "u_per_export";
    public static final String U_PER_ZWISCHENSTAND = "u_per_zwischenstand";
    public static final String U_PER_TEILNEHMERVERWALTUNG = "u_per_teilnehmerverwaltung";
    public static final String U_PER_ALLEBESTELLUNGEN = "u_per_allebestellungen";
    public static final String U_PER_RABATTE = "u_per_rabatte";
    public static final String U_PER_KONFIGAENDERN = "u_per_konfigaendern";
    public static final String U_PER_KASSASCHLUSS = "u_per_kassaschluss";
    public static final String U_AKTIV = "u_aktiv";
    public static final String U_PER_DEBITOR_ADD = "u_per_debitor_add";
    public static final String U_PER_EXT_TISCHWECHSEL = "u_per_ext_tischwechsel";
    public static final String U_PER_FREIER_PREIS = "u_per_freier_preis";
    public static final String U_PER_GUTSCHRIFT = "u_per_gutschrift";
    public static final String U_PER_KASSASCHLUSS_SALDO = "u_per_kassaschluss_saldo";
    public static final String U_PER_LADE = "u_per_lade";
    public static final String U_PER_KASSENBUCH = "u_per_kassenbuch";
    public static final String U_PER_PARKEN = "u_per_parken";
    public static final String U_PER_PERM1 = "u_per_perm1";
    public static final String U_PER_PERM2 = "u_per_perm2";
    public static final String U_PER_PERM3 = "u_per_perm3";
    public static final String U_PER_PERM4 = "u_per_perm4";
    public static final String U_ADDIMAT_PWD = "u_addimat_pwd";
}
