/*
 * Pairs a FiscalType, which is passed to FiscalData, with a list of RKSVData. The list is kept by
 * reference, so later changes the caller makes to it show up here.
 */
package com.velralor.shareddb.fiscal.rksv;

import com.velralor.shareddb.fiscal.FiscalData;

import java.io.Serializable;
import java.util.ArrayList;

public class RKSVDataContainer extends FiscalData implements Serializable
{
  private static final long serialVersionUID = -53424513134L;

  public ArrayList<RKSVData> mRKSVElements;

  public RKSVDataContainer(FiscalType pType, ArrayList<RKSVData> pRKSVList)
  {
    super(pType);
    mRKSVElements = pRKSVList;
  }
}
