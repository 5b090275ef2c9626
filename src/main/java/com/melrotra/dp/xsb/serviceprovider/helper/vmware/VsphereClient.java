package com.melrotra.dp.xsb.serviceprovider.helper.vmware;

import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereResignatureVmfs;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVMConfig;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNicAndNetworkInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapshotAndVDisks;
import com.vmware.vim25.HostUnresolvedVmfsVolume;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualApp;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines all the basic operations available for Vsphere Client.
 */
public interface VsphereClient
{
	
	/**
	 * Creates a session with Vsphere.
	 * 
	 * @param sessionReq Session creation request 
	 * 
	 * @return A Vsphere Session object
	 */
	VsphereSession CreateSession(VsphereSessionReq sessionReq);
	
	/**
	 * Invalidates a session 
	 * 
	 * @param session Session object to be invalidated
	 */
	void DestroySession(VsphereSession session);
	
	/**
	 * Returns the VsphereNodeInfo object which represents the specified Vsphere
	 * host
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * 
	 * @return VsphereNodeInfo object which represents the specified Vsphere
	 * host
	 *  
	 */
	VsphereNodeInfo getVsphereNodeInfo(VsphereProvCtx provCtx);

	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @return Vsphere hosts array
	 */
	VsphereHost[] getVsphereHosts(VsphereProvCtx ctx);
	
	/**
	 * Returns the VsphereHost with host name being as the search filter
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the host. Use ip or name of the host.
	 * @return Vsphere host with matched host name
	 */
	VsphereHost getVsphereHost(VsphereProvCtx ctx, String hostName);
	
	/**
	 * Gets all the VM objects under the VsphereHost
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param host Vsphere host
	 * 
	 * @return All VM objects under the VsphereHost
	 */
	VsphereVM[] getVMs(VsphereProvCtx provCtx, HostSystem host);

	/**
	 * Gets the VM which name is the same of the specified vm name.
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vcenter Name or  ip of the vcenter/host
	 * @param vmName Name of the VM to be filtered
	 * @return Vsphere VM object
	 */
	VsphereVM getVM(VsphereProvCtx provCtx, String vcenter, String vmName);
	
	/**
	 * Gets the HostSystem object for the provided host name
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param hostMor Host managed object reference
	 * @return HostSystem instance
	 */
	HostSystem getHostSystem(VsphereProvCtx provCtx, String hostMor);
	
	/**
	 * Gets all the LUN objects under the VsphereHost
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param host Vsphere host
	 * 
	 * @return All LUN objects under the VsphereHost
	 */
	VsphereLUN[] getLUNs(VsphereProvCtx provCtx, HostSystem host);
	
	/**
	 * Gets All DB objects with given VsphereHost.
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param host Vsphere host
	 * 
	 * @return All Datastore objects with given VsphereHost
	 */
	VsphereDatastore[] getDatastores(VsphereProvCtx provCtx, HostSystem host);
	
	/**
	 * Returns all Datastores for the host which matched with DatastoreName pattern
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param host Vsphere host
	 * @param namePattern Datastore name
	 * @return Array of Vsphere datastores
	 */
	VsphereDatastore[] getDatastores(VsphereProvCtx provCtx, HostSystem host, String namePattern);
	
	/**
	 * Returns all Vdisks for the provided VM
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vmName Name of the VM
	 * @return Array of Virtual disks
	 */
	VsphereVDisk[] getVDisks(VsphereProvCtx provCtx, String vmName);
	
	/**
	 * Returns list of VirtualNic instances for the provided vm name
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vmName Name of the VM
	 * @return Array of Virtual Nics
	 */
	VsphereVNIC[] getVNICs(VsphereProvCtx provCtx, String vmName);

	/**
	 * Returns list of VirtualNic and network info instances for the provided vm name
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vmName Name of the VM
	 * @return List of VirtualNic-Network info
	 */
	VsphereVNicAndNetworkInfo[] getVNicAndNetworks(VsphereProvCtx provCtx, String vmName);
	
	/**
	 * Returns list of VsphereVSnapshot instances for the provided vm name
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vmName Name of the VM
	 * @return Array of VM Vsnapshots
	 */
	VsphereVsnapShot[] getVSnapshot(VsphereProvCtx provCtx, String vmName);
	
