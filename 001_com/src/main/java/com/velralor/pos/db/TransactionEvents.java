/*
 * Exposes one static notifyTransactionFinished hook taking a listener, finish time and SQL length.
 */
package com.velralor.pos.db;

public abstract class TransactionEvents {

    public static void notifyTransactionFinished(Datenbankzugriff.TransactionFinishListener listener, long transactionFinishedTime, long transactionSqlLength)
    {
    }
}
