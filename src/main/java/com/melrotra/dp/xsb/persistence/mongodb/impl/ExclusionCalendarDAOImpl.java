package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ExclusionCalendarDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.ExclusionCalendarDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

/**
 * This class implements the storage and retrieval mechanisms for calendars.
 *
 */
@Repository
public class ExclusionCalendarDAOImpl extends DBEntityDAOImpl<ExclusionCalendarDTO> implements ExclusionCalendarDAO {

	public ExclusionCalendarDAOImpl()
	{
		// myDTO selects the calendar collection and must be set before any inherited method runs.
		myDTO = DTOType.EXCLUSIONCALENDAR;
	}
	
	/**
	 * This method returns the valid column names for the Calendar object.
	 * 
	 * @return List of valid column names that this object makes available.
	 */
	public List<String> getColumnNames() {
		// Column names come from the collection named after this DTO type.
		return super.getColumnNames(myDTO.name());
	}
	
	/**
	 * This method creates a new exclusion calendar with the specified parameters.
	 * 
	 * @param domainObj Exclusion calendar data transfer object.
	 * @return The long value of the user specified generated exclusion calendar id.
	 */
	@Override
	public Long create(ExclusionCalendarDTO domainObj){
		return createWithLongId(domainObj);
	}
	
	/**
	 * This method updates the exclusion calendar with the specified parameters.
	 * 
	 * @param domainObj Exclusion calendar data transfer object.
	 */
	@Override
	public void update(ExclusionCalendarDTO domainObj){ 
		updateExistingDocument(domainObj);
	}
	
	/**
	 * This method returns the calendar with the specified id.
	 * 
	 * @param id Exclusion calendar id.
	 * @return Exclusion calendar with the specified id.
	 */
	@Override
	public ExclusionCalendarDTO read(Long id){
 		// Matches the entityId field, the same field delete uses, not MongoDB's _id.
 		return readByDocumentId(id, "entityId");
	}

	/**
	 * This method returns the calendar with the specified name.
	 * 
	 * @param name Exclusion calendar name.
	 * @return Exclusion calendar with the specified value.
	 */
    @Override
    public ExclusionCalendarDTO readByName(String name) {
    	return readByDocumentName(name);
    }
    
	/**
	 * This method deletes the exclusion calendar with the specified id.
	 * 
	 * @param id Exclusion calendar id.
	 */
	@Override
	public void delete(Long id){
		// Deletes by the entityId field, the same field read(Long) looks up.
		deleteByDocumentId(id, "entityId");
	}
	
	/**
	 * This method deletes the calendar with the specified name.
	 * 
	 * @param name Exclusion calendar name.
	 */
	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}
	
	/**
	 * This method retrieves the current collection of exclusion calendar objects.
	 *
	 * @return List of exclusion calendar objects.
	 */
	public List<ExclusionCalendarDTO> listAll() {
		return listAllDocuments();
	}

}
