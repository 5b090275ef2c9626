/*
 * Catalogs the virtual machines of one ESX host, then their virtual disks and snapshots,
 * persisting each batch under the session's catalog provider id. catalogProviderObject fetches the
 * VMs, tags them with storage vendors from the task's DATASTORE_STORAGE_VENDORS map and persists
 * them. Only when at least one VM came back does it run catalogVDisks and then catalogVsnapshots.
 * Each phase publishes an in-progress status and a completed-with-count status, and appends a
 * CatalogingStats holding API time, persist time and count. Fetch failures are logged and set
 * TASK_STATUS_PARTIAL instead of aborting the run.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.mo.HostSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmwareVMsCatalog implements VmwareObjects {

	private final static Logger logger = LoggerFactory.getLogger(VmwareVMsCatalog.class);

	private final static String PROVIDER_OBJECT_NAME = "VmwareVM";
	private final static String PROVIDER_OBJECT_VMS = "Virtual machines";
	private final static String PROVIDER_OBJECT_VIRTUAL_DISKS = "Virtual disks";
	private final static String PROVIDER_OBJECT_VM_SNAPSHOTS = "Virtual machine snapshots";

	private VsphereClient vClient;
	private VmwareCatalogProviderContext vCatProvider;
	private EnumMessageSource messageSource;
	private VsphereSession session;
	private HostSystem esxhost;
	private CatalogStatusUpdater statusUpdater;
	/**
	 * Gets up to three entries per run, for VMs, disks and snapshots; it is never cleared, so a
	 * second call on the same instance returns the earlier entries too.
	 */
	private List<CatalogingStats> objStats = new ArrayList<CatalogingStats> (3);
	private TaskContext taskContext;

	public VmwareVMsCatalog(VsphereClient client, VsphereSession session, VmwareCatalogProviderContext catProv, EnumMessageSource msg, HostSystem host, CatalogStatusUpdater statusUpdater) {
		this.vClient = client;
		this.session = session;
		this.vCatProvider = catProv;
		this.messageSource = msg;
		this.esxhost = host;
		this.statusUpdater = statusUpdater;
		this.taskContext = statusUpdater.getTaskContext();
	}

	/**
	 * Works per VM, skipping unconnected VMs without logging. A cancellation returns early, so
	 * neither the completed status nor the snapshot stats entry is recorded.
	 */
	private void catalogVsnapshots(VsphereProvCtx ctx, VsphereVM[] vms) {
		long apiTime = 0;
		long catTime = 0;
		double nObjects = 0.0; 

		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus (PROVIDER_OBJECT_VM_SNAPSHOTS, status);
		statusUpdater.sendStatusUpdate();
		for (VsphereVM vm : vms) {
			if (!isVmInConnectedState(vm)) {
				// Not trying to catalog vsnapshots if VM is not connected
				continue;
			}
			TaskContext taskContext = statusUpdater.getTaskContext ();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING,
						new Object[]{esxhost.getName()});
				logger.info(message);
				return;
			}
			long apistartTime = System.currentTimeMillis();
			VsphereVsnapShot[] results = null;

			try {
				results = vClient.getVSnapshot(ctx, vm.getConfig().getUuid());	
			} catch (Exception e) {
				logger.error (messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_VSNAPSHOTS,
						new Object[]{vm.getName(), vm.getEsxServer(),  e.getMessage()})); 
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			}
			// Time spent on a failed call is still counted as API time.
			apiTime += (System.currentTimeMillis() - apistartTime);

			// Only a failed call leaves results null; an empty array is still passed to
			// persistProviderObjects.
			if (results != null) {
				nObjects += results.length;
				for (VsphereVsnapShot vs : results) {
					// Each snapshot is stamped with this host's name before it is persisted.
					vs.setEsxServer(esxhost.getName());
				}

				long catTimeStart = System.currentTimeMillis();
				vCatProvider.persistProviderObjects((CatalogProviderId) ((VsphereSessionImpl)this.session).getCatProvId(), (DTOProviderBase[]) results);
				catTime += (System.currentTimeMillis() - catTimeStart);
			}
		}

		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[]{nObjects});
		statusUpdater.setStatus (PROVIDER_OBJECT_VM_SNAPSHOTS, status);
		statusUpdater.sendStatusUpdate();

		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_VM_SNAPSHOTS);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(nObjects);
		this.objStats.add(objStat);
	}

	/**
	 * Same flow as catalogVsnapshots, except that each skipped disconnected VM is logged as a
	 * warning.
	 */
	private void catalogVDisks(VsphereProvCtx ctx, VsphereVM[] vms) {
		long apiTime = 0;
		long catTime = 0;
		double nObjects = 0.0; 

		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus (PROVIDER_OBJECT_VIRTUAL_DISKS, status);
		statusUpdater.sendStatusUpdate();
		for (VsphereVM vm : vms) {
			if (!isVmInConnectedState(vm)) {
				// Not trying to catalog vdisks if VM is disconnected.
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIPPING_DISCONNECTED_VM,
						new Object[]{vm.getName()});
				logger.warn(message);
				continue;
			}

			TaskContext taskContext = statusUpdater.getTaskContext ();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING,
						new Object[]{esxhost.getName()});
				logger.info(message);
				return;
			}
			long apistartTime = System.currentTimeMillis();
			VsphereVDisk[] results = null;

			try {
				results = vClient.getVDisks(ctx, vm.getConfig().getUuid());
			} catch (Exception e) {
				logger.error (messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_VDISKS,
						new Object[]{vm.getName(), vm.getEsxServer(),  e.getMessage()})); 
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			}
			apiTime += (System.currentTimeMillis() - apistartTime);

			if (results != null) {
				nObjects += results.length;
				for (VsphereVDisk vs : results) {
					vs.setEsxServer(esxhost.getName());
				}

				long catTimeStart = System.currentTimeMillis();
				vCatProvider.persistProviderObjects((CatalogProviderId) ((VsphereSessionImpl)this.session).getCatProvId(), (DTOProviderBase[]) results);
				catTime += (System.currentTimeMillis() - catTimeStart);
			}
		}

		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[]{nObjects});
		statusUpdater.setStatus (PROVIDER_OBJECT_VIRTUAL_DISKS, status);
		statusUpdater.sendStatusUpdate();

		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_VIRTUAL_DISKS);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(nObjects);
		this.objStats.add(objStat);
	}

	/**
	 * Check if VM is in connected state, possible state vals: invalid, connected.  disconnected, orphaned
	 * @param vm VsphereVM object
	 *
	 * @return true if VM is in connected state otherwise false
	 */
	private boolean isVmInConnectedState(VsphereVM vm) {
		if (vm == null) return false; 

		VirtualMachineRuntimeInfo runTimeInfo = vm.getRunTimeInfo();
		if (runTimeInfo == null) return false;

		VirtualMachineConnectionState connState = runTimeInfo.getConnectionState(); 
		// A null state also yields false, as does any state other than connected.
		if (connState != null && connState == VirtualMachineConnectionState.connected) {
			return true;
		}

		return false;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject () {
		// This context carries extended info and is reused by the disk and snapshot phases.
		VsphereProvCtx ctx = new VsphereProvCtx(this.session);
		ctx.setExtendedInfo(true);

		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus (PROVIDER_OBJECT_VMS, status);
		statusUpdater.sendStatusUpdate();

		long apistartTime = System.currentTimeMillis();
		VsphereVM[] vms = null;
		try {
			vms = vClient.getVMs(ctx, this.esxhost);
		} catch (Exception e) {
			logger.error (messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_VMS,
					new Object[]{esxhost.getName(),  e.getMessage()})); 
			taskContext.setProperty("TASK_STATUS_PARTIAL", true);
		}
		long apiTime = (System.currentTimeMillis() - apistartTime);

		// Runs before persisting, so the vendor tags are already set on the VM objects that get
		// stored.
		updateStorageVendors(vms);

		String host = "";
		String esxServer = "";
		double nObjects = 0.0; 
		long catTime = 0;		
		if (vms != null && vms.length > 0) {
			// Host and ESX server names come from the first VM only and appear only in the final
			// log line.
			host = vms[0].getHost();
			esxServer = vms[0].getEsxServer();
			nObjects = vms.length; 

			long catTimeStart = System.currentTimeMillis();
			vCatProvider.persistProviderObjects((CatalogProviderId) ((VsphereSessionImpl)this.session).getCatProvId(), (DTOProviderBase[]) vms);
			catTime = (System.currentTimeMillis() - catTimeStart);
		}


		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[]{nObjects});
		statusUpdater.setStatus (PROVIDER_OBJECT_VMS, status);
		statusUpdater.sendStatusUpdate();

		// Add statistics to the list for later use.		
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_VMS);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(nObjects);
		this.objStats.add(objStat);

		// Disks are cataloged before snapshots; with no VMs, only the VM stats entry is returned.
		if (vms != null && vms.length > 0) {
			catalogVDisks (ctx, vms); 
			catalogVsnapshots(ctx, vms);
		}
		logger.info (messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[]{"VmwareVMs", host, nObjects, apiTime, catTime, esxServer}));
		return this.objStats;
	}

	/**
	 * Each VM gets the union of the vendors of its datastores. A VM with no datastore keys, a key
	 * missing from the map, or a key mapped to an empty set contributes UNKNOWN. For example,
	 * datastore A mapped to {NETAPP} plus datastore B missing gives {NETAPP, UNKNOWN}, which is
	 * not flagged as NetApp.
	 */
	private void updateStorageVendors(VsphereVM[] vms) {
		if (vms == null) {
			return;
		}
		Map<String,Set<String>> datastoreStorageVendors = (Map<String, Set<String>>) statusUpdater.getTaskContext().getProperty("DATASTORE_STORAGE_VENDORS");
		if (datastoreStorageVendors == null) {
			// Without the map the method returns and no VM gets vendor tags.
			return;
		}
		
		for (VsphereVM vm : vms) {
			Set<String> storageVendors = new HashSet<>();
			String[] datastorePks = vm.getDataStorePks();
			if (datastorePks == null) {
				storageVendors.add("UNKNOWN");
			} else {
				for (String datastorePk : datastorePks) {
					Set<String> vendors = datastoreStorageVendors.get(datastorePk);
					if (vendors == null) {
						vendors =  new HashSet<>();
					}
					if (vendors.size() == 0) {
						// When the map holds an empty set for this key, UNKNOWN is added to that
						// shared set itself.
						vendors.add("UNKNOWN");
					}
					storageVendors.addAll (vendors);
				}				
			}
			vm.setStorageVendors(storageVendors);
			
			// Only a vendor set of exactly {NETAPP} marks the VM as on NetApp storage; the flag is
			// never reset to false here.
			if (storageVendors.size() == 1 && storageVendors.contains("NETAPP")){
				vm.setOnNetappStorage(true);
			}
		}
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
