package com.melrotra.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is responsible for ignoring just null values in the JSON
 * output.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ECJsonIgnoreNullValue {
  // Defaults to AllView, so nulls are dropped under every view; a named view limits it to that
  // view.
  public Class<? extends BaseView> view() default AllView.class;
}
