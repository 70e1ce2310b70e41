package com.branovex.core.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations on model columns.
 */
public class Odoo {

    /**
     * A column computed by a method of the model, method(OValues) -> value, whenever a value
     * of one of depends is written; with store the result is kept in the table.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Functional {
        boolean store() default false;
        String method();
        String[] depends() default {};
    }
}
