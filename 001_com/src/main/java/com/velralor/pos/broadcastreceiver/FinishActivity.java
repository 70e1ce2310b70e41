/*
 * Shows one of two dialogs when started. With the server countdown extra it settles the cash book
 * target and opens the logout dialog; otherwise a notice dialog shows a message picked from the
 * extras. The logout path needs a dummy printer id from the database and finishes at once when
 * none is returned. Cash book handling runs only when the login has it enabled, and it either
 * books the total away or folds it into the stored sollStand.
 */
package com.velralor.pos.broadcastreceiver;

import app.toast.ToastHelper;

import app.log.AppLog;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.DialogClickListener3;
import app.dialogs.LogoutDialog;
import app.dialogs.NoticeDialogFragment;
import app.ui.CashbookFragment;

import com.branovex.core.account.OdooLogin;
import com.velralor.exportlib.Encryption;
import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;

public class FinishActivity extends FragmentActivity implements DialogClickListener3 {

	public static final int NO_RESULT = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
		AppLog.info("FinishActivity", "onCreate");

        setContentView(R.layout.a_activitynotinstalledlayout);
        Bundle extrasIntent = getIntent().getExtras();

		if (extrasIntent != null && extrasIntent.getBoolean("finish_activity_server_countdown"))
        {
			AppLog.info("FinishActivity", "start AbmeldenDialog");

            Datenbankzugriff db = Datenbankzugriff.getInstance(getApplicationContext());
            // A value of zero or less means no dummy printer; the activity then finishes without
            // any dialog.
            long lId = db.getOrCreateDummyPrinter();
			if (lId > 0)
			{
                if (OdooLogin.getCashBookEnabled(getApplicationContext()))
                {
                    float value = 0;
                    Cursor cursor = db.getCashBookTotal(null);
                    float sollstand = 0;
                    // Column 0 holds the cash book total and column 1 the stored sollStand as an
                    // encrypted string; an empty cursor skips both branches and leaves the stored
                    // value unchanged.
                    if (cursor.moveToFirst())
                    {
                        value = cursor.getFloat(0);
                        if (OdooLogin.getCashBookReset(getApplicationContext()))
                        {
                            String m = getResources().getString(R.string.CashbookOnLogoutName);
                            Datenbankzugriff finalDb = db;
                                    // Books the negated total so the cash book nets to zero, for
                                    // example 85.40 becomes a booking of -85.40. On success the
                                    // target is stored as "0"; on failure only a toast is shown
                                    // and the target stays as it was.
                                    if (CashbookFragment.createBooking(finalDb, getApplicationContext(), -1 * value, 0L, m, 106, 0.0f, 0L))
                                    {
                                        String m_val = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).encryptOrNull("0");
                                        db.setKonfigValue("sollStand", m_val, null, null);
                                    }
                                    else
                                    {
                                        ToastHelper.makeText(FinishActivity.this, getResources().getString(R.string.InBackendMelden), Toast.LENGTH_LONG).show();
                                    }
                        }
                        else
                        {
                            // A missing, undecryptable or unparsable stored value counts as zero.
                            String sollstandString = cursor.getString(1);
                            sollstand = 0;
                            if (sollstandString != null && sollstandString.length() > 0)
                            {
                                sollstandString = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).decryptOrNull(sollstandString);
                                if (sollstandString != null && sollstandString.length() > 0)
                                {
                                    try
                                    {
                                        sollstand = Float.valueOf(sollstandString);
                                    }
                                    catch (Exception e)
                                    {
                                        sollstand = 0;
                                    }
                                }
                            }
                            // Adds the prior target to the total, for example 120.50 plus a stored
                            // 30 gives 150.50, then passes it through PRundenSimple before
                            // encrypting and storing it.
                            value += sollstand;
                            String m_val = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).encryptOrNull(PreisRunden.PRundenSimple(value));
                            db.setKonfigValue("sollStand", m_val, null, null);
                        }
                    }
                    // Reached on both the empty and the filled cursor path.
                    cursor.close();
                }
                DialogFragment abmeldenDialog = new LogoutDialog();
                LogoutDialog.isLogoutPending = true;
                LogoutDialog.isRestartPending = true;
                LogoutDialog.lastLogoutTime = lId;
                abmeldenDialog.show(getSupportFragmentManager(),"AbmeldenDialog");
            }
			else
			{
				AppLog.info("FinishActivity", "dummy drucker nicht verf\u00fcgbar");
				finish();
			}
        }
        else
        {
            AppLog.info("FinishActivity", "start BeendenDialog");
            NoticeDialogFragment beendenDialog = new NoticeDialogFragment();
			// The time error flag takes precedence over the interface flag; with neither, or with
			// no extras at all, the generic server message is used.
			if (extrasIntent != null && extrasIntent.getBoolean("finish_activity_timeerror"))
			{
				beendenDialog.messageRes = R.string.BeendenGrundTimeError;
			}
			else if (extrasIntent != null && extrasIntent.getBoolean("finish_activity_interface"))
			{
				beendenDialog.messageRes = R.string.BeenedenGrundInterface;
			}
			else
			{
				beendenDialog.messageRes = R.string.BeendenVomServerBeschreibung;
			}
            beendenDialog.show(getSupportFragmentManager(),"BeendenDialog");
        }
	}

	@Override
	public final void onDialogClick(int id, boolean yesnoOk, Bundle data) {
		// Only a positive answer from dialog id 6964 opens a new logout dialog; every other click
		// is ignored.
		if (id == 6964 && yesnoOk)
		{
			DialogFragment abmelden = LogoutDialog.newInstance(false );
			abmelden.show(getSupportFragmentManager(), "AbmeldenDialog");
		}
	}
}
