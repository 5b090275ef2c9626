/*
 * Drives one job session's NetApp file cataloging: opens and closes the catalog session, scopes
 * the provider to a node and volume, stamps and stores NetappFile DTOs, and declares indexes. It
 * also trims catalog instances beyond the policy's retention. The policy id and session id from
 * the job context identify every catalog policy instance it builds. Condensing reads the retention
 * from the policy spec, sorts existing instances by session id and removes the lowest surplus.
 * removeCollection walks a deleted policy's job sessions one at a time, stopping on a cancel
 * request and carrying on past per-session failures.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.CatalogPolicyInstance;
import com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.NetappFileCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtilsImpl;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetappFileCatalogProviderContext {
	private static final Logger logger = LoggerFactory
			.getLogger(NetappFileCatalogProviderContext.class.getSimpleName());
	private NetappFileCatalogProvider catalogProvider;
	private JobsessionContext jobContext;
	private EnumMessageSource messageSource;
	private Association association;

	Map<String, String> types = new HashMap<>();

	NetappFileCatalogProviderContext(NetappFileCatalogProvider prov, JobsessionContext ctx,
									 EnumMessageSource messageSource, Association association) {
		catalogProvider = prov;
		jobContext = ctx;
		this.messageSource = messageSource;
		this.association = association;
		initTypes();
	}

	/**
	 * The flag is logged and stored as the instance's version-instance flag before the provider
	 * opens the session.
	 */
	public void createSession(Boolean inc) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CREATE_SESSION,
				new Object[]{jobContext.getPolicySnapshot().getId(), jobContext.getPolicySnapshot().getName(),
				jobContext.getSessionId(), inc}));
		CatalogPolicyInstance policyInstance = new CatalogPolicyInstance();
		policyInstance.setPolicyName(jobContext.getPolicySnapshot().getId().toString());
		policyInstance.setSessionId(jobContext.getSessionId());
		policyInstance.setVersionInstance(inc);
		catalogProvider.createSession(policyInstance);
	}

	public void deleteSession() {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_DELETE_SESSION,
				new Object[]{jobContext.getPolicySnapshot().getId(), jobContext.getPolicySnapshot().getName(),
				jobContext.getSessionId()}));
		catalogProvider.deleteSession();
	}

	void initTypes() {
		types.put(NetappFile.class.getName(), "file");
	}

	/**
	 * Logs the node and volume, then hands them to the provider, which holds them as its current
	 * scope.
	 */
	void setNodeVolMap(String nodeId, String volumeId) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_FILE_NODEVOL_CTX,
				new Object[]{nodeId, volumeId}));
		catalogProvider.setNodeAndVolume(nodeId, volumeId);
	}

	/**
	 * A null or empty array skips the create call; the host, site and node all come from
	 * providerId.
	 */
	void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase[] providerObjects) {
		// persist the objects
		if (providerObjects != null && providerObjects.length != 0) {
			for (DTOProviderBase obj : providerObjects) {
				obj.setJobId(jobContext.getPolicySnapshot().getId().toString());
				obj.setSessionId(jobContext.getSessionId());
				obj.setHost(providerId.getHostName());
				obj.setSiteId(providerId.getSiteId());
				obj.setProviderNodeId(providerId.getNodeId());
				obj.setProviderUniqueId(providerId.getUniqueId());
				obj.setType(types.get(obj.getClass().getName()));
				if (obj.getType() == null)
					obj.setType(obj.getClass().getSimpleName());
				// Must come after the type assignment because getRBACIdForPath switches on the
				// type.
				obj.setRbacPathId(getRBACIdForPath(obj));
				obj.setUUID(null); // make sure uuid of dto is null

			}
			// Disk-space failures are logged and rethrown to the caller.
			try {
				catalogProvider.create(providerObjects);
			} catch (XSBDiskSpaceConcernException e) {
				logger.error(e.getMessage());
				throw e;
			}

		}
	}

	/**
	 * Reads spec.option.retention, which must be a numeric String. A missing key, a non-String
	 * value or a non-numeric string throws instead of giving a default.
	 */
	private Integer getRetention() {
		EndeavourPolicyDTO policyDTO = jobContext.getPolicySnapshot();
		Map<String, Object> policySpec = policyDTO.getSpec();
		Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
		return Integer.valueOf((String) policyOptions.get("retention"));
	}

	/**
	 * Returns null when nothing exceeds the retention. Otherwise it sorts the given list in place
	 * by ascending session id and returns a view of its first size-minus-retention entries; for
	 * example, 5 instances with retention 3 yield the 2 lowest.
	 */
	private List<CatalogPolicyInstance> getCondenseSessions(List<CatalogPolicyInstance> instances, Integer retention)
	{
		if(instances == null || instances.size() <= retention)
			return null;
		int condIndexes = instances.size() - retention;
		if (condIndexes < 0 )
			return null;
		Collections.sort(instances, new SSComparator());
		return instances.subList(0, condIndexes);
	}

	public void catalogCondense(boolean preCondense){ // with preCondense, one instance fewer than the retention is kept
		Integer retention = getRetention();
		// A retention of zero or less turns condensing off.
		if (retention > 0) {
			List<CatalogPolicyInstance> instances = catalogProvider.getPolicyInstances(jobContext.getPolicySnapshot().getId().toString());
			if(instances != null) {
				for (CatalogPolicyInstance c : instances)
					logger.info("Existing Catalog Instances for the policy(" + c.getPolicyName() + ") SessionId(" + c.getSessionId() + ")");
			}
			// Lowers the kept count by one, so with retention 3 and 3 stored instances the
			// retention becomes 2 and the lowest-id instance is removed.
			if(preCondense)
				retention=retention-1;
			List<CatalogPolicyInstance> condenseInstances = getCondenseSessions(instances, retention);
			if (condenseInstances != null) {
				for (CatalogPolicyInstance inst : condenseInstances) {
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale()
							, LogMessages.CATALOG_CONDENSE_INSTANCE, new Object[]{inst.getPolicyName(),
							inst.getSessionId(), inst.getVersionInstance()}));
					catalogProvider.removePolicyInstance(inst);
				}
			}
		}
	}

	/**
	 * Returns false if a cancel was seen or any removal failed; a failure marks the task PARTIAL,
	 * and the loop goes on with the next session.
	 */
	public boolean removeCollection(Policies.Policy policy, PolicyUtils policyUtils, TaskContext taskContext) {
		// get all sessionids for the policy
		boolean allRemoved = true;
		// Instances are stored under the policy id; the original policy name, recovered from the
		// deleted-policy name, is used for logging.
		String orgPolicyName = PolicyUtilsImpl.getPolicyNameFromDeletedName(policy.getName());
		CatalogPolicyInstance cpi = new CatalogPolicyInstance();
		cpi.setPolicyName(String.valueOf(policy.getId()));
		// One CatalogPolicyInstance is reused for every session; only its session id changes per
		// iteration.
		for (String sessionId : policyUtils.getJobSessionIds(policy.getId(), taskContext.getJobsessionContext().getRunAsUserContext())) {
			// Checked before each session, so sessions already removed stay removed and the
			// remaining ones are left.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				allRemoved = false;
				return allRemoved;
			}
			else {
				// A non-numeric session id throws here, outside the try, and ends the loop.
				cpi.setSessionId(Long.valueOf(sessionId)); // capture sessionId
				// delete the sessions one at a time
				try {
					catalogProvider.removePolicyInstance(cpi);
				} catch (Exception e) {
					allRemoved = false;
					taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);

					LogUtil.jobLogWarn(logger,messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.REMOVE_POLICY_INSTANCE_FAILED,new Object[]{sessionId, orgPolicyName, e.getMessage()}));
				}
			}
		}
		return allRemoved;
	}
	
	/**
	 * The provider is given this policy and session as its instance before the index map is
	 * passed.
	 */
	public void setIndexes(Boolean foreground, Boolean inc, String[] ix) {
		CatalogPolicyInstance policyInstance = new CatalogPolicyInstance();
		policyInstance.setPolicyName(jobContext.getPolicySnapshot().getId().toString());
		policyInstance.setSessionId(jobContext.getSessionId());
		policyInstance.setVersionInstance(inc);
		catalogProvider.setPolicyInstance(policyInstance);

		Map<String, Object> hIndexMap = new HashMap<>();
		// Indexes are keyed by the simple class name NetappFile and list the entries of ix.
		hIndexMap.put(NetappFile.class.getSimpleName(), ix);
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INDEX_CREATION, new Object[]{jobContext.getPolicySnapshot().getId(),
				jobContext.getSessionId(), foreground, inc, Arrays.toString(ix)}));
		catalogProvider.setIndices(hIndexMap, foreground);
	}

	public void setFileSystemLimits(String name, int errorLimit){
		catalogProvider.setFileSystemErrorLimit(name,errorLimit);
	}

	/**
	 * Orders instances by ascending session id, so the lowest ids come first in
	 * getCondenseSessions.
	 */
	private static class SSComparator implements Comparator<CatalogPolicyInstance>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(CatalogPolicyInstance a, CatalogPolicyInstance b) {
			if (a.getSessionId() < b.getSessionId())
				return -1;
			else if (a.getSessionId() == b.getSessionId())
				return 0;
			return 1;
		}
	}

    /**
     * For file DTOs with a vserver id, registers netapp:<nodeId>:::netappsvm:<vserverId> against
     * that vserver id; for example, node n1 and vserver v9 give netapp:n1:::netappsvm:v9. Without
     * a vserver id it uses netapp:<nodeId>, keyed by the provider unique id. Other types, a null
     * association or a null result yield null.
     */
    private Long getRBACIdForPath(DTOProviderBase providerObject) {
	    PathToID result=null ;
	    String path=null;
	    if ( null != association ) {

		    switch(providerObject.getType()) {
			    case "file" :
			    case "NetappFile":
				    String vserverUuid = ((NetappFile)providerObject).getVserverId() ;
				    if ( null != vserverUuid ) {
					    path = "netapp:"+providerObject.getProviderNodeId()+":::netappsvm:"+vserverUuid;
					    result = (PathToID) association.addRBACPathToId(providerObject.getProviderUniqueId(),vserverUuid,path) ;
				    } else {
					    path = "netapp:"+providerObject.getProviderNodeId();
					    result = (PathToID) association.addRBACPathToId(providerObject.getProviderUniqueId(),providerObject.getProviderUniqueId(),path) ;
				    }
				    break;
			    default :
				    result = null;
				    break;
		    }
		    if (result!= null )
			    return result.getPathID();
	    }
	    return null ;
    }

}
