package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.SiteDTO;

/**
 * Site data access object
 */
public interface SiteDAO extends GenericDAO<Long, SiteDTO>
{

}
