/*
 * Declares preference storage with Object as GenericDAO's first type argument.
 * PreferenceSearchCriteria drives counting, search and deletion. Single preferences are read by
 * name or name key, optionally within a category, and writes go through add, upsert or update by
 * id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceSearchCriteria;

import java.util.List;

public interface PreferenceDAO extends GenericDAO<Object, PreferenceDTO> {
	
	long getSearchResultsCount(PreferenceSearchCriteria filter);

	List<PreferenceDTO> executeSearch(PreferenceSearchCriteria filter, long totalEntriesCount);
	
	long delete(PreferenceSearchCriteria filter);
	
	long getTotalCount();

	List<PreferenceDTO> searchPreferences(final PreferenceSearchCriteria filter);

	List<String> listSortFields();
	
	PreferenceDTO add(PreferenceDTO preference);

	void upsert(PreferenceDTO preference);

	PreferenceDTO update(String preferenceId, PreferenceDTO preference);

	@Override
	PreferenceDTO readByName(String preferenceName);

	PreferenceDTO readByName(String preferenceName, String preferenceCategory);

	PreferenceDTO readByNameKey(String preferenceName);

	PreferenceDTO readByNameKey(String preferenceName, String preferenceCategory);

	void deleteByNameKey(String preferenceName);

	/**
	 * These index helpers take only a field, with no index name.
	 */
	void ensureIndex(String indexField);
	
	void ensureUniqueIndex(String indexField);
	
	AggregationDTO aggregate(String filter, String countBy, String groupBy, String sortBy, Long skip, Long limit);
}
