/*
 * Keeps Odoo logins as Android accounts of one type, storing each user's fields as account user
 * data and reading them back into an OUser through getDetails. Creating and updating write the
 * OUser bundle key by key. login and logout switch the "isactive" string that getActiveUser looks
 * for. Every lookup by name scans all accounts of the type.
 */
package com.branovex.core.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.branovex.core.support.OUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Odoo logins stored in the Android AccountManager; the user data of each account holds the
 * OUser fields, and "isactive" marks the one in use.
 */
public class OdooAccountManager {
    public static final String TAG = OdooAccountManager.class.getSimpleName();
    public static final String KEY_ACCOUNT_TYPE = "com.branovex.auth";
    /**
     * Only these keys are read back by getDetails, so a value stored under any other key never
     * reaches the returned OUser; a key never set comes back as null.
     */
    private static final String[] KEYS = {"username", "name", "host", "database", "password",
            "user_id", "partner_id", "company_id", "timezone", "isactive"};

    /**
     * Each account is looked up again by name through getDetails, so the list keeps the order of
     * getAccountsByType.
     */
    public static List<OUser> getAllAccounts(Context context) {
        List<OUser> users = new ArrayList<>();
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(KEY_ACCOUNT_TYPE)) {
            users.add(getDetails(context, account.name));
        }
        return users;
    }

    public static boolean hasAnyAccount(Context context) {
        return AccountManager.get(context).getAccountsByType(KEY_ACCOUNT_TYPE).length > 0;
    }

    public static OUser getDetails(Context context, String androidName) {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(KEY_ACCOUNT_TYPE)) {
            if (account.name.equals(androidName)) {
                Bundle data = new Bundle();
                for (String key : KEYS) {
                    data.putString(key, manager.getUserData(account, key));
                }
                OUser user = new OUser();
                user.fillFromBundle(data);
                return user;
            }
        }
        return null;
    }

    /** The account marked active, or null when there is none. */
    public static OUser getActiveUser(Context context) {
        // When several accounts carry the active flag, the first in account order wins.
        for (OUser user : getAllAccounts(context)) {
            if (user.isActive()) {
                return user;
            }
        }
        return null;
    }

    public static boolean createAccount(Context context, OUser user) {
        AccountManager manager = AccountManager.get(context);
        Account account = user.getAccount();
        Bundle data = user.getAsBundle();
        // addAccountExplicitly returns false when it adds nothing, for example when the name
        // already exists; the user data is then overwritten key by key, but the stored password
        // stays as it was.
        boolean created = manager.addAccountExplicitly(account, user.getPassword(), data);
        if (!created) {
            for (String key : data.keySet()) {
                manager.setUserData(account, key, data.getString(key));
            }
        }
        return true;
    }

    public static void updateUserData(Context context, OUser user) {
        AccountManager manager = AccountManager.get(context);
        Bundle data = user.getAsBundle();
        for (String key : data.keySet()) {
            manager.setUserData(user.getAccount(), key, data.getString(key));
        }
    }

    /** Marks the named account active and every other one inactive. */
    public static OUser login(Context context, String androidName) {
        AccountManager manager = AccountManager.get(context);
        OUser active = null;
        for (Account account : manager.getAccountsByType(KEY_ACCOUNT_TYPE)) {
            boolean isIt = account.name.equals(androidName);
            // Every account is rewritten, so an unknown name leaves all accounts inactive and the
            // method returns null. The match gets its flag before getDetails reads it, so the
            // returned user is already active.
            manager.setUserData(account, "isactive", String.valueOf(isIt));
            if (isIt) {
                active = getDetails(context, androidName);
            }
        }
        return active;
    }

    public static void logout(Context context, String androidName) {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(KEY_ACCOUNT_TYPE)) {
            if (account.name.equals(androidName)) {
                // Only this flag is cleared and no other account is made active, so getActiveUser
                // may return null afterwards.
                manager.setUserData(account, "isactive", "false");
            }
        }
    }

    public static boolean removeAccount(Context context, String androidName) {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(KEY_ACCOUNT_TYPE)) {
            if (account.name.equals(androidName)) {
                // Gives the AccountManager's result for the first account with this name, and
                // false when none matches.
                return manager.removeAccountExplicitly(account);
            }
        }
        return false;
    }
}
