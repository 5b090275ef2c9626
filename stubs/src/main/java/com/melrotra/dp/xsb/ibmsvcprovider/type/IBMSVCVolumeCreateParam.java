package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a volume to create.
 */
public class IBMSVCVolumeCreateParam {

	private String name;
	private Long size;
	private String unit;
	private String mdiskgrp;
	private String iogrp;
	private String node;
	private String rsize;
	private String warning;
	private Boolean autoexpand;

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setMdiskgrp(String mdiskgrp) {
		this.mdiskgrp = mdiskgrp;
	}

	public void setIogrp(String iogrp) {
		this.iogrp = iogrp;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public void setRsize(String rsize) {
		this.rsize = rsize;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public void setAutoexpand(Boolean autoexpand) {
		this.autoexpand = autoexpand;
	}
}
