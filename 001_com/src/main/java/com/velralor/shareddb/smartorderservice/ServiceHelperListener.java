/*
 * Single callback that reports a changed bind status as a boolean.
 */
package com.velralor.shareddb.smartorderservice;

public interface ServiceHelperListener {
	public void bindstatuschanged(boolean binding);
}
