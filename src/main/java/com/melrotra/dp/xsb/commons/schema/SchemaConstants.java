/*
 * Shared string keys for describing a schema: the key naming a field's type and the allowed type
 * names, the name and value keys of value entries, and the key under which a nested object schema
 * is stored.
 */
package com.melrotra.dp.xsb.commons.schema;

public class SchemaConstants {
  public static final String SCHEMA_TYPE          = "type";
  public static final String SCHEMA_TYPE_STRING   = "string";
  public static final String SCHEMA_TYPE_BOOLEAN  = "boolean";
  public static final String SCHEMA_TYPE_DATE     = "date";
  public static final String SCHEMA_TYPE_DATETIME = "datetime";
  public static final String SCHEMA_TYPE_NUMBER   = "number";
  public static final String SCHEMA_TYPE_OBJECT   = "object";

  public static final String SCHEMA_VALUES_NAME   = "name";
  public static final String SCHEMA_VALUES_VALUE  = "value";

  public static final String SCHEMA_OBJECT_SCHEMA = "objectSchema";
}
