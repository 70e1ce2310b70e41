// Stand-in for com.bixolon.printer.connectivity.ConnectThread, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree
// holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package com.bixolon.printer.connectivity;

/** The thread opening a connection. */
public abstract class ConnectThread extends Thread {
    public abstract void cancel();
}
