/*
 * Turns a vim25 VirtualDisk into a VsphereVDisk holding the session host name, the device label,
 * the raw disk info, its datastore name and key, an RDM classification and a primary key of the
 * form vmUuid.diskKey. The static converter works only from the session passed to it; the instance
 * constructor just stores the context, its session and its message source.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskCompatibilityMode;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.mo.Datastore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereVDiskImpl {
	private static final Logger logger = LoggerFactory.getLogger(VsphereVDiskImpl.class);
	private static final String DATASTORE = "Datastore";
	private EnumMessageSource msgRes;
	
	VsphereProvCtx ctx = null;
	private VsphereSessionImpl session = null;
	
	public VsphereVDiskImpl(VsphereProvCtx ctx) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
	}
	
	/**
	 * Requires a file-based backing, since the cast to VirtualDeviceFileBackingInfo throws
	 * ClassCastException for any other backing.
	 */
	static VsphereVDisk convertVirtualDisktoVsphereVsphereVDisk(VsphereSessionImpl session, VirtualDisk vd,
			String vmUuid, Long rbacId) {
		final VsphereVDisk vDisk = new VsphereVDisk();
		vDisk.setHost(session.getHostName());
		vDisk.setName(vd.getDeviceInfo().getLabel());
		vDisk.setInfo(vd);
		VirtualDeviceFileBackingInfo vInfo = (VirtualDeviceFileBackingInfo) vd.getBacking();
		// The datastore is resolved by scanning all datastores for a matching MOR value; if none
		// matches, the datastore name and key stay unset rather than failing.
		if(vInfo.getDatastore() != null){
			Datastore ds = (Datastore) VsphereUtils.getManagedEntity(session, vInfo.getDatastore(), VsphereUtils.DATASTORE);
			if (ds != null) {
				vDisk.setDataStore(ds.getName());
				vDisk.setDataStorePrimaryKey(VsphereDatastoreImpl.getPrimaryKey(session, ds));
			}
		}
		if (vInfo instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
			VirtualDiskRawDiskMappingVer1BackingInfo rdmDiskMappingInfo
			= (VirtualDiskRawDiskMappingVer1BackingInfo) vInfo;
			String compatibilityMode = rdmDiskMappingInfo.getCompatibilityMode();
			// Physical compatibility mode gives PRDM and virtual gives VRDM, both compared
			// ignoring case; any other mode is logged and leaves the disk type unset.
			if (compatibilityMode.equalsIgnoreCase(VirtualDiskCompatibilityMode.physicalMode.name())) {
				vDisk.setDiskType(VsphereVDisk.VDiskType.PRDM);
			}
			else if (compatibilityMode.equalsIgnoreCase(VirtualDiskCompatibilityMode.virtualMode.name())) {
				vDisk.setDiskType(VsphereVDisk.VDiskType.VRDM);
			}
			else {
				logger.error("Unknown compatibility mode for RDM");
			}

		}
		else { // default Disk type non RDM
			vDisk.setDiskType(VsphereVDisk.VDiskType.NON_RDM);
		}

		vDisk.setPrimaryKey(getPrimaryKey(vmUuid, vd));
		vDisk.setRbacPathId(rbacId);		
		return vDisk;
	}
	
	private static String getPrimaryKey(String vmId, VirtualDisk vDisk) {
		// Joins the VM uuid and the disk's device key with a dot, for example "abc" and 2000 give
		// "abc.2000", so keys are unique per VM but repeat across VMs.
		return vmId+VsphereUtils.PRIMARY_KEY_SEPARATOR+String.valueOf(vDisk.getKey());
	}
}
