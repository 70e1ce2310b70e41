package app.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velralor.pos.guihelper.CursorGruppenAdapterEingabe;

/**
 * Pages of ProductOptionsDialog: one OptionsGroupFragment per option group. Cursor columns are
 * 0 group id, 1 title, 2 selection mode, 3 optional and 4 all.
 */
public final class OptionsPagerAdapter extends CursorGruppenAdapterEingabe {
    public final ProductOptionsDialog dialog;

    public OptionsPagerAdapter(ProductOptionsDialog dialog, Context context, FragmentManager fm) {
        super(context, fm, null);
        this.dialog = dialog;
    }

    @Override
    public Fragment getItem(Context context, Cursor cursor) {
        Bundle bundle = new Bundle();
        // tab positions are offset by 1073741823 for the fragment tags
        bundle.putInt("produkt_optionen_gruppe_pos", cursor.getPosition() + 1073741823);
        bundle.putLong("produkt_optionen_gruppe_id", cursor.getLong(0));
        bundle.putBoolean("produkt_auswahl_mode", cursor.getInt(2) != 0);
        // An item from the basket may change its options at any time, so every group is optional
        // and none requires all.
        if (dialog.basketcaseItemId > 0) {
            bundle.putBoolean("produkt_optional", true);
            bundle.putBoolean("produkt_all", false);
        } else {
            bundle.putBoolean("produkt_optional", cursor.getInt(3) != 0);
            bundle.putBoolean("produkt_all", cursor.getInt(4) != 0);
        }
        return Fragment.instantiate(dialog.getActivity(), OptionsGroupFragment.class.getName(), bundle);
    }

    @Override
    public CharSequence getTitle(int position, Cursor data) {
        return data.getString(1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This moves the shared cursor, so callers must not depend on its position afterwards.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(1);
    }
}
