/*
 * Kept at run time on classes. Both elements are required, and each enum has a single constant, so
 * every marked class gives ACTIVITY and FORCE.
 */
package com.renvanex.ymnsdk.feature.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plug-in class: where it is entered and how it is loaded.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface YPlugin {
    Entrance entrance();

    Policy strategy();

    /** The plug-in is inited with the host's activity. */
    enum Entrance {
        ACTIVITY
    }

    /** FORCE: loaded whatever the host's strategy is. */
    enum Policy {
        FORCE
    }
}