	/**
	 * Gets all VAPP objects under the VsphereHost
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param host Vsphere host
	 * 
	 * @return All VAPP objects under the VsphereHost
	 */
	VsphereVapp[] getVapps(VsphereProvCtx provCtx, HostSystem host);
	
	/**
	 * Returns Vapp with given vm name
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param dcName vcenter name/ Host ip
	 * @param vmName name of the vm
	 * @return Vsphere Vapp with given vm name
	 */
	VsphereVapp getVapp(VsphereProvCtx provCtx, String dcName,  String vmName);

	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param host Vsphere Host machine
	 * @return All Vsphere folders under the host
	 */
	VsphereFolder[] getFolders(VsphereProvCtx ctx, HostSystem host);
	
	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param folderName Name of the folder to matched.
	 * @return Return folder with matched folderName
	 */
	VsphereFolder getFolder(VsphereProvCtx ctx, String folderName);
	
	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @return all data centers
	 */
	VsphereDatacenter[] getDataCenters(VsphereProvCtx ctx);
	
	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param dcName name of data center
	 * @return VSphereDatacenter that matches the data center name
	 */
	VsphereDatacenter getDataCenter(VsphereProvCtx ctx, String dcName);
	
	/**
	 * Returns all data stores under the data center.
	 * @param ctx Provisioning context
	 * @param dataCenter data center name. Can be null /empty which implies no filter on data center.
	 * @param resource ResourcePool name. Can be null /empty which implies no filter on ResourcePool.
	 * @param datastoreNamePattern Can be null /empty which implies no filter.
	 * @param limit No.of data store requested else specify 0/-ve number
	 * @return data stores under datacenter.
	 */
	VsphereDatastore[] getDatastores(VsphereProvCtx ctx, String dataCenter, String resource, String datastoreNamePattern, int limit);
	
	
	/**
	 * Returns all vm under the data center.
	 * @param ctx Provisioning context
	 * @param dataCenter data center name. Can be null /empty which implies no filter on data center.
	 * @param resource ResourcePool name. Can be null /empty which implies no filter on ResourcePool.
	 * @param vmNamePattern Can be null /empty which implies no filter.
	 * @param limit No.of vms requested else specify 0/-ve number
	 * @return vms under datacenter.
	 */
	VsphereVM[] getVMs(VsphereProvCtx ctx, String dataCenter, String resource, String vmNamePattern, int limit);

	/**
	 * Returns all vapps
	 * @param ctx Provcisioning context
	 * @return vapps
	 */
	VsphereVapp[] getVapps(VsphereProvCtx ctx);
	
	/**
	 * @param ctx Provcisioning context
	 * @return all folders under VsphereNode
	 */
	VsphereFolder[] getFolders(VsphereProvCtx ctx);
	
	
	/**
	 * @param ctx Provcisioning context
	 * @param dataCenter VsphereDataCenter instance
	 * @return all vm under  VsphereDatacenter
	 */
	VsphereVM[] getVMs(VsphereProvCtx ctx, VsphereDatacenter dataCenter);
	
	/**
	 * Returns vm by name
	 * 
	 * @param ctx Provcisioning context
	 * @param dataCenter VsphereDatacenter Instance
	 * @param path path
	 * @return VM by name
	 */
	VsphereVM getVM(VsphereProvCtx ctx, VsphereDatacenter dataCenter, String path);
	
	/**
	 * Returns folders under VsphereDateCenter
	 * 
	 * @param ctx  Provcisioning context
	 * @param dataCenter VsphereDatacenter instance
	 * @return folder under data center
	 */
	VsphereFolder[] getFolders(VsphereProvCtx ctx, VsphereDatacenter dataCenter);

	/**
	 * Returns Vapps from specified VsphereDatacenter instance 
	 * 
	 * @param ctx Provcisioning context
	 * @param dataCenter VsphereDatacenter instance
	 * @return vapps under VsphereDatacenter instance
	 */
	VsphereVapp[] getVapps(VsphereProvCtx ctx, VsphereDatacenter dataCenter);
	
	/**
	 * Return objects contained under the folder
	 * 
	 * @param ctx Provcisioning context 
	 * @param folder VsphereFolder instance from which you want the underlying objects
	 * @return underlying objects under folder
	 */
	Object[] getFolderChildren(VsphereProvCtx ctx, VsphereFolder folder);

