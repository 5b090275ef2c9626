/*
 * Shared MongoDB plumbing for catalog operations: it turns FilterCriteria into either raw query
 * Documents or Spring Criteria, runs inserts, saves, counts and aggregations through the injected
 * MongoOperations, and renders cursor results as JSON array strings, maps or DTO lists. Write
 * paths first call the optional FileStorageListener through checkForSpace, then wrap driver and
 * Spring errors as XSBDuplicateRecordException or XSBDAOException. Document ids are moved between
 * "_id" and "Alt_id" when results are copied into another collection, and moved back when they are
 * read out again. Ids handed out with a "_" suffix are cut back to the plain ObjectId before they
 * are queried. Aggregation $group, $limit and $skip stages are built from an Aggregation
 * description; sharding is requested only when a collection is created with a "Sharding" option.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoWriteException;
import com.mongodb.WriteConcernException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.catalog.catalogmanager.AggregateOp;
import com.melrotra.dp.xsb.catalog.catalogmanager.Aggregation;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.DateRange;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterOp;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterValue;
import com.melrotra.dp.xsb.catalog.catalogmanager.SortKey;
import com.melrotra.dp.xsb.catalog.catalogmanager.SortKey.SortOrder;
import com.melrotra.dp.xsb.catalog.catalogmanager.XSBCatalogInvalidIdException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.bson.BsonArray;
import org.bson.BsonDocumentReader;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.UncategorizedMongoDbException;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MongoConverter;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class CatalogOperationBase {
    private static final Logger logger = LoggerFactory.getLogger(CatalogOperationBase.class);
    /**
     * Optional; when null, checkForSpace does nothing before writes.
     */
    private FileStorageListener listener;
    private MongoOperations mongoOps;

    private MongoConverter mongoConverter;
	public MongoConverter getMongoConverter() {
		return mongoConverter;
	}

	public void setMongoConverter(MongoConverter mongoConverter) {
		this.mongoConverter = mongoConverter;
	}
	
	private MessageSource msgRes;

	public MessageSource getMsgRes() {
		return msgRes;
	}

	public void setMsgRes(MessageSource msgRes) {
		this.msgRes = msgRes;
	}

	/**
	 * Document key that names the stored Java class; read() uses it to pick the concrete type to
	 * convert into. "_class" matches the default key that Spring Data MongoDB writes.
	 */
	private String typeKey = "_class";
    
    public static final String TIME_RANGE_KEY = "sessionId";
    public static final String OP_LTE = "$lte";
    public static final String OP_GTE = "$gte";
    public static final String MONGO_ID = "_id";
    public static final String ALT_MONGO_ID = "Alt_id";
    public static final String MONGO_SUM = "$sum";
    public static final String MONGO_MIN = "$min";
    public static final String MONGO_MAX = "$max";
    public static final String MONGO_GROUP = "$group";
    public static final String MONGO_SORT = "$sort";
    public static final String MONGO_LIMIT = "$limit";
    public static final String MONGO_SKIP = "$skip";
    /**
     * Serves both as the output field name of a COUNT in getProjectionFields and as the value
     * getAggregateOpString returns for COUNT.
     */
    public static final String MONGO_COUNT = "count";
    public static final String MONGO_OPERATOR = "$";
    /**
     * Joins a document id to a prefix in fillDataFromIterator and
     * buildDataFromIteratorWithCollectionName; getMongoIDFromId splits on its first occurrence to
     * recover the id.
     */
    public static final String ID_SEPARATOR = "_";
    public static final String MONGO_FIELD_SEPARATOR = ".";
    /**
     * Message text that createMongoCollection tolerates when another writer has already created
     * the collection.
     */
    public static final String MONGO_ERR_MSG_COLLECTION_EXISTS = "collection already exists"; 
    

	private static final String BRACES_BEGIN = "{";
    private static final String BRACES_END = "}";
    /**
     * MessageFormat pattern for the innermost level of a lookup path; {0} is the last path token
     * and {1} the whole dotted path, which becomes a "$" field reference.
     */
    private static final String VALUE_PATTERN = "\"{0}\": \"${1}\"";
    /**
     * MessageFormat pattern that wraps an already built inner JSON object under the next outer
     * path token.
     */
    private static final String PRE_PATTERN = "\"{0}\": {1}";
    public static final String MONGO_STATS_COUNT = "count";
    public static final String MONGO_STATS_STORAGE = "storageSize";

    public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	/**
	 * Package-private, so only classes in this package can create instances directly.
	 */
	CatalogOperationBase(MongoOperations mongoOps) {
        this.mongoOps = mongoOps;
    } 
    
    /**
     * Method to indicate if user has requested for latest date range only records.
     * @param queryCriteria
     * @return If this is true, we need to query for latest date range only.
     */
    public boolean isLatestDateRangeRequested(Map<String, Object> queryCriteria)
    {
        // Defaults to latest-only when there are no criteria, no sessionId entry, or the entry is
        // null; the sessionId value must be a DateRange or the cast fails.
        boolean isLatest = true;
        
        if(queryCriteria != null)
        {
            if (queryCriteria.containsKey(TIME_RANGE_KEY))
            {
                DateRange dtRange = (DateRange)queryCriteria.get(TIME_RANGE_KEY);
                
                if (dtRange != null)
                    isLatest =  dtRange.isLatestOnlyMode(); 
            }
        }
        
        return isLatest;
    }
    
    public boolean isLatestDateRangeRequested(FilterCriteria filterCriteria)
    {
        // Unlike the Map overload, this does not inspect the DateRange itself: any filter named
        // sessionId, matched ignoring case, turns latest-only mode off.
        boolean isLatest = true;
        
        if(filterCriteria != null)
        {
            String[] filterNames = filterCriteria.getFilterNames();
            
            for (String filterName : filterNames) 
            {
                if (filterName.equalsIgnoreCase(TIME_RANGE_KEY))
                {
                    return false;
                }
            }
        }
        
        return isLatest;
    }
    
    public boolean isIDRequested(FilterCriteria filterCriteria)
    {
    	// True when any filter name equals "_id" ignoring case; false for null criteria.
    	boolean idRequested = false;
        
        if(filterCriteria != null)
        {
            String[] filterNames = filterCriteria.getFilterNames();
            
            for (String filterName : filterNames) 
            {
                if (filterName.equalsIgnoreCase(MONGO_ID))
                {
                    return true;
                }
            }
        }
        
        return idRequested;
    }
    
    public void insertToDB(Object[] domainObjs, String collectionName) 
    {
    	// The listener is consulted before the try block, so anything it throws reaches the caller
    	// unwrapped.
    	checkForSpace();
        try
        {
            // The whole array is inserted as one batch; a duplicate key anywhere in it surfaces as
            // DuplicateKeyException and is mapped to XSBDuplicateRecordException.
            mongoOps.insert(Arrays.asList(domainObjs), collectionName);
        }
        catch (DuplicateKeyException e)
        {
            XSBDuplicateRecordException x = new XSBDuplicateRecordException(e.toString(), e);
            throw x;
        }
        catch (Exception e)
        {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            throw x;
        }
    }
    
    public void insertToDB(Object domainObjs, String collectionName) 
    {
    	checkForSpace();
        try
        {
            mongoOps.insert(domainObjs, collectionName);
        }
        catch (DuplicateKeyException e)
        {
            XSBDuplicateRecordException x = new XSBDuplicateRecordException(e.toString(), e);
            throw x;
        }
        catch (Exception e)
        {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            throw x;
        }
    }
    
    // JSON should be of form  { .. } or [ {...}, {...}...]
    public void insertToDB(String jsonObject, String collectionName) 
    {
        try
        {
        	checkForSpace();
            MongoCollection<Document> dbColl = mongoOps.getCollection(collectionName);
            if (jsonObject.startsWith("["))
            {
                // Each array element must be a JSON object: bsonToDocument calls asDocument, which
                // throws for a scalar element, and that error is wrapped as XSBDAOException below.
                List<Document> documents = BsonArray.parse(jsonObject).stream()
                        .map(CatalogOperationBase::bsonToDocument)
                        .collect(Collectors.toList());
                dbColl.insertMany(documents);
            }
            else if (jsonObject.startsWith("{"))
            {
                dbColl.insertOne(Document.parse(jsonObject));
            }
            else
            {
             XSBDAOException x = new XSBDAOException("Parsing for JSON Failed :");
             throw x;
            }
        }
        catch (DuplicateKeyException e)
        {
            XSBDuplicateRecordException x = new XSBDuplicateRecordException(e.toString(), e);
            throw x;
        }
        catch (MongoWriteException e)
        {
            if (e.getError().getCategory() == ErrorCategory.DUPLICATE_KEY)
                throw new XSBDuplicateRecordException(e.toString(), e);
            throw new XSBDAOException(e.toString(), e);
        }
        catch (MongoBulkWriteException e)
        {
            // For a batch, one duplicate-key write error is enough to report the whole insert as a
            // duplicate.
            if (e.getWriteErrors().stream().anyMatch(w -> w.getCategory() == ErrorCategory.DUPLICATE_KEY))
                throw new XSBDuplicateRecordException(e.toString(), e);
            throw new XSBDAOException(e.toString(), e);
        }
        catch (Exception e)
        {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            throw x;
        }
    }
    
	/**
	 * Decodes a BsonDocument into an org.bson.Document with a default DocumentCodec, so the result
	 * can be passed to insertMany.
	 */
	protected static Document bsonToDocument(BsonValue value)
    {
        DocumentCodec codec = new DocumentCodec();
        DecoderContext decoderContext = DecoderContext.builder().build();
        return codec.decode(new BsonDocumentReader(value.asDocument()), decoderContext);
    }

    public long getObjectCountForQuery(Query qry, String collectionName) 
    {
        return mongoOps.count(qry, collectionName);
    }

	/**
	 * EXISTS and NOT_EXISTS ignore the given values and yield true and false; IN and NOT_IN keep
	 * the whole list; every other operator uses only the first value, so an empty list fails here.
	 */
	private Object getValueBasedOnOperator(FilterCriteria.FilterOp operator, List values)
    {
		switch(operator)
        {
    		case EXISTS:
    			return Boolean.TRUE;
    		case NOT_EXISTS:
    			return Boolean.FALSE;
    		case IN:
    		case NOT_IN:
    			return values;
    		default:
    			return values.get(0);
        }
    }
	
	/**
	 * Mutates the caller's list: REGEX_CASE_INSENSITIVE entries are rewritten to REGEX and one
	 * OPTIONS entry with "i" is appended. A second call on the same list adds no further OPTIONS,
	 * because no REGEX_CASE_INSENSITIVE entry remains. Returns null for a null list.
	 */
	protected Object getDocumentFromValue(FilterCriteria filterCriteria, List<FilterValue> values)
    {
		Document document = null;
    	if(values != null)
    	{
    		boolean caseInsensitive = false;
    		for(int i =0; i < values.size(); i++)
        	{
        		if(values.get(i).getFilterOp() == FilterOp.REGEX_CASE_INSENSITIVE)
        		{
        			values.get(i).setFilterOp(FilterOp.REGEX);
        			caseInsensitive = true;
        		}
        	}
    		if(caseInsensitive) {
    			values.add(filterCriteria.new FilterValue(FilterOp.OPTIONS, new Object[] { "i" }));
    		}
    		// All operators on one field go into a single Document, one "$"-prefixed key each; for
    		// example GREATER_THAN 5 followed by LESS_THAN 10 gives one Document with two keys,
    		// holding 5 and 10.
    		for(int i =0; i < values.size(); i++)
        	{
    			String operator = values.get(i).getFilterOp().getOperator();
    			if(i==0)
        		{
        			// A first operator with no operator string means a plain value match, so the
        			// raw value is returned instead of a Document and any later entries are not
        			// looked at.
        			if(operator == null)
        			{
        				return values.get(i).getValues().get(0);
        			}
        			else
        			{
        				document = new Document(MONGO_OPERATOR+operator, getValueBasedOnOperator(values.get(i).getFilterOp(),values.get(i).getValues()));
        			}
        		}
        		else
        		{
        			if(operator == null)
        			{
        				// Only the first entry may lack an operator string, because a raw value
        				// cannot be combined with operator keys.
        				throw new XSBException("Invalid Operation for :"+values.get(i).getValues().toString());
        			}
        			else
        			{
        				document.append(MONGO_OPERATOR+operator, getValueBasedOnOperator(values.get(i).getFilterOp(),values.get(i).getValues()));
        			}
        		}
        	}
    	}
        return document;
    }
	
	/**
	 * Copies the filter stored under filterKey into dbObj under a different key, for example when
	 * the document field name differs from the filter name; nothing is added if the filter is
	 * absent.
	 */
	protected void fillSpecificCriteriaForQuery(Document dbObj, FilterCriteria filterCriteria, String filterKey, String altFilterkeyToUse)
	{
		
		 if(filterCriteria.containsFilter(filterKey))
		 {
     		 List<FilterValue> filterValue = filterCriteria.getFilterOpValues(filterKey);;
     		dbObj.put(altFilterkeyToUse, getDocumentFromValue(filterCriteria, filterValue));
		 }
	}
	
	 
	protected void fillCriteriaForQuery(Document dbObj, FilterCriteria filterCriteria)
    {
		// Document keeps keys in insertion order, so the query document lists filters in
		// getFilterNames order, with rbacPathId put last.
		String[] filterNames = filterCriteria.getFilterNames();
		boolean rbacPathIdFilterPresent = false;
		// The rbacPathId criteria, if it is among the filter names, is added after all other criteria.
		for (String filterName : filterNames) 
        {
				// Matched case-sensitively, unlike the "_id" check below, which ignores case.
				if(filterName.equals("rbacPathId")){
					rbacPathIdFilterPresent = true;
				}else{
        			List<FilterValue> filterValue = filterCriteria.getFilterOpValues(filterName);
			if (MONGO_ID.equalsIgnoreCase(filterName))
			{
					String value;
					
					// A string id may carry a "_<prefix>" suffix; getMongoIdObject removes it and
					// parses the rest as an ObjectId, writing the result back into the caller's
					// FilterValue. Ids that are not strings are used unchanged.
					if(filterValue.get(0).getValues().get(0) instanceof String)
					{
                        value = (String)filterValue.get(0).getValues().get(0);
                        filterValue.get(0).getValues().set(0, getMongoIdObject(value));
                    }
                    dbObj.put(filterName, getDocumentFromValue(filterCriteria, filterValue));
                    
                } 
                else
                {
                    dbObj.put(filterName, getDocumentFromValue(filterCriteria, filterValue));
                }
            }
        }
        //Add the rbacPathId filter if available.
		if(rbacPathIdFilterPresent){
	       		
			List<FilterValue> filterValue = filterCriteria.getFilterOpValues("rbacPathId");;
			dbObj.put("rbacPathId", getDocumentFromValue(filterCriteria, filterValue));
		}
    }
	
    protected Criteria getCriteriaForQuery(FilterCriteria filterCriteria)
    {
        // An empty Criteria is returned when there are no filter names.
        Criteria c = new Criteria();
        boolean firstTime = true;
        String dtRangeKey = null;
        String[] filterNames = filterCriteria.getFilterNames();
        
        for (String filterName : filterNames) 
        {
            // The sessionId filter is held back and chained after all other fields; for filters
            // [name, sessionId, type] the chain is where(name), and(type), then and(sessionId).
            if ( filterName.equalsIgnoreCase(TIME_RANGE_KEY))
            {
                dtRangeKey = TIME_RANGE_KEY;
            }
            else
            {
                if(firstTime)
                {
                    c = Criteria.where(filterName);
                }
                else
                {
                    c = c.and(filterName);
                }

                firstTime = false;
                c = fillCriteriaFromValue(c,filterCriteria.getFilterOpValues(filterName));
            }
        }
        
        if(dtRangeKey != null)
        {
            if(firstTime)
            {
                c = Criteria.where(dtRangeKey);
            }
            else
            {
                c = c.and(dtRangeKey);
            }

            firstTime = false;
            c = fillCriteriaFromValue(c,filterCriteria.getFilterOpValues(dtRangeKey));
        }
   
        return c;
    }
    /**
     * Applies every FilterValue of one field to the same Criteria key, so LESS_THAN plus
     * GREATER_THAN on one field forms a range. Operators not listed here, such as EXISTS or REGEX,
     * throw XSBException.
     */
    private Criteria fillCriteriaFromValue(Criteria c, List<FilterValue> values)
    {
    	if(values != null)
    	{
    		for (FilterValue filterValue : values) 
        	{
        		FilterCriteria.FilterOp operator = filterValue.getFilterOp();
        		switch(operator)
        		{
        			case IN:
        				c=c.in(filterValue.getValues());
        				break;
        			case NOT_IN:
        				c=c.nin(filterValue.getValues());
        				break;
        			case EQUAL:
        				c=c.is(filterValue.getValues().get(0));
        				break;
        			case NOT_EQUAL:
        				c=c.ne(filterValue.getValues().get(0));
        				break;
        			case LESS_THAN:
        				c=c.lt(filterValue.getValues().get(0));
        				break;
        			case GREATER_THAN:
        				c=c.gt(filterValue.getValues().get(0));
        				break;
        			case LESS_THAN_OR_EQUAL:
        				c=c.lte(filterValue.getValues().get(0));
        				break;
        			case GREATER_THAN_OR_EQUAL:
        				c=c.gte(filterValue.getValues().get(0));
        				break;
        			default:
        				throw new XSBException("Invalid Operation for :"+filterValue.toString());
        		}
        	}
    	}
        return c;
    }


    
    
    /**
     * Builds the result set for Instance aggregation for all instances. We donot use any of Mongo functions here, instead we process
     * the DB object to remove IDs and get resultset in the form of a String.
     * 
     * @param result    The mongo iterator cursor.
     * @param escapeID    Not used.
     * @return
     */
	protected String buildDataFromIteratorForInstanceAggr(Iterator<Document> result, boolean escapeID)
    {
        StringBuilder stBuilder = new StringBuilder();
        boolean firstTime = true;
        
        stBuilder.append("[");
        
        while(result.hasNext())
        {
            if(firstTime != true)
            {
                stBuilder.append(",");
            }
            firstTime=false;
            // Reverses fillDataFromIteratorIntoCollection: the copy's own _id is dropped and the
            // source id kept in Alt_id is restored as _id.
            Document x = result.next();
            // Even if escape flag is false, we need to remove mongos standard "_id"
            if(x.containsKey(MONGO_ID))
            {
            	x.remove(MONGO_ID);
            }
            //Incase record has "Alt_id" we put it back to "_id".
            if(x.containsKey(ALT_MONGO_ID))
            {
            	x.put(MONGO_ID, x.get(ALT_MONGO_ID));
            	x.remove(ALT_MONGO_ID);
            }
            stBuilder.append(x.toJson());
        } 
        
        stBuilder.append("]");
        
        return stBuilder.toString();
    }

    /**
     * Fills the collection passed into by fetching data from iterator.
     * 
     * @param result    Mongo iterator cursor
     * @param collectionName    Destination collection to insert records into.
     */
    protected void fillDataFromIteratorIntoCollection(Iterator<Document> result, String collectionName, boolean skipMongoIdCheck) 
    {
        // One list is reused and cleared for every document, so each document goes in as its own
        // single-element insertMany; earlier documents stay inserted if a later one fails.
        List<Document> dbarray =  new ArrayList<>();
		MongoCollection<Document> dbCol = mongoOps.getCollection(collectionName);
		
        if(result.hasNext())
        {
        	// The space check runs once, and only when there is at least one document to copy.
        	checkForSpace();
        }
        while(result.hasNext())
        {
            Document x = result.next();
            if(!skipMongoIdCheck)
            {
	            if(x.containsKey(MONGO_ID))
	            {
	            	//Keep the source "_id" in "Alt_id"
	            	x.put(ALT_MONGO_ID, x.get(MONGO_ID));
	            	x.remove(MONGO_ID);
	            }
            }
            dbarray.clear();
            dbarray.add(x);
            dbCol.insertMany(dbarray);
        } 
    }
    
    /**
     * Appends comma-separated JSON objects to a caller-owned builder without brackets, so results
     * from several cursors can be concatenated. Pass initialRequest true only while the builder
     * holds no element yet, otherwise the first object gets no separating comma. Returns how many
     * documents were appended.
     */
    protected long fillDataFromIterator(MongoCursor<Document> result, boolean initialRequest, boolean escapeID, 
                                        StringBuilder stBuilder, String prefixStr)
    {
        boolean firstTime = initialRequest;
        long lCount = 0;
        
        while(result.hasNext())
        {
            if(firstTime != true)
            {
                stBuilder.append(",");
            }
            firstTime = false;
            Document x = result.next();
            if(escapeID == true)
            {
                Object id = x.get(MONGO_ID);
                if(id != null)
                {
                    // Removing before putting moves _id to the end of the document. The new value
                    // is the id text plus "_" and the prefix, for example "<hex>_coll1", which
                    // getMongoIDFromId later cuts back to "<hex>".
                    x.remove(MONGO_ID);
                    x.put(MONGO_ID, id.toString()+ID_SEPARATOR+prefixStr);
                }
            }
            stBuilder.append(x.toJson());
            lCount++;
        }
        
        return lCount;
    }

    /**
     * Drains the cursor into one JSON array string, "[]" when it is empty; with escapeID the _id
     * is emitted as its string form and moved to the end of each object.
     */
    protected String buildDataFromIterator(MongoCursor<Document> result, boolean escapeID)
    {
        StringBuilder stBuilder = new StringBuilder();
        boolean firstTime = true;
        
        stBuilder.append("[");
        
        while(result.hasNext())
        {
            if(firstTime != true)
            {
                stBuilder.append(",");
            }
            firstTime=false;
            Document x = result.next();
            if(escapeID == true)
            {
                Object id = x.get(MONGO_ID);
                if(id != null)
                {
                    x.remove(MONGO_ID);
                    x.put(MONGO_ID, id.toString());
                }
            }
            stBuilder.append(x.toJson());
            
        } 
        
        stBuilder.append("]");
        
        return stBuilder.toString();
    }
    
    /**
     * Keys the result by _id, skipping documents without one; a later document with the same _id
     * replaces the earlier entry, and a requested field that is missing maps to null.
     */
    protected Map<Object, Map<String, Object>> buildDataFromIterator(Iterator<Document> result, String[] fields)
    {
        Map<Object, Map<String, Object>> map = new HashMap<>();
        
        while(result.hasNext())
        {
            Document x = result.next();
            Object id = x.get(MONGO_ID);
            if(id == null)
                continue;
            HashMap<String, Object> values = new HashMap<>();
            for (String field : fields) {
                values.put(field, x.get(field));
            }
            map.put(id, values);
        } 
        
        return map;
    }
    

    
    protected List buildDataFromIteratorWithCollectionName(Class<? extends DTOBase> dtoBase,
            MongoCursor<Document> result, String prefixStr)
    {
        List dataList = new ArrayList();
        
        while(result.hasNext())
        {
            Document dbObj =  result.next();
            DTOBase dtoObj = (DTOBase)read(dtoBase, dbObj);
            // Same prefixing as fillDataFromIterator: the UUID becomes "<uuid>_<prefixStr>".
            dtoObj.setUUID(dtoObj.getUUID()+ID_SEPARATOR+prefixStr);
            dataList.add(dtoObj);
        } 
        
        return dataList;        
    }
    
	protected List buildDataFromIteratorGeneric(Class objectClass, MongoCursor<Document> result)
	{
		List dataList = new ArrayList();
    
    	while(result.hasNext())
    	{
	    	Document dbObj =  result.next();
	    	dataList.add(read(objectClass,dbObj));
    	} 
    
    	return dataList;	    	
	}
    
    protected List buildDataFromIterator(Class<? extends DTOBase> dtoBase, MongoCursor<Document> result)
    {
        List dataList = new ArrayList();

        while(result.hasNext())
        {
            Document dbObj =  result.next();
            dataList.add(read(dtoBase, dbObj));
        } 
        
        return dataList;        
    }
    
    /**
     * When the document names its class under typeKey, that class is loaded through dtoBase's
     * class loader, which is also set as the current thread's context class loader and stays set
     * after the call. Documents without the key are read as dtoBase.
     */
    private Object read(Class<? extends DTOBase> dtoBase, Document dbObj)
    {
    	if (dbObj.containsKey(typeKey)) 
		{
    		Thread.currentThread().setContextClassLoader(dtoBase.getClassLoader());
			return mongoOps.getConverter().read(findClassType(dtoBase, dbObj), dbObj);
		}
    	return mongoOps.getConverter().read(dtoBase, dbObj);
    }
    
    private Class<?> findClassType(Class<? extends DTOBase> dtoBase, Document dbObj)
	{
		String className = dbObj.getString(typeKey);
		try {
			ClassLoader classLoader = dtoBase.getClassLoader();
			if(classLoader == null) 
			{
				// A null loader means dtoBase came from the bootstrap loader, so Class.forName is
				// used instead.
				return Class.forName(className);
			}
			return classLoader.loadClass(className);
		} catch (Exception e) {
			logger.warn("Could not find specified class: " + className, e);
			// An unloadable class name is logged and falls back to Object.class instead of failing
			// the read.
			return Object.class;
		}
	}

    protected boolean isValidFilterCriteria(FilterCriteria filterCriteria)
    {
        // True only when criteria exist and contain at least one filter name.
        if(filterCriteria!=null && filterCriteria.getFilterNames().length>0 )
           return true;
        return false;
    }
    
    /**
     * Returns the UUID of the first document whose primaryKey field equals the given value, or
     * null when none matches.
     */
    protected String findMatchingObject(String primaryKey, String primaryKeyValue, String collectionName)
    {
        String uuid = null;
        try
        {
            Query qry = new Query();
            qry.addCriteria(Criteria.where(primaryKey).is(primaryKeyValue));
            MongoBaseObject objInDB = mongoOps.findOne(qry, MongoBaseObject.class, collectionName);
            if (null != objInDB)
            {
                uuid = objInDB.getUUID();
            }
            
            return uuid;
        }
        catch (DuplicateKeyException e)
        {
            XSBDuplicateRecordException x = new XSBDuplicateRecordException(e.toString(), e);
            throw x;
        }
        catch (Exception e)
        {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            throw x;
        }
    }

    /**
     * Every exception is swallowed, so false means either that no document with this _id exists or
     * that the lookup itself failed.
     */
    protected boolean isObjectWithMongodIDPresent(Object mongoId, String collectionName)
    {
        boolean bResult = false;
        try
        {
            Query qry = new Query();

            qry.addCriteria(Criteria.where(MONGO_ID).is(mongoId));
            MongoBaseObject objInDB = mongoOps.findOne(qry, MongoBaseObject.class, collectionName);
            if (null != objInDB)
            {
                bResult = true;
            }
        }
        catch (DuplicateKeyException e)
        {
        }
        catch (WriteConcernException e)
        {
        }
        catch (Exception e)
        {
        }
        
        return bResult;
    }
    
    private String catalogName;
	private CatalogStats catalogStats;

    public String getCatalogName()
    {
        return catalogName;
    }

    public void setCatalogName(String catalogName)
    {
        this.catalogName = catalogName;
    }

    public CatalogStats getInternalCatalogStats()
    {
        return catalogStats;
    }

    public void setInternalCatalogStats(CatalogStats catalogStats)
    {
        this.catalogStats = catalogStats;
    }
    
    /**
     * Hook for the insertion status of an object; does nothing here.
     * 
     * @param objectName
     * @param insertCnt
     * @param updateCnt
     * @param deleteCnt
     */
    protected void updateStatus(String objectName, Long insertCnt, Long updateCnt, Long deleteCnt)
    {
        
    }

    /**
     * Hook for the total number of records and total data size of a collection; does nothing here.
     * @param objectName
     * @param totalRecords
     * @param totalDataSize
     */
    
    protected void updateCollectionDetails(String objectName, Long totalRecords, Long totalDataSize)
    {
        
    }

    /**
     * Hook for the index count and index keys of a collection; does nothing here.
     * @param objectName
     * @param indexCount
     * @param indexKeys
     *  
     */
    
    protected void updateCollectionIndexDetails(String objectName, int indexCount, String indexKeys)
    {
        
    }
    
    /**
     * Hook for the Catalog stats; does nothing here.
     * 
     * @param collectionCount -- Count of Collections
     * @param totalRecords
     * @param totalDataSize
     */
    
    protected void updateCatalogStats(Long collectionCount, Long totalRecords, Long totalDataSize)
    {       
     
    }
       
    
    /**
     * Maps SUM, MAX and MIN to their $group accumulator names; any other type yields null.
     */
    protected String getAggregateOpString(AggregateOp.AggregateOpType type)
    {
    	String result = null;
    	switch(type)
    	{
    		case SUM:
    			result =  MONGO_SUM;
    			break;
    		case MAX:
    			result = MONGO_MAX;
    			break;
    		case MIN:
    			result = MONGO_MIN;
    			break;
    		case COUNT:
    			result = MONGO_COUNT;
    			break;
    	}
        return result;
    }
    
    /**
     * Builds a nested Document from a dotted path and stores it in doc under the first token. For
     * "a.b.c" the tokens give {"c": "$a.b.c"}, then {"b": {...}}, then {"a": {...}}, and doc gets
     * a -> {"b": {"c": "$a.b.c"}}.
     */
    protected void fillPatternForLookup(String pattern, Document doc){
    	
    	StringTokenizer st = new StringTokenizer(pattern,MONGO_FIELD_SEPARATOR);
    	List<String> tokenList = new ArrayList<>();
    	while(st.hasMoreElements()){
    		tokenList.add((String)st.nextElement());
    	}
    	String result = null;
    	String key = null;
    	for(int i = tokenList.size()-1; i >= 0; i--){    			
    		
    		if(result == null){
    			result = BRACES_BEGIN +
    					MessageFormat.format(VALUE_PATTERN,tokenList.get(i),pattern)
    					+ BRACES_END;
    		}else{
    			result = BRACES_BEGIN +
    					MessageFormat.format(PRE_PATTERN,tokenList.get(i),result) +
    					BRACES_END;
    		}
    		// After the loop ends, key holds the first path token, which is the top-level key to
    		// store.
    		key = tokenList.get(i);
    	}
    	// A path starting with Alt_id is stored as the plain reference "$Alt_id", so any deeper
    	// part of that path is dropped.
    	if(key!= null && key.equals(ALT_MONGO_ID))
    	{
    		result = "$Alt_id";
    		doc.put(key, result);
    	}
    	else
    	{
    		Document resultDB = Document.parse(result);
    		doc.put(key, resultDB.get(key));
    	}
    }
   
    /**
     * Checking first and then ignoring the "already exists" error copes with another writer
     * creating the same collection between the check and the create; any other failure is
     * rethrown.
     */
    protected void createMongoCollection(String collectionName)
    {
        if (mongoOps.collectionExists((collectionName)) == false)
        {
            try { mongoOps.createCollection(collectionName); 
            } catch(UncategorizedMongoDbException exp)
            {
                if(exp.getMessage().contains(MONGO_ERR_MSG_COLLECTION_EXISTS) == false )
                {
                    throw exp;
                }
            }
        }
    }
    
    /**
     * Returns the part before the first "_", for example "abc_coll1" becomes "abc"; ids without
     * "_" and null are returned unchanged.
     */
    protected String getMongoIDFromId(String id)
    {
        if(id != null)
        {
            int index = id.indexOf(ID_SEPARATOR);
            if(index != -1)
            {
                return id.substring(0, index);
            }
        }
        return id;
    }
    
	/**
	 * Strips any "_" suffix before parsing; text that is not a valid ObjectId hex string becomes
	 * XSBCatalogInvalidIdException.
	 */
	protected ObjectId getMongoIdObject(String mongoId)
	{	
		try 
		{
			return new ObjectId(getMongoIDFromId(mongoId));
		}
		catch(IllegalArgumentException e) 
		{
			throw new XSBCatalogInvalidIdException(e.getMessage(), e);
		}
	}
	
	/**
	 * The flag is a Boolean object, so passing null fails on unboxing rather than counting as
	 * valid.
	 */
	protected void throwExceptionIfInValid(Boolean bInvalidCondition,String msg)
    {
        if(bInvalidCondition)
        {
            throw new XSBInvalidParameterException(msg);
        }
    }
	
	/**
	 * Sorting on _id descending with limit 1 fetches the newest ObjectId; its embedded creation
	 * time in seconds is passed to TimeConversionUtil.convertToMillis. Returns null for an empty
	 * collection or on any error, for example an _id that is not an ObjectId.
	 */
	protected Long getLastUpdatedTime(MongoCollection<Document> dbColl) {
		MongoCursor<Document> dbCursor = null;
		try {
			List<SortKey> sortKeys = new ArrayList<>();
			sortKeys.add(new SortKey(MONGO_ID, SortOrder.DESC));	
			Document sortFields = getSortFields(sortKeys);
			dbCursor = dbColl.find().sort(sortFields).limit(1).cursor();
			if (dbCursor != null && dbCursor.hasNext()) {
				Document x = dbCursor.next();
				ObjectId id = (ObjectId) x.get(MONGO_ID);
				return TimeConversionUtil.convertToMillis(id.getTimestamp());
			}
			return null;
		} catch (Exception e) {
			logger.info("", e.getStackTrace());
			return null;
		} finally {
			// Runs on every path, including early returns and exceptions.
			closeCursor(dbCursor);
		}
	}
	
	protected void closeCursor(MongoCursor<Document> cursor) {
		if (cursor != null)
			cursor.close();
	}
	
	/**
	 * DESC maps to -1 and any other order to 1; keys keep list order. A null or empty list gives
	 * null, not an empty Document.
	 */
	protected Document getSortFields(List<SortKey> keys) {
		Document sortFields = null;
		if (keys != null && keys.size() > 0) {
			sortFields = new Document();
			for (SortKey field : keys) {
				sortFields.put(field.getSortKey(), field.getSortOrder() == SortOrder.DESC ? -1 : 1);
			}
			return sortFields;
		}
		return sortFields;
	}
	
	protected AggregateIterable<Document> executeAggregation(MongoCollection<Document> dbColl, List<Document> inputParams) {
		// Results arrive in batches of 100, and disk use is allowed so large $group or $sort
		// stages are not limited to the server's memory cap.
		return dbColl.aggregate(inputParams).batchSize(100).allowDiskUse(true);
	}
	
	protected String getAggregationResult(MongoCollection<Document> dbColl, List<Document> inputParams) {
		AggregateIterable<Document> output = executeAggregation(dbColl, inputParams);
		if (output != null) {
			// Ids are not escaped here, so _id values appear in their native JSON form.
			return buildDataFromIterator(output.cursor(), false);
		} else {
			throw new XSBException("Aggregation failed.  Reason :  Invalid Parameter");
		}
	}
	
	/**
	 * Produces a $group stage. Group fields become a nested _id built by fillPatternForLookup; a
	 * COUNT adds count: {$sum: 1}, and any other operation adds outputFieldName: {<accumulator>:
	 * "$fieldName"}. For SUM on price into total this gives {$group: {_id: ..., total: {$sum:
	 * "$price"}}}.
	 */
	protected Document getProjectionFields(Aggregation aggrOperation) {
		//Example output  {$group : {_id : $<ID>}}
		List<String> selFields = aggrOperation.getGroupFields();
		Document groupFields = new Document();
		Document fieldObj = null;
		if(selFields != null)
		{
			for (String field : selFields) 
			{
				if(fieldObj == null)
				{
					fieldObj = new Document();
				}
				fillPatternForLookup(field, fieldObj);
			}
		}
		//Example output  {$group : {_id : $<ID>, operation : $<ID>}}
		if(fieldObj != null)
		{
			//if the group fields contain Alt_id, group on Alt_id as _id.
			if(fieldObj.containsKey(ALT_MONGO_ID))
			{
				groupFields.put(MONGO_ID,"$"+ALT_MONGO_ID);
			}
			else
			{
				groupFields.put(MONGO_ID,fieldObj);
			}
		}
		else
		{
			// With no group fields _id is null, which groups all input documents into one result.
			groupFields.put(MONGO_ID,fieldObj);
		}
		List<AggregateOp> aggrOps = aggrOperation.getOperations();
		if(aggrOps != null)
		{
			for (AggregateOp op :aggrOps) 
			{
				if(op.getOperationType() == AggregateOp.AggregateOpType.COUNT)
				{
					groupFields.put(MONGO_COUNT,new Document(MONGO_SUM,1));
				}
				else{
					groupFields.put(op.getOutputFieldName(),new Document(getAggregateOpString(op.getOperationType()), "$"+op.getFieldName()));
				}
					
			}
		}
		
		return new Document(MONGO_GROUP,groupFields);
	}
	
		
	protected Document getLimitFields(Aggregation aggrOperation) {
		Document limitFields = null;
		if (aggrOperation.getRecordLimit() != null) 
		{
			// Returns null rather than a stage when no limit is set; the same holds for
			// getSkipFields.
			limitFields = new Document(MONGO_LIMIT,Long.valueOf(aggrOperation.getRecordLimit().longValue()));
		}
		return limitFields;
	}
	
	protected Document getSkipFields(Aggregation aggrOperation) {
		Document skipFields = null;
		if (aggrOperation.getSkipCount() != null) 
		{
			 skipFields = new Document(MONGO_SKIP,Long.valueOf(aggrOperation.getSkipCount().longValue()));
		}
		return skipFields;
	}
	
	/**
	 * Returns null when the collection does not exist, so callers must check before use.
	 */
	protected MongoCollection<Document> getDBCollectionIfExists(String colName)
	{
		if(mongoOps.collectionExists(colName))
			return mongoOps.getCollection(colName);
		else
			return null;
	}
	
	/**
	 * Keeps list order; a null list gives null and an empty list an empty array.
	 */
	protected String[] getSortKeysAsString(List<SortKey> sortKeys)
	{
		String[] result = null;
		if(sortKeys != null)
		{
			result = new String[sortKeys.size()];
			for(int i=0; i<sortKeys.size(); i++)
			{
				result[i] = sortKeys.get(i).getSortKey();
			}
		}
		return result;
	}
	
	public MongoOperations getMongoOps() {
		return mongoOps;
	}

	public void setMongoOps(MongoOperations mongoOps) {
		this.mongoOps = mongoOps;
	}
	
	/**
	 * Appends _id ascending as a final tie-breaker unless a key named exactly "_id" is already
	 * present, giving paged results a stable order. For [name DESC] the result is [name DESC, _id
	 * ASC]. The list from getSortKeys is changed in place, so it must be mutable.
	 */
	protected void addMongoIDSorting(FilterCriteria criteria)
	{
		List<SortKey> sortKeys = criteria.getSortKeys();
		if(sortKeys != null && sortKeys.size() > 0)
		{
			if(sortKeys.stream().noneMatch(k -> MONGO_ID.equals(k.getSortKey())))
			{
				sortKeys.add(new SortKey(MONGO_ID,SortOrder.ASC));
			}
		}
		else
		
		{
			sortKeys = new ArrayList<>();
			sortKeys.add(new SortKey(MONGO_ID,SortOrder.ASC));
		}
		criteria.setSortKeys(sortKeys);
	}
	
	/**
	 * Runs only for a new collection whose options contain a "Sharding" key, whatever its value;
	 * mongoOps must be a MongoTemplate for the casts. The shardCollection command goes to the
	 * admin database and names the collection as "<db>.<collection>".
	 */
	protected void createCollection(String collName, CatalogDTO cDTO) {
		//Shard the collection if it does not exist and sharding is requested
		if(collName != null && !mongoOps.collectionExists(collName)) {
			Map<String, Object> options = cDTO.getOptions();
			if(options != null && options.containsKey("Sharding"))
			{
				Document cmd = new Document(
						"shardCollection", ((MongoTemplate)mongoOps).getDb().getName() + "." + collName)
					    .append("key", parseShardKeyValue((String)options.get("ShardKey")));
				Document result = ((MongoTemplate)mongoOps).getMongoDatabaseFactory().getMongoDatabase("admin")
						.runCommand(cmd);
				logger.info("Shard collection result="+ result.toString());
			}
		}
	}
	
	/**
	 * Numeric text becomes an Integer such as 1; anything else, such as "hashed", stays a String.
	 */
	private Object parseKeyValue(String value)
	{
		try {
			return Integer.parseInt(value);
		}catch(Exception e) {
			return value;
		}
	}

	/**
	 * Parses "field:value" pairs separated by commas; for "a:1,b:hashed" it gives {a: 1, b:
	 * "hashed"}. Pairs without a colon are skipped, text after a second colon is ignored, and no
	 * whitespace is trimmed.
	 */
	private Document parseShardKeyValue(String key) {
		Document dbObj = new Document();
		if(key == null)
			return dbObj;
		String[] patterns = key.split(",");
		for(String pattern : patterns)
		{
			String[] keyValue = pattern.split(":");
			if(keyValue != null && keyValue.length > 1) 
			{
				dbObj.put(keyValue[0], parseKeyValue(keyValue[1]));
			}
		}
		return dbObj;
	}

	protected void removeCollection(String collName) 
	{
		if(collName != null) {
			mongoOps.dropCollection(collName);
		}		
	}
	
	public FileStorageListener getListener() {
		return listener;
	}

	public void setListener(FileStorageListener listener) {
		this.listener = listener;
	}

	/**
	 * The result of canWrite is not used, so any stop it imposes must come from what it throws.
	 */
	private void checkForSpace()
	{
		if(listener != null)
		{
			listener.canWrite();
		}
	}
	
	public void save(Object domainObjs, String collectionName) 
	{
    	checkForSpace();
        try
        {
            // Spring's save inserts the object or replaces the stored document with the same id.
            mongoOps.save(domainObjs, collectionName);
        }
        catch (DuplicateKeyException e)
        {
            throw new XSBDuplicateRecordException(e.toString(), e);
        }
        catch (Exception e)
        {
            throw new XSBDAOException(e.toString(), e);
        }
    }
	
    /**
     * Saves one object at a time, with a space check for each; if one fails, the objects saved
     * before it stay saved.
     */
    public void save(Object[] domainObjs, String collectionName) 
    {
    	for(Object obj : domainObjs)
    	{
    		save(obj, collectionName);
    	}
    }
}
