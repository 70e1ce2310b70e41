/*
 * Android bound service that returns the binder of a new OdooAuthenticator on each bind whose
 * intent carries the account-authenticator action, and null for any other bind.
 */
package com.branovex.core.auth;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OdooAuthService extends Service {

    private OdooAuthenticator mAuthenticator;
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if(AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
            ret = (mAuthenticator = new OdooAuthenticator(this)).getIBinder();
        return ret;
    }
}
