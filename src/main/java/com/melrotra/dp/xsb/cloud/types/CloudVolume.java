package com.melrotra.dp.xsb.cloud.types;

import java.util.HashMap;
import java.util.Map;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A cloud volume as the catalog records it.
 */
public class CloudVolume extends DTOProviderBase {

	private String volumeId;
	private Map<String, Object> properties = new HashMap<String, Object>();

	public String getVolumeId() {
		return volumeId;
	}

	/** The gateway's attributes of the volume (its iSCSI target among them). */
	public Map<String, Object> getProperties() {
		return properties;
	}
}
