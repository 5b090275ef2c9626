package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;

import java.util.List;

/**
 * search returns a SearchResultPage, not a plain List as EndeavourPolicyDAO does. delete by
 * criteria returns a count, and update by id returns the modified job, whereas GenericDAO.update
 * returns nothing.
 */
public interface EndeavourJobDAO extends GenericDAO<Long, EndeavourJobDTO> {

    public long getTotalCount();
    
    /**
     * Delete all endeavour job data objects that match the given search criteria.
     * 
     * @param searchCriteria This is the criteria to select the objects to be deleted.
     * @return The number of endeavour job data objects that were deleted.
     */
    public long delete(final EndeavourJobSearchCriteria searchCriteria);
    
    /**
     * Update the given endeavour job data object using the id.
     * 
     * @param id The unique id of the endeavour job data object.
     * @param job The updated endeavour job data object.
     * @return The modified version of the endeavour job object.
     */
    public EndeavourJobDTO update(final Long id, final EndeavourJobDTO job);

    /**
     * Search for endeavour job objects that match the given endeavour job data object example.
     * 
     * @param criteria This is the criteria to match the objects in the DB.
     * @return The values including any populated navigational attributes of matching endeavour job entities.
     */
    public SearchResultPage<EndeavourJobDTO> search(final EndeavourJobSearchCriteria criteria);
    
    /**
     * Searches for endeavour job that contains given service id details.
     * 
     * @param serviceId
     * @return
     */
    public List<EndeavourJobDTO> getJobsByServiceId(final String serviceId);

}
