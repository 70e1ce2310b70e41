/*
 * Serializable bundle of an int return code, an RKSVDepData held as mJwsSignature and an RKSVData
 * object; serializing it needs both RKSV objects to be serializable or null.
 */
package com.velralor.pos.common;

import com.velralor.shareddb.fiscal.rksv.RKSVData;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;

import java.io.Serializable;

public class CStartBelegData implements Serializable {
    public CStartBelegData(int aRet, RKSVDepData aJwsSignature, RKSVData aRksvData) {
        mRet = aRet;
        mJwsSignature = aJwsSignature;
        mRksvData = aRksvData;
    }

    public int mRet;
    public RKSVDepData mJwsSignature;
    public RKSVData mRksvData;

    private static final long serialVersionUID = -14862964884L;
}
