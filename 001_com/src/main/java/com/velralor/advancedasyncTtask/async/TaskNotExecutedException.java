package com.velralor.advancedasyncTtask.async;

/**
 * Exception raised when get() is called but the task has not been executed (started).
 *
 */
public class TaskNotExecutedException extends Exception {
 
    /**
     * Carries only a fixed message; no cause or task detail is attached.
     */
    public TaskNotExecutedException() {
        super("Task not executed before calling get()");
    }
 
}
