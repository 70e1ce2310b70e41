/*
 * Backs up the point-of-sale database files, the config file and the export spreadsheet templates,
 * either to a cloud folder through the Dropbox SDK, to a local folder chosen in preferences, or to
 * both, as picked by the integer command given to doInBackground. onPreExecute builds the Dropbox
 * client from a token kept in a private preference file, and the cloud branch of doInBackground
 * uploads through that client. Each target keeps a fileinfo.json manifest of name, size and
 * modification time. Files whose size and time match the target's previous manifest are skipped,
 * the rest are copied, and a fresh manifest is written to backupDir and then sent to the target.
 * Progress text goes to the dialog's message view, and afterwards the dialog is passed to
 * LogoutDialog.destroyApp.
 */
package app.dialogs;

import com.velralor.pos.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.log.AppLog;
import app.task.BackgroundTask;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBFileInfo;
import com.velralor.pos.common.CDBFileInfoList;
import com.velralor.pos.common.VariantHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

public final class BackupTask extends BackgroundTask {

    /**
     * Supplies preferences, string resources and the external storage path; when it is null,
     * onPreExecute returns early without building a client.
     */
    public Context context;
    /**
     * Receives progress text in onProgress and is handed on in onPostExecute.
     */
    public LogoutDialog dialog;
    /**
     * Folder where each branch writes its fresh fileinfo.json before sending it out; when null, no
     * manifest is written and the target's old manifest is left as it was.
     */
    public File backupDir;
    /**
     * Assigned in onPreExecute only when an access token is stored, otherwise left null.
     */
    public DbxClientV2 dropboxClient;

    /**
     * Turns a backup file name into a readable label: the part before the first "__" is parsed as
     * yyyy-MM-dd_HH-mm-ss and shown as "DB: " plus the locale's long date and short time. A name
     * without "__", such as config.cfg, or with a prefix that does not parse, is returned
     * unchanged.
     */
    public static String formatBackupLabel(String raw)
    {
        int cut = raw.indexOf("__", 0);
        if (cut != -1) {
            String ts = raw.substring(0, cut);
            DateFormat srcFmt = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // Output depends on the device locale, so the same file may be labelled differently on
            // different devices.
            DateFormat dstFmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            try {
                java.util.Date d = srcFmt.parse(ts);
                return "DB: " + dstFmt.format(d);
            } catch (Exception ignored) {}
        }
        // Reached both when there is no "__" and when parsing failed, since the parse exception is
        // swallowed.
        return raw;
    }

    /**
     * Prepares the cloud client before the background work; any failure is only logged and leaves
     * dropboxClient unset.
     */
    @Override
    public final void onPreExecute() {
        AppLog.debug("AbmeldenDialog", "DBTask: onPreExecute()");
        try {
            if (context == null) {
                AppLog.w("AbmeldenDialog", "BackupTask: mAppCtx nicht verfuegbar, ueberspringe");
                return;
            }
            // The token lives in its own private preference file, not in the default preferences
            // that the local branch reads its target folder from.
            SharedPreferences dbPrefs = context.getSharedPreferences("octobox_db_prefs", Context.MODE_PRIVATE);
            if (dbPrefs.contains("DB_ACCESS_SECRET")) {
                // The upload message is shown only when a token exists, before the client is
                // built.
                publishProgress((String) context.getResources().getText(R.string.BackupDB_Upload));

                // Create Dropbox client
                String accessToken = dbPrefs.getString("DB_ACCESS_SECRET", null);
                // The client sends its requests through an OkHttp3 requestor built on the SDK's
                // default OkHttp client.
                DbxRequestConfig config = DbxRequestConfig.newBuilder("octobox-db-v2")
                        .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                        .build();
                dropboxClient = new DbxClientV2(config, accessToken);
            }

        } catch (Exception e) {

            AppLog.debug("AbmeldenDialog", "Error retriving Dropbox Session");
            AppLog.error("AbmeldenDialog", e);
        }
    }

