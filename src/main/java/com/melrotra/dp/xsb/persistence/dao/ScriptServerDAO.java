package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ScriptServerDTO;

/**
 * Interface for data access object for script servers
 */
public interface ScriptServerDAO extends GenericDAO<Long, ScriptServerDTO> {
}
