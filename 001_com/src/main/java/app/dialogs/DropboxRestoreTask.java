/*
 * Restores a backup from Dropbox in the background, on behalf of a DropboxRestoreDialog.
 * onPreExecute builds a Dropbox client from the token in shared preferences. doInBackground
 * downloads the remote fileinfo.json index and lists the matching local database files, config.cfg
 * and the two export templates. It then downloads every indexed file that is missing locally or
 * has a later modification time. Each file goes to a temporary file that is renamed over the
 * target, and its display name is published to onProgress for the dialog's message view.
 * onPostExecute dismisses the dialog and shows the result string as a toast.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBFileInfo;
import com.velralor.pos.common.CDBFileInfoList;
import com.velralor.pos.common.VariantHelper;

import app.log.AppLog;
import app.task.BackgroundTask;
import app.toast.ToastHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

public final class DropboxRestoreTask  extends BackgroundTask<Void,String, String> {
    /**
     * The dialog sets this again each time it is recreated, so progress and result always go to
     * the dialog bound most recently.
     */
    public DropboxRestoreDialog dialog;

    /**
     * Called from the dialog's onCreateDialog, both right after creating the task and when
     * resuming it after recreation.
     */
    public synchronized void setDialog(DropboxRestoreDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Stays null if onPreExecute fails. The first call in doInBackground then throws, fileList
     * stays null, and the result is the db_no_backup text.
     */
    public DbxClientV2 client;

    /**
     * Creates the Dropbox client before doInBackground() runs.
     */
    @Override
    public void onPreExecute() {
        AppLog.log(DropboxRestoreDialog.TAG, "DBTask: onPreExecute()");
        try {
            // The secret is null when no token has been stored under PREF_ACCESS_SECRET.
            String secret = ((Activity) DropboxRestoreDialog.activityRef.get()).getSharedPreferences(DropboxRestoreDialog.PREFS_NAME, Context.MODE_PRIVATE).
                    getString(DropboxRestoreDialog.PREF_ACCESS_SECRET, null);

            DbxRequestConfig clientConfig =
                    DbxRequestConfig.newBuilder(DropboxRestoreDialog.USER_AGENT).
                            withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            client = new DbxClientV2(clientConfig, secret);
        } catch (Exception e) {
            AppLog.log(DropboxRestoreDialog.TAG, "Error retriving Dropbox Session");
            AppLog.logException(DropboxRestoreDialog.TAG, e);
        }
    }

    /**
     * Downloads the backed up files that are missing locally or newer than the local ones.
     */
    @Override
    public String doInBackground(Void param) {
        AppLog.log(DropboxRestoreDialog.TAG, "DBTask: doInBackground()");

        // Null means no usable remote index; any failure while downloading or parsing it leaves it
        // null, which is handled after the local scan.
        CDBFileInfoList fileList  = null;
        try {
            DbxUserFilesRequests files = client.files();
            String     path  = "/Octobox_Backup" + File.separator + "fileinfo.json";
            DbxDownloader<FileMetadata> downloader = files.download(path);
            InputStream in = downloader.getInputStream();
            // The parsed index maps each backed-up file name to a CDBFileInfo with its recorded
            // directory (mPath), name and modification time (mModified).
            fileList = new CDBFileInfoList(in);
        } catch (Exception e) {
            AppLog.log(DropboxRestoreDialog.TAG, "DBTask INFO: Couldn't read fileList file");
        }

        try {
            // read local files
            CDBFileInfoList localFileList = new CDBFileInfoList();
            File            localDir      = new File(VariantHelper.getExternalPath((Context) DropboxRestoreDialog.activityRef.get()),
                    "micropos" + File.separator + orderup.ORDERUP_DB_PATH);

            // listFiles returns null when the directory is missing or unreadable; then only the
            // config and template files can enter the local list.
            File[] localFiles = localDir.listFiles();
            if (localFiles != null) {
                for (File cur : localFiles) {
                    String fileName = cur.getName();
                    // Keeps main database files containing "__pos.db" and drops SQLite side files,
                    // demo databases and leftover ".pos_tmp" files. For example, "a__pos.db" is
                    // kept and "a__pos.db-wal" is skipped.
                    if (fileName.contains("__pos.db") &&
                            !fileName.contains("journal") && !fileName.contains("wal") && !fileName.contains("shm") &&
                            !fileName.contains("demo") && !fileName.contains("pos_tmp")) {
                        CDBFileInfo restoreFile = new CDBFileInfo(fileName, cur.getParent(), cur.length(), cur.lastModified());
                        localFileList.mFileList.put(fileName, restoreFile);
                    }
                }
            }

            // CSettings_file + template files
            File settingsFile = new File(VariantHelper.getExternalPath((Context) DropboxRestoreDialog.activityRef.get()) + File.separator + "micropos" + File.separator + "config.cfg");
            if (settingsFile.exists()) {
                CDBFileInfo restoreFile = new CDBFileInfo(settingsFile.getName(), settingsFile.getParent(), settingsFile.length(), settingsFile.lastModified());
                localFileList.mFileList.put(settingsFile.getName(), restoreFile);
            }

            File templateFile_xlsx = new File(VariantHelper.getExternalPath((Context) DropboxRestoreDialog.activityRef.get()) + File.separator + "micropos/export" + File.separator + "template_xlsx.xlsm");
            if (templateFile_xlsx.exists()) {
                CDBFileInfo restoreFile = new CDBFileInfo(templateFile_xlsx.getName(), templateFile_xlsx.getParent(), templateFile_xlsx.length(), templateFile_xlsx.lastModified());
                localFileList.mFileList.put(templateFile_xlsx.getName(), restoreFile);
            }

            File templateFile_xls = new File(VariantHelper.getExternalPath((Context) DropboxRestoreDialog.activityRef.get()) + File.separator + "micropos/export" + File.separator + "template_xls.xls");
            if (templateFile_xls.exists()) {
                CDBFileInfo restoreFile = new CDBFileInfo(templateFile_xls.getName(), templateFile_xls.getParent(), templateFile_xls.length(), templateFile_xls.lastModified());
                localFileList.mFileList.put(templateFile_xls.getName(), restoreFile);
            }

            // The local scan runs first, but without a non-empty remote index nothing is compared
            // and the no-backup text is returned.
            if (fileList == null || fileList.mFileList.size() <= 0)
                return dialog.getString(R.string.db_no_backup);

            // compare the two lists
            int count = 0;

            //restore files
            for (Map.Entry<String, CDBFileInfo> cur : fileList.mFileList.entrySet()) {
                String      fileName = cur.getKey();
                CDBFileInfo dbFile   = cur.getValue();
                CDBFileInfo localFile = localFileList.mFileList.get(fileName);

                // Restores when the name has no local file, or when the remote time is strictly
                // later: remote 2000 against local 1500 downloads, while equal times skip the
                // file.
                if (localFile == null || dbFile.mModified > localFile.mModified) {
                    // file was modified after we saved last
                    try {
                        // copy the database over
                        String destination = dbFile.mPath.substring(dbFile.mPath.lastIndexOf(File.separator) + 1);
                        if (destination.equals("micropos"))
                            destination = ""; // strip micropos folder, this is in tthe external path

                        destination = VariantHelper.getExternalPath((Context) DropboxRestoreDialog.activityRef.get()) + File.separator + "micropos" + File.separator + destination;

                        File baseDir = new File(VariantHelper.getExternalPath((Context) DropboxRestoreDialog.activityRef.get()) + File.separator + "micropos");
                        File destDir = new File(destination);
                        File    destFile   = new File(destination, dbFile.mFileName);
                        // Both paths are resolved before the check, so an entry whose last segment
                        // is ".." (pointing at micropos's parent) or whose file name contains
                        // separators that lead out of micropos is skipped.
                        if (!isInsideDir(baseDir, destDir) || !isInsideDir(baseDir, destFile)) {
                            AppLog.log(DropboxRestoreDialog.TAG, "DBTask: skipping file outside of backup folder: " + fileName);
                            continue;
                        }

                        // mkdir creates a single level only; if the folder is still missing,
                        // createNewFile throws, and the per-file catch skips this entry.
                        if (!destDir.exists())
                            destDir.mkdir();

                        // The download goes to an empty temporary file first, and the old file is
                        // replaced only after the download completed.
                        File tmpFile = new File(destDir, dbFile.mFileName + ".pos_tmp");
                        // A temporary file left by an earlier interrupted run is removed so the
                        // new download does not mix with it.
                        if (tmpFile.exists())
                            tmpFile.delete();

                        tmpFile.createNewFile();

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(tmpFile);
                        } catch (FileNotFoundException e) {
                            AppLog.logException(DropboxRestoreDialog.TAG, e);
                        }

                        try {
                            //cut time
                            String show = "";
                            // The text before the first "__" is parsed with the
                            // yyyy-MM-dd_HH-mm-ss pattern and shown as "DB: " plus the date in the
                            // locale's long-date, short-time format. A prefix that does not parse,
                            // as in "abc__pos.db", shows the full file name instead.
                            int i = fileName.indexOf("__", 0);
                            if (i != -1) {
                                show = fileName.substring(0, i);

                                SimpleDateFormat sdf_old = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                                DateFormat       df      = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                                try {
                                    String       ss      = df.format(sdf_old.parse(show));
                                    show = "DB: " + ss;
                                } catch (Exception e) {
                                    // no date prefix, show the plain file name
                                    show = fileName;
                                }
                            } else
                                show = fileName;
                            // Delivered to onProgress, which sets the dialog's message text.
                            publishProgress(show);
                        } catch (Exception e) {
                            AppLog.logException(DropboxRestoreDialog.TAG, e);
                        }

                        // Becomes true only when the download finishes without a DbxException or
                        // IOException; a failed close below sets it back to false.
                        boolean downloaded = false;
                        try {
                            DbxUserFilesRequests files = client.files();
                            String     path  = "/Octobox_Backup" + File.separator + fileName;
                            DbxDownloader<FileMetadata> downloader = files.download(path);
                            downloader.download(out);
                            downloaded = true;
                        } catch (DbxException e) {
                            AppLog.logException(DropboxRestoreDialog.TAG, e);
                        } catch (IOException e) {
                            AppLog.logException(DropboxRestoreDialog.TAG, e);
                        }

                        try {
                            // A failed close means the data written may be incomplete, so the file
                            // is treated as not downloaded.
                            out.close();
                        } catch (IOException e) {
                            AppLog.log(DropboxRestoreDialog.TAG, "DBTask: copy inputstream error");
                            AppLog.logException(DropboxRestoreDialog.TAG, e);
                            downloaded = false;
                        }

                        // On failure only the temporary file is removed; the existing local file
                        // is left untouched and is not counted.
                        if (!downloaded) {
                            tmpFile.delete();
                            continue;
                        }

                        // The rename replaces the old file, which stays in place if it fails.
                        if (!tmpFile.renameTo(destFile)) {
                            AppLog.log(DropboxRestoreDialog.TAG, "DBTask: couldn't replace file: " + fileName);
                            continue;
                        }

                        // Counts only the files whose download and replacement completed.
                        count++;
                    } catch (Exception e) {
                        AppLog.logException(DropboxRestoreDialog.TAG, e);
                    }
                }
            }
            // For example, three replaced files give "3 " followed by the db_added text. Zero
            // gives no_changes even if some downloads failed.
            return (count > 0) ? count + " " + dialog.getString(R.string.db_added) : dialog.getString(R.string.no_changes);
        } catch (Exception e) {
            // Reached by errors outside the per-file handling, such as during the local scan; the
            // method then returns the db_error text.
            AppLog.log(DropboxRestoreDialog.TAG, "DBTask ERROR: Generic Exception.");
            AppLog.logException(DropboxRestoreDialog.TAG, e);
        }

        return dialog.getString(R.string.db_error);
    }

    /**
     * Compares canonical paths, which resolves ".", ".." and symbolic links. The separator in the
     * prefix test keeps "/x/micropos2" from counting as inside "/x/micropos".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Shows the progress text in the dialog.
     */
    @Override
    public void onProgress(String result) {
        // Errors are logged so that a progress update cannot end the task.
        try {
            AppLog.log(DropboxRestoreDialog.TAG, "DBTask: onProgressUpdate()");
            if (this.dialog.messageView != null)
                this.dialog.messageView.setText(result);
        } catch (Exception e) {
            AppLog.logException(DropboxRestoreDialog.TAG, e);
        }
    }

    /**
     * Logs errors of the background work.
     */
    @Override
    public void onBackgroundError(Exception e) {
        // Only logs the exception; the dialog is not touched here.
        AppLog.log(DropboxRestoreDialog.TAG, "onBackgroundError", e);
    }

    @Override
    public void onPostExecute(String result) {
        try {
            AppLog.log(DropboxRestoreDialog.TAG, "DBTask: onPostExecute()");
            // Dismissal comes first; the toast then uses the activity of the dialog bound last,
            // and a null result shows no toast.
            dialog.dismiss();
            if (result != null)
                ToastHelper.makeText(dialog.getActivity(), result, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            AppLog.logException(DropboxRestoreDialog.TAG, e);
        }
    }
}
