package com.velralor.pos.dialogs;

import android.view.KeyEvent;

/**
 * Key hook; returning true consumes the event, false passes it on.
 */
public interface OnKeyListener {

	/**
	 * regard OnTouchListener as documented, is used to disable key events
	 * 
	 * @return true (consume), false (further process)
	 */
	public boolean onKey(KeyEvent event);

}
