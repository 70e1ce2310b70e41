/*
 * A cursor loader that picks one database query by its integer type and reads that query through a
 * field of the fragment that owns it. loadCursor casts owner to the fragment class tied to
 * queryType, so the type passed to the constructor must match the owner's class or the cast throws
 * ClassCastException. Type 16 also writes the owner's parentId as a side effect before returning
 * the cursor. The second constructor fixes the type at 15 and passes a null uri.
 */
package app.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

import app.menu.CustomerEntryFragment;
import app.menu.DeviceEntryFragment;
import app.menu.HappyHourDialog;
import app.menu.MenuProductOptionAddDialog;
import app.menu.MenuProduktOptionenDialog;
import app.menu.ProduktOptionEingabeFragment;
import app.menu.ZielEingabeFragment;
import app.menu.ZielgruppenEingabeFragment;

public final class FragmentCursorLoader2 extends SimpleCursorLoader {
    /**
     * Selects the branch in loadCursor; any value outside 0 to 17 falls to the default branch,
     * which expects a ZielgruppenEingabeFragment owner.
     */
    public final int queryType;
    /**
     * Fragment whose database field each query reads; its runtime class must match queryType for
     * the cast in loadCursor to succeed.
     */
    public final Fragment owner;

    public FragmentCursorLoader2(Fragment frag, Context context, Uri uri, int type) {
        super(context, uri);
        this.queryType = type;
        this.owner = frag;
    }

    @Override
    public Cursor loadCursor(){
        // Each case reaches the owner's own database handle rather than one held by the loader, so
        // the owner must still have that field set when the load runs.
        switch (this.queryType) {
            case 0:
                return ((PaymentMethodDialog) this.owner).datenbank.getBezahlartNoDebitorNoGutschein();
            case 1:
                return ((CustomerSelectDialog) this.owner).database.getRabatt();
            case 2:
                return ((GangDialog) this.owner).db.getGang();
            case 3:
                // Passes null to getCashBookTotal, the same way several later cases pass null to
                // their getters.
                return ((CashCloseDialog) this.owner).dbAccess.getCashBookTotal(null);
            case 4:
                return ((NewDeviceDialog) this.owner).database.getZiel();
            case 5:
                return ((PrintDialogFragment) this.owner).database.getPrinters();
            case 6:
                return ((ProductOptionsDialog) this.owner).database.getProdukteInfo(
                            ((ProductOptionsDialog) this.owner).produktId);
            case 7:
                return ((ProduktOptionenSetDialog) this.owner).database.getProduktOptionenSet();
            case 8:
                return ((StornoDialog) this.owner).database.getStornogrund();
            case 9:
                return ((UserSelectDialog) this.owner).database.getUsers(((UserSelectDialog) this.owner).userId);
            case 10:
                return ((IntermediateStandDialog) this.owner).database.getPrinters();
            case 11:
                return ((DeviceEntryFragment) this.owner).db.getZiel(null);
            case 12:
                return ((HappyHourDialog) this.owner).db.getHappyHour(null);
            case 13:
                return ((CustomerEntryFragment) this.owner).db.getRabatte(null, true);
            case 14:
                return ((MenuProductOptionAddDialog) this.owner).database.getProdukteForOptionen();
            case 15:
                return ((MenuProduktOptionenDialog) this.owner).dbAdmin.getProdukteOptionenCombined();
            case 16:
                {
                    Cursor producers;
                    producers = ((ProduktOptionEingabeFragment) this.owner).database.getErzeuger(null);
                    // parentId becomes the first column of the single row only when exactly one
                    // producer exists; zero rows or two or more rows give 0. For example, 1 row
                    // with id 7 gives parentId 7, and 3 rows give 0.
                    if (producers.getCount() == 1) {
                        if (producers.moveToFirst()) {
                            ((ProduktOptionEingabeFragment) this.owner).parentId = producers.getLong(0);
                        } else {
                            ((ProduktOptionEingabeFragment) this.owner).parentId = 0;
                        }

                    } else {
                        ((ProduktOptionEingabeFragment) this.owner).parentId = 0;
                    }

                    // When moveToFirst ran, the cursor is returned positioned on its first row,
                    // not before it.
                    return producers;
                }
            case 17:
                return ((ZielEingabeFragment) this.owner).dbAdmin.getZielgruppen(null);
            // Unlisted types, including 18 and any negative value, all land here.
            default:
                return ((ZielgruppenEingabeFragment) this.owner).dbAdmin.getErzeuger(null);
        }
    }

    /**
     * Used where no uri is needed; the query type is fixed at 15, so the owner must be the
     * MenuProduktOptionenDialog given here.
     */
    public FragmentCursorLoader2(MenuProduktOptionenDialog frag, FragmentActivity activ) {
        super(activ, null);

        this.queryType = 15;
        this.owner = frag;
    }
}
