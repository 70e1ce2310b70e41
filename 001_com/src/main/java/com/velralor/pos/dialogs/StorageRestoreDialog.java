/*
 * Shows a progress dialog that cannot be cancelled while a background task restores files from a
 * backup folder into the app's external storage directory. The task reads a JSON file list from
 * the folder named by the preference pref_FilesystemLocation. It builds a second list of the local
 * database files, config.cfg and the two export templates, then copies each backup entry that is
 * missing locally or has a newer modification time. The fragment is retained across activity
 * recreation, so its single BackupTask survives. setFragment rebinds the task to the current
 * fragment before its progress and result callbacks touch the dialog, and when the task ends it
 * dismisses the dialog and shows the result as a toast.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBFileInfo;
import com.velralor.pos.common.CDBFileInfoList;
import com.velralor.pos.common.VariantHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

public class StorageRestoreDialog extends DialogFragment
{
	public static final String TAG = "StorageRestoreDialog";

	/**
	 * Static and weak, so every instance shares it and it does not keep a destroyed activity
	 * alive; onCreateDialog reads it to inflate the layout and build the AlertDialog.
	 */
	private static WeakReference<Activity> mActivity;

	private TextView mProgressMsg;
	/**
	 * Kept with the retained fragment; non-null means a restore was already started, so
	 * onCreateDialog only rebinds it instead of starting a second task.
	 */
	private BackupTask mBackupTask;

	public static StorageRestoreDialog newInstance()
	{
		FileLogger.d(TAG, "newInstance()", new Object[0]);
		StorageRestoreDialog dlg = new StorageRestoreDialog();
		return dlg;
	}

	@Override
	public void onAttach(Activity activity)
	{
		FileLogger.d(TAG, "onAttach()", new Object[0]);
		super.onAttach(activity);
		try
		{
			// Set on each attach, so after recreation mActivity points at the new activity before
			// onCreateDialog runs.
			mActivity = new WeakReference<>(activity);
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()  + " must implement NoticeDialogListener");
		}
	}

	@Override
	public void onDetach()
	{
		FileLogger.d(TAG, "onDetach()", new Object[0]);
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onDestroyView()
	{
		FileLogger.d(TAG, "onDestroyView()", new Object[0]);
		
		// keep a retained dialog from being dismissed when its view is destroyed
		if ((getDialog() != null) && (getRetainInstance() == true))
		{
			getDialog().setOnDismissListener(null);
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		FileLogger.d(TAG, "onCreate()", new Object[0]);
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mBackupTask across rotation, which lets onCreateDialog
		// resume the running task rather than start another.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		FileLogger.d(TAG, "onCreateDialog()", new Object[0]);

		// The restore cannot be interrupted from the dialog; it closes only when onPostExecute
		// dismisses it.
		this.setCancelable(false);

		// Gets the layout inflater
		LayoutInflater inflater = mActivity.get().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_abmelden, null);

		// The only view the task writes to; every progress and status message goes into this
		// TextView.
		mProgressMsg = view.findViewById(R.id.dlgAbmeldenMsg);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		AlertDialog.Builder dlgAbmelden = new AlertDialog.Builder(mActivity.get());
		dlgAbmelden.setView(view);
		dlgAbmelden.setTitle(R.string.txt_pref_DropboxRestoreDlgTitle);

		// Sets the initial message right after mProgressMsg was assigned, so the null check in
		// setDlgMsg does not skip it.
		setDlgMsg(R.string.txt_pref_DropboxRestoreDlgProgressMsg);
		// check whether we already have a BackupTask.
		// This may occur if the activity was recreated (rotated)
		if (mBackupTask == null)
		{
			FileLogger.d(TAG, "create new BackupTask", new Object[0]);
			mBackupTask = new BackupTask();
			mBackupTask.setFragment(this);
			mBackupTask.execute();
		}
		else
		{
			FileLogger.d(TAG, "resume old BackupTask", new Object[0]);
			mBackupTask.setFragment(this);
		}

		// Create the AlertDialog object
		return dlgAbmelden.create();
	}

	private void setDlgMsg(int resId)
	{
		// Both setDlgMsg overloads ignore the call while no view exists, so a message that arrives
		// before the dialog is built is dropped.
		if (mProgressMsg != null) mProgressMsg.setText(resId);
	}

	private void setDlgMsg(String msg)
	{
		if (mProgressMsg != null) mProgressMsg.setText(msg);
	}

	private void updateProgress(String msg)
	{
		if (mProgressMsg != null)
		{
			setDlgMsg(msg);
		}
	}

	/**
	 * Static so it holds no implicit reference to the fragment that started it; the fragment and
	 * context come only through setFragment, and the String result is the text of the final toast.
	 */
	public static class BackupTask extends AdvancedAsyncTask<Void, String, String>
	{

		/**
		 * Replaced on every setFragment call, so the callbacks act on the newest fragment.
		 */
		private StorageRestoreDialog mFragment;
		/**
		 * volatile because setFragment writes it and doInBackground reads it from the background
		 * work.
		 */
		private volatile Context mAppContext;

		// called after orientation change while task is running
		synchronized void setFragment(StorageRestoreDialog fr)
		{
			mFragment = fr;
			// The application context stays the same when the activity is recreated, so the
			// background work keeps using a valid context after rotation.
			mAppContext = fr.getActivity().getApplicationContext();
		}

		@Override
		protected void onPreExecute()
		{
			FileLogger.d(TAG, "BackupTask: onPreExecute()", new Object[0]);
		}

		/**
		 * Produces one of four results: a count of restored files, a note that everything is
		 * current, a note that no backup list was found or it was empty, or an error text when an
		 * exception escapes the per-file handling.
		 */
		@Override
		protected String doInBackground(Void params)
		{
			FileLogger.d(TAG, "BackupTask: doInBackground()", new Object[0]);

			String msgResult;
			try
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
				// "/" is used when the preference was never set.
				String appDataLocation = prefs.getString("pref_FilesystemLocation", "/");

				// Read fileinfo file
				CDBFileInfoList googleDriveFileList = null;
				try
				{
					InputStream is = new FileInputStream(new File(appDataLocation + File.separator + "fileinfo.json"));
					googleDriveFileList = new CDBFileInfoList(is);
				}
				catch (Exception e)
				{
					// A missing or unreadable list leaves googleDriveFileList null, which later
					// yields the no-backup message, not the error message.
					FileLogger.d(TAG, "StorageTask INFO: Couldn't read fileList file", new Object[0]);
				}

				// List of files in local storage
				CDBFileInfoList fileList = new CDBFileInfoList();

				File localDir = new File(VariantHelper.getExternalPath(mAppContext),
						"micropos" + File.separator + orderup.ORDERUP_DB_PATH);

				File[] children = localDir.listFiles();                // get children.
				if (children != null)
				{
					for (File child : children)
					{
						// Only names containing "__pos.db" count as local databases; journal, wal
						// and shm side files, demo databases and temporary copies are excluded, so
						// they never take part in the time comparison.
						String mName = child.getName();

						// select database files
						if (mName.contains("__pos.db") && !mName.contains("journal") && !mName.contains("wal") && !mName.contains("shm") && !mName.contains("demo")
								&& !mName.contains("pos_tmp")) // ignore database copy
						{
							CDBFileInfo fileinfo = new CDBFileInfo(mName, child.getParent(), child.length(), child.lastModified());

							// Keyed by bare file name; the backup list's keys are looked up here,
							// so a backup entry matches a local file only when its key equals the
							// local name.
							fileList.mFileList.put(mName, fileinfo);
						}
					}    // for

				}

				// config.cfg
				String appDir = VariantHelper.getExternalPath(mAppContext);
				File srcFile = new File(appDir + File.separator + "micropos" + File.separator + "config.cfg");
				if (srcFile.exists())
				{
					String mName = srcFile.getName();
					CDBFileInfo fileinfo = new CDBFileInfo(mName, srcFile.getParent(), srcFile.length(), srcFile.lastModified());
					// config.cfg and the two export templates lie outside the database folder, so
					// each is added by name on its own.
					fileList.mFileList.put(srcFile.getName(), fileinfo);
				}

				// Export template xlsx
				srcFile = new File(appDir + File.separator + "micropos/export" + File.separator + "template_xlsx.xlsm");
				if (srcFile.exists())
				{
					CDBFileInfo fileinfo = new CDBFileInfo(srcFile.getName(), srcFile.getParent(), srcFile.length(), srcFile.lastModified());
					fileList.mFileList.put(srcFile.getName(), fileinfo);
				}

				// Export template xls
				srcFile = new File(appDir + File.separator + "micropos/export" + File.separator + "template_xls.xls");
				if (srcFile.exists())
				{
					CDBFileInfo fileinfo = new CDBFileInfo(srcFile.getName(), srcFile.getParent(), srcFile.length(), srcFile.lastModified());
					fileList.mFileList.put(srcFile.getName(), fileinfo);
				}

				if (googleDriveFileList != null && googleDriveFileList.mFileList.size() > 0)
				{
					int cntDownloads = 0;
					for (Map.Entry<String, CDBFileInfo> entry : googleDriveFileList.mFileList.entrySet())
					{
						// loop through all files listed in the backup location
						String fileId = entry.getKey();
						// A file is copied when it has no local counterpart or when the backup's
						// modification time is strictly greater; equal times leave the local file
						// untouched.
						CDBFileInfo driveInfo = entry.getValue();

						// check if local file exists
						CDBFileInfo localFile = fileList.mFileList.get(fileId);

						// if local file is null (i.e not exists) or older than
						// the backup then copy the file
						if (localFile == null || driveInfo.mModified > localFile.mModified)
						{
							try
							{
								// TODO: should maybe check real path of
								// metadata, not the last foldername...
								String remotePath = driveInfo.mPath;
								// Only the last path segment is kept, so a stored path ending in
								// /micropos/db maps to micropos/db under the local external path.
								String folderName = remotePath.substring(remotePath.lastIndexOf(File.separator) + 1);
								// files from the root folder go directly into the base directory
								if (folderName.equals("micropos"))
								{
									folderName = "";
								}

								// create target directory, if not exists
								File baseDir = new File(VariantHelper.getExternalPath(mAppContext) + File.separator + "micropos");
								String mDir = VariantHelper.getExternalPath(mAppContext) + File.separator + "micropos" + File.separator + folderName;
								File dir = new File(mDir);
								File mFile = new File(mDir, driveInfo.mFileName);
								File backupFile = new File(appDataLocation + File.separator + fileId);
								// Canonical paths are compared, so an entry whose target resolves
								// outside micropos or whose source resolves outside the backup
								// folder raises IOException; the per-file catch logs it and the
								// loop moves on.
								if (!isInsideDir(baseDir, mFile) || !isInsideDir(new File(appDataLocation), backupFile))
								{
									throw new IOException("Invalid file path in file list: " + fileId);
								}
								if (!dir.exists())
								{
									// mkdir creates only the last directory level, not missing
									// parents.
									dir.mkdir();
								}

								// Data goes first to a sibling file with a .restore suffix, so a
								// failed copy never leaves a half-written file under the real
								// name.
								File tmpFile = new File(mDir, driveInfo.mFileName + ".restore");
								FileOutputStream mFileOutputStream = null;
								InputStream mInputStream = null;
								boolean copied = false;
								try
								{
									mInputStream = new FileInputStream(backupFile);
									mFileOutputStream = new FileOutputStream(tmpFile);
									// copy data
									copyStream(mInputStream, mFileOutputStream);
									copied = true;
								}
								finally
								{
									try
									{
										if (mInputStream != null) mInputStream.close();
									}
									catch (IOException e)
									{
										FileLogger.d(TAG, "StorageTask: copy inputstream error", new Object[0]);
										FileLogger.e(TAG, e);
									}
									try
									{
										if (mFileOutputStream != null) mFileOutputStream.close();
									}
									catch (IOException e)
									{
										FileLogger.d(TAG, "StorageTask: copy outputstream error", new Object[0]);
										FileLogger.e(TAG, e);
									}
									// A failed copy deletes the partial temp file, and the
									// exception then reaches the per-file catch, so the rename
									// below is skipped.
									if (!copied)
									{
										tmpFile.delete();
									}
								}
								// the local file is only replaced once the complete copy exists
								if (!tmpFile.renameTo(mFile))
								{
									tmpFile.delete();
									throw new IOException("Couldn't replace file: " + mFile.getName());
								}
								String formattedName;
								// The progress text is the file key, or for a database backup "DB:
								// " plus a localized date taken from its name.
								formattedName = formatFileName(fileId);
								publishProgress(formattedName);
								// Counted only after the rename succeeded, so failed entries are
								// not reported as restored.
								cntDownloads += 1;
							}
							catch (Exception e)
							{
								// An error on one file is logged and does not stop the remaining
								// entries.
								FileLogger.d(TAG, "BackupTask ERROR: Download error", new Object[0]);
								FileLogger.e(TAG, e);
							}
						}
					}

					if (cntDownloads > 0)
					{
						// For example, three successful copies give "3 " followed by the OK text.
						msgResult = String.valueOf(cntDownloads) + " " + mAppContext.getString(R.string.txt_pref_DropboxRestoreDlgProgressMsgOk);
					}
					else
					{
						msgResult = mAppContext.getString(R.string.txt_pref_DropboxRestoreDlgProgressMsgActual);
					}
				}
				else
				{
					msgResult = mAppContext.getString(R.string.txt_pref_DropboxRestoreDlgProgressMsgVoid);
				}
			}
			catch (Exception e)
			{
				FileLogger.d(TAG, "BackupTask ERROR: Generic Exception.", new Object[0]);
				FileLogger.e(TAG, e);
				msgResult = mAppContext.getString(R.string.txt_pref_DropboxRestoreDlgProgressMsgError);
			}
			return msgResult;
		}

		@Override
		protected void onProgress(String message)
		{
			try
			{
				FileLogger.d(TAG, "BackupTask: onProgressUpdate()", new Object[0]);

				// Goes through the fragment last set by setFragment, so after a rotation the
				// message reaches the new dialog.
				mFragment.updateProgress(message);
			}
			catch (Exception e)
			{
				FileLogger.e(TAG, e);
			}
		}

		@Override
		protected void onPostExecute(String msg)
		{
			try
			{
				FileLogger.d(TAG, "BackupTask: onPostExecute()", new Object[0]);

				// dismissAllowingStateLoss lets the dialog close even when the activity has
				// already saved its state; the toast then uses the fragment's current activity.
				mFragment.dismissAllowingStateLoss();
				if (msg != null)
				{
					showToast(msg);
				}
			}
			catch (Exception e)
			{
				FileLogger.e(TAG, e);
			}
		}

		@Override
		protected void onBackgroundError(Exception e)
		{
			FileLogger.d(TAG, "onBackgroundError", new Object[]{e});
		}

		private void showToast(String msg)
		{
			ToastCompat.makeText(mFragment.getActivity(), msg, Toast.LENGTH_LONG).show();
		}

		// format database backup filename
		private String formatFileName(String filename)
		{
			// The part before the first "__" must parse as yyyy-MM-dd_HH-mm-ss to become "DB: "
			// plus that moment in the device's long date and short time format; a name without
			// "__", such as config.cfg, or a prefix that fails to parse is returned unchanged.
			String formattetName;
			int pos = filename.indexOf("__", 0);
			if (pos != -1)
			{
				// only makes sense if filename contains tokendate.
				String cntFileName = filename.substring(0, pos);

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
				DateFormat formatter2 = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
				String short_date;
				try
				{
					Date d = formatter.parse(cntFileName);
					short_date = formatter2.format(d);
					formattetName = "DB: " + short_date;
				}
				catch (Exception e)
				{
					formattetName = filename;
				}
			}
			else
			{
				formattetName = filename;
			}
			return formattetName;
		}

		// checks whether a file lies inside the given base directory
		private static boolean isInsideDir(File baseDir, File file) throws IOException
		{
			// The trailing separator added before the prefix test means a base of micropos accepts
			// micropos/x but rejects a sibling such as micropos2/x, which a bare startsWith would
			// accept.
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator))
			{
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		}

		// copy streams
		public static int copyStream(InputStream mInputStream, OutputStream mOutputStream) throws Exception
		{
			// Copies in 2048-byte chunks until read returns 0 or -1 and returns the byte total;
			// 5000 bytes are written as 2048, 2048 and 904. Neither stream is closed here, so the
			// caller owns both.
			int bufferSize = 2048;
			byte[] mBytes = new byte[bufferSize];
			int length = 0;
			int mTotal = 0;
			while ((length = mInputStream.read(mBytes, 0, bufferSize)) > 0)
			{
				mOutputStream.write(mBytes, 0, length);
				mTotal += length;
			}
			mOutputStream.flush();
			return mTotal;
		}
	}
}
