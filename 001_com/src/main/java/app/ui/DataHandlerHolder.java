package app.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.fontlib.CustomFont;
import com.velralor.pos.R;

/**
 * The menu buttons of MenuFragment as parallel arrays, one slot per position: the button, its
 * label resource (values), its last status (states), its licence flag (enabled) and its selector
 * view. MenuFragment fills the arrays; setLabel and setState write the button text.
 */
public final class DataHandlerHolder {
    public Object activity;
    public Object buttons;
    public Object values;
    public Object states;
    public Object enabled;
    public Object selectors;

    /**
     * The trailing newline puts the status text from setState on its own line.
     */
    private String labelText(int index) {
        return ((FragmentActivity) activity).getResources().getText(((int[]) values)[index]).toString() + "\n";
    }

    /**
     * Shows only the plain label, so any status line disappears until setState runs again.
     */
    public void setLabel(int index, int resId) {
        ((int[]) values)[index] = resId;
        ((Button[]) buttons)[index].setText(labelText(index));
    }

    /**
     * A status of 0 reuses the last stored one. Values outside 1..9 add no status line, so the
     * button text stays as it was.
     */
    public void setState(int index, int status) {
        FragmentActivity act = (FragmentActivity) activity;
        Button button = ((Button[]) buttons)[index];
        int[] stored = (int[]) states;
        String stStatus = "";
        String label = labelText(index);

        if (status == 0) status = stored[index];
        else stored[index] = status;

        // The default style for statuses 3, 7 and 9, which set none of their own.
        int id = R.style.MenuStatusTextStyleNOK;
        switch (status) {
            case 1:
                stStatus = act.getText(R.string.txt_srv_konf_ok).toString();
                id = R.style.MenuStatusTextStyleOK;
                break;
            case 2:
                stStatus = act.getText(R.string.txt_srv_konf_keine_daten).toString();
                id = R.style.MenuStatusTextStyleVoid;
                break;
            case 3:
                stStatus = act.getText(R.string.txt_srv_konf_inkonsistent).toString();
                break;
            case 4:
                stStatus = act.getText(R.string.txt_srv_konf_daten_fehlen).toString();
                id = R.style.MenuStatusTextStyleVoid;
                break;
            case 5:
                stStatus = act.getText(R.string.txt_srv_konf_kein_admin).toString();
                id = R.style.MenuStatusTextStyleVoid;
                break;
            case 6:
                stStatus = act.getText(R.string.txt_srv_konf_lizens_ok).toString();
                id = R.style.MenuStatusTextStyleOK;
                break;
            case 7:
                stStatus = act.getText(R.string.txt_srv_konf_lizens_nok).toString();
                break;
            case 8:
                stStatus = act.getText(R.string.txt_srv_konf_ok).toString();
                id = R.style.MenuStatusTextStyleOK;
                break;
            case 9:
                stStatus = act.getText(R.string.txt_srv_konf_nok).toString();
                break;
        }

        button.setEnabled(true);

        // The label span includes the trailing newline; the status covers the rest.
        if (stStatus.length() > 0) {
            String fullText = label + stStatus;
            SpannableString ss = new SpannableString(fullText);
            ss.setSpan(new TextAppearanceSpan(act, R.style.MenuButtonTextStyle), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(act, id), label.length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            button.setText(ss, TextView.BufferType.SPANNABLE);
            // The font is applied after the spanned text is set, and only when a status line was
            // added.
            CustomFont.setFontButton(act, button);
        }
    }
}
