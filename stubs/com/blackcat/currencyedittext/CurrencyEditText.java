// Stand-in for com.blackcat.currencyedittext.CurrencyEditText (BlacKCaT27/CurrencyEditText, Apache 2.0; served only
// from JitPack, not from Maven Central): an EditText holding an amount as a raw value in the smallest unit
// (cents), shown as a decimal number of the set locale. Only the members the app calls.
package com.blackcat.currencyedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class CurrencyEditText extends EditText {
    private Locale locale = Locale.getDefault();
    private Locale defaultLocale = Locale.US;
    private int decimalDigits = 2;
    private boolean allowNegativeValues = false;

    public CurrencyEditText(Context context) {
        super(context);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocale(Locale locale) {
        this.locale = locale != null ? locale : defaultLocale;
    }

    public void setDefaultLocale(Locale locale) {
        this.defaultLocale = locale;
    }

    public void setDecimalDigits(int digits) {
        this.decimalDigits = digits;
    }

    public void setAllowNegativeValues(boolean allow) {
        this.allowNegativeValues = allow;
    }

    private NumberFormat format() {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMinimumFractionDigits(decimalDigits);
        format.setMaximumFractionDigits(decimalDigits);
        format.setGroupingUsed(false);
        return format;
    }

    /** Shows the raw value (in the smallest unit) as a decimal amount. */
    public void setValue(long value) {
        if (value < 0 && !allowNegativeValues) value = -value;
        setText(format().format(BigDecimal.valueOf(value).movePointLeft(decimalDigits)));
    }

    /** The shown amount in the smallest unit; 0 when the text is no number. */
    public long getRawValue() {
        String text = getText() == null ? "" : getText().toString().trim();
        NumberFormat format = format();
        if (format instanceof DecimalFormat) ((DecimalFormat) format).setParseBigDecimal(true);
        Number number = format.parse(text, new ParsePosition(0));
        if (number == null) return 0L;
        long raw = new BigDecimal(number.toString()).movePointRight(decimalDigits).longValue();
        return raw < 0 && !allowNegativeValues ? -raw : raw;
    }
}