	/**
	 * Returns VsphereFolder that matched the folderPath within the dataCenter.
	 * 
	 * @param ctx Provcisioning context
	 * @param dataCenterName data center name
	 * @param folderPath Complete folder path from dataCenter
	 * @return VsphereFolder that matched the folderPath within the dataCenter.
	 */
	VsphereFolder getFolder(VsphereProvCtx ctx, String dataCenterName , String folderPath);
	
	/**
	 * Returns the objects underneath the vap provided.
	 * 
	 * @param ctx Provcisioning context
	 *  @param vapp Vapp instance 
	 * @return  the objects underneath the vap provided.
	 */
	Object[] getVappChildren(VsphereProvCtx ctx, VsphereVapp vapp);
	
	/**
	 * Returns Vapp that matched the vappPath.
	 * 
	 * @param ctx Provcisioning context
	 * @param vappPath vapp Full qualified path
	 * @return Vapp that matched the vappPath.
	 */
	VsphereVapp getVapp(VsphereProvCtx ctx, String vappPath);
	
	/**
	 * Returns VM that matched the path.
	 * 
	 * @param ctx Provcisioning context
	 * @param vmPath VM full qualified path
	 * @return VM that matched the path.
	 */
	VsphereVM getVM(VsphereProvCtx ctx, String vmPath);
	
	/**
	 * @param ctx Provcisioning context
	 * @param folder vsphere folder instance
	 * @return VM under specified Vsphere fdoler
	 */
	VsphereVM[] getVMs(VsphereProvCtx ctx, VsphereFolder folder);
	
	/**
	  * Creates snapshot for VM
	 * @param ctx Provcisioning context
	 * @param vmName Name of the vm for which Vsnapshot need to be taken	
	 * @param snapshotName snap shot name
	 * @param description description for snap shot
	 * @param includeMemory if memory need to be considered as rpart of snapshot
	 * @param quiesce quiesce
	 * @return <c>VsphereVsnapshotAndVDisks</c> object
	 */
	VsphereVsnapshotAndVDisks createVMSnapshot(VsphereProvCtx ctx, String vmName, String snapshotName, String description, boolean includeMemory, boolean quiesce);

	/**
	 * Deletes a snapshot
	 * @param ctx Provcisioning context
	 * @param vmName Name of the vm whose Vsnapshot is to be deleted
	 * @param snapshotName Name of the snapshot to be deleted
	 * @param snapshotId Id of the vsnapshot to be deleted
	 */		
	void deleteVMSnapshot(VsphereProvCtx ctx, String vmName, String snapshotName, long snapshotId);

	/**
	 * Reverts vm state to a snapshot
	 * @param ctx Provcisioning context
	 * @param vmName Name of the vm to be reverted
	 * @param snapshotName Name of the snapshot to revert to
	 * @param snapshotId Id of the vsnapshot to revert to
	 */		
	void revertVMSnapshot(VsphereProvCtx ctx, String vmName, String snapshotName, long snapshotId);

	/**
	 * Reverts vm state to a snapshot identified by its managed object reference
	 * @param ctx Provcisioning context
	 * @param vmName Name of the vm to be reverted
	 * @param snapshotMor Managed object reference of the snapshot to revert to
	 * @param snapshotId Id of the vsnapshot to revert to
	 */
	void revertVMSnapshotByMor(VsphereProvCtx ctx, String vmName, String snapshotMor, long snapshotId);

	/**
	 * Returns Vsphere datastore storage information
	 * 
	 * @param ctx Provisioning context
	 * @param datastoreName Name of the datastore
	 * @param hostName Name of the host which is associated with the datastore.
	 * @return <code>VsphereDatastoreStorage</code> object
	 */
	VsphereDatastoreStorage getDatastoreStorgeInformation(VsphereProvCtx ctx, String datastoreName, String hostName);
	
	/**
	 * Returns Datastore object for the provided name
	 * 
	 * @param ctx Provisioning context
	 * @param datastoreName Name of the datastore
	 * @return <code>Datastore</code> object
	 */
	VsphereDatastore getDatastore(VsphereProvCtx ctx, String datastoreName);

	/**
	 * Return Iscsi initiators of host.
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the host
	 * @return Iscsi initiators
	 */
	String[] getIscsiInitiators(VsphereProvCtx ctx, String hostName);