    /**
     * Command values for doInBackground: 1 runs only the cloud branch, 2 only the local branch,
     * and 3 runs both, cloud first.
     */
    final private static int CMD_DBATOS = 1;
    final private static int CMD_STOLOCAL = 2;
    final private static int CMD_BOTH = 3;

    /**
     * cmd must be an Integer; it is unboxed for each comparison. Each branch catches all of its
     * own exceptions, so a failing cloud backup still lets the local one run when cmd is 3.
     */
    @Override
    public final Object doInBackground(@SuppressWarnings({"rawtypes"}) Object cmd) {
        AppLog.debug("AbmeldenDialog", "DBTask: doInBackground()");

        if (((Integer) cmd == CMD_DBATOS) || ((Integer) cmd == CMD_BOTH)) {

            // Copy files to Dropbox
            try {
                // read dropbox file list

                CDBFileInfoList currentFileList;
                // A missing or unreadable remote manifest leaves this null, which makes every
                // local file count as new and be uploaded.
                currentFileList = null;
                try {
                    InputStream inputStream = dropboxClient.files().download("/Octobox_Backup" + File.separator + "fileinfo.json").getInputStream();


                    currentFileList = new CDBFileInfoList(inputStream);
                } catch (Exception ignored) {
                    AppLog.debug("AbmeldenDialog", "DBTask INFO: Couldn't read fileList file");
                }

                // Built from what is on disk now and keyed by plain file name; it becomes the
                // manifest the next run compares against.
                CDBFileInfoList toFileList = new CDBFileInfoList();

                CDBFileInfo newFileInfo;
                // file listings

                File[] fileListing = (new File(VariantHelper.getExternalPath(context), "micropos" + File.separator + orderup.ORDERUP_DB_PATH)).listFiles();
                // Only names containing "__pos.db" qualify, and any name that also contains
                // journal, demo or pos_tmp is dropped.
                for (File value : fileListing) {
                    String name = value.getName();
                    if (name.contains("__pos.db") && !(name.contains("journal")) && !(name.contains("demo")) && !(name.contains("pos_tmp"))) {
                        String mPath = value.getParent();
                        long mSize = value.length();
                        long mModified = value.lastModified();
                        newFileInfo = new CDBFileInfo(name, mPath, mSize, mModified);
                        toFileList.mFileList.put(name, newFileInfo);
                    }
                }

                // also add config file
                String filename = VariantHelper.getExternalPath(context) + File.separator + "micropos" + File.separator + "config.cfg";
                // The config file and the two templates are added only if they exist, so a missing
                // one is neither copied nor listed.
                File front = new File(filename);
                if (front.exists()) {
                    newFileInfo = new CDBFileInfo(front.getName(), front.getParent(), front.length(), front.lastModified());
                    toFileList.mFileList.put(front.getName(), newFileInfo);
                }
                // Excel templates (xlsx/xlsm)
                filename = VariantHelper.getExternalPath(context) + File.separator + "micropos/export" + File.separator + "template_xlsx.xlsm";
                front = new File(filename);
                if (front.exists()) {
                    newFileInfo = new CDBFileInfo(front.getName(), front.getParent(), front.length(), front.lastModified());
                    toFileList.mFileList.put(front.getName(), newFileInfo);
                }
                // .xls template (only if present)
                filename = VariantHelper.getExternalPath(context) + File.separator + "micropos/export" + File.separator + "template_xls.xls";
                front = new File(filename);
                if (front.exists()) {
                    newFileInfo = new CDBFileInfo(front.getName(), front.getParent(), front.length(), front.lastModified());
                    toFileList.mFileList.put(front.getName(), newFileInfo);
                }



                // check file details and upload if new/different
                for (Map.Entry<String, CDBFileInfo> entry : toFileList.mFileList.entrySet()) {
                    String mFilename = entry.getKey();
                    CDBFileInfo value = entry.getValue();


                    // A file is skipped only when the old manifest has the same name with both an
                    // equal modification time and an equal size. For example, an entry of 4096
                    // bytes with the same time as the local file is skipped, while a differing
                    // size, a differing time or an absent name leads to an upload.
                    boolean bCopy = true;
                    if (currentFileList != null) {
                        CDBFileInfo fInfo = currentFileList.mFileList.get(mFilename);
                        if (fInfo != null) {
                            if ((fInfo.mModified == value.mModified) && (fInfo.mSize == value.mSize))
                                bCopy = false;
                        }
                    }

                    if (bCopy) {
                        // Rebuilds the source path from the stored parent folder and the map key.
                        File inFile = new File(value.mPath, mFilename);
                        FileInputStream inputStream = new FileInputStream(inFile);
                        try {

                        // update UI with processed file
                        try {
                            // Label errors are ignored so that the upload still happens.
                            publishProgress(formatBackupLabel(mFilename));
                        } catch (Exception ex) {
                            // ignore
                        }

                        // Copy local file to dropbox
                        dropboxClient.files().uploadBuilder("/Octobox_Backup" + File.separator + inFile.getName())
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(inputStream);
                        } finally {

                        // Close errors are only logged.
                        try {
                            // Closing in finally releases the stream even when the upload throws.
                            // That exception still reaches the outer catch and ends the cloud
                            // branch, skipping the remaining files and the manifest upload.
                            inputStream.close();
                        } catch (IOException e) {
                            AppLog.debug("AbmeldenDialog", "DBTask: copy inputstream error");

                            AppLog.error("AbmeldenDialog", e);
                        }
                        }
                    }
                }

                // write local json fileinfo
                if ((toFileList.mFileList.size() > 0) && (backupDir != null)) {

                    // The manifest is written locally first, then the same file is reopened and
                    // uploaded.
                    File toFile = new File(backupDir, "fileinfo.json");
                    FileOutputStream stream = new FileOutputStream(toFile);

                    // Serialises toFileList, the current on-disk state, into the file.
                    toFileList.writeJsonStream(stream);


                    stream.flush();

                    // copy json file to dropbox
                    File inFile = new File(backupDir, "fileinfo.json");

                    // A separate read stream over the file just written, which feeds the upload.
                    InputStream inputStream = new FileInputStream(inFile);
                    // The label comes from a string resource and still passes through
                    // formatBackupLabel, so it only changes if it has a parsable timestamp before
                    // "__".
                    String lbl = (String) context.getResources().getText(R.string.BackupDB_Config);
                    String text = formatBackupLabel(lbl);
                    String name = "/Octobox_Backup" + File.separator + "fileinfo.json";
                    try {
                        publishProgress(text);
                    } catch (Exception ex) {
                        // ignore
                    }
                    AppLog.debug("AbmeldenDialog", "DBTask: upload file list...");

                    // Overwrites the remote manifest. It is sent after all changed files, so an
                    // earlier failure leaves the old manifest in place and the next run retries
                    // those files.
                    dropboxClient.files().uploadBuilder(name)
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(inputStream);
                    AppLog.debug("AbmeldenDialog", "DBTask: upload file list finished");
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLog.debug("AbmeldenDialog", "DBTask: copy inputstream error");

                        AppLog.error("AbmeldenDialog", e);
                    }
                    try {
                        // The write stream is closed only after the upload has finished.
                        stream.close();
                    } catch (IOException e) {
                        AppLog.debug("AbmeldenDialog", "DBTask: copy outputstream error");

                        AppLog.error("AbmeldenDialog", e);
                    }
                }

            } catch (Exception e) {
                // Any failure in the cloud branch ends it here; the local branch can still run.
                AppLog.debug("AbmeldenDialog", "DBTask ERROR: Generic Exception.");

                AppLog.error("AbmeldenDialog", e);
            }
        }

