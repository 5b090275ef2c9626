/*
 * Adapts the NetApp catalog provider to the maintenance context used by cleanup. It stamps
 * inventory objects with job, session, host and RBAC data before storing them, condenses stored
 * catalog instances down to a retention count, and passes deletes straight to the provider. The
 * job session's policy snapshot supplies the job id, the policy name and the retention, so it must
 * be present before these methods run. A map from class name to type, built in the constructor,
 * drives both the type stamped on each object and the branch that picks its RBAC path.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;
import com.melrotra.dp.xsb.netappprovider.type.NetappQuota;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvault;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Info based on which the netapp catalog provider deletes the specific
 * instances.
 *
 */
public class NetappCatalogProviderContext implements MaintenanceProviderContext {

	private static final Logger logger = LoggerFactory.getLogger(NetappCatalogProviderContext.class.getSimpleName());

	private NetappCatalogProvider netappCatalogProvider;
	private JobsessionContext sessionContext;
	/**
	 * Maps a class name to its catalog type string. The values must match the case labels in
	 * getRBACIdForPath for objects to get an RBAC path.
	 */
	Map<String, String> types = new HashMap<String, String>();
	private EnumMessageSource messageSource;

	private Association association;

	public Association getAssociation() {
		return association;
	}

	/**
	 * Package-private, so contexts are built from within this package, as the maintenance executor
	 * does.
	 */
	NetappCatalogProviderContext(NetappCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource,
			Association association) {
		netappCatalogProvider = prov;
		sessionContext = ctx;
		this.messageSource = messageSource;
		this.association = association;
		initTypes();
	}

	void initTypes() {
		types.put(NetappAggregate.class.getName(), "aggregate");
		types.put(NetappNodeInfo.class.getName(), "node");
		types.put(NetappSnapshot.class.getName(), "snapshot");
		types.put(NetappLun.class.getName(), "lun");
		types.put(NetappVolume.class.getName(), "volume");
		types.put(NetappSnapmirror.class.getName(), "snapmirror");
		types.put(NetappQTree.class.getName(), "qtree");
		types.put(NetappCifsShare.class.getName(), "cifs");
		types.put(NetappVfiler.class.getName(), "vfiler");
		types.put(NetappVserver.class.getName(), "vserver");
		types.put(NetappNetInterface.class.getName(), "nfsexport");
		types.put(NetappProtocol.class.getName(), "protocol");
		types.put(NetappPolicy.class.getName(), "policy");
		types.put(NetappQuota.class.getName(), "quota");
		// These two map to their simple class names, the same value the fallback in
		// persistProviderObjects would give.
		types.put(NetappNfsExport.class.getName(), NetappNfsExport.class.getSimpleName());
		types.put(NetappSnapvault.class.getName(), NetappSnapvault.class.getSimpleName());
	}

	void deletePreviousHostInfo(String host) {
		netappCatalogProvider.deleteLatestInstancesForHost(host);
	}

