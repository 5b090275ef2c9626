/*
 * Matches NFS datastores from a vSphere inventory to file systems on EMC VNX storage nodes.
 * resolveDatastoreStorages first picks the NFS entries into a per-instance list and reads the
 * sub-policy name and type from the job session context. It then opens a connection to each node
 * to fetch its file interfaces and file systems. Each unresolved datastore tries the nodes until
 * one has an interface whose IP equals one of the datastore's remote host addresses and a file
 * system whose name equals its remote path. Results are written onto the DatastoreStorageInfo
 * objects themselves. The helpers read taskContext and the sub-policy fields, so they depend on
 * the main method setting those first.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.emcvnx;

import com.melrotra.dp.xsb.emcvnxprovider.EMCVNXProvider;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClient;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXFileInterface;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXFileSystem;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage.DatastoreType;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point a new instance, so the collected list and sub-policy
 * fields are not shared between injections.
 */
@Component
@Scope(value = "prototype")
public class NfsDatastoreStorageResolverEmcVnx {
	private TaskContext taskContext;
	private final static Logger logger = LoggerFactory.getLogger(NfsDatastoreStorageResolverEmcVnx.class);
    /**
     * Holds references to the caller's DatastoreStorageInfo objects, so resolution results written
     * through this list are visible in the caller's map.
     */
    private final List<DatastoreStorageInfo> nfsDatastoreInfos = new ArrayList<DatastoreStorageInfo>();
    
    /**
     * Copied onto every datastore resolved in this call; both stay null when neither branch of
     * getSubPolicyNameAndType assigns them.
     */
    private String subPolicyName;
    private String subPolicyType;
    
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private MessageUtils messageUtils;
    @Autowired
    private EMCVNXProvider emcVnxProvider;
	@Autowired
	private VmwareNetappProtectionProviderUtils utils;
	
    /**
     * Entry point: stores the task context, filters NFS datastores, loads per-node storage
     * details, resolves, then reports how many NFS datastores end up flagged resolved.
     */
    public void resolveDatastoreStorages(Map<String, List<DatastoreStorageInfo>> datastoreStorages, 
    		Map<String, EMCVNXProviderNode> emcVnxNodes, TaskContext taskContext) {
    	this.taskContext = taskContext;
    	
        findNfsDatastores(datastoreStorages);
        // Returning here skips all node connections and the begin/end status messages.
        if(!areThereAnyNfsDatastores()) {
            logger.info("There are no NFS datastores.");
            return;
        }

        // Must run after taskContext is assigned above, since it reads the job session context
        // from it.
        getSubPolicyNameAndType();
        
        String storageName = VmwareNetappProtectionProviderUtils.getStorageNameFromVendorName("DGC");
        messageUtils.resolveNfsDatastoresBeginMessages(storageName);        
           
    	// Get the file interfaces from emc vnx storage controllers
        Map<EMCVNXProviderNode, EncVnxFileInterfacesAndFileSystems> nodesAndNfsFileSystemDetails =
                getAllFileInterfacesAndFileSystems(emcVnxNodes);

        resolveEmcVnxNfsDatastores(nodesAndNfsFileSystemDetails);
        
        // Counts every NFS entry flagged resolved, including any that were flagged before this
        // call and skipped during resolution.
        int total = findResolvedDatastoresCount();                
        messageUtils.resolveNfsDatastoresEndMessages(storageName, total);
    }
    
	/**
	 * The updater is held by MessageUtils, which produces the begin and end messages of
	 * resolveDatastoreStorages.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * Nodes are tried in HashMap iteration order and the first node that resolves a datastore
	 * wins; nodes whose details failed to load are absent from the map and never tried.
	 */
	private void resolveEmcVnxNfsDatastores(Map<EMCVNXProviderNode, EncVnxFileInterfacesAndFileSystems> nodesAndNfsFileSystemDetails) {
        for(DatastoreStorageInfo dsStorageInfo : nfsDatastoreInfos) {
            logger.info("Resolving storage for:" + dsStorageInfo.getName());
            // A datastore that already has any controller/volume entry is left as is and not
            // matched again.
            if(dsStorageInfo.getControllerAndVolumes().size() > 0) {
                // already resolved
                continue;
            }
            for (Entry<EMCVNXProviderNode, EncVnxFileInterfacesAndFileSystems> nodeFileSystemEntry: nodesAndNfsFileSystemDetails.entrySet()) {
            	EMCVNXProviderNode emcVnxProviderNode = nodeFileSystemEntry.getKey();
            	EncVnxFileInterfacesAndFileSystems fileInterfacesAndFileSystems = nodeFileSystemEntry.getValue();
                resolveDatastoreStorage(dsStorageInfo, emcVnxProviderNode, fileInterfacesAndFileSystems);
                // Stopping here keeps a later node from adding a second controller for the same
                // datastore.
                if (dsStorageInfo.isResolved()) {
                    break;
                }
            }
        }
    }
    
