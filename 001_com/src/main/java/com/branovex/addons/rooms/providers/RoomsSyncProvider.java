/*
 * Declares the content provider for room sync data, identified only by the fixed authority string
 * below.
 */
package com.branovex.addons.rooms.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 房间数据同步
 */
public class RoomsSyncProvider extends BaseModelProvider {
    public static final String TAG = "RoomsSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.rooms";
    }
}
