/*
 * Abstract serializable base for fiscal records. Each instance carries a FiscalType, set once
 * through the constructor, that tells readers which concrete record they hold. SERIALIZED_CLASSES
 * gathers the classes this record graph uses when it is serialized.
 */
package com.velralor.shareddb.fiscal;

import com.velralor.shareddb.fiscal.rksv.RKSVData;
import com.velralor.shareddb.fiscal.rksv.RKSVDataContainer;
import com.velralor.shareddb.fiscal.tse.TSEData;
import com.velralor.shareddb.fiscal.tse.TSEDataContainer;
import com.velralor.shareddb.fiscal.tse.TSEUtils;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.collections.map.MultiKeyMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class FiscalData implements Serializable {

	/**
	 * Java deserialization checks this value, so changing it makes previously serialized
	 * FiscalData instances unreadable.
	 */
	private static final long serialVersionUID = -4198438232L;

	/**
	 * The classes serialized fiscal data holds: both containers with their lists, records, maps,
	 * keys and values, and the older form, a bare list of RKSVData.
	 */
	public static final Class<?>[] SERIALIZED_CLASSES = {FiscalData.class, FiscalType.class, Enum.class,
			RKSVDataContainer.class, RKSVData.class, Date.class, ArrayList.class,
			TSEDataContainer.class, TSEData.class, TSEUtils.PaymentType.class, TSEUtils.TaxType.class,
			HashMap.class, MultiKeyMap.class, HashedMap.class, MultiKey.class, Object[].class,
			Float.class, Integer.class, Number.class};

	/**
	 * Picks the record family: RKSV records live under the rksv package and TSE records under the
	 * tse package.
	 */
	public enum FiscalType {
		typeRKSV,
		typeTSE
	}
	
	/**
	 * Public and mutable, so code outside can retag a record after construction; getType simply
	 * returns this field.
	 */
	public FiscalType mType;
	
	public FiscalData(FiscalType type) {
		mType = type;
	}
	
	public FiscalType getType() {
		return mType;
	}
}
