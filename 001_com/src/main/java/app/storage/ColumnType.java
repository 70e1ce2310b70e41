package app.storage;

/**
 * Type of a value.
 */
public enum ColumnType {
    /**
     * Each constant's ordinal follows this declaration order, so appending keeps existing ordinals
     * unchanged.
     */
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
    TDate;
}
