/*
 * Contract for fragments that show table buttons. They expose a tab id and a first view, accept a
 * new cursor or a room JSON string, reset their buttons, and report table clicks and long clicks.
 */
package com.velralor.pos.gui;

import android.database.Cursor;
import android.view.View;

import com.velralor.pos.guihelper.TableSubButton;

public interface TischeButtonsFragment {
	public int getTabId();
	public View getFirstView();
	public Cursor swapCursor(Cursor cursor);
	public void swapJsonRoom(String json);
	public void resetButtons();

	public interface onTableClickListener {
		public void onTableClick(TableSubButton button);
	}
	public interface onTableLongClickListener {
		public void onTableLongClick(TableSubButton button);
	}
}
