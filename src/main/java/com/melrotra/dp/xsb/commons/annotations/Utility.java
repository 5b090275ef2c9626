package com.melrotra.dp.xsb.commons.annotations;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.JsonSchemaGenerator;
import com.melrotra.dp.xsb.commons.type.ObjectConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class Utility {

    /**
     * Call this with the class you want the schema for.
     *
     * @param clazz
     * @return the JSON schema as a string
     */
    public static String createJsonSchema(Class clazz) {
        JSONObject jsonObject = new JSONObject();

        processClassSchema(clazz, jsonObject);

        processFieldSchema(clazz, jsonObject);

        return jsonObject.toString();

    }

    /**
     * Passing null as schemaType makes it come from the class's ECSchemaClass annotation.
     */
    public static String createJsonSchema(Class clazz, ECSchemaEnum schemaType) {
        JSONObject jsonObject = new JSONObject();

        processClassSchema(clazz, jsonObject);

        processFieldSchema(clazz, jsonObject, schemaType);

        return jsonObject.toString();
    }

    private Utility() {};

    private static String CLASSMAP_KEY_FORMAT = "%s.%s";

    public static final int MAX_SCHEMA_RECURSION_DEPTH = 16; // limits nested object schema recursion
    public static final int MAX_CLASSMAP_DEPTH = 5; // used to control classmap recursion depth.

    public static final String DEFAULT_VERSION = "1.0";

    /**
     * The name is the lowercased simple class name, so RequestBody becomes "requestbody". Comment
     * and title are "" when the class has no ECSchemaClass annotation.
     */
    public static void processClassSchema(Class clazz, JSONObject jsonObject) {
        ECSchemaClass ecSchemaClass = (ECSchemaClass) clazz.getAnnotation(ECSchemaClass.class);

        // default version is 1.0
        jsonObject.put("name", clazz.getSimpleName().toLowerCase());
        jsonObject.put("comment", (null != ecSchemaClass) ? ecSchemaClass.comment() : "");
        jsonObject.put("version",
                (null != ecSchemaClass) ? ecSchemaClass.version() : DEFAULT_VERSION);
        jsonObject.put("title", (null != ecSchemaClass) ? ecSchemaClass.title() : "");
    }

    private static ECSchemaEnum getClassSchemaType(Class clazz) {
        ECSchemaClass ecSchemaClass = (ECSchemaClass) clazz.getAnnotation(ECSchemaClass.class);
        String type = null;
        if (ecSchemaClass != null) {
            // The annotation value is lowercased before lookup. An unannotated class passes null
            // to getSchemaEnum.
            type = ecSchemaClass.schemaType().toLowerCase();
        }
        return ECSchemaEnum.getSchemaEnum(type);
    }

    /**
     * Walks the class and all of its superclasses up to Object, so inherited fields are included.
     * Whether the container is an array or an object depends on the schema type.
     */
    public static void processFieldSchema(Class clazz, JSONObject jsonParentObject, ECSchemaEnum type, int depth) {

        Object jsonCatalogObjectFields = null;

        ECSchemaEnum schemaType;
        if (type == null) {
            schemaType = getClassSchemaType(clazz);
        } else {
            schemaType = type;
        }

        if ((schemaType != null) && schemaType.isJSONArray()) {
            jsonCatalogObjectFields = new JSONArray();
        } else {
            jsonCatalogObjectFields = new JSONObject();
        }

        Class superClass = clazz;
        do {
            List<Field> fields = Arrays.asList(superClass.getDeclaredFields());

            for (Field field : fields) {
                field.setAccessible(true);
                processJSONField(field, jsonCatalogObjectFields, depth, schemaType);

            }
            superClass = superClass.getSuperclass();
        } while (null != superClass);

        jsonParentObject.put(schemaType.getParentPropertyName(), jsonCatalogObjectFields);

    }

    public static void processFieldSchema(Class clazz, JSONObject jsonParentObject) {
        // Top-level entry points start at depth 0, and the recursion depth counts up from there.
        processFieldSchema(clazz, jsonParentObject, null, 0);
    }

    public static void processFieldSchema(Class clazz, JSONObject jsonParentObject, ECSchemaEnum type) {
        processFieldSchema(clazz, jsonParentObject, type, 0);
    }

    /**
     * Copies inputParams and, for every field of the input class that has an ECJsonProperty name, drops any key equal
     * to the field name and renames the key equal to the JSON property name to the field name.
     * 
     * @param clazz
     * @param inputParams
     * @return a Map of key/Object pairs keyed by internal field names where a JSON name was given
     */
    public static Map<String, Object> processParams(Class clazz, Map<String, Object> inputParams) {

        // Works on a copy, so inputParams is never modified. Only fields declared on clazz itself
        // are checked.
        Map<String, Object> params = new HashMap<String, Object>(inputParams);

        List<Field> fields = Arrays.asList(clazz.getDeclaredFields());

        // if field name in inputParams, ditch it
        // if json field name in inputParams, replace the key with the field name
        for (Field field : fields) {
            ECJsonProperty ecJsonProperty = field.getAnnotation(ECJsonProperty.class);
            // only worry about json property name not the same as field name
            // all others are *covariant* - e.g. field name and json name are the same when one is not provided.
            if ((null != ecJsonProperty) && (!ecJsonProperty.name().isEmpty())) {
                String jsonPropertyName = ecJsonProperty.name();

                // The internal name is dropped even when the JSON name is absent. For a field
                // userId with JSON name user_id, {userId:1} becomes {} and {userId:1, user_id:2}
                // becomes {userId:2}.
                if (params.containsKey(field.getName())) {
                    params.remove(field.getName());
                }

                // replace json name with field name
                if (params.containsKey(jsonPropertyName)) {
                    Object value = params.get(jsonPropertyName);

                    String newKey = field.getName();

                    params.remove(jsonPropertyName);

                    params.put(newKey, value);
                }
            }
        }

        return (params);
    }

    /**
     * Returns a Map of json property name to internal field name for the input class using the JSON annotations.
     * 
     * @param clazz
     * @return a Map of every field in the input class keyed by its JSON name <json-name, internal-name>
     */
    public static Map<String, String> createToInternalFieldMap(Class clazz) {
        // Every declared field is included, static ones too. An unannotated field maps to itself,
        // for example {"user_id":"userId", "count":"count"}. If two fields share an external name,
        // only one of them is kept.
        Map<String, String> retVal = new HashMap<String, String>();

        List<Field> fields = Arrays.asList(clazz.getDeclaredFields());

        for (Field field : fields) {
            ECJsonProperty ecJsonProperty = field.getAnnotation(ECJsonProperty.class);

            String internalName = field.getName();

            String externalName =
                    (null != ecJsonProperty && !ecJsonProperty.name().isEmpty()) ? ecJsonProperty.name() : internalName;

            retVal.put(externalName, internalName);
        }
        return retVal;
    }

    public static Map<String, Class> createToClassMap(Class clazz) {
        Map<String, Class> retVal = new HashMap<String, Class>();
        createToClassMap(clazz, null, retVal, 0);
        return retVal;
    }

    private static void createToClassMap(Class clazz, String parentFieldName, Map<String, Class> map, int level) {
        // Levels 0 through MAX_CLASSMAP_DEPTH are mapped, which is six levels in all. This also
        // bounds recursion through self-referencing types.
        if (level > MAX_CLASSMAP_DEPTH) {
            return;
        }

        List<Field> fields = new ArrayList<Field>();
        fields.addAll(Arrays.asList(clazz.getDeclaredFields()));

        // look for superclass fields
        if (clazz.getSuperclass() != null) {
            // Only the immediate superclass is added here, not the full hierarchy.
            fields.addAll(Arrays.asList(clazz.getSuperclass().getDeclaredFields()));
        }

        for (Field field : fields) {
            String fieldName = field.getName();
            Class fieldClass = ObjectConverter.getFieldType(field);
            String keyName = null;

            // fields with parent fields can have fully qualified names e.g parentFieldName.fieldName
            if (null != parentFieldName && !parentFieldName.isEmpty()) {
                // For example, a field city under address is stored as "address.city".
                keyName = String.format(CLASSMAP_KEY_FORMAT, parentFieldName, fieldName);
            } else {
                keyName = fieldName;
            }
            ObjectConverter.ClassType fieldType = ObjectConverter.getClassType(fieldClass);
            // Classes that ObjectConverter cannot classify are treated as nested beans, and their
            // fields are mapped under the dotted prefix.
            if (null != fieldType) {
                // known type class just add to map
                map.put(keyName, fieldClass);
            } else {
                // other type class, recurse
                createToClassMap(fieldClass, keyName, map, level + 1);
            }
        }
    }

    private static void processJSONField(Field field, Object jsonParent, int currentDepth, ECSchemaEnum schemaType) {
        ECJsonIgnore ecJsonIgnore = field.getAnnotation(ECJsonIgnore.class);

        // skip ECJsonIgnore fields
        // skip non-instance fields.
        int modifiers = field.getModifiers();

        // this$0 is the compiler-generated reference that inner classes hold to their enclosing
        // instance. Final fields are skipped, so constants never show up in the schema.
        if ((null == ecJsonIgnore) && (!field.getName().equals("this$0")) && !Modifier.isStatic(modifiers)
                && !Modifier.isAbstract(modifiers) && !Modifier.isFinal(modifiers)
                && !Modifier.isInterface(modifiers) && !Modifier.isTransient(modifiers)) {
            schemaType.processField(jsonParent, field, currentDepth);
        }
    }

    /**
     * Returns null for classes that are not enums. isEnumConstant leaves out the synthetic values
     * array and any other fields.
     */
    public static JSONArray createJSONEnum(Class clazz) {
        if (!clazz.isEnum()) {
            return null;
        }

        JSONArray retVal = new JSONArray();

        List<Field> fields = Arrays.asList(clazz.getDeclaredFields());

        for (Field field : fields) {
            if (field.isEnumConstant()) {
                retVal.add(field.getName());
            }
        }

        return retVal;
    }

    public static String getStringType(ObjectConverter.ClassType classType) {
        // Unclassified classes report "object". The schema builders use that value to decide
        // between enum handling and recursion.
        if (null == classType) {
            return ECSchemaProperty.SCHEMA_FIELD_OBJECTTYPE;
        }
        return classType.jsonType();
    }

    public static boolean allowsDecimals(ObjectConverter.ClassType classType) {
        if (null == classType) {
            return false;
        }
        return classType.allowDecimals();
    }

    public static String getMinValue(ObjectConverter.ClassType classType) {
        if (null == classType) {
            return "";
        }
        return classType.minValue();
    }

    public static String getMaxValue(ObjectConverter.ClassType classType) {
        if (null == classType) {
            return "";
        }
        return classType.maxValue();
    }

    private static ObjectMapper mapper = new ObjectMapper();

    // schema generated by Jackson's JsonSchemaGenerator; returns "" when generation fails
    public static String getJacksonGeneratedJSONSchema(Class clazz) {
        JsonSchema jsonSchema = null;
        try {
            jsonSchema = new JsonSchemaGenerator(mapper).generateSchema(clazz);
        } catch (JsonMappingException e) {
            e.printStackTrace();
            return "";
        }
        return jsonSchema.toString();
    }
}
