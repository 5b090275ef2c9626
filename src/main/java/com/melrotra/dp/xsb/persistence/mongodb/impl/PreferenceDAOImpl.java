/*
 * Reads and writes preference records in MongoDB and turns preference search criteria into MongoDB
 * filters. Searches take one of two paths, chosen by useNative (true by default). The native path
 * builds filter and sort Documents, pages through matching ids with the driver, and re-reads each
 * record by id. The Spring Data path builds a Query and finds PreferenceDTO objects directly. Both
 * paths pick the collection from the DTO type name, with "_" and the trimmed language type
 * appended when one is given. Create, read, update, delete, index and aggregation calls are handed
 * to the base-class helpers, and log text comes from the injected MessageSource in the US locale.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.persistence.dao.PreferenceDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * The implementation of the {@link PreferenceDAO}
 * interface for the Mongodb DB.
 * 
 */
@Repository
public class PreferenceDAOImpl extends DBEntityDAOImpl<PreferenceDTO> implements PreferenceDAO {
	
	private static final Logger logger = LoggerFactory.getLogger(PreferenceDAOImpl.class);
	
	/**
	 * Converts a stored Document into a PreferenceDTO. "_id" becomes the UUID and "entityId" the
	 * numeric id. The value entry is cast directly, so the stored value must already be a
	 * PreferenceValue instance.
	 */
	public static class PreferenceMapper implements BsonMapper<PreferenceDTO> {

		public PreferenceDTO mapObject(Document dbObj) {
			PreferenceDTO x = new PreferenceDTO();
        	x.setUUID(getStringValue(dbObj,"_id"));
    	    x.setId(getLongValue(dbObj,"entityId"));
	  	    x.setName(getStringValue(dbObj,NAME));
	  	    x.setNameKey(getStringValue(dbObj,NAMEKEY));
	  	    x.setPrefType(getStringValue(dbObj,TYPE));
	  	    x.setPrefTypeKey(getStringValue(dbObj,TYPEKEY));
	  	    x.setCategory(getStringValue(dbObj,CATEGORY));
	  	    x.setCategoryKey(getStringValue(dbObj,CATEGORYKEY));
	  	    x.setSubtype(getStringValue(dbObj,SUBTYPE));
	  	    x.setSubtypeKey(getStringValue(dbObj,SUBTYPEKEY));
	  	    x.setVersion(getStringValue(dbObj,VERSION));
	  	    x.setValue((PreferenceValue) dbObj.get(VALUE));
		
			return x;
		}
		
	}
	
	public PreferenceDAOImpl() {
		// Sets the DTO type that names the base collection ("PREFERENCE") and tags every
		// XSBDAOException thrown here.
		myDTO = DTOType.PREFERENCE;
	}

	public void setUseNative(boolean useNative) {
		this.useNative = useNative;
	}
	
	/**
	 * All four helpers write into the same Document, so their conditions become top-level keys
	 * that MongoDB combines with AND. Key and name criteria target different fields (nameKey and
	 * name), so neither replaces the other.
	 */
	private Document nativeQueryBuilder(PreferenceSearchCriteria sC) {
		Document q = new Document();
		addCriteriaForKey(sC,q);
		addCriteriaForName(sC,q);
		addCriteriaForCategoryTypeSubtype(sC,q);
		addCriteriaForUIOption(sC,q);
		return q;
	}
	
