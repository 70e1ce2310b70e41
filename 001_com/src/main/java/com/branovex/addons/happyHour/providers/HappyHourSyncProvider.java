/*
 * Content provider whose only override pins its authority to the happy-hour sync string; the rest
 * comes from BaseModelProvider.
 */
package com.branovex.addons.happyHour.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

public class HappyHourSyncProvider extends BaseModelProvider {
    public static final String TAG = "HappyHourSyncProvider";
    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.happy_hour";
    }
}
