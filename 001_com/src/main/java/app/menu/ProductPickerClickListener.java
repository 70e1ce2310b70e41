/*
 * Reports a click in MenuProductOptionAddDialog to the dialog's listener with code 96891, and does
 * nothing when no listener is set. Mode 0 packs the chosen product row into a Bundle, and any
 * other mode sends a null result.
 */
package app.menu;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

public final class ProductPickerClickListener implements DialogInterface.OnClickListener
{

    public final int mode;
    public final MenuProductOptionAddDialog picker;

    public ProductPickerClickListener(
            MenuProductOptionAddDialog _dialog, int _mode)
    {
        mode = _mode;
        picker = _dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            default:
                if (picker.listener != null)
                {
                    picker.listener.onDialogClick(
                            96891, true, null);
                }
                break;
            case 0:
                if (picker.listener != null)
                {
                    Bundle result = new Bundle();

                    // Values are read by fixed column positions, which must match the column order
                    // of the adapter's cursor; for example, index 1 is sent as the name and 7 as
                    // the tax.
                    Cursor qr = (Cursor) picker.adapter.getItem(which);
                    if (qr != null)
                    {
                        long id = picker.adapter.getItemId(which);
                        result.putLong("produkt_id", id);
                        String text = qr.getString(1);
                        result.putString("produkt_name", text);
                        float steuer = qr.getFloat(7);
                        result.putFloat("produkt_steuer", steuer);
                        Float steuer2nd;
                        // produkt_steuer_sec is put only when its column is not NULL, so receivers
                        // must treat a missing key as no second tax.
                        if(qr.isNull(14))
                        {
                            steuer2nd = null;
                        }
                        else
                        {
                            steuer2nd = qr.getFloat(14);
                        }
                        if(steuer2nd != null)
                        {
                            result.putFloat("produkt_steuer_sec", steuer2nd);
                        }
                        int isAktiv = qr.getInt(6);
                        result.putInt("produkt_aktiv", isAktiv);
                        // Column 4 is stored under the key produkt_erzeuger_id.
                        long produktGroup = qr.getLong(4);
                        result.putLong("produkt_erzeuger_id", produktGroup);

                        int zg_based = qr.getInt(11);
                        result.putInt("ziel_gruppen_based", zg_based);

                        // Integer flags become booleans that are true when the value is greater
                        // than 0, so both 1 and 2 give true.
                        boolean no_sales = qr.getInt(12) > 0;
                        result.putBoolean("kein_umsatz", no_sales);

                        boolean local_tax = qr.getInt(13) > 0;
                        result.putBoolean("local_tax", local_tax);


                        picker.listener.onDialogClick(
                                96891, true, result);
                    }
                }
                break;
        }

    }
}
