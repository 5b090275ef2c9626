/*
 * Maintenance context over a catalog provider for one job session. Before creating provider
 * objects it tags them with the session's job, session, host, site and provider identifiers plus a
 * short type name. It also runs catalog condensing with the policy's retention and passes deletes
 * straight to the provider. The types map, filled once in the constructor, drives both the short
 * type names and the set of classes getTypes instantiates.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.catalog.catalogprovider.vmware.VmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmwareCatalogProviderContext implements MaintenanceProviderContext {
	
	private static final Logger logger = LoggerFactory.getLogger(VmwareCatalogProviderContext.class.getSimpleName());

	private VmwareCatalogProvider vmwareCatalogProvider;
	private JobsessionContext sessionContext;
	/**
	 * Keys are fully qualified class names and values are the short catalog type stored on each
	 * object. The map is package-private, so code in this package can read or change it.
	 */
	Map<String,String> types = new HashMap<>();
	private EnumMessageSource messageSource;

	VmwareCatalogProviderContext(VmwareCatalogProvider prov,JobsessionContext ctx, EnumMessageSource messageSource) {
		vmwareCatalogProvider = prov;
		sessionContext = ctx;
		this.messageSource = messageSource;
		// Must run before persistProviderObjects or getTypes, since both read the map.
		initTypes();
	}
	
	void initTypes() {
		types.put(VsphereNodeInfo.class.getName(), "vsphere");
		types.put(VsphereHost.class.getName(), "esxhost");
		types.put(VsphereVM.class.getName(), "vm");
		types.put(VsphereLUN.class.getName(), "esxlun");
		types.put(VsphereDatastore.class.getName(), "datastore");
		types.put(VsphereVDisk.class.getName(), "vdisk");
		types.put(VsphereVsnapShot.class.getName(), "vsnapshot");
		types.put(VsphereVapp.class.getName(), "vapp");
		types.put(VsphereFolder.class.getName(), "folder");
		types.put(VsphereDatacenter.class.getName(), "datacenter");
	}

	
	void catalogCondense(String policyName, int retention) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_INSTANCE,
				new Object[]{policyName, sessionContext.getPolicySnapshot().getId(), Integer.valueOf(retention)}));
		// The policy snapshot's ID, as a string, selects which catalog instances are condensed.
		this.vmwareCatalogProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(),retention);
	}
	
	void deletePreviousHostInfo(String host) {
		this.vmwareCatalogProvider.deleteLatestInstancesForHost(host);
	}

	
	void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase[] providerObjects) {
		
		// A null or empty array returns before any provider call.
		if (providerObjects == null || providerObjects.length == 0) 
			return;
		
		for (DTOProviderBase vimObj: providerObjects) {
			vimObj.setJobId(sessionContext.getPolicySnapshot().getId().toString());
			vimObj.setSessionId(sessionContext.getSessionId());
			vimObj.setHost(providerId.getHostName());
			vimObj.setSiteId(providerId.getSiteId());
			vimObj.setProviderNodeId(providerId.getNodeId());
			vimObj.setProviderUniqueId(providerId.getUniqueId());
			// Classes not registered in types fall back to their simple class name. For example, a
			// subclass of VsphereVM is typed by its own simple name rather than "vm", because only
			// exact class names are keys.
			vimObj.setType(types.get(vimObj.getClass().getName()));
			if (vimObj.getType() == null) {
				vimObj.setType(vimObj.getClass().getSimpleName());
			}
			vimObj.setUUID(null);
		}		
		try {
			vmwareCatalogProvider.create(providerObjects);
		} catch (XSBDiskSpaceConcernException e) {
			logger.error(e.getMessage());
			throw e;
		}		
	}

	@SuppressWarnings("unchecked")
	private Integer getRetention() {
		// Reads spec.option.retention, which is stored as a string. A missing or non-numeric
		// retention throws NumberFormatException, and a missing option map throws
		// NullPointerException.
		EndeavourPolicyDTO policyDTO = sessionContext.getPolicySnapshot();
		Map<String, Object> policySpec = policyDTO.getSpec();
		Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
		return Integer.valueOf((String) policyOptions.get("retention"));
	}

	@Override
	public void catalogCondense(boolean preCondense) {
		Integer retention = getRetention();
		// Pre-condensing keeps one instance fewer, so a retention of "5" condenses with 4.
		if (preCondense)
			retention--;
		catalogCondense(sessionContext.getPolicySnapshot().getName(), retention);
	}

	@Override
	public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
		vmwareCatalogProvider.delete(obj, jsonFilterData, copyType);
	}

	@Override
	public Map<String, Object> getTypes() {
		// Builds a fresh instance of each registered class through its no-argument constructor on
		// every call. A class that fails to load or instantiate is logged as a warning and left
		// out of the map.
		Map<String,Object> m =  new HashMap<>();
		for (String className: types.keySet()) {
			try {
				m.put(className,Class.forName(className).newInstance());
			} catch (Exception e) {
				logger.warn("Type " + className + " was not set; " + e.getMessage());
			}
		}
		return m;
	}
	

}
