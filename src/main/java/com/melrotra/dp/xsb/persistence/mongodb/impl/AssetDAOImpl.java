/*
 * Stores asset records as MongoDB documents and each asset's contents as a GridFS file in the
 * ASSET_CONTENTS bucket, keyed by the document's UUID. The create and update paths write the
 * document first and the file second. On failure, create removes the new document, and update puts
 * back the previous document and contents. Listing goes through listBy, which turns Criterion
 * filters into a sorted, paged Query by way of CriteriaOp. Files written here carry a daoVersion
 * metadata entry, and older files without it are found by filename when no file exists under the
 * UUID.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.gridfs.GridFSUploadStream;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.persistence.dao.AssetDAO;
import com.melrotra.dp.xsb.persistence.dao.DataHandle;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.AssetDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.mongodb.GridFSDataHandle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.bson.BsonObjectId;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.Assert;
import org.springframework.util.StreamUtils;
import org.springframework.stereotype.Repository;

@Repository
public class AssetDAOImpl extends DBEntityDAOImpl<AssetDTO> implements AssetDAO {

	private static final Logger logger = LoggerFactory.getLogger(AssetDAOImpl.class);

	/**
	 * Version written into the metadata of each file made by AssetGridFS's createAssetFile
	 * methods; getByFilename_v1 treats a file without the daoVersion key as an older,
	 * filename-keyed file.
	 */
	private static final Long ASSET_DAO_VERSION = new Long(2);
	private static final String ASSET_DAO_VERSION_KEY = "daoVersion";
	/**
	 * Shared static map passed as GridFS metadata, holding the single entry daoVersion -> 2.
	 */
	private static final Map<String, Object> ASSET_DAO_VERSION_MAP = new HashMap<String, Object>();

	static {
		ASSET_DAO_VERSION_MAP.put(ASSET_DAO_VERSION_KEY, ASSET_DAO_VERSION);
	}

	@Autowired
	protected MongoTemplate mongoTemplate;

	private static final String CONTENTS_COLLECTION = "ASSET_CONTENTS";
	/**
	 * Built in init and null until then.
	 */
	private AssetGridFS contentXSBGridFS;

	public AssetDAOImpl() {
		// Sets the inherited DTO type to ASSET so the inherited document helpers work on asset
		// documents.
		myDTO = DTOType.ASSET;
	}

	/**
	 * Runs after injection because the GridFS wrapper needs the injected MongoTemplate, which the
	 * constructor cannot see yet.
	 */
	@PostConstruct
	public void init() {
		contentXSBGridFS = new AssetGridFS(CONTENTS_COLLECTION, mongoTemplate, getListener());

	}

	/**
	 * Validates the DTO, rejects a repeat of name and version, inserts the document with a Long
	 * id, then writes the contents under the document's UUID.
	 */
	@Override
	public Long create(AssetDTO domainObj) {
		isValid(domainObj);
		if (exists(domainObj)) {
			throw new XSBRecordAlreadyExistException();
		}

		Long id = null;
		AssetDTO newDTO = null;
		String filename = domainObj.getName();
		try {
			domainObj.setModifiedTime(new Date());
			id = createWithLongId(domainObj);
			// The document is read back because its UUID becomes the id of the contents file.
			newDTO = read(id);

			// If storing the contents fails, the catch block below removes the
			// document that was just created.
			contentXSBGridFS.createAssetFile(filename, newDTO.getUUID(), domainObj.getContents());
		} catch (Exception e) {
			// Disk-space failures are logged, and every exception is rethrown after forceDelete
			// removes the document and any file written under its UUID.
			if (e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());
			}
			forceDelete(newDTO);
			throw e;
		}
		return id;
	}

	/**
	 * Same steps as create(AssetDTO), but the contents come from the caller's InputStream instead
	 * of the DTO's byte array.
	 */
	public Long create(AssetDTO domainObj, InputStream contentsInputStream) {
		isValid(domainObj);
		Long id = null;
		AssetDTO newDTO = null;
		String filename = domainObj.getName();
		if (exists(domainObj)) {
			throw new XSBRecordAlreadyExistException();
		}

		try {
			domainObj.setModifiedTime(new Date());
			id = createWithLongId(domainObj);
			newDTO = read(id);

			// If storing the contents fails, the catch block below removes the
			// document that was just created.
			contentXSBGridFS.createAssetFile(filename, newDTO.getUUID(), contentsInputStream);
		} catch (Exception e) {
			if (e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());
			}
			forceDelete(newDTO);
			throw e;
		}
		return id;
	}

	/**
	 * Replaces an existing asset's document and contents while keeping its UUID, so the contents
	 * file id stays the same.
	 */
	@Override
	public void update(AssetDTO domainObj) {
		isValid(domainObj);
		if (domainObj.getId() == null) {
			throw new XSBException("Missing id");
		}
		AssetDTO oldDTO = read(domainObj.getId());
		if (oldDTO == null) {
			throw new XSBException("Asset not found for id " + domainObj.getId());
		}
		// The UUID from the stored document wins over any value in the incoming DTO.
		domainObj.setUUID(oldDTO.getUUID());
		// Old contents are buffered in memory before anything changes so that a failed write can
		// be undone; null when no file exists under the UUID.
		byte[] oldContents = readContents(oldDTO.getUUID());
		domainObj.setModifiedTime(new Date());
		updateExistingDocument(domainObj);
		// The old file must go before the new one is written because both use the same id.
		contentXSBGridFS.deleteById(oldDTO.getUUID());
		try {
			contentXSBGridFS.createAssetFile(domainObj.getName(), oldDTO.getUUID(), domainObj.getContents());
		} catch (RuntimeException e) {
			if (e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());
			}
			// Puts back the old document and file; a failure during restore is only logged, and
			// the original exception is still thrown.
			restoreContents(oldDTO, oldContents);
			throw e;
		}
	}

	/**
	 * Stream variant of update with the same rollback steps, reading the new contents from
	 * contentsInputStream.
	 */
	public void update(AssetDTO domainObj, InputStream contentsInputStream) {
		isValid(domainObj);
		if (domainObj.getId() == null) {
			throw new XSBException("Missing id");
		}
		AssetDTO oldDTO = read(domainObj.getId());
		if (oldDTO == null) {
			throw new XSBException("Asset not found for id " + domainObj.getId());
		}
		domainObj.setUUID(oldDTO.getUUID());
		byte[] oldContents = readContents(oldDTO.getUUID());
		domainObj.setModifiedTime(new Date());
		updateExistingDocument(domainObj);
		contentXSBGridFS.deleteById(oldDTO.getUUID());
		try {
			contentXSBGridFS.createAssetFile(domainObj.getName(), oldDTO.getUUID(), contentsInputStream);
		} catch (RuntimeException e) {
			if (e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());
			}
			restoreContents(oldDTO, oldContents);
			throw e;
		}
	}

	/**
	 * Returns null when no file is stored under the UUID; IO failures become XSBException.
	 */
	private byte[] readContents(String uuid) {
		if (!contentXSBGridFS.existsById(uuid)) {
			return null;
		}
		try (InputStream in = contentXSBGridFS.getInputStreamById(uuid)) {
			return StreamUtils.copyToByteArray(in);
		} catch (IOException e) {
			throw new XSBException(e.getMessage());
		}
	}

	/**
	 * Best-effort undo: rewrites oldDTO, drops any partly written file and recreates the old
	 * contents only when there were any.
	 */
	private void restoreContents(AssetDTO oldDTO, byte[] oldContents) {
		try {
			updateExistingDocument(oldDTO);
			contentXSBGridFS.deleteById(oldDTO.getUUID());
			if (oldContents != null) {
				contentXSBGridFS.createAssetFile(oldDTO.getName(), oldDTO.getUUID(), oldContents);
			}
		} catch (RuntimeException re) {
			logger.error(re.getMessage());
		}
	}

	/**
	 * Inserts the document and opens a GridFS upload stream whose file id is the new UUID; the
	 * returned handle pairs the Long id with that stream, for the caller to write the contents.
	 */
	public DataHandle createWithHandle(AssetDTO assetDTO) {
		GridFSUploadStream file = null;
		Long id = null;
		AssetDTO newDTO = null;
		if (exists(assetDTO)) {
			throw new XSBRecordAlreadyExistException();
		}

		try {
			id = createWithLongId(assetDTO);
			newDTO = read(id);

			// If opening the stream fails, the catch block removes the document just inserted.
			file = contentXSBGridFS.createAssetFile(assetDTO.getName(), newDTO.getUUID());
		} catch (Exception e) {
			if (e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());

			}
			forceDelete(newDTO);
			throw e;
		}
		return new GridFSDataHandle(id, file);
	}

	@Override
	public AssetDTO read(Long id) {
		// Looks up the document whose entityId field equals id.
		return readByDocumentId(id, "entityId");
	}

	@Override
	@Deprecated
	public AssetDTO readByName(String name) {
		// Lookup by name alone is rejected; create only treats name and version together as a
		// duplicate.
		throw new XSBNotSupportedException();
	}

	@Override
	public void delete(Long id) {
		AssetDTO assetDTO = read(id);
		// When no file is stored under the UUID, remove the v1 file that is
		// stored by filename.
		if (!contentXSBGridFS.existsById(assetDTO.getUUID())) {
			contentXSBGridFS.deleteByFilename_v1(assetDTO.getName());
		}
		// Removes the document and the file keyed by its UUID.
		forceDelete(assetDTO);
	}

	@Deprecated
	public void deleteByName(String name) {
		throw new XSBNotSupportedException();
	}

	public List<AssetDTO> listAll() {
		return listAllDocuments();
	}

	/**
	 * Builds a Query where start and count apply only when positive, so -1 means no skip and no
	 * limit; sort defaults to modified time, descending.
	 */
	public List<AssetDTO> listBy(Criterion[] criteria, int start, int count, SortBy sortBy, SortDir sortDir) {
		Query q = new Query();
		if (start > 0)
			q = q.skip(start);
		if (count > 0)
			q = q.limit(count);

		Sort s = Sort.by(
				sortDir == null ? SortDir.DESC.getSortDirection() : sortDir.getSortDirection(),
				sortBy == null ? SortBy.MODIFIED_TIME.getFieldName() : sortBy.getFieldName());
		q = q.with(s);

		if (criteria != null) {
			for (Criterion c : criteria) {
				Criteria crit = CriteriaOp.toCriteria(c);
				// A null Criteria, such as a comparison given a null or empty value, adds no
				// condition.
				if (crit != null) {
					q.addCriteria(CriteriaOp.toCriteria(c));
				}
			}
		}

		return executeAdhocQuery(q);
	}

	/**
	 * Maps a Criterion's operator to a Spring Data Criteria on the index's field name; a null
	 * result means no filter.
	 */
	protected enum CriteriaOp {
		LT {
			// TODO Remove values.toArray()[0] and add a for loop
			@Override
			Criteria toCriteria(String fieldName, Object value) {
				if (value == null) {
					return null;
				}
				if (value instanceof Collection) {
					Collection<?> values = (Collection<?>) value;
					if (values.isEmpty()) {
						return null;
					}
					// Only the first element of a collection is compared; for the list [5, 9], LT
					// yields field < 5.
					return Criteria.where(fieldName).lt(values.toArray()[0]);
				} else {
					return Criteria.where(fieldName).lt(value);
				}
			}
		},

		LTE {
			// TODO Remove values.toArray()[0] and add a for loop
			@Override
			Criteria toCriteria(String fieldName, Object value) {
				if (value == null) {
					return null;
				}
				if (value instanceof Collection) {
					Collection<?> values = (Collection<?>) value;
					if (values.isEmpty()) {
						return null;
					}
					return Criteria.where(fieldName).lte(values.toArray()[0]);
				} else {
					return Criteria.where(fieldName).lte(value);
				}
			}
		},

		GT {
			// TODO Remove values.toArray()[0] and add a for loop
			@Override
			Criteria toCriteria(String fieldName, Object value) {
				if (value == null) {
					return null;
				}
				if (value instanceof Collection) {
					Collection<?> values = (Collection<?>) value;
					if (values.isEmpty()) {
						return null;
					}
					return Criteria.where(fieldName).gt(values.toArray()[0]);
				} else {
					return Criteria.where(fieldName).gt(value);
				}
			}
		},

		GTE {
			// TODO Remove values.toArray()[0] and add a for loop
			@Override
			Criteria toCriteria(String fieldName, Object value) {
				if (value == null) {
					return null;
				}
				if (value instanceof Collection) {
					Collection<?> values = (Collection<?>) value;
					if (values.isEmpty()) {
						return null;
					}
					return Criteria.where(fieldName).gte(values.toArray()[0]);
				} else {
					return Criteria.where(fieldName).gte(value);
				}
			}
		},

		IN {
			@Override
			Criteria toCriteria(String fieldName, Object value) {
				if (value == null) {
					return null;
				}
				if (value instanceof Collection) {
					Collection<?> values = (Collection<?>) value;
					if (values.isEmpty()) {
						return null;
					}
					// A collection matches any of its values; a single value becomes a one-element
					// $in.
					return Criteria.where(fieldName).in(values);
				} else {
					return Criteria.where(fieldName).in(value);
				}
			}
		},

		/**
		 * The value is ignored here and in EXISTS.
		 */
		NOT_EXISTS {
			@Override
			Criteria toCriteria(String fieldName, Object value) {
				return Criteria.where(fieldName).exists(false);
			}
		},

		EXISTS {
			@Override
			Criteria toCriteria(String fieldName, Object value) {
				return Criteria.where(fieldName).exists(true);
			}
		};

		abstract Criteria toCriteria(String fieldName, Object value);

		/**
		 * Matches an enum constant name ignoring case, returning null if none matches.
		 */
		public static CriteriaOp find(String op) {
			for (CriteriaOp crit : values()) {
				if (crit.name().equalsIgnoreCase(op)) {
					return crit;
				}
			}
			return null;
		}

		public static Criteria toCriteria(Criterion c) {
			CriteriaOp criteriaOp = find(c.getOp().name());
			// The field name is the index's toString value.
			return criteriaOp.toCriteria(c.getIndex().toString(), c.getValues());
		}
	}

	/**
	 * With no skip, limit or sort, listBy orders by modified time descending, so the first match
	 * is the most recently modified one.
	 */
	private AssetDTO readByNameVersion(String name, String version) {
		Criterion nameCriterion = new Criterion(AssetDTO.AssetDTOIndex.NAME, name);
		Criterion versionCriterion = new Criterion(AssetDTO.AssetDTOIndex.VERSION, version);
		List<AssetDTO> results = listBy(new Criterion[] { nameCriterion, versionCriterion }, -1, -1, null, null);

		if (results.size() > 0) {
			return results.get(0);
		} else {
			return null;
		}
	}

	/**
	 * True when any stored asset has the same name and version.
	 */
	private boolean exists(AssetDTO dto) {
		AssetDTO result = readByNameVersion(dto.getName(), dto.getVersion());
		if (result == null)
			return false;
		return true;
	}

	public InputStream getInputStream(AssetDTO assetDTO) {
		// When no file is stored under the UUID, fall back to the v1 file that
		// is stored by filename.
		if (!contentXSBGridFS.existsById(assetDTO.getUUID())) {
			return contentXSBGridFS.getInputStream_v1(assetDTO.getName());
		}
		return contentXSBGridFS.getInputStreamById(assetDTO.getUUID());
	}

	public AssetGridFS getContentXSBGridFS() {
		return contentXSBGridFS;
	}

	/*
	 * It throws a XSBInvalidParameterException if the input assetDTO is
	 * invalid.
	 */
	private void isValid(AssetDTO assetDTO) {
		// Spring's Assert throws IllegalArgumentException, which is rethrown as
		// XSBInvalidParameterException with the same message; hasLength rejects both null and
		// empty strings.
		try {
			Assert.notNull(assetDTO, "AssetDTO is null");
			Assert.hasLength(assetDTO.getName(), "Asset Name not set.");
			Assert.hasLength(assetDTO.getType(), "Asset Type not set.");
			Assert.hasLength(assetDTO.getVersion(), "Asset Version not set.");
		} catch (IllegalArgumentException e) {
			throw new XSBInvalidParameterException(e.getMessage());
		}

		// The type is checked against AssetDTOType only after it is known to be non-empty.
		if (!AssetDTO.AssetDTOType.isValid(assetDTO.getType())) {
			throw new XSBInvalidParameterException("Asset Type not valid.");
		}
	}

	/*
	 * Forcefully delete the dto
	 */
	public void forceDelete(AssetDTO dto) {
		// The UUID is used twice, parsed as the document's ObjectId _id and as the contents file
		// id.
		if (dto == null) {
			return;
		}
		// Each delete is tried on its own so that the file removal still runs if the document
		// removal fails.
		try {
			deleteByDocumentId(new ObjectId(dto.getUUID()), "_id");
		} catch (Exception ex) {
			/* silently swallow */
		}
		try {
			contentXSBGridFS.deleteById(dto.getUUID());
		} catch (Exception ex) {
			/* silently swallow */
		}
	}

	/**
	 * Inner class that reads the outer static version map, so each createAssetFile variant tags
	 * its file with daoVersion.
	 */
	public class AssetGridFS extends XSBGridFS {
		public AssetGridFS(String collectionName, MongoTemplate mongoTemplate, FileStorageListener listener) {
			super(collectionName, mongoTemplate, listener);
		}

		public void createAssetFile(String filename, String id, byte[] contents) {
			super.create(filename, contents, id, ASSET_DAO_VERSION_MAP);
		}

		public void createAssetFile(String filename, String id, InputStream contents) {
			super.create(filename, contents, id, ASSET_DAO_VERSION_MAP);
		}

		public GridFSUploadStream createAssetFile(String filename, String id) {
			// The file id is the UUID parsed as an ObjectId; GridFS stores the file as the caller
			// writes to the stream and closes it.
			return getGridFS().openUploadStream(new BsonObjectId(new ObjectId(id)), filename,
					new GridFSUploadOptions().metadata(new Document(ASSET_DAO_VERSION_MAP)));
		}

		// Begin v1 helper methods
		public void deleteByFilename_v1(String filename) {
			// Nothing is deleted when no file under this filename lacks the version tag.
			GridFSFile file = getByFilename_v1(filename);
			if (file == null) {
				return;
			}
			super.deleteById(file.getObjectId().toString());
		}

		public InputStream getInputStream_v1(String filename) {
			GridFSFile file = getByFilename_v1(filename);
			return super.getInputStreamById(file.getObjectId().toString());
		}

		private GridFSFile getByFilename_v1(String filename) {
			// Returns the first file with this filename whose metadata is absent or lacks
			// daoVersion.
			for (GridFSFile file : getGridFS().find(Filters.eq("filename", filename))) {
				// v1 files do not have this field
				if (file.getMetadata() == null || !file.getMetadata().containsKey(ASSET_DAO_VERSION_KEY)) {
					return file;
				}
			}
			// No v1 file found
			return null;
		}

		// End v1 helper methods

		@Override
		@Deprecated
		public byte[] readBytes(String filename) throws IOException {
			// Filename-based access is disabled, and contents are reached by UUID through the id
			// methods.
			throw new XSBNotSupportedException();
		}

		@Override
		@Deprecated
		public boolean exists(String filename) {
			throw new XSBNotSupportedException();
		}

		@Override
		@Deprecated
		public InputStream getInputStream(String filename) {
			throw new XSBNotSupportedException();
		}

		@Override
		@Deprecated
		public void delete(String filename) {
			throw new XSBNotSupportedException();
		}
	}
}
