/*
 * Binds each message row from column names and view ids passed in at construction, so the adapter
 * works with any layout and projection that supply them. Icons and action texts come from two
 * resource arrays loaded once in the constructor and indexed by type. The type also picks which
 * abstract hook builds the detail text. Subclasses supply those hooks and the read-state updates.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.velralor.pos.db.TabellenOperationen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * List of the messages (table nachrichten): icon and action text by message type (n_typ, one of
 * TabellenOperationen.NACHRICHT_TYP_*, the index into the icon and text arrays), the time, and a
 * detail text that the subclass builds per kind of message. Unread messages are shown in bold.
 */
public abstract class MyNachrichtenCursorListAdapter extends ResourceCursorAdapter {
    /**
     * Column names in the cursor; only _id is fixed, and the rest come from the caller.
     */
    private final String colTyp, colZeit, colGelesen, colData, colErzeugerstandort, colInfo;
    private final int iconId, aktionId, zeitId, detailId;
    private final TypedArray icons;
    private final String[] texts;

    public MyNachrichtenCursorListAdapter(Context context, int layout, Cursor c, String colTyp, String colZeit,
                                          String colGelesen, String colData, String colErzeugerstandort, String colInfo,
                                          int iconId, int aktionId, int zeitId, int detailId, int iconsArray, int textArray) {
        super(context, layout, c, 0);
        this.colTyp = colTyp;
        this.colZeit = colZeit;
        this.colGelesen = colGelesen;
        this.colData = colData;
        this.colErzeugerstandort = colErzeugerstandort;
        this.colInfo = colInfo;
        this.iconId = iconId;
        this.aktionId = aktionId;
        this.zeitId = zeitId;
        this.detailId = detailId;
        // Loaded once here; each bind reads a drawable from it by type index.
        this.icons = context.getResources().obtainTypedArray(iconsArray);
        this.texts = context.getResources().getStringArray(textArray);
    }

    protected abstract String getProduktMsg(long id);

    protected abstract String getBestellungMsg(long id, long bestellungId);

    protected abstract String getTimoutMsg(String info);

    protected abstract String getKonfliktMsg(long geraetId, long bestellungId);

    protected abstract boolean setGelesen(long id);

    protected abstract boolean setAlleGelesen();

    protected abstract String getHappyHourMsg(long id);

    protected abstract String getRKSVMsg(String info, long startTime, long endTime);

    /** Marks every message read; the list follows through its loader. */
    public void AlleGelesen() {
        setAlleGelesen();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every column is looked up by name on each bind, so a missing column makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        int typ = cursor.getInt(cursor.getColumnIndexOrThrow(colTyp));
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long data = cursor.getLong(cursor.getColumnIndexOrThrow(colData));
        long ort = cursor.getLong(cursor.getColumnIndexOrThrow(colErzeugerstandort));
        String info = cursor.getString(cursor.getColumnIndexOrThrow(colInfo));
        String zeit = cursor.getString(cursor.getColumnIndexOrThrow(colZeit));
        // Any nonzero value counts as read.
        boolean gelesen = cursor.getInt(cursor.getColumnIndexOrThrow(colGelesen)) != 0;

        ImageView icon = view.findViewById(iconId);
        // For a type outside the array the icon is not set, so the view keeps the drawable it
        // already had.
        if (icon != null && typ >= 0 && typ < icons.length())
            icon.setImageDrawable(icons.getDrawable(typ));
        TextView aktion = view.findViewById(aktionId);
        if (aktion != null) {
            // Unknown types get an empty action text, so a recycled row does not keep the previous
            // row's text.
            aktion.setText(typ >= 0 && typ < texts.length ? texts[typ] : "");
            aktion.setTypeface(null, gelesen ? Typeface.NORMAL : Typeface.BOLD);
        }
        TextView zeitView = view.findViewById(zeitId);
        if (zeitView != null)
            zeitView.setText(zeit);
        TextView detail = view.findViewById(detailId);
        // Without a detail view the message hooks are not called at all.
        if (detail == null)
            return;
        String msg;
        // The data column means a different thing per type: a product id, an order id, a
        // happy-hour id, or the start time for RKSV messages.
        switch (typ) {
            case TabellenOperationen.NACHRICHT_TYP_PRODUKTSTATUS_AKTIV:
            case TabellenOperationen.NACHRICHT_TYP_PRODUKTSTATUS_INAKTIV:
                msg = getProduktMsg(data);
                break;
            case TabellenOperationen.NACHRICHT_TYP_NEUE_BESTELLUNG_BEARBEITET:
            case TabellenOperationen.NACHRICHT_TYP_NEUE_BESTELLUNG_TEIL_BEARBEITET:
            case TabellenOperationen.NACHRICHT_TYP_NEUE_BESTELLUNG_NICHT_BEARBEITET:
            case TabellenOperationen.NACHRICHT_TYP_NEUE_BESTELLUNG:
                // The message's own _id goes in here, next to the order id taken from data.
                msg = getBestellungMsg(id, data);
                break;
            case TabellenOperationen.NACHRICHT_TYP_WLAN_TIMEOUT:
                msg = getTimoutMsg(info);
                break;
            case TabellenOperationen.NACHRICHT_TYP_BESTELLUNG_UPDATE_KONFLIKT:
                // For conflict messages the origin column is passed as the device id.
                msg = getKonfliktMsg(ort, data);
                break;
            case TabellenOperationen.NACHRICHT_TYP_HAPPYHOUR_AKTIV:
            case TabellenOperationen.NACHRICHT_TYP_HAPPYHOUR_INAKTIV:
                msg = getHappyHourMsg(data);
                break;
            case TabellenOperationen.NACHRICHT_TYP_RKSV_ERROR:
            case TabellenOperationen.NACHRICHT_TYP_RKSV_OK:
                // The end time is the message's own time string, parsed to epoch milliseconds.
                msg = getRKSVMsg(info, data, millis(zeit));
                break;
            default:
                // Any other type shows the raw info text.
                msg = info;
        }
        detail.setText(msg);
    }

    private static long millis(String zeit) {
        // The pattern is read in the device's default time zone; a null time or text that does not
        // match yields 0 instead of an exception, so the row still binds.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(zeit).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
