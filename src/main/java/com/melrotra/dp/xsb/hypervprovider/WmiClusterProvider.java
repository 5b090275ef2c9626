/*
 * Declares the cluster reads made over a HypervClient: the cluster record, the list of its nodes,
 * and one node looked up by name.
 */
package com.melrotra.dp.xsb.hypervprovider;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsClusterCluster;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsClusterNode;

import java.util.List;

public interface WmiClusterProvider {

	public WmiMsClusterCluster getCluster(HypervClient hyperv);

	public List<WmiMsClusterNode> getNodes(HypervClient hyperv);

	public WmiMsClusterNode getNode(HypervClient hyperv, String nodeName);

}
