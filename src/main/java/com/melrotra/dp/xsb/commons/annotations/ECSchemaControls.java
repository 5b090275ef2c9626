package com.melrotra.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used in schema form controls. It can only be applied to
 * field level.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ECSchemaControls {
  /**
   * Default is textbox.
   * 
   * @return
   */
  String controlType() default "textbox";

  /**
   * Empty means the name of the field is used
   * 
   * @return
   */
  String key() default "";

  /**
   * Defaults to empty string
   * 
   * @return
   */
  String label() default "";

  /**
   * Defaults to empty string
   * 
   * @return
   */
  String value() default "";

  /**
   * Defaults to false
   * 
   * @return
   */
  boolean required() default false;

  /**
   * Defaults to 1
   * 
   * @return
   */
  int order() default 1;

  /**
   * When true, the field is left out of the controls when SchemaEnum type
   * is ECSCHEMACONTROLS
   * 
   * @return
   */
  boolean ignored() default false;

  // Must equal ECSCHEMACONTROLS' parent property name; ECSchemaControlsUtility.addOptions looks up
  // the control array under this key.
  public static final String SCHEMA_FIELDS = "properties";
  public static final String SCHEMA_CONTROL_TYPE = "controlType";
  public static final String SCHEMA_KEY = "key";
  public static final String SCHEMA_LABEL = "label";
  public static final String SCHEMA_VALUE = "value";
  public static final String SCHEMA_REQUIRED = "required";
  // When the annotation is absent the order is written as "0", not the element default of 1.
  public static final String SCHEMA_ORDER = "order";
}
