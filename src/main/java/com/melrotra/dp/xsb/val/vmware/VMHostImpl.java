/*
 * Adapts a vSphere HostSystem to the VMHost interface: it lists or finds the VMs and datastores on
 * that host and describes its LUNs and hardware. Each query calls the host again. Most queries
 * convert failures with ViApiUtilities.getSpecificException, log a localized message from the
 * MessageSource, and rethrow the result as XSBException. Results are wrapped by ViApiUtilities
 * factory methods. getLuns joins the host's SCSI LUN list with the SCSI topology, matched by LUN
 * key, to add LUN numbers and transport types, and asks the storage system for each device's size.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.val.VMDatastore;
import com.melrotra.dp.xsb.val.VMGuest;
import com.melrotra.dp.xsb.val.VMHost;
import com.melrotra.dp.xsb.val.VMHostInfo;
import com.melrotra.dp.xsb.val.VMLun;
import com.melrotra.dp.xsb.val.vmware.messages.LogMessages;
import com.vmware.vim25.HostDiskPartitionInfo;
import com.vmware.vim25.HostScsiTopology;
import com.vmware.vim25.HostScsiTopologyInterface;
import com.vmware.vim25.HostScsiTopologyLun;
import com.vmware.vim25.HostScsiTopologyTarget;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostStorageSystem;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.VirtualMachine;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

/**
 * This class implements VMHost, which represents a Host System of a vCenter Server.
 * This class implements the methods to query a specific VMGuest or to list the VMGuests under a Hosts.
 * Each of these methods lists or gets a VM via vCenter Server APIs.
 * All the methods catch an Exception and then call
 * ViApiUtilities.getSpecificException( Exception ) method to convert that into XSBException.
 * 
 */
public class VMHostImpl implements VMHost{
	
	private static final Logger logger = LoggerFactory.getLogger(VMHostImpl.class);
	/**
	 * Supplies localized log text and is handed to the ViApiUtilities factories; it can be
	 * replaced through setMsgRes.
	 */
	private MessageSource msgRes;
	private HostSystem host;
	
	public VMHostImpl(HostSystem host, MessageSource msgRes) {
		this.host = host;
		this.msgRes = msgRes;
	}

	public void setMsgRes(MessageSource msgRes) {
		this.msgRes = msgRes;
	}

	@Override
	public String getName() {
		return host.getName();
	}

	@Override
	public VMGuest[] getVMGuests(Map<String, String> xOpts) {
		VirtualMachine[] vms = null;
		try {
			vms = host.getVms();
		} catch (Exception e) {
			XSBException exp = ViApiUtilities.getSpecificException(e);
			logger.error(msgRes.getMessage(LogMessages.VAL_VMWARE_QUERY_FOR_VM_FAILED.name(), 
					new Object[]{this.getName()}, XSBEnv.getLogLocale()), exp);
			throw exp;
		}
		return ViApiUtilities.getVMGuestObjects(vms, msgRes);
	}

	@Override
	public VMGuest getVMGuest(String guestName, 
			Map<String, String> xOpts) {
		VirtualMachine[] vms = null;
		try {
			vms = host.getVms();
			for (VirtualMachine vm :  vms) {
		    	// Names match without regard to case and the first match wins, so a second VM
		    	// whose name differs only in case is never returned.
		    	if(vm.getName().equalsIgnoreCase(guestName)) {
		    		return ViApiUtilities.createVMGuestObject(vm, msgRes) ;
		    	}
		    }
		} catch (Exception e) {
			XSBException exp = ViApiUtilities.getSpecificException(e);
			logger.error(msgRes.getMessage(LogMessages.VAL_VMWARE_QUERY_FOR_SPECIFIC_VM_FAILED.name(), 
					new Object[]{guestName, this.getName()}, XSBEnv.getLogLocale()), exp);
			throw exp;
		}
		// Reached only when no VM matched; this is logged at info with the failure message and
		// null is returned, so callers must check for null.
		logger.info(msgRes.getMessage(LogMessages.VAL_VMWARE_QUERY_FOR_SPECIFIC_VM_FAILED.name(),
						new Object[]{guestName, this.getName()}, XSBEnv.getLogLocale()));
		return null;
	}