	/**
	 * Return Fc initiators of host.
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the host
	 * @return Fc initiators of host.
	 */
	String[] getFcInitiators(VsphereProvCtx ctx, String hostName);

	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the host
	 * @param rescanVmfs Scan Vmfs volumns
	 */
	void rescanStorage(VsphereProvCtx ctx, String hostName, boolean rescanVmfs);

	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the host
	 * @return SCSI luns array for the <c>hostName</c>
	 */
	ScsiLun[] getScsiLuns(VsphereProvCtx ctx, String hostName);

	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the host
	 * @return Gets the list of unmounted volumes
	 */
	HostUnresolvedVmfsVolume[] queryUnresolvedVmfs(VsphereProvCtx ctx, String hostName);

	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the host
	 * @param vsphereResignatureVmfs List of unmounted volumes
	 * @return Resignatured vmfs list corresponding to <c>VsphereResignatureVmfs</c>
	 */
	VsphereResignatureVmfs[] resignatureVmfs(VsphereProvCtx ctx, String hostName
			, VsphereResignatureVmfs[] vsphereResignatureVmfs);

	/**
	 * Destroy the VM with the given name using the supplied credentials.
	 * If the VM has snapshots those are also deleted automatically.
	 * Note: If a VM belongs to vApp (having single VM as child of  vApp) ,
	 * then the vApp is also deleted along with the VM.
	 * Use <c>VCClient#destroyVapp</c> method instead to delete only VM under a vApp.
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmName Name of the VM on the vCenter. This is the display name, and is not
	 * the VM ID unique within the VC.
	 */
	void destroyVM(VsphereProvCtx ctx, String vmName);
	
	/**
	 * Removes the VM (does not destroy or delete any of the underlying files from the datastore)
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmName Name of the <code>VM</code> to be removed.
	 */
	void removeVM(VsphereProvCtx ctx, String vmName);

	/**
	 * Power on a VM with vm name(to find).
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmName - Name of the VM to find.
	 */
	void powerOnVM(VsphereProvCtx ctx,  String vmName);

	/**
	 * Power off a VM with vm name(to find).
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmName - Name of the VM to find.
	 * 
	 */
	void powerOffVM(VsphereProvCtx ctx,  String vmName);

	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmConfig VM Configuration
	 * @return VsphereVM instance corresponding the created VM
	 */
	VsphereVM createVM(VsphereProvCtx ctx, VsphereVMConfig vmConfig);
	
	/**
	 * Registers a virtual machine on the ESX/vCenter given the 
	 * vswap and vmx file paths.
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmConfig VM Configuration
	 * @return VM instance corresponding to the registered VM
	 */
	VsphereVM registerVM(VsphereProvCtx ctx, VsphereVMConfig vmConfig);
	
	
	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param path Path name of the parent folder under which the folder is to be created.
	 * @param name Name of the  folder to be created.
	 * 
	 * @return Returns folder that got created.
	 */		
	VsphereFolder createVMFolder(VsphereProvCtx ctx, String path, String name);

	/** 
	 * Returns the devices of a VM, 
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmname Name of the VM
	 * 
	 * @return VirtualDevice array of the specified vm
	 * 
	 */
	VirtualDevice[] getVMDevices(VsphereProvCtx ctx, String vmname);
	
	/**
	 * Renames a datastore
	 * @param ctx Provisioning context. Cannot be null.
	 * @param datastoreName Name of the  datastore to be renamed.
	 * @param newName new datastore name 
	 * 
	 * */
	void renameDatastore(VsphereProvCtx ctx, String datastoreName, String newName);
	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmName Name of the  VM to be reconfigured.
	 * @param vmspec vm config spec 
	 * @return VM with new config.
	 */
	VsphereVM reconfigVM(VsphereProvCtx ctx, String vmName, VirtualMachineConfigSpec vmspec);
	
	/**
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param esxName Name or IP of the DataCenter on the vCenter
	 * @param name Resource Pool Name to search for.
	 * @return ResourcePool Name to search for.
	 */
	ResourcePool getResourcePoolByName(VsphereProvCtx ctx, String esxName, String name);
	
	/**
	 * Migrates a VM to a selected host with selected Datastore and active or
	 * in-active
	 * 
	 * @param ctx Provisioning context source. Cannot be null.
	 * @param destProvCtx Provisioning destination context. cannot be null.
	 * @param vmName VM name
	 * @param dataStoreName Select a DataStore
	 * @param esxName Name or IP of the source DataCenter. 
	 * @param esxD Name or IP of the destination DataCenter.
	 * @param netNames Set network - VMnetName as key and ProductionNetName as value
	 * @param powerDown Whether the VM is powered down for the migration
	 * @return A taskId to track the progress
	 */
	String vmotionVM(VsphereProvCtx ctx, VsphereProvCtx destProvCtx, String vmName, String dataStoreName, String esxName, String esxD, Map<String,String> netNames, boolean powerDown);
	
