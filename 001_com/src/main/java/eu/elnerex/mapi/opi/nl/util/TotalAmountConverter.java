/*
 * Converts a TotalAmount to and from one Simple XML element, taking the currency from its Currency
 * attribute and the amount from its text. Writing mirrors reading: the amount is rounded half-up
 * to two decimals and printed by the DecimalFormat configured in the constructor.
 */
package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TotalAmountConverter implements Converter<TotalAmount> {

    private final DecimalFormat df = new DecimalFormat("########.##", DecimalFormatSymbols.getInstance(Locale.US));

    public TotalAmountConverter() {
        // totalAmount must have 2 fraction digits or the last 2 digits may
        // not show when sending a request
        df.setDecimalSeparatorAlwaysShown(true);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
    }

    @Override
    public TotalAmount read(InputNode node) throws Exception {
        final String currency = node.getAttribute("Currency").getValue();
        final String amount = node.getValue();

        // Non-numeric element text makes the BigDecimal constructor throw NumberFormatException,
        // which propagates to the Simple XML caller.
        return new TotalAmount(currency, new BigDecimal(amount));
    }

    @Override
    public void write(OutputNode node, TotalAmount value) throws Exception {
        node.setAttribute("Currency", value.currency());

        // Example: 19.995 rounds up to 20.00 and is written as 20.00.
        final BigDecimal amount = value.amount().setScale(2, RoundingMode.HALF_UP);
        node.setValue(df.format(amount));
    }
}
