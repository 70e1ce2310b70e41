package app.menu;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velralor.pos.guihelper.CursorGruppenAdapter;

/**
 * CursorAdapter creating one {@link OptionGroupFragment} per option group row of the
 * {@link Cursor}.
 */
public final class GroupCursorAdapter extends CursorGruppenAdapter {

    /**
     * Reference back to the Dialog instantiating this Adapter.
     */
    public final MenuProduktOptionenDialog fragment;

    /**
     * Required constructor, links to the parent fragment passing {@link Cursor} to
     * {@link CursorGruppenAdapter}.
     * @param fragment Parent fragment and caller.
     * @param ctx Context passed to the base adapter.
     * @param fr Needed to create references to {@link Fragment} views.
     */
    public GroupCursorAdapter(
            MenuProduktOptionenDialog fragment, Context ctx, FragmentManager fr) {
        // The base adapter starts with a null cursor; items exist only once a cursor is swapped
        // in.
        super(ctx, fr, null);

        this.fragment = fragment;
    }

    /**
     * Creates the Fragment showing the option group at the cursor's position.
     * @param ctx Context of the adapter.
     * @param c Cursor pointing to the option group row.
     * @return Created OptionGroupFragment for the group item at the cursor's position.
     */
    @Override
    public final Fragment getItem(Context ctx, Cursor c) {
                
        // Expects column 0 as id, 1 as name and 2 to 4 as integer flags, where nonzero means true.
        // A row (7, "Extras", 1, 0, 0) gives id 7, auswahltyp true, and optional and all false.
        Bundle args = new Bundle();
        args.putInt("produkt_optionen_gruppe_pos", c.getPosition());
        args.putLong("produkt_optionen_gruppe_id",
                c.getLong(0));
        args.putBoolean("produkt_optionen_gruppe_auswahltyp", c.getInt(
                2) != 0);
        args.putBoolean("produkt_optionen_gruppe_optional", c.getInt(
                3) != 0);
        args.putBoolean("produkt_optionen_gruppe_all", c.getInt(
                4) != 0);

        // The state goes in an arguments Bundle, so the framework can recreate the fragment from
        // it.
        return Fragment.instantiate(fragment.getActivity(),
                OptionGroupFragment.class.getName(), args);
    }

    @Override
    public final CharSequence getTitle(int position, Cursor c) {
        // Column 1 is the same name column that GroupNameConverter reads.
        return c.getString(1);
    }
}
