/*
 * Decides the outcome of a VMware native-snapshot protection run. VMs and datastores are marked
 * protected only when every backing storage volume they depend on was snapshotted, and failures
 * are recorded as error messages on the same objects. The task status is then worked out from VM
 * counts, and leftover VM snapshots are deleted for each vCenter. Change detection compares live
 * VMs against the catalog record of the last successful job. Job-level inputs are read from job
 * session context properties, and static helpers resolve vSphere managed entities and probe
 * datastore files over HTTPS.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo.StorageControllerAndVolume;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VSphereVms;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VSphereVms.VSphereVm;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.VsphereNode;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ProtectionUtils {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionUtils.class.getSimpleName());

	/**
	 * Not injected; it is assigned only by the no-argument getCatalogProvider, and each call
	 * replaces it with a new connection.
	 */
	private DTOCatalogProvider catalogProvider;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private VsphereClient vsphereClient;
	@Autowired
	private VmwareNetappProtectionProviderUtils utils;

	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * Each entry maps a key to datastores. The protected flag is only ever set to true here, never
	 * cleared. So a datastore with one snapshotted and one unsnapshotted volume ends up protected
	 * and also carries an error for the unsnapshotted one.
	 */
	public void findProtectedDatastores(Map<String, Set<SourceVmInfo.DatastoreInfo>> datastoresToBackup) {
		for (Entry<String, Set<DatastoreInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
			for (DatastoreInfo dsInfo : datastoreInfoEntry.getValue()) {
				// Without storage info there are no volumes to check, so only the not-found
				// message is appended.
				if (dsInfo.getDatastoreStorgaeInfo() == null) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_DATASTORE_STORAGE_NOT_FOUND);
					dsInfo.appendToLastErrorMessage(message);
				} else {
					for (StorageControllerAndVolume ctrlAndVolume : dsInfo.getDatastoreStorgaeInfo()
							.getControllerAndVolumes()) {
						if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
							dsInfo.getDatastoreStorgaeInfo().setProtected(true);
						} else {
							String errorMessage = getSnapshotErrorMessage(dsInfo.getDatastoreName(), ctrlAndVolume);
							dsInfo.appendToLastErrorMessage(errorMessage);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the policy info stored under the job session property and compares its common-storage
	 * subpolicy type for the given subtype with REPLICATION, ignoring case.
	 */
	private boolean isCommonStorageReplication(String subPolicySubType, TaskContext taskContext) {
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		if (swfPolicyInfo.getCommonStorageSnapshotSubpolicyType(subPolicySubType).equalsIgnoreCase("REPLICATION")) {
			return true;
		}
		return false;
	}

	/**
	 * Updates the SourceVmInfo objects in place and returns nothing. VMs that can be protected
	 * neither by snapshot nor by CBT keep their existing flags.
	 */
	public void findProtectedVms(Map<String, Set<SourceVmInfo>> vmsToBackup) {
		for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<SourceVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (SourceVmInfo sourceVm : sourceVms) {
				// On the snapshot path the VM is first marked protected, and that is withdrawn if
				// any checked volume lacks a snapshot. For example, with volumes A snapshotted and
				// B not, the VM ends unprotected with B's message, while the datastore is still
				// flagged protected because of A.
				if (sourceVm.isProtectableBySnapshot()) {
					// A failed VM snapshot skips the VM entirely, leaving its protected flag as it
					// was.
					if (sourceVm.isVmSnapshotFailed()) {
						continue;
					}
					sourceVm.setProtected(true);
					for (DatastoreInfo dsInfo : sourceVm.getDatastores()) {
						// Datastores that are IA-mounted are left out of the check only when the
						// VM asks for IA mounts to be skipped, so their volumes cannot make the VM
						// unprotected.
						if (dsInfo.getDatastoreStorgaeInfo().isIAMounted() && sourceVm.isSkipIAMounts()) {
							continue;
						}
						for (StorageControllerAndVolume ctrlAndVolume : dsInfo.getDatastoreStorgaeInfo()
								.getControllerAndVolumes()) {
							if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
								dsInfo.getDatastoreStorgaeInfo().setProtected(true);
							} else {
								sourceVm.setProtected(false);
								String errorMessage = getSnapshotErrorMessage(dsInfo.getDatastoreName(),
										ctrlAndVolume);
								sourceVm.appendToLastErrorMessage(errorMessage);
							}
						}
					}
				} else if (sourceVm.isProtectableByCBT()) {
					// When VADP failed, the VM is not marked protected at all.
					if (!sourceVm.isVadpFailed()) {
						sourceVm.setProtected(true);
						for (DatastoreInfo sourceDsInfo : sourceVm.getDatastores()) {
							DatastoreInfo destDsInfo = sourceDsInfo.getDestinationDatastore();
							if (destDsInfo != null) {
								for (StorageControllerAndVolume ctrlAndVolume : destDsInfo.getDatastoreStorgaeInfo()
										.getControllerAndVolumes()) {
									if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
										destDsInfo.getDatastoreStorgaeInfo().setProtected(true);
									} else {
										sourceVm.setProtected(false);
										String errorMessage = getSnapshotErrorMessage(destDsInfo.getDatastoreName(),
												ctrlAndVolume);
										sourceVm.appendToLastErrorMessage(errorMessage);
									}
								}
							} else {
								sourceVm.setProtected(false);
								// no error message is set when no destination datastore is found
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Picks the cluster-style message, which adds the vserver name, when the volume reports a
	 * vserver. Otherwise it uses the plain message with datastore, volume and server name.
	 */
	private String getSnapshotErrorMessage(String datastoreName, DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume) {
		String serverName = ctrlAndVolume.getServerName();
		VolumeInfo volumeInfo = ctrlAndVolume.getVolumeInfo();
		String message = null;
		if (volumeInfo.getVServer() != null) {
			message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_DATASTORE_SNAPSHOT_CLUSTER, new Object[] { datastoreName, volumeInfo.getName(),
							volumeInfo.getVServer(), serverName });
		} else {
			message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_DATASTORE_SNAPSHOT, new Object[] { datastoreName, volumeInfo.getName(), serverName });
		}
		return message;
	}

	/**
	 * Statuses: if all VMs that remain after skipping are protected, the result is COMPLETED. With
	 * none protected it is FAILED, and otherwise PARTIAL. Example: 5 total, 1 skipped, 4 protected
	 * gives COMPLETED; 2 protected gives PARTIAL. With zero remaining VMs the warning is logged,
	 * and if nothing is protected the status is FAILED.
	 */
	public void setTaskStatus(Map<String, Set<SourceVmInfo>> vmsToBackup, TaskContext taskContext) {
		int totalCount = 0;
		int protectedCount = 0;
		XSBStatus taskStatus;

		totalCount = VmsAndDatastotresUtils.getTotalVmsCount(vmsToBackup);
		protectedCount = VmsAndDatastotresUtils.getProtectedVmsCount(vmsToBackup);
		int skippedCount = VmsAndDatastotresUtils.getSkippedVmsCount(vmsToBackup);
		totalCount = totalCount - skippedCount;

		if (totalCount == 0) {
			LogUtil.jobLogWarn(logger, "No virtual machines found.");
		}
		if (totalCount != 0 && totalCount == protectedCount) {
			taskStatus = XSBStatus.COMPLETED;
			// A Boolean true in the session property downgrades an otherwise complete run to
			// PARTIAL. A missing value or a non-Boolean value is ignored.
			Object objPartial = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL");
			if (objPartial != null && objPartial instanceof Boolean) {
				boolean partial = (Boolean) objPartial;
				if (partial == true)
					taskStatus = XSBStatus.PARTIAL;
			}
		} else if (protectedCount == 0) {
			taskStatus = XSBStatus.FAILED;
		} else {
			taskStatus = XSBStatus.PARTIAL;
		}

		// The status is written to the task context, and also to the summary task info when one is
		// present.
		JobAndTaskContextUtils.setTaskStatus(taskContext, taskStatus);

		SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
		if (summaryTaskInfo != null) {
			summaryTaskInfo.setExecutionResult(taskStatus);
		}
	}

	/**
	 * Processes one vCenter per map key. A failure for one VM is logged and the loop continues. A
	 * failure connecting to or resolving the vCenter abandons only that vCenter's VMs. The end
	 * message reports how many deletions succeeded.
	 */
	public void deleteVmSnapshots(Map<String, Set<SourceVmInfo>> vmsToBackup, UserContext userId) {

		messageUtils.deleteVmSnapshotsBeginMessages();
		// The progress total counts only snapshot-protectable VMs that have a snapshot. The loop
		// below, however, attempts deletion for every VM that has a snapshot.
		int snapshottedVms = getSnapshottedVmsCount(vmsToBackup);
		// The 1-based position is passed to the progress message before each attempt and is
		// incremented even if the deletion then fails.
		int deletingSnapshot = 1;
		int deletedSnapshots = 0;

		for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			VsphereNode vsphereNode = null;
			VsphereSession vSphereSession = null;
			try {
				String vSphereURL = sourceInfoEntry.getKey();
				vsphereNode = utils.getVsphereNode(vSphereURL, userId);
				VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(vsphereNode));

				Set<SourceVmInfo> sourceVmInfos = sourceInfoEntry.getValue();
				for (SourceVmInfo sourceVmInfo : sourceVmInfos) {
					if (sourceVmInfo.getVmSnapshot() != null) {
						try {
							messageUtils.deleteVmSnapshotMessaage(sourceVmInfo.getName(), snapshottedVms, deletingSnapshot++);
							vsphereClient.deleteVMSnapshot(vSpehereContext, sourceVmInfo.getUuid(),
									sourceVmInfo.getVmSnapshot().getName(), 0L);
							deletedSnapshots++;
						} catch (XSBException e) {
							String message = messageSource.getMessage(XSBEnv.getLogLocale(),
									LogMessages.ERROR_DELETE_VM_SNAPSHOT, new Object[] { sourceVmInfo.getName() });
							logger.error(message);
						}
					}
				}
			} catch (Exception e) {
				// The node is null when the failure happened while resolving it, so nothing is
				// logged in that case.
				if (vsphereNode != null) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_DELETING_VM_SNAPSHOT_ON_VSERVER,
							new Object[] { vsphereNode.getName(), e.getMessage() });
					logger.error(message);
				}
			} finally {
				// Destroy the vSphere session
				vsphereClient.DestroySession(vSphereSession);
			}
		}
		messageUtils.deleteVmSnapshotsEndMessages(deletedSnapshots);
	}

	public int getSnapshottedVmsCount(Map<String, Set<SourceVmInfo>> vmsToBackup) {
		int count = 0;
		for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<SourceVmInfo> sourceVmInfos = sourceInfoEntry.getValue();
			for (SourceVmInfo sourceVmInfo : sourceVmInfos) {
				if (sourceVmInfo.isProtectableBySnapshot() && sourceVmInfo.getVmSnapshot() != null) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Copies every snapshotted volume from the first map into the second under the same key,
	 * creating a set for a key the first time it is needed. The second map is modified in place
	 * and also returned, so existing entries in it are kept.
	 */
	public <T> Map<T, Set<VolumeInfo>> getProtectedVolumes(Map<T, Set<VolumeInfo>> protectedVolumes,
														   Map<T, Set<VolumeInfo>> snapshottedVolsMap) {

		for (Entry<T, Set<VolumeInfo>> volEntry : protectedVolumes.entrySet()) {
			Set<VolumeInfo> volumes = volEntry.getValue();
			for (VolumeInfo volume : volumes) {
				if (volume.isSnapshotted()) {
					T node = volEntry.getKey();
					Set<VolumeInfo> vols = snapshottedVolsMap.get(node);
					if (vols == null) {
						vols = new HashSet<VolumeInfo>();
						snapshottedVolsMap.put(node, vols);
					}
					vols.add(volume);
				}
			}
		}
		return snapshottedVolsMap;
	}

	/**
	 * Encodes each non-empty segment separately and joins them with '/', which also collapses
	 * repeated or leading slashes. For example, "vm1//vm 1.vmx" becomes the encoded "vm1" and "vm
	 * 1.vmx" joined by one slash. The trailing slash added after the last segment is cut off by
	 * the substring.
	 */
	private static String encodeFilePath(String filePath) {
		String encodedFilepath = "";
		String[] fileNames = filePath.split("/");
		for (String fileName : fileNames) {
			if (fileName != null && !fileName.isEmpty()) {
				encodedFilepath += StringUtils.encodeURL(fileName);
				encodedFilepath += "/";
			}
		}

		return encodedFilepath.substring(0, encodedFilepath.length() - 1);
	}

	/**
	 * Expects a vSphere datastore path of the form "[datastore] relative/path". For example,
	 * "[ds1] vm1/vm1.vmx" gives datastore "ds1", file "vm1/vm1.vmx" and the path
	 * /folder/vm1/vm1.vmx?dcPath=<datacenter>&dsName=ds1, with each part URL-encoded.
	 */
	private static URL getDatastoreFileURL(String serverAddress, String datacenter, String filePath)
			throws MalformedURLException {
		// Rejects paths shorter than four characters or not starting with '['.
		if (filePath.length() < 4 || filePath.charAt(0) != '[') {
			throw new XSBInvalidParameterException("Invalid parameter " + filePath);
		}

		int index = filePath.indexOf(']');
		String datastore = filePath.substring(1, index);
		String fileName = filePath.substring(index+1).trim();
		String path = "/folder/" + encodeFilePath(fileName) + "?dcPath=" + StringUtils.encodeURL(datacenter) + "&dsName="
				+ StringUtils.encodeURL(datastore);

		return new URL("https", serverAddress, path);
	}

	public static ServerConnection getServerConnection(com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vClient) {
		return (((ServiceInstance) vClient.getServiceInstance()).getServerConnection());
	}

	/**
	 * Builds the managed entity for the reference on this client's server connection. It reads the
	 * entity's name before returning, so a failure to read the entity surfaces here as an
	 * exception rather than at a later use.
	 */
	public static ManagedEntity getManagedEntity(com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vClient,
			ManagedObjectReference mor) {
		ManagedEntity me = MorUtil
				.createExactManagedEntity((((ServiceInstance) vClient.getServiceInstance()).getServerConnection()), mor);
		try {
			me.getName();
			return me;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * The reference type is taken from the class's simple name, so passing the Datastore class
	 * builds a reference of type "Datastore" with the given value. The cast is unchecked.
	 */
	public static <T extends ManagedEntity> T getObjEntity(com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vClient,
			String morVal, Class<T> clazz) {
		ManagedObjectReference mor = new ManagedObjectReference();
		mor.setType(clazz.getSimpleName());
		mor.setVal(morVal);
		ManagedEntity me = getManagedEntity(vClient, mor);
		return ((T) me);
	}

	/**
	 * Checks the datastore file over HTTPS, authenticating with the existing vSphere session
	 * cookie. A 404 means false, any 2xx means true, and any other status raises XSBException. Any
	 * other exception, such as a timeout or a malformed URL, yields false, and the connection is
	 * always disconnected.
	 */
	public static boolean DatastorePathExists(com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vClient,
			String datacenterPath, String filePath) {
		HttpsURLConnection conn = null;
		try {

			ServerConnection sc = getServerConnection(vClient);
			URL url = getDatastoreFileURL(vClient.getHostname(), datacenterPath, filePath);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestProperty("Cookie", sc.getVimService().getWsc().getCookie());
			conn.setReadTimeout(10 * 1000); // 10 seconds
			conn.setConnectTimeout(10 * 1000); // 10 seconds
			conn.connect();
			int result = conn.getResponseCode();

			if (result == 404)
				return false;
			else if (result < 200 || result >= 300)
				throw new XSBException("Status of datastore path " + filePath + " is unknown. HTTP Return Code:"
						+ Integer.toString(result));
			return true;
		} catch (Exception e) {
			if (e instanceof XSBException)
				throw ((XSBException) e);
			else
				return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
	}

	/**
	 * Only the presence of the session property matters; its value is not inspected.
	 */
	public static boolean isSourceVmsFromAnotherPolicy(TaskContext taskContext) {
		Object vmsFromAnotherPolicy = taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY");
		if (vmsFromAnotherPolicy != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the session property's value only when it is a Boolean; a missing value or a value
	 * of another type counts as false.
	 */
	public static boolean isConsistenyGroupRequired(TaskContext taskContext) {
		Object objCGRequired = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VM_ROTECTECTION_CONSISTENCY_GROUP_REQUIRED");
		if (objCGRequired != null && objCGRequired instanceof Boolean) {
			Boolean cgRequired = (Boolean) objCGRequired;
			return cgRequired;
		} else
			return false;
	}


	/**
	 * Opens one vCenter session for the whole list and returns only the VMs judged changed, keyed
	 * by UUID. There is no catch here, so connection or comparison errors propagate to the caller
	 * after the session is destroyed.
	 */
	public Map<String, VSphereVm> findChangedVmsFromLastSuccessfulJob(TaskContext taskContext, String vSphereURL,
																	  VSphereVms vSpherVms) {
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
		VsphereNode vsphereNode = null;
		VsphereSession vSphereSession = null;
		List<VSphereVm> vms = vSpherVms.getVMs();
		Map<String, VSphereVm> uuidToVmMap = new HashMap<String, VSphereVm>();
		try {

			VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vSphereURL, userId)));

			for (VSphereVm vm : vms) {
				boolean isChanged = isVmChangedFromLastSuccessfulJob(vSpehereContext, taskContext, vm.getName(),
						vm.getUuid());
				if (isChanged) {
					uuidToVmMap.put(vm.getUuid(), vm);
				}
			}

		} finally {
			// Destroy the vSphere session
			vsphereClient.DestroySession(vSphereSession);
		}
		return uuidToVmMap;

	}

	/**
	 * Treats a VM as changed when the last successful job has no catalog record for it, or when
	 * that record lists skip-volume keys, meaning IA was associated. Otherwise the stored
	 * protection time in milliseconds becomes a Calendar, and vSphere is asked whether the VM
	 * changed since then.
	 */
	public boolean isVmChangedFromLastSuccessfulJob(VsphereProvCtx vSpehereContext, TaskContext taskContext,
													String vmName, String VmUUID) {

		Calendar lastpolicyRunTime = null;
		VsphereVM vspshereVm = getVmFromLastSuccessfulJob(VmUUID, taskContext);

		if (vspshereVm == null) {
			logger.info("Fetched Vm from catalog for changed event comparison");
			return true;
		}
		//Check if IA was associated
		if (vspshereVm.getProtectionInfo().getSkipVolumePks() != null) {
			logger.info("Previous IA is present, using live VM");
			return true;
		}
		Long lastProtectionTime = vspshereVm.getProtectionInfo().getProtectionTime();
		lastpolicyRunTime = Calendar.getInstance();
		lastpolicyRunTime.setTimeInMillis(lastProtectionTime);
		String message = "The value of the last policy runtime is : " + lastpolicyRunTime.getTime().toString();
		logger.info(message);
		boolean isVMChangedLastTime = vsphereClient.isVmChangedFromLastRunTime(vSpehereContext, vmName, VmUUID,
				lastpolicyRunTime);
		if (isVMChangedLastTime)
			return true;
		else
			return false;
	}

	/**
	 * Looks the VM up by primary key through the catalog provider kept in the job session, passing
	 * the current job id and a new VsphereVM. The result is null when no record is found, which
	 * the caller treats as changed.
	 */
	public VsphereVM getVmFromLastSuccessfulJob(String primaryKey, TaskContext taskContext) {

		ProtectionCatalogProviderContext vmwareCatalogProvider = getCatalogProvider(taskContext);

		String jobId = taskContext.getJobsessionContext().getJobId();
		VsphereVM vspherVm = (VsphereVM) vmwareCatalogProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereVM(),
				primaryKey, jobId);
		return vspherVm;

	}

	/**
	 * Returns the provider stored under the "catalogProvider" session property; the cast assumes
	 * that type.
	 */
	private ProtectionCatalogProviderContext getCatalogProvider(TaskContext taskContext) {
		ProtectionCatalogProviderContext vmwareCatalogProvider = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		return vmwareCatalogProvider;
	}

	/**
	 * Delegates the IA-mount check for the storage disk id to the job session's catalog provider.
	 */
	public boolean isIAMounted(TaskContext taskContext, String storageDiskId) {
		ProtectionCatalogProviderContext catProvider = getCatalogProvider(taskContext);
		return catProvider.isIAMounted(storageDiskId);

	}

	/**
	 * Connects to the "application" catalog on every call and caches the connection in the field,
	 * overwriting any earlier one.
	 */
	public DTOCatalogProvider getCatalogProvider() {
		catalogProvider = catalogFactory.getCatalog("application", null).connect(null);
		return catalogProvider;
	}

}
