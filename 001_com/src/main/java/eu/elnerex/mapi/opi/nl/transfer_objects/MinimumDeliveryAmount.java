package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.math.BigDecimal;

/**
 * An amount with its currency. Simple XML reads and writes it through MinimumDeliveryAmountConverter.
 */
public class MinimumDeliveryAmount {

    private final String currency;

    private final BigDecimal amount;

    public MinimumDeliveryAmount(String currency, BigDecimal amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public String currency() {
        return currency;
    }

    public BigDecimal amount() {
        return amount;
    }

    @Override
    public String toString() {
        return "MinimumDeliveryAmount(currency=" + currency + ", amount=" + amount + ")";
    }
}
