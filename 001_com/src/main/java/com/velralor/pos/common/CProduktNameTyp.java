/*
 * Bundles a product's name and price with its price bounds, scale, status, default gang, two tax
 * rates, tare and type.
 */
package com.velralor.pos.common;

/**
 * Kombi für Produktname und Preis
 */
public class CProduktNameTyp	{

    public CProduktNameTyp(String aName, Float aPreis, Float aMinPreis, Float aMaxPreis, Float aScale, int aStatus, long aDefaultGang, Float aTax, Float aTax2nd, Float aTara, int aType) {
        mName = aName;
        mPreis = aPreis;
        mMinPreis = aMinPreis;
        mMaxPreis = aMaxPreis;
        mStatus = aStatus;
        mScale = aScale;
        mDefaultGang = aDefaultGang;
        mTax = aTax;
        mTax2nd = aTax2nd;
        mTara = aTara;
        mType = aType;
        }

    /**
     * Sets only the two tax rates, so every other reference field stays null and the numeric ones
     * stay 0; readers of name or price must allow null.
     */
    public CProduktNameTyp(Float aTax, Float aTax2nd) {
        mTax = aTax;
        mTax2nd = aTax2nd;
    }

    public String mName;
    public Float mPreis;

    public Float mMinPreis;
    public Float mMaxPreis;

    public int mStatus;
    public Float mScale;
    public long mDefaultGang;
    public Float mTax;
    public Float mTax2nd;
    public Float mTara;

    public int mType;
    }
