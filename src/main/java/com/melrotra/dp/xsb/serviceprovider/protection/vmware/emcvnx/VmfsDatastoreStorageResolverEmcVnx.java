/*
 * Works out which VMFS datastores sit on EMC VNX ("DGC" vendor) LUNs, by looking for each LUN's
 * WWN, with colons removed and lower-cased, inside the name of each disk partition.
 * resolveDatastoreStorages runs the whole flow. It picks the qualifying datastores into
 * vmfsDatastoreInfos, reads the sub-policy and job helper from the task context, fetches the LUNs
 * of every node and matches them. It then logs a result per datastore and reports how many were
 * resolved. Matched datastore objects are changed in place, so the caller's map sees the added
 * controller/volume entries and sub-policy fields.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.emcvnx;

import com.melrotra.dp.xsb.emcvnxprovider.EMCVNXProvider;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClient;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.ProtectionUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.VmfsDatastoreResolverNetapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean a new instance, so taskContext,
 * vmfsDatastoreInfos and the sub-policy fields hold the state of a single resolution run.
 */
@Component
@Scope("prototype")
public class VmfsDatastoreStorageResolverEmcVnx {

    /**
     * Assigned first thing in resolveDatastoreStorages; getSubPolicyNameAndType and
     * getProtectionJobHelper dereference it, so they must run after that assignment.
     */
    private TaskContext taskContext;

    /**
     * Filled by findEmcVmfsDatastores with the same DatastoreStorageInfo instances held in the
     * caller's map, then read by the matching, logging and counting steps.
     */
    private List<DatastoreStorageInfo> vmfsDatastoreInfos = new ArrayList<DatastoreStorageInfo>();

    private static final Logger logger = LoggerFactory.getLogger(VmfsDatastoreResolverNetapp.class);

    private TaskStatusUpdater statusUpdater;

    private String subPolicyName;

    private String subPolicyType;

    /**
     * Joins the per-partition messages in getDatastoreResolutionInformation; two partitions give
     * "m1 ,m2".
     */
    private static final String MESSAGE_SEPARATOR = " ,";

	/**
	 * Starts as true and is replaced from the policy before printResolutionDetails reads it to
	 * decide whether IA-mounted datastores are reported as skipped.
	 */
	private boolean skipIAMountDS = true;

    private ProtectionJobHelper protectionJobHelper;
    
    @Autowired
    private ProtectionUtils protectionUtils;
	
    @Autowired
    private VmwareNetappProtectionProviderUtils utils;
    
    @Autowired
    private EnumMessageSource messageSource;
    
    @Autowired
    private MessageUtils messageUtils;
    
    @Autowired
    private EMCVNXProvider emcVnxProvider;
    
    /**
     * Reads the "JOB_HELPER" job session property and casts it, so taskContext must already be
     * set.
     */
    private void getProtectionJobHelper() {
		protectionJobHelper = (ProtectionJobHelper) this.taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}

	/**
	 * Order matters: the filter step fills vmfsDatastoreInfos, and the sub-policy and helper are
	 * read before LUN matching stamps sub-policy fields onto matched datastores.
	 */
	public void resolveDatastoreStorages(Map<String, List<DatastoreStorageInfo>> datastoreStorages,
            Map<String, EMCVNXProviderNode> emcVnxNodes, TaskContext taskContext) {
		
        this.taskContext = taskContext;
        findEmcVmfsDatastores(datastoreStorages);
        // Returning here means no begin/end messages are sent and no VNX connection is opened when
        // no datastore qualifies.
        if (vmfsDatastoreInfos.size() == 0) {
        	// No VMFS datastores based on EMC storage have been found
            return;
        }
        String storageName = VmwareNetappProtectionProviderUtils
                .getStorageNameFromVendorName("DGC");
        messageUtils.resolveVmfsDatastoresBeginMessages(storageName);
        getSubPolicyNameAndType();
        getProtectionJobHelper();
		// Needs subPolicyName and protectionJobHelper, which the two calls above set.
		skipIAMountDS = PolicyUtils.isSkipIAMounts(protectionJobHelper, subPolicyName);
        // A node whose LUN query fails is left out of this map, so its LUNs can never match a
        // partition.
        Map<EMCVNXProviderNode, List<EMCVNXLun>> nodeAndLuns = getLunsOnAllNodes(emcVnxNodes);
        resolveVolumesUsingLunWwn(nodeAndLuns);
        printResolutionDetails(vmfsDatastoreInfos);
        // Counts every resolved datastore, including IA-mounted ones that printResolutionDetails
        // reported as skipped.
        int total = findResolvedDatastoresCount();
        messageUtils.resolveVmfsDatastoresEndMessages(storageName, total);
    }

