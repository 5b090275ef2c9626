/*
 * Wraps one vSphere datastore for a provisioning context and turns it into the VsphereDatastore,
 * VsphereVM, VsphereHost and VsphereFolder data types. Each constructor first resolves the
 * Datastore managed object (from a given object, a name, a MOR value, or a VMFS volume). It then
 * calls initRBACPath, which needs that object to build the primary key and compute rbacId. The
 * instance methods all read the same dataStore, session and rbacId fields, and the VM, host and
 * folder conversions pass rbacId on. The class also reports backing storage (NFS, VMFS disk
 * partitions, local), runs rename and file-update tasks and waits for them, and finds the latest
 * event time on the datastore. Exceptions from vSphere calls are mostly rethrown through
 * VsphereSessionImpl.createSpecificException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VSphereDatastoreStorageException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereTaskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.messages.LogMessages;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreMountPathDatastorePair;
import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.EventFilterSpecByEntity;
import com.vmware.vim25.EventFilterSpecByTime;
import com.vmware.vim25.EventFilterSpecRecursionOption;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostNasVolume;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.LocalDatastoreInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VmfsDatastoreInfo;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.EventHistoryCollector;
import com.vmware.vim25.mo.EventManager;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostDatastoreBrowser;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance state is set once in a constructor; methods read dataStore directly rather than
 * resolving it again.
 */
public class VsphereDatastoreImpl 
{
	private static final Logger logger = LoggerFactory.getLogger(VsphereDatastoreImpl.class);

	/**
	 * Used both as the type for inventory searches by name and as the MOR type when a datastore is
	 * built from a raw MOR value.
	 */
	private static final String DATASTORE = "Datastore";
	private static final String FOLDER = "Folder";
	private static final String HOSTSYSTEM = "HostSystem";
	/**
	 * Matched against the upper-cased ScsiLun vendor in getVsphereDatastoreStorage to decide
	 * whether a LUN serial number is derived.
	 */
	private static final String VENDOR_NETAPP = "NETAPP";
	private static final String VENDOR_PURE = "PURE";
	/**
	 * Substring looked for in the path type to mark a datastore as a DRS child.
	 */
	private static final String STORAGE_POD = "StoragePod";
	 private EnumMessageSource msgRes;

	 private VsphereProvCtx ctx=null;
	/**
	 * Cast from ctx.getSession(), so the context must carry a VsphereSessionImpl or construction
	 * fails with a ClassCastException.
	 */
	private VsphereSessionImpl session = null;
	
	private Datastore dataStore;
	private String dataStoreName;
	private String dataStoreMOR;

    /**
     * Computed in initRBACPath. It is passed unchanged to VM, host and folder conversions, and is
     * the fallback id in convertDatastoretoVsphereDatastore.
     */
    private Long rbacId;


	/**
	 * Name and MOR are stored before getDatastore runs, because while dataStore is still null
	 * getDatastore reads them to choose between a name search and a direct MOR lookup.
	 */
	public VsphereDatastoreImpl(VsphereProvCtx ctx, String name, String mor) {

		this.ctx=ctx;
		this.session=((VsphereSessionImpl) ctx.getSession());
		this.msgRes = ctx.getMessageSource();

		this.dataStoreName = name;
		this.dataStoreMOR = mor;

		// initialize
		this.dataStore = getDatastore();
		// Must follow the datastore lookup: initRBACPath reads dataStore's summary URL and parent
		// chain.
		initRBACPath();

	}


    /**
     * Wraps an already resolved datastore, so no lookup happens and dataStoreMOR stays null; the
     * name is copied from the object.
     */
    public VsphereDatastoreImpl(VsphereProvCtx ctx,  Datastore dataStore) {
        
        this.ctx=ctx;
        this.session=((VsphereSessionImpl) ctx.getSession());
        this.msgRes = ctx.getMessageSource();

        this.dataStore = dataStore;
        this.dataStoreName = dataStore.getName();
        initRBACPath();
    }

