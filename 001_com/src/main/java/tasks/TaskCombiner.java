/*
 * Joins two Events into one CrashTask: allOf registers a single CompletionListener on both events
 * and returns the task of a new Completer.
 */
package tasks;

import taskcore.CompleterState;
import taskcore.Completer;
import taskcore.CrashTask;
import taskcore.Event;
import listeners.CompletionListener;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskCombiner {
    
    public static final androidx.arch.core.executor.a_2 DIRECT_EXECUTOR;

    static {
        DIRECT_EXECUTOR = new androidx.arch.core.executor.a_2(2);
    }

    public static CrashTask allOf(Event T, Event T2) {
        CompleterState completerState = new CompleterState();
        Completer completer = new Completer(completerState.handle);
        Completer completer2 = completer;
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        // One listener instance, holding one AtomicBoolean that starts false, is shared by both
        // registrations, so both events report into the same completer and state.
        CompletionListener disposableManagerBase = new CompletionListener(completer2, atomicBoolean, completerState, 7);
        androidx.arch.core.executor.a_2 executor = DIRECT_EXECUTOR;
        // Both registrations use DIRECT_EXECUTOR, a single instance created when the class loads.
        T.addCompletionListener(executor, disposableManagerBase);
        T2.addCompletionListener(executor, disposableManagerBase);
        return completer.task;
    }
}
