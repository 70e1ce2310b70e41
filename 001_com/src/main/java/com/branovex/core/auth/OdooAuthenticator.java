/*
 * Answers the system's account requests for the Odoo account type. Adding an account hands back an
 * intent for the OdooLogin screen, and every other request gets null or a negative answer.
 */
package com.branovex.core.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branovex.core.account.OdooLogin;

/**
 * Account authenticator for the Odoo accounts: adding an account opens the login screen; tokens
 * are not used.
 */
public class OdooAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public OdooAuthenticator(Context context) {
        super(context);
        // The context is kept so addAccount can build the login intent.
        mContext = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(mContext, OdooLogin.class);
        // The response travels with the intent so the login screen can report its result to the
        // AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Returning KEY_INTENT tells AccountManager to start that screen; this method adds no
        // account itself.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Any list of features, even an empty one, is answered as not supported.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
