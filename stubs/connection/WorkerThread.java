// Stand-in for connection.WorkerThread, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package connection;

/** A connect or read thread of a connection. */
public class WorkerThread extends Thread {
    public void cancel() {
        interrupt();
    }
}
