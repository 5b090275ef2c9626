package com.melrotra.dp.xsb.service.preference;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;

/**
 * Preference service that provides operations to manage preferences.
 */
public interface PreferenceService extends XSBBaseService 
{
  
  /**
   * Adds a preference for the given PreferenceDTO and returns a PreferenceDTO, whereas upsert
   * returns nothing, so use this method when the caller needs a result back. This interface does
   * not define what happens when the key already exists or the argument is null.
   */
  PreferenceDTO add(PreferenceDTO preference);

  /**
   * Inserts or updates a preference in the system for the given PreferenceDTO.
   */
  void upsert(PreferenceDTO preference);

  /**
   * Update the preference identified by the given key with the data provided by the given
   * PreferenceDTO.
   */
  PreferenceDTO update(String key, PreferenceDTO preference);

  /** Returns the preference for the given key. */
  PreferenceDTO get(String key);

  /**
   * Returns the value property of preference for the given key.
   */
  Object getValue(String key);

  /**
   * Returns the "type" property of the preference for the given key.
   */
  String getType(String key);

  /**
   * Returns the "unit" property of the preference for the given key.
   */
  String getUnit(String key);

  /** Search for preferences given a specific search criteria. */
  List<PreferenceDTO> search(PreferenceSearchCriteria searchCriteria);

  /** Returns all preferences. */
  List<PreferenceDTO> list();
  
  /** Removes the preference located under the given key.
   * @param key The key for the preference to be deleted. */
  void delete(String key);
  
  /**
   * Calculates the given aggregation function on the field specified in the given groupByField name.
   * 
   * @param function Type of aggregation to return.
   * @param groupByField Name of the field on which the aggregation should be calculated.
   * @param from Timestamp specifying the starting date for the range of the request.
   * @param to Timestamp specifying the ending date for the range of the request.
   * 
   * @return Returns the resulting aggregation.
   */
  AggregationDTO aggregate(String function, String groupByField, String key, String policy, Long from, Long to);

  LogMessageDTO getLogMessage(String messageName);

  LogMessageDTO getLogMessage(String langType, String messageName);

  String getLogMessageRes(String messageName);

  String getLogMessageRes(String langType, String messageName);
}
