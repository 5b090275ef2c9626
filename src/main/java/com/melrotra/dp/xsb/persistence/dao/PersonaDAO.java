package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.PersonaDTO;

/**
 * DAO to Store and Retrieve Persona in Mongo
 * 
 *
 */
public interface PersonaDAO extends GenericDAO<Object, PersonaDTO> {

	/**
	 * Add a new Identity Persona to Mongo
	 * 
	 * @param persona
	 */
	PersonaDTO addPersona(PersonaDTO persona);

	/**
	 * Update Identity Persona in Mongo
	 * 
	 * @param persona
	 */
	PersonaDTO updatePersona(PersonaDTO persona);
	
	/**
	 * Get a persona for a given Id
	 * 
	 * @param id
	 */
	PersonaDTO getPersona(final long id);
}
