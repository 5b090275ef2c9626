/*
 * Models one vfiler network address, with NFS, CIFS and iSCSI support worked out once in the
 * constructor from the vfiler's protocol list. It has no vserver and no underlying
 * NetappNetInterface, returning null for both, and reads its address straight from the vnet info.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfilerProtocol;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;

public class NetappNetInterfaceVFilerImpl implements NetAppNetInterface {

	public static final String PROTOCOL_CIFS = "cifs";
	public static final String PROTOCOL_NFS = "nfs";
	public static final String PROTOCOL_ISCSI = "iscsi";
	private NetAppImpl netapp;
	private String vfiler;
	private NetappVfiler.NetappVfilerVnetInfo ni;
	/**
	 * Fixed at construction; the getters only return them.
	 */
	private boolean isNfs, isCifs, isIscsi;

	public NetappNetInterfaceVFilerImpl(NetAppImpl netapp, String vfiler, NetappVfiler.NetappVfilerVnetInfo ni, NetappVfilerProtocol[] protos) {
		this.netapp = netapp;
		this.vfiler = vfiler;
		this.ni = ni;

		// Each flag is OR-ed across every entry, so one case-insensitive match sets it for good;
		// e.g. protocols "NFS" and "iscsi" give isNfs and isIscsi true and isCifs false, and an
		// empty array leaves all three false.
		for(NetappVfilerProtocol proto: protos) {
			this.isNfs |= (PROTOCOL_NFS.equalsIgnoreCase(proto.getProtocol()));
			this.isCifs |= (PROTOCOL_CIFS.equalsIgnoreCase(proto.getProtocol()));
			this.isIscsi |= (PROTOCOL_ISCSI.equalsIgnoreCase(proto.getProtocol()));
		}
	}

	@Override
	public String getNetApp() {
		return netapp.getName();
	}

	@Override
	public String getVServer() {
		return null;
	}

	@Override
	public String getVFiler() {
		return vfiler;
	}

	@Override
	public String getIpAddress() {
		return ni.getIpaddress();
	}

	@Override
	public boolean isNfs() {
		return this.isNfs;
	}

	@Override
	public boolean isCifs() {
		return this.isCifs;
	}

	@Override
	public boolean isIscsi() {
		return this.isIscsi;
	}

	@Override
	public NetappNetInterface getNetInterface() {
		return null;
	}

}
