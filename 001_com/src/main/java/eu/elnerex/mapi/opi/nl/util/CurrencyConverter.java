/*
 * Adapts amounts between XML text and BigDecimal for JAXB: marshal rounds to two decimals and
 * prints them with a dot separator, and unmarshal parses the text back.
 */
package eu.elnerex.mapi.opi.nl.util;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyConverter extends XmlAdapter<String, BigDecimal> {

    @Override
    public String marshal(BigDecimal amount) throws Exception {
        // HALF_UP rounding turns 2.345 into 2.35 before formatting; a null amount throws here.
        BigDecimal scaledAmount = amount.setScale(2, RoundingMode.HALF_UP);

        // Currency must have 2 fraction digits or the last 2 digits may not show when
        // sending a request
        DecimalFormat df = new DecimalFormat("########.##", DecimalFormatSymbols.getInstance(Locale.US));
        df.setDecimalSeparatorAlwaysShown(true);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        return df.format(scaledAmount);
    }

    @Override
    public BigDecimal unmarshal(String amount) throws Exception {
        // Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(amount);
    }
}
