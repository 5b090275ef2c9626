/*
 * Extends the generic DAO with reading and changing a policy's NodeDTO list, addressed by policy
 * name rather than by key K.
 */
package com.melrotra.dp.xsb.persistence.common.entities;

import com.melrotra.dp.xsb.persistence.common.IDao;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;

import java.util.List;

public interface IPolicyDao<K, E>
		extends IDao<K, E> {
	public List<NodeDTO> listNodes(String policyName);
	public void addNodes(String policyName, List<NodeDTO> nodes);
	public void deleteNodes(String policyName, List<NodeDTO> nodes);
	public void setNodes(String policyName, List<NodeDTO> nodes);
}
