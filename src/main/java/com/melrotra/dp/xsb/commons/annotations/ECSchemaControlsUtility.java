package com.melrotra.dp.xsb.commons.annotations;

import com.melrotra.dp.xsb.commons.type.ObjectConverter;
import com.melrotra.dp.xsb.commons.utility.StringUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A utility class that builds the schema form controls of a class, used by
 * the ECSCHEMACONTROLS value of ECSchemaEnum.
 */
public class ECSchemaControlsUtility {
  public static final String OPTIONS = "options";
  public static final String POSTURL = "postUrl";
  public static final String KEY = "key";
  public static final String VALUE = "value";

  /**
   * return jsonObject of the field
   * 
   * @param field
   * @param ecSchemaControls
   * @param ecJsonProperty
   * @param depth
   * @return
   */
  public static JSONObject createJSONFieldControls(Field field, ECSchemaControls ecSchemaControls,
      final ECJsonProperty ecJsonProperty, int depth) {
    JSONObject retVal = new JSONObject();
    // An empty controlType or key falls back just like a missing annotation; the key becomes the
    // Java field name, which addOptions matches against.
    retVal.put(
        ECSchemaControls.SCHEMA_CONTROL_TYPE,
        null != ecSchemaControls && !ecSchemaControls.controlType().isEmpty() ? ecSchemaControls
            .controlType() : getDefaultControlType(field)); // defaults by
                                                            // field type
    retVal.put(ECSchemaControls.SCHEMA_KEY, null != ecSchemaControls && !ecSchemaControls.key().isEmpty()
        ? ecSchemaControls.key() : field.getName()); // defaults to field name
    // A label that is absent or empty becomes the field name in title case.
    retVal.put(ECSchemaControls.SCHEMA_LABEL,
        null != ecSchemaControls && !ecSchemaControls.label().isEmpty() ? ecSchemaControls.label() : StringUtils
            .camelToTitleCase(field.getName())); // Default one. It is for
                                                 // Display Purpose.
    retVal.put(ECSchemaControls.SCHEMA_VALUE, null == ecSchemaControls ? "" : ecSchemaControls.value());
    // Without the annotation these are the strings "false" and "0"; with it, a boolean and an int,
    // so readers see both forms.
    retVal.put(ECSchemaControls.SCHEMA_REQUIRED,
        null == ecSchemaControls ? "false" : (Object) (ecSchemaControls.required()));
    retVal.put(ECSchemaControls.SCHEMA_ORDER, null == ecSchemaControls ? "0" : (Object) (ecSchemaControls.order()));

    return retVal;
  }

  /**
   * get the default controlType for the field
   * 
   * @param field
   * @return
   */
  private static String getDefaultControlType(Field field) {
    // Only STRING and BOOLEAN get distinct controls; every other type gets a textbox.
    ObjectConverter.ClassType classType = ObjectConverter.getClassType(ObjectConverter
        .getFieldType(field));
    String retVal = "textbox";
    switch (classType) {
    case STRING:
      retVal = "textbox";
      break;
    case BOOLEAN:
      retVal = "checkbox";
      break;
    // other types keep textbox
    default:
      break;
    }
    return retVal;
  }

  /*
   * Public methods
   */
  /**
   * The JSONObject that is needed to render a schemaform around the request
   * body being generated. The options that are supplied are used as the select
   * in the UI.
   */

  public static JSONObject createSchemaControls(Class<?> requestBodyClass, Map<String, List<JSONObject>> options,
      String postUrl) {
    JSONObject retVal = new JSONObject();
    // Options are attached only after the field pass, because addOptions looks for the properties
    // array in retVal.
    Utility.processClassSchema(requestBodyClass, retVal);
    Utility.processFieldSchema(requestBodyClass, retVal, ECSchemaEnum.ECSCHEMACONTROLS);
    // options must not be null; an empty map adds no options.
    for (Map.Entry<String, List<JSONObject>> o : options.entrySet()) {
      addOptions(retVal, o.getKey(), o.getValue());
    }
    addPostUrl(retVal, postUrl);
    return retVal;
  }

  public static void addPostUrl(JSONObject retVal, String url) {
    retVal.put(POSTURL, url);
  }

  public static void addOptions(JSONObject retVal, final String keyname, List<JSONObject> options) {
    // retVal must already hold the properties array.
    JSONArray jsonArray = retVal.getJSONArray(ECSchemaControls.SCHEMA_FIELDS);
    // Only the first control whose key matches ignoring case gets the options, replacing any
    // earlier ones; an unmatched keyname changes nothing.
    for (int i = 0; i < jsonArray.size(); i++) {
      JSONObject jsonObject = jsonArray.getJSONObject(i);
      if (jsonObject.containsKey(ECSchemaControls.SCHEMA_KEY)
          && jsonObject.getString(ECSchemaControls.SCHEMA_KEY).equalsIgnoreCase(keyname)) {
        jsonObject.put(OPTIONS, options);
        break;
      }
    }

  }

  public static JSONObject createKeyValueJSONObject(String key, Object value) {
    JSONObject retVal = new JSONObject();
    retVal.put(KEY, key);
    retVal.put(VALUE, value);
    return retVal;
  }
}