        // Copy files local
        if (((Integer) cmd == CMD_STOLOCAL) || ((Integer) cmd == CMD_BOTH)) {
            try {
                // The target folder comes from the default preferences and falls back to "/" when
                // it is unset.
                String filesystemBackupLocation = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_FilesystemLocation", "/");

                CDBFileInfoList currentFileList;
                currentFileList = null;

                try {
                    String fname = filesystemBackupLocation + File.separator + "fileinfo.json";
                    File inFile = new File(fname);
                    // Reads the manifest left at the target by the previous local backup.
                    InputStream inputStream = new FileInputStream(inFile);
                    currentFileList = new CDBFileInfoList(inputStream);
                } catch (Exception ignored) {
                    AppLog.debug("AbmeldenDialog", "StorageTask INFO: Couldn't read fileList file");
                }

                CDBFileInfoList toFileList = new CDBFileInfoList();

                CDBFileInfo newFileInfo;
                // file listings

                File[] fileListing = (new File(VariantHelper.getExternalPath(context), "micropos" + File.separator + orderup.ORDERUP_DB_PATH)).listFiles();
                for (File value : fileListing) {
                    String name = value.getName();
                    // Besides the cloud filter's exclusions, names containing wal or shm are also
                    // dropped here.
                    if (name.contains("__pos.db") && !(name.contains("journal")) && !(name.contains("wal")) && !(name.contains("shm")) && !(name.contains("demo")) && !(name.contains("pos_tmp"))) {
                        String mPath = value.getParent();
                        long mSize = value.length();
                        long mModified = value.lastModified();
                        newFileInfo = new CDBFileInfo(name, mPath, mSize, mModified);
                        toFileList.mFileList.put(name, newFileInfo);
                    }
                }

                // also add config file
                String filename = VariantHelper.getExternalPath(context) + File.separator + "micropos" + File.separator + "config.cfg";
                File front = new File(filename);
                if (front.exists()) {
                    newFileInfo = new CDBFileInfo(front.getName(), front.getParent(), front.length(), front.lastModified());
                    toFileList.mFileList.put(front.getName(), newFileInfo);
                }
                // Excel templates (xlsx/xlsm)
                filename = VariantHelper.getExternalPath(context) + File.separator + "micropos/export" + File.separator + "template_xlsx.xlsm";
                front = new File(filename);
                if (front.exists()) {
                    newFileInfo = new CDBFileInfo(front.getName(), front.getParent(), front.length(), front.lastModified());
                    toFileList.mFileList.put(front.getName(), newFileInfo);
                }
                // .xls template (only if present)
                filename = VariantHelper.getExternalPath(context) + File.separator + "micropos/export" + File.separator + "template_xls.xls";
                front = new File(filename);
                if (front.exists()) {
                    newFileInfo = new CDBFileInfo(front.getName(), front.getParent(), front.length(), front.lastModified());
                    toFileList.mFileList.put(front.getName(), newFileInfo);
                }


                // check file details and copy if new/different
                for (Map.Entry<String, CDBFileInfo> entry : toFileList.mFileList.entrySet()) {
                    String mFilename = entry.getKey();
                    CDBFileInfo value = entry.getValue();

                    boolean bCopy = true;
                    if (currentFileList != null) {
                        CDBFileInfo fInfo = currentFileList.mFileList.get(mFilename);
                        if (fInfo != null) {
                            if ((fInfo.mModified == value.mModified) && (fInfo.mSize == value.mSize))
                                bCopy = false;
                        }
                    }

                    if (bCopy) {
                        File inFile = new File(value.mPath, mFilename);
                        FileInputStream inputStream = new FileInputStream(inFile);
                        FileOutputStream outputStream = null;
                        try {

                        // The copy keeps the source file name and overwrites any file of that name
                        // in the target folder.
                        File outFile = new File(filesystemBackupLocation, mFilename);
                        outputStream = new FileOutputStream(outFile);

                        // update UI with processed file
                        publishProgress(formatBackupLabel(mFilename));
                        // copy the data across
                        byte[] buf = new byte[2048];
                        int len;
                        // Copies 2048 bytes at a time; read returns -1 at end of file, which ends
                        // the loop.
                        while ((len = inputStream.read(buf, 0, 2048)) > 0) {
                            outputStream.write(buf, 0, len);
                        }
                        outputStream.flush();
                        } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            AppLog.debug("AbmeldenDialog", "StorageTask: copy inputstream error");

                            AppLog.error("AbmeldenDialog", e);
                        }
                        try {
                            // outputStream stays null if opening the target file threw, so it is
                            // closed only when it was opened.
                            if (outputStream != null)
                                outputStream.close();
                        } catch (IOException e) {
                            AppLog.debug("AbmeldenDialog", "StorageTask: copy outputstream error");

                            AppLog.error("AbmeldenDialog", e);
                        }
                        }


                    }
                }

