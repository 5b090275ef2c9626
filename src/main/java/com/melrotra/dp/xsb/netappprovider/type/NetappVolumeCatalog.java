/*
 * Pairs a volume with its CIFS and NFS link strings, all fixed at construction because the class
 * has no setters.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappVolumeCatalog {
	private NetappVolume volume;
	private String cifsLink;
	private String nfsLink;

	public NetappVolumeCatalog(NetappVolume volume, String cifsLink, String nfsLink) {
		this.volume = volume;
		this.cifsLink = cifsLink;
		this.nfsLink = nfsLink;
	}

	public NetappVolume getVolume() {
		return volume;
	}

	public String getCifsLink() {
		return cifsLink;
	}

	public String getNfsLink() {
		return nfsLink;
	}
}
