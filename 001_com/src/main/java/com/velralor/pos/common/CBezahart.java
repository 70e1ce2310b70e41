package com.velralor.pos.common;

//########################################################
//-- Class: CBezahart
//--
//-- Type und Config einer Zahlungsart
//##########################################################
public class CBezahart {

	public int mType;
	public String mConfig;


	//********************************************************************
	//-- Function: Constructor
	//********************************************************************
	public CBezahart(int type, String config) {

		super();

		mType = type;
		mConfig = config;
	}

}

//#######################  End of Class  #######################
