/*
 * Delivers a BackgroundTask result on the thread that runs it. Kind 0 calls onProgress and any
 * other kind calls onPostExecute, both with the stored result.
 */
package app.task;

public final class PostResultRunnable implements Runnable {
  public final int kind;
  public final BackgroundTask task;
  public final Object result;

  public PostResultRunnable(BackgroundTask backgroundTask, Object result, int kind) {
    this.kind = kind;
    this.task = backgroundTask;
    this.result = result;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        task.onProgress(result);
        return;
      default:
        task.onPostExecute(result);
        return;
    }
  }
}
