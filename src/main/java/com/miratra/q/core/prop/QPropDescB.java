package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a boolean setting on the {@code extends} clause of a {@link BooleanProp} subclass:
 * its key, default, whether a change needs a restart, and its description.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescB {
    String key();

    boolean def();

    boolean needsRestart() default false;

    String desc();
}
