package eu.elnerex.mapi.opi.core;

/**
 * The OPI variant spoken on a connection. It picks the framing: OPI_DE uses a length prefix,
 * OPI_NL its marker, channel and CRC frame.
 */
public enum OpiDialect {
    OPI_NL,
    OPI_DE
}
