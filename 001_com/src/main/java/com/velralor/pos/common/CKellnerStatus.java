/*
 * Holds three float totals, bezahlt, nichtBezahlt and storniert, all zero by default; the
 * constructor takes them in that order.
 */
package com.velralor.pos.common;

public class CKellnerStatus 
{
	public float bezahlt;
	public float nichtBezahlt;
	public float storniert;
	
	public CKellnerStatus()
	{
		bezahlt = 0.0f;
		nichtBezahlt = 0.0f;
		storniert = 0.0f;
	}

	public CKellnerStatus( float _bezahlt, float _nichtBezahlt, float _storniert )
	{
		bezahlt = _bezahlt;
		nichtBezahlt = _nichtBezahlt;
		storniert = _storniert;
	}
}
