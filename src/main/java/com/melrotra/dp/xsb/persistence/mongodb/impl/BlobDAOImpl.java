/*
 * Stores blobs whose metadata documents live in the BLOB collection and whose contents go into
 * GridFS storage named BLOB_CONTENTS, through the inherited DBEntityGridFSDAOImpl. Most methods
 * delegate to the base class, and create and update without contents first require a non-null DTO
 * with a non-empty name. executeSearch turns BlobSearchCriteria into a BSON name filter and a
 * sort, runs it over the metadata collection with skip and limit, and reloads each hit by its _id
 * to build the DTOs.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.BlobDTO;
import com.melrotra.dp.xsb.persistence.dto.BlobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.stereotype.Repository;

@Repository
public class BlobDAOImpl extends DBEntityGridFSDAOImpl<BlobDTO> implements BlobDAO {

	private static final Logger logger = LoggerFactory.getLogger(BlobDAOImpl.class);

	/**
	 * Name handed to the GridFS setup in init for storing blob contents.
	 */
	private static final String CONTENTS_COLLECTION = "BLOB_CONTENTS";
	private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
	private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
	private static final String PATTERN_STAR = "*";

	/*
	 * Name field of the stored documents.
	 */
	private static final String ROLE_NAME = "name";

	public BlobDAOImpl() {
		super();
		myDTO = DTOType.BLOB;
	}

	@Override
	@PostConstruct
	void init() {
		// Runs once after Spring injection and points the shared GridFS setup at the contents
		// collection.
		super.init(CONTENTS_COLLECTION);
	}

	@Override
	public Long create(BlobDTO domainObj) {
		// isValid throws IllegalArgumentException through Spring Assert before anything is
		// written.
		isValid(domainObj);

		return createWithLongId(domainObj);
	}

	@Override
	public void update(BlobDTO domainObj) {
		isValid(domainObj);

		super.updateExistingDocument(domainObj);
	}

	@Override
	public BlobDTO read(Long id) {
		return super.readByDocumentId(id, "entityId");
	}

	@Override
	public BlobDTO readByName(String name) {
		return super.readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		super.delete(id);
	}

	public void deleteByName(String name) {
		// The base class deletes by name here, which is not the same as deleteByDocumentName.
		super.delete(name);
	}

	public List<BlobDTO> listAll() {
		return super.listAllDocuments();
	}

	@Override
	public long getLastChangeTime() {
		return super.getLastChangeTime();
	}

	@Override
	public InputStream getInputStream(BlobDTO blobDTO) {
		return super.getInputStream(blobDTO);
	}

	@Override
	public InputStream getInputStream(String filename) {
		return super.getInputStream(filename);
	}

	@Override
	public Long create(BlobDTO blobDTO, byte[] contents) {
		return super.create(blobDTO, contents);
	}

	@Override
	public Long create(BlobDTO blobDTO, InputStream inputStream) {
		return super.create(blobDTO, inputStream);
	}

	@Override
	public void update(BlobDTO blobDTO, byte[] contents) {
		super.update(blobDTO, contents);
	}

	@Override
	public void update(BlobDTO blobDTO, InputStream inputStream) {
		super.update(blobDTO, inputStream);
	}

	@Override
	void isValid(BlobDTO domainObj) {
		Assert.notNull(domainObj, "BlobDTO is null.");
		Assert.hasLength(domainObj.getName(), "BlobDTO name property not set.");
	}

	@Override
	boolean exists(BlobDTO domainObj) {
		// Reports presence by trying a read: both a null result and XSBRecordDoesNotExistException
		// count as absent.
		try {
			BlobDTO dto = readByDocumentId(domainObj.getUUID(), "entityId");
			if (dto == null){
				return false;
			} else {
				return true;
			}
		} catch (XSBRecordDoesNotExistException e) {
			return false;
		}
	}

	public List<BlobDTO> executeSearch(BlobSearchCriteria searchCriteria, long startPos) {

		List<BlobDTO> xList = null;
		// The query is built from the name criteria alone.
		Bson q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		Bson s = nativeSortBuilder(searchCriteria);
		// startPos is narrowed to int, and executeNativeQuery turns a negative value into a skip
		// of 0; a chunk size below 1 returns every match.
		xList = executeNativeQuery(q, s, (int)startPos, searchCriteria.getChunkSize());

		return xList;

	}

	public boolean doesGridFsFileExist (BlobDTO dto) {

		// The DTO's name is used as the GridFS filename.
		return super.doesGridFsFileExist(dto.getName());

	}


	/**
	 * Precedence is a pattern first, then an exact phrase, then a name list; only the first one
	 * that is set shapes the filter, and Filters.empty() matches every document.
	 */
	private Bson addCriteriaForName(BlobSearchCriteria sC) {
		Bson filter = Filters.empty();
		Pattern xP = null;
		String ph = sC.getExactPhrase();
		String p = sC.getMatchesPattern();
		boolean exclusion = sC.isExclusion();
		String pat;

		if (p != null) {
			int flags = 0;
			String caseSensitive = CASE_SENSITIVE;
			// With case-insensitive matching the flags become Pattern.CASE_INSENSITIVE, and the
			// regex is sent to MongoDB with that option.
			if (sC.isCaseSensitive() == false) {
				flags = Pattern.CASE_INSENSITIVE;
				caseSensitive = CASE_INSENSITIVE;
			}
			pat = PATTERN_STAR;
			// An empty pattern leaves the filter empty, so it matches every blob, and "*" is
			// logged; with exclusion set this still matches everything.
			if (p.isEmpty() == false) {
				// compiling may throw a PatternSyntaxException for an invalid pattern
				String plc = p;

				// The pattern text is used as given. The case setting is applied through the
				// compile flags.
				xP = Pattern.compile(plc, flags);
				pat = xP.pattern();
				// Exclusion wraps the regex match in not, so the result is the blobs whose name
				// does not match.
				filter = exclusion ? Filters.not(Filters.eq(BlobDAOImpl.ROLE_NAME, xP))
						: Filters.eq(BlobDAOImpl.ROLE_NAME, xP);
			}

			if (exclusion) {
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN_EXCLUSION.name(),
						new Object[]{pat, flags, caseSensitive}, locale));
			} else {
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN.name(),
						new Object[] {pat, flags, caseSensitive}, locale));
			}

		} else if (ph != null) {
			if (exclusion) {
				// With exclusion set, the result is every blob whose name differs from the phrase.
				filter = Filters.ne(BlobDAOImpl.ROLE_NAME, ph);
				logger.debug(
						messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(),
								new Object[]{ph}, locale));
			} else {
				filter = Filters.eq(BlobDAOImpl.ROLE_NAME, ph);
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(),
						new Object[] {ph}, locale));
			}
		} else {
			List<String> nameList = sC.getNameList();
			// A null name list counts as empty; zero names leave the filter empty, one name uses
			// eq, and two or more use in, e.g. ["a","b"] gives name in [a, b].
			int n = (nameList == null) ? 0 : nameList.size();
			if (n > 0) {
				if (n > 1) {
					filter = Filters.in(BlobDAOImpl.ROLE_NAME, nameList);
				} else {
					filter = Filters.eq(BlobDAOImpl.ROLE_NAME, nameList.get(0));
				}
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_ROLE_NAME.name(),
						new Object[] {nameList.toString()}, locale));
			}
		}

		return filter;
	}

	private Bson nativeQueryBuilder(BlobSearchCriteria sC, QueryCriteria qC) {
		Bson query = null;

		query = addCriteriaForName(sC);

		return query;
	}

	private Bson nativeSortBuilder(BlobSearchCriteria sC) {
		Bson sort;
		List<SortCriteria> scList = sC.getSortCriteria();
		if (scList == null) {
			// Without sort criteria an empty sort document is built; it is not null, so
			// executeNativeQuery still passes it to sort.
			sort = Sorts.orderBy();
		} else {
			// Criteria keep their list order, so earlier entries are the higher-priority sort
			// keys.
			List<Bson> sorters = scList.stream().map(BlobDAOImpl::createSorter).collect(Collectors.toList());
			sort = Sorts.orderBy(sorters);
		}
		return sort;
	}

	private static Bson createSorter(final SortCriteria criteria) {
		Bson s;
		String fieldName = criteria.getFieldName();
		if (criteria.isSortAscending()) {
			s = Sorts.ascending(fieldName);
		} else {
			s = Sorts.descending(fieldName);
		}
		return s;
	}

	public BlobDTO readX(Object id) {
		// Reads by MongoDB's own _id, which is what the search cursor supplies.
		return this.readByDocumentId(id, "_id");
	}

	protected List<BlobDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int count) {
		int skip = 0;
		// A negative start is treated as 0.
		if (start > 0) {
			skip = start;
		}

		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());

			// a count below 1 means no limit
			if (count < 1) {
				if (orderBy != null) {
					cursor = collection.find(query).sort(orderBy).skip(skip).cursor();

				} else {
					cursor = collection.find(query).skip(skip).cursor();
				}
			} else {
				if (orderBy != null) {
					cursor = collection.find(query).sort(orderBy).skip(skip).limit(count).cursor();
				} else {
					cursor = collection.find(query).skip(skip).limit(count).cursor();
				}
			}

			List<BlobDTO> xList = new ArrayList<>();

			while (cursor.hasNext()) {
				Document d = cursor.next();
				// Only the _id is taken from the cursor document; each hit is reloaded through
				// readX so that it is mapped by the shared read path, costing one extra read per
				// result.
				Object id = d.get("_id");
				BlobDTO r = readX(id);
				xList.add(r);
			}

			return xList;

		} catch (Exception e) {
			// Any failure, including one from readX, is rethrown as XSBDAOException tagged with
			// the BLOB type.
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			// The cursor is closed on both success and failure; it stays null if the query could
			// not be started.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
