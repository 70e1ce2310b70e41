/*
 * Runs a BackgroundTask's doInBackground on whichever thread calls it, then posts the outcome to
 * the main thread through AsyncTaskHelper's handler.
 */
package app.task;

import java.util.concurrent.Callable;

public final class BackgroundCall implements Callable {
  public final BackgroundTask task;
  public final Object input;

  public BackgroundCall(BackgroundTask backgroundTask, Object input) {
    this.task = backgroundTask;
    this.input = input;
  }

  @Override
  public final Object call() throws Exception {
    Object input = this.input;
    BackgroundTask realTask = this.task;
    try {
      Object result = realTask.doInBackground(input);
      // Kind 1 makes PostResultRunnable call onPostExecute on the main thread. The same result is
      // also returned to the caller.
      AsyncTaskHelper.instance.mainHandler.post(new PostResultRunnable(realTask, result, 1));
      return result;
    } catch (Exception e) {
      // A failure posts onBackgroundError to the main thread.
      AsyncTaskHelper.instance.mainHandler.post(() -> realTask.onBackgroundError(e));
      // Rethrowing means the failure also reaches whoever called this, after onBackgroundError has
      // been posted.
      throw e;
    }
  }
}
