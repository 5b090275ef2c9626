/*
 * Catalogs the datastores of one ESX host. It fetches them, attaches storage details to each,
 * works out their storage vendors, publishes a datastore-to-vendors map on the task context, and
 * persists the datastores under the session's catalog provider id. Status updates bracket the run,
 * and timing and count statistics are returned. Vendor detection depends on two values other code
 * places on shared contexts: a map from LUN disk name to vendor on the task context, and a set of
 * NETAPP NFS share addresses on the job session context. A failed fetch is logged, marks the task
 * partial, and leaves the array null, which every helper treats as nothing to do.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage.DatastoreType;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage.DiskPartition;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;
import com.vmware.vim25.mo.HostSystem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmwareDatastoresCatalog implements VmwareObjects
{
	private static final Logger logger = LoggerFactory.getLogger(VmwareDatastoresCatalog.class);
	private static final String PROVIDER_OBJECT_NAME = "Datastores";
	
	private VsphereClient vClient;
	private VmwareCatalogProviderContext vCatProvider;
	private EnumMessageSource messageSource;
	private VsphereSession session;
	private HostSystem esxHost;
	private CatalogStatusUpdater statusUpdater;
	private TaskContext taskContext;
	
	public VmwareDatastoresCatalog(VsphereClient client, VsphereSession session, VmwareCatalogProviderContext catProv, EnumMessageSource msg, 
			HostSystem host, CatalogStatusUpdater statusUpdater)
	{
		this.vClient = client;
		this.session = session;
		this.vCatProvider = catProv;
		this.messageSource = msg;
		this.esxHost = host;
		this.statusUpdater = statusUpdater;
		this.taskContext = this.statusUpdater.getTaskContext();
	}
	
	@Override
	public List<CatalogingStats> catalogProviderObject()
	{
		VsphereProvCtx ctx = new VsphereProvCtx(session);
		ctx.setExtendedInfo(true);
		
		String status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		
		VsphereDatastore[] vDs = null;
		
		long apistartTime = System.currentTimeMillis();
		try {
			vDs = vClient.getDatastores(ctx,esxHost);
		} catch (Exception e) {
			logger.error(this.messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.CATALOG_DATASTORES, new Object[] {this.esxHost.getName(), e.getMessage()}));
			// The failure is recorded on the task context rather than thrown, so the run still
			// reports a completed status with a count of zero.
			this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
		}
		long apiTime = System.currentTimeMillis() - apistartTime;
		
		// The helpers must run in this order, because createDatastoreStorageVendorList reads the
		// vendor sets that updateStorageVendors writes onto each datastore.
		addDatastoreStorages(vDs, ctx);
		//determine if datastores are on netapp
		updateStorageVendors(vDs);
		
		createDatastoreStorageVendorList(vDs);
		
		String host="";
		String esxServer="";
		double nObjects = 0.0;
		long catTime = 0;
		
		// Only a non-empty result is persisted. Host and esxServer come from the first datastore,
		// and nObjects is the array length as a double, for example 4.0 for four datastores.
		if(vDs!=null && vDs.length>0){
			host = vDs[0].getHost();
			esxServer = vDs[0].getEsxServer();
			nObjects = vDs.length;
			long catTimeStart = System.currentTimeMillis();
			vCatProvider.persistProviderObjects((CatalogProviderId)((VsphereSessionImpl)session).getCatProvId(), vDs);
			catTime += (System.currentTimeMillis() - catTimeStart);
		}

		status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{nObjects});
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		
		CatalogingStats objStats = new CatalogingStats(this.getProviderObjectName());
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nObjects);
		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
				new Object[]{"VmwareDatastores",host, nObjects, apiTime, catTime, esxServer}));
        return Arrays.asList(objStats);

	}

	/**
	 * Makes one client call per datastore, passing its name and managed object reference, and
	 * stores the returned storage information on that datastore.
	 */
	private void addDatastoreStorages(VsphereDatastore[] vDatastores, VsphereProvCtx ctx)
	{
		if(vDatastores == null) return;
		for(VsphereDatastore datastore:vDatastores)
		{
			VsphereDatastoreStorage dsStorage = vClient.getDatastoreStorgeInformation(ctx, datastore.getName(), datastore.getMor());
			datastore.setDatastoreStorage(dsStorage);
		}
	}

	/**
	 * Sets the storage vendors of each datastore and marks datastores that are only on NETAPP storage.
	 */
	private void updateStorageVendors(VsphereDatastore[] vDatastores)
	{
		if(vDatastores == null) return;
		
		// VMFS disk vendors are looked up by disk name in this map; if no map was placed on the
		// task context, every lookup misses.
		Map<String, String> lunStorageVendors = (Map<String, String>) statusUpdater.getTaskContext().getProperty("LUN_STORAGE_VENDORS");
		if(lunStorageVendors == null)
		{
			lunStorageVendors = new HashMap<String, String>();
		}
		
		//NETAPP nfs share addresses are collected elsewhere and read from the job session context.
		Set<String> netappNfsShareAddrs = (Set<String>) statusUpdater.getTaskContext().getJobsessionContext().getProperty("NETAPP_NFS_SHARE_ADDRS");
		if(netappNfsShareAddrs == null)
		{
			netappNfsShareAddrs = new HashSet<String>();
		}
	
		for(VsphereDatastore datastore : vDatastores)
		{
			Set<String> storageVendors = new HashSet<String>();
			
			VsphereDatastoreStorage datastoreStorage = datastore.getDatastoreStorageBasicInfo();
			// A VMFS datastore's vendor set holds one entry per distinct vendor among its disk
			// partitions; a disk missing from the map adds null to the set.
			if(datastoreStorage.getDatastoreType() == DatastoreType.VMFS)
			{
				List<DiskPartition> diskPartitions = datastoreStorage.getDiskPartitions();
				if(diskPartitions == null || diskPartitions.size() ==0)
				{
					// A VMFS datastore without partitions is skipped entirely, so neither its
					// vendor set nor its NETAPP flag is set here.
					continue;
				}
				for(DiskPartition diskPartition : diskPartitions)
				{
					String vendor = lunStorageVendors.get(diskPartition.getDiskName());
					storageVendors.add(vendor);
				}
			}
			else if(datastoreStorage.getDatastoreType() == DatastoreType.NFS)
			{
				String vendorName = "NFS";
				String remoteHost = datastoreStorage.getRemoteHost();
				// A remote host that cannot be resolved yields no addresses, so its datastore is
				// labelled NFS rather than NETAPP.
				Set<String>hostAddrs = getAddressesForName(remoteHost);
				for(String hostAddr:hostAddrs)
				{
					// A single matching address is enough to label the share NETAPP.
					if(netappNfsShareAddrs.contains(hostAddr)) vendorName = "NETAPP";
				}
				storageVendors.add(vendorName);
			}
			else if(datastoreStorage.getDatastoreType() == DatastoreType.LOCAL)
			{
				storageVendors.add("LOCAL");
			}
			
			// Only a datastore whose vendors are all NETAPP is flagged. A VMFS datastore on two
			// NETAPP disks gives the set {NETAPP} and is flagged, while one NETAPP disk plus one
			// unmapped disk gives two entries and is not. A datastore of any other type gets an
			// empty set and no flag.
			if(storageVendors.size() == 1 && storageVendors.contains("NETAPP")) datastore.setOnNetappStorage(true);
			
			datastore.setStorageVendors(storageVendors);
		}
	}

	@Override
	public String getProviderObjectName()
	{
		return PROVIDER_OBJECT_NAME;
	}
	
	/**
	 * Resolves a host name to its textual IP addresses; on an unknown host or an empty result it
	 * logs a warning and returns an empty set instead of failing.
	 */
	private Set<String> getAddressesForName(String name)
	{
		Set<String> ipAddresses = new HashSet<String>();
		String message;
		try {
			InetAddress[] ips = InetAddress.getAllByName(name);
			if(ips == null || ips.length ==0)
			{
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_IP_ADDRESS,
						new Object[]{name});
				logger.warn(message);
			}else
			{
				for(InetAddress ip:ips)
				{
					ipAddresses.add(ip.getHostAddress());
				}
			}
		} catch (UnknownHostException e) {
			message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_IP_ADDRESS,
					new Object[]{name});
			logger.warn(message);
		}
		return ipAddresses;
	}
	
	private void createDatastoreStorageVendorList(VsphereDatastore[] vDatastores)
	{
		if(vDatastores == null) return;
		Map<String, Set<String>> datastoreStorageProviders = new HashMap<String, Set<String>>();
		
		// Every datastore gets an entry, including VMFS datastores skipped above, whose value is
		// whatever getStorageVendors held before.
		for(VsphereDatastore datastore : vDatastores)
		{
			// Entries are keyed by primary key, so when two datastores share a key only the later
			// one's vendors are kept.
			datastoreStorageProviders.put(datastore.getPrimaryKey(), datastore.getStorageVendors());
		}
		
		// Stored on the shared task context, so the map outlives this catalog run rather than
		// being returned.
		this.statusUpdater.getTaskContext().setProperty("DATASTORE_STORAGE_VENDORS", datastoreStorageProviders);
	}
}
