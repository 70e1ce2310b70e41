/*
 * Callbacks that ServerDispatcher invokes on its Handler thread for its five posted events; each
 * receives the terminal identifier, and pairing requests also receive a name.
 */
package com.velralor.shareddb.databasehelper;

// Interface für Ereignisse im ServerDispatcher.
public interface ServerDispatcherEventListener {
  void abmeldeackempfangen(String term);

  void maxdelayueberschritten(String term);

  void clientabgemeldet(String term);

  void clientpairinganfrage(String term, String recnam);

  void clientdevicewechselpairinganfrage(String term);
}
