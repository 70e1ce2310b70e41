/*
 * Receives the text of type-54 message packets from ClientDispatcher.
 */
package com.velralor.shareddb.databasehelper;

public interface DispatcherNachrichtenListener {
	public void incomingnachricht(String text);
}
