package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;

/**
 * Keys are typed Object rather than Long, so the generic read and delete take untyped keys.
 */
public interface CatalogDAO extends GenericDAO<Object, CatalogDTO> {
    
    /**
     * Get the next available unique id from a sequence.
     *
     * @param sequenceName Name of the sequence that tracks the id.
     * @return The next available id
     */
    public Long getNextUniqueId(final String sequenceName);
    
}
