/*
 * Carries the fields of one network or distributed port group as a bean on BaseResourceSupport,
 * each with a plain getter and setter that store values as given. NetworkDetailResourceAssembler
 * fills vsphereId and rbacPath after building the resource. For the datacenter link, the assembler
 * reads the datacenter id from the domain network, not from this field.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.network;

import java.util.Map;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A network (or distributed port group) of a vSphere server.
 */
public class NetworkResource extends BaseResourceSupport {
	/**
	 * Set by NetworkDetailResourceAssembler from VsphereRbac.toRbacPath; null until then.
	 */
	private String rbacPath;

	/**
	 * getProperties returns this same map, not a copy.
	 */
	private Map<String, Object> properties;

	private String id;
	private String vsphereId;
	private String name;
	private String overallStatus;
	/**
	 * Boolean object: null when unset, which is not the same as false.
	 */
	private Boolean accessible;
	/**
	 * Integer object, so an unset pool id reads null rather than 0.
	 */
	private Integer ipPoolId;
	private String ipPoolName;
	private String type;
	private String datacenterId;
	/**
	 * The dvPortGroup and dvSwitch fields are separate strings; nothing here requires them to be
	 * set together.
	 */
	private String dvPortGroupName;
	private String dvPortGroupKey;
	private String dvSwitchUuid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getDvSwitchUuid() {
		return dvSwitchUuid;
	}

	public void setDvSwitchUuid(String dvSwitchUuid) {
		this.dvSwitchUuid = dvSwitchUuid;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
