package com.melrotra.dp.xsb.persistence.dto;

/**
 * An SNMP trap target: address, port and whether it is reached over UDP.
 */
public class SnmpTargetDTO extends DTOBase {
	private String address;
	private Integer port;
	private Boolean udp;

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Boolean getUdp() {
		return udp;
	}

	public void setUdp(Boolean udp) {
		this.udp = udp;
	}
}