	void catalogCondense(String policyName, int numInstances) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_INSTANCE,
                new Object[] { policyName, sessionContext.getPolicySnapshot().getId(), numInstances }));
		// Condenses by the policy snapshot id, the same id that persistProviderObjects stamps as
		// the job id.
		netappCatalogProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(), numInstances);
	}

	void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase[] providerObjects) {
		// Null or empty input returns before any provider call.
		if (providerObjects == null || providerObjects.length == 0) {
			return;
		}
		for (DTOProviderBase obj : providerObjects) {
			obj.setJobId(sessionContext.getPolicySnapshot().getId().toString()); // store
																					// job
																					// id
			obj.setSessionId(sessionContext.getSessionId());
			obj.setHost(providerId.getHostName());
			obj.setSiteId(providerId.getSiteId());
			obj.setProviderNodeId(providerId.getNodeId());
			obj.setProviderUniqueId(providerId.getUniqueId());
			// Classes absent from the map fall back to their simple class name; for example, an
			// unmapped subclass named Foo gets type Foo.
			obj.setType(types.get(obj.getClass().getName()));
			if (obj.getType() == null) {
				obj.setType(obj.getClass().getSimpleName());
			}
			obj.setUUID(null);
			// Must come after the type assignment, because the RBAC path is chosen by type.
			obj.setRbacPathId(getRBACIdForPath(obj));
		}

		try {
			// All objects are created in one provider call. A disk-space exception is logged and
			// rethrown so that the caller sees it.
			netappCatalogProvider.create(providerObjects);
		} catch (XSBDiskSpaceConcernException e) {
			logger.error(e.getMessage());
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	private Integer getRetention() {
		EndeavourPolicyDTO policyDTO = sessionContext.getPolicySnapshot();
		Map<String, Object> policySpec = policyDTO.getSpec();
		Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
		// Retention is stored as a string under spec.option.retention; for example, "5" becomes 5.
		return Integer.valueOf((String) policyOptions.get("retention"));
	}

	@Override
	public void catalogCondense(boolean preCondense) {
		Integer retention = getRetention();
		if (preCondense) {
			// Pre-condensing keeps one fewer instance; for example, retention 5 condenses to 4.
			retention = retention - 1;
		}
		catalogCondense(sessionContext.getPolicySnapshot().getName(), retention);
	}

	@Override
	public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
		netappCatalogProvider.delete(obj, jsonFilterData, copyType);
	}

	@Override
	public Map<String, Object> getTypes() {
		Map<String, Object> m = new HashMap<>();
		for (String className : types.keySet()) {
			try {
				// Each mapped class is instantiated through its no-argument constructor. A class
				// that fails is logged and left out, so the result may hold fewer entries than
				// types.
				m.put(className, Class.forName(className).newInstance());
			} catch (Exception e) {
				logger.warn("Type " + className + " was not set; " + e.getMessage());
			}
		}
		return m;
	}
	
	/**
	 * Registers the object's RBAC path with the association and returns its path id. It returns
	 * null when there is no association, when the type matches no case, or when the association
	 * returns null.
	 */
	private Long getRBACIdForPath(DTOProviderBase providerObject) {
		PathToID result = null;
		String path = null;
		if (association != null) {
			switch (providerObject.getType()) {
			case "aggregate":
			case "cifs":
			case "lun":				
			case "nfsexport":
			case "NetappNfsExport":
			case "node":
			case "policy":
			case "protocol":
			case "qtree":
			case "snapmirror":
			case "snapshot":
			case "NetappSnapvault":
			case "quota":
				// These objects sit directly under their NetApp node; for example, node id 7 gives
				// netapp:7. The object's unique id is passed as both ids.
				path = "netapp:" + providerObject.getProviderNodeId();
				result = (PathToID) association.addRBACPathToId(providerObject.getProviderUniqueId(),
						providerObject.getProviderUniqueId(), path);
				break;
			case "volume":
				NetappVolume volume = (NetappVolume) providerObject;
				String vserverUuid = volume.getVserverUuid();
				// A volume with an SVM uuid is placed under that SVM, for example
				// netapp:7:::netappsvm:abc, with the SVM uuid as the second id. Otherwise it falls
				// back to the node path.
				if (vserverUuid != null) {
					path = "netapp:" + providerObject.getProviderNodeId() + ":::" + "netappsvm:" + vserverUuid;
					result = (PathToID) association.addRBACPathToId(providerObject.getProviderUniqueId(), vserverUuid, path);
				} else {
					path = "netapp:" + providerObject.getProviderNodeId();
					result = (PathToID) association.addRBACPathToId(providerObject.getProviderUniqueId(),
							providerObject.getProviderUniqueId(), path);
				}
				break;
			case "vserver":
				// An SVM's path is built from its primary key, which is also passed as the second
				// id.
				path = "netapp:" + providerObject.getProviderNodeId() + ":::" + "netappsvm:" + providerObject.getPrimaryKey();
				result = (PathToID) association.addRBACPathToId(providerObject.getProviderUniqueId(), providerObject.getPrimaryKey(), path);
				break;
				
			}

			if (result != null) {
				return result.getPathID();
			}
		}
		return null;
	}	

}
