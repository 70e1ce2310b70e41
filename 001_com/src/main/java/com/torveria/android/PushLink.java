/*
 * Static entry point that wires up update delivery and exception reporting. start validates its
 * arguments once per process and fills the shared configuration. It then creates the hash,
 * download, TCP and exception handlers and schedules two background loops. The push loop stores
 * the newest version hash announced by the server. The heartbeat loop compares that hash with the
 * installed and downloaded APK hashes, starts a download when needed, and asks the current
 * strategy to notify the user. It also sends heartbeats and queued exceptions. User notification
 * is posted to a Handler so the strategy runs on the thread that called start.
 */
package com.torveria.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class PushLink {
    private static Context staticContext;
    private static Screenshot screenshot;
    private static Handler notifyHandler;
    private static HashHandler hashHandler;
    private static DAO dao;

    private static TcpHandler tcpHandler;
    private static DownloadHandler downloadHandler;
    private static ExceptionHandler exceptionHandler;

    private static Configuration configuration;

    /**
     * globalMetadata is handed to both the TCP and exception handlers. exceptionMetadata reaches
     * only the exception side.
     */
    private static HashMap<String, String> globalMetadata;
    private static HashMap<String, String> exceptionMetadata;
    /**
     * Newest version hash from the server. The push thread writes it, the heartbeat thread and the
     * notify handler read it, and it is cleared once that version is installed.
     */
    private static String newVersionHash;

    static {
        globalMetadata = new HashMap<String, String>();
        exceptionMetadata = new HashMap<String, String>();
        // A status bar strategy exists from class load, built without a context, so strategy and
        // configuration calls work before start.
        configuration = new Configuration(Strategy.createStrategy(StrategyEnum.STATUS_BAR, null));
    }

    private PushLink() {
    }

    public static void addMetadata(String key, String value) {
        // Only null keys are rejected; null values are stored as given.
        if (key != null) {
            globalMetadata.put(key, value);
        } else {
            Log.e("PUSHLINK", "Not allowed map key == null in addMetadata");
        }
    }

    public static void addExceptionMetadata(String key, String value) {
        if (key != null) {
            exceptionMetadata.put(key, value);
        } else {
            Log.e("PUSHLINK", "Not allowed map key == null in addExceptionMetadata");
        }
    }

    public static void disableExceptionNotification() {
        configuration.setExceptionNotification(false);
    }

    public static void enableExceptionNotification() {
        configuration.setExceptionNotification(true);
    }

    public static Strategy getCurrentStrategy() {
        return configuration.getCurrentStrategy();
    }

    @Deprecated
    public static boolean hasPengingUpdate() {
        return hasPendingUpdate();
    }

    /**
     * True when the announced version has been downloaded but is not yet installed. As a side
     * effect it also posts a user notification, if the app is marked idle.
     */
    public static boolean hasPendingUpdate() {
        if (hashHandler != null) {
            if (newVersionHash != null && newVersionHash.equals(hashHandler.getLastDownloadHash()) && !newVersionHash.equals(hashHandler.getCurrentInstalledApkHash())) {
                notifyUser();
                return true;
            }
        } else {
            Log.e("PUSHLINK", "Method not fired. You must call PushLink.start before calling PushLink.hasPendingUpdate.");
        }

        return false;
    }

    public static void idle(boolean idle) {
        configuration.setIdle(idle);
    }

    public static void sendAsyncException(Throwable throwable) {
        if (exceptionHandler != null) {
            HashMap<String, String> metadata = new HashMap<>();
            metadata.putAll(globalMetadata);
            metadata.putAll(exceptionMetadata);
            exceptionHandler.sendAsyncException(throwable, metadata, true);
        } else {
            Log.e("PUSHLINK", "Exception not sent and discarded. You must call PushLink.start before calling PushLink.sendAsyncNotification.");
        }
    }

    /**
     * Later putAll calls overwrite earlier ones, so on a shared key exceptionMetadata wins over
     * globalMetadata, which wins over the per-call map. For example, "user" given in all three
     * ends up with the exceptionMetadata value.
     */
    public static void sendAsyncException(Throwable throwable, Map<String, String> specificToThisException) {
        if (exceptionHandler != null) {
            HashMap<String, String> metadata = new HashMap<>();
            metadata.putAll(specificToThisException);
            metadata.putAll(globalMetadata);
            metadata.putAll(exceptionMetadata);
            exceptionHandler.sendAsyncException(throwable, metadata, true);
        } else {
            Log.e("PUSHLINK", "Exception not sent and discarded. You must call PushLink.start before calling PushLink.sendAsyncNotification.");
        }
    }

    public static void setCurrentActivity(Activity currentActivity) {
        Strategy currentStrategy = configuration.getCurrentStrategy();
        // Clearing the pop-up strategy's hash makes the next heartbeat see a mismatch and show the
        // pop-up again on the new activity. For the friendly pop-up the clear only takes effect
        // while no "not now" click is pending.
        if (currentStrategy.isAnnoyingPopUpStrategy() || currentStrategy.isFriendlyPopUpStrategy()) {
            currentStrategy.setHash(null);
        }

        staticContext = currentActivity;
        // Screenshots come from the current activity, so the exception handler is updated to use
        // the new one.
        screenshot = new Screenshot(currentActivity);
        if (exceptionHandler != null)
            exceptionHandler.setScreenshot(screenshot);
    }

    public static void setCurrentStrategy(StrategyEnum currentSelectedStrategy) {
        Strategy currentStrategy = configuration.getCurrentStrategy();
        // A new strategy is created only when the selected kind differs from the current one.
        // Selecting the current kind again keeps its customized settings.
        if (currentSelectedStrategy == StrategyEnum.STATUS_BAR && !currentStrategy.isStatusBarStrategy())
            configuration.setCurrentStrategy(Strategy.createStrategy(currentSelectedStrategy, staticContext));
        else if (currentSelectedStrategy == StrategyEnum.FRIENDLY_POPUP && !currentStrategy.isFriendlyPopUpStrategy())
            configuration.setCurrentStrategy(Strategy.createStrategy(currentSelectedStrategy, staticContext));
        else if (currentSelectedStrategy == StrategyEnum.ANNOYING_POPUP && !currentStrategy.isAnnoyingPopUpStrategy())
            configuration.setCurrentStrategy(Strategy.createStrategy(currentSelectedStrategy, staticContext));
        else if (currentSelectedStrategy == StrategyEnum.NINJA && !currentStrategy.isNinja())
            configuration.setCurrentStrategy(Strategy.createStrategy(currentSelectedStrategy, staticContext));
        else if (currentSelectedStrategy == StrategyEnum.CUSTOM && !currentStrategy.isCustom())
            configuration.setCurrentStrategy(Strategy.createStrategy(currentSelectedStrategy, staticContext));
    }

    public static void setMaxExceptionQueueSize(int max) {
        configuration.setMaxExceptionQueueSize(max);
    }

    public static synchronized void start(Context context, int notificationIcon, String apiKey, String deviceId) {
        try {
            // hashHandler is set only by a successful start, so it serves as the
            // started-in-this-process flag.
            if (hashHandler != null) {
                Log.e("PUSHLINK", "PushLink.start ignored. (Called twice from the same process)");
                return;
            } else if (isThereOtherProcessRunningForTheSameApplication(context)) {
                Log.e("PUSHLINK", "PushLink.start ignored. (Called twice from different process)");
                return;
            }

            // On invalid arguments nothing is initialized, and a later start call can try again.
            if (validateParams(context, notificationIcon, apiKey, deviceId)) {
                staticContext = context;
                configuration.setNotificationIcon(notificationIcon);
                configuration.setApiKey(apiKey);
                configuration.setDeviceId(deviceId);
                configuration.setPackageName(context.getPackageName());
                configuration.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                configuration.getCurrentStrategy().updateApplicationName(context);

                //init utils classes
                dao = new DAO(context);
                hashHandler = new HashHandler(context);

                //init exception handler
                exceptionHandler = new ExceptionHandler(hashHandler, Thread.getDefaultUncaughtExceptionHandler(), globalMetadata, exceptionMetadata, dao, configuration);
                Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
                exceptionHandler.setScreenshot(screenshot);

                //init download and tcp handlers
                downloadHandler = new DownloadHandler(staticContext, hashHandler, configuration);
                tcpHandler = new TcpHandler(configuration, hashHandler, globalMetadata);

                //schedule push listener and heartbeat
                Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(threadPush, 0, 10, TimeUnit.SECONDS);
                Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(threadHeartbeatAndException, 0, configuration.getHeartbeatIntervalInSeconds(), TimeUnit.SECONDS);

                // The no-argument Handler binds to the Looper of the thread calling start, so
                // notifications are delivered on that thread.
                notifyHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            configuration.getCurrentStrategy().notifyUser((Intent) msg.obj, staticContext, configuration.getNotificationIcon(), newVersionHash);
                        } catch (Throwable t) {
                            Log.e("PUSHLINK", "", t);
                        }
                    }
                };
            }
        } catch (Throwable t) {
            Log.e("PUSHLINK", "PushLink not initialized! ", t);
        }
    }

    /**
     * Looks for a running process whose name is exactly the package name but whose pid is not
     * ours. Processes with other names are not counted.
     */
    private static boolean isThereOtherProcessRunningForTheSameApplication(Context context) {
        if (context != null) {
            int myPID = android.os.Process.myPid();
            String packageName = context.getPackageName();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid != myPID && process.processName.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean validateParams(Context context, int notificationIcon, String apiKey, String deviceId) {
        // Blank strings count as empty after trimming, and an icon id of 0 is rejected.
        if (context == null || notificationIcon == 0 || apiKey == null || apiKey.trim().length() == 0 || deviceId == null || deviceId.trim().length() == 0) {
            Log.e("PUSHLINK", "PushLink not initialized. None of the parameter can be null, zero or empty");
            return false;
        }

        return true;
    }

    private static void waitPush() throws Throwable {
        // The server reply is JSON with a type field "mt" and a payload "msg".
        String pushHash = tcpHandler.getNewHash();
        if (pushHash != null) {
            JSONObject jsonObject = new JSONObject(pushHash);

            String messageType = jsonObject.getString("mt");
            String message = jsonObject.getString("msg");

            // Type "0" records the payload as the newest version hash, and type "1" is only
            // logged. Other types are ignored.
            if (messageType.equals("0")) {
                newVersionHash = message;
            } else if (messageType.equals("1")) {
                Log.e("PUSHLINK", message);
            }
        }
    }

    private static Runnable threadPush = new Runnable() {
        public void run() {
            try {
                Thread.currentThread().setName("PushLink-PushListener");
                waitPush();
            } catch (Throwable t) {
                Log.e("PUSHLINK", "", t);
            }
        }
    };

    /**
     * Example with announced "H", installed "A" and last download "B": a download of "H" is
     * started. Once the last download becomes "H", the user is notified if the strategy's hash
     * differs from "H" or its reminder has expired. When installed becomes "H", the hash is
     * cleared and any notification is withdrawn.
     */
    private static void verifyHashAndDownloadNewApk() throws Throwable {
        if (newVersionHash != null) {
            if (!newVersionHash.equals(hashHandler.getCurrentInstalledApkHash())) {
                if (!newVersionHash.equals(hashHandler.getLastDownloadHash())) {
                    new Thread(new Runnable() {
                        public void run() {
                            // The isStarted flag keeps a heartbeat from starting a second download
                            // while one is under way.
                            if (!downloadHandler.isStarted) {
                                downloadHandler.isStarted = true;

                                downloadHandler.download(newVersionHash);
                            }
                        }
                    }).start();
                }
            } else {
                newVersionHash = null;
                configuration.getCurrentStrategy().unNotifyUser(staticContext);
            }

            // Checked again after the branch above, because that branch may have cleared
            // newVersionHash.
            if (newVersionHash != null && newVersionHash.equals(hashHandler.getLastDownloadHash())) {
                if (!newVersionHash.equals(configuration.getCurrentStrategy().getHash()) || configuration.getCurrentStrategy().remind()) {
                    notifyUser();
                }
            }
        }
    }

    private static Runnable threadHeartbeatAndException = new Runnable() {
        public void run() {
            try {
                Thread.currentThread().setName("PushLink-Heartbeat");
                verifyHashAndDownloadNewApk();
                // Runs after the hash check, so an exception thrown by that check skips the
                // heartbeat and the exception upload for this tick.
                tcpHandler.sendHeartbeatAndMetadata();
                if (exceptionHandler != null)
                    exceptionHandler.sendLazyException();
            } catch (Throwable t) {
                Log.e("PUSHLINK", "", t);
            }
        }
    };

    private static void notifyUser() {
        // Nothing is shown unless the app has been marked idle through idle(true).
        if (configuration.isIdle()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package-archive MIME type makes ACTION_VIEW open the APK with the system
            // installer.
            intent.setDataAndType(PushLink.getUri(), "application/vnd.android.package-archive");

            Message message = Message.obtain();
            message.obj = intent;
            notifyHandler.sendMessage(message);
        }
    }

    private static Uri getUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, a content URI named after the package and the hash is used
            // instead of a file URI.
            return Uri.parse("content://" + staticContext.getPackageName() + "/" + newVersionHash + ".apk");
        } else {
            File file = staticContext.getFileStreamPath(newVersionHash + ".apk");
            if (!file.exists())
                file = staticContext.getFileStreamPath(staticContext.getPackageName() + ".apk");

            return Uri.fromFile(file);
        }
    }
}