	/**
	 * Retrieve the progress of the long-running task
	 * @param ctx Provisioning context source. Cannot be null.
	 * 
	 * @param taskId The id for the task to track
	 *
	 * @return The current progress of the task
	 */
	int getTaskProgress(VsphereProvCtx ctx, String taskId);
	
	/**
	 * Get the Datastore for a given name. 
	 * 
	 * @param ctx Provisioning context source. Cannot be null.
	 * @param dataStoreName Name of the DataStore to get.
	 * @return DataStore object of the provide name
	 */
	VsphereDatastore getDatastoreByName(VsphereProvCtx ctx, String dataStoreName);
	
	/**
	 * Get the information of the given path on a given datastore
	 * 
	 * @param ctx Provisioning context source. Cannot be null.
	 * @param dsPath Path information on a given DataStore
	 * 
	 * @return DataStore objects which exist on the path pointed by dsPath.
	 */	
	VsphereDatastore getDatastoreByFilePath(VsphereProvCtx ctx, String dsPath);
	
	/** 
	 * Creates a NAS(NFS) datastore.
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name or IP of the Host to create this Datastore
	 * @param remoteHostName Host of the remote host
	 * @param remotePathName Path of the remote Server
	 * @param localPathName Local path to mount this to
	 * @param accessMode Access type (i.e. ro, rw)
	 * 
	 * @return The newly created Datastore
	 */
	VsphereDatastore createNasDatastore(VsphereProvCtx ctx, String hostName, String remoteHostName, String remotePathName, String localPathName, String accessMode);
	
	/** 
	 * Creates a VMFS datastore with the given information
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name or IP of the Host to create this Datastore on
	 * @param dataStoreName Name of the Datastore
	 * @param devicePath Path to the underlying store device
	 *
	 * @return The newly created Datastore
	 */
	VsphereDatastore createVmfsDatastore(VsphereProvCtx ctx, String hostName, String dataStoreName, String devicePath);
	
	/**
	 * Removes a generic Datastore. Core functionality is the same to 
	 * all datastore types. This is a thin wrapper around 'unmount' call 
	 * on DatastoreSystem.
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name or IP of the Host to create this Datastore on
	 * @param dataStoreName Name of the DataStore to unmount
	 */
	void removeDatastore(VsphereProvCtx ctx, String hostName, String dataStoreName);
	
	/**
	 * Unmounts a VMFS volume
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Nameor Ip of the hots to unmount this volume on
	 * @param uuid Uuid of the VMFS datastore
	 */
	void unmountVmfsVolume(VsphereProvCtx ctx, String hostName, String uuid);

	/** Makes the directory of that datastore path ("[ds] dir") in the datacenter, with its parents. */
	void makeDirectory(VsphereProvCtx ctx, String datacenterMor, String dsPath);

	/** Writes the data to the file of that path on the datastore, in the host's datacenter. */
	void uploadDatastoreFile(VsphereProvCtx ctx, String hostMor, String datastoreName, String path, byte[] data);

	/** Mounts the (unmounted) VMFS volume of that UUID on the host again. */
	void mountVmfsVolume(VsphereProvCtx ctx, String hostName, String uuid);

	/** Consolidates the disks of the VM (merges the redo logs its snapshots left). */
	void consolidateDisks(VsphereProvCtx ctx, String vmMor);
	
	/**
	 * Expands a VMFS volume. Expands taking the available space on the underlying storage device
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name or IP of the Host to create this Datastore on
	 * @param vsphereDatastore Vsphere Datastore to be expanded
	 * 
	 * @return The <c>VsphereDatastore</c> despite filling it accourdingly
	 */
	VsphereDatastore ExpandVmfsDatastore(VsphereProvCtx ctx, String hostName, VsphereDatastore vsphereDatastore);
	
	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param networkName Name of the network
	 * @return The <c>Network</c> object who's for the provided name
	 */
	Network getNetwork(VsphereProvCtx ctx, String networkName);
	
	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the host 
	 * @return Returns the datacenter for the host. Returns null if it is not part of DC
	 */
	String getDatacenterForHost(VsphereProvCtx ctx,
			String hostName);
	
