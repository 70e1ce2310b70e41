/*
 * Runs a subclass's handleasbusy on a dedicated looper thread and replaces that thread when it is
 * missing, dead or busy for longer than an abort time. postmessage is the entry point: under
 * m_threadmonitor it checks the thread and either posts the object and code as a Message to the
 * thread's Handler or starts a new thread and returns false. InnerThread builds the Handler on its
 * own thread, and setbusy records a start time under m_busylock that isbusy and postmessage read.
 * A message goes out only when the thread exists, is alive and idle and the Handler is set, so a
 * false return means the caller must retry.
 */
package com.velralor.shareddb.WlanKnoten;

import app.log.AppLog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class BusyCheckableThreading
{

    static final String TAG="BusyCheckableThreading";
    /**
     * 0 means idle; otherwise the time in milliseconds when the current busy period began.
     */
    private Long m_busystarttime=0L;
    private final Object m_busylock=new Object();


    /**
     * Used only as a lock object guarding m_thread and m_handler.
     */
    private
    Boolean m_threadmonitor=true;
    private
    Boolean m_handlermonitor=true;

    private Handler m_handler=null;
    protected String   m_name;
    /**
     * Milliseconds a busy period may last before postmessage replaces the thread.
     */
    protected long     m_abbordtime;

    private Thread m_thread=null;

    public BusyCheckableThreading(String paramname,long paramabbordtime)
    {
        // Makes both fields refer to the same object, so the Handler setup in InnerThread locks
        // the same monitor as createandstartthread and postmessage.
        m_handlermonitor=m_threadmonitor;
        m_abbordtime=paramabbordtime;
        m_name=paramname;
    }

    public void createandstartthread()
    {
        AppLog.debug(TAG,"Thread verwerfen und neu");
        synchronized (m_threadmonitor)
        {
            // The old thread is interrupted and its looper quit before a new one starts; m_handler
            // stays null until the new thread sets it.
            if (null!=m_thread)
            {
                m_thread.interrupt();
                m_thread=null;
            }
            if (null!=m_handler)
            {
                m_handler.getLooper().quit();
                m_handler=null;
            }
            // The thread holds this object only through a weak reference.
            m_thread=new InnerThread(m_name,new WeakReference<BusyCheckableThreading>(this));
            m_thread.start();
        }
    }

    public void interrupt()
    {
        // Throws NullPointerException if no thread has been created yet.
        m_thread.interrupt();
    }

    public boolean isbusy()
    {
        synchronized (m_busylock)
        {
            // Busy whenever a start time is recorded.
            if (0!=m_busystarttime)
                return true;
        }
        return false;
    }

    /**
     * postet an den handler; fehlt der thread, ist er tot oder zu lange busy, wird ein neuer gestartet
     * */
    public boolean postmessage(Object obj,int what)
    {
        AppLog.debug(TAG,"postmessage");
        boolean result=false;
        synchronized (m_threadmonitor)
        {
            if (null!=m_thread)
            {
                AppLog.debug(TAG,"post for thread "+m_thread.getName());
                // A busy thread is never sent a message; the else branch may replace it instead.
                if (!this.isbusy())
                {
                    if (m_thread.isAlive())
                    {
                        Message l_msg;
                        // If the Handler is not set, nothing is sent and result stays false.
                        if (null!=m_handler)
                        {
                            l_msg = Message.obtain(m_handler);
                            l_msg.obj = obj;
                            l_msg.arg1 = what;
                            l_msg.sendToTarget();
                            result = true;
                            AppLog.debug(TAG, "posted");
                        }
                    } else
                    {
                        AppLog.debug(TAG, "thread not alive");
                        createandstartthread();
                        result=false;
                        AppLog.debug(TAG,"not posted");
                    }
                }
                else
                {
                    long l_busystart;
                    synchronized (m_busylock)
                    {
                        l_busystart=m_busystarttime;
                    }
                    // With m_abbordtime 5000 and a busy period started 6000 ms ago, the thread is
                    // replaced; this message is still not posted.
                    if (0!=l_busystart && (System.currentTimeMillis()-l_busystart)>=m_abbordtime)
                    {
                        AppLog.debug(TAG,"thread busy too long");
                        // abgebrochen, thread weg wer da weiter machte verliert halt dann
                        createandstartthread();
                    }
                    result=false;
                    AppLog.debug(TAG,"not posted");
                }
            }
            else
            {
                // No thread yet: one is started and this message is not posted.
                AppLog.debug(TAG,"thread==0");
                createandstartthread();
                result=false;
                AppLog.debug(TAG,"not posted");
            }
        }
        return result;
    }

    public abstract void handleasbusy(Message msg);

    /**
     * Stores the current time on entering busy and 0 on leaving; InnerThread.start sets it before
     * the thread runs and the Handler setup clears it.
     */
    public void setbusy(boolean s)
    {
        synchronized (m_busylock)
        {
            if (s)
                m_busystarttime=System.currentTimeMillis();
            else
                m_busystarttime=0L;
        }
    }

    /**
     * Returns true when a new thread was started, false when the current thread exists but was
     * never started or when starting fails.
     */
    public boolean startthread()
    {
        try
        {
        if (null==m_thread)
        {
            AppLog.debug(TAG, "neuer thread/kein alter");
            createandstartthread();
            return true;
        }
        else if (Thread.State.NEW==m_thread.getState())
        {
            // nicht gestartet
            AppLog.debug(TAG,"thread noch nicht gestartet");
            return false;
        }
        else if (!m_thread.isAlive())
        {
            AppLog.debug(TAG, "neuer thread/alter not alive");
            m_thread = null;
            createandstartthread();
            return true;
        }
        else
        {
            AppLog.debug(TAG, "neuer thread/alter interrupted");
            // Any exception from Thread.stop is logged and the replacement is started anyway.
            try {m_thread.stop();} catch (Exception e) {AppLog.error(TAG,e);}
            createandstartthread();
            return true;
        }
        }
        catch (Exception e)
        {
            AppLog.debug(TAG,"startthread failed");
            AppLog.error(null, e);
        }

        return false;
    }

    /**
     * Looper thread that creates the outer object's Handler on itself and then loops, reaching the
     * outer object only through the weak reference.
     */
    public static class InnerThread extends Thread
    {
        protected WeakReference<BusyCheckableThreading> m_outerobject;

        public InnerThread(@NonNull String name,final WeakReference<BusyCheckableThreading> outerobject)
        {
            super(name);
            m_outerobject=outerobject;
        }
        @Override
        public void run()
        {
            // No Runnable was given, so Thread.run does nothing here.
            super.run();
            // Looper.prepare must come before the Handler is created so the Handler binds to this
            // thread's looper.
            Looper.prepare();
            synchronized (m_outerobject.get().m_handlermonitor)
            {
                m_outerobject.get().m_handler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // Busy for the length of handleasbusy; the finally block clears the flag
                        // even when handling throws.
                        m_outerobject.get().setbusy(true);
                        try
                        {
                            AppLog.debug(TAG, Thread.currentThread().getName() + "|call handleasbusy");
                            m_outerobject.get().handleasbusy(msg);
                        } catch (Exception e)
                        {
                            AppLog.debug(TAG, Thread.currentThread().getName() + "|handleasbusy failed");
                            AppLog.error(null, e);
                        } finally
                        {
                            m_outerobject.get().setbusy(false);
                        }
                        super.handleMessage(msg);
                    }
                };
                // Clears the flag set in start, so postmessage accepts messages only after the
                // Handler exists.
                m_outerobject.get().setbusy(false);
            }
            // Processes messages until createandstartthread quits this looper.
            Looper.loop();
        }

        @Override
        public synchronized void start()
        {
            // Marks busy before the thread runs so postmessage treats it as busy until its Handler
            // is ready.
            m_outerobject.get().setbusy(true);
            super.start();
        }
    }
}
