/*
 * Stores VADP entities through the generic document DAO, with no credentials attached. Creation
 * rejects a missing site id and fills in a default type. addVadp and updateVadp write the entity
 * and then read it back by id, so callers get the stored form. getVadpBySiteId queries the
 * collection directly and re-reads each match through read.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.persistence.dao.VadpDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.VadpDTO;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.springframework.stereotype.Repository;

@Repository
public class VadpDAOImpl extends DBEntityDAOImpl<VadpDTO> implements VadpDAO{

	private static final String SITEID = "siteId";
	
	public VadpDAOImpl() {
		super();
		myDTO = DTOType.VADP;
	}
	
	@Override
	public Object create(VadpDTO domainObj) {
		
		// Sanity check
		if(domainObj.getSiteId() == null || domainObj.getSiteId().isEmpty() ) {
			XSBDAOException e = new XSBDAOException("Invalid Site Id");
			e.setType(myDTO);
			throw e;
		}
		
		// Only an unset type gets the default; an explicit type is kept as given.
		if (domainObj.getType() == null)
			domainObj.setType(DTOType.VADP.name());
		
		return createWithLongId(domainObj);
	}

	@Override
	public void update(VadpDTO domainObj) {
		updateExistingDocument(domainObj);		
	}

	@Override
	public VadpDTO read(Object id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public VadpDTO readByName(String name) {
		return readByDocumentName(name);
	}
	
	public void delete(Object id){
		deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	public List<VadpDTO> listAll() {
		
		// List them
		return listAllDocuments();	
	}

	public long getTotalVadpCount() {
		// Counts every document in the collection named by the type, here VADP, with no filter.
		MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name()); 
		
		return collection.countDocuments();
	}

	public VadpDTO addVadp(VadpDTO vadpDTO) {
		
		// add it now
		Long id = (Long)create(vadpDTO);		
		
		// The cast holds because create returns the Long produced by createWithLongId.
		return read(id);
	}

	public VadpDTO updateVadp(VadpDTO vadpDTO) {
		
		// Update it right now
		update(vadpDTO);
		
		return read(vadpDTO.getId());
	}

	public VadpDTO getVadp(long vadpId) {
		return read(vadpId);
	}

	public List<VadpDTO> getVadpBySiteId(long siteId) {
		List<VadpDTO> retVal = new ArrayList<VadpDTO>();
		
		Document q = new Document();
		// The site id is matched as a string, so siteId 42 looks for the value "42" and would not
		// match a document that stores it as a number.
		q.put(SITEID, Long.toString(siteId));
		
		MongoCursor<Document> cursor = null;
		
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			 
			cursor = collection.find(q).cursor();
			while (cursor.hasNext()) {
				// Save it
				retVal.add(read(cursor.next().get("entityId")));
			}
		} catch (Exception e) {
			// Any failure, including one thrown by read inside the loop, is wrapped in an
			// XSBDAOException tagged with the VADP type.
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} 
		return retVal;
		
	}
}
