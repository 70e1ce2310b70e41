/*
 * Serializable holder of an id, up to four numeric meta values and an object, stored as one item
 * of a history step. Each constructor sets a leading subset of the fields, and anything not passed
 * stays 0 or null.
 */
package com.velralor.pos.common;

import java.io.Serializable;

public class HistorySubElement implements Serializable
{
	private static final long serialVersionUID = 894965L;
	
	public long id;
	public int metaInfo;
	public long metaInfo1;
	public long metaInfo2;
	public long metaInfo3;
	/**
	 * Must be serializable, or null, for History.copy to succeed.
	 */
	public Object obj;
	
	public HistorySubElement() {
		id = 0;
		metaInfo = 0;
		metaInfo1 = 0;
		metaInfo2 = 0;
	}
	public HistorySubElement(long ID, int MetaInfo) {
		id = ID;
		metaInfo = MetaInfo;
	}
	public HistorySubElement(long ID, int MetaInfo, long MetaInfo1) {
		id = ID;
		metaInfo = MetaInfo;
		metaInfo1 = MetaInfo1;
	}
	public HistorySubElement(long ID, int MetaInfo, long MetaInfo1, long MetaInfo2) {
		id = ID;
		metaInfo = MetaInfo;
		metaInfo1 = MetaInfo1;
		metaInfo2 = MetaInfo2;
	}
	public HistorySubElement(long ID, int MetaInfo, long MetaInfo1, long MetaInfo2, long MetaInfo3, Object Obj) {
		id = ID;
		metaInfo = MetaInfo;
		metaInfo1 = MetaInfo1;
		metaInfo2 = MetaInfo2;
		metaInfo3 = MetaInfo3;
		obj = Obj;
	}
}
