/*
 * Serializable holder of a status code, a signed JWS compact representation string and a
 * certificate number; LegacyObjectInputStream maps older class names onto it.
 */
package com.velralor.pos.rksvhelper;

import java.io.Serializable;

public class RKSVDepData implements Serializable
{
	private static final long serialVersionUID = -146519476854L;

    public static final int STATUS_SIG_OK = 0;
    public static final int STATUS_SIG_ERROR = 1;

	public int mStatus;
	public String mSignedJWSCompactRep;
    public String mCertNumber;

	public RKSVDepData(int pStatus, String pSignedJWSCompactRep, String pCertNumber)
	{
		mStatus = pStatus;
		mSignedJWSCompactRep = pSignedJWSCompactRep;
        mCertNumber = pCertNumber;
	}
}
