/*
 * Loads one cursor for the product options dialog from the dialog's dbAdmin, and the mode picks
 * the query. Modes 0 and 1 read the id under "master_produkt_optionen_id" and return that options
 * master's groups or its products. Any other mode reads "produkt_optionen_gruppe_id" and returns
 * the options of that one group.
 */
package app.menu;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

public final class OptionenCursorLoader extends SimpleCursorLoader {

    public final MenuProduktOptionenDialog owner;
    public final Bundle args;
    public final int mode;

    /**
     * The mode is stored as given; any value other than 0 or 1 selects the per-group query.
     */
    public OptionenCursorLoader(MenuProduktOptionenDialog context, FragmentActivity activity, Uri contentURI, Bundle args, int mode) {
        super(activity, contentURI);
        this.mode = mode;
        this.owner = context;
        this.args = args;
    }

    public OptionenCursorLoader(MenuProduktOptionenDialog context, FragmentActivity activity, Bundle args) {
        // Fixes mode 1 and passes a null content URI.
        super(activity, null);
        mode = 1;
        this.owner = context;
        this.args = args;
    }

    /**
     * args must not be null; a missing key reads as 0 through Bundle.getLong, and that 0 is passed
     * on as the id.
     */
    @Override
    public final Cursor loadCursor() {

        switch (mode) {
            case 0: {
                long optionen_id = args.getLong("master_produkt_optionen_id");
                return owner.dbAdmin.getProduktOptionenGruppen(optionen_id);

            }
            case 1: {
                long optionen_id = args.getLong("master_produkt_optionen_id");
                return owner.dbAdmin.getProduktMitOptionen(optionen_id);

            }
            default: {
                long lOptionenGruppenId = args.getLong("produkt_optionen_gruppe_id");
                return owner.dbAdmin.getProduktOptionen(lOptionenGruppenId);
            }
        }
    }
}
