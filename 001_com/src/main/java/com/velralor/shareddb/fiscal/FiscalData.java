package com.velralor.shareddb.fiscal;

import java.io.Serializable;

/**
 * Base for fiscal payloads; subclasses pass their FiscalType to the constructor.
 */
public abstract class FiscalData implements Serializable {

	private static final long serialVersionUID = -4198438232L;

	public enum FiscalType {
		typeRKSV,
		typeTSE
	}
	
	public FiscalType mType;
	
	public FiscalData(FiscalType type) {
		mType = type;
	}
	
	public FiscalType getType() {
		return mType;
	}
}
