/*
 * Defines the rooms table with five columns. issuePlace links each room to an IssuePlaceModel
 * record through a tracker per side, and the Java field issuePlace maps to "issue_place_id" on the
 * second side.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class RoomsModel extends POSModel
{
    ColumnDef name;
    ColumnDef issuePlace;
    ColumnDef order;
    ColumnDef hide;
    ColumnDef draw_data;
    
    public RoomsModel(Context ctx)
    {
        super(ctx);
        name = new ColumnDef("zg_name", TString, "name", TString);
        issuePlace = new ColumnDef("_zg_erzeugerstandort_id", TInteger, new SyncStatusTracker(IssuePlaceModel.class, "erzeugerstandort"), "issue_place_id", TInteger, new SyncStatusTracker(IssuePlaceModel.class, "htspos_issue_place"));
        order = new ColumnDef("zg_order", TInteger, "htspos_order", TInteger);
        // hide is an integer on the first side and a boolean on the second.
        hide = new ColumnDef("zg_hide", TInteger, "hide", TBoolean);
        draw_data = new ColumnDef("zg_draw_data", TString, "draw_data", TString);
        init("htspos_rooms", "ziel_gruppen", null, null);
    }
}
