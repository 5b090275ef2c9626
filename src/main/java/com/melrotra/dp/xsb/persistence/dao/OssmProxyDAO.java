package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.OssmProxyDTO;

/**
 * DAO for {@link OssmProxyDTO} proxy objects.
 */
public interface OssmProxyDAO extends GenericDAO<Object, OssmProxyDTO> {}