	/**
	 * Gets the cluster information for the provided host
	 * @param ctx Provisioning context
	 * @param hostName Host name for which its cluster information is required
	 * @return ClusterComputeResource object corresponding to the hostName. This value can be null, if host doesn't belong to any cluster
	 */
	ClusterComputeResource getClusterForHost(VsphereProvCtx ctx, String hostName);
	
	/**
	 * Gets the set of hostnames from a cluster
	 * 
	 * @param ctx Provisioning context
	 * @param clusterName Specify the cluster name you want the hostnames for
	 * @return Returns the list of hostnames under this cluster
	 */
	String[] getHostNamesForCluster(VsphereProvCtx ctx, String clusterName);

	/**
	 * Gets the VM which name is the same of the specified vm name.
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param datacenterName Name of the datacenter
	 * @param folderPath the path from datacenter to vm's folder
	 * @param vmName Name of the VM to be filtered
	 * @return Vsphere VM object
	 */
	VsphereVM getVM(VsphereProvCtx ctx, String datacenterName, String folderPath, String vmName);
	
	/**
	 * Removes all snapshots of the virtual machine.
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vmName Corresponding the vm name.
	 */
	void removeAllSnapshots(VsphereProvCtx provCtx, String vmName);
	
	/**
	 * Gets fsUuid from the vmdk file and set random uuid to the vmdk file. The original uuid before 
	 * setting random uuid is returned.
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmName Name of the VM
	 * @param vmdkPath Actual VMDK path.
	 * @return a vmdk file uuid
	 */
	String setNewUuidForVmdk(VsphereProvCtx ctx, String vmName, String vmdkPath);
	
	/**
	 * Creates a Resource pool
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name or IP of the host.
	 * @param rootResourcePool Parent resource pool name 
	 * @param resourcePoolName New resource pool name.
	 * @param resSpec Resource Spec for the Resource pool
	 * 
	 * @return <c>ResourcePool</c> for the pool created.
	 */
	ResourcePool createResourcePool(VsphereProvCtx ctx, String hostName, String rootResourcePool, String resourcePoolName, ResourceConfigSpec resSpec);
	
	/**
	 * Creates a vApp
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name or IP of the Host to create this vApp on
	 * @param parentPool Name of the parent resoure pool to create this new vApp inside
	 * @param vAppName Name of the vApp to create
	 * @param resSpecs Resource Specs for the vApp
	 * @param vappSpec vApp Configurations.
	 * @param vmFolder vm folder name 
	 * 
	 * @return <c>vApp</c> for the pool created.
	 */
	VirtualApp createVApp(VsphereProvCtx ctx, String hostName, String parentPool, String vAppName, 
			ResourceConfigSpec resSpecs, VAppConfigSpec vappSpec, String vmFolder);
	
	/**
	 * Destroys a vapp.
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vAppName Name of the vApp to be destroyed
	 */
	void destroyVApp(VsphereProvCtx ctx, String vAppName);

	/**
	 * Removes a vApp 
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vAppName Name of the vApp to be removed
	 */
	void removeVApp(VsphereProvCtx provCtx, String vAppName);
	
	/**
	 * Powers on a vApp
	 *  
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vAppName Name of the vApp to be powered on.
	 */
	void powerOnVApp(VsphereProvCtx provCtx, String vAppName);
	
	/**
	 * Powers off a vApp
	 *  
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param vAppName Name of the vApp to be powered off.
	 * @param isGraceful Whether the vApp is to be powered off gracefully
	 */
	void powerOffVApp(VsphereProvCtx provCtx, String vAppName, boolean isGraceful);
	
	/**
	 * Returns a vApp by its instance uuid.
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param instanceUuid Instance Uuid of this vApp
	 * @return <c>VirtualApp</c> for the provided instanceUuid
	 */
	VirtualApp getVappByInstanceUuid(VsphereProvCtx ctx,String instanceUuid);

	/**
	 * Reconfigures a vApp
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name or IP of the DC having this vApp
	 * @param vAppName Name of the vApp to reconfigure
	 * @param spec VAppSpec specs
	 * 
	 * @return <c>VirtualApp</c> for the reconfigured vApp.
	 */
	VirtualApp reconfigVApp(VsphereProvCtx ctx, String hostName, String vAppName, VAppConfigSpec spec);
			