                // write local json fileinfo
                if ((toFileList.mFileList.size() > 0) && (backupDir != null)) {

                    // When cmd is 3 this overwrites the manifest the cloud branch wrote moments
                    // before, with a list built the same way except for the wal and shm filter.
                    File toFile = new File(backupDir, "fileinfo.json");
                    FileOutputStream stream = new FileOutputStream(toFile);

                    toFileList.writeJsonStream(stream);


                    stream.flush();

                    // copy file
                    File inFile = new File(backupDir, "fileinfo.json");

                    InputStream inputStream = new FileInputStream(inFile);
                    // The manifest goes to the target folder under the same name that the next run
                    // reads.
                    File outFile = new File(filesystemBackupLocation, "fileinfo.json");
                    FileOutputStream outputStream = new FileOutputStream(outFile);

                    // update UI
                    publishProgress("fileinfo.json");
                    // copy the data across
                    byte[] buf = new byte[2048];
                    int len;
                    // Same chunked copy as for the data files.
                    while ((len = inputStream.read(buf, 0, 2048)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLog.debug("AbmeldenDialog", "StorageTask: copy inputstream error");

                        AppLog.error("AbmeldenDialog", e);
                    }
                    try {
                        stream.close();
                    } catch (IOException e) {
                        AppLog.debug("AbmeldenDialog", "StorageTask: copy outputstream error");

                        AppLog.error("AbmeldenDialog", e);
                    }
                    // Each stream is closed in its own try so that one failing close does not skip
                    // the others.
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        AppLog.debug("AbmeldenDialog", "StorageTask: copy outputstream error");

                        AppLog.error("AbmeldenDialog", e);
                    }
                }

            } catch (Exception e) {
                // Any failure in the local branch, including an unset target folder or an
                // unreadable source, ends up logged here.
                AppLog.debug("AbmeldenDialog", "StorageTask ERROR: Generic Exception.");

                AppLog.error("AbmeldenDialog", e);
            }
        }
        // The result is always null; outcomes are visible only through progress text and the log.
        return null;
    }

    /**
     * Expects a String; the text is set only when the dialog's message view exists, and any other
     * exception, including a null dialog, is logged.
     */
    @Override
    public final void onProgress(@SuppressWarnings({"rawtypes"}) Object obj) {
        String text = (String) obj;
        try {
            AppLog.debug("AbmeldenDialog", "DBTask: onProgressUpdate()");
            // null-Guard, messageView kann null sein
            if (dialog.messageView != null) {
                dialog.messageView.setText(text);
            }
        } catch (Exception e) {
            AppLog.error("AbmeldenDialog", e);
        }
    }

    /**
     * Hands the dialog to LogoutDialog.destroyApp with true once the background work returns;
     * errors from that call are only logged.
     */
    @Override
    public final void onPostExecute(@SuppressWarnings({"rawtypes"}) Object obj) {
        try {
            AppLog.debug("AbmeldenDialog", "DBTask: onPostExecute()");
            LogoutDialog.destroyApp(dialog, true);
        } catch (Exception e) {
            AppLog.error("AbmeldenDialog", e);
        }
    }

    /**
     * Errors reported by the background run are logged and do not change the dialog.
     */
    @Override
    public final void onBackgroundError(Exception e) {
        AppLog.error("AbmeldenDialog", e);
    }
}
