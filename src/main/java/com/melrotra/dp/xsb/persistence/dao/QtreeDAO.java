/*
 * Declares qtree storage keyed by Long, with listing and single-name lookup scoped to a node id or
 * a volume id, plus an object count.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.QtreeDTO;

import java.util.List;

public interface QtreeDAO extends GenericDAO<Long, QtreeDTO> {

  public List<QtreeDTO> listQtreesForNode(Long nodeId);

  public QtreeDTO getQtreeForNode(Long nodeId, String qtreeName);

  public List<QtreeDTO> listQtreesForVolume(Long volumeId);

  public QtreeDTO getQtreeForVolume(Long volumeId, String qtreeName);

  public Long getObjectCount();

}
