package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a mirror relationship to create.
 */
public class IBMSVCMirrorCreateParam {

	private String master;
	private String aux;
	private String cluster;
	private String consistgrp;
	private String cyclingmode;
	private boolean global;

	public void setMaster(String master) {
		this.master = master;
	}

	public void setAux(String aux) {
		this.aux = aux;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public void setConsistgrp(String consistgrp) {
		this.consistgrp = consistgrp;
	}

	public void setCyclingmode(String cyclingmode) {
		this.cyclingmode = cyclingmode;
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}
}
