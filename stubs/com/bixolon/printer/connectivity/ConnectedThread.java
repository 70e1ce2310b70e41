// Stand-in for com.bixolon.printer.connectivity.ConnectedThread, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree
// holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package com.bixolon.printer.connectivity;

/** The thread owning an open connection. */
public abstract class ConnectedThread extends Thread {
    public abstract void write(byte[] data);

    public abstract void cancel();
}
