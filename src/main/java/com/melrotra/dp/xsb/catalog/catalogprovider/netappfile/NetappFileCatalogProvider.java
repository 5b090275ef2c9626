/*
 * Declares catalog operations on top of DTOCatalogProvider: recording, listing by policy name and
 * removing CatalogPolicyInstance values, creating and deleting sessions, and setting indices, node
 * and volume, and a per-path file error limit.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netappfile;

import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.List;
import java.util.Map;

public interface NetappFileCatalogProvider extends DTOCatalogProvider {

  public void setIndices(Map<String, Object> indices, Boolean versionInstance);

  public void setPolicyInstance(CatalogPolicyInstance instance);

  /**
   * Returns a List, so one policy name can map to several stored instances.
   */
  public List<com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.CatalogPolicyInstance> getPolicyInstances(String policyName);

  public void removePolicyInstance(CatalogPolicyInstance policyInstance);
  
  public void setNodeAndVolume(String nodeName, String volumePath);
  
  public void createSession(CatalogPolicyInstance policyInstance);

  public void deleteSession();
  
  public void setFileSystemErrorLimit(String path, int maxSupportedFileErrors);
}
