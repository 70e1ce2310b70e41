/*
 * Holds what starting a TSE transaction returns: the transaction UUID, the latest revision and a
 * log time, which onHandleIntent passes back to the finish calls.
 */
package com.velralor.shareddb.fiscal.tse;

import androidx.annotation.NonNull;

import java.util.UUID;

public class TSEStartTransationReturn
{
    public UUID tx_id;
    public long latest_revision;
    public long log_time;

    /**
     * This constructor leaves log_time at its default of 0.
     */
    public TSEStartTransationReturn(UUID t, long l)
    {
        tx_id = t;
        latest_revision = l;
    }

    @Override
    public @NonNull String toString() {
        return "tx_id: " + tx_id + ", latest_revision: " + latest_revision + ", log_time: " + log_time;
    }

    public TSEStartTransationReturn(UUID t, long l, long logTime)
    {
        tx_id = t;
        latest_revision = l;
        log_time = logTime;
    }
}