	/**
	 * Adds static iSCSI target to a HBA
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param esxName Esx Name or IP
	 * @param hbaName hba name
	 * @param iqns Array of iqns
	 */
	void addIscsiTarget(VsphereProvCtx ctx, String esxName, String hbaName, String[] iqns);
	
	
	/**
	 * Returns the names of all vm under the dataCenter. Also includes the vm which are under vApps.
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @return Names all vm under Datacenter
	 * 
	 */
	String[] getAllVMNames(VsphereProvCtx ctx);
	
	/**
	 * Gets all VAPP names under the dataCenter.
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @return Names of VAPP objects under the dataCenter.
	 * 
	 */
	String[] getAllVAppNames(VsphereProvCtx ctx);
	
	/**
	 * Refreshes HBA storage
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param esxName Name or IP of the ESX
	 */
	void refreshStorage(VsphereProvCtx ctx, String esxName);
	
	/**
	 * Gets the host managed object reference for the VM.
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vcenter vcenter/ node name
	 * @param vmName Retrieve the host managed object reference associated with this VM
	 * @return VSphereHost name
	 */
	String getHostMorForVm(VsphereProvCtx ctx, String vcenter, String vmName);
	
	/**
	 * Gets the resource pool managed object reference for the VM.
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vcenter vcenter/ node name
	 * @param vmName Retrieve the ResourcePool managed object reference associated with this VM
	 * @return VSphere resource pool name
	 */
	String getResourcePoolMorForVm(VsphereProvCtx ctx, String vcenter, String vmName);
	
	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vcenter vcenter/ node name
	 * @param vmName Name of the vm for which we need parent(datacenter/Folder) managed object reference
	 * @return parent(datacenter/Folder)  managed object reference in vCenter
	 */
	String getParentFolderMorForVm(VsphereProvCtx ctx, String vcenter, String vmName);

	/**
	 * Deletes a VM folder
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param folderName name of the folder
	 */
	void destroyVMFolder(VsphereProvCtx ctx, String folderName);
	
	/**
	 * Deletes a VM folder
	 * 
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param folderName name of the folder
	 */
	void unregisterAndDestroyVMFolder(VsphereProvCtx provCtx, String folderName);

	/**
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name of the Esx.
	 * @return True if the provided host is part of and every one else 
	 * False if it is standalone host.
	 */
	boolean isClusterHost(VsphereProvCtx ctx, String hostName);
	
	/**
	 * Moves a file to a new folder location under the given dc.
	 * 
	 * NOTE:	The destination path can be empty and the source path can be 
	 * 			with or without cluster VMFS information. Or this function 
	 * 			will fail.
	 * 
	 * 			srcPath -> [dcName] datastoreName/mor/vmname
	 * 			destPath -> [] datstoreName/newVolume/filename
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param dcName the datastore server's ip address
	 * @param srcPath the source path for the file
	 * @param destPath the destination path for the file
	 * @param force if true the move force overwrite action.
	 */
	void moveFile(VsphereProvCtx ctx, String dcName, 
			String srcPath, String destPath, Boolean force);	
	
	/**
	 * Gets the Default Resource pool under a specified vCenter(Datacenter).
	 * An optional paramter is host which iterates only over the hosts netries under the Datacneter
	 * 
	 * 
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name or IP of the Host
	 * @param dcName Name of the datacenter
	 */
	ResourcePool getDefaultResourcePool(VsphereProvCtx ctx, String hostName, String dcName);

	/**
	 * Returns remote NAS servers configured against a give host
	 * @param ctx Provisioning context. Cannot be null.
	 * @param hostName Name/IP of the vcenter/ESXi
	 * @return Remote NAS servers
	 */
	String[] getRemoteNasServers(VsphereProvCtx ctx, String hostName);
	
	/**
	 * Updates the VMX file i.e uuid of each VMDKs with there corresponding uuids in its corresponding datastore
	 * @param ctx Provisioning context. Cannot be null.
	 * @param vmxPath VMX file path
	 * @param vmdkPaths the list of VMDKs
	 * @param uuids the uuids corresponding to the VMDKs
	 */
	void updateVirtualMachineFiles(VsphereProvCtx ctx, String vmxPath, String[] vmdkPaths, String[] uuids);