	/**
	 * Builds the nameKey condition. A keys list is applied first. A non-null pattern then takes
	 * precedence, and after that an exact phrase, and only when neither is set are the exclude
	 * keys applied. Document.put replaces an earlier value for the same field, so the last
	 * condition written wins.
	 */
	private void addCriteriaForKey(PreferenceSearchCriteria sC, Document q) {
		List<String> keyList = sC.getKeys();
		int n = (keyList == null ? 0 : keyList.size());
		// Example: one key "a" becomes an equality match on "a", while keys ["a","b"] become {$in:
		// ["a","b"]}.
		if (n > 0) {
			if (n > 1) {
				//$in
				q.put(NAMEKEY, new Document("$in",keyList));
			} else {
				q.put(NAMEKEY, keyList.get(0));
			}
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_KEY_LIST.name(),new Object[]{keyList.toString()},locale));
		}
		String ph = sC.getExactPhraseKey();
		String p = sC.getMatchesPatternKey();
		boolean exclusion = sC.isExclusionKey();
		if (p != null) {
			int o = 0;
			String caseSensitive = "CASE_SENSITIVE";
			String pat = "*";
			// An empty pattern adds no condition and is logged as "*". A non-empty one is compiled
			// with Pattern.compile, which throws PatternSyntaxException on bad syntax, and is
			// stored as a regex match.
			if (!p.isEmpty()) {
				Pattern xP = Pattern.compile(p);
				pat = xP.pattern();
				q.put(NAMEKEY, xP);
			}
			if (exclusion) {
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_KEY_PATTERN_EXCLUSION.name(),new Object[]{pat,o,caseSensitive},locale));
			} else {
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_KEY_PATTERN.name(),new Object[]{pat,o,caseSensitive},locale));
			}
		} else if (ph != null) {
			//There is no way / option to set caseInsensitive comparison here
			if (exclusion) {
				//$ne
				q.put(NAMEKEY, new Document("$ne",ph));
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_KEY_EXACT_PHRASE_EXCLUSION.name(),new Object[]{ph},locale));
			} else {
				//direct match
				q.put(NAMEKEY, ph);
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_KEY_EXACT_PHRASE.name(),new Object[]{ph},locale));
			}
		} else {
			// This re-applies the same key-list condition set at the top of the method, so the
			// exclude keys below may then replace it.
			keyList = sC.getKeys();
			n = (keyList == null ? 0 : keyList.size());
			if (n > 0) {
				if (n > 1) {
					//$in
					q.put(NAMEKEY, new Document("$in",keyList));
				} else {
					q.put(NAMEKEY, keyList.get(0));
				}
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_KEY_LIST.name(),new Object[]{keyList.toString()},locale));
			}
			List<String> nList = sC.getExcludeKeys();
			n = (nList == null ? 0 : nList.size());
			// Example: keys ["a"] with exclude keys ["c","d"] leaves nameKey as {$nin: ["c","d"]},
			// because this put overwrites the equality set just above.
			if (n > 0) {
				if (n > 1) {
					//$nin
					q.put(NAMEKEY, new Document("$nin",nList));
				} else {
					//$ne
					q.put(NAMEKEY, new Document("$ne",nList.get(0)));
				}
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_KEY_EXCLUSION.name(),new Object[]{nList.toString()},locale));
			}
		}
	}

	/**
	 * Mirrors addCriteriaForKey for the name field. A names list is applied first, then a pattern,
	 * then an exact phrase, and otherwise the names list and the exclude names, with later puts
	 * replacing earlier ones.
	 */
	private void addCriteriaForName(PreferenceSearchCriteria sC, Document q) {
		List<String> nameList = sC.getNames();
		int n = (nameList == null ? 0 : nameList.size());
		if (n > 0) {
			if (n > 1) {
				//$in
				q.put(NAME, new Document("$in",nameList));
			} else {
				q.put(NAME, nameList.get(0));
			}
			// logDebug with level 0 goes through logMessage, which writes at info level, not
			// debug.
			logDebug(logger,messageResource,LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_NAME_LIST.name(),new Object[]{nameList.toString()},locale,0);
		}
		String ph = sC.getExactPhrase();
		String p = sC.getMatchesPattern();
		boolean exclusion = sC.isExclusion();
		if (p != null) {
			int o = 0;
			String caseSensitive = "CASE_SENSITIVE";
			String pat = "*";
			if (!p.isEmpty()) {
				Pattern xP = Pattern.compile(p);
				pat = xP.pattern();
				q.put(NAME, xP);
			}
			if (exclusion) {
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_NAME_PATTERN_EXCLUSION.name(),new Object[]{pat,o,caseSensitive},locale));
			} else {
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_NAME_PATTERN.name(),new Object[]{pat,o,caseSensitive},locale));
			}
		} else if (ph != null) {
			//There is no way / option to set caseInsensitive comparison here
			if (exclusion) {
				//$ne
				q.put(NAME, new Document("$ne",ph));
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_NAME_EXACT_PHRASE_EXCLUSION.name(),new Object[]{ph},locale));
			} else {
				//direct match
				q.put(NAME, ph);
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_NAME_EXACT_PHRASE.name(),new Object[]{ph},locale));
			}
		} else {
			nameList = sC.getNames();
			n = (nameList == null ? 0 : nameList.size());
			if (n > 0) {
				if (n > 1) {
					//$in
					q.put(NAME, new Document("$in",nameList));
				} else {
					q.put(NAME, nameList.get(0));
				}
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_NAME_LIST.name(),new Object[]{nameList.toString()},locale));
			}
			List<String> nList = sC.getExcludeNames();
			n = (nList == null ? 0 : nList.size());
			if (n > 0) {
				if (n > 1) {
					//$nin
					q.put(NAME, new Document("$nin",nList));
				} else {
					//$ne
					q.put(NAME, new Document("$ne",nList.get(0)));
				}
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_NAME_EXCLUSION.name(),new Object[]{nList.toString()},locale));
			}
		}
	}

	/**
	 * Each of the category, type and subtype lists adds its own independent condition. An empty or
	 * null list adds nothing, one entry gives an equality match, and several give $in.
	 */
	private void addCriteriaForCategoryTypeSubtype(PreferenceSearchCriteria sC, Document q) {
		List<String> cList = sC.getCategories();
		List<String> tList = sC.getTypes();
		List<String> sList = sC.getSubtypes();
		
		int n = 0;
		
		n = (cList == null ? 0 : cList.size());
		if (n > 0) {
			if (n > 1) {
				//$in
				q.put(CATEGORY, new Document("$in",cList));
			} else {
				q.put(CATEGORY, cList.get(0));
			}
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_CATEGORY_LIST.name(),new Object[]{cList.toString()},locale));
		}
		
		n = (tList == null ? 0 : tList.size());
		if (n > 0) {
			if (n > 1) {
				//$in
				q.put(TYPE, new Document("$in",tList));
			} else {
				q.put(TYPE, tList.get(0));
			}
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_TYPE_LIST.name(),new Object[]{tList.toString()},locale));
		}
		
		n = (sList == null ? 0 : sList.size());
		if (n > 0) {
			if (n > 1) {
				//$in
				q.put(SUBTYPE, new Document("$in",sList));
			} else {
				q.put(SUBTYPE, sList.get(0));
			}
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_SUBTYPE_LIST.name(),new Object[]{sList.toString()},locale));
		}
		
	}
	
	private void addCriteriaForUIOption(PreferenceSearchCriteria sC, Document q) {
		
		// Both flags are unboxed in the if tests and dereferenced in the log call, so a null from
		// either getter throws NullPointerException.
		Boolean onlyUi = sC.isOnlyUiOption();
		Boolean excludeUi = sC.isExcludeUiOption();
		
		//if both are true, the exclusion wins
		
		if (onlyUi) {
			q.put(UIOPTION, true);
		}
		
		if (excludeUi) {
			q.put(UIOPTION, false);
		}
		
		logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_UIOPTION.name(),new Object[]{onlyUi.toString(),excludeUi.toString()},locale));
		
	}
	
	/**
	 * Document keeps insertion order, so the order of the sort criteria sets the sort priority.
	 * Example: [category ascending, nameKey descending] gives {category: 1, nameKey: -1}. With no
	 * criteria, results sort by nameKey ascending.
	 */
	private Document nativeSortBuilder(PreferenceSearchCriteria sC) {
		Document s = new Document();
		List<SortCriteria> sList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (sList == null ? 0 : sList.size());
		if (n > 0) {
			for (int i = 0; i < n; ++i) {
				criteria = sList.get(i);
				s.put(criteria.getFieldName(),criteria.isSortAscending()?1:-1);
				// A field name that matches nameKey only when case is ignored (e.g. "NAMEKEY")
				// also adds the exact stored field name, so the sort takes effect on the real
				// field.
				if (criteria.getFieldName().equalsIgnoreCase(NAMEKEY)) {
					s.put(NAMEKEY,criteria.isSortAscending()?1:-1);
				}
			}
		} else {
			s.put(NAMEKEY,1);
		}
		return s;
	}

	/**
	 * Only the first sort criterion is used on this path. With none given, results sort by name
	 * ascending.
	 */
	private void sortBuilder(PreferenceSearchCriteria sC, Query q) {
		List<SortCriteria> sList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (sList == null ? 0 : sList.size());
		if (n > 0) {
			criteria = sList.get(0);
			q.with(Sort.by(criteria.isSortAscending() ? Sort.Direction.ASC : Sort.Direction.DESC, criteria.getFieldName()));
		} else {
			q.with(Sort.by(Sort.Direction.ASC, NAME));
		}
	}

	/**
	 * The Spring Data path filters on nameKey only, and then adds the sort.
	 */
	private Query queryBuilder(PreferenceSearchCriteria sC) {
		Query q = new Query();
		addCriteriaForPreferenceNameKey(sC,q);
		sortBuilder(sC,q);
		return q;
	}
	
	/**
	 * Values taken from getNames are matched against the nameKey field here, not against name.
	 */
	private void addCriteriaForPreferenceNameKey(PreferenceSearchCriteria sC, Query q) {
		List<String> pNames = sC.getNames();
		int nName = (pNames == null ? 0 : pNames.size());
		if (nName > 0) {
			if (nName > 1) {
				// $in
				List<String> nList = new ArrayList<String>();
				for(int i=0;i<nName;++i) {
					nList.add(pNames.get(i));
				}
				q.addCriteria(Criteria.where(NAMEKEY).in(nList));
			} else {
				q.addCriteria(Criteria.where(NAMEKEY).is(pNames.get(0)));
			}
			// Logs the number of names rather than the list itself.
			logDebug(logger,messageResource,LogMessages.MONGO_QUERY_BUILDER_PREFERENCE_KEY_LIST.name(),new Object[]{nName},locale,0);
		}
	}

	/**
	 * Example of the collection name: type " fr " gives "PREFERENCE_fr", while a null or blank
	 * type gives "PREFERENCE". Any exception from find is wrapped in an XSBDAOException tagged
	 * with the DTO type.
	 */
	protected List<PreferenceDTO> executeQuery(String type,Query query) {
		DTOType col = myDTO;
		String colName = col.name();
		if (type != null && type.trim().length() > 0) {
			colName = col.name()+"_"+type.trim();
		}

		logDebug(logger,messageResource,LogMessages.MONGO_EXECUTE_QUERY.name(),new Object[]{colName},locale);
		
        try {
        	
            return mongoOps.find(query, PreferenceDTO.class, colName);
            
        } catch (Exception e) {
            XSBDAOException x= new XSBDAOException(e.toString(),e);
            x.setType(col);
            throw x;
        }
		
		
	}
	
	/**
	 * Counts all matches before paging, so every returned DTO carries the full total. A negative
	 * start is treated as 0. Example: start 40 and max 20 give page (40/20)+1 = 3. When max is 0
	 * or less, no limit is applied and the page stays null.
	 */
	protected List<PreferenceDTO> executeNativeQuery(String ext,Bson query,Bson orderBy,int start,int max) {
		
		DTOType col = myDTO;
		
		logDebug(logger,messageResource,LogMessages.MONGO_EXECUTE_QUERY.name(),new Object[]{col.name()},locale);
    	
		Long total = nativeCount(col,ext,query);
    	int sk = 0;
    	if (start > 0) {
			sk = start;
		}
    	Integer page = null;
    	if (max > 0) {
    		page = ((start/max)+1);
    	}
    	
    	// The cursor is declared outside the try so the finally block can close it whether
    	// iteration ends normally or throws.
    	MongoCursor<Document> cursor = null;
    	
    	String colName = col.name();
    	// A blank ext uses the base collection. Otherwise the trimmed ext is appended, as in
    	// nativeCount and readX.
    	if (ext != null && ext.trim().length() > 0) {
    		colName = col.name()+"_"+ext.trim();
    	}
    	
        try
        {
            MongoCollection<Document> collection = mongoOps.getCollection(colName);
                
            if (max > 0) {
            	cursor = collection.find(query).sort(orderBy).skip(sk).limit(max).cursor();
            } else {
            	cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
            }
            
            List<PreferenceDTO> xList = new ArrayList<PreferenceDTO>();
            
        	while(cursor.hasNext()) {
        		// Only "_id" is taken from each hit, and the record is fetched again. Because get
        		// returns Object, the readX(String, Object) overload is chosen and matches on
        		// "_id", even when the stored id is numeric.
        		PreferenceDTO dto = readX(ext,cursor.next().get("_id"));
        		dto.setPage(page);
        		dto.setTotal(total);
	        	xList.add(dto);
	        }

            return xList;
            
        } catch (Exception e) {
            XSBDAOException x= new XSBDAOException(e.toString(),e);
            x.setType(col);
            throw x;
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
		
	}
	
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	/**
	 * Uses the same filter builder as the matching search path, so the count reflects the same
	 * conditions. The language type selects the collection.
	 */
	public long getSearchResultsCount(PreferenceSearchCriteria sC) {
		long resultCount = 0;
		if (useNative) {
			Document q = nativeQueryBuilder(sC);
			resultCount = nativeCount(sC.getLangType(),q);
		} else {
			Query q = queryBuilder(sC);
			resultCount = count(sC.getLangType(),q);
		}
		logDebug(logger,messageResource,LogMessages.MONGO_QUERY_MATCHED_COUNT.name(),new Object[]{resultCount},locale,0);
		return resultCount;
	}
	
	/**
	 * A limit of 0 means no limit in MongoDB, so this returns every document in the base
	 * collection.
	 */
	public List<PreferenceDTO> listAll() {
		Query q = new Query();
		q.skip(0);
		q.limit(0);
		return executeQuery(null,q);
	}

	/**
	 * In both paths, a chunk size of 0 means no limit. The native path also fills in page and
	 * total on each DTO, while the Spring Data path does not set them.
	 */
	public List<PreferenceDTO> executeSearch(PreferenceSearchCriteria sC, long startPos) {
		List<PreferenceDTO> xList = null;
		if (useNative) {
			Document q = nativeQueryBuilder(sC);
			Document s = nativeSortBuilder(sC);
			xList = executeNativeQuery(sC.getLangType(),q,s,(int)startPos,sC.getChunkSize());
		} else {
			// A negative start position is clamped to 0 before it is narrowed to int for skip.
			long sk = 0;
			if (startPos > 0) {
				sk = startPos;
			}
			Query q = queryBuilder(sC);
			q.skip((int)sk);
			q.limit(sC.getChunkSize());
			xList = executeQuery(sC.getLangType(),q);
		}
		// xList is never null here, because both paths either return a list or throw.
		logDebug(logger,messageResource,LogMessages.MONGO_QUERY_MATCHED_COUNT.name(),new Object[]{xList.size()},locale,0);
		return xList;
	}
	
	private static final String NAME = "name";
	private static final String NAMEKEY = "nameKey";
	private static final String CATEGORY = "category";
	private static final String CATEGORYKEY = "categoryKey";
	private static final String TYPE = "type";
	private static final String TYPEKEY = "typeKey";
	private static final String SUBTYPE = "subtype";
	private static final String SUBTYPEKEY = "subtypeKey";
	private static final String VERSION = "version";
	private static final String VALUE = "value";
	private static final String UIOPTION = "uiOption";
	
	/**
	 * Stored as the name when create or upsert receives a DTO whose name is null.
	 */
	private static final String NAME_UNKNOWN = "UNKNOWN";
	
	private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
	private static final String PATTERN_STAR = "*";
	
	/**
	 * update(String, PreferenceDTO) rejects any change set with fewer field updates than this.
	 */
	private static final int MINIMUM_UPDATE_CRITERIA = 1;
	
	/**
	 * Chooses between the native Document path and the Spring Data Query path for searches and
	 * counts. It can be changed through setUseNative.
	 */
	private boolean useNative = true;
	
	@Autowired
	private MessageSource messageResource;

	/**
	 * Locale used for every message lookup in this class.
	 */
	private Locale locale = Locale.US;
	
	/**
	 * Inserts the DTO under a numeric id and returns that id. The finally block then moves the id
	 * sequence forward if its last id is behind the one just used.
	 */
	public Long create(PreferenceDTO domainObj) {
		if (domainObj.getName() == null) {
			domainObj.setName(NAME_UNKNOWN);
		}
		Long kID = 0L;
		
		try {
			kID = createWithLongId(myDTO,null,domainObj);
		} finally {
			Long lastId = getLastId();
			if (lastId < kID) {
				resetNextId(kID);
			}
		}
		
		return kID;
	}

	/**
	 * Returns the stored form by reading the new record back through its numeric entityId.
	 */
	public PreferenceDTO add(PreferenceDTO domainObj) {
		return read(create(domainObj));
	}

	public void update(PreferenceDTO domainObj) {
		updateExistingDocument(domainObj);
	}
	
	/**
	 * Each entry in the DTO's update map becomes a $set on that field's stored name. An empty map
	 * gives an empty Update.
	 */
	private Update getUpdateSpec(PreferenceDTO update) {
		Update u = new Update();
		Iterator<Map.Entry<PreferenceDTO.PreferenceUpdatableField,Object>> iter = update.getUpdates().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<PreferenceDTO.PreferenceUpdatableField,Object> me = iter.next();
			u.set(me.getKey().getFieldName(), me.getValue());
		}
		return u;
	}
	
	public PreferenceDTO update(String preferenceKey, PreferenceDTO update) {
		// A null change set counts as 0 updates, so it is rejected before getUpdateSpec could
		// dereference it.
		int c = (update == null ? 0 : update.getUpdates().size());
		if (c < PreferenceDAOImpl.MINIMUM_UPDATE_CRITERIA) {
			throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_UPDATE_MIN_FIELD.name(),new Object[]{c, MINIMUM_UPDATE_CRITERIA},locale),myDTO);
		}
		
		Update u = getUpdateSpec(update);
		
		logDebug(logger,messageResource,LogMessages.MONGO_EXECUTE_UPDATE.name(),new Object[]{myDTO.name()},locale);
		
		String field = NAMEKEY;
		
		// The target record is selected by nameKey, and the result is read back using the key that
		// was passed in.
		Query q = Query.query(Criteria.where(field).is(preferenceKey));
		
		updateDocumentByQuery(q,u);
		
		logDebug(logger,messageResource,LogMessages.MONGO_UPDATE_CRITERIA.name(),new Object[]{field,preferenceKey,update.getUpdates()},locale);
		
		return readByNameKey(preferenceKey);
	}
	
	public void ensureIndex(String name) {
		ensureIndex(myDTO,null,name,false);
	}

	public void ensureUniqueIndex(String name) {
		ensureIndex(myDTO,null,name,true);
	}

	/**
	 * Sets every stored field from the DTO in one update. If the base helper reports that the
	 * record does not exist, the DTO is inserted through create instead, which also assigns a
	 * numeric id. Any other exception is rethrown unchanged.
	 */
	public void upsert(PreferenceDTO domainObj) {
		if (domainObj.getName() == null) {
			domainObj.setName(NAME_UNKNOWN);
		}
		try {
			Update u = new Update();
	    	u.set(NAME,domainObj.getName());
	    	u.set(NAMEKEY,domainObj.getNameKey());
	    	u.set(CATEGORY,domainObj.getCategory());
	    	u.set(CATEGORYKEY,domainObj.getCategoryKey());
	    	u.set(TYPE,domainObj.getType());
	    	u.set(TYPEKEY,domainObj.getPrefTypeKey());
	    	u.set(SUBTYPE,domainObj.getSubtype());
	    	u.set(SUBTYPEKEY,domainObj.getSubtypeKey());
	    	u.set(VALUE,domainObj.getValue());
	    	u.set(VERSION,domainObj.getVersion());
	    	u.set(UIOPTION, domainObj.getUiOption());
	    	upsert(myDTO, null, domainObj, u);
		} catch (XSBRecordDoesNotExistException ex) {
			create(domainObj);
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public PreferenceDTO read(Long id) {
		return readX(null,id);
	}

	public PreferenceDTO read(String type, Long id) {
		return readX(type,id);
	}

	/**
	 * A Long id is matched against the numeric "entityId" field.
	 */
	public PreferenceDTO readX(String type, Long id) {
		return readByDocumentId(myDTO,type,id,"entityId");
	}

	/**
	 * Any other id object is matched against "_id". Overload resolution uses the static type, so a
	 * Long held in an Object variable still takes this path.
	 */
	public PreferenceDTO readX(String type, Object id) {
		return readByDocumentId(myDTO,type,id,"_id");
	}

	public PreferenceDTO read(Object id) {
		return readByDocumentId(myDTO,null,id,"_id");
	}
	
	public PreferenceDTO readByName(String name) {
		return readByDocumentName(myDTO,null,name);
	}

	public PreferenceDTO readByName(String type, String name) {
		return readByDocumentName(myDTO,type,name);
	}
	
	public PreferenceDTO readByNameKey(String nameKey) {
		return readByDocumentKeyName(myDTO,null,"nameKey",nameKey);
	}

	public PreferenceDTO readByNameKey(String type, String nameKey) {
		return readByDocumentKeyName(myDTO,type,"nameKey",nameKey);
	}	
	
	public void delete(Long id) {
		deleteByDocumentId(myDTO,null,id,"entityId");
	}
	
	public void delete(Object id) {
		deleteByDocumentId(myDTO,null,id,"_id");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(myDTO,null,name);
	}
	
	public void deleteByNameKey(String nameKey) {
		deleteByDocumentKeyName(myDTO,null,"nameKey",nameKey);
	}

	/**
	 * Only the names list is used, as an exact or $in match on name. With no names, q stays null,
	 * nothing is deleted and 0 is returned.
	 */
	public long delete(PreferenceSearchCriteria qC) {
		long deletedCount = 0;
		Query q = null;
		List<String> nameList = qC.getNames();
		int n = (nameList == null ? 0 : nameList.size());
		if (n > 0) {
			if (n > 1) {
				q = Query.query(Criteria.where(NAME).in(nameList));
			} else {
				q = Query.query(Criteria.where(NAME).is(nameList.get(0)));
			}
			logDebug(logger,messageResource,LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_LIST.name(),new Object[]{nameList.toString()},locale,0);
		}
		if (q != null) {
			deletedCount = deleteByDocumentQuery(qC.getLangType(),q);
		}

		logDebug(logger,messageResource,LogMessages.MONGO_DELETE_COUNT.name(),new Object[]{deletedCount},locale,0);
    	
		return deletedCount;
	}

	/**
	 * Counts every document in the collection without any filter. The type picks the collection
	 * just as it does in executeQuery.
	 */
	public long getTotalCountX(String type) {
		long totalCount = 0;
		DTOType col = myDTO;
		String colName = col.name();
		if (type != null && type.trim().length() > 0) {
			colName = col.name()+"_"+type.trim();
		}

		MongoCollection<Document> collection = mongoOps.getCollection(colName);

		totalCount = collection.countDocuments();

		logDebug(logger,messageResource,LogMessages.MONGO_QUERY_TOTAL_COUNT.name(),new Object[]{totalCount},locale);
		
		return totalCount;
	}

	public long getTotalCount() {
		return getTotalCountX(null);
	}

	public long getTotalCount(String langType) {
		return getTotalCountX(langType);
	}
	
	/**
	 * start and count are unboxed, so null for either throws NullPointerException. When count is
	 * 0, limit(0) returns every match, and page is 0 rather than null.
	 */
	protected List<PreferenceDTO> executeNativeQuery(DTOType col,String ext,Document query,Document orderBy,Integer start,Integer count) {
		if (col == null) {
			col = myDTO;
		}
		String colName = col.name();
		if (ext != null && ext.trim().length() > 0) {
			colName = col.name()+"_"+ext.trim();
		}
		logDebug(logger,messageResource,LogMessages.MONGO_EXECUTE_QUERY.name(),new Object[]{colName},locale);
		int sk = 0;
		if (start > 0) {
			sk = start;
		}
		long total = nativeCount(col,ext,query);
		int page = 0;
		if (count > 0) {
			page = (start/count)+1;
		}
		
    	MongoCursor<Document> cursor = null;
    	
        try
        {
            MongoCollection<Document> collection = mongoOps.getCollection(colName);
            
            cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).cursor();
            
            List<PreferenceDTO> xList = new ArrayList<PreferenceDTO>();
            
        	while(cursor.hasNext()) {
        		// Each hit is fetched again by its "_id" through the two-argument base helper,
        		// which receives neither col nor ext.
        		PreferenceDTO dto = readByDocumentId(cursor.next().get("_id"),"_id");
        		dto.setPage(page);
        		dto.setTotal(total);
	        	xList.add(dto);
	        }

            return xList;
            
        } catch (Exception e) {
            XSBDAOException x= new XSBDAOException(e.toString(),e);
            x.setType(col);
            throw x;
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
		
	}
	/**
	 * Always takes the native path, whatever useNative is set to, and pages by start index and
	 * request count.
	 */
	public List<PreferenceDTO> searchPreferences(PreferenceSearchCriteria sC) {
		Document q = nativeQueryBuilder(sC);
		Document s = nativeSortBuilder(sC);
		return executeNativeQuery(myDTO, sC.getLangType(), q,s,sC.getStartIndex(),sC.getRequestCount());
	}

	/**
	 * Returns each sortable field's enum constant name in lower case.
	 */
	public List<String> listSortFields() {
		List<String> xList = new ArrayList<String>();
		for(PreferenceSearchCriteria.SortableField x : PreferenceSearchCriteria.SortableField.values()) {
			xList.add(x.name().toLowerCase());
		}
		return xList;
	}

	public AggregationDTO aggregate(String filter,String group,String op,String sort,Long skipCount,Long recordCount) {
		return runAggregation(myDTO,filter,group,op,sort,skipCount,recordCount);
	}

	/**
	 * The langType argument is used as the message-source key. It is also placed in the MDC while
	 * the message is written, so log layouts can show it, and reset to an empty string afterwards.
	 * A logLevel above 0 writes at debug level, and anything else writes at info.
	 */
	public void logMessage(Logger logger,MessageSource mR,String langType,Object[] args,Locale userLocale,Exception e,int logLevel) {
		
		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(),langType);
		
		String message = mR.getMessage(langType,args,userLocale);
		
		if (e != null) {
			if (logLevel > 0) {
				logger.debug(message,e);
			} else {
				logger.info(message,e);
			}
		} else {
			if (logLevel > 0) {
				logger.debug(message);
			} else {
				logger.info(message);
			}
		}
		
		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(),"");
		
	}
	
	public void logInfo(Logger logger,MessageSource mR,String langType,Object[] args,Locale userLocale) {
		logMessage(logger,mR,langType,args,userLocale,null,0);
	}
	
	public void logDebug(Logger logger,MessageSource mR,String langType,Object[] args,Locale userLocale) {
		logMessage(logger,mR,langType,args,userLocale,null,1);
	}
	
	/**
	 * Despite its name, passing logLevel 0 here logs at info level.
	 */
	public void logDebug(Logger logger,MessageSource mR,String langType,Object[] args,Locale userLocale,int logLevel) {
		logMessage(logger,mR,langType,args,userLocale,null,logLevel);
	}

	
}
