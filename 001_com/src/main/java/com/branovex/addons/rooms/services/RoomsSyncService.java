/*
 * Sync service for rooms: it gives the framework an adapter that pairs the Rooms model with
 * RoomsModel.
 */
package com.branovex.addons.rooms.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.Rooms;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.RoomsModel;

/**
 * 房间服务
 */
public class RoomsSyncService extends OSyncService {
    public static final String TAG = "RoomsSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, Rooms.class, service, true, RoomsModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set on the adapter for rooms.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
