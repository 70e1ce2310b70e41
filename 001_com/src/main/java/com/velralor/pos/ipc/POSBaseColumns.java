/*
 * Adds the auto-increment primary key column name to Android's BaseColumns names.
 */
package com.velralor.pos.ipc;

import android.provider.BaseColumns;

public interface POSBaseColumns extends BaseColumns {
	static final String PK_ID = "pk_auto_increment";
}
