/*
 * Catalog statistics DAO; getStatistics takes no key and returns one DTO.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CatalogStatsDTO;

public interface StatisticsDAO extends GenericDAO<Long, CatalogStatsDTO>{
	public CatalogStatsDTO getStatistics();
}
