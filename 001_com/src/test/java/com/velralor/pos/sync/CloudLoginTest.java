/*
 * Drives the cloud login screen as the account framework opens it, against an in-process Odoo
 * server made with one login and password. The intent comes from OdooAuthenticator.addAccount with
 * a response stub that records the result bundle, and the form's fields are filled by child
 * position. A wrong password must leave a failure message, no account and the screen open. The
 * right one must finish the screen, create the current user, answer the response with the account
 * name, and switch on the syncs and the periodic alarm.
 */
package com.velralor.pos.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branovex.core.account.OdooLogin;
import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.auth.OdooAuthenticator;
import com.branovex.core.support.OUser;
import com.branovex.core.support.sync.SyncAlarm;
import com.velralor.pos.PosTest;

import odoo.OdooServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/** The cloud login: OdooLogin opened as the AccountManager opens it (OdooAuthenticator.addAccount), typed in, checked by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncContentResolver.class)
public class CloudLoginTest {
    @Test
    public void loginTypedIntoOdooLoginMakesTheAccountAndStartsTheSync() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        OdooServer odoo = new OdooServer("kassa@example.com", "geheim");
        // A one-element array lets the anonymous stub hand back the result bundle, since captured
        // locals must be effectively final.
        Bundle[] answered = new Bundle[1];
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { answered[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        });
        // addAccount answers with a bundle holding the intent that opens the login screen; that
        // intent builds the activity below.
        Intent intent = new OdooAuthenticator(ctx).addAccount(response, OdooAccountManager.KEY_ACCOUNT_TYPE, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        OdooLogin screen = Robolectric.buildActivity(OdooLogin.class, intent).setup().get();
        // the screen's form: server, database, user, password, the login button and the status line
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(odoo.url());
        ((EditText) form.getChildAt(1)).setText("pos");
        ((EditText) form.getChildAt(2)).setText("kassa@example.com");
        TextView status = (TextView) form.getChildAt(5);

        // a wrong password: the server refuses, the code's message shows, no account is made
        ((EditText) form.getChildAt(3)).setText("falsch");
        form.getChildAt(4).performClick();
        // Polls until the status line has text rather than reading it right after the click.
        PosTest.await(() -> status.getText().length() > 0);
        assertEquals("Odoo login failed for kassa@example.com[pos]", status.getText().toString());
        // No account of the Odoo type may exist after a refused login.
        assertEquals(0, AccountManager.get(ctx).getAccountsByType(OdooAccountManager.KEY_ACCOUNT_TYPE).length);
        assertFalse(screen.isFinishing());

        ((EditText) form.getChildAt(3)).setText("geheim");
        form.getChildAt(4).performClick();
        // A successful login finishes the screen; waiting for that lets the account checks below
        // run against the finished login.
        PosTest.await(screen::isFinishing);
        OUser user = OUser.current(ctx);
        // The android name joins login and database as user[db]; user, partner and company ids
        // follow, separated by bars.
        assertEquals("kassa@example.com[pos]|2|3|1", user.getAndroidName() + "|" + user.getUserId() + "|" + user.getPartnerId() + "|" + user.getCompanyId());
        // The response stub received the same account name the current user holds.
        assertEquals(user.getAndroidName(), answered[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        // the sync is switched on, the master data requested and the periodic alarm set
        Account account = user.getAccount();
        String master = "com.branovex.core.provider.content.sync.master_data";
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.branovex.core.provider.content.sync.order_data"));
        // The master data authority received at least one sync request.
        assertTrue(ShadowContentResolver.getStatus(account, master).syncRequests > 0);
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's pending intent must target SyncAlarm.
        assertEquals(SyncAlarm.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        odoo.stop();
    }
}
