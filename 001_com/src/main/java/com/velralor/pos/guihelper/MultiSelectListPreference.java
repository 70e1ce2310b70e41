/*
 * The checked state lives in an array built from the stored string each time the dialog opens. The
 * list's click listener updates that array, and it is turned back into a string only when the
 * dialog closes positively. The static helpers convert between the stored string and value arrays,
 * so other code can read or write the selection without an instance.
 */
package com.velralor.pos.guihelper;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List preference in which several entries can be checked. The checked entry values are stored as
 * one string, joined by SEPARATOR.
 */
public class MultiSelectListPreference extends ListPreference {
    /**
     * Entry values must not contain this text, or splitting in fromPersistedPreferenceValue would
     * cut them apart.
     */
    public static final String SEPARATOR = "OV=I=XseparatorX=I=VO";

    private boolean[] checked;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectListPreference(Context context) {
        super(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues();
        // A stored value that is no longer among the entry values gets no checkbox and is dropped
        // by the next positive close.
        Set<CharSequence> stored = new HashSet<>(Arrays.asList(fromPersistedPreferenceValue(getValue())));
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++)
            checked[i] = stored.contains(values[i]);
        // The listener writes into the same array the dialog was given, so checked follows the
        // boxes as they are clicked.
        builder.setMultiChoiceItems(getEntries(), checked, (dialog, which, isChecked) -> checked[which] = isChecked);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling keeps the stored value unchanged; checked is still null if no dialog was
        // prepared.
        if (!positiveResult || checked == null)
            return;
        CharSequence[] values = getEntryValues();
        List<CharSequence> selected = new ArrayList<>();
        for (int i = 0; i < values.length; i++)
            if (checked[i])
                selected.add(values[i]);
        String value = toPersistedPreferenceValue(selected.toArray(new CharSequence[0]));
        // A change listener returning false vetoes the change and nothing is stored.
        if (callChangeListener(value))
            setValue(value);
    }

    /** The entries (display texts) whose values are stored as checked. */
    public List<CharSequence> getCheckedEntries() {
        CharSequence[] entries = getEntries();
        CharSequence[] values = getEntryValues();
        Set<CharSequence> stored = new HashSet<>(Arrays.asList(fromPersistedPreferenceValue(getValue())));
        List<CharSequence> result = new ArrayList<>();
        // Null entry values give an empty list; entries is indexed in step with values, so both
        // arrays must have the same order and length.
        for (int i = 0; values != null && i < values.length; i++)
            if (stored.contains(values[i]))
                result.add(entries[i]);
        return result;
    }

    public static String toPersistedPreferenceValue(CharSequence[] values) {
        return join(Arrays.asList(values), SEPARATOR, "");
    }

    /**
     * Null or empty gives no values; split also drops trailing empty strings, so an empty value in
     * the last place is lost.
     */
    public static CharSequence[] fromPersistedPreferenceValue(String value) {
        if (value == null || value.isEmpty())
            return new CharSequence[0];
        return value.split(java.util.regex.Pattern.quote(SEPARATOR));
    }

    /** Joins the items with separator and puts end after the last (SQL column lists end in a blank, summaries in a full stop). */
    public static String join(Iterable<?> items, String separator, String end) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first)
                sb.append(separator);
            sb.append(item);
            first = false;
        }
        // No items give just end, e.g. an empty list with end "." yields "."; a null item is
        // appended as "null".
        return sb.append(end).toString();
    }

    public static String join(Object[] items, String separator, String end) {
        return join(Arrays.asList(items), separator, end);
    }
}
