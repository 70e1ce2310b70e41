package eu.elnerex.mapi.opi.nl.property_resolver;

import java.util.Optional;

public class PropertyResolver {

    private PropertyResolver() {
    }

    /**
     * The value of the expression; empty when it is null or a link of the chain is null.
     */
    public static <T> Optional<T> resolve(PropertyExpression<T> expression) {
        try {
            return Optional.ofNullable(expression.execute());
        } catch (NullPointerException e) {
            return Optional.empty();
        }
    }
}
