/*
 * Reports database-wide storage figures by running MongoDB's dbStats command and copying its
 * counts into a new CatalogStatsDTO. getStatistics is the only method here that queries the
 * database.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.StatisticsDAO;
import com.melrotra.dp.xsb.persistence.dto.CatalogStatsDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;

import java.util.LinkedHashMap;
import java.util.List;

import org.bson.BsonInt64;
import org.bson.Document;
import org.springframework.stereotype.Repository;

@Repository
public class StatisticsDAOImpl extends DBEntityDAOImpl<CatalogStatsDTO> implements StatisticsDAO {
	public StatisticsDAOImpl() {
		super();
	}
	@Override
	public Long create(CatalogStatsDTO domainObj) {
		// not implemented
		return null;
	}
	@Override
	public void update(CatalogStatsDTO domainObj) {
		// not implemented		
	}
	@Override
	public CatalogStatsDTO read(Long id) {
		// not implemented
		return null;
	}
	@Override
	public CatalogStatsDTO readByName(String name) {
		// not implemented
		return null;
	}
	@Override
	public void delete(Long id) {
		// not implemented
	}
	@Override
	public void deleteByName(String name) {
		// not implemented
	}
	@Override
	public List<CatalogStatsDTO> listAll() {
		// not implemented
		return null;
	}
	@Override
	public long getLastChangeTime() {
		// not implemented
		return 0;
	}
	@Override
	public CatalogStatsDTO getStatistics() {
		// The DTO is created before the try, so a DTO is returned even when the command fails.
		CatalogStatsDTO dto = new CatalogStatsDTO();
		
		// Any exception from the command or from parsing is swallowed, leaving whatever fields
		// were set before it. For example, if "objects" were absent, the cast value is null and
		// longValue throws, yet collection count, storage size and data size stay filled.
		try {
			// The command document {dbStats: 1} is serialised to JSON and run through the base
			// class runCommand under the FOR_STATS type.
			Document cmdResult = runCommand(DTOType.FOR_STATS,new Document("dbStats",new BsonInt64(1)).toJson());
			
			// Each value is read as Number, so an int, long or double from the server is accepted.
			dto.setCollectionCount(((Number)cmdResult.get("collections")).longValue());
			dto.setStorageSize(((Number)cmdResult.get("storageSize")).longValue());
			dto.setTotalDataSize(((Number)cmdResult.get("dataSize")).longValue());
			dto.setTotalRecordCnt(((Number)cmdResult.get("objects")).longValue());
			
			// extract "extentFreeList.totalSize"
			LinkedHashMap hMap =
					(LinkedHashMap)cmdResult.get("extentFreeList");
			
			if (hMap != null && hMap.containsKey("totalSize")) {
				Number size = (Number)hMap.get("totalSize");
				dto.setAvailableSize(size.longValue());
			}
			
		} catch (Exception e) {
			// ignore
		}
		
		return dto;
	}
}
