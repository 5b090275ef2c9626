package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ConstantDTO;
import com.melrotra.dp.xsb.persistence.dto.ConstantSearchCriteria;

import java.util.List;

/**
 *
 * <p>
 * This is the DAO for the constant data object.</p>
 */
public interface ConstantDAO extends GenericDAO<Long, ConstantDTO> {
    
    /**
     * Get the total number of default constant objects.
     *
     * @return The count of the default constant objects.
     */
    public long getTotalCount();
    
    /**
     * Delete all constant data objects that match the given search criteria.
     *
     * @param searchCriteria This is the criteria to select the objects to be deleted.
     * @return The number of constant data objects that were deleted.
     */
    public long delete(final ConstantSearchCriteria searchCriteria);
    
    /**
     * Update the given constant data object using the id. If it doesn't exist, do not create a new default object.
     *
     * @param id The unique id of the constant data object.
     * @param defaultConstant The updated constant data object.
     * @return The modified version of the constant object.
     */
    public ConstantDTO update(final Long id, final ConstantDTO defaultConstant);

    /**
     * Search for constant objects that match the given constant data object example.
     *
     * @param searchCriteria This is the criteria to match the objects in the DB.
     * @return The values including any populated navigational attributes of
     * matching constant entities.
     */
    public List<ConstantDTO> search(final ConstantSearchCriteria searchCriteria);

    /**
     * Update the given constant data object or insert if it doesn't exist.
     *
     * @param defaultConstant The updated constant data object.
     */
    public void upsert(final ConstantDTO defaultConstant);

}
