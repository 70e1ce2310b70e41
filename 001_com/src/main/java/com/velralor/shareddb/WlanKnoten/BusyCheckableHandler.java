/*
 * Android Handler that marks itself busy while a subclass handles each message, so other threads
 * can poll isbusy through synchronized accessors.
 */
package com.velralor.shareddb.WlanKnoten;

import android.os.Handler;
import android.os.Message;

public abstract class BusyCheckableHandler extends Handler
{
    private boolean m_isbusy = false;

    public abstract void handleasbusy(Message msg);

    @Override
    public void handleMessage(Message msg)
    {
        setbusy(true);
        handleasbusy(msg);
        // Runs only when handleasbusy returns normally.
        setbusy(false);
    }

    public synchronized boolean isbusy()
    {
        return m_isbusy;
    }

    public synchronized void setbusy(boolean s)
    {
        m_isbusy=s;
    }
}