    /**
     * Gets the hosts which have mounted a given datastore
	 * @param ctx Provisioning context. Cannot be null.
     * @param datastoreName Name of the datastore
     * @return Returns the list of hosts which have mounted this datastore
     */
    HostSystem[] getDatastoreMountedHosts(VsphereProvCtx ctx, String datastoreName);

	/**
	 * Returns a unique set of datastore mor names associated with a VM(across all available disks).
	 * @param paramVsphereProvCtx - ProvCtx
	 * @param vmName - VM Name
	 * @param datacenterName - Datacenter Name
	 * @return A unique set of datastore mor names
	 */
	Set<String> getVmDatastoreMors(VsphereProvCtx paramVsphereProvCtx, String vmName, String datacenterName);

	/**
	 * Adds static Iscsi target to the provided hba
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param hostName Name/IP of the vcenter/esx
	 * @param hbaName hba name
	 * @param address ip address
	 * @param iqn iqn name
	 */
	void addStaticIscsiTarget(VsphereProvCtx provCtx, String hostName,
			String hbaName, String address, String iqn);

	/**
	 * Removes static Iscsi target to the provided hba
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param hostName Name/IP of the vcenter/esx
	 * @param hbaName hba name
	 * @param address ip address
	 * @param iqn iqn name
	 */
	void removeStaticIscsiTarget(VsphereProvCtx provCtx, String hostName,
			String hbaName, String address, String iqn);
	
	/**
	 * Add static Iscsi target with CHAP auth to the provided hba.
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param hostName Name/IP of the vcenter/esx
	 * @param hbaName  Host bus adapter name
	 * @param address IP address of the iSCSI storage server
	 * @param iqn iSCSI qualified name of the target for Static Discovery.
	 * @param chapName CHAP name
	 * @param chapSecret CHAP secret
	 */
	void addStaticIscsiTarget(VsphereProvCtx provCtx, String hostName,String hbaName, String address, String iqn, 
			String chapName, String chapSecret);
	
	/**
	 * Returns vms given IP addresses
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param ipAddresses IP addresses to search VMs
	 * @return List of VMs
	 */
    List<VsphereVM> getVMsFromIpAddresses(VsphereProvCtx provCtx, String[]  ipAddresses);

	/**
	 * Gets the hosts which have mounted the datastores
	 * @param provCtx Provisioning context. Cannot be null.
	 * @return Returns the map of datastore and hosts which have mounted the datastore
	 */
	Map<String,Set<String>> getDatastoreMountedHosts(VsphereProvCtx provCtx);

	/**
	 * Return a boolean to indicating whether the VM has been reconfigured from a
	 * given Pollcycle time or not.
	 * @param ctx  Provisioning context. Cannot be null.
	 * @param dcName Name/IP of the vcenter
	 * @param vmName VM name
	 * @param pollCycleTime Epoch time passed as calendar instance.
	 * @return Gets a boolean value indicating whether the VM is reconfigured after the 
	 * provided EpochTime
	 */
	boolean isVmReConfiguredLastTime(VsphereProvCtx ctx, String dcName, String vmName, Calendar pollCycleTime);
	
	/**
	 * Marks a VM as virtual machine.
	 * 
	 * @param ctx
	 *            Provisioning context. Cannot be null.
	 * @param sourceVmName
	 *            Name of the VM which needs to be made as VM
	 * @param vmFolderName
	 *            new folder name if applicable.
	 * @param vmResourcePoolName
	 *            new resource name.
	 * 
	 */
	void markAsVirtualMachine(VsphereProvCtx ctx, String sourceVmName, String vmFolderName, String vmResourcePoolName);

	/**
	 * Marks a VM as Template.
	 * 
	 * @param ctx
	 *            Provisioning context. Cannot be null.
	 * @param sourceVmName
	 *            Name of the VM which needs to be marked as Template
	 * 
	 */
	void markAsTemplate(VsphereProvCtx ctx, String sourceVmName);
	
	/**
	 * Returns a boolean true if the vm is reconfigured since the last poll cycle run time
	 * @param provCtx Provisioning context. Cannot be null.
	 * @param esxName Name/IP of the vcenter/esx
	 * @param vmName VM name
	 * @param pollCycleTime Last poll cycle run time
	 * @return true if the vm changed since pollCycleTime
	 */
	boolean isVmChangedFromLastRunTime(VsphereProvCtx provCtx, String esxName,String vmName, Calendar pollCycleTime);
}
