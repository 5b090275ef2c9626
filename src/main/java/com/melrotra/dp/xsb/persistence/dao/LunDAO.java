/*
 * Declares LUN storage keyed by Long. LUNs can be looked up by host node, by storage node, by UUID
 * or by device name. Node-to-LUN links are managed through NodeLunDTO.NodeLunKey.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeLunDTO;

import java.util.List;

public interface LunDAO extends GenericDAO<Long, LunDTO> {

  public List<LunDTO> listLunsForHostNode(Long hostNodeId);

  public LunDTO getLunForHostNode(Long hostNodeId, String lunName);

  public List<LunDTO> listLunsForStorageNode(Long storageNodeId);

  public LunDTO getLunForStorageNode(Long storageNodeId, String lunName);

  public LunDTO getLunFromUUID(String uuid);
  
  /**
   * Adding a link returns its composite key, which readNodeForLun and deleteNodeForLun take to
   * address that same link.
   */
  public NodeLunDTO.NodeLunKey addNodeForLun(NodeLunDTO nodeLun);
  
  public NodeLunDTO readNodeForLun(NodeLunDTO.NodeLunKey key);
  
  public void deleteNodeForLun(NodeLunDTO.NodeLunKey key);
  
  public LunDTO getLunFromDeviceName(String deviceName);
  
  public List<NodeDTO> listNodesForLun(Long lunId);
  
  public Long getObjectCount();

}
