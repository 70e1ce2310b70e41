package com.velralor.pos.common;

//########################################################
//-- Class: CBarCodeProduktInfo
//--
//-- contains some info of product result of barcode scan
//##########################################################
public class CBarCodeProduktInfo {

	public long mId;
	public long mOptionId;
	public boolean mHasGangFolgen;
	public Float mPrice;
	public int mType;


	//********************************************************************
	//-- Function: CBarCodeProduktInfo Constructor
	//********************************************************************
	public CBarCodeProduktInfo(long id, long optionId, boolean hasGangFolgen, Float price, int type) {

		super();

		this.mId = id;
		this.mOptionId = optionId;
		this.mHasGangFolgen = hasGangFolgen;
		this.mPrice = price;
		this.mType = type;
	}

}

//#######################  End of Class  #######################
