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

/**
 * One loader class shared by many fragments. queryType selects both the query and the type owner
 * is cast to, so a type passed with a different owner fails with ClassCastException when loading.
 */
public final class FragmentCursorLoader2 extends SimpleCursorLoader {
    public final int queryType;
    public final Fragment owner;

    public FragmentCursorLoader2(Fragment frag, Context context, Uri uri, int type) {
        super(context, uri);
        this.queryType = type;
        this.owner = frag;
    }

    /**
     * Returns whatever cursor the owner's database call gives. Closing it is left to the loader
     * machinery.
     */
    @Override
    public Cursor loadCursor(){
        switch (this.queryType) {
            case 0:
                return ((PaymentMethodDialog) this.owner).datenbank.getBezahlartNoDebitorNoGutschein();
            case 1:
                return ((CustomerSelectDialog) this.owner).database.getRabatt();
            case 2:
                return ((GangDialog) this.owner).db.getGang();
            case 3:
                {
                    Cursor myUsers;
                    myUsers = ((CashCloseDialog) this.owner).dbAccess.getCashBookTotal(null);
                    return myUsers;
                }
            case 4:
                {
                    Cursor myUsers;
                    myUsers = ((NewDeviceDialog) this.owner).database.getZiel();
                    return myUsers;
                }
            case 5:
                {
                    Cursor myUsers;
                    myUsers = ((PrintDialogFragment) this.owner).database.getPrinters();
                    return myUsers;
                }
            case 6:
                {
                    Cursor myUsers;
                    myUsers = ((ProductOptionsDialog) this.owner).database.getProdukteInfo(
                            ((ProductOptionsDialog) this.owner).produktId);
                    return myUsers;
                }
            case 7:
                {
                    Cursor myUsers;
                    myUsers = ((ProduktOptionenSetDialog) this.owner).database.getProduktOptionenSet();
                    return myUsers;
                }
            case 8:
                {
                    Cursor myUsers;
                    myUsers = ((StornoDialog) this.owner).database.getStornogrund();
                    return myUsers;
                }
            case 9:
                {
                    Cursor myUsers;
                    myUsers = ((UserSelectDialog) this.owner).database.getUsers(((UserSelectDialog) this.owner).userId);
                    return myUsers;
                }
            // Used by IntermediateStandDialog, whose database field must already be set.
            case 10:
                {
                    Cursor myUsers;
                    myUsers = ((IntermediateStandDialog) this.owner).database.getPrinters();
                    return myUsers;
                }
            case 11:
                {
                    Cursor myUsers;
                    myUsers = ((DeviceEntryFragment) this.owner).db.getZiel(null);
                    return myUsers;
                }
            case 12:
                {
                    Cursor myUsers;
                    myUsers = ((HappyHourDialog) this.owner).db.getHappyHour(null);
                    return myUsers;
                }
            case 13:
                {
                    Cursor myUsers;
                    myUsers = ((CustomerEntryFragment) this.owner).db.getRabatte(null, true);
                    return myUsers;
                }
            case 14:
                {
                    Cursor myUsers;
                    myUsers = ((MenuProductOptionAddDialog) this.owner).database.getProdukteForOptionen();
                    return myUsers;
                }
            case 15:
                {
                    Cursor myUsers;

                    myUsers = ((MenuProduktOptionenDialog) this.owner).dbAdmin.getProdukteOptionenCombined();
                    return myUsers;
                }
            case 16:
                {
                    Cursor myUsers;
                    myUsers = ((ProduktOptionEingabeFragment) this.owner).database.getErzeuger(null);
                    // Side effect on the owner: parentId becomes column 0 of the only row when
                    // exactly one producer exists, and 0 for none or several.
                    if (myUsers.getCount() == 1) {
                        if (myUsers.moveToFirst()) {
                            ((ProduktOptionEingabeFragment) this.owner).parentId = myUsers.getLong(0);
                        } else {
                            ((ProduktOptionEingabeFragment) this.owner).parentId = 0;
                        }

                    } else {
                        ((ProduktOptionEingabeFragment) this.owner).parentId = 0;
                    }

                    return myUsers;
                }
            case 17:
                {
                    Cursor myUsers;
                    myUsers = ((ZielEingabeFragment) this.owner).dbAdmin.getZielgruppen(null);
                    return myUsers;
                }
            // Catches every other value, including negatives and numbers above 17.
            default:
                {
                    Cursor myUsers;
                    myUsers = ((ZielgruppenEingabeFragment) this.owner).dbAdmin.getErzeuger(null);
                    return myUsers;
                }
        }
    }

    /**
     * Fixed to type 15 with a null uri, for MenuProduktOptionenDialog only.
     */
    public FragmentCursorLoader2(MenuProduktOptionenDialog frag, FragmentActivity activ) {
        super(activ, null);

        this.queryType = 15;
        this.owner = frag;
    }
}
