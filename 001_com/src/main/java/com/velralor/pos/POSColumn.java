/*
 * Describes how one column maps between a POS-side table and an odoo-side table: a column name and
 * POSColumnType for each side, plus optional extras that only certain constructors fill in. The
 * four constructors differ in which extras they take: relations for both sides, a null column with
 * its inverted flag, or that pair plus two arithmetic column names. Whatever a constructor does
 * not take stays null, and odooNullColumnInverted stays false. Only the two column names can be
 * changed later, through setters that return the same object so calls can be chained.
 */
package com.velralor.pos;

public class POSColumn {
    public static final String TAG = "POSColumn";

    /**
     * Value types a column can have; each POSColumn carries one for the POS side and one for the
     * odoo side, and the two need not match.
     */
    public enum POSColumnType {
        TInteger,
        TLong,
        TFloat,
        TString,
        TBlob,
        TBoolean,
        TDatetime,
        TTime,
        TRKSVSignature,
        TPin,
        TDate
    }

    private String posColumn;
    private String odooColumn;
    private POSColumnType POSColumnType;
    private POSColumnType odooColumnType;
    private POSRelation POSRelation;
    private POSRelation odooRelation;
    /**
     * Set only by the constructors that also take odooNullColumnInverted; otherwise null.
     */
    private String odooNullColumn;
    private boolean odooNullColumnInverted;
    /**
     * Both arithmetic column names are set only by the eight-argument constructor.
     */
    private String odooAritmeticColumn;
    private String POSAritmeticColumn;

    public POSRelation getPOSRelation() {
        return POSRelation;
    }

    public POSRelation getOdooRelation() {
        return odooRelation;
    }

    public POSColumn.POSColumnType getPOSColumnType() {
        return POSColumnType;
    }

    public POSColumn.POSColumnType getOdooColumnType() {
        return odooColumnType;
    }

    /**
     * Plain name and type mapping with no relations or extra columns.
     */
    public POSColumn(String posColumn, POSColumn.POSColumnType POSColumnType, String odooColumn, POSColumn.POSColumnType odooColumnType) {
        this.posColumn = posColumn;
        this.odooColumn = odooColumn;
        this.POSColumnType = POSColumnType;
        this.odooColumnType = odooColumnType;
        this.POSRelation = null;
        this.odooRelation = null;
        this.odooNullColumn = null;
        this.odooAritmeticColumn = null;
        this.POSAritmeticColumn = null;
    }

    /**
     * The null column and its flag come before odooColumn, and the two arithmetic names come after
     * it.
     */
    public POSColumn(String posColumn, POSColumn.POSColumnType POSColumnType, String odooNullColumn, boolean odooNullColumnInverted, String odooColumn, String odooAritmeticColumn, String POSAritmeticColumn, POSColumn.POSColumnType odooColumnType) {
        this.posColumn = posColumn;
        this.odooColumn = odooColumn;
        this.POSColumnType = POSColumnType;
        this.odooColumnType = odooColumnType;
        this.POSRelation = null;
        this.odooRelation = null;
        this.odooNullColumn = odooNullColumn;
        this.odooNullColumnInverted = odooNullColumnInverted;
        this.odooAritmeticColumn = odooAritmeticColumn;
        this.POSAritmeticColumn = POSAritmeticColumn;
    }

    public POSColumn(String posColumn, POSColumn.POSColumnType POSColumnType, String odooNullColumn, boolean odooNullColumnInverted, String odooColumn, POSColumn.POSColumnType odooColumnType) {
        this.posColumn = posColumn;
        this.odooColumn = odooColumn;
        this.POSColumnType = POSColumnType;
        this.odooColumnType = odooColumnType;
        this.POSRelation = null;
        this.odooRelation = null;
        this.odooNullColumn = odooNullColumn;
        this.odooNullColumnInverted = odooNullColumnInverted;
        this.odooAritmeticColumn = null;
        this.POSAritmeticColumn = null;
    }

    /**
     * Either relation may be passed as null; hasPOSRelation and hasOdooRelation then report false
     * for that side.
     */
    public POSColumn(String posColumn, POSColumn.POSColumnType POSColumnType, POSRelation POSRelation, String odooColumn, POSColumn.POSColumnType odooColumnType, POSRelation odooRelation) {
        this.posColumn = posColumn;
        this.odooColumn = odooColumn;
        this.POSColumnType = POSColumnType;
        this.odooColumnType = odooColumnType;
        this.POSRelation = POSRelation;
        this.odooRelation = odooRelation;
        this.odooNullColumn = null;
        this.odooAritmeticColumn = null;
        this.POSAritmeticColumn = null;
    }

    public String getPOSColumn() {
        return posColumn;
    }

    /**
     * Returns this, so a caller can chain setOdooColumn after it.
     */
    public POSColumn setPOSColumn(String posColumn) {
        this.posColumn = posColumn;
        return this;
    }

    public String getOdooColumn() {
        return odooColumn;
    }

    public POSColumn setOdooColumn(String odooColumn) {
        this.odooColumn = odooColumn;
        return this;
    }

    public String getOdooNullColumn() {
        return odooNullColumn;
    }

    public boolean getOdooNullColumnInverted() {
        return odooNullColumnInverted;
    }

    public String getOdooAritmeticColumn() {
        return odooAritmeticColumn;
    }

    public String getPOSAritmeticColumn() {
        return POSAritmeticColumn;
    }

    /**
     * True only when a non-null POSRelation was given to the six-argument constructor, since no
     * other code here sets it.
     */
    public boolean hasPOSRelation() {
        return POSRelation != null;
    }

    public boolean hasOdooRelation() {
        return odooRelation != null;
    }

}
