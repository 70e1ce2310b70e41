/*
 * Receives the row id of the option set chosen in ProduktOptionenSetDialog.
 */
package app.dialogs;

public interface ProduktOptionenSetDialogListener {

    public void onProduktOptionenSetDialogClickListener(long produktOptionenGruppeId);
}
