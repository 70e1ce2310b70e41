/*
 * Serializable record pairing a BezahlartId and name with a RabattId and a UserId, all boxed, so
 * each may be null.
 */
package com.velralor.pos.common;

import java.io.Serializable;

public class CDebitorBezahlart implements Serializable
{
	private static final long serialVersionUID = 89451654L;
	
	public Long BezahlartId;
	public Long RabattId;
	public String BezahlartName;
	public Long UserId;

	public CDebitorBezahlart( Long id, Long rabattId, String name, Long user )
	{
		BezahlartId = id;
		RabattId = rabattId;
		BezahlartName = name;
		UserId = user;
	}
}
