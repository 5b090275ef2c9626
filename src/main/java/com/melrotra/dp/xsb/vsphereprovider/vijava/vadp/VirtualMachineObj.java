/*
 * Wraps one vSphere virtual machine for a backup job. The constructor resolves the VM, its host,
 * its datacenter and the datastore types. Callers then take a snapshot, download the VMX, VMXF and
 * NVRAM files, build a VMDKBackupSpec of disks and storage paths for a proxy, and finally remove
 * or revert the snapshot. The fields filled by init, createSnapshot, updateBackupResult and the
 * download methods are shared state that later methods read, so call order matters.
 * updateBackupResult sets the dcPath that every download uses, downloadVmxContent must come before
 * the spec and storage-path methods, and the snapshot-disk lookups need a successful
 * createSnapshot.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.commons.encryption.AESSimple;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobCancelledException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VspherePrdmNotSupportedException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaRemoteException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VMDKBackupSpec;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderUtils;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderVm;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.melrotra.dp.xsb.vsphereprovider.vijava.vDiskInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineStorageInfo;
import com.vmware.vim25.VirtualMachineUsageOnDatastore;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;
import com.vmware.vim25.ws.WSClient;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Instances keep mutable state across calls (snapshot, cached disk maps, downloaded file bytes,
 * refreshed file paths), so one instance has to be carried through the whole flow for later steps
 * to see what earlier steps produced.
 */
public class VirtualMachineObj {
	private static final Logger logger = LoggerFactory.getLogger(VirtualMachineObj.class);
	private static final String VMWARE_TASK_CREATESNAPSHOT = "createSnapshot";
	private static final String VMWARE_TASK_REVERTSNAPSHOT = "revertSnapshot";
	private static final String VMWARE_TASK_REMOVESNAPSHOT = "removeSnapshot";
	private static final String VMWARE_TASK_CONSOLIDATEDISKS = "consolidateVMdisks";
	/**
	 * Upper bound for the name built in createSnapshot; a policy name that would push the name
	 * past it is cut and given a random 32-hex-character tail.
	 */
	private static final int MAX_SNAPNAME_LENGTH = 80;

	static final String FMT_WARN_NFS_DISK_FULL_BACKUP =
			"VM (%s): disk (%s) is on NFS datastore. Will back up the whole disk.";
	static final String FMT_WARN_CBT_DISK_FULL_BACKUP =
			"Fail to query changed areas of VM (%s): disk (%s) . Will back up the whole disk.";

	static final String FMT_WARN_TEMPLATE_DISK_FULL_BACKUP = "Template (%s), will back up the whole disk (%s).";
	/**
	 * Key passed to AESSimple.encrypt when the vCenter password is written into a proxy spec by
	 * updateProxySpec and updateProxySpecRestore.
	 */
	private static final String encKey = "ENCRYPTION_KEY_PLACEHOLDER";

	public String getProxyIpAddr() {
		return proxyIpAddr;
	}

	public void setProxyIpAddr(String proxyIpAddr) {
		this.proxyIpAddr = proxyIpAddr;
	}

	/**
	 * Defaults for the four task waits handed to VadpUtil.waitForTaskWithTimeout; setTimeouts
	 * replaces any one of them only with a non-zero value.
	 */
	private int createSnapshotTimeout = 60 * 60; // 3600 seconds
	private int deleteSnapshotTimeout = 60 * 60; // 3600 seconds
	private int revertSnapshotTimeout = 60 * 60; // 3600 seconds
	private int consolidateSnapshotTimeout = 60 * 60; // 3600 seconds

	/**
	 * vmProvider does the VM lookups, CBT changes and disk detaches, and vClient carries the
	 * connection details and credentials used by every remote call.
	 */
	private final VsphereProviderVm vmProvider ;
	private final VsphereClient vClient;
	/**
	 * Disk UUIDs to leave out of the disk maps; never null after construction, because a null
	 * argument becomes an empty list.
	 */
	private final List<String> excludedDisks;

	// provided by backup spec
	private final String vmId;
	private final String vmInstanceUuid;
	// discovered values
	private VirtualMachine sdkVm;
	/**
	 * Set by createSnapshot on success and cleared by removeSnapshot once the removal task
	 * finishes; remove, revert, snapshot disks and the spec snapshot id all depend on it.
	 */
	private VirtualMachineSnapshot snapshot;
	/**
	 * Stays "UNSET" until createSnapshot builds the name, so any log line written before that
	 * shows the placeholder.
	 */
	private String snapName = "UNSET";
	private String hostName;
	private String serverApiVersion;
	private String esxVersion;
	/**
	 * Chosen in init from the ESX API version and passed to every datastore file download.
	 */
	private boolean encodeUrlTwice;
	private String mor;
	private String name;
	private VirtualMachineConfigInfo vmConfig;
	private String version;
	private ResourcePool resourcePool;
	private String vmxPath;
	private String vmxfPath;
	private String nvramPath;
	private String groupId;
	private String uniqueId;

	/**
	 * Lazy caches keyed by disk UUID, filled once by getDisks and getSnapshotDisks and never
	 * reset, so device changes after the first fill are not seen.
	 */
	private Map<String, vDiskInfo> vmDisks;
	private Map<String, vDiskInfo> snapshotDisks;

	// content of config file
	private VmxContent vmxContent;
	/**
	 * Raw bytes from the download methods; they stay null when the VM has no such path or the file
	 * was not downloaded, and updateProxySpec then leaves the matching spec fields unset.
	 */
	private byte[] vmxfData;
	private byte[] nvramData;

	private boolean isTemplate = false;
	private Datacenter datacenter;
	private Datastore[] datastores;
	/**
	 * Maps datastore name to datastore type, built in init from every datastore of the datacenter;
	 * isNfsDatastore throws for a name missing here.
	 */
	Map<String, String> dsTypes;
	/**
	 * Assigned only in updateBackupResult; the download methods pass it on, so they must run after
	 * that call.
	 */
	private String dcPath;
	private String proxyIpAddr;
	/**
	 * Proxy description read by the hotadd detach logic through keys such as displayName,
	 * selectedTransportModes, physical, macAddresses and vmUuid; updateProxyInfoWithLiveData may
	 * add vmUuid and sourceVmOnSameManagementServer.
	 */
	Map<String, Object> proxyInfo;
	/**
	 * A non-zero value is put into the logging MDC of the worker thread in removeSnapshotTask, so
	 * that thread's log lines carry the job session.
	 */
	private long jobSessionId;

	/**
	 * Bounds only the wait for removeSnapshot_Task to hand back a Task; the removal itself is
	 * bounded separately by deleteSnapshotTimeout.
	 */
	private static final int VMWARE_TASK_REMOVESNAPSHOT_TASK_TIMEOUT_SECONDS = 10 * 60; // 10 minutes

	/**
	 * Runs init at once, so a constructed object always has its VM, host, datacenter and datastore
	 * data. A VsphereVijavaRemoteException becomes an unreachable-vCenter XSBException without a
	 * cause; any other failure, a bad version string included, becomes an XSBException wrapping
	 * it.
	 */
	public VirtualMachineObj(VsphereProviderVm vmProvider, VsphereClient vClient, String vmId,
							 String vmInstanceUuid, List<String> excludedDisks, long jobSessionId) {
		this.vmProvider = vmProvider;
		this.vClient = vClient;
		this.vmId = vmId;
		this.vmInstanceUuid = vmInstanceUuid;
		this.jobSessionId = jobSessionId;

		if (excludedDisks == null) {
			this.excludedDisks = Collections.emptyList();
		} else {
			this.excludedDisks = excludedDisks;
		}

		try {
			init();
		} catch(VsphereVijavaRemoteException vvre) {
			logger.info("", vvre);
			throw new XSBException(String.format("SPP unable to reach vCenter at %s", vClient.getHostname()));
		} catch (Exception e) {
			logger.info("Failed to create VirtualMachineObj for VM: " + vmId, e);
			throw new XSBException(String.format("Error in creating VirtualMachineObj for VM (%s)", vmId), e);
		}
	}

	private void init() throws Exception {
		// First lookup by id; the VM it returns is kept only if its instance UUID matches the one
		// supplied.
		sdkVm = vmProvider.findVmById(vClient, vmId);
		VirtualMachineConfigInfo vmConfigTmp = sdkVm.getConfig();
		String vmNameTmp = vmConfigTmp.getName();

		// VM and instance UUIDs alone do not guarantee uniqueness, so the
		// instance UUID is verified and the VM is looked up again if it differs.
		if (vmInstanceUuid != null && vmConfigTmp.getInstanceUuid() != null &&
				vmInstanceUuid.equalsIgnoreCase(vmConfigTmp.getInstanceUuid())) {
			// success. we have found the vm, the vm instanceUuid matches the uuid supplied by the spp
		} else {
			// vm instanceUuid does not match the uuid supplied by the spp
			// log a diagnostic message and find the vm using vm mor
			if (vmInstanceUuid == null) {
				// No expected instance UUID was given, so the VM from the first lookup is accepted
				// as it is.
				logger.info(String.format("InstanceUuid not specified for identifying vm %s, vmId: %s",
						vmNameTmp, vmId));
			} else {
				if (vmConfigTmp.getInstanceUuid() == null) {
					logger.info(String.format("InstanceUuid not available in vm %s, vmId: %s",
							vmNameTmp, vmId));
				} else {
					logger.info(String.format("Possibly multiple guest VMs have same uuid. vmId: %s",
							vmId));
				}
				// An expected UUID was given but is missing or different on the found VM, so the
				// VM is looked up again by id plus instance UUID, and that VM's config and name
				// are used from here on.
				sdkVm = vmProvider.findVmByUuids(vClient, vmId, vmInstanceUuid);
				vmConfigTmp = sdkVm.getConfig();
				vmNameTmp = vmConfigTmp.getName();
				// move forward with vm that has the instanceUuid supplied by the spp
			}
		}

		// MOR of the VM
		mor = sdkVm.getMOR().getVal();
		serverApiVersion = VsphereProviderUtils.getApiVersion(vClient);

		// The host comes from the VM's runtime; a missing host or a missing
		// config.product.apiVersion stops init, because that version decides the URL encoding for
		// downloads.
		HostSystem host = VsphereProviderUtils.getObjEntity(vClient, sdkVm.getRuntime().getHost().getVal(), HostSystem.class);
		if (host == null) {
			throw new XSBException("Cannot get version information for ESX host, verify the state of the host before retrying.");
		}
		hostName = host.getName();
		// retrieve the host version information
		esxVersion = (String)host.getPropertyByPath("config.product.apiVersion");
		if (esxVersion == null) {
			throw new XSBException(String.format("Cannot get version information for ESX host (%s), verify the state of the host before retrying.", hostName));
		}

		// The version is split on dots and needs at least a major and a minor part; a non-numeric
		// part throws NumberFormatException, which the constructor wraps.
		String[] vers = esxVersion.split("\\.");
		if ( vers.length < 2) {
			throw new XSBException("Wrong esx version " + esxVersion);
		}

		int major = Integer.parseInt(vers[0]);
		int minor = Integer.parseInt(vers[1]);
		// Only versions above 6.5 use single encoding: "6.5" gives major 6 minor 5, not above, so
		// encodeUrlTwice is true; "6.7" and "7.0" give false; "5.5" gives true.
		if (major > 6 || (major == 6 && minor > 5)) {
			encodeUrlTwice = false;
		} else {
			encodeUrlTwice = true;
		}

		// These fields are set only after all host checks pass, so they always describe the VM
		// picked by the UUID check.
		vmConfig = vmConfigTmp;
		name = vmNameTmp;
		resourcePool = sdkVm.getResourcePool();
		version = vmConfig.getVersion();
		datacenter = VsphereProviderUtils.getDatacenter(sdkVm);
		// The assert runs only with assertions enabled; without them a null datacenter fails at
		// getDatastores below.
		assert(datacenter != null);

		VirtualMachineFileInfo vmFiles = vmConfig.getFiles();
		vmxPath = vmFiles.getVmPathName();
		// The VMXF and NVRAM paths come from the VM's file layout and either may be null; the
		// download and spec methods skip a null path.
		Map <String, String> miscFilePaths = VadpUtil.getMiscVMFilePaths(sdkVm);
		vmxfPath = miscFilePaths.get("extendedConfig");
		nvramPath = miscFilePaths.get("nvram");
		isTemplate = vmConfig.isTemplate();
		datastores = datacenter.getDatastores();
		dsTypes = VadpUtil.getDatastoreTypes(datastores);
		// BIOS UUID and instance UUID joined by a colon, e.g. "abc:def"; a null part shows up as
		// the text "null".
		uniqueId = vmConfig.getUuid() + ":" + vmConfig.getInstanceUuid();
	}

