package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship with
 * this back end: an initiator (iSCSI name or FC WWN) registered for a host.
 */
public class EMCVNXHostInitiator {

	public enum HostInitiatorTypeEnum {
		UNKNOWN, FC, ISCSI
	}

	private String id;
	private String initiatorId;
	private HostInitiatorTypeEnum type;

	public String getId() {
		return id;
	}

	public String getInitiatorId() {
		return initiatorId;
	}

	public HostInitiatorTypeEnum getType() {
		return type;
	}
}
