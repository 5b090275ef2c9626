package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.UniqueKeyDTO;

/**
 * A stub interface for any DAO related to tracking unique IDs
 */
public interface UniqueKeyDAO extends GenericDAO<Object, UniqueKeyDTO> {}
