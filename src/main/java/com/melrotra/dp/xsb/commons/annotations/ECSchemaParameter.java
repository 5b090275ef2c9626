package com.melrotra.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used in the parameters portion of the schema. It can
 * only be applied at the field level.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ECSchemaParameter {
  // Keys used in the written parameter JSON, not annotation elements.
  String SCHEMA_FIELD_NAME = "name";

  String SCHEMA_FIELD_TYPE = "type";

  String SCHEMA_FIELD_REQUIRED = "required";

  String SCHEMA_FIELD_HELPTEXT = "helpText";

  String SCHEMA_FIELD_PROMPTTEXT = "promptText";

  // Equals ECSCHEMAPARAMETER's parent property name, so parameters land under the same key.
  String SCHEMA_FIELDS = "parameters";
  
  /**
   * Defaults to false.
   * 
   * @return
   */
  boolean required() default false;

  /**
   * Defaults to empty String.
   * 
   * @return
   */
  String promptText() default "";

  /**
   * Defaults to empty String.
   * 
   * @return
   */
  String helpText() default "";

  /**
   * Defaults to empty String.
   * 
   * @return
   */
  String type() default "";

  // When true, the field is left out of the parameters
  boolean ignored() default false;
}