	/**
	 * Zero means keep the current value for that timeout; negative values are stored as given.
	 */
	public void setTimeouts( int createSnapshotTimeout, int deleteSnapshotTimeout,
			int revertSnapshotTimeout, int consolidateSnapshotTimeout){
		if ( createSnapshotTimeout != 0)
			this.createSnapshotTimeout = createSnapshotTimeout;
		
		if ( deleteSnapshotTimeout != 0 )
			this.deleteSnapshotTimeout = deleteSnapshotTimeout;
		
		if ( revertSnapshotTimeout != 0 )
			this.revertSnapshotTimeout = revertSnapshotTimeout;
		
		if ( consolidateSnapshotTimeout != 0 )
			this.consolidateSnapshotTimeout = consolidateSnapshotTimeout;
	}

	public Datastore[] getAllDatastoresForDatacenter() {
		return datastores;
	}

	/**
	 * Lookup is by exact datastore name; an unknown name throws instead of returning false, and
	 * only the type "nfs" in any case counts as NFS.
	 */
	boolean isNfsDatastore(String dsName) {
		String dsType = dsTypes.get(dsName);
		if (dsType == null) {
			throw new XSBException(String.format(
					"Could not find type for datastore (%s)", dsName));
		}
		return dsType.equalsIgnoreCase("nfs");
	}

