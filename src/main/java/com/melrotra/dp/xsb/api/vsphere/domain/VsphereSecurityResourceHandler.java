/*
 * Implements the security resource handler contract for vSphere entities. It reports the entity
 * type names it accepts, hands back any non-null RBAC path unchanged, and maps no resource to a
 * URL path. The two helper objects are held only for callers to set and read through the
 * accessors.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.vsphere.util.VsphereProcessRbacPath;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.service.commons.security.SecurityResourceHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereSecurityResourceHandler implements SecurityResourceHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(VsphereSecurityResourceHandler.class);

	/**
	 * Must match the whole path: a non-blank prefix, then "/vmware:", a run of digits captured as
	 * vsphereId, then "/" and a non-blank tail; for example "a/vmware:12/vm-5" yields 12.
	 */
	private static Pattern pattern = Pattern.compile("\\S+/vmware:(?<vsphereId>\\d+)/\\S+");
	
	private VsphereProcessRbacPath vsphereProcessRbacpath;

	private VsphereUtils vsphereUtils;
	
	/**
	 * A new set is built on each call, so a caller can change it without affecting later calls.
	 */
	@Override
	public Set<String> getSupportedTypes() {
		// all the vSphere entity types handled by this resource handler
		return new HashSet<String>(Arrays.asList(new String[] {"vfld", 
				"vdc", "vapp", 
				"vcluster", "vhost", 
				"vds", "vm",
				"vrespool" }));
	}

	@Override
	public String getLatestResourcePath(String rbacPath) {
		// A null path is logged as an error and returned as null; any other value comes back
		// unchanged.
		Optional<String> rbacPathOptional = Optional.ofNullable(rbacPath);
		if(rbacPathOptional.isPresent()) {
			return rbacPath;
		}
		else {
			logger.error("VsphereSecurityResourceHandler: getLatestResourcePath: is null");
			return null;
		}

	}

	@Override
	public String getUrlPathForResource(String type, String id) {
		// Returns null for every type and id.
		return null;
	}
	
	/**
	 * Because matches() needs the whole string to fit, a path without the "/vmware:<digits>/"
	 * segment, or one that contains whitespace, throws XSBException instead of returning a value.
	 */
	private static String getVsphereId(String incomingRbacPath) {
		Matcher m = pattern.matcher(incomingRbacPath);
		if (m.matches()) {
			return m.group("vsphereId");
		}
		throw new XSBException("getVsphereId(): Could not find the vsphereId from incoming rbacPath " + incomingRbacPath);
	}

	public VsphereProcessRbacPath getVsphereProcessRbacpath() {
		return vsphereProcessRbacpath;
	}

	public void setVsphereProcessRbacpath(VsphereProcessRbacPath vsphereProcessRbacpath) {
		this.vsphereProcessRbacpath = vsphereProcessRbacpath;
	}

	public VsphereUtils getVsphereUtils() {
		return vsphereUtils;
	}

	public void setVsphereUtils(VsphereUtils vsphereUtils) {
		this.vsphereUtils = vsphereUtils;
	}

}
