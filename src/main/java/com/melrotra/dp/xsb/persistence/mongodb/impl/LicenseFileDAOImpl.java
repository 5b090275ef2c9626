/*
 * Persists license files through the inherited GridFS-backed entity DAO, whose init is handed the
 * contents collection name LICENSEFILE_CONTENTS once the bean is constructed. Most public methods
 * delegate to the parent; create and update of the DTO alone first check that the DTO and its name
 * are present. Searches take a BlobSearchCriteria, filter only on the name field by pattern, exact
 * phrase or name list, sort by the requested fields, and re-read each hit by its _id.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.persistence.dao.LicenseFileDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.BlobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.LicenseFileDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.stereotype.Repository;

/**
 * MongoDB-specific implementation of LicenseFileDAO.
 */
@Repository
public class LicenseFileDAOImpl extends DBEntityGridFSDAOImpl<LicenseFileDTO> implements LicenseFileDAO {
	private static final Logger logger = LoggerFactory.getLogger(LicenseFileDAOImpl.class);
	
	private static final String CONTENTS_COLLECTION = "LICENSEFILE_CONTENTS";
	private static final String CASE_SENSITIVE = "CASE_SENSITIVE"; //Only used for logging messages.
	private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE"; //Only used for logging messages.
	/**
	 * Stored field that every search filter in this class applies to.
	 */
	private static final String ROLE_NAME = "name";
	private static final String PATTERN_STAR = "*"; //Used in logging component.
	
	public LicenseFileDAOImpl() {
		super();
		this.myDTO = DTOType.LICENSEFILE;
	}
	
	@Override
	@PostConstruct
	void init() {
		this.init(CONTENTS_COLLECTION);
	}

	@Override
	public Long create(LicenseFileDTO domainObj) {
		// Validation throws before anything is written if the DTO is null or has no name.
		this.isValid(domainObj);
		return this.createWithLongId(domainObj);
	}

	@Override
	public void update(LicenseFileDTO domainObj) {
		this.isValid(domainObj);
		super.updateExistingDocument(domainObj);
		
	}

	@Override
	public LicenseFileDTO read(Long id) {
		return super.readByDocumentId(id, "entityId");
	}

	@Override
	public LicenseFileDTO readByName(String name) {
		return super.readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		super.delete(id);
		
	}

	public void deleteByName(String name) {
		// Resolves to the parent's delete overload that takes a String name.
		super.delete(name);
		
	}

	public List<LicenseFileDTO> listAll() {
		return super.listAllDocuments();
	}
	
	@Override
	public long getLastChangeTime() {
		return super.getLastChangeTime();
	}

	@Override
	public InputStream getInputStream(LicenseFileDTO blobDTO) {
		return super.getInputStream(blobDTO);
	}

	@Override
	public InputStream getInputStream(String filename) {
		return super.getInputStream(filename);
	}

	@Override
	public Long create(LicenseFileDTO blobDTO, byte[] contents) {
		return super.create(blobDTO, contents);
	}

	@Override
	public Long create(LicenseFileDTO blobDTO, InputStream inputStream) {
		return super.create(blobDTO, inputStream);
	}

	@Override
	public void update(LicenseFileDTO blobDTO, byte[] contents) {
		super.update(blobDTO, contents);
		
	}

	@Override
	public void update(LicenseFileDTO blobDTO, InputStream inputStream) {
		super.update(blobDTO, inputStream);
		
	}

	@Override
	void isValid(LicenseFileDTO domainObj) {
		//Require non-null key values.
		Assert.notNull(domainObj, "LicenseFileDTO is null.");
		// Spring's Assert throws IllegalArgumentException with these messages; hasLength rejects
		// both a null name and one of zero length.
		Assert.hasLength(domainObj.getName(), "LicenseFileDTO name property not set.");
	}
	
	@Override
	boolean exists(LicenseFileDTO domainObj) {
		boolean exists = false;
		try {
			LicenseFileDTO dto = readByDocumentId(domainObj.getUUID(),"entityId");
			if(dto == null)
				return exists;
		}
		catch (XSBRecordDoesNotExistException e) {
			return exists;
		}
		return true;
	}

	/**
	 * startPos is narrowed to int and the criteria's chunk size is the page limit, so a chunk size
	 * below 1 returns every match from startPos on.
	 */
	public List<LicenseFileDTO> executeSearch(BlobSearchCriteria searchCriteria, long startPos) {
		
		List<LicenseFileDTO> xList = null;
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		Document s = nativeSortBuilder(searchCriteria);
		xList = executeNativeQuery(q, s,(int)startPos, searchCriteria.getChunkSize());
		
		return xList; 
	}

