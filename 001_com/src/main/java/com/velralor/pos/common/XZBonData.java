/*
 * Mutable record holding an id, a CZwischenStandInfo.XZType, a print date and a sequence number.
 * The constructor stores all four as given.
 */
package com.velralor.pos.common;

import java.util.Date;

public class XZBonData {
    //var
    public long id;
    public CZwischenStandInfo.XZType type;
    public Date printDate;
    public long sequence;

    //ctor
    public XZBonData(long id, CZwischenStandInfo.XZType type, Date printDate, long sequence) {
        this.id = id;
        this.type = type;
        this.printDate = printDate;
        this.sequence = sequence;
    }
}
