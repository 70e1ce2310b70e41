/*
 * Defines the tables table with eight columns. room references RoomsModel through a tracker per
 * side, so each table row points at a room row. Several integer columns on the first side become
 * strings or booleans on the second.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class TablesModel extends POSModel
{
    ColumnDef name;
    ColumnDef room;
    ColumnDef size;
    ColumnDef split;
    ColumnDef order;
    ColumnDef hide;
    ColumnDef draw_data;
    ColumnDef uuid;
    
    public TablesModel(Context ctx)
    {
        super(ctx);
        name = new ColumnDef("z_name", TString, "name", TString);
        room = new ColumnDef("_z_ziel_gruppe", TInteger, new SyncStatusTracker(RoomsModel.class, "ziel_gruppen"), "room_id", TInteger, new SyncStatusTracker(RoomsModel.class, "htspos_rooms"));
        // size and split are integers on the first side but strings on the second, while order
        // stays an integer on both.
        size = new ColumnDef("z_size", TInteger, "size", TString);
        split = new ColumnDef("z_split", TInteger, "split", TString);
        order = new ColumnDef("z_order", TInteger, "htspos_order", TInteger);
        hide = new ColumnDef("z_hide", TInteger, "hide", TBoolean);
        draw_data = new ColumnDef("z_draw_data", TString, "draw_data", TString);
        uuid = new ColumnDef("auto_uuid", TString, "uuid", TString);
        init("htspos_tables", "ziel", null, null);
    }
}
