/*
 * Runs a subclass's doInBackground on the executor service from AsyncWorker and delivers progress,
 * result, error and cancellation callbacks by posting them to AsyncWorker's handler. execute first
 * calls onPreExecute synchronously on the calling thread, then submits the work and returns this
 * so calls can be chained. get blocks on the stored Future. Cancelling only sets a flag, so the
 * background code must poll isCancelled itself.
 */
package com.velralor.advancedasyncTtask.async;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> {

    /**
     * Read when the posted progress runnable runs, not when publishProgress is called, so a
     * listener set or cleared in between takes effect.
     */
    private OnProgressListener<PROGRESS> onProgressListener;
    private OnCancelledListener onCancelledListener;

    /**
     * volatile so that a cancel() from one thread is seen by doInBackground polling isCancelled on
     * a worker thread.
     */
    private volatile boolean cancelled = false;
    /**
     * Stays null until execute runs, which is how get tells whether the task was started.
     */
    private Future<OUTPUT> outputFuture;

    public interface OnProgressListener<PROGRESS> {
        void onProgress(PROGRESS progress);
    }

    public interface OnCancelledListener {
        void onCancelled();
    }

    public AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> execute() {
        // Passes null as input, so doInBackground must accept a null argument when this overload
        // is used.
        return execute(null);
    }

    public AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> execute(INPUT input) {
        onPreExecute();

        // The lambda returns a value and throws Exception, so it is submitted as a Callable, and
        // its outcome is what get later returns or throws.
        outputFuture = AsyncWorker.getInstance().getExecutorService().submit(() -> {
            OUTPUT result = null;
            try {
                // Execute background task
                result = doInBackground(input);

                // Post result through the worker's handler
                final OUTPUT finalResult = result;
                // result is reassigned above, so the posted lambda captures the effectively final
                // copy instead.
                AsyncWorker.getInstance().getHandler().post(() -> onPostExecute(finalResult));
            } catch (Exception e) {
                AsyncWorker.getInstance().getHandler().post(() -> onBackgroundError(e));
                // Rethrowing makes the Future complete exceptionally, so get throws an
                // ExecutionException wrapping e after onBackgroundError has been posted.
                throw e;
            }
            return result;
        });
        return this;
    }


    public OUTPUT get() throws Exception {
        if (outputFuture == null) {
            // Calling get before execute fails here instead of blocking.
            throw new TaskNotExecutedException();
        }

        return outputFuture.get();
    }

    public OUTPUT get(long timeout, TimeUnit unit) throws Exception {
        if (outputFuture == null) {
            throw new TaskNotExecutedException();
        }

        // For example, get(2, TimeUnit.SECONDS) throws TimeoutException if the work is still
        // running after two seconds.
        return outputFuture.get(timeout, unit);
    }


    // =============================================================================================
    // Background methods
    // =============================================================================================

    protected abstract OUTPUT doInBackground(INPUT input) throws Exception;

    protected void publishProgress(PROGRESS progress) {
        AsyncWorker.getInstance().getHandler().post(() -> {
            // The overridable hook runs before the listener, both inside the same posted runnable.
            onProgress(progress);
            if (onProgressListener != null) onProgressListener.onProgress(progress);
        });
    }

    public void cancel() {
        // Nothing here interrupts the running work or calls onCancelled.
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    protected void onCancelled() {
        AsyncWorker.getInstance().getHandler().post(() -> {
            if (onCancelledListener != null) onCancelledListener.onCancelled();
        });
    }

    // =============================================================================================
    // Callbacks
    // =============================================================================================

    protected void onPreExecute() {
    }

    protected void onProgress(PROGRESS progress) {
    }

    protected void onPostExecute(OUTPUT output) {
    }

    protected abstract void onBackgroundError(Exception exception);

    // =============================================================================================
    // Listeners
    // =============================================================================================

    public void setOnProgressListener(OnProgressListener<PROGRESS> onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setOnCancelledListener(OnCancelledListener onCancelledListener) {
        this.onCancelledListener = onCancelledListener;
    }
}
