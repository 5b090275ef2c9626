/*
 * Base for DAOs whose records pair a metadata document with binary contents kept in GridFS through
 * XSBGridFS, linked by the document's UUID. Subclasses must call init with the contents collection
 * name before any content method, because each of those goes through contentXSBGridFS. create
 * writes the document, reads it back for its UUID, then stores the contents under that UUID, and
 * removes the record if any later step fails. update keeps the UUID and swaps the contents, and
 * delete removes both the document and its contents.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBInvalidPropertyException;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

public abstract class DBEntityGridFSDAOImpl<E extends DTOBase>
		extends DBEntityDAOImpl<E> {
	private static final Logger logger = LoggerFactory.getLogger(DBEntityGridFSDAOImpl.class);

	@Autowired
	protected MongoTemplate mongoTemplate;
	
	private XSBGridFS contentXSBGridFS;
	/**
	 * Depends on the injected mongoTemplate, so it must run after injection.
	 */
	protected void init(String contentsCollectionName) {
		this.contentXSBGridFS =  new XSBGridFS(contentsCollectionName, mongoTemplate, getListener());
	}

	protected Long create(E domainObj, final byte[] contents) {
		// isValid returns nothing, so it can reject input only by throwing. A record that exists
		// already makes create throw XSBRecordAlreadyExistException before anything is written.
		isValid(domainObj);
		if (exists(domainObj)) {
			throw new XSBRecordAlreadyExistException();
		}
		Long id = null;
		E newDTO = null;
		String filename = domainObj.getName();

		try {
			id = createWithLongId(domainObj);
			// Reading the record back gives the UUID assigned on insert, which becomes the GridFS
			// file's id.
			newDTO = this.readByDocumentId(id, "entityId");
			this.contentXSBGridFS.create(filename, contents, newDTO.getUUID(), null);
			return id;
		} catch (Exception e) {
			// Disk-space failures are also logged; every exception is rethrown after the cleanup.
			if(e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());
			}
			// If the failure came before the read-back, newDTO is null and forceDelete does
			// nothing.
			forceDelete(newDTO);
			throw e;
		}
	}

	protected Long create(E domainObj, final InputStream contentsInputStream) {
		
		isValid(domainObj);
		Long id = null;
		E newDTO = null;
		String filename = domainObj.getName();
		
		if (exists(domainObj)) {
			throw new XSBRecordAlreadyExistException();
		}
		try {
			id = createWithLongId(domainObj);
			newDTO = this.readByDocumentId(id, "entityId");
			this.contentXSBGridFS.create(filename, contentsInputStream, newDTO.getUUID(), null);
			return id;
		} catch (Exception e) {
			if(e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());
			}
			forceDelete(newDTO);
			throw e;
		}
	}

	protected void update(E domainObj, final byte[] contents) {
		// Wraps the bytes in a stream so both overloads share one update path.
		update(domainObj, new ByteArrayInputStream(contents));
	}

	protected void update(E domainObj, final InputStream contentsInputStream) {
		 
		isValid(domainObj);
		// An id is required, because the stored record is looked up by entityId to get its UUID.
		if (domainObj.getId() == null) {
			throw new XSBInvalidPropertyException("Missing id");
		}
		
		E oldDTO = this.readByDocumentId(domainObj.getId(), "entityId");
		if (oldDTO == null) {
			throw new XSBNotFoundException("Not found for id " + domainObj.getId());
		}
		
		// Copies the stored UUID so the updated metadata keeps pointing at the same GridFS file.
		domainObj.setUUID(oldDTO.getUUID());
		this.updateExistingDocument(domainObj);
		
		// The new file reuses that UUID, so the old one is removed before the write.
		// Its bytes are kept so they can be written back if the new write fails.
		byte[] oldContents = null;
		if (this.contentXSBGridFS.existsById(oldDTO.getUUID())) {
			// The whole old file is held in memory until the new write finishes.
			oldContents = readAllBytes(this.contentXSBGridFS.getInputStreamById(oldDTO.getUUID()));
			this.contentXSBGridFS.deleteById(oldDTO.getUUID());
		}
		try {
			this.contentXSBGridFS.create(domainObj.getName(), contentsInputStream, oldDTO.getUUID(), null);
		} catch (Exception e) {
			if (e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());
			}
			// On failure the old bytes are written back under the same UUID with the old name,
			// after removing any partial file. A failed restore is only logged, and the original
			// exception still propagates.
			if (oldContents != null) {
				try {
					if (this.contentXSBGridFS.existsById(oldDTO.getUUID())) {
						this.contentXSBGridFS.deleteById(oldDTO.getUUID());
					}
					this.contentXSBGridFS.create(oldDTO.getName(), oldContents, oldDTO.getUUID(), null);
				} catch (Exception restoreError) {
					logger.error(restoreError.getMessage());
				}
			}
			throw e ;
		}
		
	}

	protected void delete(Long id) {
		E domainObj = this.readByDocumentId(id, "entityId");
		forceDelete(domainObj);
	}
	
	protected void delete(String name) {
		E domainObj = this.readByDocumentName(name);
		forceDelete(domainObj);
	}

	protected InputStream getInputStream(E domainObj) {
		return this.contentXSBGridFS.getInputStreamById(domainObj.getUUID());
	}
	
	protected InputStream getInputStream(String filename) {
		return this.contentXSBGridFS.getInputStream(filename);
	}

	// Best-effort removal of both the document and its GridFS contents
	protected void forceDelete(final E dto) {
		if (dto == null) {
			return;
		}
		try {
			this.deleteByDocumentId(new ObjectId(dto.getUUID()), "_id");
		} catch (Exception e) {
			
		}
		
		try {
			this.contentXSBGridFS.deleteById(dto.getUUID()); 
		} catch (Exception e) {
			
		}
	}
	
	public XSBGridFS getXSBGridFS() {
		return contentXSBGridFS;
	}

	abstract void init();

	/**
	 * exists decides the duplicate check in both create overloads.
	 */
	abstract void isValid(E domainObj);	
	abstract boolean exists(E domainObj);
	
	protected boolean doesGridFsFileExist(String filename) {
		return contentXSBGridFS.exists(filename);
	}

	/**
	 * Closes the stream after reading it fully, and turns I/O failures into unchecked exceptions
	 * so callers need no throws clause.
	 */
	private static byte[] readAllBytes(InputStream in) {
		try (InputStream input = in) {
			return input.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