	public String getConfigVersion() {
		return vmConfig.getChangeVersion();
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	public Datacenter getDatacenter() {
		return datacenter;
	}

	public String getMor() {
		return mor;
	}

	public String getId() {
		return vmId;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getProxyInfo() {
		return proxyInfo;
	}

	public void setProxyInfo(Map<String, Object> proxyInfo) {
		this.proxyInfo = proxyInfo;
	}

	/**
	 * Reads consolidationNeeded from a fresh runtime fetch; a null runtime is logged and treated
	 * as no consolidation needed.
	 */
	private boolean isConsolidationNeeded() {
		VirtualMachineRuntimeInfo  vmRuntime = sdkVm.getRuntime();
		if(vmRuntime != null) {
			if(vmRuntime.consolidationNeeded) {
				return true;
			}
		} else {
			logger.info(String.format(
					"Failed to retrieve RuntimeInfo.consolidationNeeded for VM (%s)", name));
		}
		return false;
	}

	/**
	 * Returns true on failure, not on success: a task without a MOR or any exception, including a
	 * timeout or cancellation during the wait, gives true, and only a completed wait gives false.
	 */
	public boolean consolidateDisks(VsphereBackupVmUpdater updater) {
		logger.info(String.format("Consolidating VMDisks for VM (%s)", name));
		boolean consolidationFailed = false;
		try {
			Task task = sdkVm.consolidateVMDisks_Task();
			if (task.getMOR() == null) {
				logger.info("consolidateVMDisks for VM (" + name + ") returned an invalid task");
				consolidationFailed = true;
			} else {
				logger.info("waiting for VMDisks consolidation to complete for VM (" + name + ")");
				VadpUtil.waitForTaskWithTimeout(task, updater, VMWARE_TASK_CONSOLIDATEDISKS, consolidateSnapshotTimeout,
						name, vmId);

				logger.info("VMDisks consolidation completed for VM (" + name + ")");
			}
		} catch (Exception e) {
			consolidationFailed = true;
			logger.info(String.format(
					"Failed in consolidating VMDisks for VM (%s). Error: %s",
					name, e.getMessage()));
		}

		return consolidationFailed;
	}

	/**
	 * Runs removeSnapshot_Task on its own thread so that a call that never returns can be given up
	 * after ten minutes. A timeout is rethrown as TimeoutException and every other failure as a
	 * plain Exception, so removeSnapshot can stop on the first and retry on the second.
	 */
	private Task removeSnapshotTask( final VirtualMachineSnapshot snapshot, final boolean removeChildren, String name )
	throws Exception {
		// call removeSnapshot_Task in a separate thread so that a hanging call can be timed out
		FutureTask<Task> future = new FutureTask<Task>(new Callable<Task>(){
			@Override public Task call() throws Exception {
				// The MDC is thread-local, so the job session id has to be set again on this new
				// thread.
				if ( jobSessionId != 0 )
					MDC.put(XSBLogMarker.JOBSESSIONID.name(), String.valueOf(jobSessionId));
				logger.info( String.format( "Calling removeSnapshot_Task for vm %s", name ) );
				Task task = snapshot.removeSnapshot_Task( removeChildren );
				logger.info( String.format( "Calling removeSnapshot_Task for vm %s ... task: %s", name, task ) );
				return task;
			}
		});
		Thread thread = new Thread( future );
		thread.start();
		Task task = null;
		String msgTimeout = null;
		String msgError = null;
		try{
			// Waits only for the Task handle; the caller waits for the removal itself. A failure
			// inside call() arrives here as an ExecutionException and goes to the generic branch.
			task = future.get( VMWARE_TASK_REMOVESNAPSHOT_TASK_TIMEOUT_SECONDS, TimeUnit.SECONDS );
			logger.info( String.format( "Calling removeSnapshot_Task for vm %s ... done", name ) );
		}
		catch ( TimeoutException toe) {
			msgTimeout = String.format( "Calling removeSnapshot_Task for vm %s ... timeout", name );
			logger.info( msgTimeout );
		} 
		catch (Exception e) {
			msgError = String.format( "Calling removeSnapshot_Task for vm %s ... failed, %s", name, e.getMessage() );
			logger.info( msgError, e );
		}
		
		// Cancel with interrupt after every outcome so the worker is signalled even after a
		// timeout; cancelling an already completed future has no effect.
		if ( !future.isCancelled() )
			future.cancel( true );
		
		// Up to six rounds of a 10 second sleep followed by an alive check. The sleep comes first,
		// so even a successful call costs at least 10 seconds, and a thread still alive is stopped
		// forcibly, for at most about 60 seconds here.
		for ( int i = 0; i < 6; ++i ){
			try {
				Thread.sleep( 10 * 1000L ); // sleep for 10 seconds
			}
			catch ( InterruptedException ie ){
				// do nothing
			}
			if ( !thread.isAlive() )
				break;
			logger.info( String.format( "stopping thread %s, %s for vm %s", thread.getId(), thread.getName(), name ) );
			thread.stop();
		}
		// The stored messages are thrown only after the cleanup loop, so the cleanup runs for
		// every outcome.
		if ( msgTimeout != null )
			throw new TimeoutException( msgTimeout );
		if ( msgError != null )
			throw new Exception( msgError );
		return task;
	}
	
	/**
	 * Removes created snapshot
	 *
	 * @param consolidateAfter whether to consolidate after removing snapshot
	 * @param updater to check if the snapshot removal should be cancelled
	 * @return true if cleanup is still needed (removal cancelled or consolidation failed)
	 */
	public boolean removeSnapshot(boolean consolidateAfter, VsphereBackupVmUpdater updater) {
		// needCleanup becomes true only when the removal is cancelled between retries or
		// consolidation after removal fails; with no snapshot it stays false.
		boolean needCleanup = false;
		if (snapshot == null) {
			return needCleanup;
		}
		logger.info(String.format("Deleting snapshot (%s) of VM (%s)", snapName, name));
		// Up to five attempts. A TimeoutException ends at once with false; other exceptions retry
		// after 10 seconds, and the fifth failure gives up with false and leaves the snapshot
		// field set.
		for (int i = 0; i < 5; i++) {
			try {
				Task task = removeSnapshotTask( snapshot, false, name );
				// A Task without a MOR cannot be waited on; throwing here sends it into the retry
				// path.
				if (task.getMOR() == null) {
					logger.info("removeSnapshot: removeSnapshot_Task returned an invalid task, task.getMOR() is null");
					throw new XSBException("removeSnapshot: removeSnapshot_Task returned an invalid task, task.getMOR() is null");
				}
				logger.info(String.format("removeSnapshot_Task called for (%s) of VM (%s)",
						snapName, name));
				VadpUtil.waitForTaskWithTimeout(task, updater, VMWARE_TASK_REMOVESNAPSHOT, deleteSnapshotTimeout, 
						name, snapName);
				// Cleared only after the wait succeeds, so a later call does not try to remove the
				// same snapshot again.
				snapshot = null;

				logger.info(String.format("Deleted snapshot (%s) of VM (%s)", snapName,
						name));

				// Consolidation runs only when vSphere reports it is needed and the caller asked
				// for it; consolidateDisks returns true on failure, and that becomes needCleanup.
				boolean isConsolidationNeeded = isConsolidationNeeded();

				if (isConsolidationNeeded) {
					logger.info(String.format(
							"VMDisks consolidationNeeded for VM (%s)", name));
					// consolidate the disks only if specified
					if(consolidateAfter){
						needCleanup = consolidateDisks(updater);
					}
				}
				break;
			} catch(TimeoutException toe) {
				String msg = String.format("Problem in removing snapshot (%s) of VM (%s)",
						snapName, name);
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.PROBLEM_REMOVING_SNAPSHOT_ERROR,
						new Object[]{snapName, name, toe.getMessage()});

				logger.info(msg, toe);
				return needCleanup;
			} catch(Exception e) {
				if (i < 4) {
					String msg = String.format("Problem in removing snapshot (%s) of VM (%s)"
							+ ", Attempt %d/5, will retry...", snapName, name, i+1);
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.PROBLEM_REMOVING_SNAPSHOT_RETRY,
							new Object[]{snapName, name, i+1});
					logger.info(msg, e);
					VadpUtil.sleep(10000);
					// Cancellation is checked only after a failed attempt and its pause, and
					// returns true so the caller knows the snapshot may still exist.
					if (updater.isCancelled()) {
						logger.info(String.format("Deleting snapshot (%s) of VM (%s) is cancelled",
								snapName, name));
						needCleanup = true;
						return needCleanup;
					}
				} else {

					String msg = String.format("Problem in removing snapshot (%s) of VM (%s)",
							snapName, name);
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.PROBLEM_REMOVING_SNAPSHOT_ERROR,
							new Object[]{snapName, name, e.getMessage()});

					logger.info(msg, e);
					return needCleanup;
				}
			}
		}
		if ( needCleanup )
			logger.info( String.format("VMDisks consolidation is not successful for VM (%s)", name ) );
		return needCleanup;
	}

	/**
	 * Same retry shape as removeSnapshot but without cancellation checks: five attempts 10 seconds
	 * apart, and the last failure throws XSBException. The snapshot field is not cleared, so the
	 * snapshot can still be removed afterwards.
	 */
	public void revertToSnapshot(VsphereBackupVmUpdater updater) {
		logger.info(String.format("Reverting to snapshot (%s) of VM (%s)", snapName, name));
		if (snapshot == null) {
			return;
		}
		for (int i = 0; i < 5; ++i) {
			try {
				Task task = snapshot.revertToSnapshot_Task(null);
				if (task.getMOR() == null) {
					throw new XSBException("revertToSnapshot: revertToSnapshot_Task returned an invalid task, task.getMOR() is null");
				}
				VadpUtil.waitForTaskWithTimeout(task, updater, VMWARE_TASK_REVERTSNAPSHOT, revertSnapshotTimeout, 
						name, snapName);
				logger.info(String.format("Reverted to snapshot (%s) of VM (%s)", snapName, name));
				return;
			} catch (Exception e) {
				if (i < 4) {
					String msg =  String.format("Problem in reverting to snapshot (%s) of VM (%s)"
							+ ", Attempt %d/5, will retry...", snapName, name, i+1);
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.PROBLEM_REMOVING_SNAPSHOT_RETRY,
							new Object[]{snapName, name, i+1});
					logger.info(msg, e);
					VadpUtil.sleep(10000);
				} else {
					String msg =  String.format("Problem in reverting to snapshot (%s) of VM (%s)",
							snapName, name);
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.PROBLEM_REMOVING_SNAPSHOT_ERROR,
							new Object[]{snapName, name, e.getMessage()});

					logger.info(msg, e);
					throw new XSBException(msg, e);
				}
			}
		}
	}

	/**
	 * Templates skip the call and report CBT_ALREADY_ENABLED; getDiskBackupInfo backs their disks
	 * up whole anyway.
	 */
	public VsphereProvider.enableCBTResult enableCBT() {
		if (isTemplate) {
			return VsphereProvider.enableCBTResult.CBT_ALREADY_ENABLED;
		}

		return vmProvider.enableCbt(sdkVm);
	}

	public VsphereProvider.disableCBTResult disableCBT() {
		return vmProvider.disableCBT(sdkVm);
	}

	/**
	 * Copies identity, placement and VMX/VMXF paths into both source and destination; the
	 * destination file paths equal the source ones here and may be replaced later by
	 * addStoragePathsToSpecAndResultDest. Computing dcPath here is what the download methods need.
	 */
	public void updateBackupResult(VsphereBackupVmResult backupResult) {
		VsphereBackupVmResult.Source source = backupResult.getSource();
		VsphereBackupVmResult.Destination dest = backupResult.getDestination();

		source.setVmMoId(mor);
		dest.setVmMor(mor);
		source.setVmName(name);
		if (resourcePool != null) {
			dest.setResourcePoolMoId(resourcePool.getMOR().getVal());
		}
		source.setConfigVersion(vmConfig.getChangeVersion());

		source.setDatacenterMoId(datacenter.getMOR().getVal());
		dcPath = VsphereProviderUtils.getDatacenterPath(vClient, datacenter);
		source.setDatacenterPath(dcPath);
		source.setHostName(hostName);
		backupResult.getDestination().setDatacenterMoId(datacenter.getMOR().getVal());
		backupResult.getDestination().setDatacenterPath(dcPath);
		backupResult.getDestination().setHostName(hostName);
		source.setVmx(vmxPath);
		// setting backup path which in this case is the source path
		dest.setVmx(vmxPath);
		if (vmxfPath != null) {
			source.setVmxf(vmxfPath);
			// setting backup path which in this case is the source path
			dest.setVmxf(vmxfPath);
		}
	}

	/**
	 * Sets only the VMX and VMXF paths, leaving identity fields and dcPath untouched.
	 */
	public void updateBackupResultConfigFilePaths(VsphereBackupVmResult backupResult) {
		VsphereBackupVmResult.Source source = backupResult.getSource();
		VsphereBackupVmResult.Destination dest = backupResult.getDestination();

		source.setVmx(vmxPath);
		// setting backup path which in this case is the source path
		dest.setVmx(vmxPath);
		if (vmxfPath != null) {
			source.setVmxf(vmxfPath);
			// setting backup path which in this case is the source path
			dest.setVmxf(vmxfPath);
		}
	}

	/**
	 * Creates snapshot
	 *
	 * @param retryCount number of retries to do when snapshot creation fails
	 * @param quiesce whether to quiesce VM
	 * @param fallbackToUnquiescedSnapshot in case of quiesce error, whether to
	 * fallback to unquiesced snapshot
	 * @param policyName snapshot name prefix
	 * @param updater to check if the snapshot creation should be cancelled
	 * @param consolidateBefore whether to check and run consolidation
	 * before creating snapshot
	 */
	public void createSnapshot(int retryCount, boolean quiesce,
			boolean fallbackToUnquiescedSnapshot,
			String policyName,
			VsphereBackupVmUpdater updater,
			boolean consolidateBefore) throws Exception {

		// The name's timestamp comes from the local clock; the vCenter clock is only logged after
		// success.
		Date cTime = Calendar.getInstance().getTime();
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
		String now = dateFormat.format(cTime);
		String snapNamePolicy = policyName;
		// The suffix is always 24 characters long: 5 fixed characters plus the 19-character
		// timestamp.
		String snapNameSuffix = "-SPP-" + now;
		// make sure snapshot names do not exceed a certain length
		if ((snapNamePolicy.length() + snapNameSuffix.length()) > MAX_SNAPNAME_LENGTH) {
			// Example: a 60-character policy plus the 24-character suffix is 84, which is over 80,
			// so the policy keeps its first 22 characters (80-24-32-2), then a dash and the 32 hex
			// characters of a random UUID, which gives a 79-character name.
			String uuid = UUID.randomUUID().toString();
			// remove character '-'
			uuid = uuid.replaceAll("-", "");
			snapNamePolicy = snapNamePolicy.substring(0,
					MAX_SNAPNAME_LENGTH
					- snapNameSuffix.length()
					- uuid.length() - 2) + "-" + uuid; 
		}
		snapName = snapNamePolicy + snapNameSuffix;
		boolean quiesceError = false;
		final String cancelMsg = String.format("Snapshot (%s) creation of VM (%s) cancelled",
				snapName, name);

		// Pending consolidation is tried first. If it fails, disks hot-added to the proxy are
		// detached and consolidation is tried once more; if it still fails, only a warning is
		// logged and the snapshot goes ahead.
		if (consolidateBefore && isConsolidationNeeded()) {
			boolean consolidationFailed = consolidateDisks(updater);
			if (consolidationFailed) {
				boolean hasDiskDetached = detachProxyHotaddDisks();
				if (hasDiskDetached) {
					consolidationFailed = consolidateDisks(updater);
				}
			}
			if (consolidationFailed) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.VM_IN_NEED_FOR_CONSOLIDATION,
						new Object[]{getName()});
			}
		}

		logger.info(String.format("Creating snapshot (%s) of VM (%s), quiesce: %s",
				snapName, name, quiesce));

		// retryCount is the total number of attempts with the requested quiesce setting; with zero
		// or less the loop never runs and the method returns without creating a snapshot.
		for (int i = 0; i < retryCount; i++) {
			try {
				// createSnapshot
				Task task =
						sdkVm.createSnapshot_Task(snapName, "Created by SPP", false, quiesce);
				logger.info(String.format("task in progress for creating snapshot (%s) of VM (%s)",
						snapName, name));

				// A VsphereJobCancelledException from the create or the wait is rethrown below
				// with a message that names the snapshot.
				VadpUtil.waitForTaskWithTimeout(
						task, updater, VMWARE_TASK_CREATESNAPSHOT, createSnapshotTimeout, name, snapName);

				// The finished task's result is the new snapshot's reference, turned into the
				// VirtualMachineSnapshot that the remove, revert and snapshot-disk methods use.
				ManagedObjectReference mor =
						(ManagedObjectReference) task.getTaskInfo().getResult();
				snapshot = (VirtualMachineSnapshot) VsphereProviderUtils.getManagedObject(vClient, mor);
				logger.info(String.format("Created snapshot (%s) of VM (%s)",
						snapName, name));

				// Log the time on the vCenter Server.
				try { // to log the timestamp of vCenter Server.
					// Only diagnostic: a RemoteException here is logged and does not fail the
					// snapshot that already exists.
					Calendar currentTime = VsphereProviderUtils.getServiceInstance(vClient).currentTime();
					Date cDate = currentTime.getTime();
					DateFormat dateFormatZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					dateFormatZ.setTimeZone(TimeZone.getTimeZone("Z"));
					String nowZ = dateFormatZ.format(cDate);
					TimeZone timezone = currentTime.getTimeZone();
					String timezoneName = timezone.getDisplayName(true, Calendar.SHORT);
					long epoch = cDate.getTime();
					String timestamp = String.format("%sZ %s %s" , nowZ, timezoneName, epoch);
					logger.info(String.format("VMware %s currentTime: %s", vClient.getHostname(), timestamp));
				} catch (RemoteException e) {
					// log it and continue.
					logger.info(e.getMessage());
				}

				return; // succeed
			} catch (Exception e) {
				if (e instanceof VsphereJobCancelledException) {
					throw new VsphereJobCancelledException(cancelMsg);
				}
				// A cancellation noticed after some other kind of failure also stops all retries.
				if (updater.isCancelled()) {
					throw new VsphereJobCancelledException();
				}

				String errorMsg = e.getMessage();
				// Quiesce failures are recognised only by this message text, and the flag stays
				// set once any attempt reports one.
				if (errorMsg != null && errorMsg.contains("Failed to quiesce")) {
					quiesceError = true;
				}

				// Not the last attempt: warn, wait 120 seconds, check for cancellation and retry
				// with the same name and quiesce setting; a cancellation seen after the pause is
				// raised as XSBException carrying the cancel message.
				if (i < retryCount - 1) { // need to retry

					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.PROBLEM_CREATING_SNAPSHOT_RETRY,
							new Object[]{snapName, name, i + 1, retryCount});
					// sleep 120 seconds
					try {
						Thread.sleep(120000L);
					} catch (InterruptedException ex) {
						// Restores the interrupt flag instead of swallowing it; the loop still
						// goes on to the next attempt.
						Thread.currentThread().interrupt();
					}

					if (updater.isCancelled()) {
						throw new XSBException(cancelMsg);
					}

					continue;
				}

				// final retry fails.
				if (fallbackToUnquiescedSnapshot) {
					// After the last attempt fails, one unquiesced attempt may follow; its success
					// logs a warning instead of failing, and its failure throws with its own
					// exception as cause.
					if (quiesceError) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
								LogMessages.UNABLE_TO_QUIESCE_VM,
								new Object[]{name});
					}
					// Try to create unquiesced snapshot
					try {
						Task task =
								sdkVm.createSnapshot_Task(snapName, "Created by SPP", false, false);
						VadpUtil.waitForTaskWithTimeout(
								task, updater, VMWARE_TASK_CREATESNAPSHOT, createSnapshotTimeout, name, snapName);
						ManagedObjectReference mor =
								(ManagedObjectReference) task.getTaskInfo().getResult();
						snapshot = (VirtualMachineSnapshot) VsphereProviderUtils.getManagedObject(vClient, mor);

						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
								LogMessages.CREATED_UNQUIESCED_SNAPSHOT,
								new Object[]{snapName, name});
						return;
					} catch (Exception e1) {
						if (e1 instanceof VsphereJobCancelledException) {
							throw new VsphereJobCancelledException(cancelMsg);
						}
						if (updater.isCancelled()) {
							throw new VsphereJobCancelledException();
						}

						String msg =
								String.format("Error in creating snapshot (%s) of VM (%s)",
										snapName, name);
						throw new XSBException(msg, e1);
					}
				}

				// Without the fallback, a quiesce failure gets its own error without the
				// underlying exception, while other errors keep the last exception as cause.
				String quiesceMsg =
						String.format("Unable to quiesce VM (%s). Review the guest eventvwr for possible VSS errors and associated VMware knowledge base articles", name);

				if (quiesceError) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNABLE_TO_QUIESCE_VM,
							new Object[]{name});
					throw new XSBException(quiesceMsg);
				}

				String msg = String.format("Error in creating snapshot (%s) of VM (%s)",
						snapName, name);
				throw new XSBException(msg, e);
			}
		}
	}

	/**
	 * Sums committed bytes over every datastore the VM uses, e.g. 10 GB on one and 2 GB on another
	 * gives 12 GB.
	 */
	public long getAllocatedSize() {
		VirtualMachineStorageInfo storage = sdkVm.getStorage();
		long allocatedSize = 0l;
		for (VirtualMachineUsageOnDatastore usage: storage.getPerDatastoreUsage()) {
			allocatedSize += usage.getCommitted();
		}
		return allocatedSize;
	}

	/**
	 * The flag matters only on the first call; later calls return the cached map whatever the flag
	 * is.
	 */
	public Map<String, vDiskInfo> getDisks(boolean printWarningMessage) {
		if (vmDisks == null) {
			vmDisks = _getDisks(false, printWarningMessage);
		}
		return vmDisks;
	}

	/**
	 * Needs a successful createSnapshot, because the devices are read from the snapshot's config
	 * rather than the live VM.
	 */
	public Map<String, vDiskInfo> getSnapshotDisks(boolean printWarningMessage) {
		if (snapshotDisks == null) {
			snapshotDisks = _getDisks(true, printWarningMessage);
		}
		return snapshotDisks;
	}

	private boolean isUuidExcluded(String uuid) {
		if (excludedDisks.contains(uuid)) {
			logger.info(String.format(
					"Excluding disk (%s)", uuid));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only file-backed disks have a UUID to compare; other backings and disks whose UUID cannot be
	 * read are kept.
	 */
	private boolean isDiskExcluded(VirtualDisk disk) {
		VirtualDeviceBackingInfo backing_ = disk.getBacking();

		if (!(backing_ instanceof VirtualDeviceFileBackingInfo)) {
			return false;
		}

		VirtualDeviceFileBackingInfo backingInfo = (VirtualDeviceFileBackingInfo)backing_;
		String uuid = VadpUtil.getDiskUuid(backingInfo);
		if (uuid == null) {
			logger.info(String.format(
					"Could not find disk UUID for (%s)", backingInfo.getFileName()));
			return false;
		} else {
			return isUuidExcluded(uuid);
		}
	}

	/**
	 * Builds a map from disk UUID to vDiskInfo, skipping excluded disks, pRDM disks (signalled by
	 * the vDiskInfo constructor) and independent disks. A kept disk with no UUID, or with a UUID
	 * already seen, throws, because the UUID is the map key that must identify each disk.
	 */
	private Map<String, vDiskInfo> _getDisks(boolean snapDisks, boolean printWarningMessage) {
		Map<String, vDiskInfo> disks = new HashMap<String, vDiskInfo>();
		VirtualDevice[] vdevs;
		if (snapDisks) {
			assert(snapshot != null);
			vdevs = snapshot.getConfig().getHardware().getDevice();
		} else {
			vdevs = sdkVm.getConfig().getHardware().getDevice();
		}
		for (VirtualDevice vdev : vdevs) {
			if (vdev instanceof VirtualDisk) {
				VirtualDisk disk = (VirtualDisk) vdev;
				if (isDiskExcluded(disk)) {
					if (printWarningMessage) {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
								LogMessages.SKIPPING_EXCLUDED_DISK,
								new Object[]{name, VadpUtil.getDiskPath(disk)});
					}
					continue;
				}
				vDiskInfo vdisk = null;
				try {
					vdisk = new vDiskInfo(disk);
				} catch (VspherePrdmNotSupportedException e) {
					if (printWarningMessage) {
						logger.info("VM " + name + " disk " + VadpUtil.getDiskPath(disk) +
								" is a pRDM disk, will skip it.");
					}
					// skip this disk
					continue;
				}
				// Any disk mode that starts with "independent" is skipped.
				if (vdisk.getDiskMode().startsWith("independent")) {
					if (printWarningMessage) {
						logger.info("VM " + name + " disk " + vdisk.getPath() +
								" is an independent disk, will skip it");
					}
					continue;
				}

				if (vdisk.getUuid() == null || vdisk.getUuid().isEmpty()) {
					throw new XSBException(
							String.format("VM (%s), disk (%s) is missing uuid",
									name, vdisk.getPath()));
				}
				if (disks.containsKey(vdisk.getUuid())) {
					throw new XSBException(
							String.format("VM (%s), disk (%s) has same uuid as disk (%s)",
									name, vdisk.getPath(),
									disks.get(vdisk.getUuid()).getPath()));
				}
				disks.put(vdisk.getUuid(), vdisk);
			}
		}

		return disks;
	}

	/**
	 * Only "vmx-NN" versions are checked: "vmx-07" parses to 7 and passes, "vmx-04" parses to 4
	 * and throws; null and other formats pass unchecked.
	 */
	public void validateVersion() {
		if (version != null && version.startsWith("vmx-")) {
			int ver = Integer.parseInt(version.substring(4));
			if (ver < 7) {
				throw new XSBException(
						String.format("VM (%s), version (%s), does not support CBT.",
								name, version));
			}
		}
	}

	/**
	 * The returned list holds offset and length pairs one after another, and only the lengths are
	 * summed, e.g. [0, 4096, 65536, 1024] gives 5120 bytes.
	 */
	public long getDiskUsedSize(int deviceKey, long capacity) {
		assert(snapshot != null);
		List<Long> changedAreas = vmProvider.queryChangedDiskAreas(sdkVm, snapshot, deviceKey, capacity, "*");
		long changedBytes = 0;
		Iterator<Long> iter = changedAreas.iterator();
		while(iter.hasNext()) {
			// skip the start offset, the next entry is the length
			iter.next();
			changedBytes += iter.next();
		}
		return changedBytes;
	}

	/**
	 * Fills a spec disk from vDiskInfo: the source path is the root disk path and the snapshot
	 * path is the disk's current path. changedBytes is set to the full capacity for templates and
	 * for NFS disks in a full backup, and to 0 otherwise.
	 */
	private VMDKBackupSpec.Disk getDiskBackupInfo(
			vDiskInfo vdisk,
			int deviceKey,
			String prevChangeId) {
		VMDKBackupSpec.Disk disk = new VMDKBackupSpec.Disk();
		disk.setLabel(vdisk.getLabel());
		disk.setSourceDeviceKey(deviceKey);
		disk.setPrevChangeId(prevChangeId);
		disk.setChangeId(vdisk.getChangeId());
		String uuid = vdisk.getUuid();
		disk.setSourceUuid(uuid);
		disk.setDdbUuid(VadpUtil.formatDiskUuidforDDB(uuid));
		disk.setSourcePath(vdisk.getRootPath());
		disk.setSnapshotPath(vdisk.getPath());

		Long capacity = vdisk.getCapacity();
		disk.setTotalBytes(capacity);
		String dsName = DatastorePath.getDatastoreName(vdisk.getPath());
		if (isTemplate) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
					LogMessages.FMT_WARN_TEMPLATE_DISK_FULL_BACKUP,
					new Object[]{name, disk.getSourcePath()});
			disk.setChangedBytes(disk.getTotalBytes());
		} else if ("*".equalsIgnoreCase(prevChangeId) && isNfsDatastore(dsName)) {
			// isNfsDatastore runs only when prevChangeId is "*", so because of the short-circuit
			// an unknown datastore throws only for full backups.
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.FMT_WARN_NFS_DISK_FULL_BACKUP,
					new Object[]{name, disk.getSourcePath()});
			disk.setChangedBytes(disk.getTotalBytes());
		} else {
			disk.setChangedBytes(0l);
		}

		// A datastore missing from dsTypes gives a null type here, without an error.
		disk.setDsType(dsTypes.get(dsName));
		return disk;
	}

	/**
	 * Rereads the VM's file paths so a storage migration since init is picked up: changed paths
	 * overwrite the cached fields, and a null live path falls back to the cached one. Disk
	 * datastores come from the cached disk map, so disk moves after the first getDisks call are
	 * not seen.
	 */
	public Set<String> getVmDatastoreNamesLive() {
		Set<String> vmDsNames = new HashSet<String>();
		VirtualMachineConfigInfo vmConfig = sdkVm.getConfig();
		VirtualMachineFileInfo vmFiles = vmConfig.getFiles();
		String vmxPath = vmFiles.getVmPathName();
		Map <String, String> miscFilePaths = VadpUtil.getMiscVMFilePaths(sdkVm);
		String vmxfPath = miscFilePaths.get("extendedConfig");
		String nvramPath = miscFilePaths.get("nvram");
		if (vmxPath != null) {
			vmDsNames.add(DatastorePath.getDatastoreName(vmxPath));
			if (!vmxPath.equals(this.vmxPath)) {
				logger.info(String.format(
						"vmxPath migrated from %s to %s",
						this.vmxPath, vmxPath));
				this.vmxPath = vmxPath;	
			}
		} else {
			vmDsNames.add(DatastorePath.getDatastoreName(this.vmxPath));
		}
		if (vmxfPath != null) {
			vmDsNames.add(DatastorePath.getDatastoreName(vmxfPath));
			if (!vmxfPath.equals(this.vmxfPath)) {
				logger.info(String.format(
						"vmxfPath migrated from %s to %s",
						this.vmxfPath, vmxfPath));
				this.vmxfPath = vmxfPath;
			}
		} else if (this.vmxfPath != null) {
			vmDsNames.add(DatastorePath.getDatastoreName(this.vmxfPath));
		}

		if (nvramPath != null) {
			vmDsNames.add(DatastorePath.getDatastoreName(nvramPath));
			if (!nvramPath.equals(this.nvramPath)) {
				logger.info(String.format(
						"nvramPath migrated from %s to %s",
						this.nvramPath, nvramPath));
				this.nvramPath = nvramPath;
			}
		} else if (this.nvramPath != null) {
			vmDsNames.add(DatastorePath.getDatastoreName(this.nvramPath));
		}

		for (vDiskInfo disk: getDisks(false).values()) {
			vmDsNames.add(DatastorePath.getDatastoreName(disk.getPath()));
		}

		return vmDsNames;
	}

	/**
	 * Compares datastore names case-insensitively; a datastore different from the previous
	 * backup's forces a full backup in updateProxySpec.
	 */
	private boolean diskMigrated(VsphereBackupDisk preDisk, vDiskInfo vdisk) {
		assert (preDisk != null);
		assert (vdisk != null);

		String oldDatastoreName = DatastorePath.getDatastoreName(preDisk.getSourcePath());
		String currDatastoreName = DatastorePath.getDatastoreName(vdisk.getPath());
		if (!currDatastoreName.equalsIgnoreCase(oldDatastoreName)) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.FMT_DISK_MIGRATION,
					new Object[]{vdisk.getPath(), oldDatastoreName});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True means the previous change id cannot be used and the disk needs a full backup: either
	 * change id is empty, or VadpUtil.isCbtReset judges the pair a reset.
	 */
	private boolean isCbtReset(VsphereBackupDisk preDisk, vDiskInfo vdisk) {
		assert (preDisk != null);
		assert (vdisk != null);

		String preDiskChangeId = preDisk.getChangeId();
		// naive check that the changeId is not empty and has path-like parts
		if (preDiskChangeId == null || preDiskChangeId.isEmpty() ||
				preDiskChangeId.split("/").length == 0) {
			logger.info(String.format("CBTreset preDisk: %s has empty changeId", preDisk.getSourcePath()));
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.FMT_DISK_EMPTY_PREVIOUS_CHANGE_ID,
					new Object[]{vdisk.getPath()});
			return true;
		}

		String vdiskChangeId =  vdisk.getChangeId();
		// changeId is never supposed to be empty
		if (vdiskChangeId == null || vdiskChangeId.isEmpty() ||
				preDiskChangeId.split("/").length == 0) {
			logger.info(String.format("CBTreset vdisk: %s has empty changeId", vdisk.getPath()));
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.FMT_DISK_EMPTY_CHANGE_ID,
					new Object[]{vdisk.getPath()});
			return true;
		}

		// compare the UUID
		if (VadpUtil.isCbtReset(preDiskChangeId, vdiskChangeId)) {
			logger.info(String.format("CBTreset preDisk: %s, preDiskChangeId: %s, vdisk: %s, vdiskChangeId: %s",
					preDisk.getSourcePath(), preDiskChangeId, vdisk.getPath(), vdiskChangeId));
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.FMT_DISK_CBT_RESET,
					new Object[]{vdisk.getPath()});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The previous backup's VMX path is rebuilt with getPathWithDifferentDatastore on the current
	 * VMX datastore. The VMXF path, only when VMXF bytes were downloaded, is the previous one with
	 * its datastore replaced. The method returns early if the previous result has no destination.
	 */
	private void usePreviousBackupPaths(VMDKBackupSpec spec,
			VsphereBackupVmResult previousBackup) {
		// for vmx
		VsphereBackupVmResult.Destination preDest = previousBackup.getDestination();
		if (preDest == null) {
			return;
		}
		String preVmxPath = preDest.getVmx();
		if (!VadpUtil.emptyString(preVmxPath)) {
			DatastorePath preVmxDSPath = new DatastorePath(preVmxPath);
			String newVmxPath = preVmxDSPath.getPathWithDifferentDatastore(
					DatastorePath.getDatastoreName(vmxPath));
			spec.setVmxPath(newVmxPath);

			// NVRAM is placed only when its bytes were downloaded, using its file name beside the
			// rebuilt VMX path.
			if (nvramData != null) {
				// reuse nvram path using the datastore path of vmx
				DatastorePath nvramDSPath = new DatastorePath(nvramPath);
				DatastorePath vmxDSPath = new DatastorePath(newVmxPath);
				spec.setNvramPath(vmxDSPath.getPathWithDifferentFileName(nvramDSPath.getFileName()));
			}
		}
		// Without downloaded VMXF bytes there is no VMXF in the spec to place, so its path is left
		// as it is.
		if (vmxfData == null) {
			return;
		}
		// for vmxfData
		String preVmxfPath = preDest.getVmxf();
		if (!VadpUtil.emptyString(preVmxfPath)) {
			spec.setVmxfPath(DatastorePath.replaceDatastoreInPath(
					preVmxfPath, DatastorePath.getDatastoreName(vmxfPath)));
		}
	}

	/**
	 * Maps each live disk file name to a name relative to the target VMX. The key is a bare file
	 * name when the disk shares datastore and directory with the VM's VMX, and the value is a bare
	 * file name when the source path shares them with the target VMX; otherwise each is a
	 * volume-style path built from dsIdsByNames. Only disks whose UUID appears in the spec are
	 * mapped.
	 */
	private Map<String, String> getDiskPathMap(String targetVmxPath, List<VMDKBackupSpec.Disk> disks,
			Map<String, String> dsIdsByNames) {
		Map<String, String> diskPathMap = new HashMap<String, String>();

		Map<String, VMDKBackupSpec.Disk> diskMap = new HashMap<String, VMDKBackupSpec.Disk>();
		for (VMDKBackupSpec.Disk disk : disks) {
			diskMap.put(disk.getSourceUuid(), disk);
		}

		DatastorePath vmDsPath = new DatastorePath(vmxPath);
		String vmDsName = vmDsPath.getDatastoreName();
		String vmDir = vmDsPath.getDirName();

		DatastorePath targetVmDsPath = new DatastorePath(targetVmxPath);
		String targetVmDsName = targetVmDsPath.getDatastoreName();
		String targetVmDir = targetVmDsPath.getDirName();

		// Overwrites the vmConfig field itself, so getConfigVersion and later readers see the
		// current config after this call.
		vmConfig = sdkVm.getConfig();
		VirtualDevice[] devices = vmConfig.getHardware().getDevice();
		for(VirtualDevice vdev : devices){ 
			// process each vdevice(disk)
			if (vdev instanceof VirtualDisk) { 
				VirtualDeviceBackingInfo vbk = vdev.getBacking();
				if (vbk instanceof VirtualDeviceFileBackingInfo) {
					VirtualDeviceFileBackingInfo backing = (VirtualDeviceFileBackingInfo)vbk;
					String uuid = VadpUtil.getDiskUuid(backing);
					VMDKBackupSpec.Disk srcdisk = diskMap.get(uuid);
					if (srcdisk != null) {
						// found a matching source disk, can now configure
						// name mapping based on disk-info in source server and spec
						DatastorePath vdiskDsPath = new DatastorePath(backing.getFileName());
						DatastorePath vdiskSourceDsPath = new DatastorePath(srcdisk.getSourcePath());

						String key;
						String value;
						if (vmDsName.equals(vdiskDsPath.getDatastoreName())
								&& vmDir.equals(vdiskDsPath.getDirName())) {
							// short file name if on the same datastore and dir
							key = vdiskDsPath.getFileName();
						} else {
							key = vdiskDsPath.getPathInVolumeFormat(dsIdsByNames);
						}

						if (vdiskSourceDsPath.getDatastoreName().equals(targetVmDsName) &&
								vdiskSourceDsPath.getDirName().equals(targetVmDir)) {
							// short file name if on the same datastore and dir
							value = vdiskSourceDsPath.getFileName();
						} else {
							value = vdiskSourceDsPath.getPathInVolumeFormat(dsIdsByNames);
						}

						diskPathMap.put(key, value);
					}
				}
			}
		}

		return diskPathMap;
	}

	/**
	 * Turns a datastore path into <hex>/<storageVmDir>/<rest>, where <hex> is the hex
	 * String.hashCode of the lower-cased datastore id from dsInfo and <rest> is everything after
	 * the first slash. Example: "[ds1] vm1/vm1.vmdk" with storageVmDir "vm1.m1" gives
	 * "<hex>/vm1.m1/vm1.vmdk". When a path is already in use the root becomes "<hex>.1", "<hex>.2"
	 * and so on, up to the limit.
	 */
	private String convertSourcePathToStoragePath(String sourcePath,
			Map<String, String> dsInfo, String storageVmDir, int storagepathDuplicatedLimit, Set<String> diskStoragePathInUse) {
		if (sourcePath == null) {
			return null;
		}
		// datastore name in the path
		DatastorePath dsPath = new DatastorePath(sourcePath);
		String dsName = dsPath.getDatastoreName();
		// error if the datastore name is missing from dsInfo
		String dsKey = dsInfo.get(dsName);
		if (dsKey == null) {
			throw new XSBException(String.format("No datastore name (%s) found for disk (%s)", dsName, sourcePath));
		}
		// Hashing gives a root of at most 8 hex characters with no characters from the id itself,
		// and lower-casing makes ids that differ only in case share a root.
		dsKey = Integer.toHexString(dsKey.toLowerCase(Locale.ENGLISH).hashCode());
		String storagePath = null;
		for ( int i = 0; i < storagepathDuplicatedLimit; i++ ){
			String storageRootDir;
			if ( i == 0 )
				storageRootDir = dsKey;
			else
				storageRootDir = dsKey + "." + i;
			// Everything up to the first slash is dropped, so two disks with the same file name in
			// different VM directories on one datastore, e.g. "[ds1] a/d.vmdk" and "[ds1]
			// b/d.vmdk", collide and need a suffix.
			storagePath = storageRootDir + "/" + storageVmDir + "/" +
					sourcePath.substring(sourcePath.indexOf("/") + 1).trim();

			// A null set is used for the VMX family of files, and the first candidate is taken
			// without any collision check.
			if ( diskStoragePathInUse == null ){
				//vmx/diskIndex storagePath
				break;
			}

			if ( !diskStoragePathInUse.contains( storagePath ) ){
				// Warns once the chosen suffix reaches half the limit, e.g. with a limit of 10 at
				// ".5" or above.
				if ( i >= storagepathDuplicatedLimit / 2 )
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.MUTIPLE_BACKUP_FILES_ON_STORAGE,
							new Object[]{sourcePath});
				break;
			}
			else
				storagePath = null;
		}
		// All candidates in use, or a limit of zero or less, leaves storagePath null and fails.
		if ( storagePath == null ){
			logger.info( String.format( "diskStoragePathInUse: %s", diskStoragePathInUse ) );
			throw new XSBException( "Failed to generate storage path for " + sourcePath );
		}
		return storagePath;
	}

	private VMDKBackupSpec.Storage generateStorageObject(VMDKBackupSpec spec,
			Map<String, String> dsInfo, String vmMoId, String vmxPath, int storagepathDuplicatedLimit) {
		VMDKBackupSpec.Storage storage = new VMDKBackupSpec.Storage();

    	  // storage root dir
    	  // vmx storagePath
    	  // vmxf storagePath
    	  // nvram storagePath

    	  DatastorePath vmDsPath = new DatastorePath(vmxPath);
    	  
    	  // storageVmDir is the VM directory, a dot and the VM's MOR value, e.g. "vm1.m1". The VMX
    	  // storage path sets the root directory through its first segment. VMXF or NVRAM without
    	  // a source path take the VMX path with its extension swapped, e.g. "h/vm1.m1/vm1.vmx"
    	  // becomes "h/vm1.m1/vm1.vmxf".
    	  String vmDir = vmDsPath.getDirName();
    	  String storageVmDir = vmDir + "." + vmMoId;
    	  storage.setStorageVmDir(storageVmDir);

    	  String vmxStoragePath = convertSourcePathToStoragePath(
    			  spec.getVmxPath(), dsInfo, storageVmDir, storagepathDuplicatedLimit, null);
    	  storage.setVmxStoragePath(vmxStoragePath);

    	  // The root is taken from the generated path itself; for VMX no ".N" suffix is ever
    	  // added, since collision checking is off.
    	  String[] vmxStoragePathTokens = vmxStoragePath.split("/");
    	  storage.setStorageRootDir(vmxStoragePathTokens[0]);

    	  String vmxfStoragePath = convertSourcePathToStoragePath(
    			  spec.getVmxfPath(), dsInfo, storageVmDir, storagepathDuplicatedLimit, null);
    	  if (vmxfStoragePath == null) {
    		  // derive vmxf path from vmx path.
    		  vmxfStoragePath = vmxStoragePath.substring(0, vmxStoragePath.lastIndexOf(".")) + ".vmxf";
    	  }
    	  storage.setVmxfStoragePath(vmxfStoragePath);

    	  String nvramStoragePath = convertSourcePathToStoragePath(
    			  spec.getNvramPath(), dsInfo, storageVmDir, storagepathDuplicatedLimit, null);
    	  if (nvramStoragePath == null) {
    		  // derive nvram path from vmx path.
    		  nvramStoragePath = vmxStoragePath.substring(0, vmxStoragePath.lastIndexOf(".")) + ".nvram";
    	  }
    	  storage.setNvramStoragePath(nvramStoragePath);

    	  return storage;
    }

    /**
     * Works in two modes. With no previous result, every path is generated fresh and the result
     * destination gets bracketed VMX/VMXF paths. With a previous result, its storage object is
     * reused so that incremental backups write to the same places, and only disks new since then
     * get generated paths.
     */
    public void addStoragePathsToSpecAndResultDest(VMDKBackupSpec spec,
    		VsphereBackupVmResult.Destination resultDest,
			VsphereBackupVmResult prevBackupResult, Map<String, String> dsInfo, int storagepathDuplicatedLimit) {
		assert(vmxContent != null);
		// update spec with storage
		List<VMDKBackupSpec.Disk> specDisks = spec.getDisks();
		if (prevBackupResult == null) {
			VMDKBackupSpec.Storage storage = generateStorageObject(spec, dsInfo, mor, vmxPath, storagepathDuplicatedLimit);
			spec.setStorage(storage);
			logger.info( String.format( "VM (%s) vmx file storagepath: %s is generated", 
					spec.getSource().getVmName(), storage.getVmxStoragePath() ) );

			String storageVmDir = storage.getStorageVmDir();
			
			Set<String> diskStoragePathInUse = new HashSet<String>();

			for (VMDKBackupSpec.Disk specDisk : specDisks) {
				// convert disk source path to destination storage path
				String sourcePath = specDisk.getSourcePath();
				String storagePath = convertSourcePathToStoragePath(sourcePath, dsInfo, storageVmDir, storagepathDuplicatedLimit, diskStoragePathInUse);
				specDisk.setStoragePath(storagePath);
				if ( !diskStoragePathInUse.add( storagePath ) )
					throw new XSBException( String.format( "storagePath %s (disk %s) already in use", storagePath, specDisk.getSourcePath() )  );

				// The destination keeps the source disk's datastore: source "[ds1] vm1/a.vmdk"
				// with storage path "h/vm1.m1/a.vmdk" becomes "[ds1] h/vm1.m1/a.vmdk".
				DatastorePath srcDsPath = new DatastorePath(sourcePath);
				String destDsName = srcDsPath.getDatastoreName();
				specDisk.setDestinationPath(String.format("[%s] %s", destDsName, storagePath));
			}

			// The VMX destination and the VMX backup path are the same bracketed path on the VMX
			// datastore.
			DatastorePath vmxDsPath = new DatastorePath(spec.getVmxPath());
			String destVmxDsName = vmxDsPath.getDatastoreName();
			String destVmx = String.format("[%s] %s", destVmxDsName, storage.getVmxStoragePath());
			resultDest.setVmx(destVmx);
			resultDest.setVmxBackup(destVmx);

			if (spec.getVmxfPath() != null) {
				DatastorePath vmxfDsPath = new DatastorePath(spec.getVmxfPath());
				String destVmxfDsName = vmxfDsPath.getDatastoreName();
				String destVmxf = String.format("[%s] %s", destVmxfDsName, storage.getVmxfStoragePath());
				resultDest.setVmxf(destVmxf);
				resultDest.setVmxfBackup(destVmxf);
			}
		} else {
			// use previous storage object
			Map<String, Object> prevStorage = prevBackupResult.getStorage();
			// An incremental run cannot go on without the earlier storage layout.
			if (prevStorage == null) {
				throw new XSBException(
						String.format("no storage object found in previous backup result for VM (%s)", name));
			}

			VMDKBackupSpec.Storage storage = new VMDKBackupSpec.Storage();
			storage.setStorageRootDir((String)prevStorage.get("storageRootDir"));
			storage.setStorageVmDir((String)prevStorage.get("storageVmDir"));
			storage.setVmxStoragePath((String)prevStorage.get("vmxStoragePath"));
			storage.setVmxfStoragePath((String)prevStorage.get("vmxfStoragePath"));
			storage.setNvramStoragePath((String)prevStorage.get("nvramStoragePath"));
			logger.info( String.format( "VM (%s) vmx file storagepath: %s", spec.getSource().getVmName(), storage.getVmxStoragePath() ) );
			String storageVmDir = storage.getStorageVmDir();

			// Missing paths are generated without collision checks.
			if (spec.getVmxfPath() != null && storage.getVmxfStoragePath() == null) {
				// for earlier failed backup
				storage.setVmxfStoragePath(convertSourcePathToStoragePath(
	    			  spec.getVmxfPath(), dsInfo, storageVmDir, storagepathDuplicatedLimit, null));
			}
			if (spec.getNvramPath() != null && storage.getNvramStoragePath() == null) {
				// for earlier failed backup
				storage.setNvramStoragePath(convertSourcePathToStoragePath(
	    			  spec.getNvramPath(), dsInfo, storageVmDir, storagepathDuplicatedLimit, null));
			}

			spec.setStorage(storage); // set storage

			// construct map from previous backup result
			Map<String, VsphereBackupDisk> preDisks = new HashMap<String, VsphereBackupDisk>();
			// Previous disks are keyed by source UUID; a spec disk counts as existing only if its
			// UUID was in the previous result.
			if (prevBackupResult.getDisks() != null) {
				List<VsphereBackupDisk> preDiskList = prevBackupResult.getDisks();
				for (VsphereBackupDisk preDisk : preDiskList) {
					preDisks.put(preDisk.getSourceUuid(), preDisk);
				}
			}

			// The paths of all existing disks are collected before any new disk gets one, so a new
			// path cannot take a slot already in use; the final set is stored in the previous
			// storage map under diskStoragePathInUse.
			Set<String> diskStoragePathInUse = new HashSet<String>();
			Set<VMDKBackupSpec.Disk> newDisks = new HashSet<VMDKBackupSpec.Disk>();

			for (VMDKBackupSpec.Disk specDisk : spec.getDisks()) {
				String diskSourceUuid = specDisk.getSourceUuid();
				if (preDisks.get(diskSourceUuid) != null) {
					// have existing disk
					String storagePath = preDisks.get(diskSourceUuid).getStoragePath();
					String destinationPath = preDisks.get(diskSourceUuid).getDestinationPath();
					// gather existing disk storage path to prevent collision of
					// newly created disks which are added to the spec after
					// existing disks
					diskStoragePathInUse.add(storagePath);
					specDisk.setStoragePath(storagePath);
					specDisk.setDestinationPath(destinationPath);
				} else {
					// have new disk
					newDisks.add(specDisk);
				}
			}

			// New disks come from a HashSet, so the order in which they take collision suffixes is
			// not the spec order.
			for (VMDKBackupSpec.Disk specDisk : newDisks) {
				// convert disk source path to destination storage path
				String storagePath = convertSourcePathToStoragePath(
						specDisk.getSourcePath(), dsInfo, storageVmDir, storagepathDuplicatedLimit, diskStoragePathInUse);
				if ( !diskStoragePathInUse.add( storagePath ) )
					throw new XSBException( String.format( "storagePath %s (disk %s) already in use", storagePath, specDisk.getSourcePath() )  );

				DatastorePath srcDsPath = new DatastorePath(specDisk.getSourcePath());
				String destDsName = srcDsPath.getDatastoreName();
				String destinationPath = String.format("[%s] %s", destDsName, storagePath);
				specDisk.setStoragePath(storagePath);
				specDisk.setDestinationPath(destinationPath);
			}
			// keep the disk storage paths in use with the previous storage object
			prevBackupResult.getStorage().put( "diskStoragePathInUse", diskStoragePathInUse );
		}
    }

	/**
	 * Builds a map from each file's source reference (bare file name or /vmfs/volumes path) to its
	 * storage location, then rewrites the VMX with it and puts the new bytes into the spec. The
	 * spec must already hold storage paths from addStoragePathsToSpecAndResultDest.
	 */
	public void updateVmContentWithStoragePath(VMDKBackupSpec spec, Map<String, String> dsInfo) {
		assert(vmxContent != null);
		// construct key-value where key is the source path and value is target storage path
		Map<String, String> diskStoragePathMap = new HashMap<String, String>();

		DatastorePath vmDsPath = new DatastorePath(vmxPath);
		String vmDsName = vmDsPath.getDatastoreName();
		String vmDirName = vmDsPath.getDirName();
		String storageRootDir = spec.getStorage().getStorageRootDir();
		String storageVmDir = spec.getStorage().getStorageVmDir();
		// Storage paths under this prefix become relative to the VM storage directory; all others
		// become /vmfs/volumes paths.
		String storageVmPath = storageRootDir + "/" + storageVmDir;

		String vmxfStoragePath = spec.getStorage().getVmxfStoragePath();
		if (spec.getVmxfPath() != null && !spec.getVmxfPath().isEmpty()) {
			DatastorePath dsPath = new DatastorePath(spec.getVmxfPath());

			String key; // source path
			if (dsPath.getDatastoreName().equals(vmDsName)) {
				// vmxf is on same datastore, so just use the file name
				key = dsPath.getFileName();
			} else {
				// get datastore id/volume name form dsInfo for path conversion
				String dsName = dsPath.getDatastoreName();
				String dsKey = dsInfo.get(dsName);
				if (dsKey == null) {
					throw new XSBException("No datastore info found for dsName: " + dsName);
				}
				key = String.format("/vmfs/volumes/%s/%s/%s", dsKey, dsPath.getDirName(), dsPath.getFileName());
			}

			String value;
			// Example: with storageVmPath "h/vm1.m1", the path "h/vm1.m1/vm1.vmxf" gives
			// "vm1.vmxf", while "h.1/vm1.m1/vm1.vmxf" does not match, so its first segment loses
			// ".1" and the value becomes "/vmfs/volumes/h/h.1/vm1.m1/vm1.vmxf".
			if (vmxfStoragePath.startsWith(storageVmPath)) {
				value = vmxfStoragePath.substring(storageVmPath.length() + 1);
			} else {
				// get datastore name or volume id form dsInfo for path conversion
				String storageDsKey = vmxfStoragePath.substring(0, vmxfStoragePath.indexOf("/"));
				if ( storageDsKey.contains(".") )
					storageDsKey = storageDsKey.substring( 0, storageDsKey.indexOf(".") );
				value = String.format("/vmfs/volumes/%s/%s", storageDsKey, vmxfStoragePath);
			}

			diskStoragePathMap.put(key, value);
		} else if (vmxfStoragePath != null) {
			// file the key and value using the vmxf file name
			String vmxfFileName = vmxfStoragePath.substring(storageVmPath.length() + 1);
			// With no source VMXF path but a storage path set, the file name under storageVmPath
			// maps to itself.
			diskStoragePathMap.put(vmxfFileName, vmxfFileName);
		}

		// Same key and value scheme as the VMXF above, for the NVRAM file.
		String nvramStoragePath = spec.getStorage().getNvramStoragePath();
		if (spec.getNvramPath() != null && !spec.getNvramPath().isEmpty()) {
			DatastorePath dsPath = new DatastorePath(spec.getNvramPath());

			String key; // source path
			if (dsPath.getDatastoreName().equals(vmDsName)) {
				// nvram is on same datastore, so just use the file name
				key = dsPath.getFileName();
			} else {
				// get datastore id/volume name form dsInfo for path conversion
				String dsName = dsPath.getDatastoreName();
				String dsKey = dsInfo.get(dsName);
				if (dsKey == null) {
					throw new XSBException("No datastore info found for dsName: " + dsName);
				}
				key = String.format("/vmfs/volumes/%s/%s/%s", dsKey, dsPath.getDirName(), dsPath.getFileName());
			}

			String value;
			if (nvramStoragePath.startsWith(storageVmPath)) {
				value = nvramStoragePath.substring(storageVmPath.length() + 1);
			} else {
				// get datastore name or volume id form dsInfo for path conversion
				String storageDsKey = nvramStoragePath.substring(0, nvramStoragePath.indexOf("/"));
				if ( storageDsKey.contains(".") )
					storageDsKey = storageDsKey.substring( 0, storageDsKey.indexOf(".") );
				value = String.format("/vmfs/volumes/%s/%s", storageDsKey, nvramStoragePath);
			}

			diskStoragePathMap.put(key, value);
		} else if (nvramStoragePath != null) {
			// file the key and value using the nvram file name
			String nvramFileName = nvramStoragePath.substring(storageVmPath.length() + 1);
			diskStoragePathMap.put(nvramFileName, nvramFileName);
		}

		// Disks get one of three key forms: a bare file name when on the VMX datastore and
		// directory; a /vmfs/volumes path plus a short dir/file alias when on the VMX datastore
		// but in another directory; and only the /vmfs/volumes path on other datastores.
		for (VMDKBackupSpec.Disk specDisk : spec.getDisks()) {
			DatastorePath diskDsPath = new DatastorePath(specDisk.getSourcePath());

			String keyShortFormat = null; 
			String key; // source path

			String diskDsName = diskDsPath.getDatastoreName();
			String diskDirName = diskDsPath.getDirName();
			
			if (diskDsName.equals(vmDsName) && diskDirName.equals(vmDirName)) {
				// use file name for disk on the same datastore and dir as vmx
				// vdiskPath: [datastore] file-name
				key = diskDsPath.getFileName();
			} else if (diskDsName.equals(vmDsName)) {
				// [datastore_name]/dirname/vdiskFileName
				String dsKey = dsInfo.get(diskDsName);
				if (dsKey == null) {
					throw new XSBException("No datastore info found for disk dsName: " + diskDsName);
				}
				key = String.format("/vmfs/volumes/%s/%s/%s", dsKey, diskDirName, diskDsPath.getFileName());
				// also add the short form of the path
				keyShortFormat =  diskDirName.substring( diskDirName.indexOf( "/" ) + 1 ) + "/" + diskDsPath.getFileName();
			} else {
				// get datastore name form dsInfo for path conversion
				String dsKey = dsInfo.get(diskDsName);
				if (dsKey == null) {
					throw new XSBException("No datastore info found for disk dsName: " + diskDsName);
				}
				key = String.format("/vmfs/volumes/%s/%s/%s", dsKey, diskDirName, diskDsPath.getFileName());
			}

			String storagePath = specDisk.getStoragePath();
			String value;
			if (storagePath.startsWith(storageVmPath)) {
				// destPath: [datastore] storageRootDir/....
				// convert to: storageVmDir/...
				value = storagePath.substring(storageVmPath.length() + 1);
			} else {
				// get datastore name or volume id form dsInfo for path conversion
				String storageDsKey = storagePath.substring(0, storagePath.indexOf("/"));
				// Strips a ".N" collision suffix from the root, e.g. "h.2" becomes "h", so the
				// /vmfs/volumes segment is the unsuffixed hash.
				if ( storageDsKey.contains(".") )
					storageDsKey = storageDsKey.substring( 0, storageDsKey.lastIndexOf(".") );
				value = String.format("/vmfs/volumes/%s/%s", storageDsKey, storagePath);
			}

			diskStoragePathMap.put(key, value);
			if ( keyShortFormat != null )
				diskStoragePathMap.put( keyShortFormat, value );
		}

		// The VMX is rewritten in place, so a later call starts from the content that is already
		// rewritten.
		vmxContent.updateForBackupStoragePath(diskStoragePathMap);
		spec.setVmxData(vmxContent.getData());
	}

	/**
	 * Builds only connection details and VM identity for a restore spec: server (optionally
	 * resolved through getServerForBackup), port, user, encrypted password, thumbprint, the
	 * snapshot id when a snapshot exists, and the group id.
	 */
	public void updateProxySpecRestore(VMDKBackupSpec spec, boolean isResolveVcenterHost) {
		VMDKBackupSpec.VM source = new VMDKBackupSpec.VM();
		source.setServer(isResolveVcenterHost ? 
    			VsphereProviderUtils.getServerForBackup(vClient.getHostname()) : vClient.getHostname());
		String serverPort = vClient.getPort();
		if (serverPort != null) {
			// A non-numeric port throws NumberFormatException.
			source.setServerPort(Integer.parseInt(serverPort));
		}
		source.setUsername(vClient.getUsername());
		String encyptedPassword = AESSimple.encrypt(encKey, vClient.getPassword());
		// The thumbprint is read from the live connection's web-service client, cast to WSClient.
		source.setServerThumbPrint(((WSClient)sdkVm.getServerConnection().getVimService().getWsc()).getServerThumbprint());
		source.setPassword(encyptedPassword);

		source.setEsxVersion(esxVersion);
		source.setVmMoId(mor);
		source.setVmName(name);
		source.setVmUuid(vmId);
		source.setSnapshotId(snapshot == null ? null : snapshot.getMOR().getVal());
		source.setSsl(vClient.isSsl());
		spec.setSource(source);
		spec.setGroupId(groupId);
	}

    /**
     * Builds the full backup spec in order: source connection data as in updateProxySpecRestore,
     * then one spec disk per VM disk with its previous change id, then the rewritten VMX and any
     * VMXF or NVRAM, and last the reuse of paths from the previous backup. Needs
     * downloadVmxContent, and for non-templates a snapshot, since their disks are read from it.
     */
    public void updateProxySpec(VMDKBackupSpec spec,
    		VsphereBackupVmResult previousBackup, Map<String, String> dsInfo,
    		boolean baseBackup, boolean isResolveVcenterHost, Map<String, String> storageInfo) {
    	assert(vmxContent != null);

    	VMDKBackupSpec.VM source = new VMDKBackupSpec.VM();
    	source.setServer(isResolveVcenterHost ? 
    			VsphereProviderUtils.getServerForBackup(vClient.getHostname()) : vClient.getHostname());
    	String serverPort = vClient.getPort();
    	if (serverPort != null) {
    		source.setServerPort(Integer.parseInt(serverPort));
    	}

    	source.setUsername(vClient.getUsername());
    	String encyptedPassword = AESSimple.encrypt(encKey, vClient.getPassword());
    	source.setServerThumbPrint(((WSClient)sdkVm.getServerConnection().getVimService().getWsc()).getServerThumbprint());
    	source.setPassword(encyptedPassword);

    	source.setEsxVersion(esxVersion);
    	source.setVmMoId(mor);
    	source.setVmName(name);
    	source.setVmUuid(vmId);
    	source.setSnapshotId(snapshot == null ? null : snapshot.getMOR().getVal());
        source.setSsl(vClient.isSsl());

        spec.setSource(source);
        spec.setGroupId(groupId);

        Map<String, VsphereBackupDisk> preDisks = new HashMap<String, VsphereBackupDisk>();
		if (previousBackup != null && previousBackup.getDisks() != null) {
			List<VsphereBackupDisk> preDiskList = previousBackup.getDisks();
			for (VsphereBackupDisk preDisk : preDiskList) {
				preDisks.put(preDisk.getSourceUuid(), preDisk);
			}
		}

        // Templates have no snapshot here, so their live disks are used.
        Map<String, vDiskInfo> srcDisks;
		if (isTemplate) {
			srcDisks = getDisks(false); // do not print warning message for disks
		} else {
			srcDisks = getSnapshotDisks(false); // do not print warning message for disks
		}

		Map<String, String> dsIdsByNames = VadpUtil.getDatastoreIdsByNames(datastores);
    	List<VMDKBackupSpec.Disk> disks = new ArrayList<VMDKBackupSpec.Disk>();
    	for (Map.Entry<String, vDiskInfo> entry : srcDisks.entrySet()) {
    		vDiskInfo vdisk = entry.getValue();
    	    int deviceKey = vdisk.getKey();
    	    // Disks are matched to the previous backup by UUID; an unmatched disk in an
    	    // incremental run is logged as new.
    	    VsphereBackupDisk preDisk = preDisks.get(vdisk.getUuid());
    		if (previousBackup != null && preDisk == null) {
    			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
    					LogMessages.DETECTED_NEW_DISK_VM,
    					new Object[]{vdisk.getPath(), name});
    		}
    		// check disk-Migration
    		boolean isDiskMigrated = false;
    		// Migration is checked only when groupId is null; with a group id a moved disk is not
    		// forced to a full backup by this check.
    		if (preDisk != null) {
    			if ( groupId == null )
    				isDiskMigrated = diskMigrated(preDisk, vdisk);
    		}
    	    // check CBT Reset
    		String changedId = "";
    	    // The change id is "*" (full) for a base backup, a template, a migrated disk or a CBT
    	    // reset, and otherwise the previous disk's change id. A disk with no previous record
    	    // in a non-base run keeps the empty string. Because of the short-circuit, isCbtReset
    	    // and its warnings run only when the earlier conditions are false.
    	    if (baseBackup || isTemplate || isDiskMigrated ||
    	    		(preDisk != null && isCbtReset(preDisk, vdisk))) {
    	    	changedId = "*"; // full backup (changedId: *)
    	    } else if (preDisk != null) {
    	    	// incremental backup (changeId: <change_id>)
    	    	changedId = preDisk.getChangeId();
    	    }
    	    
    	    VMDKBackupSpec.Disk disk =
    	    		getDiskBackupInfo(vdisk, deviceKey, changedId);

    	    logger.info(
    	    		String.format("VM (%s) Disk (%s) prevChangeId (%s)",
    	    				name, disk.getSourcePath(), disk.getPrevChangeId()));

    	    // For incremental disks with no migration and no group id, the source path is switched
    	    // to the previous destination path moved onto the disk's current datastore.
    	    if  (preDisk != null && !isDiskMigrated && groupId == null) {
    	    	// set source path for incremental backup
    	    	String dstPath = preDisk.getDestinationPath();
    	    	if (!VadpUtil.emptyString(dstPath)) {
    	    		DatastorePath dstDatastorePath = new DatastorePath(dstPath);
    	    		DatastorePath srcDatastorePath = new DatastorePath(disk.getSourcePath());
    	    		String currDatastore = srcDatastorePath.getDatastoreName();
    	    		String newDiskPath =
    	    				dstDatastorePath.getPathWithDifferentDatastore(currDatastore);
    	    		disk.setSourcePath(newDiskPath);
    	    	}
    	    }

    	    disks.add(disk);
    	}
    	spec.setDisks(disks);
    	spec.setHardwareVersion(vmxContent.getHardwareVersion());
    	spec.setVmxPath(vmxPath);

    	// getDiskPathMap targets the VM's own VMX path here, mapping live disk names to the spec
    	// disks' source paths, and updateForBackup applies the result to the VMX content.
    	Map<String, String> vdiskBasePathMap = getDiskPathMap(
    			spec.getVmxPath(), disks, dsIdsByNames);
    	vmxContent.updateForBackup(vdiskBasePathMap);
    	spec.setVmxData(vmxContent.getData());
    	// VMXF and NVRAM enter the spec only if their bytes were downloaded.
    	if (vmxfData != null) {
    		spec.setVmxfData(vmxfData);
    		spec.setVmxfPath(vmxfPath);
    	}
    	if (nvramData != null) {
    		spec.setNvramData(nvramData);
    		spec.setNvramPath(nvramPath);
    	}

    	// Runs last, so the reused VMX, NVRAM and VMXF paths override the ones set above.
    	if (previousBackup != null) {
    		// reuse paths of previous backup
    		usePreviousBackupPaths(spec, previousBackup);
    	}
    }

	/**
	 * Does nothing when the VM has no NVRAM path; otherwise fetches through the VM's host using
	 * dcPath, so updateBackupResult must have run first.
	 */
	public void downloadNvramContent() {
		if (nvramPath == null) {
			return;
		}

		logger.info(String.format("Downloading nvram file (%s)", nvramPath));
		nvramData = VsphereProviderUtils.downloadDatastoreFile(vClient, 
				dcPath, hostName, nvramPath, encodeUrlTwice);
	}

	public void downloadVmxfContent() {
		if (vmxfPath == null) {
			return;
		}

		logger.info(String.format("Downloading VMXF file (%s)", vmxfPath));
		vmxfData = VsphereProviderUtils.downloadDatastoreFile(vClient, 
				dcPath, hostName, vmxfPath, encodeUrlTwice);
	}

	/**
	 * Unlike the other downloads there is no null check; the bytes are parsed at once into the
	 * VmxContent that the later spec methods need.
	 */
	public void downloadVmxContent() {
		logger.info(String.format("Downloading VMX file (%s)", vmxPath));
		byte[] data = VsphereProviderUtils.downloadDatastoreFile(vClient, 
				dcPath, hostName, vmxPath, encodeUrlTwice);
		vmxContent = new VmxContent(data);
	}	

	/**
	 * Returns null when no manifest path is found for the VM and snapshot; otherwise returns the
	 * path given back by the download.
	 */
	public String downloadManifestFile() {
		String srcPath = VsphereProviderUtils.getBackupManifest(sdkVm, snapshot);
		if (srcPath == null) {
			return null;
		}

		logger.info(String.format("Downloading backup manifest file (%s)", srcPath));
		String destPath = VsphereProviderUtils.downloadBackupManifestFile(vClient, 
				dcPath, hostName, srcPath, encodeUrlTwice);
		return destPath;
	}

	/**
	 * Finds the proxy VM by matching the proxy's MAC addresses against the datacenter's VM MAC
	 * lists; the first proxy MAC found anywhere decides. On a match the UUID is stored and
	 * sourceVmOnSameManagementServer is set to true. MACs are read from the field while the
	 * results go into the argument, which is the same map in the only caller.
	 */
	private void updateProxyInfoWithLiveData(Map<String, Object> proxyInfo) {
		Map<String, List<String> > vmsMacAddresses =
				vmProvider.getDatacenterVmsMacAddresses(vClient, datacenter);

		String proxyVmUuid = null;
		List<String> proxyMacs;
		// Accepts the MAC list as a List or a Set; any other type is logged and nothing is stored.
		Object proxyMacAddresses = this.proxyInfo.get("macAddresses");
		if (proxyMacAddresses instanceof List) {
			proxyMacs = (List<String>)proxyMacAddresses;
		} else if (proxyMacAddresses instanceof Set) {
			Set<String> proxyMacsSet = (Set<String>)proxyMacAddresses;
			proxyMacs = new ArrayList<String>();
			proxyMacs.addAll(proxyMacsSet);
		} else {
			logger.info(String.format("Unhandled proxyMacAddress type: %s", proxyMacAddresses.getClass().getName()));
			return;
		}

		for (String proxyMac : proxyMacs) {
			for (Map.Entry<String, List<String> > entry : vmsMacAddresses.entrySet()) {
				if (entry.getValue().contains(proxyMac)) {
					proxyVmUuid = entry.getKey();
					break;
				}
			}

			if (proxyVmUuid != null) {
				break;
			}
		}

		if (proxyVmUuid != null) {
			proxyInfo.put("vmUuid", proxyVmUuid);
			proxyInfo.put("sourceVmOnSameManagementServer", true);
		}
	}

	/**
	 * Any exception from the detach logic is logged and reported as no disk detached, so
	 * createSnapshot goes on.
	 */
	public boolean detachProxyHotaddDisks() {
		try{
			return detachProxyHotaddDisksInternal();
		}catch(Exception e){
			logger.info( "", e);
			return false;
		}
	}

	/**
	 * Checks in order: proxy info present, hotadd among the selected transport modes when they are
	 * given, proxy not physical, MACs known, proxy VM UUID known or found, proxy not the VM
	 * itself. A failed check returns false with nothing detached; otherwise each of the VM's disks
	 * is detached from the proxy VM, and true means at least one was.
	 */
	private boolean detachProxyHotaddDisksInternal() {
		boolean diskDetached = false;
		int diskDetachedCount = 0;
		if (proxyInfo == null) {
			// no proxy information, cannot detect if needed to detach disks
			logger.info(String.format("unable to detect if needed to detach disks from proxy (%s) for VM (%s): proxy is added after backup started",
					proxyIpAddr, getName()));
			return false;
		}

		logger.info(String.format("detaching disks from proxy (%s) for VM (%s)",
				proxyInfo.get("displayName"), getName()));

		// A missing transport mode list does not block detaching; only a list without "hotadd" in
		// any case does.
		if (proxyInfo.get("selectedTransportModes") != null) {
			String selectedTransportModes = (String) proxyInfo.get("selectedTransportModes");
			if (!selectedTransportModes.toLowerCase(Locale.ENGLISH).contains("hotadd")) {
				logger.info(String.format("skip the attempt to detach disks from proxy (%s) for VM (%s): no hotadd in transport modes list",
						proxyIpAddr, getName()));
				return false;
			}
		}

		if ((proxyInfo.get("physical") != null) && ( (Boolean)proxyInfo.get("physical") ))  {
			logger.info( String.format("proxy (%s) is physical therefore no hotadd attached disk for VM (%s)",
					proxyIpAddr, getName()));
			return false;
		}

		if (proxyInfo.get("macAddresses") == null) {
			// no proxy MAC addresses, cannot detect if needed to detach disks
			logger.info(String.format("unable to detect if needed to detach disks from proxy (%s) for VM (%s): proxy is enabled after backup started",
					proxyInfo.get("displayName"), getName()));
			return false;
		}

		String proxyVmUuid = (String) proxyInfo.get("vmUuid");
		if (proxyVmUuid == null) {
			logger.info(String.format("No vmUuid found in proxyInfo: %s",
					proxyInfo.get("displayName")));
			updateProxyInfoWithLiveData(proxyInfo);
			proxyVmUuid = (String) proxyInfo.get("vmUuid");
			if (proxyVmUuid == null) {
				logger.info(String.format("Proxy %s is not in same datacenter as VM (%s)",
						proxyInfo.get("displayName"), getName()));
				return false;
			}
		}

		// A proxy that is backing itself up would have its own disks detached, so it is skipped.
		if (proxyVmUuid.equals( vmId ) ) {
			logger.info( String.format( "No attempt to detech disks. Proxy %s is backing itself", 
					proxyInfo.get("displayName") ));
			return false;
		}

		VirtualMachine proxyVm = vmProvider.findVmById(vClient, proxyVmUuid);

		List<VsphereVdisk> vDisks = vmProvider.getVirtualDisks(vClient, vmId);
		for (VsphereVdisk vdisk : vDisks) {
			String vdiskUuid = (String)vdisk.getBacking().get("uuid");
			try {
				// Each disk is tried on its own; a failure is logged and the remaining disks are
				// still tried, and each returned count is added to the total.
				int count = vmProvider.detachVdiskFromVmWithRetry(vClient, proxyVm, vdiskUuid, true);
				if (count > 0) {
					diskDetached = true;
					diskDetachedCount += count;
				}
			} catch (Exception e) {
				String msg = String.format("Failed to detach disk(s) (uuid: %s) from proxy (%s(%s)) for VM (%s)",
						vdiskUuid, proxyInfo.get("displayName"), proxyIpAddr, getName());
				logger.info(msg, e);
			}
		}

		logger.info(String.format("Detached %s disks from proxy (%s) for VM (%s)",
				diskDetachedCount, proxyInfo.get("displayName"), getName()));
		return diskDetached;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Format "<uuid>:<instanceUuid>", built in init.
	 */
	public String getUniqueId() {
		return uniqueId;
	}

	public String getVsphereId() {
		return vClient.getVsphereId();
	}
}
