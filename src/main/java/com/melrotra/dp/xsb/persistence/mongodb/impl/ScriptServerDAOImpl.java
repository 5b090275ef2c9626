/*
 * Stores script server records through the DBEntityDAOImpl helpers, keyed by entityId. Create
 * first looks for an existing record with the same host address and flags 1, including logically
 * deleted ones. If one is found, it updates instead of inserting; if the match was deleted, it
 * takes over that record's id and UUID to revive it. Otherwise it inserts a new record with a
 * generated Long id.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.ScriptServerDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.ScriptServerDTO;

import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class ScriptServerDAOImpl extends DBEntityDAOImpl<ScriptServerDTO> implements ScriptServerDAO{

	  public ScriptServerDAOImpl() {
		    myDTO = DTOType.SCRIPTSERVER;
	  }

	  public List<String> getColumnNames() {
	    return getColumnNames(myDTO.name());
	  }

	@Override
	public Long create(ScriptServerDTO domainObj) {

		List<XSBFilterWithOp> filterWithOps = new ArrayList<XSBFilterWithOp>();
		long XSBFlags = 1;
		Long kID = 0L;
		// Cleared first, so a revived record is stored as not deleted.
		domainObj.setLogicalDelete(false);
		filterWithOps.add(new XSBFilterWithOp("hostAddress", "=", domainObj.getHostAddress()));
		filterWithOps.add(new XSBFilterWithOp("flags", "=", XSBFlags));
		XSBFilters filters = new XSBFilters(filterWithOps.toArray(new XSBFilterWithOp[0]));
		// Without this, logically deleted records would not be found and could not be revived.
		filters.setIncludeDeleted(true);
		List<ScriptServerDTO> deletedServerDTOs = listAllDocuments(myDTO, filters);
		if (deletedServerDTOs != null && deletedServerDTOs.size() > 0) {
			ScriptServerDTO serverDTO = deletedServerDTOs.get(0);
			// Only the first match is checked. If that match is not deleted, its id is not copied,
			// and the update relies on whatever id the caller's DTO already carries.
			if (serverDTO.isLogicalDelete()) {
				domainObj.setId(serverDTO.getId());
				domainObj.setUUID(serverDTO.getUUID());
			}
			updateExistingDocument(domainObj);
			// In the update branch, the returned id is the DTO's id after the possible copy, not a
			// newly generated one.
			kID = domainObj.getId();
		} else {
			kID = createWithLongId(domainObj);
		}
		return kID;
	}

	@Override
	public void update(ScriptServerDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public ScriptServerDTO read(Long id) {
		return this.readByDocumentId(id, "entityId");
	}

	@Override
	public ScriptServerDTO readByName(String name) {
	    return this.readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		this.deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {
	    this.deleteByDocumentName(name);
	}

	public List<ScriptServerDTO> listAll() {
	    return this.listAllDocuments();
	}

}
