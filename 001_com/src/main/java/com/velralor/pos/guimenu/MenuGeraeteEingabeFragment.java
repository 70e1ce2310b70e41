/*
 * Edits device records held in the local admin database. A list shows all devices, and a form of
 * inputs (name, mode spinner, timeout field, storage checkbox, type spinner, target spinner) shows
 * and writes back the record whose id is in mAdapter.actID. Two loaders feed the screen: id -10
 * loads the devices, optionally filtered, into the list adapter, and id -8 loads the targets into
 * the target spinner. After every load, onLoadFinished calls setListSelection to refill the form.
 * Mode and type are stored as spinner positions; the timeout counts only for mode 1 and the target
 * only for type 2. Removing another device first ends its pairing through the bound service.
 */
package com.velralor.pos.guimenu;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.CZielInfo;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.dialogs.OnDialogClickListener;
import com.velralor.pos.dialogs.SystemFunctionPWDDialog;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.validator.TimeoutValidator;
import com.velralor.shareddb.support.ServiceSupporter;

import java.math.BigInteger;

import me.drakeet.support.toast.ToastCompat;

/**
 * One instance serves as the callback for both loaders and tells them apart by loader id (-10 or
 * -8) in every callback.
 */
public class MenuGeraeteEingabeFragment extends SubMenuListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    //Debug
    public static final String TAG = "MenuGeraeteEingabeFragment";

    //Die DB Zuordnung und Informationen
    private static final String[] Ziel_from = new String[] {"z_name"};
    /**
     * Shows the z_name column of each target row in the spinner's single text view.
     */
    private static final int[] Ziel_to = new int[] {android.R.id.text1};

    //Liste
    private static final String[] lv_from = new String[] {"g_name", "g_mode", "g_timeout", "g_lagerort", "g_type", "_g_retail_ziel_id"};
    /**
     * Only the first column, g_name, takes part in the list filter; the arrays are index-aligned
     * with lv_from and lv_to.
     */
    private static final boolean[] lv_from_search = new boolean[] {true, false, false, false, false, false};
    private static final int[] lv_from_check = new int[] {1, 3, 1, 0, 3, 3};

    //Bindung listview
    private static final int[] lv_to = new int[] {R.id.g_konf_item_name, R.id.g_konf_item_mode, R.id.g_konf_item_timeout, R.id.g_konf_item_lagerort, R.id.g_konf_item_type, R.id.g_konf_item_ziel};
    /**
     * No list column is formatted as currency.
     */
    private static final boolean[] lv_isCurrency = new boolean[] {false, false, false, false, false, false};


    //View Elemente
    private FormEditText mTimeoutEt;
    private Spinner      mModeSp;
    private Spinner      mTypeSp;
    private Spinner      mZielSp;
    private CheckBox     mLagerortCb;


    //Adapter der Spinner
    private ArrayAdapter<String> Mode_ad;
    private ArrayAdapter<String> Type_ad;
    /**
     * Starts without a cursor and receives the target rows from loader -8; its item ids are the
     * rows' _id values.
     */
    private SimpleCursorAdapter  Ziel_ad;

    //Speichern des ErrorTextes
    private String               mErrorText;

    //Ursprunsgdaten Spalten
    private int mNameCol      = -1;
    /**
     * These stay -1 until the first device cursor arrives. While they are -1 they match no real
     * column index in getStatus or getValue.
     */
    private int mModeCol      = -1;
    private int mTimeoutCol   = -1;
    private int mTypeCol      = -1;
    private int mZielCol      = -1;

    //Zustand des TypeSp t=enabled f=disabled
    boolean mTypeSpEnabled = false;

    //LocalDatabase elementaren DB Zugriffe
    private DatenbankzugriffLokalAdmin mLokalDB;

    /**
     * Used after a data refresh: remove and commit become available, add is greyed out, and the
     * list cannot be reordered by dragging.
     */
    @Override
    protected void switchMenu()
    {
        if((menuRemoveItem != null) && (menuAddItem != null) && (menuCommitItem != null))
        {
            menuRemoveItem.setEnabled(true);
            menuCommitItem.setEnabled(true);
            menuAddItem.setEnabled(false);
        }

        if(lv != null)
        {
            lv.setDragEnabled(false);
        }
    }

    /**
     * Returns true only when the name is empty and neither the mode nor the type spinner has a
     * selected row. The timeout term calls testValidity only when mode is 1.
     */
    @Override
    protected boolean isInputEmpty()
    {
        //Vergleich Namen
        String name = mNameEt.getText().toString();
        long mode =  mModeSp.getSelectedItemId();
        long type =  mTypeSp.getSelectedItemId();

        //Alle Eingaben sind leer
        if(
            (name.length() == 0) &&
            (mode == Spinner.INVALID_ROW_ID) && //Kann den Wert Invalid Row ID oder 0 (1. Element) haben
            ((mode == 1L) ? mTimeoutEt.testValidity():true) &&
            (type == Spinner.INVALID_ROW_ID)
          )
        {
            return true;
        }
        // On the non-empty path a leftover timeout validation error is cleared, so it is not shown
        // on a record that is being kept.
        mTimeoutEt.setError(null);
        return false;
    }
    public MenuGeraeteEingabeFragment()
    {
    }

    /**
     * Factory with no arguments; the fragment needs no bundle.
     */
    public static MenuGeraeteEingabeFragment newInstance()
    {
        MenuGeraeteEingabeFragment f = new MenuGeraeteEingabeFragment();
        return f;
    }

    @Override
    public void onResume()
    {
        // The listener is registered before super.onResume(). It hands the base class the value
        // from StatusCheck.checkForChangesGeraete(), which the base class uses when it checks
        // device data for changes.
        setCheckForChangeListener(new OnCheckForChangeListener()
        {
            @Override
            public BigInteger onCheckForChange()
            {
                return StatusCheck.checkForChangesGeraete();
            }
        });
        super.onResume();
    }

    /***
     * Aktiviert/Desaktiviert alle Eingabeelemente, der Klasse "Menu Eingabe".
     * @param onOFF boolean
     */
    private void setInputsEnabled(boolean onOFF)
    {
        mNameEt.setEnabled(onOFF);
        mModeSp.setEnabled(onOFF);
        // Spinner item id equals the position, so 0 is the first mode entry.
        int mode = (int)mModeSp.getSelectedItemId();

        // The type spinner follows onOFF only after the password unlock; otherwise it stays
        // disabled.
        if(mTypeSpEnabled)
        {
            mTypeSp.setEnabled(onOFF);
        }

        // The target spinner is enabled here by mode position: positions 0 to 2 always disable it,
        // and higher positions follow onOFF.
        if (mode <= 2)
        {
            mZielSp.setEnabled(false);
        }
        else
        {
            mZielSp.setEnabled(onOFF);
        }

        // Mode position 0 has no timeout, so the field stays disabled even when onOFF is true.
        if((int)mModeSp.getSelectedItemId() == 0)
        {
            mTimeoutEt.setEnabled(false);
        }
        else
        {
            mTimeoutEt.setEnabled(onOFF);
        }

        mLagerortCb.setEnabled(onOFF);
    }

    /***
     * Loescht alle Eingabeelemente und die Auswahl in den Spinnern.
     */
    private void ClearInputs()
    {
        // Views are bound in onCreateView, and this can be reached earlier (for example from
        // restartLoader), so nothing happens until all the guarded views exist.
        if((mNameEt != null) && (mModeSp != null) && (mLagerortCb != null) && (mTypeSp != null) && (mZielSp != null))
        {
            mNameEt.setText("");
            // clearSpinnerInput is the base-class helper that resets a spinner's selection.
            clearSpinnerInput(mModeSp);
            clearSpinnerInput(mTypeSp);
            clearSpinnerInput(mZielSp);

            mTimeoutEt.setText("");
            mLagerortCb.setChecked(false);
        }
    }

    /***
     * Ueerprueft den Inhalt des Adapters und setzt entprechend der Aktuellen Id den cursor.
     * Falls der Adapter leer ist, werden auch die Eingabeelemnte entsprechend zurueckgesetzt.
     * @param actID long
     */
    @Override
    protected void setListSelection(long actID)
    {
        // mAdapter is created in onActivityCreated; before that the call does nothing.
        if(mAdapter != null)
        {
            CGeraeteInfo GeraeteInfoINTI = new CGeraeteInfo();
            CGeraeteInfo GeraeteInfo = null;

            //Falls eine -1 als Id uebermittelt wuyrde und der Adapter nicht leer ist,
            //F"allt das Program auf die Id des ersten Elementes im Adapter zurueck.
            if((actID == -1) && (mAdapter.getCount() != 0))
            {
                // An id of -1 means "no choice", so the first row's id is used instead. Example:
                // with four rows listed, actID becomes getItemId(0). With an empty adapter, -1 is
                // kept and the lookup below decides.
                mAdapter.actID = mAdapter.getItemId(0);
            }
            else
            {
                // Any other id is stored as is, even if it is not in the current list; the
                // database lookup below decides what is shown.
                mAdapter.actID = actID;
            }

            //Setzt die Uebergebene Id oder wahlweise die Standard-Id ein
            GeraeteInfo = mLokalDB.getGeraete(mAdapter.actID);

            // No record for this id: every input is blanked instead.
            if((GeraeteInfo) != null)
            {
                //Setz die Inhalte der Eingabeelemente entsprechend des Cursors
                mNameEt.setText(GeraeteInfo.Name);
                // setSPSelection selects the adapter entry that matches the stored value.
                setSPSelection(mModeSp,Mode_ad,GeraeteInfo.Mode);

                // Only mode 1 uses a timeout. For every other mode the field is emptied and its
                // error is removed, so a stale validation message does not stay.
                if(GeraeteInfo.Mode == 1)
                {
                    mTimeoutEt.setText(String.valueOf(GeraeteInfo.Timeout));
                }
                else
                {
                    mTimeoutEt.setText("");
                    mTimeoutEt.setError(null);
                }

                mLagerortCb.setChecked(GeraeteInfo.Lagerort);
                setSPSelection(mTypeSp,Type_ad, GeraeteInfo.Type);

                // The stored target (Table) is shown only for type 2; for all other types the
                // target spinner is reset.
                if(GeraeteInfo.Type == 2)
                {
                    setSPSelection(mZielSp, Ziel_ad, GeraeteInfo.Table);
                }
                else
                {
                    clearSpinnerInput(mZielSp);
                }
            }
            else
            {
                //Setzt die Inhalte der Eingabeelemente zurueck
                mNameEt.setText("");
                // Same reset as ClearInputs, plus clearing the timeout error.
                clearSpinnerInput(mModeSp);
                clearSpinnerInput(mTypeSp);
                clearSpinnerInput(mZielSp);

                mTimeoutEt.setText("");
                mTimeoutEt.setError(null);
                mLagerortCb.setChecked(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The unpairing item is shown and enabled only when the host activity's mRuntimeCall flag
        // is set.
        if(((MyFragmentActivity)getActivity()).mRuntimeCall)
        {
            final MenuItem item = menu.findItem(R.id.opt_KonfigurationUnPairing);
            item.setEnabled(true);
            item.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        // Remove has two paths, chosen by the host activity's mRuntimeCall flag.
        if(itemId == R.id.opt_KonfigurationRemove)
        {
            // In runtime mode the confirm dialog ends the pairing and then deletes the row itself.
            // Returning false here skips the base class's remove handling.
            if(((MyFragmentActivity)getActivity()).mRuntimeCall)
            {
                abmelden(true);
                return false;
            }

            // Outside runtime mode the base handling runs only if checkIfServer returns a UUID. A
            // missing record, this device's own record, or a record without a UniqueID stops it
            // here.
            String lr = checkIfServer();

            if(lr == null)
            {
                return false;
            }
        }
        else if(itemId == R.id.opt_KonfigurationUnPairing)
        {
            // Unpairing runs the same dialog without deleting the row, and then still passes
            // through to the base class.
            abmelden(false);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Liest den DB Eintrag mithilfe der lokalen Id und prueft ob das Geraet das Loeschen der DB Zeile  verhindert.
     * @return String    Entweder null bei Server oder UUID des Clients
     */
    private String checkIfServer()
    {
        // Looks up the record by the current actID. It returns null for a missing record, for this
        // installation's own record (after a toast), and for a record whose UniqueID is null.
        // Otherwise it returns that UniqueID.
        CGeraeteInfo geraet = mLokalDB.getGeraete(mAdapter.actID);
        if(geraet == null)
        {
            return null;
        }
        // Installation.id gives this installation's UUID, which is compared against the stored
        // device UUID.
        String uuid = Installation.id(getActivity().getApplicationContext());

        //Das eigene Geraet darf nicht entfernt werden.
        //Es wird nicht ueberprueft ob der Hauptrechner verbunden ist.
        if((geraet.UniqueID != null) && (geraet.UniqueID.equals(uuid)))
        {
            ToastCompat.makeText(getActivity(),getResources().getString(R.string.txt_geraet_toast_delete),Toast.LENGTH_SHORT).show();
            return null;
        }

        return geraet.UniqueID;
    }

    private void abmelden(final boolean delItem)
    {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        adb.setCancelable(false);

        adb.setTitle(R.string.txt_GeraeteAbmelden);
        adb.setPositiveButton(R.string.txt_GeraeteAbmelden_antwort_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // checkIfServer runs again at click time, so the record selected at that moment is
                // the one acted on. A null result does nothing.
                String lr = checkIfServer();

                if(lr != null)
                {

                    FileLogger.d(TAG,"Server meldet Client manuel ab!");

                    // Asks the bound service's server node to end pairing for this UUID. A success
                    // toast appears only on true, but the delete below runs whenever delItem was
                    // requested, whatever the pairing result.
                    if(ServiceSupporter.getinstance(getActivity().getApplicationContext()).mBoundService.m_serverknoten.clientpairingbeenden(lr))
                    {
                        //Toast ausgabe
                        ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_GeraeteAbmelden_erfolgreich), Toast.LENGTH_SHORT).show();
                    }

                    if(delItem)
                    {
                        delItem();
                    }
                }
            }
        });

        // Cancelling only closes the dialog; no pairing or database change happens.
        adb.setNegativeButton(R.string.txt_GeraeteAbmelden_antwort_nichtok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });

        final AlertDialog ad = adb.create();

        //Der Dialog kann jetzt angezeigt werden
        ad.show();
    }


    @Override
    protected void delItem()
    {
        // Expects a record with a non-null UniqueID at actID. This installation's own device is
        // never deleted, and in that case the keyboard also stays as it is.
        CGeraeteInfo geraet = mLokalDB.getGeraete(mAdapter.actID);
        String uuid = Installation.id(getActivity().getApplicationContext());
        if(!geraet.UniqueID.equals(uuid))
        {
            // The list is updated through the loader rather than here.
            mLokalDB.DeleteGeraete(mAdapter.actID);
            keyboardOn(getActivity(), mNameEt, false);
        }
    }

    @Override
    protected void newItem()
    {
        //Erstellt einen neuen Geraete Eintrag
        long id = mLokalDB.InsertGeraete("", 0, 0, false);
        // The blank row starts with empty name, mode 0, timeout 0, storage unchecked. Its new id
        // becomes actID, so the next commit updates this row.
        mAdapter.actID = id; //Die Neu angelegte Id als Actid einsetzen

        //Wichtig ist das dieses hier nach dem neu erstellten Eintrag passiert um das freigeben zu koennen.
        setInputsEnabled(true);
        mNameEt.requestFocus();

        // Clearing comes after enabling, so the user starts from an empty, editable form.
        ClearInputs();
        keyboardOn(getActivity(), mNameEt, true);
    }

    @Override
    protected void commitItem(long id, boolean mTextChanged)
    {
        // The update is written to the record that was being edited (oID). actID is switched to id
        // first, so the list selection moves to the requested row.
        long oID = mAdapter.actID;

        mAdapter.actID = id;

        //Geladene Daten
        String namen = mNameEt.getText().toString();
        // Spinner ids are positions, so mode and type are stored as positions.
        int mode = (int)mModeSp.getSelectedItemId();
        String timeout = mTimeoutEt.getText().toString();
        boolean lagerort = mLagerortCb.isChecked();

        // Mode 1 needs a valid timeout. An invalid entry is replaced by 5 and written back to the
        // field; for example "abc" is saved as 5. All other modes store 0 and blank the field.
        if (mode == 1)
        {
            if(mTimeoutEt.testValidity() == false)
            {
                timeout = "5";
                mTimeoutEt.setText(timeout);
            }
        }
        else
        {
            mTimeoutEt.setText("");
            mTimeoutEt.setError(null);
            timeout="0";
        }

        int type = (int)mTypeSp.getSelectedItemId();

        // The target is saved only for type 2, using the spinner's selected row _id; every other
        // type stores 0.
        long table = 0;

        if (type == 2)
        {
            table = mZielSp.getSelectedItemId();
        }

        // Integer.valueOf parses the timeout string chosen above, so it is either the validated
        // field text, "5" or "0".
        mLokalDB.UpdateGeraete(oID, namen, mode, Integer.valueOf(timeout), lagerort, type, table, mAdapter, mTextChanged);
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FileLogger.d(TAG,"onCreateView()");

        View v = inflater.inflate(R.layout.menu_geraete_eingabe, container, false);

        mNameEt = (FormEditText)v.findViewById(R.id.g_konf_name_eingabe);
        mModeSp = (Spinner)v.findViewById(R.id.g_konf_mode_eingabe);
        mTimeoutEt = (FormEditText)v.findViewById(R.id.g_konf_timeout_eingabe);
        // testValidity in isInputEmpty and commitItem checks the timeout against this validator.
        mTimeoutEt.addValidator(new TimeoutValidator(v.getResources().getString(R.string.txt_srv_g_konf_timeout_validator)));
        mLagerortCb = (CheckBox)v.findViewById(R.id.g_konf_lagerort_eingabe);
        mTypeSp=(Spinner)v.findViewById(R.id.g_konf_type_eingabe);
        View mTypeTxt = v.findViewById(R.id.g_konf_type_txt);
        // A long press on the type label opens a password dialog, and only while the type spinner
        // is still locked.
        mTypeTxt.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if(!mTypeSpEnabled)
                {
                    //Passwortabfrage, um den Typ Spinner freizugeben
                    FragmentManager fm = getActivity().getFragmentManager();
                    SystemFunctionPWDDialog sfd = SystemFunctionPWDDialog.newInstance("7AjcWN", new OnDialogClickListener()
                    {
                        @Override
                        public void onDialogClick(int type, boolean resultOK, Bundle data)
                        {
                            // Only a callback with this type value and a positive result unlocks
                            // the spinner, and the flag keeps it unlocked for setInputsEnabled.
                            if((type == 823731) && (resultOK))
                            {
                                //Typ Spinner freigeben
                                mTypeSp.setEnabled(true);
                                mTypeSpEnabled = true;
                            }
                        }
                    });

                    sfd.show(fm, "SystemFunctionPWDDialog");
                }

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        mZielSp  = (Spinner)v.findViewById(R.id.g_konf_table_eingabe);
        // Shown in the list in place of a target name whose id is not found in the database.
        mErrorText = (String)v.getResources().getText(R.string.txt_srv_p_konf_error);

        //Typ Spinner deaktivieren
        mTypeSp.setEnabled(false);

        // Position 0 (no timeout) blanks and disables the timeout field; any other mode enables
        // it.
        mModeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pointUsed, long arg3)
            {
                if(pointUsed == 0)
                {
                    mTimeoutEt.setText("");
                    mTimeoutEt.setEnabled(false);
                    mTimeoutEt.setError(null);
                }
                else
                {
                    mTimeoutEt.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {  }
        });

        // On every touch the mode selection is reset to the value saved in the database, so an
        // unsaved choice is dropped before the drop-down opens. Without a record, setting the
        // adapter again resets the selection. Returning false lets the spinner still handle the
        // touch.
        mModeSp.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                CGeraeteInfo clientinfo = new CGeraeteInfo();
                CGeraeteInfo clientinfo_saved = mLokalDB.getGeraete(mAdapter.actID);

                if(clientinfo_saved != null)
                {
                    restoreSelection(mModeSp,Mode_ad,clientinfo_saved.Mode);
                }
                else
                {
                    mModeSp.setAdapter(Mode_ad);
                }

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // Key input applies the same reset to the saved mode and hides the keyboard, without
        // consuming the key.
        mModeSp.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                CGeraeteInfo clientinfo = new CGeraeteInfo();
                CGeraeteInfo clientinfo_saved = mLokalDB.getGeraete(mAdapter.actID);

                if(clientinfo_saved != null)
                {
                    restoreSelection(mModeSp,Mode_ad,clientinfo_saved.Mode);
                }
                else
                {
                    mModeSp.setAdapter(Mode_ad);
                }

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // Type positions 0 and 1 reset the target spinner; position 2 and above enable it.
        mTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pointUsed, long arg3)
            {
                if (pointUsed <= 1)
                {
                    clearSpinnerInput(mZielSp);
                }
                else
                {
                    mZielSp.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {   }
        });

        // Same saved-value reset as for mode, applied to the stored Type.
        mTypeSp.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                CGeraeteInfo clientinfo = new CGeraeteInfo();
                CGeraeteInfo clientinfo_saved = mLokalDB.getGeraete(mAdapter.actID);

                if(clientinfo_saved != null)
                {
                    restoreSelection(mTypeSp,Type_ad,clientinfo_saved.Type);
                }
                else
                {
                    mTypeSp.setAdapter(Type_ad);
                }

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // Key variant of the type reset; the key is not consumed.
        mTypeSp.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                CGeraeteInfo clientinfo = new CGeraeteInfo();
                CGeraeteInfo clientinfo_saved = mLokalDB.getGeraete(mAdapter.actID);

                if(clientinfo_saved != null)
                {
                    restoreSelection(mTypeSp,Type_ad,clientinfo_saved.Type);
                }
                else
                {
                    mTypeSp.setAdapter(Type_ad);
                }

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // The target spinner is reset to the saved Table id before it opens.
        mZielSp.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                CGeraeteInfo clientinfo = new CGeraeteInfo();
                CGeraeteInfo clientinfo_saved = mLokalDB.getGeraete(mAdapter.actID);

                if(clientinfo_saved != null)
                {
                    restoreSelection(mZielSp,Ziel_ad,clientinfo_saved.Table);
                }
                else
                {
                    mZielSp.setAdapter(Ziel_ad);
                }

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // Key variant of the target reset.
        mZielSp.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                CGeraeteInfo clientinfo = new CGeraeteInfo();
                CGeraeteInfo clientinfo_saved = mLokalDB.getGeraete(mAdapter.actID);

                if(clientinfo_saved != null)
                {
                    restoreSelection(mZielSp,Ziel_ad,clientinfo_saved.Table);
                }
                else
                {
                    mZielSp.setAdapter(Ziel_ad);
                }

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Drag reordering stays off for device entries.
        lv.setDragEnabled(false);

        // The database handle is fetched before the adapters and loaders are built, since their
        // callbacks use it.
        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        //Arrayadapter setzen
        String arrayspinner[] = getActivity().getResources().getStringArray(R.array.geraete_modes_entries);
        // The order of the string array defines the stored mode values: position n is mode n.
        Mode_ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayspinner);
        Mode_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mModeSp.setAdapter(Mode_ad);
        mModeSp.setPromptId(R.string.txt_Device_Type);

        //Arrayadapter setzen
        arrayspinner = getActivity().getResources().getStringArray(R.array.geraete_types_entries);
        Type_ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayspinner);
        Type_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSp.setAdapter(Type_ad);
        mTypeSp.setPromptId(R.string.txt_Type);

        //Adapter setzen
        Ziel_ad = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item,null, Ziel_from,Ziel_to);
        // Ziel_ad starts with a null cursor; loader -8 fills it.
        Ziel_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mZielSp.setAdapter(Ziel_ad);
        mZielSp.setPromptId(R.string.txt_Ziel);

        //Adapter erstellen
        mAdapter = new MyKonfigurationsListAdapter(getActivity(), R.layout.menu_geraete_eingabe_items, null, lv_from, lv_from_search, lv_to, lv_isCurrency, lv_from_check, mNormalColor, mErrorColor)
        {
            // Decides per cell whether the list shows it in the normal or the error color. Mode,
            // type and timeout always pass. The target passes by getZielStatus for its stored id,
            // for every row whatever its type. The name fails when it is empty.
            @Override
            protected boolean getStatus(int col, Cursor cursor)
            {
                //Mode
                if(col == mModeCol)
                {
                    //Da der gewaehlte Wert auf jeden fall immer einen Nutzbaren Eintrag enthaeld ist die Abfrage der Eintraege ueberfluessig
                    return true;
                }
                //Type
                if(col == mTypeCol)
                {
                    return true;
                }
                //Ziel
                if(col == mZielCol)
                {
                    //Ziel Id aus dem Cursor lesen und deren Status pruefen
                    long id = cursor.getLong(col);
                    return mLokalDB.getZielStatus(id);
                }
                //Name
                else if (col == mNameCol)
                {
                    // An empty name marks the cell as an error.
                    return (cursor.getString(col).length() == 0 )?false:true;
                }
                //Timeout
                else if (col == mTimeoutCol)
                {
                    return true;
                }
                else
                {
                    return true;
                }
            }

            // Reads each cell as a long before the column is known. Mode and type become their
            // spinner texts by position; for example a stored mode 2 shows Mode_ad's third entry.
            // Other columns return an empty string here.
            @Override
            protected String getValue(int col, Cursor cursor)
            {
                //Mit diesem Befehl werden die Informationen aus dem Cursor gelesen
                long mValue = cursor.getLong(col);

                //Mode
                if(col == mModeCol)
                {
                    return Mode_ad.getItem((int)mValue);
                }
                //Type
                if(col == mTypeCol)
                {
                    return Type_ad.getItem((int)mValue);
                }
                //Ziel
                if(col == mZielCol)
                {
                    //Ein Ziel wird erst ab Type 2 angezeigt
                    int type = cursor.getInt(mTypeCol);
                    // Types 0 and 1 have no target, so the cell stays empty.
                    if(type < 2)
                    {
                        return "";
                    }
                    // A target id that is not found shows mErrorText instead of a name.
                    CZielInfo ziel =  mLokalDB.getZiel(mValue);

                    //Wenn die funktion getZiel "null" zurueckliefert,
                    //ist der Wert des ausgewaehltenm Cursor nicht in der Datenbank enthalten.
                    if(ziel == null)
                    {
                        return mErrorText;
                    }
                    else
                    {
                        return ziel.Name;
                    }
                }
                else
                {
                    return "";
                }
            }

            // An empty filter gives null args, so the device loader reloads the full, unfiltered
            // list.
            @Override
            protected void notiyFilterChanged(String filter)
            {
                Bundle args = null;

                //Wenn ein Filtertext vorhanden ist, wird eine args instanz geschaffen und der filter string hinzugefuegt.
                if(filter.length() > 0)
                {
                    args = new Bundle();
                    args.putString("filter", filter);
                }

                // The restart also resets the selection and inputs (see restartLoader).
                MenuGeraeteEingabeFragment.this.restartLoader(args);
            }
        };

        //Setzen des Adapters
        setListAdapter(mAdapter);

        //Loader vorbereiten: Geraete (-10) und Ziele (-8)
        getActivity().getSupportLoaderManager().initLoader(-10, null, this);
        // initLoader reuses an existing loader with the same id and delivers its last cursor again
        // instead of creating a new one.
        getActivity().getSupportLoaderManager().initLoader(-8, null, this);
    }

    @Override
    public void restartLoader( Bundle args)
    {
        // Only the device loader is restarted; the filter travels in args under "filter". The
        // selection falls back to the first row of the old data and the form is then blanked. It
        // is refilled when onLoadFinished calls setListSelection(actID).
        getActivity().getSupportLoaderManager().restartLoader(-10, args, this);
        setListSelection(-1);
        ClearInputs();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Unknown ids, or an exception while building, return null.
        SimpleCursorLoader cursorLoader = null;

        try
        {
            FileLogger.d(TAG,"onCreateLoader: " + String.valueOf(id));

            switch (id)
            {
                //Geraete aus der Datenbank auslesen
                case -10:
                    // The "filter" key matches the one set in notiyFilterChanged; null args load
                    // every device.
                    cursorLoader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI )
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            String filter = null;

                            if(args != null)
                            {
                                filter = args.getString("filter");
                            }
                            return mLokalDB.getGeraete(filter);
                        }
                    };
                    break;
                //Ziele aus der Datenbank auslesen
                case -8:
                    cursorLoader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI )
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            // A null filter loads all targets for the spinner.
                            return mLokalDB.getZiel(null);
                        }
                    };
                    break;

            }
        }
        catch (Exception e)
        {
            FileLogger.e(TAG, e);
        }

        return cursorLoader;
    }

    @Override
    synchronized public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        try
        {
            // Both loaders land here and are told apart by this id.
            int id =  loader.getId();

            FileLogger.d(TAG,"onLoadFinished: " + String.valueOf(id));

            switch (id)
            {
                case -10:
                    //Aktualisiern des Adapters
                    if((mNameCol == -1) || (mModeCol == -1) || (mTimeoutCol == -1) || (mTypeCol == -1) || (mZielCol  == -1))
                    {
                        //Man muss um die Daten einzelner Zeilen gezielt zu bearbeiten, zuerst einmal wissen in welcher Spalte sich z.b.Der Name befindet.
                        mNameCol = cursor.getColumnIndex("g_name");
                        // Column indexes are taken once, from the first device cursor, because
                        // getStatus and getValue compare against them.
                        mModeCol = cursor.getColumnIndex("g_mode");
                        mTimeoutCol = cursor.getColumnIndex("g_timeout");
                        mTypeCol =  cursor.getColumnIndex("g_type");
                        mZielCol = cursor.getColumnIndex("_g_retail_ziel_id");
                    }

                    // The list now shows the new device rows.
                    mAdapter.swapCursor(cursor);

                    //Ueberprueft wie viele Eintraege im Cursor sind
                    if(cursor.getCount() == 0)
                    {
                        // No devices: the form is cleared and locked, and the list's empty view is
                        // shown.
                        ClearInputs();
                        setInputsEnabled(false);
                        lv.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // With rows present, the form is editable and the empty view is hidden.
                        setInputsEnabled(true);
                        lv.getEmptyView().setVisibility(View.INVISIBLE);
                    }

                    // Runs after each device reload, through the base-class helper.
                    intCheckForChanges();
                    break;
                case -8:
                    //Aktualisiern des Adapters
                    Ziel_ad.swapCursor(cursor);
                    break;
            }

            // Runs after both loaders, so a reloaded target list also refreshes the form for the
            // current actID. Any exception in this callback is logged and not rethrown.
            setListSelection(mAdapter.actID);
        }
        catch (Exception e)
        {
            FileLogger.e(TAG,e);
        }
    }

    @Override
    synchronized public void onLoaderReset(Loader<Cursor> loader)
    {
        try
        {
            int id = loader.getId();

            FileLogger.d(TAG,"onLoaderReset: " + String.valueOf(id));

            switch (id)
            {
                // Adapters drop the cursor being reset so they no longer read from it; for devices
                // the empty view is hidden as well.
                case -10:
                    //Aktualisiern des Adapters
                    mAdapter.swapCursor(null);
                    //Ausblenden des Emptyviews
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
                case -8:
                    // The target spinner loses its rows until loader -8 delivers again.
                    Ziel_ad.swapCursor(null);
                    break;
            }
        }
        catch (Exception e)
        {
            FileLogger.e(TAG,e);
        }
    }

    @Override
    public void refreshData()
    {
        FileLogger.d(TAG,"refreshData()");
        // Both loaders restart with null args, so any active list filter is dropped.
        getActivity().getSupportLoaderManager().restartLoader(-10, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-8, null, this);
        // The menu state is set after the restarts are requested, not after the data arrives.
        switchMenu();
    }

    @Override
    public void onPause()
    {
        // Both loaders are destroyed after the base pause, releasing their cursors; later
        // initLoader or restartLoader calls create them again.
        super.onPause();
        getActivity().getSupportLoaderManager().destroyLoader(-8);
        getActivity().getSupportLoaderManager().destroyLoader(-10);
    }

    @Override
    protected SortPref getListSortPrefs()
    {
        // Supplies no sort preferences to the base class.
        return null;
    }
}
