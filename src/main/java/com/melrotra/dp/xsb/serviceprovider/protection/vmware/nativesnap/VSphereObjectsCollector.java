/*
 * Gathers the vSphere objects a protection task needs: the datastores each VM uses, the storage
 * details behind those datastores, and each VM's virtual disks. Every public method walks a map
 * keyed by vCenter URL and opens one session per URL. It works through that URL's VMs or
 * datastores, then destroys the session. Results are attached in place to the SourceVmInfo and
 * DatastoreInfo objects passed in, and are also returned as per-URL maps. Failures for a single VM
 * or datastore are logged and skipped. For VMs unchanged since the last successful job, datastore
 * MORs can be read from the job's catalog provider instead of the live site.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VSphereVms;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.VsphereNode;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A Helper Class for getting all VSphere objects needed for a protection task
 */
@Component
@Scope("prototype")
public class VSphereObjectsCollector {

	private static final Logger logger = LoggerFactory.getLogger(VSphereObjectsCollector.class);

	@Autowired
	private VsphereClient vsphereClient;

	@Autowired
	private EnumMessageSource messageSource;


	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private ProtectionUtils protectionUtils;
	@Autowired
	private VmwareNetappProtectionProviderUtils utils;

	/**
	 * When true, unchanged VMs take their datastore MORs from the catalog of the last successful
	 * job rather than from a live vSphere query.
	 */
	@Autowired
	@Value("${protection.protectionprovider.cachedObjectUsage.enable}")
	private boolean isCachedObjectUsageEnabled;

