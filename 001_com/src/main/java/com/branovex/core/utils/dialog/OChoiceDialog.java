/*
 * Chained setters collect the options, a preselected index, a title and an icon, and show builds
 * an AlertDialog from them. Tapping a row closes the dialog and passes that row to the listener.
 */
package com.branovex.core.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list dialog; the listener gets the picked index and its text.
 */
public class OChoiceDialog {
    public interface OnChoiceSelectListener {
        void choiceSelected(int which, String value);
    }

    private final Context mContext;
    private final List<String> mOptions = new ArrayList<>();
    private int mSelected = -1;
    private int mIcon = 0;
    private String mTitle = null;

    public OChoiceDialog(Context context) {
        mContext = context;
    }

    /**
     * Replaces any earlier options with a copy of the list; selected is the row shown checked, and
     * -1, the default, checks none.
     */
    public OChoiceDialog withOptions(List<String> options, int selected) {
        mOptions.clear();
        mOptions.addAll(options);
        mSelected = selected;
        return this;
    }

    public OChoiceDialog setIcon(int icon) {
        mIcon = icon;
        return this;
    }

    public OChoiceDialog withTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * The options are copied to an array when show is called, so a later withOptions does not
     * change an open dialog; the title is set only if non-null and the icon only if non-zero.
     */
    public void show(final OnChoiceSelectListener listener) {
        final String[] items = mOptions.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (mTitle != null) builder.setTitle(mTitle);
        if (mIcon != 0) builder.setIcon(mIcon);
        builder.setSingleChoiceItems(items, mSelected, (dialog, which) -> {
            dialog.dismiss();
            // The listener may be null; which is the row index, so items[which] is the text of the
            // tapped row.
            if (listener != null) listener.choiceSelected(which, items[which]);
        });
        builder.show();
    }
}