	@Override
	public VMDatastore[] getDatastores() {
		Datastore[] ds = null;
		try {
			ds = host.getDatastores();
		} catch (Exception e) {
			XSBException exp = ViApiUtilities.getSpecificException(e);
			logger.error(msgRes.getMessage(LogMessages.VAL_VMWARE_QUERY_FOR_DATASTORE_FAILED.name(), 
					new Object[]{this.getName()}, XSBEnv.getLogLocale()), exp);
			throw exp;
		}
		return ViApiUtilities.getVMDatastoreObjects(ds, msgRes);
	}

	@Override
	public VMDatastore getDatastore(String datastoreName) {
		Datastore[] ds = null;
		try {
			ds = host.getDatastores();
			for (Datastore dstore :  ds) {
		    	// Same case-insensitive, first-match rule as the VM lookup; no match falls through
		    	// to an info log and a null result.
		    	if(dstore.getName().equalsIgnoreCase(datastoreName)) {
		    		return ViApiUtilities.createVMDatastoreObject(dstore, msgRes) ;
		    	}
		    }
		} catch (Exception e) {
			XSBException exp = ViApiUtilities.getSpecificException(e);
			logger.error(msgRes.getMessage(LogMessages.VAL_VMWARE_QUERY_FOR_SPECIFIC_DATASTORE_FAILED.name(), 
					new Object[]{datastoreName, this.getName()}, XSBEnv.getLogLocale()), exp);
			throw exp;
		}
		logger.info(msgRes.getMessage(LogMessages.VAL_VMWARE_QUERY_FOR_SPECIFIC_DATASTORE_FAILED.name(), 
				new Object[]{datastoreName, this.getName()}, XSBEnv.getLogLocale()));
		return null;
	}
	
	@Override
	public VMHostInfo getHostInfo() {
		// Built from the host summary's hardware and the config's product data; exceptions from
		// these calls reach the caller as thrown, without conversion or logging.
		VMHostInfoImpl vmhostInfo = new VMHostInfoImpl(this.getName());
		vmhostInfo.setHostHardwareSummary(host.getSummary().getHardware());
		vmhostInfo.setHostInfo(host.getConfig().getProduct());
		return vmhostInfo;
	}
	
	
	/**
	 * Pairs a LUN number with its transport type, as read from the SCSI topology, for one ScsiLun
	 * key.
	 */
	static class TopologyLunInfo {
		private int lunNumber;
		private String transportType;

		public int getLunNumber() {
			return lunNumber;
		}

		public void setLunNumber(int lunNumber) {
			this.lunNumber = lunNumber;
		}

		public String getTransportType() {
			return transportType;
		}

		public void setTransportType(String transportType) {
			this.transportType = transportType;
		}
	}

