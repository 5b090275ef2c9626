package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;

import java.util.List;

/**
 * update(Long, DTO) returns the modified policy, whereas the inherited update(E) returns nothing.
 * search yields a plain List with no paging wrapper. aggregate takes start and end as Long
 * objects, not primitives.
 */
public interface EndeavourPolicyDAO extends GenericDAO<Long, EndeavourPolicyDTO> {

    /**
     * Aggregate endeavour policy data objects that match the given search criteria.
     * 
     * @param fieldName This is the field name to apply an aggregation to.
     * @param actionName This is the aggregation action to apply to the field.
     * @param groupFieldName This is the field name used to group the aggregation actions.
     * @param filter This filter is used to restrict the dataset for aggregation.
     * @param start The starting time.
     * @param end The ending time.
     * 
     * @return The aggregation data objects.
     */
    AggregationDTO aggregate(String fieldName, String actionName, String groupFieldName, String filter, Long start, Long end);
    
    /**
     * Update the given endeavour policy data object using the id.
     * 
     * @param id The unique id of the endeavour policy data object.
     * @param policy The updated endeavour policy data object.
     * @return The modified endeavour policy data object.
     */
    public EndeavourPolicyDTO update(final Long id, final EndeavourPolicyDTO policy);
    
    /**
     * Search for endeavour policy objects that match the given endeavour policy data object example.
     * 
     * @param criteria This is the criteria to match the objects in the DB.     
     * @return The values including any populated navigational attributes of matching endeavour policy entities.
     */
    public List<EndeavourPolicyDTO> search(final EndeavourPolicySearchCriteria criteria);
    
}
