/*
 * Declares Long-keyed BlobDTO access through GenericBlobDAO, plus a search that takes
 * BlobSearchCriteria and a requested count.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.BlobDTO;
import com.melrotra.dp.xsb.persistence.dto.BlobSearchCriteria;

import java.util.List;

public interface BlobDAO extends GenericBlobDAO<Long, BlobDTO> {

    public List<BlobDTO> executeSearch(final BlobSearchCriteria searchCriteria, final long requestedCount);

}
