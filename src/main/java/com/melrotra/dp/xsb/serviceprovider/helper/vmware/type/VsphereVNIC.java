/*
 * Carries the settings of one vSphere virtual NIC as a DTOProviderBase subclass: adapter type, MAC
 * address and its address type, wake-on-LAN, a device key, a network pk and two connection flags.
 * Each value is only stored and returned by its accessors. The two nested enums list adapter and
 * MAC address kinds, but the adapterType and addressType fields are plain Strings and nothing here
 * converts between them.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * This class holds all the parameter values for a VSphere Virtual NIC
 *
 */
public class VsphereVNIC extends DTOProviderBase {

	/**
	 * @return the startConnected
	 */
	public boolean isStartConnected() {
		return startConnected;
	}

	/**
	 * @param startConnected the startConnected to set
	 */
	public void setStartConnected(boolean startConnected) {
		this.startConnected = startConnected;
	}

	/**
	 * @return the connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * @param connected the connected to set
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	private String adapterType;
	
	private String macAddress;
	private String addressType;
	private boolean wakeOnLanEnabled;
	/**
	 * A primitive int, so it reads 0 until setKey is called.
	 */
	private int key;
	private String networkPk;
	/**
	 * Independent of connected; neither setter changes the other flag, so callers must set both.
	 */
	private boolean startConnected;
	private boolean connected;
	
	public String getAdapterType() {
		return adapterType;
	}
	public void setAdapterType(String adapterType) {
		this.adapterType = adapterType;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getAddressType() {
		return addressType;
	}
	public boolean getWakeOnLanEnabled() {
		return wakeOnLanEnabled;
	}
	public void setWakeOnLanEnabled(boolean wakeOnLanEnabled) {
		this.wakeOnLanEnabled = wakeOnLanEnabled;
	}
	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getNetworkPk() {
		return networkPk;
	}
	public void setNetworkPk(String networkPk) {
		this.networkPk = networkPk;
	}
	
	/**
	 * Constant names are case-sensitive, so MacAddressType.valueOf on a stored addressType string
	 * succeeds only on an exact match such as Generated and throws IllegalArgumentException
	 * otherwise.
	 */
	public enum MacAddressType 
	{
		Manual, Generated, Assigned
	};
	
	public enum AdapterType 
	{
		E1000, E1000e, PCNet32, Vmxnet
	};
	
}
