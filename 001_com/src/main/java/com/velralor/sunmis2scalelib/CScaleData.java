/*
 * Holds one scale reading: price, net and tare as numbers, plus optional new-product tare and a
 * factor, which may be null.
 */
package com.velralor.sunmis2scalelib;

public class CScaleData
{
	public float mPrice;
    public int mNet;
    public int mTara;
    public Double mNewProductTara, mFactor;
	
    public CScaleData(float price, int net, int tara, Double newProductTara, Double factor)
	{
		mPrice=price;
		mNet=net;
		mTara=tara;
        mNewProductTara = newProductTara;
        mFactor = factor;
	}

	@Override
	public String toString()
	{
		return "mPrice: "+mPrice+" | mNet: "+mNet+" | mTara: "+mTara+" | "+"mNewProductTara: "+mNewProductTara+" | "+"mFactor: "+mFactor;
	}
}
