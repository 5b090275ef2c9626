package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.FileDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;

import java.util.List;

/**
 * Keys are typed Object. create(List) adds a batch beside the generic create(E). update by
 * criteria returns a count, unlike the inherited update(E).
 */
public interface FileDetailDAO extends GenericDAO<Object, FileDetailDTO> {

    public long getSearchResultsCount(final FileSearchCriteria searchExample);

    public long getTotalFileCount();

    /**
     * Returns FileSearchDTO rows rather than FileDetailDTO, and count is passed as a primitive
     * long.
     */
    public List<FileSearchDTO> executeSearch(final FileSearchCriteria jobExample, final long count);

    public void endSearch(final FileSearchCriteria jobExample);
    
    /**
     * Delete all file data objects that match the given search criteria.
     * 
     * @param searchCriteria This is the criteria to select the objects to be deleted.
     * @return The number of file data objects that were deleted.
     */
    public long delete(final FileSearchCriteria searchCriteria);
    
    /**
     * Update the given file data objects using the given file search criteria.
     *
     * @param fileSearchCriteria This is the criteria to select the file data objects to be updated.
     * @param modifiedFile The updated file data object.
     * @return The number of file data objects that were modified.
     */
    public long update(final FileSearchCriteria fileSearchCriteria, final FileDetailDTO modifiedFile);

    /**
     * Insert or update a file data object with specified id.
     *
     * @param fileSearchCriteria This is the criteria to select the file data object to be updated, if it exists.
     * @param modifiedFile The data object to be inserted and/or updated.
     * @return The inserted and/or modified file data object.
     */
    public Object skipsert(final FileSearchCriteria fileSearchCriteria, final FileDetailDTO modifiedFile);

    /**
     * Update or insert a file data object with specified id.
     *
     * @param fileSearchCriteria This is the criteria to select the file data object to be updated, if it exists.
     * @param modifiedFile The updated or new file data object.
     * @return The updated or inserted file data object.
     */
    public Object upsert(final FileSearchCriteria fileSearchCriteria, final FileDetailDTO modifiedFile);

    /**
     * Create new file data objects.
     *
     * @param fileDetails The new file data objects.
     */
    public void create(List<FileDetailDTO> fileDetails);

}
