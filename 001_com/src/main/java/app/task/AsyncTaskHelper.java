/*
 * A process-wide singleton built once in the static initializer. It pairs a fixed pool of four
 * threads for background work with a Handler on the main looper for delivering results back to the
 * main thread.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncTaskHelper {
  public static final AsyncTaskHelper instance;
  public ExecutorService executor;
  public Handler mainHandler;

  static {
    AsyncTaskHelper helper = new AsyncTaskHelper();
    helper.executor = Executors.newFixedThreadPool(4);
    helper.mainHandler = new Handler(Looper.getMainLooper());
    instance = helper;
  }
}