    /**
     * dataStore is still null here, so the VMFS search runs with 5 retries. The search returns
     * null when nothing matches, which throws before the name is read.
     */
    public VsphereDatastoreImpl(VsphereProvCtx ctx, HostVmfsVolume vmfs, HostSystem hostSystem) {

        this.ctx=ctx;
        this.session=((VsphereSessionImpl) ctx.getSession());
        this.msgRes = ctx.getMessageSource();


        // initialize
        this.dataStore = getDatastoreByVmfs(vmfs, hostSystem,5);
        // Reached only after all attempts fail: with retry 5 the search runs 6 times, with 5 waits
        // of 500 ms, about 2.5 s in total.
        if (dataStore == null) {
            String msg = msgRes.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.ERROR_GETTING_DATASTORE_WITHNAME,
                    new Object[]{vmfs.getUuid(), "no datastore matches the VMFS volume"});
            logger.info(msg);
            throw VsphereSessionImpl.createSpecificException(new XSBException(msg));
        }
        this.dataStoreName = dataStore.getName();
        initRBACPath();

    }

    /**
     * Builds the RBAC path from the parent's path attributes plus the datastore type and primary
     * key, then asks VsphereObjectUtils to turn it into a numeric id. If the datastore has no
     * Datacenter ancestor, the primary key is null and is passed on as such.
     */
    private void initRBACPath() {

		// initialize rbacId
        String pk = getPrimaryKey(session, dataStore);
        String rbacPath = VsphereObjectUtils.appendToRBACPath(
                VsphereObjectUtils.getPathAttributes(dataStore.getParent(), session),
                VsphereObjectUtils.VMWARE_DATASTORE, pk);

        rbacId = VsphereObjectUtils.translateRBACPath(
                session,
                rbacPath,
                pk, true);


        logger.info ("initRBACPath datastore: " +dataStoreName+ "-id-"+ rbacId +" :: ==>"+rbacPath);

    }

    /**
     * Returns the field when it is already set. Otherwise it resolves the datastore and returns it
     * without storing it; the constructor does the assignment. With no MOR it searches the whole
     * inventory from the root folder by name. With a MOR it builds a Datastore-typed reference and
     * creates the managed object from it.
     */
    public Datastore getDatastore() {
		
		if (dataStore == null) {
			Datastore ds = null;
	        Folder rootFolder = session.getServiceInstance().getRootFolder();
	        try {

			if (dataStoreMOR == null) {
				ds = (Datastore) new InventoryNavigator2(rootFolder).searchManagedEntity(DATASTORE, dataStoreName);
				if (ds == null) {
					String msg = msgRes.getMessage(XSBEnv.getLogLocale(), 
							LogMessages.ERROR_GETTING_DATASTORE_WITHNAME , 
							new Object[]{dataStoreName, "InventoryNavigator2 failed to find datastore"});
					logger.info(msg);
					// Thrown inside the try, so the catch below passes it through
					// createSpecificException as well.
					throw new  com.melrotra.dp.xsb.commons.XSBException(msg);
				}
			} else {
				ManagedObjectReference mor = new ManagedObjectReference();
				mor.setType(DATASTORE);
				mor.set_value(dataStoreMOR);
				ds = (Datastore) MorUtil.createExactManagedEntity(session.getServiceInstance().getServerConnection(), mor);
			}
	        return ds;
			} catch (Exception e)
	            {throw VsphereSessionImpl.createSpecificException(e);
	        }
		}

		
		return dataStore;
	}

	/**
	 * Only VMFS-backed datastores can match, by case-insensitive volume UUID; NFS and local
	 * datastores always give false.
	 */
	private boolean isDatastoreForVmfs(HostVmfsVolume vmfs, Datastore ds) {
	    DatastoreInfo info = ds.getInfo();
	    if (info instanceof VmfsDatastoreInfo) {
	        VmfsDatastoreInfo vmfsInfo = (VmfsDatastoreInfo) info;
	        if (vmfsInfo.getVmfs().getUuid().equalsIgnoreCase(vmfs.getUuid())) {
	            return true;
            }
        }
	    return false;
    }

    /**
     * Searches the given host's datastores, or every datastore in the inventory when hostSystem is
     * null, and returns the first whose VMFS UUID matches. With no match and retry above zero it
     * sleeps 500 ms and recurses with retry minus one. At zero it returns null. If dataStore is
     * already set, no search is done.
     */
    public Datastore getDatastoreByVmfs(HostVmfsVolume vmfs, HostSystem hostSystem, int retry) {

        if (dataStore == null) {
            try {
                Datastore ds = null;

                if (hostSystem != null) {

                    Datastore[] datastores = hostSystem.getDatastores();
                    for (Datastore datastore: datastores) {
                        if (isDatastoreForVmfs(vmfs, datastore)) {
                            return datastore;
                        }
                    }


                } else {

                    Folder rootFolder = session.getServiceInstance().getRootFolder();
                    ManagedEntity[] mes =  new InventoryNavigator2(rootFolder).searchManagedEntities(DATASTORE);

                    for (ManagedEntity me : mes) {
                        ds = (Datastore) me;
                        if (isDatastoreForVmfs(vmfs, ds)) {
                            return ds;
                        }

                    }

                }

                if (retry <=0) {
                    return null;
                }

                // Wait and retry
                try {
                    // An interrupt only cuts this wait short; the next attempt still runs.
                    Thread.sleep(500);
                } catch (InterruptedException e) {

                }
                return getDatastoreByVmfs(vmfs, hostSystem, --retry);


            } catch (Exception e) {
                throw VsphereSessionImpl.createSpecificException(e);
            }
        }


        return dataStore;
    }
	
	/**
	 * Parallel arrays: index i of vmNames and index i of vmUuids describe the same VM.
	 */
	private static class VmNameAndUuids {
		private String[] vmNames;
		private String[] vmUuids;
		
		public String[] getVmNames() {
			return vmNames;
		}
		
		public void setVmNames(String[] vmNames) {
			this.vmNames = vmNames;
		}
		
		public String[] getVmUuids() {
			return vmUuids;
		}
		
		public void setVmUuids(String[] vmUuids) {
			this.vmUuids = vmUuids;
		}
	}
	
	/**
	 * @param ds
	 * @return names and uuids of the VMs on the datastore, null if there are none
	 */
	public static VmNameAndUuids getVMNamesAndUuids(Datastore ds) {
		VmNameAndUuids vmNamesAndUuids = new VmNameAndUuids();
		 
		VirtualMachine[] vms = null;
		vms = ds.getVms();
		
    	if (vms != null) { 
	    	// Sized to the VM array, so each index pairs a VM name with its config UUID. An empty
	    	// VM array gives empty arrays rather than null.
	    	String[] vmNames = new String[vms.length];
	    	String[] vmUuids = new String[vms.length];
	    	
	    	int i = 0;
	        for (VirtualMachine v : vms) {           	
	        	vmNames[i] = v.getName();
	        	vmUuids[i] = v.getConfig().getUuid();
	        	i++;
	        }
	        
	        vmNamesAndUuids.setVmNames(vmNames);
	        vmNamesAndUuids.setVmUuids(vmUuids);
	        
	        return vmNamesAndUuids;
    	}
    	
    	return null;
	}
	
	/**
	 * Builds one entry per host mount, in mount order, each carrying the mount info. Name and
	 * product version are filled only when the mount key resolves to a host with config and
	 * product data. Returns null when the datastore reports no mounts.
	 */
	public static VsphereDatastore.DataStoreHostInfo[] getHosts(VsphereSessionImpl session, Datastore ds) {
		DatastoreHostMount[] mounts = ds.getHost();
		
		if (mounts != null) {
			VsphereDatastore.DataStoreHostInfo[] dsHostInfo = new VsphereDatastore.DataStoreHostInfo[mounts.length];
			int i = 0;
			
			for (DatastoreHostMount mnt : mounts) {
				VsphereDatastore datastore = new VsphereDatastore();
				// DataStoreHostInfo is an inner class, so each entry needs an enclosing
				// VsphereDatastore instance, which is not used for anything else.
				VsphereDatastore.DataStoreHostInfo hI = datastore.new DataStoreHostInfo();
				hI.setMountInfo(mnt.getMountInfo());
				
				HostSystem hs = (HostSystem) VsphereUtils.getManagedEntity(session, mnt.getKey(), HOSTSYSTEM);
				if (hs != null) {
					hI.setName(hs.getName());

					HostConfigInfo hsConfig = hs.getConfig();
					if (hsConfig != null) {
						AboutInfo hsConfigProduct = hsConfig.getProduct();
						if (hsConfigProduct != null) {
							hI.setConfigProductVersion(hsConfigProduct.getVersion());
						}
					}
				}
				
				dsHostInfo[i++] = hI;
			}
			
			return dsHostInfo;
		}
		
		
		return null;
	}
	
	/**
	 * Skips extended info, but still fills path fields, because the four-argument overload passes
	 * includePath true, which also replaces rbacId with an id recomputed from the path.
	 */
	VsphereDatastore getVsphereDatastore() {
		return convertDatastoretoVsphereDatastore(session, dataStore, false,rbacId);
	}
	
	// Skip for internal use ( so that no recursive pathwith: VM-->Host-->DS
	// Return VSphereDatastore with Path Info
	VsphereDatastore getVsphereDatastore(boolean includePath) {
		// Always fills extended info (IORM, VMs, hosts); includePath alone decides whether path
		// fields and a recomputed RBAC id are set.
		return convertDatastoretoVsphereDatastore(session, dataStore, true, includePath,rbacId);
	}
	
	

	/**
	 * Shorthand that always includes path information.
	 */
	static VsphereDatastore convertDatastoretoVsphereDatastore(VsphereSessionImpl session, Datastore d, boolean extendedInfo, Long rbacId) {

		return convertDatastoretoVsphereDatastore(session,d , extendedInfo, true, rbacId);
	}
	
	/**
	 * @param d
	 * @return VsphereDatastore
	 */
	static VsphereDatastore convertDatastoretoVsphereDatastore(VsphereSessionImpl session, Datastore d, boolean extendedInfo, 
			                                                    boolean includePath, Long rbacId)
	{
		
		// Name, capability, max file size, MOR, summary and info are always filled. The rbacId
		// argument remains the RBAC id only when includePath is false.
		VsphereDatastore vDs = new VsphereDatastore();
		
		vDs.setName(d.getName());
		// The host field comes from the session, not from the datastore's mounts.
		vDs.setHost(session.getHostName());
		vDs.setCapability(d.getCapability());
		vDs.setMaxFileSize(d.getInfo().getMaxFileSize());

		vDs.setMor(d.getMOR().getVal());
		vDs.setRbacPathId(rbacId);

		if(extendedInfo)
        {
            // IORM configuration is optional here: any failure while reading it leaves the field
            // unset and conversion continues.
            try {
				vDs.setIoRMInfo(d.getIormConfiguration());

			
			}catch(Exception e) {}
			
			
			VmNameAndUuids vmNameAndUuids = getVMNamesAndUuids(d);
			
			if (vmNameAndUuids != null) {
			
			vDs.setVms(vmNameAndUuids.getVmNames());
			vDs.setVmUuids(vmNameAndUuids.getVmUuids());
			}
			
			// May be null when the datastore has no host mounts.
			vDs.setHostInfo(getHosts(session, d));
		
		}
		
		    	// After being stored, the summary's datastore reference and the info timestamp are
		    	// cleared on those objects.
		    	vDs.setSummary(d.getSummary());
		    	vDs.getSummary().setDatastore(null);
		    	vDs.setInfo(d.getInfo());
		    	vDs.getInfo().setTimestamp(null);
        
		// Stays empty when includePath is false, so the storage pod check below cannot mark the
		// datastore as a DRS child in that case.
		String pathType = "";
		ManagedEntity parentPath = null;

		vDs.setPrimaryKey(getPrimaryKey(session, d));

		// This is done in some cases where we add VM--> Host --> DS path.
        // We do not want recursion , so we do not add path for DS
        if (includePath ) {
            // The path starts at the datastore's parent, and the datastore type and key are
            // appended below, the same way initRBACPath builds it.
            parentPath = d.getParent();

            final Map<VsphereObjectUtils.PATH_PROPERTIES, String> props = VsphereObjectUtils.getPathAttributes(parentPath, session);
            vDs.setPath(props.get(VsphereObjectUtils.PATH_PROPERTIES.PATH));
            pathType = props.get(VsphereObjectUtils.PATH_PROPERTIES.PATHTYPE);
            vDs.setPathType(pathType);
            vDs.setLocation(props.get(VsphereObjectUtils.PATH_PROPERTIES.LOCATION));

            // Recomputes the RBAC id from the full parent path and overwrites the rbacId passed
            // in.
            String rbacPath = VsphereObjectUtils.appendToRBACPath(
                    props.get(VsphereObjectUtils.PATH_PROPERTIES.RBACPATH),
                    VsphereObjectUtils.VMWARE_DATASTORE, vDs.getPrimaryKey());
            vDs.setRbacPathId(VsphereObjectUtils.translateRBACPath(
                    session,
                    rbacPath,
                    vDs.getPrimaryKey(), true));
        }
        
        // A datastore whose path contains a storage pod is a DRS child.
			if (pathType != null && pathType.contains(STORAGE_POD)) {
            	vDs.setDrsType(VsphereDatastore.DrsType.DRS_CHILD);
            } 
            
			return vDs;
	}

	// Primary key: hostId + "." + datacenter MOR + "*" + encoded ds.summary.url
	public static String getPrimaryKey (VsphereSessionImpl session, Datastore ds) {
		// Stays null when no Datacenter ancestor exists. For example, host id 7 and datacenter MOR
		// datacenter-2 give "7.datacenter-2*" followed by the encoded URL.
		String pk = null;
		ManagedEntity parentDatacenter = getParentDatacenter(ds);
		final String dsUrlEncoded = StringUtils.encodeURL(ds.getSummary().getUrl());

		if(parentDatacenter != null)
			pk = session.getHostId()+"."+parentDatacenter.getMOR().getVal()+"*"+dsUrlEncoded;

		return pk;


	}

	/**
	 * @param ds
	 * @return parent datacenter if exists, null otherwise	
	 */
	private static ManagedEntity getParentDatacenter(Datastore ds) {
		// Walks up the parent chain until a parent's MOR type is Datacenter; running past the root
		// leaves parent null, which is returned.
		ManagedEntity parent = ds.getParent();
		while(parent != null) {
			if(parent.getMOR().getType().equals("Datacenter"))
					break;
			parent = parent.getParent();
		}
		return parent;
	}
	
	/**
	 * Reads the VM list straight from the datastore; exceptions are rethrown through
	 * createSpecificException.
	 */
	public VirtualMachine[] getVMs() {
		VirtualMachine[] vms = null;
		try {
			vms = dataStore.getVms();
		}catch(Exception e)
        {throw VsphereSessionImpl.createSpecificException(e);
        }
		
		
		return vms;
	}
	
	/**
	 * Converts each VM with the context's extended-info flag and this datastore's rbacId; a null
	 * VM array gives an empty array.
	 */
	public VsphereVM[] getVsphereVMs() {
		
		VirtualMachine[] vms = getVMs();
		List<VsphereVM> vsphereVms = new ArrayList<VsphereVM>();
		
		if (vms != null) {
			
			for (VirtualMachine vm : vms) {
				vsphereVms.add(VsphereVMImpl.convertVMtoVsphereVM(session, vm, ctx.isExtendedInfo(), true, rbacId));
			}
		}
	
		return vsphereVms.toArray(new VsphereVM[vsphereVms.size()]);
		
	}
	
	/**
	 * Resolves each mounted host again by name through VsphereHostImpl, skipping mounts whose host
	 * name could not be read. Any failure in the loop is rethrown through createSpecificException.
	 */
	public HostSystem[] getHosts () {
		
		List<HostSystem> hosts = new ArrayList<HostSystem>();
		
		try {
			VsphereDatastore.DataStoreHostInfo[] dsHosts = getHosts(session, dataStore);
			
			for (VsphereDatastore.DataStoreHostInfo dI : dsHosts) {
				if (dI.getName() != null) {
					VsphereHostImpl vImpl  = new VsphereHostImpl(ctx, dI.getName(), null);
					hosts.add(vImpl.getHostSystem());
				}
			}
		}catch(Exception e)
        {throw VsphereSessionImpl.createSpecificException(e);
        }
		
		

		
		return hosts.toArray(new HostSystem[hosts.size()]);
	}
	
	public VsphereHost[] getVsphereHosts () {
		
		HostSystem[] hosts  = getHosts();
		List<VsphereHost> vsphereHosts = new ArrayList<VsphereHost>();
		
		if (hosts != null) {
			
			
			for (HostSystem vm : hosts) {
				VsphereHost vHost;
				// Note False is set below as Datastore should be already included in context. 
				vHost = VsphereHostImpl.convertHosttoVsphereHost(session, vm, ctx.isExtendedInfo(), false, rbacId);
				// Overwrites the converted host's host field with the session host name.
				vHost.setHost(session.getHostName());
			
				
				vsphereHosts.add(vHost);
			}
		}
		
		return vsphereHosts.toArray(new VsphereHost[vsphereHosts.size()]);
	
	}

	
	/**
	 * Searches for Folder entities using the datastore as the search root. Returns null, not an
	 * empty array, when the search yields null.
	 */
	public Folder[] getFolders() {
		
		Folder[] folders = null;

		try {
		
		ManagedEntity[]  mes = new InventoryNavigator2(dataStore).searchManagedEntities(FOLDER);

		if(mes != null) {
			int i = 0;
			folders = new Folder[mes.length];
			for(ManagedEntity me : mes) {
				folders[i++] = (Folder) me;
			}
		}
		}
		catch(Exception e)
        {throw VsphereSessionImpl.createSpecificException(e);
        }
		return folders;
	}
	/**
	 * Folders are converted with path information and this datastore's rbacId; a null folder array
	 * gives an empty array.
	 */
	public VsphereFolder[] getVsphereFolders() {
		
		Folder[] vFolders  = getFolders();
		List<VsphereFolder> vsphereFolders = new ArrayList<VsphereFolder>();
		
		if (vFolders != null) {
			
			for (Folder vFolder : vFolders) {
				vsphereFolders.add(VsphereFolderImpl.convertFoldertoVsphereFolder(session, vFolder, ctx.isExtendedInfo(), true, rbacId));
			}
		}
		
		return vsphereFolders.toArray(new VsphereFolder[vsphereFolders.size()]);
		
	}

	/**
	 * Branches on the DatastoreInfo subtype. NFS records the remote host and path, and VMFS
	 * records one DiskPartition per extent. Local records only the type. Any other info type
	 * returns just the name.
	 */
	public VsphereDatastoreStorage getVsphereDatastoreStorage() {

		VsphereDatastoreStorage dsStorage = new VsphereDatastoreStorage ();
		dsStorage.setDatastoreName(dataStore.getName());

		DatastoreInfo dsInfo = dataStore.getInfo();

		if (dsInfo instanceof NasDatastoreInfo) {
			NasDatastoreInfo nasDsInfo = (NasDatastoreInfo) dsInfo;
			HostNasVolume nasVolume = nasDsInfo.getNas();

			dsStorage.setDatastoreType(VsphereDatastoreStorage.DatastoreType.NFS);
			dsStorage.setRemoteHost(nasVolume.getRemoteHost());
			dsStorage.setRemotePath(nasVolume.getRemotePath());

		}  else if (dsInfo instanceof VmfsDatastoreInfo) {

			dsStorage.setDatastoreType(VsphereDatastoreStorage.DatastoreType.VMFS);

			VmfsDatastoreInfo vmfsDsInfo = (VmfsDatastoreInfo) dsInfo;
			HostVmfsVolume vmfsVolume =  vmfsDsInfo.getVmfs();

			HostScsiDiskPartition[] scsiPartitions = vmfsVolume.getExtent();

			// A VMFS volume without extents, mounts or SCSI LUNs ends the call with
			// VSphereDatastoreStorageException rather than a partial result.
			if (scsiPartitions == null) {
				String message =  msgRes.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GETTING_DS_DISK_PARTITIONS, new Object [] { dataStoreName });
				throw new VSphereDatastoreStorageException(message);
			}

			// For each extent, hosts are checked in mount order. The first host with a SCSI LUN
			// whose canonical name equals the extent's disk name supplies vendor and uuid. If no
			// host has that LUN, the partition is added with only its disk name.
			for (HostScsiDiskPartition partition : scsiPartitions) {

				String diskName = partition.getDiskName();

				// Look up vendor, uuid and LUN serial number of the disk on the mounted hosts
				VsphereDatastoreStorage.DiskPartition diskPartition = new VsphereDatastoreStorage.DiskPartition ();
				diskPartition.setDiskName(diskName);

				// Mounts are read again for every extent, so a datastore with three extents asks
				// for them three times.
				DatastoreHostMount [] dsMounts = dataStore.getHost();
				if (dsMounts == null) {
					String message =  msgRes.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GETTING_DS_MOUNTED_HOSTS, new Object [] { dataStoreName });
					throw new VSphereDatastoreStorageException(message);
				}

				hostLoop:
				for (DatastoreHostMount dsHostMount: dsMounts ) {
					ManagedObjectReference morHost = dsHostMount.getKey();

					// The host object is built from the mount's key MOR, then its storage device
					// LUN list is scanned.
					HostSystem hs = (HostSystem) MorUtil.createExactManagedEntity(session.getServiceInstance().getServerConnection(), morHost);

					ScsiLun [] scsiLuns = hs.getConfig().getStorageDevice().getScsiLun();
					if (scsiLuns == null) {
						String message =  msgRes.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GETTING_DS_SCSI_LUNS, new Object [] { dataStoreName });
						throw new VSphereDatastoreStorageException(message);
					}

					for (ScsiLun scsiLun: scsiLuns) {

						if (scsiLun.getCanonicalName().equals(diskName)) {
							String vendor = scsiLun.getVendor();
							diskPartition.setVendor(vendor);
							diskPartition.SetUuid(scsiLun.getUuid());

							// The vendor check is case-insensitive. NETAPP and PURE both take
							// characters 18 through 41 of the LUN uuid as the serial number; other
							// vendors get no serial number.
							if (vendor.toUpperCase().contains(VENDOR_NETAPP)) {
								String uuid = scsiLun.getUuid();
								String serialNumber =  uuid.substring(18,42);
								diskPartition.setLunSerialNumber(serialNumber);

							} else if (vendor.toUpperCase().contains(VENDOR_PURE)) {
								String uuid = scsiLun.getUuid();
								String serialNumber =  uuid.substring(18,42);
								diskPartition.setLunSerialNumber(serialNumber);
														
							}

							// Leaves both loops at the first match, so later hosts are not queried
							// for this extent.
							break hostLoop;
						}
					}

				}


				dsStorage.addDiskPartition(diskPartition);


			}

		} else if (dsInfo instanceof LocalDatastoreInfo){

			dsStorage.setDatastoreType(VsphereDatastoreStorage.DatastoreType.LOCAL);
			LocalDatastoreInfo info = (LocalDatastoreInfo) dsInfo;

		}

		return dsStorage ;
	}

	/**
	 * Starts the rename task and blocks until it ends. A status other than Task.SUCCESS becomes
	 * VsphereTaskException with the task error's localized message.
	 */
	public void rename (String name) {

		String status;
		TaskInfo ti;

		try 
		{
			Task task = dataStore.rename_Task(name);
			status = task.waitForTask();
			 ti = task.getTaskInfo();
		} catch (Exception e)
        {throw VsphereSessionImpl.createSpecificException(e);
        }

		if (status != Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}

	}

	public void updateVirtualMachineFiles (String [] mors, String [] oldPaths) {

		// Length follows mors, and oldPaths[i] is read for each i, so oldPaths needs at least as
		// many entries. For example, mors {"datastore-10"} with oldPaths {"/vmfs/volumes/old"}
		// gives one pair.
		DatastoreMountPathDatastorePair[] mountPathDatastoreMapping = new DatastoreMountPathDatastorePair [mors.length];
		
		for (int i=0; i<mountPathDatastoreMapping.length; i++) {
			ManagedObjectReference datastoreMor = new ManagedObjectReference();
			datastoreMor.setType(Datastore.class.getSimpleName());
			datastoreMor.setVal(mors[i]);

			DatastoreMountPathDatastorePair datastoreMountPathDatastorePair = new DatastoreMountPathDatastorePair();
			datastoreMountPathDatastorePair.setDatastore(datastoreMor);
			datastoreMountPathDatastorePair.setOldMountPath(oldPaths[i]);
			
			mountPathDatastoreMapping[i] = datastoreMountPathDatastorePair;
		}

		String status;
		TaskInfo ti;

		try 
		{
			// Blocks until the update task ends; failures are handled the same way as in rename.
			Task task = dataStore.updateVirtualMachineFiles_Task(mountPathDatastoreMapping);
			 status = task.waitForTask();
			 ti = task.getTaskInfo();
		} catch (Exception e)
        {throw VsphereSessionImpl.createSpecificException(e);
        }

		if (status != Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}


	}


	/**
	 * Returns -1 when the datastore has no browser. Otherwise it reaches the event manager through
	 * the browser's connection and queries a single event type.
	 */
	private long getLastTimeEventInRangeForDs(String eventType, Datastore ds, Calendar lastPolicyRunTime)
	{
		HostDatastoreBrowser hostBrowser = ds.getBrowser();
		if (hostBrowser == null){
			return -1;
		}

		EventManager evtMgr = ds.getBrowser().getServerConnection().getServiceInstance().getEventManager();
		List<String> eventTypes = new ArrayList<String>();
		eventTypes.add(eventType);
		return getLastTimeEventInRange(eventTypes,ds.getMOR(), lastPolicyRunTime, evtMgr);
	}

	/**
	 * Filters events on exactly this entity (recursion self), the given types and the window from
	 * lastPolicyRunTime to now. Any exception is swallowed, so 0 means no event found or a
	 * failure.
	 */
	private long getLastTimeEventInRange(List<String> eventType, ManagedObjectReference objectMor, Calendar lastPolicyRunTime, EventManager evtManager)
	{
		long lastTimeEvent = 0;
        
        try {
                // Set the Entity
                EventFilterSpecByEntity eFilter = new EventFilterSpecByEntity();
                        eFilter.setEntity(objectMor);
                        eFilter.setRecursion(EventFilterSpecRecursionOption.self);
                        
                // Set the time
                EventFilterSpec efs = new EventFilterSpec();
                        EventFilterSpecByTime time = new EventFilterSpecByTime();
                        Calendar now = Calendar.getInstance();
                       
                        time.setBeginTime(lastPolicyRunTime);
                        time.setEndTime(now);
                        
                efs.setTime(time);
                 
                 // filter event type
                efs.setType(eventType.toArray(new String[eventType.size()]));
                 
                 // filter on target entity
                efs.setEntity(eFilter);
                 
                 EventManager evtMgr = evtManager;
                 
                 lastTimeEvent =  getLastTimeEventUsingCollector(evtMgr, efs);
                 
                 // The direct query runs only when the collector found nothing, so a nonzero
                 // collector result is never checked against queryEvents.
                 if (lastTimeEvent == 0) {
                	 lastTimeEvent = getLastTimeEventUsingQuery(evtMgr, efs);
                 }

                 
         } catch (Exception e) {
        }       
 
        return lastTimeEvent;
	}
	
	// Latest event time found through an event history collector
    private long getLastTimeEventUsingCollector(EventManager evtMgr, EventFilterSpec efs)
    {   
        
        long lastTimeEvent = 0;
        try {
                // The collector is destroyed right after its latest page is read, so only that
                // page is scanned.
                EventHistoryCollector ehc = evtMgr.createCollectorForEvents(efs);
                Event[] events = ehc.getLatestPage();
                ehc.destroyCollector();
                if(events != null)
                {
                        
                        for(Event evt : events)
                        {                
                                // Keeps the largest creation time in epoch milliseconds, so event
                                // order in the page does not matter.
                                if (lastTimeEvent < evt.getCreatedTime().getTimeInMillis())
                                {
                                        lastTimeEvent =  evt.getCreatedTime().getTimeInMillis();
                                }
                        }

                }
        } catch (Exception e) {

        }

        return lastTimeEvent;
    }

    /**
     * Scans every event returned by queryEvents for the latest creation time; returns 0 when there
     * are none or on any exception.
     */
    private long getLastTimeEventUsingQuery(EventManager evtMgr, EventFilterSpec efs)
    {   
        long lastTimeEvent = 0;

        try {

                Event[] events = evtMgr.queryEvents(efs);

                if(events != null)
                {
                        for(Event evt : events)
                        {  
                                if (lastTimeEvent < evt.getCreatedTime().getTimeInMillis())
                                {
                                        lastTimeEvent =  evt.getCreatedTime().getTimeInMillis();
                                }
                        }

                }

        } catch (Exception e) {

        }

        return lastTimeEvent;

    }
    
    /**
     * @param eventTypes
     * @param lastpolicyRunTime
     * @return The time in milliseconds when an Event was last updated on the datasore 
     */
    public long getLastDsUpdatedTime(VsphereProvCtx ctx, List<String> eventTypes, Calendar lastpolicyRunTime) {
    	
    	// The event manager comes from the ctx argument's session rather than the instance's
    	// session; the datastore MOR still comes from this instance.
    	VsphereSessionImpl vSpehereSession = ((VsphereSessionImpl) ctx.getSession());
    	EventManager evtManager = vSpehereSession.getServiceInstance().getEventManager();

		return getLastTimeEventInRange(eventTypes, dataStore.getMOR(), lastpolicyRunTime, evtManager);
    	
    }
}
