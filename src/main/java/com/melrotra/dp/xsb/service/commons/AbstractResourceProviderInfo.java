package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.service.commons.security.RbacPath;
import com.melrotra.dp.xsb.service.commons.security.SecurityResourceHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public abstract class AbstractResourceProviderInfo implements SecurityResourceHandler,ResourceProviderInfo {
	/**
	 * Maps a provider name to the type token used in RBAC paths: "vsphere" appears there as
	 * "vmware", and any other name passes unchanged. providerType must not be null.
	 */
	private static String getRbacType(String providerType) {
		if (providerType.equals("vsphere")) {
			return "vmware";
		}
		return providerType;
	}

	@Override
	public Set<String> getSupportedTypes() {
		// A vsphere provider answers to both "vsphere" and "vmware", so a lookup under either type
		// reaches it.
		List<String> types = new ArrayList<String>(Arrays.asList(getName()));
		if(getName().equals("vsphere")){
			types.add("vmware");
		}
		return new HashSet<String>(types);
	}

	@Override
	public String getLatestResourcePath(String rbacPathStr) {
		String providerRbacType = getRbacType(getName());
		RbacPath rbacPath = new RbacPath(rbacPathStr);
		long providerID = rbacPath.getSpecificResourceId(providerRbacType);
		long siteID = rbacPath.getSpecificResourceId("site");
		try {
			// A site id that does not parse as a number ends in the catch below and returns null,
			// the same answer as "already current".
			long latestSiteID = Long.valueOf(getSiteId(providerID));
			// Null means the given path already points at the provider's current site.
			if(siteID == latestSiteID) {
				return null;
			}
			// The "#" pattern prints ids without grouping separators. Example: vsphere, site 3,
			// provider 12 gives "root:0:/site:0/site:3/site.all.vmware:3/vmware:12".
			final String PATH_FMT = "root:0:/site:0/site:{1,number,#}/site.all.{0}:{1,number,#}/{0}:{2,number,#}";
			return MessageFormat.format(PATH_FMT, providerRbacType, latestSiteID, providerID);
		} catch(NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String getUrlPathForResource(String type, String id) {
		return getEndpoint()+"/"+id;
	}

	@Override
	public List<String> getIdentityHrefs(long providerId) {
		return Collections.emptyList();
	}
	
	/**
	 * Finds the DTO by ID
	 * @param id the ID for which the DTO is called
	 * @return the DTO
	 */
	protected DTOBase findById(long id){
		// Subclasses that do not override this make findNameById return empty.
		return null;
	}

	/**
	 * Finds the name for the given object id if the specific subclass of this
	 *  abstract class has implemented findById.
	 *
	 * @return Optional string since the DTO might not have a name set
	 */
	@Override
	public Optional<String> findNameById(long id) {
		// A null DTO, a missing record and a DTO without a name all give an empty Optional.
		try {
			final DTOBase dto = findById(id);
			if (dto != null) {
				return Optional.ofNullable(dto.getName());
			} else {
				return Optional.empty();
			}
		} catch (XSBRecordDoesNotExistException e) {
			return Optional.empty();
		}
	}
}
