/*
 * Reads the VMware section of the tool output into four String fields, using the same #PARAM line
 * patterns and the same ordering of setters ahead of inherited ones as the other Section classes.
 * A section start needs "VMWARE" in the line as well as the inherited begin test.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * contains the VMware section of data
 */
public class SectionVMware extends Section {
	private String vcenterServer;
	private String auxiliaryESXHost;
	private String vCenterServerUser;
	private String maxVersions;
	
	/**
	 * The vCenter server and auxiliary ESX host use (.*), so they keep spaces or can be empty; the
	 * user and MAX_VERSIONS values must be one token.
	 */
	private static final String VCENTER_SERVER_REGEX = "^#PARAM VCENTER_SERVER=(.*)$";
	private static final String AUXILIARY_ESX_HOST_REGEX = "^#PARAM AUXILIARY_ESX_HOST=(.*)$";
	private static final String VCENTER_SERVER_USER_REGEX = "^#PARAM VCENTER_SERVER_USER=(\\S+)$";
	private static final String MAX_VERSIONS_REGEX = "^#PARAM MAX_VERSIONS=(\\S+)$";

	@Override
	public List<PropertyProcessor> getPropertyProcessors() {
		List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
		retVal.add(new StringPropertySetter("vcenterServer", Pattern.compile(VCENTER_SERVER_REGEX), 1));
		retVal.add(new StringPropertySetter("auxiliaryESXHost", Pattern.compile(AUXILIARY_ESX_HOST_REGEX), 1));
		retVal.add(new StringPropertySetter("vCenterServerUser", Pattern.compile(VCENTER_SERVER_USER_REGEX), 1));
		retVal.add(new StringPropertySetter("maxVersions", Pattern.compile(MAX_VERSIONS_REGEX), 1));
		retVal.addAll(super.getPropertyProcessors());
		return retVal;
	}
	
	@Override
	public boolean isAtBegin(String line) {
		// Case-sensitive, so a line spelled "VMware" never begins this section.
		if (line.contains("VMWARE")) {
			return super.isAtBegin(line);
		}
		return false;
	}

	public String getVcenterServer() {
		return vcenterServer;
	}
	
	public String getAuxiliaryESXHost() {
		return auxiliaryESXHost;
	}

	public String getvCenterServerUser() {
		return vCenterServerUser;
	}

	public String getMaxVersions() {
		return maxVersions;
	}
}
