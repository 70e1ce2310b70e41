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
    public final ProduktAddierenFragment that;

    public ProduktAddierenFragment_CursorLoader(ProduktAddierenFragment that, Context context, Uri uri, int action) {
        super(context, uri);
        this.action = action;
        this.that = that;
    }

    /**
     * Action 0 loads grouped products using the group sort order, and any other value loads summed
     * products. Fields are read when loading runs, and bezahlung counts only when it equals 1.
     */
    @Override
    public final Cursor loadCursor() {

        switch (action) {
            case 0:
                return that.db.Produktegruppiert(that.ebenen_id, that.gruppen_sort, that.pay_mode,
                        that.bezahlung == 1, that.filter_ebenen, that.leftsideTag);
            default:
                return that.db.ProdukteSumme(that.ebenen_id, that.pay_mode, that.bezahlung == 1,
                        that.filter_ebenen, that.leftsideTag);
        }
    }
}
