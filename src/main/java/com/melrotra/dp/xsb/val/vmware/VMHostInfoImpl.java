/*
 * Presents one vSphere host as a VMHostInfo by pairing a caller-supplied host name with two
 * vSphere data objects: a hardware summary and an about record. Callers construct it with the
 * name, then call both setters before reading any hardware or product getter or serializing it.
 * Each interface getter reads straight through to the stored object, so values reflect the objects
 * as set, with no caching or conversion except the CPU speed.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.val.VMHostInfo;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.HostHardwareSummary;

/**
 * Null values are omitted from JSON. The two raw vSphere objects are ignored, so output comes from
 * the flattened getters.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class VMHostInfoImpl implements VMHostInfo {
	
	/**
	 * Jackson links this field with its getter and setter by property name, so the ignore also
	 * hides getHostHardwareSummary from JSON.
	 */
	@JsonIgnore
	private HostHardwareSummary hostHardwareSummary;
	@JsonIgnore
	private AboutInfo hostInfo;
	
	private String hostName;
	
	/**
	 * Only the name is set here; both vSphere objects stay null until their setters run.
	 */
	public VMHostInfoImpl (String hostName) {
		this.hostName = hostName;
	}
	
	public HostHardwareSummary getHostHardwareSummary() {
		return hostHardwareSummary;
	}

	public void setHostHardwareSummary(HostHardwareSummary hostSummary) {
		this.hostHardwareSummary = hostSummary;
	}

	
	@Override
	public String getName() {
		return this.hostName;
	}
	
	/**
	 * The hardware getters require setHostHardwareSummary to have been called; otherwise they
	 * throw NullPointerException.
	 */
	@Override
	public String getVendor() {
		return this.hostHardwareSummary.getVendor();
	}

	@Override
	public String getModel() {
		return this.hostHardwareSummary.getModel();
	}

	@Override
	public String getUuid() {
		return this.hostHardwareSummary.getUuid();
	}

	@Override
	public long getMemorySize() {
		return this.hostHardwareSummary.getMemorySize();
	}

	@Override
	public short getNumCpuPackages() {
		// The interface's package count maps to vSphere's numCpuPkgs field.
		return this.hostHardwareSummary.getNumCpuPkgs();
	}

	@Override
	public short getNumCpuCores() {
		return this.hostHardwareSummary.getNumCpuCores();
	}

	@Override
	public short getNumCpuThreads() {
		return this.hostHardwareSummary.getNumCpuThreads();
	}

	/**
	 * Multiplying by a long literal widens the MHz value first, so 2400 × 1000000 does not
	 * overflow int's limit of 2147483647.
	 */
	@Override
	public long getHz() {
		// vSphere reports the CPU speed in MHz, so 2400 MHz gives 2400000000 Hz.
		return this.hostHardwareSummary.getCpuMhz() * 1000000L;

	}

	public AboutInfo getHostInfo() {
		return this.hostInfo;
	}

	public void setHostInfo(AboutInfo hostInfo) {
		this.hostInfo = hostInfo;
	}

	/**
	 * The product getters require setHostInfo to have been called; otherwise they throw
	 * NullPointerException.
	 */
	@Override
	public String getProductType() {
		// The product type is taken from the about record's API type field.
		return this.hostInfo.getApiType();
	}

	@Override
	public String getProductApiVersion() {
		return this.hostInfo.getApiVersion();
	}

	@Override
	public String getProductBuild() {
		return this.hostInfo.getBuild();
	}

	@Override
	public String getProductFullName() {
		return this.hostInfo.getFullName();
	}

	@Override
	public String getProductName() {
		// This is the product name from the about record, unlike getName, which returns the
		// constructor's host name.
		return this.hostInfo.getName();
	}

	@Override
	public String getProductLocaleVersion() {
		return this.hostInfo.getLocaleVersion();
	}

	@Override
	public String getOSType() {
		return this.hostInfo.getOsType();	}

	@Override
	public String getProductLineIdentifier() {
		return this.hostInfo.getProductLineId();
	}

	@Override
	public String getProductVendor() {
		return this.hostInfo.getVendor();
	}

	@Override
	public String getProductVersion() {
		return this.hostInfo.getVersion();
	}

	@Override
	public String getProductLicenseVersion() {
		return this.hostInfo.getLicenseProductVersion();
	}

	@Override
	public String getProductLicenseName() {
		return this.hostInfo.getLicenseProductName();
	}

}
