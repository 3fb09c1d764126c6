// Stand-in for the IntelliJ Platform API (the host IDE, not available here): @Storage annotation.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A storage file (relative to the config folder's {@code options}) of a {@link State}. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
    String value() default "";
}
