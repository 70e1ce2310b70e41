/*
 * Restores backed-up files from a Dropbox folder into the app's local external storage while a
 * non-cancelable, retained dialog shows progress. DBTask downloads the remote fileinfo.json
 * listing and builds a matching local listing of database files, config.cfg and the two export
 * templates. It then downloads each remote entry that is missing locally or has a newer
 * modification time. The fragment and task share the static weak activity reference, and the task
 * holds whichever fragment instance is current so that it survives recreation. Progress text
 * reaches the dialog through onProgress, and onPostExecute dismisses the dialog and shows the
 * summary as a toast.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBFileInfo;
import com.velralor.pos.common.CDBFileInfoList;
import com.velralor.pos.common.VariantHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

public class DropboxRestoreDialog extends DialogFragment {

    /**
     * Text view inside the inflated layout that shows status text; it is null until onCreateDialog
     * runs, which is why every setter checks it.
     */
    private TextView mProgressMsg;
    public static final String TAG = "DropboxRestoreDialog";

    /**
     * Survives configuration changes because setRetainInstance(true) keeps this fragment instance;
     * when it is non-null the restore has already started and onCreateDialog only rebinds it.
     */
    private DBTask mDBTask;


    /**
     * Static so that DBTask, a static nested class, can reach the activity in onPreExecute; it is
     * set in onAttach and cleared in onDetach.
     */
    private static WeakReference<Activity> mActivity;

    public static DropboxRestoreDialog newInstance() {
        FileLogger.d(TAG, "newInstance()");
        return new DropboxRestoreDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        FileLogger.d(TAG, "onAttach()");
        super.onAttach(activity);
        try {
            // Stored for onCreateDialog, which inflates the layout and builds the dialog from it,
            // and for the task's onPreExecute.
            mActivity = new WeakReference<Activity>(activity);
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }


    @Override
    public void onDetach() {
        FileLogger.d(TAG, "onDetach()");
        super.onDetach();
        // From here until the next onAttach, calling mActivity.get() throws NullPointerException;
        // onPreExecute catches that and leaves the client unset.
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        FileLogger.d(TAG, "onDestroyView()");
        // For a retained instance, this clears the dialog's dismiss listener before the view is
        // torn down, so destroying the view during a configuration change does not report a
        // dismissal back to the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreate()");
        // don't destroy this fragment when orientation changes.
        super.onCreate(savedInstanceState);
        // This is what lets a recreated dialog find the existing mDBTask instead of starting a
        // second restore.
        setRetainInstance(true);
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateDialog()");
        // Back presses and outside taps cannot close the dialog; only onPostExecute's dismiss()
        // does.
        setCancelable(false);
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = mActivity.get().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_abmelden, null);
        mProgressMsg = (TextView) view.findViewById(R.id.dlgAbmeldenMsg);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get());

        builder.setView(view);
        // Set the dialog title
        builder.setTitle(R.string.txt_pref_DropboxRestoreDlgTitle);
        // Initial text; progress updates later overwrite it with per-file labels.
        setDlgMsg(R.string.txt_pref_DropboxRestoreDlgProgressMsg);
        // A null task means this is the first creation; otherwise the running task only needs its
        // fragment reference pointed at this instance.
        if (mDBTask == null) {
            FileLogger.d(TAG, "create new DBTask");
            mDBTask = new DBTask();
            mDBTask.setFragment(DropboxRestoreDialog.this);
            // execute runs onPreExecute first, so the client and external path are ready before
            // doInBackground uses them.
            mDBTask.execute();
        } else { // fragment was recreated, i.e. because of orientation change.
            FileLogger.d(TAG, "resume old DBTask");
            mDBTask.setFragment(DropboxRestoreDialog.this);
        }

        return builder.create();
    }

    private void setDlgMsg(int resId) {
        if (mProgressMsg != null) {
            mProgressMsg.setText(resId);
        }
    }

    private void setDlgMsg(String msg) {
        if (mProgressMsg != null) {
            mProgressMsg.setText(msg);
        }
    }

    /**
     * Called from the task's onProgress; after recreation mProgressMsg refers to the new dialog's
     * view, so updates land in the visible dialog.
     */
    private void updateProgress(String msg) {
        if (mProgressMsg != null) {
            setDlgMsg(msg);
        }
    }

    /**
     * Takes no input, publishes display strings as progress, and returns a summary message that
     * becomes a toast.
     */
    public static class DBTask extends AdvancedAsyncTask<Void, String, String> {
        /**
         * Replaced through setFragment whenever the dialog is recreated; every later callback goes
         * through whichever fragment was set last.
         */
        private DropboxRestoreDialog mFragment;
        /**
         * Remains null if onPreExecute failed; the listing download then throws, fileListRemote
         * becomes null and the user sees the "nothing to restore" message.
         */
        private DbxClientV2 sDbxClient;
        /**
         * Root of external storage; the local folders used below all sit under its "micropos"
         * subfolder.
         */
        private String mExternalPath;

        synchronized void setFragment(DropboxRestoreDialog fragment) {
            mFragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            FileLogger.d(TAG, "DBTask: onPreExecute()");

            try {
                SharedPreferences preferences = mActivity.get().getSharedPreferences("octobox_db_prefs", Context.MODE_PRIVATE);
                String mDBPrefAccessToken = preferences.getString("DB_ACCESS_SECRET", null);

                // Create Dropbox client
                DbxRequestConfig config = DbxRequestConfig.newBuilder("octobox-db-v2")
                        .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                        .build();
                sDbxClient = new DbxClientV2(config, mDBPrefAccessToken);

                // Read on the UI thread while the activity is attached; the background work uses
                // this path.
                mExternalPath = VariantHelper.getExternalPath(mActivity.get());

            } catch (Exception e) {
                FileLogger.d(TAG, "Error retriving Dropbox Session");
                FileLogger.e(TAG, e);
            }
        }


        @Override
        protected String doInBackground(Void params) {
            FileLogger.d(TAG, "DBTask: doInBackground()");
            CDBFileInfoList fileListRemote;

            try {
                // Remote listing path /Octobox_Backup/fileinfo.json; each file to restore is later
                // fetched from the same folder by its key.
                String tmp = "/Octobox_Backup";
                tmp = tmp + File.separator + "fileinfo.json";
                DbxDownloader<FileMetadata> x = sDbxClient.files().download(tmp);

                InputStream inputStream = x.getInputStream();

                // Any failure here, whether network, a missing file or a parse error, leaves the
                // list null and is treated as an empty backup rather than an error.
                fileListRemote = new CDBFileInfoList(inputStream);
            } catch (Exception e) {
                fileListRemote = null;
                FileLogger.d(TAG, "DBTask INFO: Couldn't read fileList file");
            }


            // Counts only files whose download completed; it decides between the "n files
            // restored" and "already current" messages.
            int cntOverridden = 0;

            try {

                // Keyed by bare file name, the same key the remote list uses, so the lookup in the
                // loop below pairs entries directly.
                CDBFileInfoList fileListLocale = new CDBFileInfoList();

                File localFolder = new File(mExternalPath, "micropos" + File.separator + orderup.ORDERUP_DB_PATH);
                File[] dbFiles = localFolder.listFiles();
                if (dbFiles != null) {
                    for (File file : dbFiles) {
                        String name = file.getName();
                        // Keeps only main database files, so "shop__pos.db" is listed while
                        // "shop__pos.db-wal", journal and shm sidecars, demo databases and pos_tmp
                        // files are skipped.
                        if (!name.contains("__pos.db") ||
                                name.contains("journal") ||
                                name.contains("wal") ||
                                name.contains("shm") ||
                                name.contains("demo") ||
                                name.contains("pos_tmp"))
                            continue;
                        CDBFileInfo fileInfoTmp = new CDBFileInfo(name, file.getParent(), file.length(), file.lastModified());
                        fileListLocale.mFileList.put(name, fileInfoTmp);
                    }
                }

                // add config file to fileListLocale
                String externalPath = mExternalPath;
                // The config file sits directly in the micropos folder and is compared like any
                // database file.
                File config = new File(externalPath + File.separator + "micropos" + File.separator + "config.cfg");
                if (config.exists()) {
                    CDBFileInfo fileInfoTmp = new CDBFileInfo(config.getName(), config.getParent(), config.length(), config.lastModified());
                    fileListLocale.mFileList.put(config.getName(), fileInfoTmp);
                }

                // add exports template to fileListLocale
                File excelTemplate = new File(externalPath + File.separator + "micropos/export" + File.separator + "template_xlsx.xlsm");
                // Both export templates under micropos/export are listed so that a newer remote
                // copy replaces the local one.
                if (excelTemplate.exists()) {
                    CDBFileInfo excelTemplateFileInfo = new CDBFileInfo(excelTemplate.getName(), excelTemplate.getParent(), excelTemplate.length(), excelTemplate.lastModified());
                    fileListLocale.mFileList.put(excelTemplate.getName(), excelTemplateFileInfo);
                }

                // add exports template to fileListLocale
                File excelTemplate97 = new File(externalPath + File.separator + "micropos/export" + File.separator + "template_xls.xls");
                if (excelTemplate97.exists()) {
                    CDBFileInfo excelTemplate97FileInfo = new CDBFileInfo(excelTemplate97.getName(), excelTemplate97.getParent(), excelTemplate97.length(), excelTemplate97.lastModified());
                    fileListLocale.mFileList.put(excelTemplate97.getName(), excelTemplate97FileInfo);
                }


                // Nothing to restore if the remote list is missing or empty
                if (fileListRemote == null || fileListRemote.mFileList.size() <= 0) {
                    // The returned string is shown as the toast in onPostExecute.
                    return mFragment.getString(R.string.txt_pref_DropboxRestoreDlgProgressMsgVoid);
                }

                for (Map.Entry<String, CDBFileInfo> entry : fileListRemote.mFileList.entrySet()) {
                    String fileNameRemote = entry.getKey();
                    CDBFileInfo fileInfoRemote = entry.getValue();


                    // check if locale fileinfo exists
                    CDBFileInfo fileInfoLocal = fileListLocale.mFileList.get(fileNameRemote);
                    // check if file is out of date
                    if (fileInfoLocal == null || fileInfoRemote.mModified > fileInfoLocal.mModified) {
                        FileOutputStream outputStream;
                        File targetFile;
                        try {
                            // get path for file to download
                            String dirName = fileInfoRemote.mPath.substring(fileInfoRemote.mPath.lastIndexOf(File.separator) + 1);
                            // check if this file is in another directory but micropos
                            String tmpName = "";
                            if (!dirName.equals("micropos")) {
                                tmpName = dirName;
                            }
                            File baseDir = new File(mExternalPath + File.separator + "micropos");
                            String localFilePath = mExternalPath + File.separator + "micropos" + File.separator + tmpName;
                            File localFile = new File(localFilePath);
                            targetFile = new File(localFilePath, fileInfoRemote.mFileName);
                            // The subfolder may be the micropos folder itself, but the target file
                            // must lie strictly inside it, so a folder of ".." or a file name that
                            // climbs out resolves outside and the entry is skipped.
                            if (!isWithin(baseDir, localFile, true) || !isWithin(baseDir, targetFile, false)) {
                                FileLogger.d(TAG, "DBTask: skipping file outside micropos folder: " + fileNameRemote);
                                continue;
                            }

                            if (!localFile.exists()) {
                                // mkdir creates only one level and its result is not checked; a
                                // failure shows up when the file is created or opened.
                                localFile.mkdir(); // we need to create new folder
                            }

                            if (targetFile.exists()) {
                                // The existing local copy is removed before the download, so a
                                // newer remote file fully replaces it.
                                targetFile.delete();
                            }
                            targetFile.createNewFile();

                            // copy to local folder
                            try {
                                outputStream = new FileOutputStream(targetFile);
                            } catch (FileNotFoundException e) {
                                FileLogger.e(TAG, e);
                                outputStream = null;
                                continue;
                            }

                        } catch (Exception e) {
                            FileLogger.e(TAG, e);
                            continue;
                        }

                        try {
                            // Shows a readable label for the file being fetched; a formatting
                            // failure is only logged and the download still proceeds.
                            publishProgress(formatFileName(fileNameRemote));
                        } catch (Exception e) {
                            FileLogger.e(TAG, e);
                        }

                        boolean downloaded = false;
                        try {
                            try {
                                String tmp = "/Octobox_Backup";
                                tmp = tmp + File.separator + fileNameRemote;
                                // Streams the remote file's content straight into the local file.
                                sDbxClient.files().download(tmp).download(outputStream);
                                downloaded = true;
                            } catch (DbxException e) {
                                FileLogger.e(TAG, e);
                            } catch (IOException e) {
                                FileLogger.e(TAG, e);
                            }
                            try {
                                // Closed whether or not the download succeeded, so the file handle
                                // is released before the failure cleanup below.
                                outputStream.close();
                            } catch (IOException e) {
                                FileLogger.d(TAG, "DBTask: copy inputstream error");
                                FileLogger.e(TAG, e);
                            }
                        } catch (Exception e) {
                            FileLogger.e(TAG, e);
                        }

                        if (downloaded) {
                            cntOverridden++;
                        } else {
                            // On failure the partially written file is removed, so no file of that
                            // name remains locally.
                            targetFile.delete();
                        }
                    }
                }

            } catch (Exception e) {
                // Any unexpected failure outside the per-file handling ends the restore with the
                // error message; files already downloaded stay in place.
                FileLogger.d(TAG, "DBTask ERROR: Generic Exception.");
                FileLogger.e(TAG, e);
                return mFragment.getString(R.string.txt_pref_DropboxRestoreDlgProgressMsgError);
            }
            String msg;
            if (cntOverridden > 0) {
                // For example, three completed downloads give "3 " followed by the success text.
                msg = String.valueOf(cntOverridden) + " " + mFragment.getString(R.string.txt_pref_DropboxRestoreDlgProgressMsgOk);
            } else {
                msg = mFragment.getString(R.string.txt_pref_DropboxRestoreDlgProgressMsgActual);
            }


            return msg;

        }

        @Override
        protected void onProgress(String result) {
            try {
                FileLogger.d(TAG, "DBTask: onProgressUpdate()");
                // Goes through the current fragment, so after recreation the text appears in the
                // new dialog.
                mFragment.updateProgress(result);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                FileLogger.d(TAG, "DBTask: onPostExecute()");
                // Dismissing closes the non-cancelable dialog; the toast then reports the summary
                // through the fragment's activity.
                mFragment.dismiss();
                if (result != null) {
                    this.showToast(result);
                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }


        @Override
        protected void onBackgroundError(Exception e) {
            // Only logs the exception.
            FileLogger.d(TAG, "onBackgroundError", e);

        }

        private void showToast(String msg) {
            ToastCompat.makeText(mFragment.getActivity(), msg, ToastCompat.LENGTH_LONG).show();
        }

        /**
         * Canonical paths resolve ".." and symbolic links before comparing, and the appended
         * separator stops a sibling such as "micropos2" from matching base "micropos". allowBase
         * decides whether the base folder itself counts.
         */
        private static boolean isWithin(File base, File file, boolean allowBase) throws IOException {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return (allowBase && filePath.equals(basePath)) || filePath.startsWith(basePath + File.separator);
        }


        private String formatFileName(String filename) {
            // extract DateTime (yyyy-MM-dd_HH-mm-ss)
            int idx = filename.indexOf("__", 0);
            if (idx != -1) {
                String datetime = filename.substring(0, idx);
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                try {
                    Date date = dateFormat.parse(datetime);
                    return "DB: " + formatter.format(date);
                } catch (Exception e) {
                }
            }

            // Names without "__", such as "config.cfg", or with a prefix that does not parse, are
            // shown unchanged.
            return filename;
        }

    }
}
