package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velralor.pos.db.SimpleCursorLoader;

////////////////////////////////////////////////////////////////////////////////
// Producte
////////////////////////////////////////////////////////////////////////////////
public final class ProduktAddierenFragment_CursorLoader extends SimpleCursorLoader {

    public final int action;
    public final PaymentCancelFragment that;

    public ProduktAddierenFragment_CursorLoader(PaymentCancelFragment that, Context context, Uri uri, int action) {
        super(context, uri);
        this.action = action;
        this.that = that;
    }

    /**
     * Action 0 loads grouped products using the group sort order, and any other value loads summed
     * products. Fields are read when loading runs, and bezahlenzustand counts only when it equals 1.
     */
    @Override
    public final Cursor loadCursor() {

        switch (action) {
            case 0:
                return that.datenbank.Produktegruppiert(that.mGroupLayoutID, that.sortieren, that.ansichtart,
                        that.bezahlenzustand == 1, that.dauswahl, that.tmpSuffix);
            default:
                return that.datenbank.ProdukteSumme(that.mGroupLayoutID, that.ansichtart, that.bezahlenzustand == 1,
                        that.dauswahl, that.tmpSuffix);
        }
    }
}
