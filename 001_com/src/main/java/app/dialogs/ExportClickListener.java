/*
 * Runs when a button of the export dialog is pressed and, for the positive button, turns the
 * dialog's state into a request for the export service. It reads the From, To and format spinners
 * and the recipient field from the dialog, and reads the mail account settings through the
 * dialog's static readPref. It saves the recipient and format for the next time the dialog opens.
 * It builds the file list, export name and mail subject from the static dbInfos list, adds config
 * and app info, and starts the service. Every path that starts the service, and every non-positive
 * action, ends in taskFinished, which clears the dialog's shared static state.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.toast.ToastHelper;

import com.andreabaccega.widget.FormEditText;
import com.velralor.exportlib.ExportService;
import com.velralor.pos.R;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.ObscuredSharedPreferences;
import com.velralor.pos.db.Datenbankzugriff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance is made for each dialog button; the action value picks the behaviour in onClick.
 */
public final class ExportClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 is passed for the positive button and runs the export; onCreateDialog passes 1 for the
     * negative button, which, like any value other than 0, only finishes the dialog.
     */
    public final int action;
    /**
     * The dialog whose fields are read and whose taskFinished is called.
     */
    public final ExportDbDialog dialog;

    public ExportClickListener(ExportDbDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(action) {
            case 0:
                // The field is looked up again from dialogView if the cached reference is null, so
                // reading the text cannot fail on a cleared reference.
                FormEditText etMailTo = dialog.mailToField;
                if (etMailTo == null) {
                    etMailTo = dialog.dialogView.findViewById(R.id.etMailTo);
                    dialog.mailToField = etMailTo;
                }
                int positionFrom = dialog.fromSpinner.getSelectedItemPosition();
                int positionTo = dialog.toSpinner.getSelectedItemPosition();
                String mailTo = etMailTo.getText().toString();
                // save mail_to in preferences for next time
                try {
                    // The recipient is written through the same ObscuredSharedPreferences wrapper
                    // that readPref reads through, so onCreateDialog can prefill it next time; any
                    // exception is swallowed so a failed save never blocks the export.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ExportDbDialog.activityRef.get().getApplicationContext());
                    SharedPreferences obscuredPrefs = new ObscuredSharedPreferences(ExportDbDialog.activityRef.get().getApplicationContext(), prefs);
                    SharedPreferences.Editor ed = obscuredPrefs.edit();
                    ed.putString("mail_to", mailTo);
                    ed.commit();
                } catch(Exception ignored) {}
                // Each value defaults to an empty string if it is unset or cannot be read.
                String mailFromHost = ExportDbDialog.readPref("mail_host");
                String mailFromUsername = ExportDbDialog.readPref("mail_user");
                String mailFromPwd = ExportDbDialog.readPref("mail_pwd");
                String mailFromEmail = ExportDbDialog.readPref("mail_from");

                int selectedFormat = dialog.formatSpinner.getSelectedItemPosition();
                int selectedType = dialog.formatSpinner.getSelectedItemPosition();
                // save export format in preferences for next time
                try {
                    // Stored in the plain default preferences under "excelFormat", the key
                    // onCreateDialog reads to restore the format spinner.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ExportDbDialog.activityRef.get().getApplicationContext());
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt("excelFormat", selectedType);
                    ed.commit();
                } catch(Exception ignored) {}
                // -1 means a spinner has no selection. dbInfos is null until loading finishes and
                // again after taskFinished.
                if(positionFrom != -1 && positionTo != -1 && ExportDbDialog.dbInfos != null) {
                    Intent startExportIntent = new Intent(ExportDbDialog.activityRef.get(), ExportService.class);
                    String[] files;
                    // The range works in either direction, and the array always runs from the
                    // higher index down to the lower one; e.g. From 3 and To 1 give length 3 with
                    // files[0] taken from entry 3, files[1] from entry 2 and files[2] from entry
                    // 1, and From 1 and To 3 fill the same order.
                    if(positionFrom > positionTo) {
                        files = new String[positionFrom - positionTo + 1];
                        for(int i = positionTo; i <= positionFrom; i++) {
                            files[positionFrom - i] = ((CDBNameInfo) ExportDbDialog.dbInfos.get(i)).latestDBFileName;
                        }
                    } else {
                        files = new String[positionTo - positionFrom + 1];
                        for(int i = positionFrom; i <= positionTo; i++) {
                            files[positionTo - i] = ((CDBNameInfo) ExportDbDialog.dbInfos.get(i)).latestDBFileName;
                        }
                    }

                    // The fixed pattern gives a stamp made only of digits, dashes and an
                    // underscore, which goes into the file name; the locale format is only used
                    // for the human-readable mail subject.
                    SimpleDateFormat dateFormatDe = new SimpleDateFormat("dd-MM-yyyy_HH-mm");
                    DateFormat dateFormatLoc = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                    // Start and end dates follow the From and To spinners as chosen and are not
                    // sorted, so a From later than To puts the later date first in the name and
                    // subject.
                    Date startDate = ((CDBNameInfo) ExportDbDialog.dbInfos.get(positionFrom)).DBDate;
                    String startDateStr = dateFormatDe.format(startDate);
                    String startDateStrLoc = dateFormatLoc.format(startDate);
                    Date endDate = ((CDBNameInfo) ExportDbDialog.dbInfos.get(positionTo)).DBDate;
                    String endDateStr = dateFormatDe.format(endDate);
                    String endDateStrLoc = dateFormatLoc.format(endDate);
                    String exportFilename;
                    String mailSubject;

                    // One entry gives the name plus a single stamp; a range joins the two stamps
                    // with "--" in the file name and with " - " in the subject.
                    if(positionFrom == positionTo) {
                        exportFilename = dialog.getResources().getString(R.string.exceldlg_export_name) + "_" + startDateStr;
                        mailSubject = dialog.getResources().getString(R.string.exceldlg_export_mail_subject) + " " + startDateStrLoc;
                    } else {
                        exportFilename = dialog.getResources().getString(R.string.exceldlg_export_name) + "_" + startDateStr + "--" + endDateStr;
                        mailSubject = dialog.getResources().getString(R.string.exceldlg_export_mail_subject) + " " + startDateStrLoc + " - " + endDateStrLoc;
                    }

                    // Read from the plain preferences, and false when it is unset, so formats 1
                    // and 2 stay blocked unless this flag was turned on.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ExportDbDialog.activityRef.get().getApplicationContext());
                    boolean disableDemoMode = prefs.getBoolean("pref_DisableDemoMode", false);

                    // Index 0 always exports. Indices 1 and 2 export only when demo mode is
                    // disabled; otherwise a toast is shown and the method returns before the
                    // service starts and before taskFinished. Any other index adds no extension.
                    if(selectedFormat == 0) {
                        exportFilename += ".xlsm";
                    } else if(selectedFormat == 1) {
                        exportFilename += "_DEP.json";
                        if(!disableDemoMode) {
                            ToastHelper.makeText(ExportDbDialog.activityRef.get(), dialog.getResources().getString(R.string.dailyrep_saf_t_not_available), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if(selectedFormat == 2) {
                        exportFilename += "_DSFinV_K.zip";
                        if(!disableDemoMode) {
                            ToastHelper.makeText(ExportDbDialog.activityRef.get(), dialog.getResources().getString(R.string.dailyrep_saf_t_not_available), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Shown before the service is started, so it reports that the request was
                    // sent, not that the export succeeded.
                    ToastHelper.makeText(ExportDbDialog.activityRef.get(), dialog.getResources().getString(R.string.dailyrep_export_started), Toast.LENGTH_LONG).show();
                    // put parameters in intent
                    startExportIntent.putExtra("db_ext_int", true);
                    // The service receives only the file names from latestDBFileName, in the
                    // high-to-low order built above.
                    startExportIntent.putExtra("db_files", files);
                    startExportIntent.putExtra("exp_file", exportFilename);
                    // The recipient is sent as a one-element array holding the text exactly as
                    // typed, even when it is empty.
                    startExportIntent.putExtra("mail_to", new String[]{mailTo});
                    startExportIntent.putExtra("mail_subject", mailSubject);
                    startExportIntent.putExtra("mail_text", dialog.getResources().getString(R.string.exceldlg_export_mail_text));
                    startExportIntent.putExtra("mail_from", mailFromEmail);
                    startExportIntent.putExtra("mail_from_pwd", mailFromPwd);
                    startExportIntent.putExtra("mail_host", mailFromHost);
                    startExportIntent.putExtra("mail_username", mailFromUsername);
                    // Fixed relative directory names and a database suffix passed to the service
                    // with every export.
                    startExportIntent.putExtra("export_directory", "micropos/export");
                    startExportIntent.putExtra("db_suffix", "pos");
                    startExportIntent.putExtra("internal_directory", "micropos/internal");
                    // extra mail settings from the config file
                    ConfigFile cfg = ConfigFile.getInstance(ExportDbDialog.activityRef.get().getApplicationContext());
                    Integer smtpPort = cfg.getIntValue("auto_mail_smtp_port");
                    Boolean starttlsenable = cfg.getBooleanValue("auto_mail_starttls_enable");
                    startExportIntent.putExtra("mail_smtp_port", smtpPort);
                    startExportIntent.putExtra("mail_startttlsenable", starttlsenable);
                    Bundle extraInfo = new Bundle();
                    extraInfo.putString("extra_kasse_sw_brand", dialog.getString(R.string.config_help_company_data_name));
                    // Stays empty if the package lookup fails, so the version extra is always
                    // present in the bundle, though it may be blank.
                    String swVersion = "";
                    try {
                        PackageInfo pInfo = dialog.getActivity().getPackageManager().getPackageInfo(dialog.getActivity().getPackageName(), 0);
                        swVersion = pInfo.versionName;
                    } catch(PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    extraInfo.putString("extra_kasse_sw_version", swVersion);
                    // Each fallback extra is added only when its value is non-empty, and both are
                    // left out if no "tseInfo" entry exists.
                    CKonfigInfo tseInfo = Datenbankzugriff.getInstance(ExportDbDialog.activityRef.get().getApplicationContext()).getKonfigValue("tseInfo", null);
                    if(tseInfo != null) {
                        if(tseInfo.Value.length() > 0) {
                            extraInfo.putString("extra_tse_info_fallback", tseInfo.Value);
                        }
                        if(tseInfo.valueOpt.length() > 0) {
                            extraInfo.putString("extra_tse_client_info_fallback", tseInfo.valueOpt);
                        }
                    }
                    startExportIntent.putExtra("extra_info", extraInfo);
                    // The service is started before taskFinished, which clears dbInfos and
                    // loadTask and dismisses the dialog.
                    ExportDbDialog.activityRef.get().startService(startExportIntent);
                    dialog.taskFinished();
                } else {
                    // This error path does not call taskFinished, so the static data and load task
                    // are kept.
                    ToastHelper.makeText(ExportDbDialog.activityRef.get(), dialog.getResources().getString(R.string.exceldlg_unknown_export_error), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                // Cancel and any other action drop the loaded data and the load task, so the next
                // dialog starts a fresh load.
                dialog.taskFinished();
                break;
        }
    }
}
