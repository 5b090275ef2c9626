/*
 * Persists OssmProxy records through inherited document helpers, with ids typed as Object for
 * create, read and delete, although create goes through createWithLongId. Only update synchronizes
 * on this instance, so concurrent updates through the same bean run one at a time. Creates, reads
 * and deletes do not take that lock.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.OssmProxyDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.OssmProxyDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class OssmProxyDAOImpl extends DBEntityDAOImpl<OssmProxyDTO> implements OssmProxyDAO {

	public OssmProxyDAOImpl() {
		super();
		this.myDTO = DTOType.OSSMPROXY;
	}

	@Override
	public Object create(OssmProxyDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(OssmProxyDTO domainObj) {
		// The lock orders callers within this JVM instance only; it does not coordinate with other
		// processes writing the same collection.
		synchronized(this) {
			updateExistingDocument(domainObj);
		}
	}

	@Override
	public OssmProxyDTO read(Object id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public OssmProxyDTO readByName(String name) {
		return readByDocumentName(name);  
	}

	public void delete(Object id) {
		deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	public List<OssmProxyDTO> listAll() {
		return listAllDocuments();
	}

}
