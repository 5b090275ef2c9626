/*
 * Adapts one NetappNetInterface record to the NetAppNetInterface view, reading its cluster part
 * when present and otherwise its plain interface part. The address and every protocol check
 * re-read the record on each call, so nothing is cached. Cluster interfaces answer protocol
 * questions from their listed data protocols. Plain interfaces report NFS and iSCSI whenever they
 * look up and have an address, and never report CIFS.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.netappprovider.type.IpAddress;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;

public class NetappNetInterfaceImpl implements NetAppNetInterface {

	public static final String PROTOCOL_CIFS = "cifs";
	public static final String PROTOCOL_NFS = "nfs";
	public static final String PROTOCOL_ISCSI = "iscsi";
	public static final String ETH_UP = "-up";
	/**
	 * Only its name is read, for getNetApp.
	 */
	private NetAppImpl netapp;
	private NetappNetInterface ni;

	public NetappNetInterfaceImpl(NetAppImpl netapp, NetappNetInterface ni) {
		this.netapp = netapp;
		this.ni = ni;
	}

	@Override
	public String getNetApp() {
		return netapp.getName();
	}

	@Override
	public String getVServer() {
		NetappNetInterface.ClusterNetworkInterfaceInfo clustInfo = ni.getClusterNetInterface();
		
		// Plain (non-cluster) interfaces carry no vserver, so this is null for them.
		return (null != clustInfo) ? clustInfo.getvServer():null;
	}

	@Override
	public String getVFiler() {
		return "";		// this interface type has no vfiler
	}

	@Override
	public String getIpAddress() {
		NetappNetInterface.ClusterNetworkInterfaceInfo clustInfo = ni.getClusterNetInterface();
		NetappNetInterface.NetworkInterfaceInfo info = ni.getNetInterface();
		
		// Order of preference: the cluster address, then the plain interface's primary address,
		// then its IPv4 primary; null when none is set.
		if (null != clustInfo)
			return clustInfo.getAddress();
		else if (null != info) {
			IpAddress primary = info.getPrimary();
			IpAddress v4primary = info.getV4Primary();
			
			if (null != primary)
				return primary.getAddress();
			else if (null != v4primary)
				return v4primary.getAddress();
		}
		return null;
	}

	@Override
	public boolean isCifs() {
		NetappNetInterface.ClusterNetworkInterfaceInfo clustInfo = ni.getClusterNetInterface();
		NetappNetInterface.NetworkInterfaceInfo info = ni.getNetInterface();
		
		// Protocol names match ignoring case, so a listed "CIFS" counts; a plain interface falls
		// through to false.
		if (null != clustInfo){
			for(String proto: clustInfo.getDataProtocols()) {
				if (proto.equalsIgnoreCase(PROTOCOL_CIFS)) 
					return true;
			}
		}
		else if (null != info){
			return false;
		}
		return false;
	}

	@Override
	public boolean isNfs() {
		NetappNetInterface.ClusterNetworkInterfaceInfo clustInfo = ni.getClusterNetInterface();
		NetappNetInterface.NetworkInterfaceInfo info = ni.getNetInterface();

		// cluster NIs use data protocols.
		if (null != clustInfo){
			for(String proto: clustInfo.getDataProtocols()) {
				if (proto.equalsIgnoreCase(PROTOCOL_NFS)) 
					return true;
			}
		}
		
		// 7-mode NIs don't. Just say if the interface is up and has an IP address, then NFS allowed
		else if (null != info){
			// A missing media type is treated as up; otherwise it must end in "-up". getIpAddress
			// here takes the primary or IPv4 primary path, since there is no cluster part.
			String emt = info.getEthMediaType();
			if ((null == emt || emt.endsWith(ETH_UP)) && null != getIpAddress())
				return true;
		}
		return false;
	}

	@Override
	public boolean isIscsi() {
		NetappNetInterface.ClusterNetworkInterfaceInfo clustInfo = ni.getClusterNetInterface();
		NetappNetInterface.NetworkInterfaceInfo info = ni.getNetInterface();

		// cluster NIs use data protocols.
		if (null != clustInfo){
			for(String proto: clustInfo.getDataProtocols()) {
				if (proto.equalsIgnoreCase(PROTOCOL_ISCSI)) 
					return true;
			}
		}
		// 7-mode NIs don't. Just say if the interface is up and has an IP address, then ISCSI allowed
		else if (null != info){
			// Same up-and-addressed rule as isNfs, so for a plain interface the two checks always
			// agree.
			String emt = info.getEthMediaType();
			if ((null == emt || emt.endsWith(ETH_UP)) && null != getIpAddress())
				return true;
		}
		return false;
	}

	@Override
	public NetappNetInterface getNetInterface() {
		return this.ni;
	}

}
