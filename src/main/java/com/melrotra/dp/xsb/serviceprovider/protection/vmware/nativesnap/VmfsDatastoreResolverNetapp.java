/*
 * Collects the VMFS datastores from the given map and logs a resolution outcome for each one,
 * using the sub-policy read from the job session. resolveDatastoreStorages stores the task
 * context, fills vmfsDatastoreInfos, and returns early when it is empty. Otherwise it reads the
 * sub-policy name and type and the job helper, and derives the IA-mount skip flag before logging.
 * Each datastore's resolved and IA-mounted state is read as the DatastoreStorageInfo objects
 * already hold it, because resolveDatastoreStorages does not itself match partitions to volumes.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class VmfsDatastoreResolverNetapp {

	private static final String MESSAGE_SEPARATOR = " ,";
	/**
	 * Grows with every call to findVmfsDatastores and is never cleared, so it holds the datastores
	 * of every run made on this instance.
	 */
	private List<DatastoreStorageInfo> vmfsDatastoreInfos=new ArrayList<>();
	private static final Logger logger = LoggerFactory.getLogger(VmfsDatastoreResolverNetapp.class);
	private TaskStatusUpdater statusUpdater;
	/**
	 * Filled by getSubPolicyNameAndType. For a storage-workflow policy only the type is set, so
	 * the name keeps its earlier value, which is null on a new instance.
	 */
	private String subPolicyName, subPolicyType;
	private TaskContext taskContext;
	private ProtectionJobHelper protectionJobHelper;
	private boolean skipIAMountDS;
	
	@Autowired
	private ProtectionUtils protectionUtils;
	
	@Autowired 
	private EnumMessageSource messageSource;
	
	@Autowired
	private MessageUtils messageUtils;

	
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}
	
	
	private void getProtectionJobHelper() {
		this.protectionJobHelper= (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}
	
	/**
	 * setStatusUpdater should run before this method, since its updater is passed to MessageUtils
	 * here. The sub-policy fields are read after the early return, so they are set only when there
	 * is a VMFS datastore.
	 */
	public void resolveDatastoreStorages(Map<String, List<DatastoreStorageInfo>> datastoreStorages, TaskContext taskContext) {
		this.taskContext=taskContext;
		this.messageUtils.setStatusUpdater(statusUpdater);
		findVmfsDatastores(datastoreStorages);
		if(vmfsDatastoreInfos.size()==0) return;
		getSubPolicyNameAndType();
		getProtectionJobHelper();
		skipIAMountDS=PolicyUtils.isSkipIAMounts(protectionJobHelper, subPolicyName);
		
		printResolutionDetails();
		// The count is computed but not reported; only the per-datastore logs above are produced.
		findResolvedDatastoresCount();
	}
	
	
	/**
	 * Sets resolved to true and then to false once per partition. The result is false for any
	 * datastore with at least one partition, and true only for a datastore with none.
	 */
	private void resolveVolumesUsingLunSerialNumbers() {
		for (DatastoreStorageInfo datastoresInfo: vmfsDatastoreInfos){
			List<VsphereDatastoreStorage.DiskPartition> diskPatitions=datastoresInfo.getDatastoreStorage().getDiskPartitions();
			datastoresInfo.setResolved(true);
			datastoresInfo.setSubPolicyName(subPolicyName);
			datastoresInfo.setSubPolicyType(subPolicyType);
			for (VsphereDatastoreStorage.DiskPartition diskPartition: diskPatitions){
				String vendor= diskPartition.getVendor();
				String lunSerialNumber= diskPartition.getLunSerialNumber();
				// partitions are not matched to storage volumes, so the datastore stays unresolved
				datastoresInfo.setResolved(false);
			}

		}
	
	}


	/**
	 * Adds every VMFS datastore, whatever its partitions' vendors; reading the vendor does not
	 * filter anything. Entries are appended, so datastores from an earlier call stay in the list.
	 */
	private void findVmfsDatastores(Map<String, List<DatastoreStorageInfo>> datastoreStorages) {
		
		for(Map.Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry: datastoreStorages.entrySet()){
			for (DatastoreStorageInfo datastoreStorageInfo: datastoresStoragesEntry.getValue()){
				VsphereDatastoreStorage dsStorage= datastoreStorageInfo.getDatastoreStorage();
				if(dsStorage.getDatastoreType()==VsphereDatastoreStorage.DatastoreType.VMFS){
					List<VsphereDatastoreStorage.DiskPartition> diskPatitions=dsStorage.getDiskPartitions();
					for (VsphereDatastoreStorage.DiskPartition diskPartition: diskPatitions){
						String storageVendor=diskPartition.getVendor();
					}
					vmfsDatastoreInfos.add(datastoreStorageInfo);
					
				}
			}
		}
	
	}
	
	
	/**
	 * Uses the same three outcomes as the common-storage resolver: IA-mounted warning when
	 * skipping is on, resolved job log, or unresolved error with partition details.
	 */
	private void printResolutionDetails() {
		String details=null;
		for (DatastoreStorageInfo dsStorageInfo: vmfsDatastoreInfos){
			details=getDatastoreResolutionInformation(dsStorageInfo);
			if (dsStorageInfo.isResolved()){
				if(skipIAMountDS&&dsStorageInfo.isIAMounted()) {
					String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMFS_DATASTORE_IAMOUNTED, 
							new Object[] { dsStorageInfo.getName() });
					logger.warn(message);
				}else {
				String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMFS_DATASTORE_RESOLVED, 
						new Object[] { dsStorageInfo.getName(), details });
                LogUtil.jobLog(logger, message);
				}
			} else {
				String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VMFS_DATASTORE_RESOLUTION, 
						new Object[] { dsStorageInfo.getName(), details });
				logger.error(message);
			}
		}
		
	}
	
	/**
	 * Only partitions with no mapped storage get a descriptive text here, giving their disk name,
	 * vendor and LUN serial number.
	 */
	private String getDatastoreResolutionInformation(DatastoreStorageInfo dsStorageInfo) {
		StringBuilder completeMessage=new StringBuilder();
		
		List<VsphereDatastoreStorage.DiskPartition> diskPatitions=dsStorageInfo.getDatastoreStorage().getDiskPartitions();
		for (VsphereDatastoreStorage.DiskPartition diskPartition: diskPatitions){
			String message=null;
			DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume=dsStorageInfo.getStorageForDisk(diskPartition.getDiskName());
			if (ctrlAndVolume==null){
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_DISK_PARTITION_RESOLUTION, 
						new Object[] { diskPartition.getDiskName(), diskPartition.getVendor(), StringUtils.getSerialNumberAsAsciString(diskPartition.getLunSerialNumber()) });
			}
			if(completeMessage.length()>0) completeMessage.append(MESSAGE_SEPARATOR);
			completeMessage.append(message);
			
		}
		return completeMessage.toString();
	}
	
	private int findResolvedDatastoresCount() {
		int count=0;
		for (DatastoreStorageInfo dsStorageInfo: vmfsDatastoreInfos){
			if(dsStorageInfo.isResolved()) count++;
		}
		
		return count;
		
	}
	
	
/**
 * The storage-workflow check decides where the sub-policy comes from: such policies use the fixed
 * type "SNAPSHOT", while others read both values from job session properties.
 */
private void getSubPolicyNameAndType() {
		
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo=(SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			subPolicyType="SNAPSHOT";
		}else {
			subPolicyName=(String)taskContext.getJobsessionContext().getProperty("subpolicyName");
			subPolicyType=(String)taskContext.getJobsessionContext().getProperty("subpolicyType");
		}	
	}
	
	
}
