/*
 * Stores and queries nodes, relationships, relationship records and RBAC path-to-id entries in a
 * generic catalog named Association, and creates that catalog at startup if it is absent. Writes
 * go through add, which validates each object and sets its primary key before inserting it. An
 * RBAC path is inserted only when its key is not already stored. Reads turn JSON filter and sort
 * strings into a FilterCriteria and pass it to the catalog provider with a blank DTO of the
 * requested kind. getNodeRelationship joins relationship records with their node objects, and
 * processAssociation hands whole requests to an AssociationLinkAssembler that calls back into this
 * class.
 */
package com.melrotra.dp.xsb.association.impl;

import com.melrotra.dp.xsb.api.commons.association.AssociationRequest;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.AssociationResponseBuilder;
import com.melrotra.dp.xsb.association.Node;
import com.melrotra.dp.xsb.association.NodeRelationship;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.association.Relationship;
import com.melrotra.dp.xsb.association.RelationshipData;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProviderUtility;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidFilterException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class AssociationImpl implements Association, ApplicationContextAware {
	private final static Logger logger = LoggerFactory
			.getLogger(AssociationImpl.class);

	private static final String PK = "pk";
	private static final String NAME = "name";
	public static final String FILTER_OP = "op";
	public static final String FILTER_VALUE = "value";
	public static final String FILTER_PROPERTY = "property";
	/**
	 * For example, a node named web of type vm with unique id 7 gets the key web-vm-7.
	 */
	private static final String NODE_PK = "{0}-{1}-{2}";  //NODE_NAME-NODE_TYPE-NODE_UNIQUE_ID
	private static final String INVALID_VALUE_ERROR = "%s - has invalid value %s";
	private static final String CATALOG_NAME = "Association";
	private static final String CATALOG_DB_NAME = "Association";

	private CatalogManager catalogManager;
	/**
	 * Stays null until initialize runs, and every read and write goes through it.
	 */
	private CatalogOperations catalogOp = null;
	/**
	 * Shared by all instances in the JVM, so keys from nextRelationshipKey do not repeat within
	 * one process, even across instances.
	 */
	private static final AtomicLong lastRelationshipKey = new AtomicLong();

	/**
	 * Returns the current time in milliseconds, or one more than the last key if the clock has not
	 * passed it. With last key 1000 and clock 1000 it returns 1001, and with clock 1005 it returns
	 * 1005. The compare-and-set loop retries when another thread issued a key in between, so
	 * concurrent callers each get a distinct value.
	 */
	private static long nextRelationshipKey() {
		long prev;
		long next;
		do {
			prev = lastRelationshipKey.get();
			next = Math.max(System.currentTimeMillis(), prev + 1);
		} while (!lastRelationshipKey.compareAndSet(prev, next));
		return next;
	}

	public CatalogManager getCatalogManager() {
		return catalogManager;
	}

	@Autowired
	public void setCatalogManager(CatalogManager catalogManager) {
		this.catalogManager = catalogManager;
	}

	@PostConstruct
	public void initialize() {
		try {
			catalogOp = getCatalogManager().getCatalogProvider(CATALOG_NAME);
		} catch (XSBRecordDoesNotExistException e) {
			CatalogDTO cDTO = new CatalogDTO();
			cDTO.setName(CATALOG_NAME);
			cDTO.setCatalogType(CatalogDTO.CatalogType.GENERIC);
			getCatalogManager().add(cDTO);
			catalogOp = getCatalogManager().getCatalogProvider(CATALOG_NAME);
		}
		catalogOp.setOptions(initIndexes());
	}

	@Override
	public void update(DTOBase obj, String jsonFilterData,
			Map<String, Object> valueToSet) {

	}

	/**
	 * Maps each DTO's simple class name to its indexed fields: Node on pk and name, and PathToID
	 * on pk, parentPk and childPk. Relationship and RelationshipData get no entry.
	 */
	protected Map<String, Object> initIndexes() {
		/*
		 * Node - Index - Name PK (Name-Type-UniqueID)
		 */
		Map<String, Object> hIndexMap = new HashMap<String, Object>();
		String[] index = { PK, NAME };
		hIndexMap.put(Node.class.getSimpleName(), index);
		
		/*RBAC path to id
		 */
		String[] indexForPathToID = { PK,"parentPk","childPk" };
		hIndexMap.put(PathToID.class.getSimpleName(), indexForPathToID);
		return hIndexMap;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {

	}

	/**
	 * Returns an empty instance that only tells the catalog which record kind to query or delete.
	 * A kind with no case yields null.
	 */
	private DTOBase getDTOBase(ASSOCIATIONOBJECT objectType) {
		switch (objectType) {
		case NODE:
			return new Node();
		case RELATIONSHIP:
			return new Relationship();
		case NODERELATIONSHIP:
			return new RelationshipData();
		case RBACPATHTOID:
			return new PathToID();
		}
		return null;
	}

	/**
	 * For RBAC paths the primary key is looked up first. An existing record is returned as it is,
	 * without an insert. Only a new record gets a pathID from the catalog manager's PathToID
	 * sequence. Other kinds are always inserted and returned as passed in.
	 */
	private DTOBase addToCatalog(ASSOCIATIONOBJECT objectType, DTOBase objectData) {
		if ( ASSOCIATIONOBJECT.RBACPATHTOID == objectType){
			//check if RBAC path is already present or not
			DTOBase base = queryForObject(objectType,"pk",objectData.getPrimaryKey());
			if (base == null){
				base = objectData;
				((PathToID)base).setPathID(this.getCatalogManager().getNextUniqueId(PathToID.class.getSimpleName()));
				catalogOp.insert(base);
			}
			return base;
		}
		catalogOp.insert(objectData);
		return objectData;
	}
	
	/**
	 * Each case either returns true after setting the primary key where needed, or throws
	 * XSBException when the object's class does not match the kind. RBAC paths keep the key the
	 * caller set. The false result is reached only when no case matches.
	 */
	private boolean validateObject(ASSOCIATIONOBJECT objectType,DTOBase objectData) {
		boolean bResult = false;
		switch (objectType) {
		case NODE:
			if (objectData instanceof Node) {
				Node nd = (Node) objectData;
				throwExceptionIfInvalid("Name", nd.getName());
				nd.setPrimaryKey(MessageFormat.format(NODE_PK,
					nd.getName(), nd.getType(), nd.getUniqueid()));
			    return true;
			} else {
				throw new XSBException("Invalid object type");
			}
		case RELATIONSHIP:
			if (objectData instanceof Relationship) {
				Relationship nd = (Relationship) objectData;
				throwExceptionIfInvalid("Name", nd.getName());
				nd.setPrimaryKey(nd.getName());
				return true;
			} else {
				throw new XSBException("Invalid object type");
			}
		case NODERELATIONSHIP:
			if (objectData instanceof RelationshipData) {
				RelationshipData nd = (RelationshipData) objectData;
				throwExceptionIfInvalid("NodeId", nd.getInNode());
				throwExceptionIfInvalid("RelationshipName", nd.getrName());
				// The key is the current time in milliseconds, raised past the last key issued
				// so that two records validated in the same millisecond get distinct keys.
				nd.setPrimaryKey(nextRelationshipKey()+"");
				return true;
			} else {
				throw new XSBException("Invalid object type");
			}
		case RBACPATHTOID:
			if (objectData instanceof PathToID) {
				PathToID nd = (PathToID) objectData;
				throwExceptionIfInvalid("PrimaryKey", nd.getPrimaryKey());
				throwExceptionIfInvalid("parentPk", nd.getParentPk());
				throwExceptionIfInvalid("childPk", nd.getChildPk());
				return true;
			} else {
				throw new XSBException("Invalid object type");
			}
		}
		
		return bResult;
	}

	/**
	 * Rejects null, empty and whitespace-only values. A null name, for example, gives the message
	 * "Name - has invalid value null".
	 */
	private void throwExceptionIfInvalid(String fieldName, String value) {
		if (null == value || value.trim().length() == 0) {
			throw new XSBInvalidParameterException(String.format(
					INVALID_VALUE_ERROR, fieldName, value));
		}
	}

	@Override
	public List<? extends DTOBase> get(ASSOCIATIONOBJECT objectType,
			String jsonFilterData, String jsonSortData, int skipCount,
			int dataCount) {
		// skipCount and dataCount pass straight to the catalog for paging.
		return catalogOp.query(getDTOBase(objectType), processFilter(
				jsonFilterData, jsonSortData), skipCount, dataCount);
	}

	@Override
	public DTOBase add(ASSOCIATIONOBJECT objectType,
			DTOBase objectData) {
		// Validation must come first, because it sets the primary key that addToCatalog inserts
		// under or, for RBAC paths, looks up.
		validateObject(objectType,objectData);
		return addToCatalog(objectType,objectData);
			}

	/**
	 * Each filter entry needs property and op strings. An array value becomes a String[] for the
	 * operator, and any other value is read as a single string. Null filter or sort data leaves
	 * that part of the criteria empty.
	 */
	protected FilterCriteria processFilter(String jsonFilterData,
			String jsonSortData) {
		FilterCriteria retVal = new FilterCriteria();
		/** Process Filters */
		if (null != jsonFilterData) {
			// Filter Example => [{ "op": "IN", "value": ["John", "Bob"],
			// "property": "first_name" }]
			JSONArray jsonFilterArray;
			// Filter text that parses to a JSON object instead of an array fails this cast and is
			// rethrown as XSBInvalidFilterException.
			try {
				jsonFilterArray = (JSONArray) JSONSerializer
						.toJSON(jsonFilterData);
			} catch (java.lang.ClassCastException e) {
				throw new XSBInvalidFilterException("Invalid Filter", e);
			}

			for (int i = 0; i < jsonFilterArray.size(); i++) {
				JSONObject jsonFilter = jsonFilterArray.getJSONObject(i);
				String propertyName = jsonFilter.getString(FILTER_PROPERTY);
				String op = jsonFilter.getString(FILTER_OP);

				JSONArray jsonValueArray = jsonFilter
						.optJSONArray(FILTER_VALUE);
				if (jsonValueArray != null) {
					// Array of Values found
					Collection c = JSONArray.toCollection(jsonValueArray,
							String.class);
					String[] strArray = new String[] {};
					retVal.add(propertyName,
							FilterCriteria.FilterOp.getFilterOp(op),
							c.toArray(strArray));
				} else {
					// Single value
					retVal.add(propertyName,
							FilterCriteria.FilterOp.getFilterOp(op),
							new Object[] { jsonFilter
									.getString(FILTER_VALUE) });
				}
			}
		}
		if (null != jsonSortData) {
			// The sort string has no such wrapping, so a non-array sort value surfaces as a
			// ClassCastException.
			JSONArray jsonSortArray = (JSONArray) JSONSerializer
					.toJSON(jsonSortData);
			retVal.setSortKeys(CatalogProviderUtility.processSort(
					jsonSortArray, null, false));
		}
		return retVal;
	}

	/**
	 * Returns the value field as a string, or null after an info log when it cannot be read.
	 */
	protected String getStringValue(JSONObject jsonObject) {
		String FILTER_VALUE = "value";
		String retValue = null;

		try {
			retValue = jsonObject.getString(FILTER_VALUE);
		} catch (JSONException e) {
			logger.info("Invalid filter specification");
		}
		return retValue;
	}

	/**
	 * Builds criteria holding a single equality test, key equals value.
	 */
	private FilterCriteria getFilterCriteria(String key, String value) {
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add(key, FilterCriteria.FilterOp.EQUAL,
				new Object[] { value });
		return filterCriteria;
	}

	@Override
	public void remove(ASSOCIATIONOBJECT objectType, String objectId) {
		// Deletes by the catalog's _id field, not by the primary key set in validateObject.
		catalogOp.delete(getDTOBase(objectType),
				getFilterCriteria("_id", objectId));
	}

	@Override
	public void remove(ASSOCIATIONOBJECT objectType, FilterCriteria filterCriteria) {
		catalogOp.delete(getDTOBase(objectType), filterCriteria);
	}

	@Override
	public List<String> getRelationshipforNode(String nodeId) {
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add("inNode", FilterCriteria.FilterOp.EQUAL,
				new Object[] { nodeId });
		// Collects the distinct rName values among relationship records whose inNode equals
		// nodeId, then copies them into a new list.
		List<String> records = catalogOp.getDistinctRecords(getDTOBase(ASSOCIATIONOBJECT.NODERELATIONSHIP).getClass().getSimpleName(), 
				"rName", FilterCriteria.CollectionCriteria.BASEONLY, filterCriteria, String.class);
		List<String> result = new ArrayList<String>();
		for (int i =0;i<records.size();i++){
			result.add(records.get(i));
		}
		return result;
	}

	@Override
	public DTOBase get(ASSOCIATIONOBJECT objectType, String objectId) {
		return queryForObject(objectType,"_id",objectId);
	}

	/**
	 * Fetches at most one record (skip 0, count 1) where key equals objectId, and returns it, or
	 * null when nothing matches.
	 */
	private DTOBase queryForObject(ASSOCIATIONOBJECT objectType,String key,String objectId) {
		
		List objResult = catalogOp.query(getDTOBase(objectType),
				getFilterCriteria(key, objectId),0,1);
		if (objResult != null && objResult.size() > 0){
			return (DTOBase)objResult.get(0);
		}
		return null;
	}
	
	@Override
	public NodeRelationship getNodeRelationship(String jsonFilterData,
			String jsonSortData, int skipCount, int dataCount) {
		// Returns null when the query finds nothing. The in-node object is loaded from the first
		// record's inNode only. Each record is copied into a new RelationshipData holding rName,
		// relatedData and relatedNode, plus the related Node loaded by _id when relatedNode is
		// set, which costs one extra query per record.
		List objResult = get(ASSOCIATIONOBJECT.NODERELATIONSHIP,jsonFilterData,jsonSortData,skipCount,dataCount);
		if (objResult != null && objResult.size() > 0){
			NodeRelationship response = new NodeRelationship();
			List<RelationshipData> relationshipData = new ArrayList<RelationshipData>();
			for ( int i = 0; i< objResult.size(); i++){
				RelationshipData inData = (RelationshipData)objResult.get(i);
				if (i == 0)
					response.setInNodeObject((Node)get(ASSOCIATIONOBJECT.NODE, inData.getInNode()));
				RelationshipData outData = new RelationshipData();
				outData.setrName(inData.getrName());
				outData.setRelatedData(inData.getRelatedData());
				outData.setRelatedNode(inData.getRelatedNode());
				if (inData.getRelatedNode() != null)
					outData.setRelatedNodeObject((Node)get(ASSOCIATIONOBJECT.NODE, inData.getRelatedNode()));
				relationshipData.add(outData);
				
			}
			response.setRelationshipData(relationshipData);
			return response;
		}
		return null;
	}

	@Override
	public String processAssociation(String inputJSON) {
		// Parses the JSON into a request, then follows the same path as the request overload.
		return processAssociation(AssociationLinkAssembler
				.getAssociationRequest(inputJSON));
	}

	@Override
	public String processAssociation(AssociationRequest request) {
		// Each call creates a new assembler with this class as its provider and returns its result
		// as a string.
		AssociationLinkAssembler assembler = new AssociationLinkAssembler();
		assembler.setProvider(this);
		return assembler.processRequest(request).toString();
	}

	@Override
	public AssociationResponseBuilder getAssociationResponseBuilder() {
		// Each call returns a new builder wired to this class.
		AssociationResponseBuilderImpl builder = new AssociationResponseBuilderImpl();
		builder.setProvider(this);
		return builder;
	}

	@Override
	public DTOBase addRBACPathToId(String parentPk, String childPK,
			String path) {
		// The path becomes the primary key, cut to its first 1000 characters, so a 1500-character
		// path is stored under its first 1000. Two paths that share those 1000 characters resolve
		// to the same record through the lookup in addToCatalog. A null path stays null, and
		// validateObject rejects it.
		PathToID pathObject = new PathToID();
		// primary key is limited to 1000 characters
		if (path != null && path.length() > 1000 ){
			logger.info("Trimming  RBAC Path :" + path);
			pathObject.setPrimaryKey(path.substring(0,1000));
		}
		else
			pathObject.setPrimaryKey(path);
		pathObject.setParentPk(parentPk);
		pathObject.setChildPk(childPK);
		return add(ASSOCIATIONOBJECT.RBACPATHTOID, pathObject);

	}
	
	@Override
	public QueryIterator getIterator(ASSOCIATIONOBJECT objectType,
			String jsonFilterData, String jsonSortData) {
		// Uses the same filter and sort handling as the paged get, but returns an iterator over
		// all matches.
		return catalogOp.query(getDTOBase(objectType),
				 processFilter(jsonFilterData,jsonSortData));
	}
}
