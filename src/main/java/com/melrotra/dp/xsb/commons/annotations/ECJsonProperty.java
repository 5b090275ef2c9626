package com.melrotra.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation renames the field in the JSON output when its view matches
 * one of the subclasses of
 * {@link com.melrotra.dp.xsb.commons.annotations.BaseView}.
 * <p>
 * It is to be applied to field definitions.
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ECJsonProperty {
  // The empty default means no rename; both the serializer modifier and schema field naming then
  // keep the Java field name.
  public String name() default "";

  public Class<? extends BaseView> view() default AllView.class;
}
