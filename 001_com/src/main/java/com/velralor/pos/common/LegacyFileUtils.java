/*
 * Moves a directory tree to another location while the app's logging, sync, background service and
 * databases are shut down, and shows progress and then a result dialog. startMoving counts the
 * entries with getFilesCount, shows a horizontal ProgressDialog, and on a worker thread stops
 * those users before it calls moveDirectoryRecursively. That method copies with
 * copyDirectoryOneLocationToAnotherLocation, which posts a message to mHandle for each file and
 * directory so the bar advances, and then deletes the source with deleteRecursive. Afterwards
 * logging and sync are switched back on, and finishDialog notifies the listener once the user
 * closes the result dialog.
 */
package com.velralor.pos.common;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.storage.CloudSupporter;
import app.log.AppLog;
import app.logout.UserSession;

import com.branovex.App;
import com.branovex.core.support.OUser;
import com.branovex.core.support.sync.SyncUtils;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LegacyFileUtils {

    private static final String TAG = "LegacyFileUtils";
    /**
     * The activity that owns both dialogs; its application context is what the config, sync,
     * service and database helpers receive.
     */
    final Activity mActivity;
    /**
     * Created anew by each startMoving call; mHandle and the worker thread work on whichever
     * dialog that call created.
     */
    ProgressDialog mProgressDialog;
    /**
     * Built without a Looper, so it is bound to the looper of the thread that constructs this
     * object; the worker thread posts to it, and each message advances the bar by one and shows
     * msg.obj, the name of the entry just handled.
     */
    private final Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            mProgressDialog.incrementProgressBy(1);
            mProgressDialog.setMessage((CharSequence) msg.obj);
        }
    };

    public LegacyFileUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Copies recursively and skips any target whose absolute path contains the substring
     * "internal" anywhere. A missing directory that matches is skipped with its whole subtree and
     * sends no message; a matching file is not written but still sends one. mkdir creates only the
     * last path level, so the target's parent must already exist, and the IOException otherwise
     * aborts the whole copy.
     */
    private void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            // The "internal" check runs only for a target directory that does not exist yet; an
            // existing one is entered and its files are checked one by one.
            if (!targetLocation.exists()) {
                if (targetLocation.getAbsolutePath().contains("internal")) {
                    Log.d(TAG, "Directory 'internal' skipped");
                    return;
                }
                if(targetLocation.mkdir()) {
                    Log.d(TAG, "Directory created successfully: " + targetLocation.getAbsolutePath());
                } else {
                    Log.d(TAG, "Directory created error: " + targetLocation.getAbsolutePath());
                    throw new IOException("Directory created error: " + targetLocation.getAbsolutePath());
                }
            }
            // Child names are read once and joined to both roots, so the target tree mirrors the
            // source names.
            String[] children = sourceLocation.list();
            for (int i=0; i<sourceLocation.listFiles().length; i++) {
                File from = new File(sourceLocation, children[i]);
                File to = new File(targetLocation, children[i]);
                copyDirectoryOneLocationToAnotherLocation(from, to);
            }
            // Sent after all children, so a directory's name shows once its contents are done.
            mHandle.sendMessage(mHandle.obtainMessage(0, 0, 0, sourceLocation.getName()));
        } else {
            // The file is streamed in 1024-byte chunks, and an existing target file is
            // overwritten.
            InputStream in = new FileInputStream(sourceLocation);
            if (targetLocation.getAbsolutePath().contains("internal")) {
                Log.d(TAG, "Files in 'internal' skipped");
            } else {
                OutputStream out = new FileOutputStream(targetLocation);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                Log.d(TAG, "File: " + sourceLocation.getAbsolutePath() + " copied to: " + targetLocation.getAbsolutePath());
            }
            mHandle.sendMessage(mHandle.obtainMessage(0, 0, 0, targetLocation.getName()));
        }
    }

    /**
     * Deletes children before their parent because File.delete removes only empty directories. A
     * failed delete is only logged, so the caller still reports success; a directory whose listing
     * is null makes the loop throw, which moveDirectoryRecursively turns into false.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            for (File child : files) {
                deleteRecursive(child);
            }
        }

        if (fileOrDirectory.delete()) {
            Log.d(TAG, "file/directory deleted: " + fileOrDirectory.getAbsolutePath());
        } else {
            Log.d(TAG, "file/directory delete ERROR: " + fileOrDirectory.getAbsolutePath());
        }
    }

    /**
     * The listener may be null, and then closing the result dialog does nothing more.
     */
    final void finishDialog(VariantHelper.OnTransferExternalMemoryFinishListener listener) {
        if (listener != null) {
            listener.onTransferExternalMemoryFinishListener();
        }
    }

    /**
     * Get the count of files in a file/directory and sub directory (recursive)
     * @param dir - A file object of directory
     * @return the total no. of files and directories
     */
    public static int getFilesCount(File dir) {
        // listFiles returns null for a non-directory or unreadable path, which gives 0. Each file
        // counts 1 and each directory 1 plus its own contents, with the given directory itself
        // left out; a root holding a.txt and a folder d with b.txt gives 1 + (1 + 1) = 3.
        File[] files = dir.listFiles();
        int count = 0;

        if (files != null) {

            for (File f : files) {

                if (f.isFile()) {
                    count += 1;
                }
                if (f.isDirectory()) {
                    count = count + 1 + getFilesCount(f);
                }
            }
        }
        return count;
    }

    /**
     * If the copy throws, this returns false and leaves the source untouched; only after a
     * complete copy is the source deleted, and the deletion covers the entire source tree,
     * including entries the copy skipped.
     */
    final boolean moveDirectoryRecursively(File source, File target){
        try {
            copyDirectoryOneLocationToAnotherLocation(source, target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            deleteRecursive(source);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void startMoving(
            final File source,
            final File target,
            final VariantHelper.OnTransferExternalMemoryFinishListener listener) {
        mProgressDialog = new ProgressDialog(mActivity);
        final int maxFiles = getFilesCount(source);
        // Entries below source/internal are subtracted from the bar's maximum because the copy
        // skips the matching target entries.
        int interFiles = getFilesCount(new File(source + File.separator + "internal"));
        Log.d(TAG, "Total file count: " + maxFiles);
        Log.d(TAG, "'internal' file count: " + interFiles);
        // Only logged; the move goes ahead whether or not read permission is granted.
        boolean perm = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "Permission read: " + perm);
        // With nothing below source the method returns before the dialog is shown, so the listener
        // is never called.
        if (maxFiles <= 0) {
            return;
        }
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        ConfigFile configFile = ConfigFile.getInstance(mActivity.getApplicationContext(), externalPath);
        configFile.load(mActivity.getApplicationContext(), externalPath);
        Log.d(TAG, "Switch off file logging");
        // File logging is off during the move and is switched back on at the end with a freshly
        // loaded config.
        orderup.enableLogging(mActivity.getApplicationContext(), null, false);
        Log.d(TAG, "Switch off file logging");
        mProgressDialog.setMax(maxFiles-interFiles);
        mProgressDialog.setTitle(R.string.dialog_title_move_files);
        mProgressDialog.setMessage(mActivity.getText(R.string.dialog_message_move_files));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
        // Back presses and outside touches cannot close the dialog, so it stays until the worker
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Run the move in a background thread and keep the UI thread responsive
        Thread progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each shutdown step has its own try, so one failing step stops neither the others
                // nor the move.
                try {
                    try {
                        Log.d(TAG, "Cancel cloud sync");
                        CloudSupporter mCloudSupporter = new CloudSupporter(mActivity.getApplicationContext());
                        mCloudSupporter.enableSync(false, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.d(TAG, "Switch off cloud sync");
                        SyncUtils mSyncUtils =  SyncUtils.get(mActivity.getApplicationContext());
                        mSyncUtils.setAutoSync("com.branovex.core.provider.content.sync.order_data", false);
                        mSyncUtils.setAutoSync("com.branovex.core.provider.content.sync.master_data", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ServiceSupporter.getinstance(mActivity.getApplicationContext()).stoppeservice();
                        Log.d(TAG, "Shutdown Service");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.d(TAG, "Close Cloud DB");
                        // The helper is looked up before App.clearSQLite runs, and its database is
                        // then closed.
                        SQLiteOpenHelper dbHelper = App.getSQLite(OUser.current(mActivity.getApplicationContext()).getAndroidName());
                        App.clearSQLite();
                        dbHelper.getWritableDatabase().close();
                    } catch (Exception e) {
                        AppLog.error(TAG, e);
                    }
                    try {
                        Log.d(TAG, "Close POS DB");
                        Datenbankzugriff.destroySingleton();
                        UserSession.destroyInstance(mActivity.getApplicationContext());
                    } catch (Exception e) {
                        AppLog.error(TAG, e);
                    }

                    // Runs on this worker thread; progress reaches the dialog through mHandle.
                    boolean res = moveDirectoryRecursively(source, target);

                    mProgressDialog.dismiss();
                    Log.d(TAG, "Switch on file logging");
                    // This reload uses the overload without the external path, and its result
                    // re-enables file logging.
                    ConfigFile configFile = ConfigFile.getInstance(mActivity.getApplicationContext());
                    configFile.load(mActivity.getApplicationContext());
                    orderup.enableLogging(mActivity.getApplicationContext(), configFile, true);
                    try {
                        Log.d(TAG, "Switch on cloud sync");
                        SyncUtils mSyncUtils =  SyncUtils.get(mActivity.getApplicationContext());
                        mSyncUtils.setAutoSync("com.branovex.core.provider.content.sync.order_data", true);
                        mSyncUtils.setAutoSync("com.branovex.core.provider.content.sync.master_data", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cloud sync restarts only when the app supports it; unlike the steps above,
                    // an exception here goes to the outer catch and no result dialog appears.
                    if (orderup.isCloudSupported(mActivity)) {
                        Log.d(TAG, "Switch on cloud sync");
                        CloudSupporter mCloudSupporter = new CloudSupporter(mActivity.getApplicationContext());
                        mCloudSupporter.enableSync(true, true);
                    }

                    // The result dialog is built on the UI thread, and res picks the success or
                    // the error message.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyDialogTheme);
                            builder.setTitle(R.string.dialog_title_move_done);
                            if (res) {
                                builder.setMessage(R.string.dialog_message_move_success);
                            } else {
                                builder.setMessage(R.string.dialog_message_move_error);
                            }
                            // Dismissing the dialog and pressing OK both end in finishDialog.
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.cancel();
                                    finishDialog(listener);
                                }
                            });
                            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finishDialog(listener);
                                }
                            });
                            builder.show();
                        }
                    });
                } catch (Exception e) {
                    // Any exception that reaches here ends the thread with only a stack trace: no
                    // result dialog and no listener call.
                    e.printStackTrace();
                }
            }
        });
        progressThread.start();
    }
}
