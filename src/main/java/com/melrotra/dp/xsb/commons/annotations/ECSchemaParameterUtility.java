/*
 * Builds JSON schema fragments in the parameter style, for single fields and for whole
 * request-body classes. createJSONFieldParameters fills in type, required, promptText and
 * helpText, preferring the ECSchemaParameter annotation and otherwise falling back to defaults
 * taken from reflection. createSchemaParams first builds the class and field schema through
 * Utility, then attaches the value lists and the post URL. addValues can only work after a
 * "parameters" object holding the named field already exists.
 */
package com.melrotra.dp.xsb.commons.annotations;

import com.melrotra.dp.xsb.commons.type.ObjectConverter;
import com.melrotra.dp.xsb.commons.utility.StringUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class ECSchemaParameterUtility {
    private ECSchemaParameterUtility() {};

    private static final String VALUES = "values";
    private static final String POSTURL = "postUrl";

    public static JSONObject createJSONFieldParameters(Field field, ECSchemaParameter ecSchemaAnnotation,
            ECJsonProperty ecJsonProperty, int depth) {
        JSONObject retVal = new JSONObject();
        // A null classType means ObjectConverter has no known type for the field, and
        // getStringType then reports "object".
        ObjectConverter.ClassType classType = ObjectConverter.getClassType(ObjectConverter.getFieldType(field));
        // A non-empty annotation type takes precedence over the derived one.
        retVal.put("type",
                (null != ecSchemaAnnotation && !ecSchemaAnnotation.type().isEmpty())
                        ? ecSchemaAnnotation.type()
                        : Utility.getStringType(classType));
        retVal.put("required",
                (null == ecSchemaAnnotation) ? false : ecSchemaAnnotation.required());
        // Without an annotated prompt, the field name is converted from camel case to title case
        // and used as the prompt.
        retVal.put("promptText",
                (null != ecSchemaAnnotation && !ecSchemaAnnotation.promptText().isEmpty())
                        ? ecSchemaAnnotation.promptText()
                        : StringUtils.camelToTitleCase(field.getName()));
        retVal.put("helpText",
                (null == ecSchemaAnnotation) ? "" : ecSchemaAnnotation.helpText());
        // This check uses the derived type, not the annotated override, so annotating a type does
        // not stop nesting or enum handling.
        if (Utility.getStringType(classType).equals("object")) {
            // special handling for enums
            if (ObjectConverter.getFieldType(field).isEnum()) {
                // An enum is reported as a string, and its constant names go under "values". This
                // overwrites the type written above.
                retVal.put("type", "string");
                retVal.put(VALUES, Utility.createJSONEnum(ObjectConverter.getFieldType(field)));
            } else {
                // Depth starts at 0 from the top-level processFieldSchema overloads. Once a field
                // sits 16 levels deep, it keeps only its four basic keys and gets no nested
                // schema.
                if (depth < Utility.MAX_SCHEMA_RECURSION_DEPTH) {
                    // recurse to add the schema for this field
                    Utility.processClassSchema(ObjectConverter.getFieldType(field), retVal);

                    // Passing ECSCHEMAPARAMETER explicitly makes nested fields use the parameter
                    // style, whatever schema type the nested class declares.
                    Utility.processFieldSchema(ObjectConverter.getFieldType(field), retVal,
                            ECSchemaEnum.ECSCHEMAPARAMETER, depth + 1);
                }
            }
        }

        return retVal;
    }

    public static JSONObject createSchemaParams(Class<?> requestBodyClass,
            Map<String, List<JSONObject>> valuesMap, String postUrl) {
        JSONObject retVal = new JSONObject();
        Utility.processClassSchema(requestBodyClass, retVal);
        Utility.processFieldSchema(requestBodyClass, retVal, ECSchemaEnum.ECSCHEMAPARAMETER);
        // Each key must name a field that is already present under "parameters", or addValues
        // cannot find its target.
        for (java.util.Map.Entry<String, List<JSONObject>> entry : valuesMap.entrySet()) {
            ECSchemaParameterUtility.addValues(retVal, entry.getKey(), entry.getValue());
        }
        addPostUrl(retVal, postUrl);
        return retVal;
    }

    public static void addPostUrl(JSONObject retVal, String url) {
        retVal.put(POSTURL, url);
    }

    public static void addValues(JSONObject retVal, String fieldName, List<JSONObject> values) {
        // getJSONObject throws if "parameters" or the field entry is missing, so this runs only
        // after a field schema has been built.
        JSONObject params = retVal.getJSONObject("parameters");
        params.getJSONObject(fieldName).put(VALUES, values);
    }

    public static JSONObject createKeyValueJSON(String key, Object value) {
        JSONObject retVal = new JSONObject();
        retVal.put(key, value);
        return retVal;
    }
}
