/*
 * Holds a fixed number of menu buttons in parallel arrays indexed from 0 to anzahl-1. Each slot
 * has a button, its label resource, its last status code, a license flag and a selector view. The
 * caller creates the object with the count, fills each slot with setBt and setBtText, then calls
 * setMenuButton to add a styled status line under the label. Status codes are kept per slot, so a
 * later call with 0 repaints the stored status. destroy removes the click listeners and drops the
 * button references.
 */
package com.velralor.pos.guimenu;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.fontlib.CustomFont;
import com.velralor.pos.R;

public class MenuButtons {
    private static final String TAG = "MenuButtons";

    private FragmentActivity mActivity;


    /**
     * Parallel arrays: the same index refers to the same button in each of them.
     */
    private Button[]    Bt;
    private int btTextRes[];
    private int[]       Status;
    private boolean Licende[];
    private View[]      Selector;


    /**
     * Slot count: every array is created with this length, so valid indexes run from 0 to
     * anzahl-1.
     */
    public int          anzahl;


    public Button getBt(int index) {
        return Bt[index];
    }

    public Button setBt(int index, Button value) {
        Bt[index] = value;
        return value;
    }


    public void setSelector(int index, View value) {
        Selector[index] = value;
    }

    public View getSelector(int index) {
        return Selector[index];
    }




    public String getBtText(int index) {
        // The trailing newline puts any status text added by setMenuButton on its own line below
        // the label.
        return mActivity.getResources().getText(btTextRes[index]).toString()+"\n";
    }

    public void setBtText(int index, int value) {
        btTextRes[index] = value;
        // setBt must have filled this index first, because the text is written straight to the
        // stored button.
        Bt[index].setText(getBtText(index));
    }

    public int getStatus(int index) {
        return Status[index];
    }




    /**
     * All slots start empty: buttons and selectors are null, status is 0 and the license flag is
     * false.
     */
    public MenuButtons(FragmentActivity activity, int value) {

        mActivity = activity;

        anzahl = value;
        Bt         = new Button[value];
        btTextRes  = new int[value];
        Status   = new int[value];
        Licende  = new boolean[value];
        Selector = new View[value];
    }

    public void destroy() {
        // Every slot up to anzahl must hold a button here, because each one is dereferenced.
        for (int i = 0; i < anzahl; i++) {
            Bt[i].setOnClickListener(null);
            Bt[i] = null;
        }
    }

    public void setLicenseDependance(int index, boolean value ) {
        Licende[index] = value;
    }

    /**
     * Status 1 to 9 picks a text resource and a style. Any other value, or 0 when nothing was
     * stored, leaves stStatus empty, and the button text is not changed.
     */
    public void setMenuButton(int index, int status) {
        String stStatus ="";

        String stNewText = getBtText(index);

        // Status 0 keeps the previously stored status
        if (status == 0) status = Status[index];
        else  Status[index]=status;

        // Codes 3, 7 and 9 set no style of their own, so they keep this default.
        int id = R.style.MenuStatusTextStyleNOK;
        switch(status) {
            case 1:
                stStatus = mActivity.getText(R.string.txt_srv_konf_ok).toString();
                id       = R.style.MenuStatusTextStyleOK;
                break;
            case 2:
                stStatus = mActivity.getText(R.string.txt_srv_konf_keine_daten).toString();
                id       = R.style.MenuStatusTextStyleVoid;
                break;
            case 3:
                stStatus = mActivity.getText(R.string.txt_srv_konf_inkonsistent).toString();
                break;
            case 4:
                stStatus = mActivity.getText(R.string.txt_srv_konf_daten_fehlen).toString();
                id       = R.style.MenuStatusTextStyleVoid;
                break;
            case 5:
                stStatus = mActivity.getText(R.string.txt_srv_konf_kein_admin).toString();
                id       = R.style.MenuStatusTextStyleVoid;
                break;
            case 6:
                stStatus = mActivity.getText(R.string.txt_srv_konf_lizens_ok).toString();
                id       = R.style.MenuStatusTextStyleOK;
                break;
            case 7:
                stStatus = mActivity.getText(R.string.txt_srv_konf_lizens_nok).toString();
                break;
            case 8:
                stStatus = mActivity.getText(R.string.txt_srv_konf_ok).toString();
                id       = R.style.MenuStatusTextStyleOK;
                break;
            case 9:
                stStatus = mActivity.getText(R.string.txt_srv_konf_nok).toString();
                break;
        }

        if (Licende[index]) Bt[index].setEnabled(true);
        else                Bt[index].setEnabled(true);

        // Example: the label "Menu\n" (5 chars) plus the status "OK" gives MenuButtonTextStyle on
        // 0–5 and the status style on 5–7.
        if (stStatus.length() > 0) {
            String fullText = stNewText + stStatus;

            SpannableString ss = new SpannableString(fullText);
            ss.setSpan(new TextAppearanceSpan(mActivity, R.style.MenuButtonTextStyle), 0, stNewText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(mActivity, id), stNewText.length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            Bt[index].setText(ss, TextView.BufferType.SPANNABLE);

            // The font is applied after the spanned text has been set on the button.
            CustomFont.setFontButton(mActivity, Bt[index]);
        }

    }

}
