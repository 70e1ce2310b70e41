/*
 * Loads option data for ProductOptionsDialog. Type 0 queries the option groups for the id under
 * "master_produkt_optionen_id", and any other type queries the options of the group under
 * "produkt_optionen_gruppe_id". Both branches read the bundle directly, so it must be non-null,
 * and a missing key yields 0.
 */
package app.dialogs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

public final class OptionsCursorLoader extends SimpleCursorLoader {

  public final ProductOptionsDialog dialog;
  public final int                  type;
  public final Bundle               arguments;

  public OptionsCursorLoader(ProductOptionsDialog dialog, FragmentActivity context, Uri contentUri, Bundle arguments, int type) {
    super(context, contentUri);
    this.type = type;
    this.dialog = dialog;
    this.arguments = arguments;
  }

  @Override
  public Cursor loadCursor() {
    switch (type) {
    case 0:
      long masterOptionsId = arguments.getLong("master_produkt_optionen_id");

      return dialog.database.getProduktOptionenGruppen(masterOptionsId);
    default:
      long produktOptionenGruppeId = arguments.getLong("produkt_optionen_gruppe_id");

      return dialog.database.getProduktOptionen(produktOptionenGruppeId);
    }
  }
}
