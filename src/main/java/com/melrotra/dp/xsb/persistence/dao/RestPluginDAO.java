package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.RestPluginDTO;

import java.util.Set;

/**
 * RestPlugin data access object
 */
public interface RestPluginDAO extends GenericDAO<Long, RestPluginDTO> {
    /**
     * Returns a set of the available restPlugin types
     * @return
     */
    public Set<String> getRestPluginTypes();
}
