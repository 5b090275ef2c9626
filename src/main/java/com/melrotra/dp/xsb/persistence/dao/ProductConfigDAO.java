package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.ProductConfigDTO;

import java.util.List;

/**
 * DAO to Store and Retrieve Product Configuration from Mongo
 *
 *
 */
public interface ProductConfigDAO extends GenericDAO<Long, ProductConfigDTO> {
  /**
   * Configuration entries are listed by a String config type. The global configuration has its own
   * get and update pair.
   */
  public List<ProductConfigDTO> listByType(String configType);

  /**
   * Get global configuration
   */
  public GlobalConfigDTO getGlobalConfig();

  /**
   * Update global configuration
   * 
   * @param config
   */
  public void updateGlobalConfig(GlobalConfigDTO config);
}