	/**
	 * Forwards the updater to messageUtils, so the begin and end messages of each collection phase
	 * below go to this task's status.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * For each URL, resolves every VM's datastores, drops read-only ones when skipReadOnlyDS is
	 * set, and links each VM to its datastores through addToDatastores. Equal datastores within
	 * one URL collapse to a single shared DatastoreInfo. The result maps each URL to its unique
	 * datastores.
	 */
	public Map<String, Set<SourceVmInfo.DatastoreInfo>> getVmDatastores(Map<String, Set<SourceVmInfo>> vmsToBackup, UserContext userId,
			boolean skipReadOnlyDS, TaskContext taskContext) {
		
		messageUtils.findDatastoresBeginMessages();
		
		// Each DatastoreInfo is stored as both key and value, so an equal but newer instance can
		// be used to look up and reuse the first stored one; a plain Set can't hand back its
		// stored element.
		Map<String, Map<SourceVmInfo.DatastoreInfo, SourceVmInfo.DatastoreInfo>> datastores = new HashMap<>();

		for (Entry<String, Set<SourceVmInfo>> entry : vmsToBackup.entrySet()) {

			String vSphereURL = entry.getKey();

			// The cache is rebuilt for each URL, since a MOR string only identifies a datastore
			// within one vCenter. Two VMs on the same datastore cost one getDatastore call.
			Map<String, VsphereDatastore> dsCache = new HashMap<>();

			// Connecting happens outside the try blocks, so a failure here leaves the method and
			// stops all remaining URLs.
			VsphereSession vSphereSession = utils.connectVcenter(utils.getVsphereNode(vSphereURL, userId));
			VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession);
			vSpehereContext.setExtendedInfo(true);

			Set<SourceVmInfo> sourceInfoList = entry.getValue();

			try {
			for (SourceVmInfo sourceInfo : sourceInfoList) {
				
				try {

					VsphereDatastore ds = null;
					Set<String> datastoreMors = null;

					logger.info("Getting datastores for vm " + sourceInfo.getName());
					// Decides between the cached catalog path and a fresh live scan for this VM.
					boolean changed = protectionUtils.isVmChangedFromLastSuccessfulJob(vSpehereContext, taskContext, sourceInfo.getName(),
							sourceInfo.getUuid());

					// The catalog is used only when the VM is unchanged and caching is enabled; a
					// changed VM or a first run goes to the live site.
					if (!changed && isCachedObjectUsageEnabled) {

						datastoreMors = getDatastoreMorsFromCatalogForVm(taskContext, sourceInfo.getUuid());

						logger.info("Fetched datastores of Vm " + sourceInfo.getName() + " from catalog");
						// getDatastoreMorsFromCatalogForVm returns an empty set when the VM record
						// is missing, has no datastore PKs, or none of them has a MOR, so
						// emptiness is treated as a catalog miss.
						if (datastoreMors.isEmpty()) {
							logger.info("Tried getting datastore from catalog failed ,Now getting from live site");

							datastoreMors = vsphereClient.getVmDatastoreMors(vSpehereContext, null, sourceInfo.getUuid());
						}
						
					} else {
						datastoreMors = vsphereClient.getVmDatastoreMors(vSpehereContext, null, sourceInfo.getUuid());

						logger.info("Vm " + sourceInfo.getName() + " changed from last run time / first run.Rescaning related Datastore");
					}

					for (String dsMor : datastoreMors) {

						// The per-URL cache is filled on first use of each MOR.
						ds = dsCache.get(dsMor);
						if (ds == null) {
							logger.info("Datastore " + dsMor + " not found in cache. Getting from vsphere");
							ds = vsphereClient.getDatastore(vSpehereContext, dsMor);
							dsCache.put(dsMor, ds);
						}

						// `continue` skips the read-only datastore entirely, so the VM isn't
						// linked to it and it never reaches the output.
						if (skipReadOnlyDS && VmsAndDatastotresUtils.isDatastoreReadOnly(ds)) {
							messageUtils.skipReadOnlyDatastoreMessage(ds.getName());
							continue;
						}

						// A fresh instance is built for every VM/datastore pair; addToDatastores
						// discards it in favour of an equal instance already registered for this
						// URL.
						SourceVmInfo.DatastoreInfo datastoreInfo = new SourceVmInfo.DatastoreInfo(ds.getName(), ds.getMor());

						datastoreInfo.setVsphereDatastore(ds);

						addToDatastores(datastores, vSphereURL, datastoreInfo, sourceInfo);
					}

					logger.info("Got datastores for vm " + sourceInfo.getName());

				} catch (Exception e) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_DATASTORES,
							new Object[] { sourceInfo.getName(), e.getMessage() });
					logger.error(message);
				}
			}
			} finally {
				// The session is destroyed even if the VM loop throws.
				vsphereClient.DestroySession(vSphereSession);
			}
		}
		// Each key set is copied into its own HashSet, so the returned sets don't depend on the
		// internal maps.
		Map<String, Set<SourceVmInfo.DatastoreInfo>> datastoresOut = new HashMap<>();

		for (Entry<String, Map<SourceVmInfo.DatastoreInfo, SourceVmInfo.DatastoreInfo>> datastoreEntry : datastores.entrySet()) {
			String vSphereURL = datastoreEntry.getKey();
			Set<SourceVmInfo.DatastoreInfo> datastoreSet = datastoreEntry.getValue().keySet();
			Set<SourceVmInfo.DatastoreInfo> datastoreSet2 = new HashSet<>();
			datastoreSet2.addAll(datastoreSet);
			datastoresOut.put(vSphereURL, datastoreSet2);
		}

		// The total sums the per-URL set sizes; a datastore reachable under two URLs counts once
		// for each.
		int totalDatastores = getTotalDataStores(datastoresOut);

		messageUtils.findDatastoresEndMessages(totalDatastores);

		return datastoresOut;
	}

	/**
	 * For each URL, fetches storage details for every datastore, appends a DatastoreStorageInfo to
	 * that URL's list, and also stores it on the DatastoreInfo itself.
	 */
	public Map<String, List<DatastoreStorageInfo>> getDatastoreStorages(Map<String, Set<SourceVmInfo.DatastoreInfo>> datastoresToBackup,
			UserContext userId) {

		messageUtils.findDatastoreStoragesBeginMessages();

		Map<String, List<DatastoreStorageInfo>> dsStorages = new HashMap<>();

		for (Entry<String, Set<SourceVmInfo.DatastoreInfo>> entry : datastoresToBackup.entrySet()) {

			String vSphereURL = entry.getKey();
			// Stays null until the connection succeeds, so the finally block only destroys a
			// session that really exists.
			VsphereSession vSphereSession = null;
			try {

				// Unlike getVmDatastores, connecting here is inside the try, so a connection
				// failure is logged and the next URL is still processed.
				VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vSphereURL, userId)));

				Set<SourceVmInfo.DatastoreInfo> datastoreInfoList = entry.getValue();

				for (SourceVmInfo.DatastoreInfo dsInfo : datastoreInfoList) {

					// Only XSBException is handled per datastore; any other exception ends this
					// URL's loop through the outer catch.
					try {
						VsphereDatastoreStorage dsStorage = vsphereClient.getDatastoreStorgeInformation(vSpehereContext, null,
								dsInfo.getDatastoreMOR());

						DatastoreStorageInfo dsStorageInfo = new DatastoreStorageInfo(dsInfo.getDatastoreName(), dsInfo.getDatastoreMOR(), dsStorage);
						addToDatastoreStorages(dsStorages, vSphereURL, dsStorageInfo);

						// DatastoreInfo objects coming from getVmDatastores are shared across the
						// VMs that use them, so every such VM sees this storage info.
						dsInfo.setDatastoreStorgaeInfo(dsStorageInfo);

					} catch (XSBException e) {
						String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_DATASTORE_STORAGES,
								new Object[] { dsInfo.getDatastoreName(), e.getMessage() });
						logger.error(message);
					}
				}

			} catch (Exception e) {
				logger.error("Failed to get datastore storages from vSphere " + vSphereURL + ": " + e.getMessage(), e);
			} finally {
				if (vSphereSession != null) {
					vsphereClient.DestroySession(vSphereSession);
				}
			}
		}

		int totalStorages = getTotalDatastoreStorages(dsStorages);

		messageUtils.findDatastoresStoragesEndMessages(totalStorages);

		return dsStorages;
	}

	/**
	 * Fills each SourceVmInfo's virtual disk list in place and returns nothing; the caller reads
	 * the disks from the VM objects afterwards.
	 */
	public void getVmVDisks(Map<String, Set<SourceVmInfo>> vmsToBackup, UserContext userId) {

		messageUtils.findVDisksBeginMessages();

		for (Entry<String, Set<SourceVmInfo>> entry : vmsToBackup.entrySet()) {

			String vSphereURL = entry.getKey();
			VsphereSession vSphereSession = null;
			try {

				VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vSphereURL, userId)));
				vSpehereContext.setExtendedInfo(true);

				Set<SourceVmInfo> sourceInfoList = entry.getValue();

				for (SourceVmInfo sourceInfo : sourceInfoList) {

					try {
						VsphereVDisk[] vDisks = vsphereClient.getVDisks(vSpehereContext, sourceInfo.getUuid());

						// A null or empty disk array leaves the VM's existing disk list as it was.
						if (vDisks != null && vDisks.length > 0) {
							sourceInfo.setVirtualDisks(Arrays.asList(vDisks));
						}

					} catch (XSBException e) {
						String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_VDISKS,
								new Object[] { sourceInfo.getName(), e.getMessage() });
						logger.error(message);
					}
				}

			} catch (Exception e) {
				logger.error("Failed to get virtual disks from vSphere " + vSphereURL + ": " + e.getMessage(), e);
			} finally {
				if (vSphereSession != null) {
					vsphereClient.DestroySession(vSphereSession);
				}
			}
		}

		// Counts disks over every VM passed in, including VMs whose lookup failed.
		int totalVDisks = getTotalVDisks(vmsToBackup);

		messageUtils.findVDiskssEndMessages(totalVDisks);
	}
	
	/**
	 * Works per URL over the selected datastores and reports the total VM count of the resulting
	 * map through messageUtils.
	 */
	public Map<String, Set<SourceVmInfo>> getVMsFromDatastores(Map<String, Set<SourceVmInfo.DatastoreInfo>> dataStoresToBackup, UserContext userId,
			boolean skipReadOnlyDS, TaskContext taskContext) {
		
		messageUtils.findVmsFromDatastoresBeginMessages();

		// Loads any missing VsphereDatastore objects first, in separate sessions, before the loop
		// below opens its own session per URL.
		getVsphereDatastores(dataStoresToBackup, userId);

		Map<String, Set<SourceVmInfo>> vmsOnDatastores = new HashMap<>();

		for(Entry<String, Set<SourceVmInfo.DatastoreInfo>> datastoreEntry: dataStoresToBackup.entrySet()){
			String vSphereUrl = datastoreEntry.getKey();
			// Each VM set is keyed by the URL of the datastores it came from.
			Map<String, Set<String>> tempVmsOnDS = new HashMap<String, Set<String>>();

			Set<SourceVmInfo.DatastoreInfo> datastores = datastoreEntry.getValue();
			Set<SourceVmInfo> vmsOnDS = new HashSet<>();
			Map<SourceVmInfo.DatastoreInfo, SourceVmInfo.DatastoreInfo> datastoresMap = new HashMap<>();
			for(SourceVmInfo.DatastoreInfo datastore : datastores){
				datastoresMap.put(datastore, datastore);
			}

			VsphereSession vSphereSession = utils.connectVcenter(utils.getVsphereNode(vSphereUrl, userId));
			VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession);

			for (SourceVmInfo.DatastoreInfo datastore : datastores) {
				datastore.getVmsUrl();
			}
			vsphereClient.DestroySession(vSphereSession);

			vmsOnDatastores.put(vSphereUrl, vmsOnDS);
		}
		messageUtils.findVmsFromDatastoresEndMessages(VmsAndDatastotresUtils.getTotalVmsCount(vmsOnDatastores));

		return vmsOnDatastores;
	}

	/**
	 * Loads the vSphere datastore by its MOR for every datastore info that doesn't have one yet.
	 * 
	 * @param datastoresToBackup
	 * @param userId
	 */
	private void getVsphereDatastores(Map<String, Set<SourceVmInfo.DatastoreInfo>> datastoresToBackup, UserContext userId) {

		for (Entry<String, Set<SourceVmInfo.DatastoreInfo>> entry : datastoresToBackup.entrySet()) {

			String vSphereURL = entry.getKey();

			VsphereSession vSphereSession = utils.connectVcenter(utils.getVsphereNode(vSphereURL, userId));
			VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession);
			vSpehereContext.setExtendedInfo(true);

			Set<SourceVmInfo.DatastoreInfo> datastoreInfoList = entry.getValue();

			try {
			for (SourceVmInfo.DatastoreInfo dsInfo : datastoreInfoList) {

				try {

					VsphereDatastore vsphereDatastore = dsInfo.getVsphereDatastore();

					// Only datastores without a loaded object are queried, so ones already filled
					// by getVmDatastores cost no extra call.
					if (vsphereDatastore == null) {
						vsphereDatastore = vsphereClient.getDatastore(vSpehereContext, dsInfo.getDatastoreMOR());
						dsInfo.setVsphereDatastore(vsphereDatastore);
					}

				} catch (XSBException e) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_DATASTORE_STORAGES,
							new Object[] { dsInfo.getDatastoreName(), e.getMessage() });
					logger.error(message);
				}
			}
			} finally {
				vsphereClient.DestroySession(vSphereSession);
			}
		}
	}

	/**
	 * For one VM, lists its datastores in a session of its own and reuses the caller's dsCache.
	 * Each datastore is mapped to the instance in datastoresMap when it is selected; otherwise a
	 * new instance is flagged as not selected for backup. Any failure yields the entries gathered
	 * so far.
	 */
	private List<SourceVmInfo.DatastoreInfo> getVmDatastores(VSphereVms.VSphereVm vm,
			Map<SourceVmInfo.DatastoreInfo, SourceVmInfo.DatastoreInfo> datastoresMap, UserContext userId, boolean skipReadOnlyDS,
			Map<String, VsphereDatastore> dsCache) {

		List<SourceVmInfo.DatastoreInfo> datastoreInfos = new ArrayList<>();
		VsphereSession vSphereSession = null;
		VsphereNode vsphereNode = null;

		try {

			VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vm.getVshereUrl(), userId)));
			vSpehereContext.setExtendedInfo(true);

			try {

				logger.info("Getting datastores for vm: " + vm.getName());
				Set<String> datastoreMors = vsphereClient.getVmDatastoreMors(vSpehereContext, null, vm.getUuid());

				VsphereDatastore ds = null;

				for (String dataStoreMor : datastoreMors) {
					ds = dsCache.get(dataStoreMor);
					if (ds == null) {
						logger.info("Datastore " + dataStoreMor + " not found in cache. Getting from vsphere");
						ds = vsphereClient.getDatastore(vSpehereContext, dataStoreMor);
						dsCache.put(dataStoreMor, ds);
					}

					if (skipReadOnlyDS && VmsAndDatastotresUtils.isDatastoreReadOnly(ds)) {
						messageUtils.skipReadOnlyDatastoreMessage(ds.getName());
						continue;
					}

					SourceVmInfo.DatastoreInfo datastoreInfo = new SourceVmInfo.DatastoreInfo(ds.getName(), ds.getMor());

					datastoreInfo.setVsphereDatastore(ds);

					// Lookup relies on DatastoreInfo equality; a hit swaps in the selected
					// instance, so flags and storage info set on it elsewhere carry over.
					if (datastoresMap.containsKey(datastoreInfo)) {
						datastoreInfo = datastoresMap.get(datastoreInfo);
					} else {
						datastoreInfo.setNotSelectedForBackup(true);
					}

					datastoreInfos.add(datastoreInfo);
				}

				logger.info("Got datastores for vm: " + vm.getName());

			} catch (XSBException e) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_DATASTORES,
						new Object[] { vm.getName(), e.getMessage() });
				logger.error(message);
			}

		} catch (Exception e) {
			// The error is logged only when vsphereNode is set.
			if (vsphereNode != null) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_DATASTORE_FROM_VSPHERE,
						new Object[] { vsphereNode.getName(), e.getMessage() });
				logger.error(message);
			}
		} finally {
			if (vSphereSession != null) {
				vsphereClient.DestroySession(vSphereSession);
			}
		}

		return datastoreInfos;
	}

	/**
	 * Sums getVirtualDisks().size() over all VMs of all URLs.
	 */
	private int getTotalVDisks(Map<String, Set<SourceVmInfo>> vmsToBackup) {
		int count = 0;
		for (Entry<String, Set<SourceVmInfo>> entry : vmsToBackup.entrySet()) {
			Set<SourceVmInfo> sourceInfoList = entry.getValue();
			for (SourceVmInfo sourceInfo : sourceInfoList) {
				count += sourceInfo.getVirtualDisks().size();
			}
		}
		return count;
	}

	private int getTotalDataStores(Map<String, Set<SourceVmInfo.DatastoreInfo>> allDatastores) {
		int totalDatastores = 0;
		for (Entry<String, Set<SourceVmInfo.DatastoreInfo>> datastoresEntry : allDatastores.entrySet()) {
			totalDatastores += datastoresEntry.getValue().size();
		}
		return totalDatastores;
	}

	private int getTotalDatastoreStorages(Map<String, List<DatastoreStorageInfo>> allDsStorages) {
		int totalDsStorages = 0;
		for (Entry<String, List<DatastoreStorageInfo>> dsStorageEntry : allDsStorages.entrySet()) {
			totalDsStorages += dsStorageEntry.getValue().size();
		}
		return totalDsStorages;
	}

	/**
	 * Creates the per-URL map on first use. The VM is then linked to the instance already
	 * registered, or the new one is registered. Example: VM1 and VM2 both on MOR X, so VM1 stores
	 * its instance, and VM2 gets that same object.
	 */
	private void addToDatastores(Map<String, Map<SourceVmInfo.DatastoreInfo, SourceVmInfo.DatastoreInfo>> vSphereAndDatastores, String vSphereURL,
			SourceVmInfo.DatastoreInfo datastoreInfo, SourceVmInfo vmInfo) {
		Map<SourceVmInfo.DatastoreInfo, SourceVmInfo.DatastoreInfo> datastores = vSphereAndDatastores.get(vSphereURL);
		if (datastores == null) {
			datastores = new HashMap<>();
			vSphereAndDatastores.put(vSphereURL, datastores);
		}
		SourceVmInfo.DatastoreInfo dsExisting = datastores.get(datastoreInfo);
		if (dsExisting != null) {
			vmInfo.addDatastore(dsExisting);
		} else {
			datastores.put(datastoreInfo, datastoreInfo);
			vmInfo.addDatastore(datastoreInfo);
		}
	}

	/**
	 * Reads the VM's record from the catalog of the job's last successful policy. Then it looks up
	 * each datastore PK of that VM and collects the MORs that are present.
	 */
	private Set<String> getDatastoreMorsFromCatalogForVm(TaskContext taskContext, String vmPk) {

		Set<String> dsMors = new HashSet<>();

		String jobId = taskContext.getJobsessionContext().getJobId();
		ProtectionCatalogProviderContext plProvider = getCatalogProvider(taskContext);

		// A new empty VsphereVM is passed so the provider knows which object type to look up.
		VsphereVM vspsherVm = (VsphereVM) plProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereVM(), vmPk, jobId);
		if (vspsherVm == null) {
			return dsMors;
		}

		String[] datastorePks = vspsherVm.getDataStorePks();
		if (datastorePks.length == 0) {
			return dsMors;
		}

		for (String datstsorePk : datastorePks) {

			VsphereDatastore vspherDatastore = (VsphereDatastore) plProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereDatastore(), datstsorePk,
					jobId);

			// Datastores absent from the catalog or lacking a MOR are dropped without logging.
			if (vspherDatastore != null && vspherDatastore.getMor() != null) {
				dsMors.add(vspherDatastore.getMor());
			}
		}

		return dsMors;

	}

	/**
	 * The per-URL list is created on first use; duplicates aren't filtered here.
	 */
	private void addToDatastoreStorages(Map<String, List<DatastoreStorageInfo>> allDsStorages, String vSphereURL, DatastoreStorageInfo dsStorageInfo) {
		List<DatastoreStorageInfo> dsStorages = allDsStorages.get(vSphereURL);
		if (dsStorages == null) {
			dsStorages = new ArrayList<>();
			allDsStorages.put(vSphereURL, dsStorages);
		}
		dsStorages.add(dsStorageInfo);
	}

	/**
	 * Builds DatastoreInfo objects from catalog records, using the selected instance from
	 * datastoresMap when one matches and flagging the rest as not selected.
	 */
	private List<SourceVmInfo.DatastoreInfo> getDatastoresFromCatalogForVm(TaskContext taskContext, String vmPk,
			Map<SourceVmInfo.DatastoreInfo, SourceVmInfo.DatastoreInfo> datastoresMap) {

		List<SourceVmInfo.DatastoreInfo> dsInfos = new ArrayList<>();

		String jobId = taskContext.getJobsessionContext().getJobId();
		ProtectionCatalogProviderContext plProvider = getCatalogProvider(taskContext);

		VsphereVM vspsherVm = (VsphereVM) plProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereVM(), vmPk, jobId);
		if (vspsherVm == null) {
			return dsInfos;
		}

		String[] datastorePk = vspsherVm.getDataStorePks();
		if (datastorePk.length == 0) {
			return dsInfos;
		}

		for (String datstsorePk : datastorePk) {

			VsphereDatastore vspherDatastore = (VsphereDatastore) plProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereDatastore(), datstsorePk,
					jobId);

			// Stops at the first datastore PK with no catalog record and returns only the entries
			// built before it.
			if (vspherDatastore == null) {
				return dsInfos;
			}

			SourceVmInfo.DatastoreInfo datastoreInfo = new SourceVmInfo.DatastoreInfo(vspherDatastore.getName(), vspherDatastore.getMor());

			if (datastoresMap.containsKey(datastoreInfo)) {
				datastoreInfo = datastoresMap.get(datastoreInfo);
			} else {
				datastoreInfo.setNotSelectedForBackup(true);
			}

			// Also sets the catalog datastore on a shared selected instance, replacing any object
			// it held.
			datastoreInfo.setVsphereDatastore(vspherDatastore);
			dsInfos.add(datastoreInfo);
		}
		return dsInfos;

	}

	/**
	 * The provider is read from the job session property "catalogProvider" and cast without a
	 * check.
	 */
	private ProtectionCatalogProviderContext getCatalogProvider(TaskContext taskContext) {
		return (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
	}

}
