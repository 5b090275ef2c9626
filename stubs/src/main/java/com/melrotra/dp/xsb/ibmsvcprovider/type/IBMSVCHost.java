package com.melrotra.dp.xsb.ibmsvcprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does not
 * ship with this back end: a host defined on the system and its ports (FC WWPNs, iSCSI names).
 */
public class IBMSVCHost extends DTOProviderBase {

	private List<Port> ports;

	public List<Port> getPorts() {
		return ports;
	}

	/** A port of the host: its type ("Fibre Channel", "iSCSI") and address. */
	public static class Port {

		private String type;
		private String wwpn;
		private String iscsiName;

		public String getType() {
			return type;
		}

		public String getWwpn() {
			return wwpn;
		}

		public String getIscsiName() {
			return iscsiName;
		}
	}
}
