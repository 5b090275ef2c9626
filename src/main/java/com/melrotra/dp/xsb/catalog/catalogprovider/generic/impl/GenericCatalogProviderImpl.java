/*
 * Stores JSON records in named collections through a CatalogOperations object, and keeps an
 * optional schema for each collection as a record in the "ssschema" collection, keyed by a pk
 * equal to the collection name. connect must run first: it stores the CatalogManager, finds or
 * creates the catalog, sets catalogOp and makes sure the schema collection is registered. Writes
 * look up the schema, then convert string values to the schema's types (adding a generated pk on
 * create), then validate them before insert or update. Queries, counts, deletes, distinct lookups
 * and aggregations all build their FilterCriteria through processFilter, which converts filter
 * values with the same schema. catalogName, catalogOp and catalogManager are the shared state that
 * these calls rely on.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.generic.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.AggregateOp;
import com.melrotra.dp.xsb.catalog.catalogmanager.Aggregation;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterOp;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProviderUtility;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedObjectField;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedObjectSchema;
import com.melrotra.dp.xsb.catalog.catalogprovider.XSBInvalidSupportedObjectTypeException;
import com.melrotra.dp.xsb.catalog.catalogprovider.generic.GenericCatalogProvider;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.commons.XSBValidationException;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO.CatalogType;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericCatalogProviderImpl implements GenericCatalogProvider {
    /*
     * {"type":"string", "required":"true", "readOnly":"true"}
     */
    private static final String DB_PRIMARY_KEY_SCHEMA = "{\"type\":\"string\", \"required\":\"true\", \"readOnly\":\"true\"}";

    /**
     * Keys read from each element of the JSON filter array in processFilter; each element names a
     * property, an operator resolved by FilterOp.getFilterOp, and either one value or an array of
     * values.
     */
    public static final String		FILTER_OP			= "op";
    public static final String		FILTER_VALUE		= "value";
    public static final String		FILTER_PROPERTY		= "property";

    /**
     * Top-level schema keys that updateSchema rejects; getSchema finds a schema by pk equal to the
     * collection name, so changing pk or name would leave the collection without a findable
     * schema.
     */
    public static final List<String> NON_EDITABLE_SCHEMA_FIELDS = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("name");
            add("pk");
            add("_id");
        }
    };
    /**
     * Passed to CatalogProviderUtility.processSort for both query sorts and aggregation sorts;
     * nothing in this class changes it.
     */
    private Boolean					ignoreInvalidPropertyNames = true;

    private final static Logger     logger              = LoggerFactory.getLogger(GenericCatalogProviderImpl.class);

    private String					catalogName;
    /**
     * Null until connect runs initialize or setCatalogOp is called; every data method reaches
     * storage through getCatalogOp.
     */
    private CatalogOperations		catalogOp;
    private CatalogManager			catalogManager;

    public CatalogOperations getCatalogOp() {
        return catalogOp;
    }

    public void setCatalogOp(CatalogOperations catalogOp) {
        this.catalogOp = catalogOp;
    }

    public CatalogManager getCatalogManager() {
        return catalogManager;
    }

    public void setCatalogManager(CatalogManager catalogManager) {
        this.catalogManager = catalogManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createCatalogObject(String supportedObjectName, String jsonObject)
            throws XSBValidationException, XSBInvalidSupportedObjectTypeException {

    	// The list excludes "ssschema", so schema records reach the second branch and are inserted
    	// as given, with no conversion or validation.
    	List<String> supportedObjectList = getSupportedObjects();

        if (supportedObjectList.contains(supportedObjectName) && null != jsonObject) {
        	String schema = getSchema(supportedObjectName);
	        // Conversion runs before validation, so validate sees typed values, e.g. a number
	        // field sent as "5" is checked as 5.0.
	        String processedJson = processJsonObject(jsonObject, schema);
	        // false marks a create: required fields are checked and readOnly is not enforced.
	        if (!validate(supportedObjectName, processedJson, schema, false)) {
	            throw new XSBValidationException("Catalog Object Create: Validation Failed");
	        }
	        // The processed JSON is what gets stored, so a generated pk becomes part of the
	        // record.
	        getCatalogOp().insert(supportedObjectName, processedJson);

        } else if ("ssschema".equals(supportedObjectName)) {
        	getCatalogOp().insert(supportedObjectName, jsonObject);
    	} else {
    		throw new XSBInvalidSupportedObjectTypeException("Unknown SupportedObject specified or attempt to create null object");
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createSupportedObject(String supportedObjectName, String[] indexes, SupportedObjectSchema schema) {
    	// pk is placed first in the index list, and any caller indexes follow it.
    	String[] indexableKeys = new String[]{"pk"};
    	if (null != schema) {
    		// Only number, string and boolean field types are accepted, so a field typed "date"
    		// causes this XSBValidationException.
    		if (!validateSchema(schema)) {
    			throw new XSBValidationException("Schema field types must be boolean, string or number");
    		}
        	//We must have a pk value in the schema
        	if (null == schema.getPk() || schema.getPk().isEmpty()) {
        		// getSchema searches for pk equal to the collection name, so defaulting pk to the
        		// schema name lets the schema be found when that name matches supportedObjectName.
        		schema.setPk(schema.getName());
        	}
        	JSONObject jsonObject = JSONObject.fromObject(schema);
        	// Goes through the "ssschema" branch of createCatalogObject, which stores the
        	// serialized schema bean unchanged.
        	createCatalogObject("ssschema", jsonObject.toString());
    	}
    	Map<String, Object> map = new HashMap<String, Object>();
    	// Example: indexes {"a","b"} gives {"pk","a","b"}; with null indexes only {"pk"} is
    	// registered.
    	map.put(supportedObjectName, ArrayUtils.addAll(indexableKeys, indexes));
   		getCatalogOp().setOptions(map);
    }

    /**
     * {@inheritDoc}
     * @throws XSBInvalidSupportedObjectTypeException
     */
    @Override
    public void updateCatalogObject(String supportedObject, String jsonFilterData, Map<String, Object> valueToSet) throws XSBValidationException {

    	// The filter is parsed before the collection name is checked, so a malformed filter can
    	// fail before an unknown name is reported.
    	FilterCriteria filterCriteria = processFilter(jsonFilterData, null, getSchema(supportedObject));
    	List<String> supportedObjectList = getSupportedObjects();

        if (supportedObjectList.contains(supportedObject)) {
        	String schema = getSchema(supportedObject);
        	// The converted copy is what gets written; the caller's map is left unchanged.
        	Map<String, Object> values = processValuesToSet(valueToSet, schema);
            // true marks an update: required fields are skipped and readOnly fields are rejected.
            // validate turns each value into a string, so a raw "5" and a converted 5.0 pass the
            // same number checks.
            if (validate(supportedObject, valueToSet, getSchema(supportedObject), true)) {
                getCatalogOp().update(supportedObject, filterCriteria, values);
                logger.debug("update: " + supportedObject);
            } else {
                throw new XSBValidationException("Catalog Object Update: Validation Failed");
            }
    	} else {
    		throw new XSBInvalidSupportedObjectTypeException("Unknown SupportedObject specified");
    	}
    }

    @Override
    public Long getTotalRecords(String supportedObject, String jsonFilterData, String copyType) {
        // Counts the records that match the schema-converted filter; no sort data is passed.
        return getCatalogOp().getTotalRecordCount(supportedObject, processFilter(jsonFilterData, null, getSchema(supportedObject)));
    }

    @Override
    public String query(String supportedObject, String jsonFilterData, String jsonSortData, int skipCount, int dataCount) {
        // The sort JSON goes into the same FilterCriteria as its sort keys.
        FilterCriteria filterCriteria = processFilter(jsonFilterData, jsonSortData, getSchema(supportedObject));

        logger.debug("query: " + supportedObject + " : " + jsonFilterData);
        // skipCount and dataCount are passed through as paging bounds.
        return getCatalogOp().query(supportedObject, filterCriteria, skipCount, dataCount);
    }

    @Override
    public List<String> getSupportedObjects() {
    	// Drops the schema collection, so the membership checks in create, update and
    	// deleteSupportedObject never treat "ssschema" as a data collection.
    	List<String> retVal = getCatalogOp().getUniqueObjects();
        retVal.remove("ssschema");
    	return retVal;
    }

    @Override
    public void deleteCatalogObject(String supportedObject, String jsonFilterData) {

       if (null != jsonFilterData) {
           FilterCriteria filterCriteria = processFilter(jsonFilterData, null, getSchema(supportedObject));

           // The collection criteria are cleared before deleting, as deleteSchema also does.
           filterCriteria.setCollectionCriteria(null);
           getCatalogOp().delete(supportedObject, filterCriteria);
           logger.debug("delete catalog object: " + supportedObject);

       } else {
           // A null filter deletes nothing and only logs; removing a whole collection goes through
           // deleteSupportedObject.
           logger.error("delete catalog object: queryParams was null");
       }
    }

    @Override
    public void deleteSupportedObject(String supportedObject) {
    	List<String> supportedObjectList = getSupportedObjects();

        // Unknown names are ignored without an error.
        if (supportedObjectList.contains(supportedObject)) {
        	// A null filter removes the whole collection, and the schema record is removed after
        	// it.
        	getCatalogOp().delete(supportedObject, null);
        	deleteSchema(supportedObject);
            logger.debug("delete supported object: " + supportedObject);
        }
    }

    @Override
    public void deleteCatalog() {
    	// This list comes straight from getUniqueObjects and still contains "ssschema", so the
    	// schema records are deleted along with the data before the catalog itself is removed.
    	List<String> listOfCollections = getCatalogOp().getUniqueObjects();
    	for (String collectionName : listOfCollections) {
    		getCatalogOp().delete(collectionName, null);
    	}

    	getCatalogManager().delete(getCatalogName());
    	disconnect();
    }

    /**
     * {@inheritDoc}
     */
     @Override
	public String getSchema(String supportedObject) {
		 String retVal = null;

			FilterCriteria filterCriteria = new FilterCriteria();
			// Schema records are keyed by pk equal to the collection name, and the query returns
			// at most one record.
			filterCriteria.add("pk", FilterOp.EQUAL, new Object[] { supportedObject });
			String results = getCatalogOp().query("ssschema", filterCriteria, 0, 1);
			// Returns null when there is no match; callers treat null as "no schema", so
			// validation passes and no conversion happens.
			if (null != results && !results.isEmpty()) {
				JSONArray jsonArray = JSONArray.fromObject(results);
				if (jsonArray.size() == 0) {
					return null;
				}
				// Returns the whole schema record, including objectSchema (read by
				// catalogObjectFieldsMap) and flags such as autoGenPk and fieldsMustExistInSchema
				// (read by isSetInSchema).
				retVal = jsonArray.getJSONObject(0).toString();
				logger.debug("getSchema: " + supportedObject + " = " + retVal);
			}

	    return retVal;
	    }

     @Override
	public void updateSchema(String supportedObject, Map<String, Object> valuesToSet) {
		 FilterCriteria filterCriteria = new FilterCriteria();
		 filterCriteria.add("pk", FilterOp.EQUAL, new Object[]{supportedObject});
		 // Any of name, pk or _id rejects the whole update before anything is written; the other
		 // values are not type-checked here.
		 for (final String nonEditable : NON_EDITABLE_SCHEMA_FIELDS) {
			 if (valuesToSet.containsKey(nonEditable)) {
				 throw new XSBValidationException("Specified Schema field is read-only");
			 }
		 }
		 getCatalogOp().update("ssschema", filterCriteria, valuesToSet);
		 logger.debug("updateSchema: " + supportedObject);

	    }

     protected void deleteSchema(String supportedObject) {
    	 FilterCriteria filterCriteria = new FilterCriteria();
		 filterCriteria.add("pk", FilterOp.EQUAL, new Object[] { supportedObject });
		 // Cleared as in deleteCatalogObject, so only the pk match limits the delete.
		 filterCriteria.setCollectionCriteria(null);
		 getCatalogOp().delete("ssschema", filterCriteria);
		 logger.debug("deleteSchema: " + supportedObject);
     }

    @Override
    public void connect(String catalogName, CatalogManager catalogManager, Map<String, Object> params) {
    	// The manager must be stored first because initialize reads it through getCatalogManager.
    	setCatalogManager(catalogManager);
        initialize(catalogName);
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    @Override
    public void disconnect() {

    }

    public String getStats(String catalogName) {
        CatalogStats stats = getCatalogManager().getCatalogStats(catalogName);

        // Returns an empty string when the manager has no stats; otherwise the stats bean is
        // serialized to JSON.
        if (null == stats) {
            return "";
        }
        JSONObject jsonObject = JSONObject.fromObject(stats);
        return jsonObject.toString();
    }


	@Override
	public QueryIterator query(String supportedObjectName, String jsonFilterData, String jsonSortData, String copyType) {
		// This iterator form of query throws on every call; only the paged String query is
		// implemented.
		throw new XSBNotSupportedException();
	}


	@Override
	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		// Throws XSBNotSupportedException on every call.
		throw new XSBNotSupportedException();
	}

    /*
     * Add the pk field to the JSON data and convert the values to the schema types
     */

    private String processJsonObject(String json, String schema) {
        Map<String, JSONObject> schemaPropertyMap = null;
        // autoGenPk defaults to true, so a pk is generated even for collections without a schema.
        boolean autoGenPk = isSetInSchema(schema, "autoGenPk", true);

        if (null != schema) {
            // Without a schema the field map stays null and values are not converted.
            schemaPropertyMap = catalogObjectFieldsMap(JSONObject.fromObject(schema));
        }

        try {
            // Array text is tried first; object text makes json-lib throw JSONException, and the
            // catch parses it as a single object. For example "[{..},{..}]" processes both
            // elements, while "{..}" is handled in the catch.
            JSONArray jsonArray = JSONArray.fromObject(json);

            for (int i = 0; i < jsonArray.size(); i++) {
                processJsonObject( jsonArray.getJSONObject(i), schemaPropertyMap, autoGenPk);
            }
            return jsonArray.toString();

        } catch (JSONException e) {
            JSONObject jsonObject = JSONObject.fromObject(json);
            processJsonObject(jsonObject, schemaPropertyMap, autoGenPk);
            return jsonObject.toString();
        }
    }

    /**
     * JSONObject implements Map, so each parsed object is changed in place and the caller then
     * serializes the modified JSON.
     */
    private void processJsonObject(Map<String, Object> jsonMap, Map<String, JSONObject> schemaPropertyMap, boolean autoGenPk) {
        /*
         * We auto generate the pk field but it can be overridden via explicit definition for
         * non auto generate pks or to enforce uniqueness
         */
        if (autoGenPk && !jsonMap.containsKey("pk")) {
            // A pk the caller supplies is kept; otherwise a random UUID string is added.
            jsonMap.put("pk", UUID.randomUUID().toString());
        }

        if (null != schemaPropertyMap) {
	        // Goes over the schema's fields, including the added pk; convertToObject changes only
	        // string values, so values that are already typed pass through.
	        for (String entry : schemaPropertyMap.keySet()) {
	            Object object = jsonMap.get(entry);
	            jsonMap.put(entry, convertToObject(schemaPropertyMap, entry, object));
	        }
        }
    }

    /*
     * Assemble the FilterCriteria.
     */

    private FilterCriteria processFilter(String jsonFilterData, String jsonSortData, String schema) {

    	FilterCriteria retVal = new FilterCriteria();
    	Map<String, JSONObject> schemaPropertyMap = null;

    	if (null != schema) {
    		schemaPropertyMap = catalogObjectFieldsMap(JSONObject.fromObject(schema));
    	}

    	if (null != jsonFilterData) {
	        // The cast requires the filter text to be a JSON array, e.g.
	        // [{"property":"size","op":...,"value":"5"}].
	        JSONArray jsonFilterArray = (JSONArray) JSONSerializer.toJSON(jsonFilterData);
	        for (int i = 0; i < jsonFilterArray.size(); i++) {
	            JSONObject jsonFilter = jsonFilterArray.getJSONObject(i);
	            String propertyName = jsonFilter.getString(FILTER_PROPERTY);
	            String op = jsonFilter.getString(FILTER_OP);
	            // An array value is converted element by element: ["1","2"] for a number field
	            // that allows decimals becomes {1.0, 2.0}.
	            JSONArray jsonValueArray  = jsonFilter.optJSONArray(FILTER_VALUE);
	            if(jsonValueArray!=null)
	            {
	            	List<Object> list = new ArrayList<>();
	              	for(Object object : jsonValueArray )
		            {
	              		list.add(convertToObject(schemaPropertyMap, propertyName, object));
		            }
	              	retVal.add(propertyName, FilterOp.getFilterOp(op), list.toArray(new Object[list.size()]));
	            }
	            else
	            {
	            	// A single value is read with getString, so a JSON number 5 arrives as "5" and
	            	// is converted back by the schema; without a schema it stays a string.
	            	retVal.add(propertyName, FilterOp.getFilterOp(op), new Object[] {convertToObject(schemaPropertyMap, propertyName, jsonFilter.getString(FILTER_VALUE))});
	            }
	        }
    	}

    	if (null != jsonSortData) {
    		JSONArray jsonSortArray =  (JSONArray) JSONSerializer.toJSON(jsonSortData);
    		// Sort keys are built by the shared utility and passed null as the second argument.
    		retVal.setSortKeys(CatalogProviderUtility.processSort(jsonSortArray, null, ignoreInvalidPropertyNames));
    	}
        return retVal;
    }

    private Object convertToObject(Map<String, JSONObject> schemaPropertyMap, String fieldName, Object value) {
        // Only strings are converted; non-strings, a null field map and fields missing from the
        // schema return the value unchanged.
        if (value instanceof String && null != schemaPropertyMap) {
            JSONObject jsonSchemaProperty = schemaPropertyMap.get(fieldName);

            if (null == jsonSchemaProperty) {
            	return value;
            }

            // A field with no type counts as string, and allowsDecimals defaults to true.
            String type = jsonSchemaProperty.containsKey("type") ?
            		jsonSchemaProperty.getString("type") : "string";

            boolean allowsDecimals = jsonSchemaProperty.containsKey("allowsDecimals") ?
            		jsonSchemaProperty.getBoolean("allowsDecimals") : true;

            try {
	            if ("number".equalsIgnoreCase(type)) {
	            	if (allowsDecimals) {
	            		// "5" becomes 5.0 when decimals are allowed and 5L when they are not;
	            		// "5.5" with allowsDecimals false throws NumberFormatException, which is
	            		// rethrown as XSBValidationException.
	            		return Double.parseDouble((String)value);
	            	}
	            	return Long.parseLong((String)value);
	            } else if ("boolean"
						.equalsIgnoreCase(type)) {
					String booleanString = (String) value;
					// Only true or false, in any letter case, is accepted; "yes" throws
					// XSBValidationException.
					if (!"true".equalsIgnoreCase(booleanString) && !"false".equalsIgnoreCase(booleanString)) {
						throw new XSBValidationException("Invalid Boolean");
					} else {
						return Boolean.parseBoolean(booleanString);
					}
            	}
            } catch (final NumberFormatException e) {
            	throw new XSBValidationException("Invalid Number", e);
            }
        }

        // String-typed fields and unrecognized types fall through unchanged.
        return value;
    }

    private Map<String, Object> processValuesToSet(Map<String, Object> valueMap, String schema) {
    	if (null == schema) {
    		// With no schema the caller's map is returned as it is.
    		return valueMap;
    	}
    	// Works on a copy, and unlike processJsonObject it converts only keys that are present, so
    	// an update never adds fields or a pk.
    	Map<String, Object> retVal = new HashMap<String, Object>(valueMap);

    	Map<String, JSONObject> schemaPropertyMap = catalogObjectFieldsMap(JSONObject.fromObject(schema));

        for (String entry : schemaPropertyMap.keySet()) {
        	if (retVal.containsKey(entry)) {
	            Object object = retVal.get(entry);
	            retVal.put(entry, convertToObject(schemaPropertyMap, entry, object));
        	}
        }
    	return retVal;
    }

    private boolean validate(String supportedObject, String json, String schema, boolean onUpdate) {
        JSONArray jsonArray = null;
        try {
            // Uses the same array-first detection as processJsonObject: object text fails as an
            // array and is wrapped in a one-element array.
            jsonArray = JSONArray.fromObject(json);
        } catch (JSONException e) {
            jsonArray = new JSONArray();
            JSONObject jsonObject = JSONObject.fromObject(json);
            jsonArray.add(jsonObject);
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            // The first invalid element rejects the whole batch, so a multi-record create inserts
            // nothing.
            if (!validate(supportedObject, jsonArray.getJSONObject(i), schema, onUpdate)) {
                return false;
            }
        }
        return true;
    }

    private boolean validate(String supportedObject,  Map<String,Object> valuesToSet, String schema, boolean onUpdate) {
        // With no schema, any data passes.
        if (null == schema || schema.isEmpty()) {
            //don't validate if no schema exists
        	return true;
        }

        // fieldsMustExistInSchema defaults to false, so fields the schema does not describe are
        // skipped instead of rejected.
        boolean strictFields = isSetInSchema(schema, "fieldsMustExistInSchema", false);
        Map<String, JSONObject> schemaPropertyMap = catalogObjectFieldsMap(JSONObject.fromObject(schema));

        //Required fields are only checked on create
        if (!onUpdate && !checkRequiredFields(schemaPropertyMap, valuesToSet)) {
        	logger.error("Required field was not set.");
            return false;
        }

        for (Map.Entry<String, Object> entry :valuesToSet.entrySet()) {
        	String valueKey = entry.getKey();
        	Object objValue = entry.getValue();
            // pk is always present in this map because catalogObjectFieldsMap adds it.
            if (!schemaPropertyMap.containsKey(valueKey)) {
            	if (strictFields) {
            		logger.error("Field not described in schema.");
            		return false;
            	}
                continue;
            }

            JSONObject jsonSchemaProperty = schemaPropertyMap.get(valueKey);
            String value;
            // Values are compared as text: Double 5.0 becomes "5.0" and Boolean.TRUE becomes
            // "true".
            if (objValue instanceof Number) {
            	value = String.valueOf((Number)objValue);
            } else if (objValue instanceof Boolean) {
            	value = Boolean.toString((Boolean)objValue);
            } else {
            	value = objValue.toString();
            }

            // readOnly is checked only on update, so a read-only field can be set when the record
            // is created.
            if (onUpdate && jsonSchemaProperty.containsKey("readOnly") &&
            		jsonSchemaProperty.getBoolean("readOnly")) {
            		logger.error("Failure to update read only field.");
            		return false;
            }

            // Fields typed string, or with no type, accept any value; only boolean and number
            // fields are checked.
            if (jsonSchemaProperty.containsKey("type")) {
                String propertyType = jsonSchemaProperty.getString("type");
                if ("boolean".equalsIgnoreCase(propertyType)) {
                    if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                        return false;
                    }
                } else if ("number".equalsIgnoreCase(propertyType)) {
                    // Number checks use the field's allowsDecimals and its minValue and maxValue
                    // bounds.
                    if (!isValidNumber(value, jsonSchemaProperty)) {
						return false;
					}
                }
            }
        }
        return true;
    }

    private boolean checkRequiredFields(Map<String, JSONObject> jsonSchemaPropertyMap, Map<String, Object> valuesToSet) {
    	// A required field passes as long as its key is present, whatever its value is.
    	for (Map.Entry<String, JSONObject> entry : jsonSchemaPropertyMap.entrySet()) {
    		JSONObject schema = entry.getValue();
    		if (schema.containsKey("required") && schema.getBoolean("required") &&
    				!valuesToSet.containsKey(entry.getKey())) {
    			return false;
            }
    	}
    	return true;
    }

    private boolean isValidNumber(String stringValue, JSONObject jsonSchemaProperty) {

    	// Example: with allowsDecimals false, "5.0" fails Long.parseLong and returns false; "7"
    	// with minValue "10" returns false.
    	boolean allowsDecimals = true;

        if (jsonSchemaProperty.containsKey("allowsDecimals")) {
            allowsDecimals = jsonSchemaProperty.getBoolean("allowsDecimals");
        }

        try {
        	if (allowsDecimals) {
        		Double value = Double.parseDouble(stringValue);
        		if (jsonSchemaProperty.containsKey("minValue")) {
        			if (value < Double.parseDouble(jsonSchemaProperty.getString("minValue"))) {
        				logger.error("Field of type number is less than schema minValue");
        				return false;
        			}
        		}

        		if (jsonSchemaProperty.containsKey("maxValue")) {
        			if (value > Double.parseDouble(jsonSchemaProperty.getString("maxValue"))) {
        				logger.error("Field of type number is greater than schema maxValue");
        				return false;
        			}
        		}
        	} else {
        		Long value = Long.parseLong(stringValue);
        		if (jsonSchemaProperty.containsKey("minValue")) {
        			// Bounds are parsed with the same type as the value, so a bound that fails to
        			// parse is caught below and also returns false.
        			if (value < Long.parseLong(jsonSchemaProperty.getString("minValue"))) {
        				logger.error("Field of type number is less than schema minValue");
        				return false;
        			}
        		}

        		if (jsonSchemaProperty.containsKey("maxValue")) {
        			if (value > Long.parseLong(jsonSchemaProperty.getString("maxValue"))) {
        				logger.error("Field of type number is greater than schema maxValue");
        				return false;
        			}
        		}
        	}
        } catch (final NumberFormatException e) {
        	logger.error("Invalid value specified for field of type number.");
        	return false;
        }

        return true;
    }

    private boolean validateSchema(SupportedObjectSchema schema) {
    	// A schema with no field map passes; type names are compared without regard to letter
    	// case.
    	Map <String, SupportedObjectField> fields = schema.getObjectSchema();
    	if (null != fields) {
	    	for (Map.Entry <String, SupportedObjectField> entry : fields.entrySet()) {
	    		SupportedObjectField field = entry.getValue();
	    		if (!"number".equalsIgnoreCase(field.getType()) && !"string".equalsIgnoreCase(field.getType()) && !"boolean".equalsIgnoreCase(field.getType())) {
	    			return false;
	    		}
	    	}
    	}
    	return true;
    }

     /*
      * Create the schema collection if it does not exist yet.
      */

     private void initSchema() {
    	 List<String> supportedObjectList = getCatalogOp().getUniqueObjects();

    	 // Registers "ssschema" with only the pk index and no schema of its own, so
    	 // getSchema("ssschema") finds nothing and schema records skip validation.
    	 if (!supportedObjectList.contains("ssschema")) {
    		 createSupportedObject("ssschema", null, null);
    	 }
     }

     private void createCatalog(String name) {
    	 CatalogDTO dto = new CatalogDTO();
    	 dto.setName(name);
    	 // New catalogs are created with the VERSIONS type.
    	 dto.setCatalogType(CatalogType.VERSIONS);
    	 getCatalogManager().add(dto);
     }

     @SuppressWarnings("unchecked")
     private Map<String, JSONObject> catalogObjectFieldsMap(JSONObject jsonData)  {
         // Returns the schema record's objectSchema object as the field map and adds the pk
         // descriptor to it, replacing any declared pk; the schema is re-parsed on each call, so
         // the stored text is not changed.
         JSONObject jsonSchema = (JSONObject) jsonData.get("objectSchema");
         jsonSchema.put("pk", DB_PRIMARY_KEY_SCHEMA);
         return jsonSchema;
     }


    private void initialize(String catalogName) {
        setCatalogName(catalogName);

        try {
            // A missing catalog is created and then looked up again, so connect works on both new
            // and existing catalog names.
            catalogOp = getCatalogManager().getCatalogProvider(catalogName);
        } catch (XSBRecordDoesNotExistException e) {
        	createCatalog(catalogName);
		    catalogOp = getCatalogManager().getCatalogProvider(catalogName);
        }

        // This DTO is used only in the log line.
        CatalogDTO cDTO = getCatalogManager().get(catalogName);
        // Runs after catalogOp is set because initSchema reads the collection list through it.
        initSchema();
        logger.info("GenericCatalogProviderImpl  - Database Name :" + catalogName
                + " Type : " + cDTO.getCatalogType());
    }


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAggregation(String supportedObject, String requestJson, String jsonFilterData) {

		// The schema is looked up so that filter values are converted before the aggregation runs.
		Aggregation aggr = createAggregation(requestJson, jsonFilterData, getSchema(supportedObject));
		return getCatalogOp().getAggregationResult(supportedObject, aggr);
	}

	/*
	 * Assemble the Aggregation from the request json.
	 */

	 private Aggregation createAggregation(String requestJson, String jsonFilterData, String schema) {
    	Aggregation aggr = new Aggregation();
    	JSONObject jsonRequest =  (JSONObject) JSONSerializer.toJSON(requestJson);

    	//Get the filter
    	FilterCriteria filterCriteria = processFilter(jsonFilterData, null, schema);
		// The aggregation filter is limited to BASEONLY collection criteria, the same setting
		// getDistinct uses.
		filterCriteria.setCollectionCriteria(FilterCriteria.CollectionCriteria.BASEONLY);

    	//Get Aggregate Ops
    	if (!jsonRequest.containsKey("op")) {
    		// A request without "op" produces null, which getAggregationResult then receives.
    		return null;
    	}
    	List<AggregateOp> aggrOpList = processAggregateOp(jsonRequest.getJSONArray("op"));
    	aggr.setOperations(aggrOpList);

    	//Get Group fields
    	if (jsonRequest.containsKey("group")) {
    		aggr.setGroupFields(processGroup(jsonRequest.getJSONArray("group")));
    	}

    	//Get Sort fields
    	if (jsonRequest.containsKey("sort")) {
    		aggr.setSortKeys(CatalogProviderUtility.processSort(jsonRequest.getJSONArray("sort"), null, ignoreInvalidPropertyNames));
		}

    	//Get Recordlimit
    	if (jsonRequest.containsKey("recordlimit")) {
    		// group, sort, recordlimit and skipcount are optional; keys that are absent leave the
    		// Aggregation's own defaults.
    		aggr.setRecordLimit(jsonRequest.getLong("recordlimit"));
    	}

    	//Get skipcount
    	if (jsonRequest.containsKey("skipcount")) {
    		aggr.setSkipCount(jsonRequest.getLong("skipcount"));
    	}

    	//Set the filter
    	aggr.setFilterCriteria(filterCriteria);
    	return aggr;
    }

    private List<AggregateOp> processAggregateOp(JSONArray jsonArray) {
    	List<AggregateOp> retList = new ArrayList<AggregateOp>();
    	for (int i = 0; i < jsonArray.size(); i++) {

    		JSONObject jsonObject =  jsonArray.getJSONObject(i);
    		AggregateOp op = new AggregateOp();
    		op.setFieldName(jsonObject.getString("fieldname"));
            // The operation name is upper-cased and matched with valueOf, so a name that is not an
            // AggregateOpType constant throws IllegalArgumentException.
            op.setOperationType(AggregateOp.AggregateOpType.valueOf(jsonObject.getString("operation").toUpperCase()));
    		op.setOutputFieldName(jsonObject.getString("outputname"));
    		retList.add(op);
    	}
    	return retList;
    }

	@Override
	public List getDistinct(String catalogObjectName, String fieldName, String jsonFilterData) {

		FilterCriteria filterCriteria = processFilter(jsonFilterData, null, getSchema(catalogObjectName));
		// Returns the distinct values of one field as strings, over BASEONLY collection criteria
		// and the schema-converted filter.
		return getCatalogOp().getDistinctRecords(catalogObjectName, fieldName, CollectionCriteria.BASEONLY, filterCriteria, String.class);
	}

	private List<String> processGroup(JSONArray jsonArray) {
		List<String> retVal = new ArrayList<String>();

		@SuppressWarnings("unchecked")
		List<String> jsonList = (List<String>) jsonArray;
		for (String name : jsonList) {
			retVal.add(name);
		}
		return retVal;
	}

    private boolean isSetInSchema(String schema, String property, boolean defaultValue) {
    	 boolean retVal = defaultValue;

		 if (null != schema && !schema.isEmpty()) {
			 JSONObject jsonSchema = JSONObject.fromObject(schema);
			 // getBoolean reads the flag from the top level of the schema record; a missing key
			 // keeps the default.
			 retVal = jsonSchema.containsKey(property) ? jsonSchema.getBoolean(property) : defaultValue;
		 }
		 return retVal;
    }

	/**
	 * {@inheritDoc}
	 */
    public String getSecurityFilterCriteria(String sessionId, String supportedObject)
    {
    	// Returns null, so this provider adds no security filter.
    	return null;
    }


	@Override
	public Long[] condenseCatalogByJobSession(String jobId, Set<String> objTypes, Long currentJobSessionId, SessionIdentifier userSessionId,
	        int instancesToKeep, int noOfDays) {
		// Returns null without condensing anything.
		return null;
	}

}
