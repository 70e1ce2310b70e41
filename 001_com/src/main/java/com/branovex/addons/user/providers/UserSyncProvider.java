/*
 * Exposes the base model provider under its own content authority so user sync data has a separate
 * provider.
 */
package com.branovex.addons.user.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

public class UserSyncProvider extends BaseModelProvider {
    public static final String TAG = "UserSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.user";
    }
}
