/*
 * Carries one network's data as a plain bean: identity, name, status, morVal, IP pool details, a
 * type string, a vsphereId, the owning datacenter, and distributed port group and switch details.
 * It has no base class, and every accessor stores or returns its value directly without validation
 * or copying. Free-form vSphere data rides in two maps, one for port group configuration and one
 * for general properties.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.Map;

public class VsphereNetwork {

	private String id;
	private String name;
	private String overallStatus;
	private String morVal;
	/**
	 * The boxed Boolean and Integer let accessible and ipPoolId stay null when unset. Primitives
	 * would instead default to false and 0.
	 */
	private Boolean accessible;
	private Integer ipPoolId;
	private String ipPoolName;
	private String type;
	private String vsphereId;
	private String datacenterId;
	/**
	 * The dvPortGroup fields and dvSwitchUuid are set independently of name and type. Nothing in
	 * this class links them, so a caller may fill them or leave them null.
	 */
	private String dvPortGroupName;
	private String dvPortGroupKey;
	/**
	 * The array is kept by reference. The getter returns that same array, so writing into its
	 * elements changes this network.
	 */
	private String[] dvPortGroupPortKeys;
	private String dvSwitchUuid;
	private Map<String, Object> dvPortGroupConfig;
	/**
	 * properties sits beside dvPortGroupConfig as a second free-form map. Neither map is copied
	 * when it is set or read.
	 */
	private Map<String, Object> properties;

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

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	public Boolean getAccessible() {
		return accessible;
	}

	public void setAccessible(Boolean accessible) {
		this.accessible = accessible;
	}

	public Integer getIpPoolId() {
		return ipPoolId;
	}

	public void setIpPoolId(Integer ipPoolId) {
		this.ipPoolId = ipPoolId;
	}

	public String getIpPoolName() {
		return ipPoolName;
	}

	public void setIpPoolName(String ipPoolName) {
		this.ipPoolName = ipPoolName;
	}

	public String getMorVal() {
		return morVal;
	}

	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
	}

	public String getDvPortGroupName() {
		return dvPortGroupName;
	}

	public void setDvPortGroupName(String dvPortGroupName) {
		this.dvPortGroupName = dvPortGroupName;
	}

	public String getDvPortGroupKey() {
		return dvPortGroupKey;
	}

	public void setDvPortGroupKey(String dvPortGroupKey) {
		this.dvPortGroupKey = dvPortGroupKey;
	}

	public String[] getDvPortGroupPortKeys() {
		return dvPortGroupPortKeys;
	}

	public void setDvPortGroupPortKeys(String[] dvPortGroupPortKeys) {
		this.dvPortGroupPortKeys = dvPortGroupPortKeys;
	}

	public String getDvSwitchUuid() {
		return dvSwitchUuid;
	}

	public void setDvSwitchUuid(String dvSwitchUuid) {
		this.dvSwitchUuid = dvSwitchUuid;
	}

	public Map<String, Object> getDvPortGroupConfig() {
		return dvPortGroupConfig;
	}

	public void setDvPortGroupConfig(Map<String, Object> dvPortGroupConfig) {
		this.dvPortGroupConfig = dvPortGroupConfig;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

}
