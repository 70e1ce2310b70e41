package com.velralor.pos.common;

/** Special class for combining an id with an temp id, which may differ
 *
 */

public class IdPair
{
	public IdPair(final long _id, final long _tmp_id) {
		this.id = _id;
		this.id_tmp = _tmp_id;
	}
	public long id;
	public long id_tmp;
}