    /**
     * The updater is handed to messageUtils, which sends the begin and end messages; it is not
     * stored in this class's field.
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        messageUtils.setStatusUpdater(statusUpdater);
    }

    /**
     * Gets the datastore resolution information.
     *
     * @param dsStorageInfo the datastore storage info
     * @return the datastore resolution information
     */
    private String getDatastoreResolutionInformation(DatastoreStorageInfo dsStorageInfo) {
        // Builds one localized message per disk partition and joins them. The text differs
        // depending on whether the partition was mapped to a LUN and its node.
        StringBuilder completeMessage = new StringBuilder();
        List<VsphereDatastoreStorage.DiskPartition> diskPatitions = dsStorageInfo.getDatastoreStorage().getDiskPartitions();
        for (VsphereDatastoreStorage.DiskPartition diskPartition : diskPatitions) {
            DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume = dsStorageInfo
                    .getStorageForDisk(diskPartition.getDiskName());
            String message;
            // A null lookup means no LUN matched this disk. The error message then shows the disk,
            // its vendor and its serial number. For a NETAPP vendor the serial is converted
            // through StringUtils; otherwise it is used as is.
            if (ctrlAndVolume == null) {
                Object[] args;
                args = new Object[] {
                        diskPartition.getDiskName(),
                        diskPartition.getVendor(),
                        "NETAPP".equalsIgnoreCase(diskPartition
                                .getVendor()) ? StringUtils.getSerialNumberAsAsciString(diskPartition
                                .getLunSerialNumber()) : diskPartition.getLunSerialNumber() };
                message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_DISK_PARTITION_RESOLUTION, args);
            } else {
                Object[] args = new Object[] { diskPartition.getDiskName(), ctrlAndVolume.getVolumeInfo().getName(),
                        ctrlAndVolume.getStorageServer().getName() };
                message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.INFO_DISK_PARTITION_RESOLVED_NON_CLUSTER, args);
            }
            // The separator goes only between messages, so there is no leading or trailing
            // separator.
            if (completeMessage.length() > 0) {
                completeMessage.append(MESSAGE_SEPARATOR);
            }
            completeMessage.append(message);
        }
        return completeMessage.toString();
    }

    /**
     * Prints the resolution details.
     *
     * @param vmfsDatastoreInfos the vmfs datastore infos
     */
    private void printResolutionDetails(List<DatastoreStorageInfo> vmfsDatastoreInfos) {
        for (DatastoreStorageInfo dsStorageInfo : vmfsDatastoreInfos) {
            String details = getDatastoreResolutionInformation(dsStorageInfo);
            // There are three outcomes: resolved but IA-mounted while skipping is on (warning),
            // resolved (job log with partition details), or unresolved (error with the same
            // details).
            if (dsStorageInfo.isResolved()) {
                String message;
				if (skipIAMountDS && dsStorageInfo.isIAMounted()) {
                    message = messageSource.getMessage(XSBEnv.getLogLocale(),
                            LogMessages.INFO_VMFS_DATASTORE_IAMOUNTED,
                            new Object[] { dsStorageInfo.getName() });
                    logger.warn(message);
			}else {
                    message = messageSource.getMessage(XSBEnv.getLogLocale(),
                            LogMessages.INFO_VMFS_DATASTORE_RESOLVED,
                            new Object[] { dsStorageInfo.getName(), details });
                    LogUtil.jobLog(logger, message);
                }
            } else {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_VMFS_DATASTORE_RESOLUTION,
                        new Object[] { dsStorageInfo.getName(), details });
                logger.error(message);
            }
        }
    }

    /**
     * Resolves the disk partitions of the datastores by matching LUN WWNs.
     *
     * @param nodesAndLuns the LUNs of each EMC VNX node
     */
    private void resolveVolumesUsingLunWwn(Map<EMCVNXProviderNode, List<EMCVNXLun>> nodesAndLuns) {
        // For every partition of every qualifying datastore, this scans all nodes' LUNs for a
        // substring match on the WWN. For example, WWN "60:06:AB" becomes "6006ab" and matches
        // disk name "naa.6006ab01".
        for (DatastoreStorageInfo dsStorageInfo : vmfsDatastoreInfos) {
            VsphereDatastoreStorage vsphereDsStorage = dsStorageInfo.getDatastoreStorage();
            List<VsphereDatastoreStorage.DiskPartition> diskPartitions = vsphereDsStorage.getDiskPartitions();
            for (VsphereDatastoreStorage.DiskPartition diskPartition : diskPartitions) {
                String diskName = diskPartition.getDiskName().toLowerCase();
                Set<Entry<EMCVNXProviderNode, List<EMCVNXLun>>> nodeAndLunsEntrySet = nodesAndLuns.entrySet();
                // break OUTER stops at the first matching LUN, so a partition maps to one LUN on
                // one node. Node order follows HashMap iteration and is unspecified. Matching then
                // continues with the datastore's next partition.
                OUTER: for (Map.Entry<EMCVNXProviderNode, List<EMCVNXLun>> nodeAndLunsEntry : nodeAndLunsEntrySet) {
                    EMCVNXProviderNode emcVnxProviderNode = nodeAndLunsEntry.getKey();
                    List<EMCVNXLun> luns = nodeAndLunsEntry.getValue();
                    for (EMCVNXLun lun : luns) {
                        String wwn = lun.getWwn();
                    	wwn = wwn.replaceAll(":", "").toLowerCase();
                        if (diskName.contains(wwn)) {
                            LogUtil.jobLog(
                                    logger,
                                    messageSource.getMessage(
                                            XSBEnv.getLogLocale(),
                                            LogMessages.DISKPART_DATASTORE_RESOLVED_LUN,
                                            new Object[] { diskPartition.getDiskName(), dsStorageInfo.getName(),
                                                    lun.getName(), emcVnxProviderNode.getName() }));
                            // The volume carries only the LUN name plus the LUN object; its other
                            // two constructor arguments are null.
                            VolumeInfo volumeInfo = new VolumeInfo(lun.getName(), null, null);
                            volumeInfo.setEmcVnxLun(lun);
                            dsStorageInfo.addControllerAndVolume(emcVnxProviderNode, volumeInfo);
                            // One matching partition is enough to mark the whole datastore
                            // resolved; partitions with no match still show up as errors in the
                            // details text.
                            dsStorageInfo.setResolved(true);
							dsStorageInfo.setSubPolicyName(subPolicyName);
							dsStorageInfo.setSubPolicyType(subPolicyType);
							dsStorageInfo.setSubPolicySubType("EMCVNX");
                            break OUTER;
                        }
                    }
                }
            }
        }
    }

    /**
     * Find emc vmfs datastores.
     *
     * @param datastoreStorages the datastore storages
     */
    private void findEmcVmfsDatastores(Map<String, List<DatastoreStorageInfo>> datastoreStorages) {
        // Only VMFS datastores whose every disk partition reports a vendor containing "DGC"
        // (case-insensitive) are kept.
        Set<Entry<String, List<DatastoreStorageInfo>>> datastoresStoragesEntrySet = datastoreStorages.entrySet();
        for (Map.Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoresStoragesEntrySet) {
            List<DatastoreStorageInfo> dsStorageInfos = datastoresStoragesEntry.getValue();
            OUTER: for (DatastoreStorageInfo datastoreStorageInfo : dsStorageInfos) {
                VsphereDatastoreStorage dsStorage = datastoreStorageInfo.getDatastoreStorage();
                if (dsStorage.getDatastoreType() == VsphereDatastoreStorage.DatastoreType.VMFS) {
                    List<VsphereDatastoreStorage.DiskPartition> diskPatitions = dsStorage.getDiskPartitions();
                    for (VsphereDatastoreStorage.DiskPartition diskPartition : diskPatitions) {
                        String storageVendor = diskPartition.getVendor();
                        // A null vendor counts as non-EMC and rejects the datastore.
                        if ((storageVendor != null)
                                && (storageVendor.toUpperCase().contains("DGC"))) {
                            continue;
                        }
                        // datastore not carved out of an EMC VNX LUN
                        continue OUTER;
                    }
                    // Reached only when no partition was rejected; a VMFS datastore with an empty
                    // partition list also passes and is added.
                    vmfsDatastoreInfos.add(datastoreStorageInfo);
                }
            }
        }
    }

    /**
     * Gets the LUNs on all EMC VNX nodes.
     *
     * @param emcVnxNodes the EMC VNX nodes
     * @return the LUNs of each node
     */
    private Map<EMCVNXProviderNode, List<EMCVNXLun>> getLunsOnAllNodes(
            Map<String, EMCVNXProviderNode> emcVnxNodes) {
        // Maps each reachable node to its LUN list, which may be empty.
        Map<EMCVNXProviderNode, List<EMCVNXLun>> lunsInfo = new HashMap<EMCVNXProviderNode, List<EMCVNXLun>>();
        Set<Entry<String, EMCVNXProviderNode>> emcVnxNodeEntrySet = emcVnxNodes.entrySet();
        for (Map.Entry<String, EMCVNXProviderNode> emcVnxNodeEntry : emcVnxNodeEntrySet) {
            EMCVNXProviderNode emcVnxNode = emcVnxNodeEntry.getValue();
            try {
                // Only XSBException is caught and logged per node; any other exception propagates
                // and ends the whole resolution.
                List<EMCVNXLun> luns = getLuns(emcVnxNode);
                lunsInfo.put(emcVnxNodeEntry.getValue(), luns);
            } catch (XSBException e) {
                // LUNs could not be obtained on this node, go on with the next one
                String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_GET_LUNS, new Object[] { emcVnxNode.getName() });
                logger.error(message);
            }

        }
        return lunsInfo;
    }

    /**
     * Gets the LUNs.
     *
     * @param emcVnxNode the EMC VNX node
     * @return the LUNs
     */
    private List<EMCVNXLun> getLuns(EMCVNXProviderNode emcVnxNode) {
    	// Opens a connection per call and always releases it in finally, whether the method
    	// returns early or throws.
    	List<EMCVNXLun> allLuns = new ArrayList<>();
    	EMCVNXClient emcVnxClient = null; 
    	try {
    		emcVnxClient = utils.createEmcVnxProviderConnection(emcVnxNode);
    		EMCVNXLun luns[] = emcVnxProvider.getLuns(emcVnxClient);
    		// A null or empty LUN array gives an empty list rather than null, so callers can
    		// iterate without checks.
    		if (luns == null || luns.length == 0) {
    			return allLuns;
    		}
    		for (EMCVNXLun lun: luns) {
    			allLuns.add(lun);
    		}
    	} finally {
    		// The client stays null if createEmcVnxProviderConnection throws, so there is nothing
    		// to destroy in that case.
    		if (emcVnxClient !=  null) {
    			emcVnxProvider.destroyConnection(emcVnxClient);
    		}
    	}
    	return allLuns;
    }

	/**
	 * Counts datastores flagged resolved by resolveVolumesUsingLunWwn; the result is passed to the
	 * end message.
	 */
	private int findResolvedDatastoresCount() {
        int count = 0;
        for (DatastoreStorageInfo dsStorageInfo : vmfsDatastoreInfos) {
            if (dsStorageInfo.isResolved()) {
                ++count;
            }
        }
        return count;
    }

	/**
	 * For a storage workflow policy, SNAPSHOT is checked before replication. If neither applies,
	 * both fields keep their current values, which are null on a fresh instance. Otherwise name
	 * and type are read directly from the "subpolicyName" and "subpolicyType" session properties.
	 */
	private void getSubPolicyNameAndType() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty(
    				"JOB_CONTEXT_SWF_POLICY_INFO");
			if (swfPolicyInfo.isEmcBackup("SNAPSHOT")) {
				subPolicyName = swfPolicyInfo.getEmcVnxPrimarySnapshotSubPolicyName();
				subPolicyType = "SNAPSHOT";
			} else if (swfPolicyInfo.isEmcVnxReplicationBackup()){
				subPolicyName = swfPolicyInfo.getEmcVnxReplicationSubPolicyName();
				subPolicyType = "REPLICATION";
			}
		} else {
			subPolicyName = (String) taskContext.getJobsessionContext().getProperty(
	        		"subpolicyName");
			subPolicyType = (String) taskContext.getJobsessionContext().getProperty(
	        		"subpolicyType");
		}
	}
    
}
