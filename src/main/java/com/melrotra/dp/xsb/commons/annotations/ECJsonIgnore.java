package com.melrotra.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation removes the field from the JSON output when its view
 * matches. It is to be applied to fields.
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ECJsonIgnore {
  // Defaults to AllView, so the field is dropped under every view; a named view limits this to
  // that exact view.
  public Class<? extends BaseView> view() default AllView.class;
}