    /**
     * Two-stage match: the node must own an interface on the datastore's remote host IP, and only
     * then are its file system names compared with the datastore's remote path.
     */
    private void resolveDatastoreStorage(DatastoreStorageInfo dsStorageInfo, EMCVNXProviderNode providerNode, EncVnxFileInterfacesAndFileSystems fileInterfacesAndFileSystems)
    {        
        // find the ip address of dsInfo's remote host
        List<String> remoteAddresses = utils.getIpAddressesForHost(dsStorageInfo.getDatastoreStorage().getRemoteHost());

        logger.info("Ip addresses for remote adress of datastore " + dsStorageInfo.getName() + ":" + remoteAddresses);
                
        // now find the file interface that has this ip address
        boolean addrMatches = false;
        matchingIpSearch:for(String remoteAddress : remoteAddresses) {
        	remoteAddress = remoteAddress.trim();
            for(EMCVNXFileInterface fileInterface : fileInterfacesAndFileSystems.getFileInterfaces()) {
                String interfaceIpAddr = fileInterface.getIpAddress().trim();
                if (remoteAddress.equalsIgnoreCase(interfaceIpAddr)) {
                    addrMatches = true;
                    break matchingIpSearch;
                }
            }
        }
        if (!addrMatches) {
            return;
        }

        // There is no break after a match, so every file system whose normalized name equals the
        // remote path adds its own volume entry.
        for(EMCVNXFileSystem fileSystem : fileInterfacesAndFileSystems.getFileSystems()) {
            String fsName = fileSystem.getName().trim();
            // Both sides are given a leading slash before comparing, so file system "fs01" matches
            // remote path "/fs01" and vice versa; empty strings stay empty.
            if(fsName != null && fsName.length() > 0 && !fsName.startsWith("/"))
            	fsName = "/" + fsName;
            String remotePath = dsStorageInfo.getDatastoreStorage().getRemotePath();
            if(remotePath != null && remotePath.length() > 0 && !remotePath.startsWith("/"))
            	remotePath = "/" + remotePath;
            if(fsName.equalsIgnoreCase(remotePath)) {
            	// The volume keeps the file system's raw name, not the slash-prefixed form used
            	// for matching.
            	VolumeInfo volumeInfo = new VolumeInfo(fileSystem.getName());
            	volumeInfo.setEmcVnxFileSystem(fileSystem);
                dsStorageInfo.addControllerAndVolume(providerNode, volumeInfo);
                LogUtil.jobLog(logger, "NFS datastore " + dsStorageInfo.getName() + " is resolved to filesystem " + 
                		fileSystem.getName() + " on EMC VNX storage " + providerNode.getName());
                
                // This flag ends the node loop in resolveEmcVnxNfsDatastores and is what
                // findResolvedDatastoresCount counts.
                dsStorageInfo.setResolved(true);
                dsStorageInfo.setSubPolicyName(subPolicyName);
                dsStorageInfo.setSubPolicyType(subPolicyType);
                dsStorageInfo.setSubPolicySubType("EMCVNX");
            }
        }
    }
    
    /**
     * The map keys are ignored; every list is scanned and only entries whose datastore type is NFS
     * are kept.
     */
    private void findNfsDatastores(Map<String, List<DatastoreStorageInfo>> datastoreStorages)
    {
        for(Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoreStorages.entrySet()) {
            for (DatastoreStorageInfo datastoreStorageInfo : datastoresStoragesEntry.getValue()) {
                VsphereDatastoreStorage dsStorage = datastoreStorageInfo.getDatastoreStorage();
                if(dsStorage.getDatastoreType() == DatastoreType.NFS) {
                    nfsDatastoreInfos.add(datastoreStorageInfo);
                }
            }
        }
    }
    
    private boolean areThereAnyNfsDatastores()
    {
        return nfsDatastoreInfos.size() > 0;
    }
    
