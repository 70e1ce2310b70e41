// Stand-in for Airbnb DeepLinkDispatch (com.airbnb:deeplinkdispatch), which no registry here serves.
// Only the annotation and the extra key OrderFragment uses.
package com.airbnb.deeplinkdispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface DeepLink {
    /** Intent extra holding the URI a deep link was started with. */
    String URI = "deep_link_uri";

    String[] value();
}
