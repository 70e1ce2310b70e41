/*
 * Runs one of three background jobs, chosen by taskType from the constructor used: 0 for client
 * logout, 1 for checking a user's credentials, and 2 for listing receipt databases. doInBackground
 * does the blocking work and onPostExecute takes its result to update the owning dialog or
 * fragment, while onPreExecute and onBackgroundError branch the same way. What target and host
 * hold depends on the type: the LogoutDialog's context and the LogoutDialog for 0, an
 * AuthenticationDialog and its activity for 1, and one ReceiptsFragment in both fields for 2. For
 * type 0, setLogoutDialog must be called before execution, because the no-argument constructor
 * leaves both fields null.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;
import app.ipc.IpcHub;
import app.task.BackgroundTask;
import app.toast.ToastHelper;
import app.ui.ReceiptsFragment;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.CUser;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.POSState;
import com.velralor.shareddb.WlanKnoten.WlanClientKnoten;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.File;
import java.util.ArrayList;

public final class DialogTask extends BackgroundTask {
    /**
     * Fixed at construction; the switches in doInBackground, onBackgroundError and onPostExecute
     * send any value other than 0 and 1 to the database search branch.
     */
    public final int taskType;
    public Object target;
    public Object host;

    public DialogTask() {
        taskType = 0;
    }

    private void logError(Exception exception) {
    }

    /**
     * Must run before a type 0 task executes, because doInBackground casts target to Context and
     * host to LogoutDialog.
     */
    public synchronized void setLogoutDialog(LogoutDialog dialog) {
        this.host = dialog;
        target = dialog.context;
    }

    @Override
    public final Object doInBackground(Object input) {
        switch (taskType) {
            case 0:
                Void args = (Void) input;
                AppLog.INSTANCE.log("AbmeldenDialog", "ClientAbmeldeTask: doInBackground()");
                Bundle endBundle = new Bundle();
                // The end-of-service state carries the system type and retail table id of the
                // target context; the same state is sent over IPC and then handed to the blocking
                // end callback, whose failure is only logged so the rest of the logout still runs.
                POSState state = new POSState(false, 1, 0, orderup.getSystemType((Context) target), orderup.getRetailTableID((Context) target));
                endBundle.putParcelable("com.velralor.pos.ipc.db_end_service_arg_state", state);
                IpcHub.INSTANCE.send((Context) target, "com.velralor.pos.ipc.db_endservice", endBundle);
                try {
                    POSService.callOnBlockingDBEndCallback(state);
                } catch (Exception e1) {
                    AppLog.INSTANCE.logException("AbmeldenDialog", e1);
                }
                // Reset to 0 whether or not the callback succeeded.
                POSService.mOctobxState = 0;
                try {
                    // The pairing end message and the file deletion happen only when the bound
                    // service and its client node both exist; otherwise the task goes straight to
                    // returning null.
                    OrderUpService service = ServiceSupporter.getinstance((Context) target).mBoundService;
                    if (service != null) {
                        WlanClientKnoten m_clientknoten = service.m_clientknoten;
                        if (null != m_clientknoten) {
                            m_clientknoten.pairingendebriefversenden();
                            // busy-wait about 4 seconds after sending the pairing end message
                            long lTime = System.currentTimeMillis();
                            while (lTime + 4000 > System.currentTimeMillis()) {

                            }
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(((LogoutDialog) host).context);
                            boolean disableDemoMode = preferences.getBoolean("pref_DisableDemoMode", false);
                            // Files are removed unless pref_DisableDemoMode is true; an absent
                            // preference reads as false, so deletion is the default.
                            if (!disableDemoMode) {
                                //delete all DB files on external memory
                                File DeleteDirDB = new File(VariantHelper.getExternalPath((Context) target) + "/micropos" + "/" + orderup.ORDERUP_DB_PATH);
                                // listFiles returns null for a missing or unreadable directory,
                                // which the check skips; only entries directly inside the
                                // directory are deleted, and a failed delete is ignored.
                                File[] filesArray = DeleteDirDB.listFiles();
                                if (null != filesArray) {
                                    for (File fileDel : filesArray) {
                                        fileDel.delete();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.INSTANCE.logException("AbmeldenDialog", e);
                }
                // Every path of the logout branch returns null.
                return null;
            case 1:
                ValueHolder holder = (ValueHolder) input;
                Datenbankzugriff db = Datenbankzugriff.getInstance(((FragmentActivity) host).getApplicationContext());
                AppLog.INSTANCE.log("AuthenticationDialog", "CheckUserTask()");
                // A non-null text selects lookup through getUserFromAddimat; a null text falls
                // back to getUserFromPwd with count, and enabled is passed to both.
                String addimat = holder.text;
                CUser ui = (addimat == null) ? db.getUserFromPwd(holder.count, holder.enabled) : db.getUserFromAddimat(addimat, holder.enabled);
                // A missing user is looked up once more after a 200 ms pause; an interrupted sleep
                // is only logged and the retry still happens.
                if (ui == null) {
                    AppLog.INSTANCE.log("AuthenticationDialog", "CheckUserTask() 1, userInfo == null");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        AppLog.INSTANCE.logException("AuthenticationDialog", e);
                    }
                    addimat = holder.text;
                    ui = (addimat == null) ? db.getUserFromPwd(holder.count, holder.enabled) : db.getUserFromAddimat(addimat, holder.enabled);
                }
                if (ui == null) {
                    AppLog.INSTANCE.log("AuthenticationDialog", "CheckUserTask() 2, userInfo == null");
                    ui = null;
                }
                // Null after both attempts means no user matched; onPostExecute handles that case.
                return ui;
            default:
                Void params = (Void) input;
                AppLog.INSTANCE.log("RechnungenFragment", "SearchDBTask doInBackground()");
                ArrayList<CDBNameInfo> res = null;
                try {
                    // Search failures are logged and leave res null, which onPostExecute treats as
                    // no result.
                    res = CSearchDBFiles.search(((ReceiptsFragment) host).activity, true, false, false, null, 0, 100);
                } catch (Exception e) {
                    AppLog.INSTANCE.logException("RechnungenFragment", e);
                }
                return res;
        }
    }

    @Override
    public final void onBackgroundError(Exception exception) {
        // Type 0 errors are not logged here; the other types log under their own tags.
        switch (taskType) {
            case 0:
                break;
            case 1:
                AppLog.INSTANCE.logError("AuthenticationDialog", "onBackgroundError", exception);
                break;
            default:
                AppLog.INSTANCE.logError("RechnungenFragment", "onBackgroundError", exception);
                break;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (taskType) {
            case 0:
                Boolean done = (Boolean) result;
                AppLog.INSTANCE.log("AbmeldenDialog", "ClientAbmeldeTask: onPostExecute()");
                try {
                    // The DB is destroyed before the app. If destroyDb throws, destroyApp is
                    // skipped and the error is logged.
                    LogoutDialog.destroyDb((LogoutDialog) host);
                    LogoutDialog.destroyApp((LogoutDialog) host, false);
                } catch (Exception e) {
                    AppLog.INSTANCE.logException("AbmeldenDialog", e);
                }
                break;
            case 1:
                CUser userInfo = (CUser) result;
                Context context = (FragmentActivity) host;
                AuthenticationDialog authenticationDialog = (AuthenticationDialog) target;
                // On no match the key listener is posted again after 750 ms and an error toast is
                // shown, and the break skips dismiss so the dialog stays open for another attempt.
                if (userInfo == null) {
                    new Handler().postDelayed(authenticationDialog.keyListener, 750L);
                    ToastHelper.error(context, 2131953509, Toast.LENGTH_SHORT).show();
                    AppLog.INSTANCE.log("AuthenticationDialog", "CheckUserTask(), wrong PWD");
                    break;
                } else {
                    ToastHelper.success(context, userInfo.mUserName + " " + (context.getResources().getText(R.string.txt_dlg_pin_ok)), Toast.LENGTH_SHORT).show();
                    AppLog.INSTANCE.log("AuthenticationDialog", "CheckUserTask(), PWD OK");
                    // The callback gets request code 8926 with the user id and, when present, the
                    // dialog's initValues; with no callback set, the dialog is only dismissed.
                    long userId = userInfo.mId;
                    AppLog.INSTANCE.log("AuthenticationDialog", "taskFinished()");
                    if (authenticationDialog.dialogCallback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("user_id", userId);
                        if (authenticationDialog.initValues != null) {
                            bundle.putSerializable("init_values", authenticationDialog.initValues);
                        }
                        authenticationDialog.dialogCallback.onDialogClick(8926, true, bundle);
                    }
                }
                authenticationDialog.dismiss();
                break;
            default:
                ArrayList<CDBNameInfo> dbNameInfos = (ArrayList<CDBNameInfo>) result;
                AppLog.INSTANCE.log("RechnungenFragment", "SearchDBTask onPostExecute()");
                ReceiptsFragment targetFrag = (ReceiptsFragment) host;
                // A null list from a failed search leaves the fragment untouched, and the reprint
                // item then stays disabled from onPreExecute.
                if (targetFrag != null && dbNameInfos != null) {
                    String currentDBName = Datenbankzugriff.getInstance(targetFrag.activity.getApplicationContext()).getDBName();
                    // The first entry is taken as the current database: for entries [A, B] where
                    // the current DB name contains A's latestDBFileName, A is removed and [B] is
                    // shown.
                    if (!dbNameInfos.isEmpty() && currentDBName.contains(dbNameInfos.get(0).latestDBFileName)) {
                        dbNameInfos.remove(0); // remove current DB
                    }
                    ((ReceiptsFragment) host).dbNameInfos = dbNameInfos;
                    ((ReceiptsFragment) host).reloadDatabaseList();
                    if (((ReceiptsFragment) target).reprintMenuItem != null)
                        ((ReceiptsFragment) target).reprintMenuItem.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onPreExecute() {
        switch (taskType) {
            // Reprint is disabled while searching; onPostExecute enables it again only after a
            // non-null result.
            case 2:
                if (((ReceiptsFragment) target).reprintMenuItem != null)
                    ((ReceiptsFragment) target).reprintMenuItem.setEnabled(false);
                break;
            default:
                super.onPreExecute();
                break;
        }
    }

    /**
     * Authentication variant: the dialog is target for result handling, and the activity is host
     * for database access and toasts.
     */
    public DialogTask(AuthenticationDialog dialog, FragmentActivity activity) {
        super();
        taskType = 1;
        this.target = dialog;
        host = activity;
    }

    /**
     * Both target and host are set to the fragment here.
     */
    public DialogTask(ReceiptsFragment fragment) {
        super();
        taskType = 2;
        target = fragment;
        host = fragment;
    }
}
