package app.task;

/**
 * Base of the app's background tasks: execute runs onPreExecute on the calling thread, then
 * doInBackground on AsyncTaskHelper's workers; the result goes to onPostExecute, a failure to
 * onBackgroundError, and published progress to onProgress, each on the main thread. cancel only
 * sets the flag that doInBackground may poll through isCancelled.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    private volatile boolean cancelled;

    public BackgroundTask<Params, Progress, Result> execute() {
        return execute(null);
    }

    public BackgroundTask<Params, Progress, Result> execute(Params input) {
        onPreExecute();
        AsyncTaskHelper.instance.executor.submit(new BackgroundCall(this, input));
        return this;
    }

    public abstract Result doInBackground(Params input);

    public void publishProgress(Progress progress) {
        AsyncTaskHelper.instance.mainHandler.post(new PostResultRunnable(this, progress, 0));
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void onPreExecute() {
    }

    public void onProgress(Progress progress) {
    }

    public void onPostExecute(Result result) {
    }

    public abstract void onBackgroundError(Exception exception);
}