	private void addCriteriaForName(BlobSearchCriteria sC, Document q) {
		String ph = sC.getExactPhrase();
		String p = sC.getMatchesPattern();
		boolean exclusion = sC.isExclusion();
		if (p != null) {
			int o = 0;
			String caseSensitive = CASE_SENSITIVE;		
			if (!sC.isCaseSensitive()) {
				//Java default is case sensitive. Add case-insensitive option to pattern.
				o |= java.util.regex.Pattern.CASE_INSENSITIVE;
				caseSensitive = CASE_INSENSITIVE;
			}
			String pat = PATTERN_STAR;
			// An empty pattern adds no filter, so every record matches, yet the log still reports
			// it with the star placeholder.
			if(!p.isEmpty()) {
				String plc = p;
				// Compiling here means invalid syntax throws PatternSyntaxException before any
				// query runs; the MongoDB driver encodes the Pattern and its flags as a BSON
				// regex.
				Pattern xP = java.util.regex.Pattern.compile(plc, o);
				pat = xP.pattern();
				q.put(ROLE_NAME, exclusion ? new Document("$not", xP) : xP);
			}
			if(exclusion) {
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN_EXCLUSION.name(), new Object[] { pat, o, caseSensitive }, locale));
			}
			else {
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN.name(), new Object[] { pat, o, caseSensitive }, locale));
			}
		}
		else if (ph != null) {
			if(exclusion) {
				q.put(ROLE_NAME, new Document("$ne",ph));
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(), new Object[] {ph}, locale));
			}
			else {
				q.put(ROLE_NAME, ph);
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(), new Object[] {ph}, locale));
			}
		}
		else {
			// With neither pattern nor phrase, one name becomes an equality match and several an
			// $in; a null or empty list leaves the filter empty.
			List<String> nameList = sC.getNameList();
			int n = (nameList == null) ? 0 : nameList.size();
			if (n > 0) {
				if(n > 1) {
					q.put(ROLE_NAME, new Document("$in", nameList));
				}
				else {
					q.put(ROLE_NAME, nameList.get(0));
				}
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_ROLE_NAME.name(), new Object[] { nameList.toString() }, locale));
			}
		}
	}
	

	/**
	 * The resulting filter constrains only the name field.
	 */
	private Document nativeQueryBuilder(BlobSearchCriteria sC, QueryCriteria qC) {
		Document q = new Document();
		addCriteriaForName(sC, q);
		return q;
	}
	
	/**
	 * Keys go in list order with 1 for ascending and -1 for descending, so the first criterion is
	 * the primary sort key.
	 */
	private Document nativeSortBuilder(BlobSearchCriteria sC) {
		Document s = new Document();
		List<SortCriteria> scList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (scList == null) ? 0 : scList.size();
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				criteria = scList.get(i);
				String fieldName = criteria.getFieldName();
				s.put(fieldName, (criteria.isSortAscending() ? 1 : -1));
			}
		}
		return s;
	}

	/**
	 * Reads by MongoDB's _id rather than entityId, matching the key executeNativeQuery takes from
	 * each result document.
	 */
	public LicenseFileDTO readX(Object id) {
		LicenseFileDTO domainObj = readByDocumentId(id, "_id");
		return domainObj;
	}
	
	/**
	 * A negative start becomes 0 and a count below 1 means no limit. Each hit is fetched again
	 * through readX by its _id; any failure, including one from readX, is rewrapped as
	 * XSBDAOException tagged LICENSEFILE, and the cursor is closed in finally.
	 */
	protected List<LicenseFileDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int count) {
		
		int sk = 0;
		if(start > 0)
			sk = start;
		
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			if(count < 1) {
				if(orderBy != null)
					cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
				else {
					cursor = collection.find(query).skip(sk).cursor();
				}
			}
			else {
				if(orderBy != null)
					cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).cursor();
				else {
					cursor = collection.find(query).skip(sk).limit(count).cursor();
				}
			}
			List<LicenseFileDTO> xList = new ArrayList<LicenseFileDTO>();
			LicenseFileDTO r = null;
			while(cursor.hasNext()) {
				r = this.readX(cursor.next().get("_id"));
				xList.add(r);
			}
			return xList;
		}
		catch(Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(),e);
			x.setType(myDTO);
			throw x;
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
	}
	
}
