package com.velralor.advancedasyncTtask.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared workers of AdvancedAsyncTask: four fixed threads and a handler on the main looper. */
public class AsyncWorker {

    private static final AsyncWorker instance = new AsyncWorker();

    private final ExecutorService executorService = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AsyncWorker getInstance() {
        return instance;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public Handler getHandler() {
        return handler;
    }
}
