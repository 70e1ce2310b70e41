/*
 * Fields start as empty strings, zero ids and inactive, and they travel through a Bundle of
 * strings only. getAsBundle and fillFromBundle must therefore share keys and text forms: ids as
 * decimal text and the flag as "true" or "false". current() leaves the lookup of the active login
 * to OdooAccountManager.
 */
package com.branovex.core.support;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.branovex.core.auth.OdooAccountManager;

/**
 * One Odoo login kept as an Android account: server address, database, user and the ids the
 * server gave at login. The account name is the android name "username[database]".
 */
public class OUser {
    public static final String TAG = OUser.class.getSimpleName();

    private String username = "";
    private String name = "";
    private String host = "";
    private String database = "";
    private String password = "";
    private int userId = 0;
    private int partnerId = 0;
    private int companyId = 0;
    private String timezone = "";
    private boolean active = false;

    /**
     * Delegates entirely to the account manager, so what comes back when no account is active is
     * decided there.
     */
    public static OUser current(Context context) {
        return OdooAccountManager.getActiveUser(context);
    }

    /**
     * Built from getAndroidName and the manager's account type, so two OUser objects with equal
     * username and database stand for the same Account.
     */
    public Account getAccount() {
        return new Account(getAndroidName(), OdooAccountManager.KEY_ACCOUNT_TYPE);
    }

    /**
     * For example, username "admin" and database "shop" give "admin[shop]"; changing either field
     * afterwards yields a different account name.
     */
    public String getAndroidName() {
        return username + "[" + database + "]";
    }

    /**
     * Ids go in through String.valueOf and the flag as "true" or "false", the forms that
     * fillFromBundle parses back.
     */
    public Bundle getAsBundle() {
        Bundle data = new Bundle();
        data.putString("username", username);
        data.putString("name", name);
        data.putString("host", host);
        data.putString("database", database);
        data.putString("password", password);
        data.putString("user_id", String.valueOf(userId));
        data.putString("partner_id", String.valueOf(partnerId));
        data.putString("company_id", String.valueOf(companyId));
        data.putString("timezone", timezone);
        data.putString("isactive", String.valueOf(active));
        return data;
    }

    /**
     * Every field is overwritten, so values set earlier do not survive; missing text keys become
     * "" and missing or bad numbers become 0.
     */
    public void fillFromBundle(Bundle data) {
        username = data.getString("username", "");
        name = data.getString("name", "");
        host = data.getString("host", "");
        database = data.getString("database", "");
        password = data.getString("password", "");
        userId = toInt(data.getString("user_id"));
        partnerId = toInt(data.getString("partner_id"));
        companyId = toInt(data.getString("company_id"));
        timezone = data.getString("timezone", "");
        // Only "true" in any letter case gives true; null or any other text gives false.
        active = Boolean.parseBoolean(data.getString("isactive"));
    }

    /**
     * Null or non-numeric text such as "" or "12a" gives 0, so a bundle without "user_id" leaves
     * userId at 0.
     */
    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getDatabase() { return database; }
    public void setDatabase(String database) { this.database = database; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getPartnerId() { return partnerId; }
    public void setPartnerId(int partnerId) { this.partnerId = partnerId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    @Override
    public String toString() {
        return getAndroidName();
    }
}
