// Stand-in for printer3.ReconnectTask, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree
// holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package printer3;

import connection.ConnectionBase;

import java.util.TimerTask;

/** Runs when a network connect has taken too long: a connection still connecting is given up. */
public class ReconnectTask extends TimerTask {
    private final ServiceCore mCore;

    public ReconnectTask(ServiceCore core) {
        mCore = core;
    }

    @Override
    public void run() {
        ConnectionBase network = mCore.connections.network;
        if (network != null && network.getState() == 1) network.connectionFailed();
    }
}
