/*
 * Pairs a BigDecimal amount with a Currency. The EUR factories round to two decimal places
 * half-up, while the USD factory keeps the scale it is given. Equality and hashing ignore trailing
 * zeros, so equal amounts with different scales match.
 */
package eu.elnerex.mapi.core.payment;

import net.jcip.annotations.Immutable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Immutable
@Getter
@Accessors(fluent = true)
public class Money {

    private final BigDecimal value;
    private final Currency currency;

    public static Money EUR(BigDecimal decimalValue) {
        return new Money(scalify(decimalValue), Currency.getInstance("EUR"));
    }

    public static Money EUR(int value) {
        return new Money(scalify(new BigDecimal(value)), Currency.getInstance("EUR"));
    }

    /**
     * The double is converted by its exact binary value before rounding, so 1.5 becomes 1.50.
     */
    public static Money EUR(double value) {
        return new Money(scalify(new BigDecimal(value)), Currency.getInstance("EUR"));
    }

    private static BigDecimal scalify(BigDecimal decimalValue) {
        // HALF_UP rounds ties away from zero, so 2.345 becomes 2.35 and -2.345 becomes -2.35.
        return decimalValue.setScale(2, RoundingMode.HALF_UP);
    }

    public static Money USD(BigDecimal value) {
        return new Money(value, Currency.getInstance("USD"));
    }

    @Override
    public String toString() {
        return "Money{value=" + value + ", currency=" + currency + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Money money = (Money) o;
        // amounts are compared regardless of their scale
        if (value != null ? !value.stripTrailingZeros().equals(money.value.stripTrailingZeros())
                : money.value != null) {
            return false;
        }
        return currency != null ? currency.equals(money.currency) : money.currency == null;
    }

    @Override
    public int hashCode() {
        // Stripping trailing zeros here keeps hashCode consistent with equals, so 1.50 and 1.5 in
        // the same currency hash alike.
        int result = value != null ? value.stripTrailingZeros().hashCode() : 0;
        return result * 31 + (currency != null ? currency.hashCode() : 0);
    }

    /**
     * These bean-style getters exist alongside the fluent value() and currency() accessors that
     * Lombok generates.
     */
    public BigDecimal getValue() {
        return value;
    }

    public Currency getCurrency() {
        return currency;
    }
}
