package com.miratra.q.core.prop;

import talvatra.AppConfig;

/**
 * A boolean setting declared by the {@link QPropDescB} annotation on a subclass's
 * {@code extends} clause; its value comes from the program's settings.
 */
public abstract class BooleanProp {
    private final QPropDescB desc = getClass().getAnnotatedSuperclass().getAnnotation(QPropDescB.class);

    public QPropDescB getDesc() {
        return desc;
    }

    public boolean getValue() {
        return getValue(desc.def());
    }

    public boolean getValue(boolean dflt) {
        return AppConfig.getBoolean(desc.key(), dflt);
    }

    public boolean isEnabled() {
        return getValue();
    }
}
