/*
 * Holds the single shared runtime container: initialize creates it once from a context, and
 * getInstance then fetches the runtime from it. Building a runtime submits a startup task to that
 * task's own executor. newFactory turns a backend destination into a DeleteConfirmListener that
 * holds the encodings the destination supports and a backend entry named cct with optional extras
 * bytes.
 */
package app.transport;

import android.content.Context;

import app.wrapper.WrapperHolder;

import backend.BackendDestination;
import events.EventPriority;
import events.PayloadEncoding;
import runnables.DispatchRunnable;
import scheduling.EventScheduler;
import time.TimeSource;
import upload.StartupTask;
import upload.UploadWorker;

import j$.util.DesugarCollections;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

import javax.inject.Inject;

public class TransportRuntime
{
    /**
     * Marked volatile so the double-checked lock in initialize makes the fully built container
     * visible to other threads.
     */
    public static volatile BaseApplication component;
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;
    public final EventScheduler executor;
    public final UploadWorker store;
    
    @Inject
    public TransportRuntime(TimeSource wallClock, TimeSource monotonicClock, EventScheduler executor, UploadWorker store, StartupTask startupTask)
    {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.executor = executor;
        this.store = store;
        // The startup work is submitted while the runtime is being built, on the startup task's
        // own executor.
        DispatchRunnable startup = new DispatchRunnable(startupTask, 1);
        startupTask.executor.execute(startup);
    }
    
    /**
     * Throws IllegalStateException until initialize has run; each call asks the container's
     * provider for the runtime.
     */
    public static TransportRuntime getInstance()
    {
        BaseApplication component = TransportRuntime.component;
        if (component != null) {
            return (TransportRuntime) component.runtimeProvider.get();
        }
        throw new IllegalStateException("Not initialized!");
    }
    
    public static void initialize(Context paramContext)
    {
        // Double-checked: only the first call builds the container, and later calls change
        // nothing, even when they pass a different context.
        if (component == null) {
            synchronized (TransportRuntime.class)
            {
                if (component == null)
                {
                    WrapperHolder holder = new WrapperHolder();
                    // rejects a null context
                    paramContext.getClass();
                    holder.target = paramContext;
                    component = holder.createContainer();
                    return;
                }
            }
        }
    }
    
    public final DeleteConfirmListener newFactory(BackendDestination destination) {
        Set localIterable;
        // ConfirmCallbackLambda destinations get a read-only view of all supported encodings; any
        // other destination supports only proto.
        if ((destination instanceof ConfirmCallbackLambda)) {
            localIterable = DesugarCollections.unmodifiableSet(BackendDestination.supportedEncodings);
        } else {
            localIterable = Collections.singleton(new PayloadEncoding("proto"));
        }
        EventPriority priority = EventPriority.DEFAULT;
        Object localObject = destination.primary;
        String secondString = destination.secondary;
        // Extras are null only when both parts are null; otherwise they are the UTF-8 bytes of the
        // string j.o returns for a marker, the primary part, a backslash and the secondary part,
        // with a null secondary replaced by an empty string.
        if ((secondString == null) && (localObject == null)) {
            localObject = null;
        } else {
            localObject = androidx.fragment.app.j.o("1$", (String) localObject, "\\", secondString != null ? secondString : "").getBytes(Charset.forName("UTF-8"));
        }
        DialogActionListener localObject3 = new DialogActionListener("cct", (byte[])localObject, priority);
        return new DeleteConfirmListener(localIterable, localObject3, this);
    }
}
