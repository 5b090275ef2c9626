package com.melrotra.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Type-level annotation that holds a list of classes.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ECMixIn {
  // Defaults to an empty array, so reading it never yields null.
  Class<?>[] classes() default {};
}
