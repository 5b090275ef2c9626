/*
 * Stores persona records through the generic document helpers inherited from DBEntityDAOImpl,
 * tagged with the PERSONA type. create fills in a missing type and then takes a long id. read and
 * delete match on the "entityId" field. addPersona and updatePersona write first and then read the
 * record back, so callers get the stored form rather than the object they passed in.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.PersonaDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.PersonaDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class PersonaDAOImpl 
	extends DBEntityDAOImpl<PersonaDTO>
	implements PersonaDAO
{
	public PersonaDAOImpl()
	{
		// Each DAO in this package sets its own DTOType in its constructor; this one uses PERSONA.
		myDTO = DTOType.PERSONA;
	}
	
	@Override
	public Object create(PersonaDTO domainObj)
	{
		// A null type is replaced with the PERSONA name, and a type that is already set is kept as
		// it is.
		if (domainObj.getType() == null)
		{
			domainObj.setType(DTOType.PERSONA.name());
		}		
	    return createWithLongId(domainObj);
	}
		
	@Override
	public void update(PersonaDTO domainObj)
	{
		updateExistingDocument(domainObj);
	}
	
	@Override
	public PersonaDTO read(Object id) 
	{
		return readByDocumentId(id, "entityId");
	}
	
	@Override
	public PersonaDTO readByName(String name) 
	{
		return readByDocumentName(name);
	}
	
	public void delete(Object id) 
	{
		deleteByDocumentId(id, "entityId");
	}
	
	public void deleteByName(String name) 
	{
		deleteByDocumentName(name);
	}
	
	public List<PersonaDTO> listAll() 
	{
		return listAllDocuments();
	}

	public PersonaDTO addPersona(PersonaDTO personaDTO) {
		// The result of create is cast to Long, so a non-Long id would throw ClassCastException
		// here.
		Long id = (Long)create(personaDTO);
		return read(id);
	}

	public PersonaDTO updatePersona(PersonaDTO personaDTO) {
		update(personaDTO);
		// The record is read back by the DTO's own id, so the returned object reflects what was
		// stored.
		return read(personaDTO.getId());
	}

	public PersonaDTO getPersona(long personaId) {
		return read(personaId);
	}
}
