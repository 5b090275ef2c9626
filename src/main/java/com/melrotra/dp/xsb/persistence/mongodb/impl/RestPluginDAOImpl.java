/*
 * Stores and retrieves REST plugin records by handing each data-access call to generic document
 * helpers inherited from DBEntityDAOImpl, under the RESTPLUGIN DTO type set in the constructor.
 * Reads and deletes by id both match on the entityId field, and name-based calls use the name
 * helpers. getRestPluginTypes builds on listAll to gather the distinct plugin types.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.RestPluginDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.RestPluginDTO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.springframework.stereotype.Repository;

/**
 * RestPluginDAOImpl class implements methods in RestPluginDAO interface.
 */
@Repository
public class RestPluginDAOImpl extends DBEntityDAOImpl<RestPluginDTO> implements RestPluginDAO {

	public RestPluginDAOImpl() {
		// Sets the inherited myDTO field; none of the helper calls below pass a type of their own.
		this.myDTO = DTOType.RESTPLUGIN;
	}

	/*
	 * (non-Javadoc)
	 * @see com.melrotra.dp.xsb.persistence.dao.RestPluginDAO#create(com.melrotra.dp.xsb.persistence.dto.RestPluginDTO)
	 */
	@Override
	public Long create(RestPluginDTO domainObj) {		
		return createWithLongId(domainObj);
	}

	/*
	 * (non-Javadoc)
	 * @see com.melrotra.dp.xsb.persistence.dao.RestPluginDAO#update(com.melrotra.dp.xsb.persistence.dto.RestPluginDTO)
	 */
	@Override
	public void update(RestPluginDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	/*
	 * (non-Javadoc)
	 * @see com.melrotra.dp.xsb.persistence.dao.RestPluginDAO#read(java.lang.Long)
	 */
	@Override
	public RestPluginDTO read(Long id) {
		// Delete matches on the same entityId field, so a record found by an id is the one removed
		// by that id.
		return readByDocumentId(id,"entityId");
	}    

	/*
	 * (non-Javadoc)
	 * @see com.melrotra.dp.xsb.persistence.dao.RestPluginDAO#readByName(java.lang.String)
	 */
	@Override
	public RestPluginDTO readByName(String name) {
		return readByDocumentName(name);
	}

	/*
	 * (non-Javadoc)
	 * @see com.melrotra.dp.xsb.persistence.dao.RestPluginDAO#delete(java.lang.Long)
	 */
	@Override
	public void delete(Long id) {
		deleteByDocumentId(id,"entityId");
	}

	/*
	 * (non-Javadoc)
	 * @see com.melrotra.dp.xsb.persistence.dao.RestPluginDAO#deleteByName(java.lang.String)
	 */
	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}    

	/*
	 * (non-Javadoc)
	 * @see com.melrotra.dp.xsb.persistence.dao.RestPluginDAO#listAll()
	 */
	public List<RestPluginDTO> listAll() {
		return listAllDocuments();
	}

	public Set<String> getRestPluginTypes() {		
		// A HashSet drops repeats, so plugins typed A, B, A give the set {A, B}, in no fixed
		// order.
		Set<String> r = new HashSet<String>();
		// Loads every plugin record in full just to read its type.
		List<RestPluginDTO> restPlugins =  listAll(); 

		for (RestPluginDTO dto: restPlugins)
		{
			// A null type is kept as one null entry, since HashSet allows null.
			r.add(dto.getType());
		}	

		return r;
	}

}
