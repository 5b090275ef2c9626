package com.melrotra.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation holds general schema information of a class. It can only be
 * applied at the class level, which is to say, that it is a type annotation.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ECSchemaClass {
  String comment() default "";
  String version() default "";
  String title() default "";
  // ECSchemaEnum.getSchemaEnum matches names ignoring case; this default selects ECSCHEMAPROPERTY,
  // which is also the fallback for unknown names.
  String schemaType() default "ecschemaproperty";

  public static final String SCHEMA_CLASS_NAME = "name";
  public static final String SCHEMA_CLASS_COMMENT = "comment";
  public static final String SCHEMA_CLASS_VERSION = "version";
  public static final String SCHEMA_CLASS_TITLE = "title";
}
