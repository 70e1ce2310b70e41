/*
 * Builds the display text for the table screen's notification list from message data. It combines
 * localized labels, passed in once at construction, with values fetched through the fragment's
 * dataAccess. The base adapter receives the notification column names and row view ids. Each
 * getter formats one kind of message as "label: value" parts joined by ", ", and the read-state
 * setters hand off to dataAccess.
 */
package app.ui;

import android.content.Context;

import com.velralor.pos.R;
import com.velralor.pos.common.CBestellung;
import com.velralor.pos.guihelper.MyNachrichtenCursorListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class NachrichtCursorListAdapter extends MyNachrichtenCursorListAdapter {
    public final TischeFragment fragment;
    public final String ueberschriftProdukt;
    public final String labelAusgabestelle;
    public final String labelZiel;
    public final String labelDatum;
    public final String labelTimeout;
    public final String labelGeraet;
    public final String labelHappyHour;
    public final String labelRKSV;
    public final String labelRKSVDauer;

    public NachrichtCursorListAdapter(TischeFragment fragment, Context context, String ueberschriftProdukt, String labelAusgabestelle,
                               String labelZiel, String labelDatum, String labelTimeout, String labelGeraet,
                               String labelHappyHour, String labelRKSV, String labelRKSVDauer) {
        super(context, 2131558456, null, "n_typ", "n_zeit", "n_gelesen", "n_data", "n_erzeugerstandort_id", "n_info", R.id.benachrichtigung_icon, R.id.benachrichtigung_Aktion, R.id.benachrichtigung_Zeit, R.id.benachrichtigung_Detail, R.array.Nachrichten_aktionen_icons, 2130903042);
        this.fragment = fragment;
        this.ueberschriftProdukt = ueberschriftProdukt;
        this.labelAusgabestelle = labelAusgabestelle;
        this.labelZiel = labelZiel;
        this.labelDatum = labelDatum;
        this.labelTimeout = labelTimeout;
        this.labelGeraet = labelGeraet;
        this.labelHappyHour = labelHappyHour;
        this.labelRKSV = labelRKSV;
        this.labelRKSVDauer = labelRKSVDauer;
    }

    @Override
    public String getBestellungMsg(long id, long nachrichtId) {
        CBestellung bestellung = fragment.dataAccess.getNachrichtBestellung(id, nachrichtId);
        String formattedDate = "";
        try {
            // A stored timestamp in yyyy-MM-dd HH:mm:ss form is reduced to HH:mm; if it fails to
            // parse, the date part stays empty but the message is still built.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bestellung.Date);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            formattedDate = sdf.format(date);
        } catch (ParseException ignored) { }
        return this.labelAusgabestelle + ": " + bestellung.ausgabestelle + ", "
                + this.labelZiel + ": " + bestellung.Ziel + ", "
                + this.labelDatum +": " + formattedDate;
    }

    @Override
    public String getHappyHourMsg(long id) {
        String middle = fragment.dataAccess.getNachrichtHappyHour(id);
        return this.labelHappyHour +": " + middle;
    }

    @Override
    public boolean setAlleGelesen() {
        fragment.dataAccess.setAlleNachrichtenGelesen();
        return false;
    }

    @Override
    public boolean setGelesen(long id) {
        return fragment.dataAccess.setNachrichtGelesen(id);
    }

    @Override
    public String getKonfliktMsg(long geraetId, long gruppeId) {
        String middle = fragment.dataAccess.getGeraetName(geraetId);
        // A missing device name is shown as "?" instead of null; the target below is handled the
        // same way.
        if(middle != null) {
            middle = this.labelGeraet + ": " + middle;
        } else {
            middle = this.labelGeraet + ": " + "?";
        }

        String ending = fragment.dataAccess.getZielfromBestellung(gruppeId);
        if(ending != null) {
            ending = this.labelZiel + ": " + ending;
        } else {
            ending = this.labelZiel + ": " + "?";
        }

        return middle + ", " + ending;
    }

    @Override
    public String getProduktMsg(long id) {
        String middle = fragment.dataAccess.getNachrichtProdukt(id);
        return this.ueberschriftProdukt +": " + middle;
    }

    @Override
    public String getRKSVMsg(String signature, long start, long end) {
        long hours = 0;
        // The duration is in whole hours between start and end, truncated, so 5,400,000 ms gives
        // 1h; a start of 0 always gives 0h.
        if (start != 0) {
            hours = Math.abs(end - start) / 3600000;
        }

        String ret;
        // Without a signature, the RKSV label is followed directly by the duration, with no colon.
        if (signature != null && signature.length() != 0) {
            ret = this.labelRKSV + ": " + signature + ", " + this.labelRKSVDauer +": " + hours + "h";
        } else {
            ret = this.labelRKSV + ", " + this.labelRKSVDauer +": " + hours + "h";
        }
        return ret;
    }

    @Override
    public String getTimoutMsg(String ueberschriftMeldung) {
        String ret = this.labelTimeout;
        // A null heading leaves only the timeout label.
        if(ueberschriftMeldung != null) {
            ret += ": " + ueberschriftMeldung;
        }
        return ret;
    }
}
