/*
 * Content provider whose only override pins its authority to the issue-place sync string; the rest
 * comes from BaseModelProvider.
 */
package com.branovex.addons.issuePlace.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

public class IssuePlaceSyncProvider extends BaseModelProvider {
    public static final String TAG = "IssuePlaceSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.issue_place";
    }
}
