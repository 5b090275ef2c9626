/*
 * Declares a runtime field annotation that supplies per-field schema hints, together with the JSON
 * key names that ECSchemaPropertyUtility writes. An empty string in a String element means "not
 * given", and the utility then falls back to a value derived from the field's type.
 */
package com.melrotra.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ECSchemaProperty {
    // constants defined for type
    final public static String SCHEMA_FIELD_NAME = "name";
    final public static String SCHEMA_FIELD_TYPE = "type";
    // The value under this key records whether the field's declared type is a Java array.
    final public static String SCHEMA_FIELD_ARRAY = "array";
    final public static String SCHEMA_FIELD_REQUIRED = "required";
    final public static String SCHEMA_FIELD_PROMPTTEXT = "promptText";
    final public static String SCHEMA_FIELD_HELPTEXT = "helpText";
    final public static String SCHEMA_FIELD_UNIT = "unit";
    final public static String SCHEMA_FIELD_READONLY = "readOnly";
    final public static String SCHEMA_FIELD_MIN = "minValue";
    final public static String SCHEMA_FIELD_MAX = "maxValue";
    final public static String SCHEMA_FIELD_INCR = "incrementValue";
    // The key is spelled allowDecimals, while the annotation element is allowsDecimals.
    final public static String SCHEMA_FIELD_ALLOWDECIMALS = "allowDecimals";
    final public static String SCHEMA_FIELD_DECIMALPRECISION = "decimalPrecision";
    final public static String SCHEMA_FIELDS = "objectSchema";
    // Also the type string reported for fields whose class has no known type, which triggers
    // nested or enum handling.
    final public static String SCHEMA_FIELD_OBJECTTYPE = "object";
    // Holds the list of enum constant names for enum fields.
    final public static String SCHEMA_FIELD_ENUMTYPE = "values";
    final public static String SCHEMA_FIELD_ALLOWRANGE = "allowRange";
    final public static String SCHEMA_FIELD_UNITTEXT = "unitText";

    // annotations defined for type
    public boolean required() default false;

    // A field with no annotation is also written as read-only by createJSONFieldProperties.
    public boolean readOnly() default true;

    public String promptText() default "";

    public String helpText() default "";

    public String unit() default "";

    // Kept as strings so that an empty value can signal "use the type's own minimum".
    public String minValue() default "";

    public String maxValue() default "";

    public String incrementValue() default "";

    public String decimalPrecision() default "";

    public boolean allowsDecimals() default false;

    public String type() default "";

    // An annotated field gets false unless it sets this, whereas createJSONFieldProperties writes
    // true for a field with no annotation.
    public boolean allowRange() default false;

    public String unitText() default "";
}
