package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.UniqueIdDTO;

/**
 * Generic interface to all services which need to provide universal unique identifiers (across namespaces).
 */
public interface UniqueIdDAO extends GenericDAO<Long, UniqueIdDTO>
{
    /**
     * Get an ID that is unique within the entities named by name.
     *
     * @param name A name that is used for your application.
     * @return An id is returned for all names provided that is always unique for every invocation.
     */
    public Long createUniqueId(final String name);

    /**
     * Get the last generated (committed) and unpersisted unique id.
     *
     * @param name A name that is used for your application, or null for the default
     * @return the current unique id, or zero (0) if not set
     */
    public Long getLastUniqueId (final String name);
}
