/*
 * Holds the tip fields: tipBezahlt, two Bezahlart ids with a value for the second, a Stornogrund
 * id and a tipSkipRKSV flag, all tied to one bestellungId; the constructor copies each argument.
 */
package com.velralor.pos.common;

public class CTipData {
    public int tipBezahlt;
    public long tipBezahlartId;
    public long tipStornogrund;
    public long tipBezahlartId2;
    public float tipBezahlart2Val;
    public boolean tipSkipRKSV;

    public long bestellungId;

    public CTipData( int aTipBezahlt, long aTipBezahlartId, long aTipStornoGrund, long aTipBezahlartId2, float aTipBezahlart2Val, boolean aTipSkipRKSV, long aBestellungId) {
        tipBezahlt = aTipBezahlt;
        tipBezahlartId = aTipBezahlartId;
        tipStornogrund = aTipStornoGrund;
        tipBezahlartId2 = aTipBezahlartId2;
        tipBezahlart2Val = aTipBezahlart2Val;
        tipSkipRKSV = aTipSkipRKSV;
        bestellungId = aBestellungId;
    }
}
