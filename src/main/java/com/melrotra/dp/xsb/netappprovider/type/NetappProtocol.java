/*
 * Holds the protocol settings of a storage provider object as a plain data carrier that inherits
 * from DTOProviderBase. Three fields keep one settings object each for CIFS, NFS and iSCSI. Four
 * arrays keep the cluster form of NFS options, CIFS configs, CIFS domains and CIFS symlinks.
 * Nothing is computed: every field starts null and each setter stores the value it is given.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class NetappProtocol extends DTOProviderBase {
	private NetappCifsConfig cifsConfig;
	private NetappNfsOption nfsOptions;
	private NetappIScsiOption iscsiOptions;
	/**
	 * The arrays are stored and returned by reference. A change that a caller makes to an array
	 * after setting it, or to one it got back, shows up in this object.
	 */
	private ClusterNetappNfsOption[] nfsOptionsClst;
	private ClusterNetappCifsConfig[] cifsConfigClst;
	private ClusterNetappCifsDomain[] cifsDomainsClst;
	private ClusterNetappCifsSymlink[] cifsSymlinksClst;

	public NetappCifsConfig getCifsConfig() {
		return cifsConfig;
	}

	public void setCifsConfig(NetappCifsConfig cifsConfig) {
		this.cifsConfig = cifsConfig;
	}

	public NetappNfsOption getNfsOptions() {
		return nfsOptions;
	}

	public void setNfsOptions(NetappNfsOption nfsOptions) {
		this.nfsOptions = nfsOptions;
	}

	public NetappIScsiOption getIscsiOptions() {
		return iscsiOptions;
	}

	public void setIscsiOptions(NetappIScsiOption iscsiOptions) {
		this.iscsiOptions = iscsiOptions;
	}

	public ClusterNetappNfsOption[] getNfsOptionsClst() {
		return nfsOptionsClst;
	}

	public void setNfsOptionsClst(ClusterNetappNfsOption[] nfsOptionsClst) {
		this.nfsOptionsClst = nfsOptionsClst;
	}

	public ClusterNetappCifsConfig[] getCifsConfigClst() {
		return cifsConfigClst;
	}

	public void setCifsConfigClst(ClusterNetappCifsConfig[] cifsConfigClst) {
		this.cifsConfigClst = cifsConfigClst;
	}

	public ClusterNetappCifsDomain[] getCifsDomainsClst() {
		return cifsDomainsClst;
	}

	public void setCifsDomainsClst(ClusterNetappCifsDomain[] cifsDomainsClst) {
		this.cifsDomainsClst = cifsDomainsClst;
	}

	public ClusterNetappCifsSymlink[] getCifsSymlinksClst() {
		return cifsSymlinksClst;
	}

	public void setCifsSymlinksClst(ClusterNetappCifsSymlink[] cifsSymlinksClst) {
		this.cifsSymlinksClst = cifsSymlinksClst;
	}


}