    /**
     * Each node gets its own connection. A node whose connection or queries throw is logged and
     * left out of the result, so the others still get resolved.
     */
    private Map<EMCVNXProviderNode, EncVnxFileInterfacesAndFileSystems> getAllFileInterfacesAndFileSystems(Map<String, EMCVNXProviderNode> emcVnxNodes) {
        Map<EMCVNXProviderNode, EncVnxFileInterfacesAndFileSystems> allFileInterfacesAndFileSystems = new HashMap<>();
        for (Entry<String, EMCVNXProviderNode> emcVnxNodeEntry : emcVnxNodes.entrySet()) {
            String nodeHref = emcVnxNodeEntry.getKey();
            EMCVNXProviderNode emcVnxNode = emcVnxNodeEntry.getValue();

			// Starts as null so the finally block destroys the connection only if it was actually
			// created.
			EMCVNXClient emcVnxClient = null;
        	try {
        		emcVnxClient = utils.createEmcVnxProviderConnection(emcVnxNode);
        		List<EMCVNXFileInterface> fileInterfaces = emcVnxProvider.getFileInterfaces(emcVnxClient);
        		logger.info("Got " + fileInterfaces.size() + " file interfaces from " + emcVnxNode.getName());
        		for (EMCVNXFileInterface fileInterface: fileInterfaces) {
        			logger.info("File interface:" + fileInterface.getName() + ":" + fileInterface.getIpAddress());
        		}
        		
        		List<EMCVNXFileSystem> fileSystems = emcVnxProvider.getFileSystems(emcVnxClient);
        		logger.info("Got " + fileSystems.size() + " file systems from " + emcVnxNode.getName());
        		for (EMCVNXFileSystem filesystem: fileSystems) {
        			logger.info("File system : " + filesystem.getName());
        		}
        		
        		EncVnxFileInterfacesAndFileSystems fileInterfacesAndFileSystems = new EncVnxFileInterfacesAndFileSystems(fileInterfaces, fileSystems);        		
                allFileInterfacesAndFileSystems.put(emcVnxNode, fileInterfacesAndFileSystems);
        	}
        	catch (Exception e) {
        		// Logged at error level, but processing continues with the next node.
        		logger.error("Failed to get file interfaces from emc vnx storage controller: " + emcVnxNode.getName() +
        				"You can ignore the message if the resource in this policy does not use this storage");
        	}
        	finally {
        		// The connection is released whether or not fetching succeeded.
        		if (emcVnxClient != null) {
        			emcVnxProvider.destroyConnection(emcVnxClient);
        		}
        	}
        }
        
        return allFileInterfacesAndFileSystems;   
    }
    
    /**
     * Storage-workflow policies take the name from SWFPolicyInfo. Other policies read the plain
     * "subpolicyName" and "subpolicyType" properties.
     */
    private void getSubPolicyNameAndType() {
    	if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
    		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
    		// Snapshot is checked before replication, so a policy that satisfies both is treated
    		// as SNAPSHOT.
    		if (swfPolicyInfo.isEmcBackup("SNAPSHOT")) {
    			subPolicyName = swfPolicyInfo.getEmcVnxPrimarySnapshotSubPolicyName();
    			subPolicyType = "SNAPSHOT";
    		}
    		else if (swfPolicyInfo.isEmcVnxReplicationBackup()) {
    			subPolicyName = swfPolicyInfo.getEmcVnxReplicationSubPolicyName();
    			subPolicyType = "REPLICATION";
    		}    			
    	}
    	else {
            subPolicyName = (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
            subPolicyType = (String)taskContext.getJobsessionContext().getProperty("subpolicyType");
    	}    	
    }
    
    private int findResolvedDatastoresCount() {
    	int count = 0;
        for(DatastoreStorageInfo dsStorageInfo : nfsDatastoreInfos) {
        	if (dsStorageInfo.isResolved()) {
        		count++;
        	}
        }   	
        
        return count;
    }

    
    /**
     * Pairs one node's file interfaces with its file systems, as fetched together over a single
     * connection in getAllFileInterfacesAndFileSystems.
     */
    public static class EncVnxFileInterfacesAndFileSystems {
        private List<EMCVNXFileInterface> fileInterfaces;
        private List<EMCVNXFileSystem> fileSystems;

        public EncVnxFileInterfacesAndFileSystems(List<EMCVNXFileInterface> fileInterfaces,
                List<EMCVNXFileSystem> fileSystems) {
            this.fileInterfaces = fileInterfaces;
            this.fileSystems = fileSystems;
        }

        public List<EMCVNXFileInterface> getFileInterfaces() {
            return fileInterfaces;
        }

        public void setFileInterfaces(List<EMCVNXFileInterface> fileInterfaces) {
            this.fileInterfaces = fileInterfaces;
        }

        public List<EMCVNXFileSystem> getFileSystems() {
            return fileSystems;
        }

        public void setFileSystems(List<EMCVNXFileSystem> fileSystems) {
            this.fileSystems = fileSystems;
        }        
    }
}
