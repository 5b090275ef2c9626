/*
 * Models one virtual network adapter of a VM: identity, MAC address and address type, connection
 * flags, device keys and unit number, the owning VM, the attached network, and backing and device
 * info maps. Three nested enums name the network, adapter and MAC address kinds. The raw
 * properties map is excluded from Jackson serialization, while the rest of the fields pass through
 * the plain accessors.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

public class VsphereVnic {

	/**
	 * These enums only list names. addressType, adapterType and networkType are declared as
	 * String, so their setters accept any text, not only these constants.
	 */
	public enum NetworkType {
		Standard, Distributed,
	}

	public enum AdapterType {
		E1000, E1000e, PCNet32, Vmxnet,
	}

	public enum MacAddressType {
		Manual, Generated, Assigned,
	}

	private String id;
	private String name;
	private String addressType;
	private String macAddress;
	/**
	 * wakeOnLanEnabled is boxed, so null means not set. startConnected and connected are
	 * primitives that start as false.
	 */
	private Boolean wakeOnLanEnabled;
	private boolean startConnected;
	private boolean connected;
	/**
	 * The int fields start at 0 until set, so a key or unit number of 0 cannot be told apart from
	 * one that was never assigned.
	 */
	private int controllerKey;
	private int key;
	private int unitNumber;
	private String vmId;
	private String networkMorVal;
	private String networkId;
	private Map<String, Object> backing;
	private Map<String, Object> deviceInfo;
	/**
	 * Jackson skips this property when writing and reading JSON, so the raw map stays on the Java
	 * side only. backing and deviceInfo are still serialized.
	 */
	@JsonIgnore
	private Map<String, Object> properties;
	private String adapterType;
	private String networkType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public Boolean getWakeOnLanEnabled() {
		return wakeOnLanEnabled;
	}

	public void setWakeOnLanEnabled(Boolean wakeOnLanEnabled) {
		this.wakeOnLanEnabled = wakeOnLanEnabled;
	}

	public int getControllerKey() {
		return controllerKey;
	}

	public void setControllerKey(int controllerKey) {
		this.controllerKey = controllerKey;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(int unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getNetworkMorVal() {
		return networkMorVal;
	}

	public void setNetworkMorVal(String networkMorVal) {
		this.networkMorVal = networkMorVal;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public Map<String, Object> getBacking() {
		return backing;
	}

	public void setBacking(Map<String, Object> backing) {
		this.backing = backing;
	}

	public Map<String, Object> getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Map<String, Object> deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getAdapterType() {
		return adapterType;
	}

	public void setAdapterType(String adapterType) {
		this.adapterType = adapterType;
	}

	/**
	 * The primitive boolean accessors use the is prefix, so bean-based tools see properties named
	 * startConnected and connected.
	 */
	public boolean isStartConnected() {
		return startConnected;
	}

	public void setStartConnected(boolean startConnected) {
		this.startConnected = startConnected;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

}
