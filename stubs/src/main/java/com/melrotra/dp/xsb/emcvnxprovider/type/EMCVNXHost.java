package com.melrotra.dp.xsb.emcvnxprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import java.util.List;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a host registered on the system and its iSCSI initiators.
 */
public class EMCVNXHost extends DTOProviderBase {

	private String hostId;
	private List<EMCVNXHostInitiator> iscsiHostInitiators;

	public String getHostId() {
		return hostId;
	}

	public List<EMCVNXHostInitiator> getIscsiHostInitiators() {
		return iscsiHostInitiators;
	}
}
