/*
 * Produces the property-style JSON description of one reflected field. Each key is taken from
 * ECSchemaProperty when present and otherwise from defaults derived from the field's class type
 * through Utility. Enum fields become strings with their constant names listed. Other object
 * fields recurse through Utility.processClassSchema and processFieldSchema with depth plus one,
 * and this recursion stops at MAX_SCHEMA_RECURSION_DEPTH.
 */
package com.melrotra.dp.xsb.commons.annotations;

import com.melrotra.dp.xsb.commons.type.ObjectConverter;
import com.melrotra.dp.xsb.commons.utility.StringUtils;

import java.lang.reflect.Field;

import net.sf.json.JSONObject;

public class ECSchemaPropertyUtility {
    private ECSchemaPropertyUtility() {};

    public static JSONObject createJSONFieldProperties(Field field, ECSchemaProperty ecSchemaAnnotation,
            ECJsonProperty ecJsonProperty, int depth) {
        JSONObject retVal = new JSONObject();
        ObjectConverter.ClassType classType = ObjectConverter.getClassType(ObjectConverter.getFieldType(field));
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_TYPE,
                (null != ecSchemaAnnotation && !ecSchemaAnnotation.type().isEmpty())
                        ? ecSchemaAnnotation.type()
                        : Utility.getStringType(classType));
        // With no annotation, the type decides: a field of unknown type (null classType) gets
        // false, and known types use their own allowDecimals flag.
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_ALLOWDECIMALS,
                (null == ecSchemaAnnotation) ? Utility.allowsDecimals(classType) : ecSchemaAnnotation.allowsDecimals());
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_DECIMALPRECISION,
                (null == ecSchemaAnnotation) ? "" : ecSchemaAnnotation.decimalPrecision());
        // This reads the raw declared type rather than ObjectConverter.getFieldType, so only real
        // Java arrays report true.
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_ARRAY, field.getType().isArray());
        // The missing-annotation fallbacks match the annotation defaults for readOnly and
        // required, but not for allowRange (true here, false in the annotation).
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_READONLY,
                (null == ecSchemaAnnotation) ? true : ecSchemaAnnotation.readOnly());
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_ALLOWRANGE,
                (null == ecSchemaAnnotation) ? true : ecSchemaAnnotation.allowRange());
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_REQUIRED,
                (null == ecSchemaAnnotation) ? false : ecSchemaAnnotation.required());
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_PROMPTTEXT,
                (null != ecSchemaAnnotation && !ecSchemaAnnotation.promptText().isEmpty())
                        ? ecSchemaAnnotation.promptText()
                        : StringUtils.camelToTitleCase(field.getName()));
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_HELPTEXT,
                (null == ecSchemaAnnotation) ? "" : ecSchemaAnnotation.helpText());
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_UNIT, (null == ecSchemaAnnotation) ? "" : ecSchemaAnnotation.unit());
        // A non-empty annotated bound wins. Otherwise the class type's bound is used, and an
        // unknown type yields "".
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_MIN,
                (null != ecSchemaAnnotation && !ecSchemaAnnotation.minValue().isEmpty()) ? ecSchemaAnnotation.minValue()
                        : Utility.getMinValue(classType));
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_MAX,
                (null != ecSchemaAnnotation && !ecSchemaAnnotation.maxValue().isEmpty()) ? ecSchemaAnnotation.maxValue()
                        : Utility.getMaxValue(classType));
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_INCR,
                (null == ecSchemaAnnotation) ? "" : ecSchemaAnnotation.incrementValue());
        retVal.put(ECSchemaProperty.SCHEMA_FIELD_UNITTEXT,
                (null == ecSchemaAnnotation) ? "" : ecSchemaAnnotation.unitText());
        // Object detection relies on the derived type only, so an annotated type string does not
        // change this branch.
        if (Utility.getStringType(classType).equals(ECSchemaProperty.SCHEMA_FIELD_OBJECTTYPE)) {
            // special handling for enums
            if (ObjectConverter.getFieldType(field).isEnum()) {
                retVal.put(ECSchemaProperty.SCHEMA_FIELD_TYPE, "string");
                retVal.put(ECSchemaProperty.SCHEMA_FIELD_ENUMTYPE,
                        Utility.createJSONEnum(ObjectConverter.getFieldType(field)));
            } else {
                // Beyond this depth, nested classes contribute no field list, which keeps
                // self-referencing types from recursing forever.
                if (depth < Utility.MAX_SCHEMA_RECURSION_DEPTH) {
                    // recurse to add the schema for this field
                    Utility.processClassSchema(ObjectConverter.getFieldType(field), retVal);

                    // Forcing ECSCHEMAPROPERTY keeps nested fields in the property format, even
                    // when the nested class annotates another schema type.
                    Utility.processFieldSchema(ObjectConverter.getFieldType(field), retVal,
                            ECSchemaEnum.ECSCHEMAPROPERTY, depth + 1);
                }
            }
        }

        return retVal;
    }
}
