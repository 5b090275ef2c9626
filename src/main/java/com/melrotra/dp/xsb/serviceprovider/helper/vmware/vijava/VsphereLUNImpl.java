/*
 * Turns a host's SCSI LUNs into VsphereLUN objects labelled with the session's host name.
 * getScsiTopologyLuns flattens the host's adapter, target and LUN topology into a map from each
 * LUN key to its LUN number and transport label. convertScsiLuntoVsphereLUN turns one ScsiLun into
 * a VsphereLUN, clearing some fields, normalizing the vendor and reading the disk size from
 * partition info. The instance keeps only the context, session and host; the work is done in
 * static helpers.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.vmware.vim25.HostBlockAdapterTargetTransport;
import com.vmware.vim25.HostDiskPartitionInfo;
import com.vmware.vim25.HostFibreChannelTargetTransport;
import com.vmware.vim25.HostInternetScsiTargetTransport;
import com.vmware.vim25.HostParallelScsiTargetTransport;
import com.vmware.vim25.HostScsiTopology;
import com.vmware.vim25.HostScsiTopologyInterface;
import com.vmware.vim25.HostScsiTopologyLun;
import com.vmware.vim25.HostScsiTopologyTarget;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.HostTargetTransport;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.mo.HostStorageSystem;
import com.vmware.vim25.mo.HostSystem;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereLUNImpl {
	private static final Logger logger = LoggerFactory.getLogger(VsphereLUNImpl.class);
	private EnumMessageSource msgRes;
	VsphereProvCtx ctx = null;
	private VsphereSessionImpl session = null;
	private HostSystem host;
	/**
	 * Vendor stored when the LUN reports none.
	 */
	private static final String UNKNOWNVENDOR = "UNKNOWN";
	
	public VsphereLUNImpl(VsphereProvCtx ctx, HostSystem host) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.host = host;
		this.msgRes = ctx.getMessageSource();
	}
	
	/**
	 * Per-LUN data taken from the topology: the LUN number and the label from getLunTransportType.
	 */
	static class TopologyLunInfo  {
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
	
	/**
	 * Visits every adapter, target and LUN, skipping null arrays at any level, and keys each entry
	 * by the LUN's ScsiLun key. When a LUN appears under several adapters or targets, the last one
	 * visited overwrites the earlier entries, so its number and transport are the ones kept.
	 */
	static Map<String, TopologyLunInfo> getScsiTopologyLuns(HostStorageSystem hostStorageSystem)  {
		Map<String, TopologyLunInfo> lunsMap = new HashMap<String, TopologyLunInfo>();
		HostStorageDeviceInfo storageDeviceInfo = hostStorageSystem.getStorageDeviceInfo();
		HostScsiTopology scsiTopology = storageDeviceInfo.getScsiTopology();
		HostScsiTopologyInterface[] topologyInterfaces = scsiTopology.getAdapter();
		for (int i=0; topologyInterfaces !=null && i<topologyInterfaces.length; i++) {
			HostScsiTopologyTarget[] targets = topologyInterfaces[i].getTarget();
			for (int j=0; targets != null && j<targets.length; j++) {
				HostScsiTopologyLun[] luns = targets[j].getLun();
				for (int k=0; luns !=null && k<luns.length; k++) {
					TopologyLunInfo topologyLunInfo  = new TopologyLunInfo();
					topologyLunInfo.setLunNumber(luns[k].getLun());
					topologyLunInfo.setTransportType(getLunTransportType(targets[j].getTransport()));
					String key = luns[k].getScsiLun();
					lunsMap.put(key, topologyLunInfo);
				}
			}
		}
		return lunsMap;
	}
	
	/**
	 * Uses only the first partition info entry, and the size is block size times block count: 512
	 * × 2,097,152 = 1,073,741,824. A null result gives 0.
	 */
	private static long getSCSIDiskSize(HostStorageSystem hostStorageSystem, String deviceName) throws RuntimeFault, RemoteException {
		long totalSize = 0;
		HostDiskPartitionInfo[] partitionInfo = hostStorageSystem.retrieveDiskPartitionInfo( new String[] {deviceName} );
		if (partitionInfo != null) {
			long blockSize = partitionInfo[0].getLayout().getTotal().getBlockSize();
			long blockCount = partitionInfo[0].getLayout().getTotal().getBlock();
			totalSize = blockSize * blockCount;
		}
		return totalSize;
	}
	
	
	
	/**
	 * Changes the passed ScsiLun: its standard inquiry is cleared before it is stored as the LUN
	 * info, and the alternate name, durable name and vendor are then set on the info. The primary
	 * key comes from GuidGenerator over the host name and the LUN UUID.
	 */
	static VsphereLUN convertScsiLuntoVsphereLUN(VsphereSessionImpl session, ScsiLun scsiLun, Map<String, TopologyLunInfo> topologyLuns , HostStorageSystem hostStorageSystem, Long rbacId) {
		scsiLun.setStandardInquiry(null);
		
		VsphereLUN vLUN = new VsphereLUN();
		// A null or empty display name falls back to the canonical name followed by the UUID in
		// parentheses.
		if (scsiLun.getDisplayName() != null && scsiLun.getDisplayName().length() >= 1) {
			vLUN.setName(scsiLun.getDisplayName());
		} else {
			vLUN.setName(scsiLun.getCanonicalName() + " (" + scsiLun.getUuid() + ")");
		}
		vLUN.setPrimaryKey(GuidGenerator.generateGUID(session.getHostName(), scsiLun.getUuid()));
		vLUN.setInfo(scsiLun);
		vLUN.getInfo().setAlternateName(null);
		vLUN.getInfo().setDurableName(null);
			// A non-null vendor is trimmed and upper-cased, so " acme " becomes "ACME". Only null
			// gets UNKNOWN, so an all-blank vendor ends up as an empty string.
			if(vLUN.getInfo().getVendor() !=null) {
				vLUN.getInfo().setVendor(vLUN.getInfo().getVendor().trim().toUpperCase());
			} else if (vLUN.getInfo().getVendor() == null || vLUN.getInfo().getVendor().length() == 0) {
				vLUN.getInfo().setVendor(UNKNOWNVENDOR);
			}
			
		// A failed size lookup is ignored and leaves the size unset.
		try {
			vLUN.setSize(getSCSIDiskSize(hostStorageSystem, scsiLun.getDeviceName()));
		} catch (Exception e) {
			// No Need to do anything if we can not get size it is ok
		}
		vLUN.setHost(session.getHostName());
		vLUN.setRbacPathId(rbacId);
		return vLUN;
	}

	
	/**
	 * Maps the transport's subclass to a label; null or any other subclass gives "Unknown".
	 */
	private static String getLunTransportType(HostTargetTransport targetTransport) {
		String transportType = "Unknown";
			if(targetTransport instanceof HostBlockAdapterTargetTransport)
				transportType = "Block Adapter";
			else if(targetTransport instanceof HostFibreChannelTargetTransport)
				transportType = "Fiber Channel";			
			else if(targetTransport instanceof HostInternetScsiTargetTransport)
				transportType = "iSCSI";
			else if(targetTransport instanceof HostParallelScsiTargetTransport)
				transportType = "Parallel SCSI";
		return transportType;
	}

}
