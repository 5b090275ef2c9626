package com.melrotra.dp.xsb.catalog.catalogprovider.system.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.system.SystemCatalogProvider;
import com.melrotra.dp.xsb.commons.XSBValidationException;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.Schema;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This service is responsible for managing schema and catalog information
 * within the system.
 */
public class SystemCatalogProviderImpl extends BaseCatalogProvider implements SystemCatalogProvider,
		ApplicationContextAware {

	/** Comment field in schema */
	private static final String COMMENT = "comment";

	/** Json Schema field in schema */
	private static final String JSON_SCHEMA = "jsonSchema";

	/** Schema object type */
	private static final String SCHEMA = "schema";

	/** Object name */
	private static final String OBJECT_NAME = "objectName";

	/** catalog name */
	private static final String CATALOG_NAME = "catalogName";

	/** Schema version */
	private static final String VERSION = "version";

	private static final Logger logger = LoggerFactory.getLogger(SystemCatalogProviderImpl.class);

	/** Schema sessionId */
	private static final String SESSION_ID = "sessionId";
	/** Name */
	private static final String NAME = "name";
	/** Primary key */
	private static final String PK = "pk";

	private static final String PROVIDER_NODE_ID = "providerNodeId";

	private static final String PK_FORMAT = "{0}_{1}_{2}";

	/**
	 * Constructor.
	 */
	public SystemCatalogProviderImpl() {
		logger.info("SystemCatalogProviderImpl  CTR");
	}

	@Override
	public void createCatalogObject(String supportedObject, String jsonObject) {
		insertSchema(supportedObject, jsonObject);
	}

	/**
	 * Parses the schema, fills in a missing primary key and session id, and
	 * inserts it.
	 * 
	 * @param jsonObject
	 */
	private void insertSchema(String supportedObject, String jsonObject) {
		// The input must be a JSON object; JSON array text fails this cast.
		JSONObject jsonRetVal = (JSONObject) JSONSerializer.toJSON(jsonObject);

		// Rejects when the required fields are missing or the type is absent from the
		// supported-objects map; both must hold for the insert to continue.
		if (!schemaIsValid(jsonRetVal) || !getSupportedObjectsMap().containsKey(supportedObject)) {
			throw new XSBValidationException();
		}

		/** Building primary key */
		if (!jsonRetVal.containsKey(PK)) {
			// Builds "catalogName_objectName_name", e.g. "sys", "orders", "cust" gives
			// "sys_orders_cust". A missing catalogName or objectName throws NullPointerException,
			// while a missing name is rendered as "null". A numeric name is formatted by
			// MessageFormat with locale grouping, so 1234 may become "1,234".
			String pkValue = MessageFormat.format(PK_FORMAT, jsonRetVal.get(CATALOG_NAME).toString(), jsonRetVal
					.get(OBJECT_NAME).toString(), jsonRetVal.get(NAME));
			jsonRetVal.put(PK, pkValue);
		}

		/** Session id */
		if (!jsonRetVal.containsKey(SESSION_ID)) {
			// Defaults to the current epoch milliseconds so the value always parses as a long
			// below.
			jsonRetVal.put(SESSION_ID, System.currentTimeMillis());
		}

		dtoSchemaInsert(supportedObject, jsonRetVal);
	}

	/**
	 * Creates a Schema object and insert into the catalog.
	 * 
	 * @param jsonRetVal
	 */
	private void dtoSchemaInsert(String supportedObject, JSONObject jsonRetVal) {

		Schema schemaDto = new Schema();
		// String.valueOf turns an absent field into the text "null" rather than a null reference.
		schemaDto.setName(String.valueOf(jsonRetVal.get(NAME)));

		// Comment is optional, so it is set only when present.
		if (jsonRetVal.containsKey(COMMENT)) {
			schemaDto.setComment(String.valueOf(jsonRetVal.get(COMMENT)));
		}

		schemaDto.setCatalogName(String.valueOf(jsonRetVal.get(CATALOG_NAME)));
		schemaDto.setObjectName(String.valueOf(jsonRetVal.get(OBJECT_NAME)));
		schemaDto.setVersion(String.valueOf(jsonRetVal.get(VERSION)));
		schemaDto.setJsonSchema(String.valueOf(jsonRetVal.get(JSON_SCHEMA)));
		// A sessionId that is not numeric throws NumberFormatException here.
		schemaDto.setSessionId(Long.parseLong(String.valueOf(jsonRetVal.get(SESSION_ID))));
		schemaDto.setPrimaryKey(String.valueOf(jsonRetVal.get(PK)));

		getCatalogOp().insert(schemaDto);

	}

	/**
	 * Validates if the required fields are present in the schema.
	 * 
	 * @param jsonObject
	 * @return true if all required fields are present
	 */
	private boolean schemaIsValid(JSONObject jsonObject) {

		if (jsonObject.containsKey(NAME) && jsonObject.containsKey(CATALOG_NAME) && jsonObject.containsKey(OBJECT_NAME)
				&& jsonObject.containsKey(VERSION) && jsonObject.containsKey(JSON_SCHEMA)) {
			return true;
		}
		return false;
	}

	@Override
	public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {

		// Only builds the DTO; nothing is stored here.
		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}

	@Override
	protected Map<String, Object> initIndexes() {
		Map<String, Object> hIndexMap = new HashMap<String, Object>();

		// Index fields for the Schema type, keyed by its simple class name.
		String[] schema = new String[] { PK, NAME, SESSION_ID, VERSION, CATALOG_NAME, OBJECT_NAME, PROVIDER_NODE_ID };
		hIndexMap.put(Schema.class.getSimpleName(), schema);

		return hIndexMap;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

	}

	public void init(Map<String, Object> params) {
		// "system" must match the catalog name looked up in getCatalogProperties and
		// setCatalogProperties.
		initialize(params, "system", CatalogDTO.CatalogType.VERSIONS);
	}

	@Override
	protected void initSupportedTypes() {
		addSupportedObject("schema", Schema.class);
	}

	@Override
	public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
		return null;
	}

	public void condenseLuceneSearchBySession(Long[] sessionsToDelete) {

	}

	@Override
	public Map<String, Object> getCatalogProperties() {
		return getCatalogManager().get("system").getOptions();
	}

	@Override
	public void setCatalogProperties(Map<String, Object> properties) {
		CatalogDTO dto = getCatalogManager().get("system");
		// Replaces the whole options map rather than merging into it.
		dto.setOptions(properties);
		getCatalogManager().update(dto);
		
	}

}