	@Override
	public VMLun[] getLuns() {
		List<VMLunImpl> vmLuns = new ArrayList<VMLunImpl>();
		HostStorageSystem hostStorageSystem = null;
		try {

			hostStorageSystem = this.host.getHostStorageSystem();
			// Without a storage system no LUNs are read and an empty array is returned.
			if (hostStorageSystem != null) {
				ScsiLun[] scsiLuns = this.host.getConfig().getStorageDevice()
						.getScsiLun();
				Map<String, TopologyLunInfo> topologyLuns = getScsiTopologyLuns(hostStorageSystem);
				for (int i = 0; scsiLuns != null && i < scsiLuns.length; i++) {
					ScsiLun scsiLun = scsiLuns[i];
					VMLunImpl lunImpl = new VMLunImpl();
					// A null or empty display name is replaced by canonical name plus uuid;
					// canonical name "c" and uuid "u" give "c (u)".
					if (scsiLun.getDisplayName() == null || scsiLun.getDisplayName().length() < 1) {
						lunImpl.setName(scsiLun.getCanonicalName()
								+ " (" + scsiLun.getUuid() + ")");
					} else {
						lunImpl.setName(scsiLun.getDisplayName());
					}
					lunImpl.setUuid(scsiLun.getUuid());
					lunImpl.setCanonicalName(scsiLun.getCanonicalName());
					lunImpl.setVendor(scsiLun.getVendor());
					lunImpl.setType(scsiLun.getLunType());
					lunImpl.setDeviceName(scsiLun.getDeviceName());
					// One partition-info call is made per LUN, and a fault there ends the whole
					// listing through the catch below.
					long size = getSCSIDiskSize(hostStorageSystem,
							scsiLun.getDeviceName());
					lunImpl.setSize(size);

					// A LUN with no topology entry keeps whatever number and transport type
					// VMLunImpl starts with.
					String key = scsiLun.getKey();
					if (topologyLuns.containsKey(key)) {
						int lunNumber = topologyLuns.get(key).getLunNumber();
						lunImpl.setNumber(lunNumber);
						String transportType = topologyLuns.get(key)
								.getTransportType();
						lunImpl.setTransportType(transportType);
					}

					vmLuns.add(lunImpl);
				}
			}
		} catch (Exception e) {
			XSBException exp = ViApiUtilities.getSpecificException(e);
			logger.error(msgRes.getMessage(LogMessages.VAL_VMWARE_QUERY_FOR_LUN_FAILED.name(), 
					new Object[]{this.getName()}, XSBEnv.getLogLocale()), exp);
			throw exp;
		}

		// The typed VMLunImpl array is returned as VMLun[] through array covariance.
		return (VMLun[]) vmLuns.toArray(new VMLunImpl[vmLuns.size()]);
	}

	/**
	 * Walks adapter, then target, then LUN, and maps each topology LUN's ScsiLun key to its LUN
	 * number and the transport type of the target it sits under. A null array at any level is
	 * skipped by the loop conditions.
	 */
	private Map <String, TopologyLunInfo> getScsiTopologyLuns(HostStorageSystem hostStorageSystem) {
		Map<String, TopologyLunInfo> lunsMap = new HashMap<String, TopologyLunInfo>();
		HostStorageDeviceInfo storageDeviceInfo = 
				hostStorageSystem.getStorageDeviceInfo();
		HostScsiTopology scsiTopology = storageDeviceInfo.getScsiTopology();
		HostScsiTopologyInterface[] topologyInterfaces = 
				scsiTopology.getAdapter();
		for (int i = 0; topologyInterfaces != null && i < topologyInterfaces.length; i++) {
			HostScsiTopologyTarget[] targets = topologyInterfaces[i].getTarget();
			for (int j = 0; targets != null && j < targets.length; j++) {
				HostScsiTopologyLun[] luns = targets[j].getLun();
				for (int k = 0; luns != null && k < luns.length; k++) {
					TopologyLunInfo topologyLunInfo = new TopologyLunInfo();
					topologyLunInfo.setLunNumber(luns[k].getLun());
					topologyLunInfo.setTransportType(ViApiUtilities.getLunTransportType(
							targets[j].getTransport()));
					// If the same key appears under several targets, the entry seen last replaces
					// the earlier ones.
					String key = luns[k].getScsiLun();
					lunsMap.put(key, topologyLunInfo);
				}
			}
		}
		return lunsMap;
	}

	/**
	 * Returns the device size in bytes from the total layout of the first partition info returned
	 * for this one device name, or 0 when none is returned. Faults reach getLuns, which converts
	 * them.
	 */
	private long getSCSIDiskSize(HostStorageSystem hostStorageSystem, String deviceName) 
			throws RuntimeFault, RemoteException {
		long totalSize = 0;
		HostDiskPartitionInfo[] partitionInfo = hostStorageSystem.retrieveDiskPartitionInfo(new String[]{deviceName});
		if (partitionInfo != null) {
			long blockSize = partitionInfo[0].getLayout().getTotal().getBlockSize();
			long blockCount = partitionInfo[0].getLayout().getTotal().getBlock();
			// For example, a block size of 512 and 2097152 blocks give 1073741824 bytes.
			totalSize = blockSize * blockCount;
		}
		return totalSize;
	}
	
}
