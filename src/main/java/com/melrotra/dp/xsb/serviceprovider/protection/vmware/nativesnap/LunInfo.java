/*
 * Holds a volume name, a serial number and a vServer; only the vServer can change after
 * construction.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

class LunInfo {
	private String serialNumber;
	private String volume;
	private String vServer;
	
	/**
	 * Arguments come in the order volume, serial number, vServer, which differs from the order the
	 * fields are declared.
	 */
	public LunInfo(String volume, String serialNumber,String vServer) {
		this.volume = volume;
		this.serialNumber = serialNumber;
		this.vServer = vServer;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public String getVolume() {
		return volume;
	}
	public String getVServer() {
		return vServer;
	}
	public void setVServer(String vServer) {
		this.vServer = vServer;
	}
	/**
	 * Prints only the serial number and volume; the vServer is not included.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Serial number:");
		sb.append(serialNumber);
		sb.append(" Volume:");
		sb.append(volume);
		return sb.toString();
	}
}
