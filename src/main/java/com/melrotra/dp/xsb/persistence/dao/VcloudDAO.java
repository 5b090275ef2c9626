package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.VcloudDTO;

/**
 * VCloud data access object
 * 
 */
public interface VcloudDAO extends GenericDAO<Long, VcloudDTO> {

}
