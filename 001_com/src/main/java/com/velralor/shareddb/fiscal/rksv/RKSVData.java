/*
 * Serializable holder with public fields and no behavior: an int type, a Date, a long row id, five
 * String SQL names, five float amounts, and mJSONPath, which starts as null.
 */
package com.velralor.shareddb.fiscal.rksv;

import java.io.Serializable;
import java.util.Date;

public class RKSVData implements Serializable
{
  private static final long serialVersionUID = -782329445L;

  public int mType;
  public Date mBelegDatumUhrzeit;
  public long mBelegnummer_SQLID;
  public String mBelegnummer_SQLTable;
  public String mBelegnummer_SQLSequenceFieldPrefix;
  public String mBelegnummer_SQLSequenceField;
  public String mBelegnummer_SQLTimeField;
  public String mBelegnummer_SQLSignatureField;

  public float mBetragSatzNormal;
  public float mBetragSatzErmaessigt1;
  public float mBetragSatzErmaessigt2;
  public float mBetragSatzBesonders;
  public float mBetragSatzNull;

  public String mJSONPath = null;
}
