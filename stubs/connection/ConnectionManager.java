// Stand-in for connection.ConnectionManager, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package connection;

import printer3.PrinterResponseHandler;

/** The network or USB connection of a printer. */
public class ConnectionManager extends ConnectionBase {
    public ConnectionManager(PrinterResponseHandler handler) {
        super(handler);
    }
}
