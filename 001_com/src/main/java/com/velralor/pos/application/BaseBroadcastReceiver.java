/*
 * Abstract BroadcastReceiver that adds no members; subclasses still implement onReceive.
 */
package com.velralor.pos.application;

import android.content.BroadcastReceiver;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
}
