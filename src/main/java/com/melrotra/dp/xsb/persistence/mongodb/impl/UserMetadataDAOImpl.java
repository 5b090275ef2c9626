/*
 * Stores per-name user metadata documents and edits their key/value maps, creating a document on
 * first access. getMetadata is the entry point for every edit: it reads by name, and if no record
 * exists it creates one through create and reads it again. The edit methods change the map on that
 * DTO, write it with update, and then read it back, so callers get the persisted state rather than
 * the object they changed.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.UserMetadataDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.UserMetadataDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class UserMetadataDAOImpl extends DBEntityDAOImpl<UserMetadataDTO> implements UserMetadataDAO {

	private static final Logger logger = LoggerFactory.getLogger(UserMetadataDAOImpl.class);

	public UserMetadataDAOImpl() {
		myDTO = DTOType.USERMETADATA;
	}

	@Override
	public Object create(UserMetadataDTO domainObj) {
		// A missing type defaults to the user-metadata type; the name is required because
		// documents are looked up by name, and a null or empty name throws XSBDAOException.
		if (domainObj.getType() == null) {
			domainObj.setType(DTOType.USERMETADATA.name());
		}
		if (domainObj.getName() == null || domainObj.getName().isEmpty()) {
			throw new XSBDAOException("Invalid name property");
		}
		return createWithLongId(domainObj);
	}

	@Override
	public void update(UserMetadataDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public UserMetadataDTO read(Object id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public UserMetadataDTO readByName(String name) {
		return readByDocumentName(name);
	}

	public void delete(Object id) {
		deleteByDocumentId(id, "entityId");

	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);

	}

	public List<UserMetadataDTO> listAll() {
		return listAllDocuments();
	}

	/**
	 * A null value removes key instead of storing null, so updateMetadata("theme", null, k)
	 * deletes "theme" from document k.
	 */
	public UserMetadataDTO updateMetadata(String key, Object value, String metadataKey) {
		UserMetadataDTO dto = getMetadata(metadataKey);
		if (value == null) {
			dto.removeMetadata(key);
		} else {
			dto.addMetadata(key, value);
		}
		update(dto);
		// The document is read again instead of returning dto, so the result reflects what update
		// actually stored.
		return getMetadata(metadataKey);
	}

	public UserMetadataDTO updateMetadata(Map<String, Object> metadata, String metadataKey) {
		if (metadata == null) {
			// Even with no changes, getMetadata still creates the document if it does not exist
			// yet.
			return getMetadata(metadataKey);
		}
		UserMetadataDTO dto = getMetadata(metadataKey);
		Map<String, Object> userMetadata = dto.getMetadata();
		// For example, stored {a:1, b:2} merged with {b:null, c:3} gives {a:1, c:3}.
		userMetadata = processMetadata(metadata, userMetadata);
		// setMetadata reads the document again and replaces its whole map, so the merged map
		// becomes the stored metadata.
		return setMetadata(userMetadata, metadataKey);
	}

	// Merges the given entries into the stored metadata; a null value removes the key.
	private static Map<String, Object> processMetadata(Map<String, Object> metadata, Map<String, Object> userMetadata) {
		// A document with no map yet gets a fresh HashMap, so the first merge starts from empty.
		if (userMetadata == null) {
			userMetadata = new HashMap<String, Object>();
		}
		for (Map.Entry<String, Object> entry : metadata.entrySet()) {
			if (entry.getValue() == null) {
				if (userMetadata.containsKey(entry.getKey())) {
					userMetadata.remove(entry.getKey());
				}
				continue;
			}
			userMetadata.put(entry.getKey(), entry.getValue());
		}
		return userMetadata;
	}

	public UserMetadataDTO getMetadata(String metadataKey) {
		UserMetadataDTO retVal = null;
		try {
			retVal = readByName(metadataKey);
		} catch (XSBRecordDoesNotExistException e) {
			// Only a missing record triggers creation. An empty or null key fails here, because
			// create rejects an invalid name.
			newUserMetadataDTO(metadataKey);
			retVal = readByName(metadataKey);
		}
		return retVal;
	}

	public UserMetadataDTO setMetadata(Map<String, Object> metadata, String metadataKey) {
		UserMetadataDTO dto = getMetadata(metadataKey);
		dto.setMetadata(metadata);
		update(dto);
		return getMetadata(metadataKey);
	}

	public void removeMetadata(String metadataKey) {
		deleteByDocumentName(metadataKey);
	}

	private void newUserMetadataDTO(String name) {
		UserMetadataDTO dto = new UserMetadataDTO();
		dto.setName(name);
		create(dto);
	}

}
