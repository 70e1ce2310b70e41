/*
 * Plain holder for one payment: summed price, payment type and payment index, all public fields.
 */
package com.velralor.pos.print;

public class Bezahlart {
    public float sumPrice;
    public int paymentType, paymentIndex;

    public Bezahlart(float sumPrice, int paymentType, int paymentIndex)
    {
        this.sumPrice = sumPrice;
        this.paymentType = paymentType;
        this.paymentIndex = paymentIndex;
    }
}
