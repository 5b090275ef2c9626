/*
 * Manages Hyper-V virtual hard disks over WS-Management: listing and looking up a VM's disk
 * settings, attaching an image by finding or creating a SCSI controller and drive slot, detaching
 * or removing disks, and creating, deleting and reading image files. Reads enumerate allocation
 * setting data, either host-wide or linked to one VM's settings, convert each instance with
 * buildAllocationSettingData and filter on ResourceSubType text. Changes go through
 * AddResourceSettings or RemoveResourceSettings on the virtual system management service, and
 * their output goes to HypervProviderUtils.handleHypervJob. Ids handed to callers are shortened
 * InstanceIDs that getSemiInstanceFromDiskId turns back into a fragment for contains matching.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervAttachDiskException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervCreateDiskImageException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDetachDiskException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDiskNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVhdImage;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVmDisk;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.MsvmAllocationSettingData;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.MsvmVirtualHardDiskSettingData;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;
import intel.management.wsman.WsmanException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no per-call state beyond the two namespace strings. Every method takes the HypervClient
 * and casts its connection to WsmanConnection afresh, so the client must carry a WsmanConnection.
 */
public class HypervProviderVmDisk {
	private static final Logger logger = LoggerFactory
			.getLogger(HypervProviderVmDisk.class);
	
	/**
	 * Read only by deleteVirtualDiskImage, which addresses the image as a CIM_DataFile in this
	 * namespace rather than in the virtualization namespace.
	 */
	private String CIMV2_SCHEMA_NAMESPACE = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/cimv2/";
	/**
	 * Fixed namespace for building service, VM and setting references and for getVhdInfo. The
	 * enumerating helpers instead take their namespace from
	 * HypervProviderUtils.getHypervSchemaNamespace for the client's version.
	 */
	private static final String SCHEMA = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/v2/";

	/**
	 * Picks which WMI class to enumerate or address. The same class name is also handed to the
	 * MsvmAllocationSettingData constructor, so each built object records the class it came from.
	 */
	private enum AllocationDataEnum {
		ResourceAllocSettingData("Msvm_ResourceAllocationSettingData"), 
		StorageAllocSettingData("Msvm_StorageAllocationSettingData");
		/**
		 * WMI class name returned by getAllocationDataType and appended to a namespace to form a
		 * resource URI.
		 */
		String type;

		AllocationDataEnum(String type) {
			this.type = type;
		}

		public String getAllocationDataType() {
			return type;
		}
	}

	/**
	 * get all vmdisk records isnide a vm
	 * 
	 * @param vClient
	 * @param vmId
	 * @return
	 */
	public List<HypervVmDisk> getAllVmDisk(HypervClient vClient, String vmId) {

		logger.info("getAllVmDisk: Enter ===>");
		List<HypervVmDisk> hypervVmDiskList = new ArrayList<HypervVmDisk>();
		// A null or empty vmId makes retrieveVmDisks enumerate storage settings host-wide, so the
		// list then covers disks of every VM. Only entries whose subtype contains Virtual Hard
		// Disk come back.
		List<MsvmAllocationSettingData> vmDiskList = retrieveVmDisks(vClient,vmId);

		/*
		 * map the provider type to hyperv type
		 */
		for (MsvmAllocationSettingData vmDisk : vmDiskList) {
			// Conversion also derives the short caller-facing id through getDiskIdFromInstanceId.
			HypervVmDisk hypervVmDisk = buildHypervVmDisk(vmDisk);
			hypervVmDiskList.add(hypervVmDisk);
		}		
		return hypervVmDiskList;
	}
	
	/**
	 * Resolves one disk by re-listing the VM's disk settings and picking the first whose
	 * InstanceID contains the fragment rebuilt from vmDiskId. When no entry matches, it throws
	 * HypervDiskNotFoundException instead of returning null.
	 */
	public HypervVmDisk getVmDiskInfo(HypervClient vClient, String vmId, String vmDiskId) {

		logger.info("getVmDiskInfo: Enter ===> vmId:" + vmId + ", diskId: " + vmDiskId);
		// Turns the short id back into the backslash-separated tail of an InstanceID. A value that
		// already holds a backslash is used unchanged.
		String semiInstanceId = getSemiInstanceFromDiskId(vmDiskId);
		
		List<MsvmAllocationSettingData> vmDiskList = retrieveVmDisks(vClient,vmId);

		/*
		 * map the provider type to hyperv type
		 */
		for (MsvmAllocationSettingData vmDisk : vmDiskList) {
			// Substring matching means the first listed entry that contains the fragment wins,
			// even if a later one would also match.
			if (vmDisk.getInstanceID().contains(semiInstanceId)) {
				 return buildHypervVmDisk(vmDisk);
			}
		}	
		/*
		 * If cont reach here means no such disk exist, throw an exception
		 */
		
		throw HypervProviderUtils.createHypervException(HypervDiskNotFoundException.class, vmDiskId);
	}

	/**
	 * attachVirtualDisk
	 * 
	 * @param vClient
	 * @param vmId
	 * @param path
	 * @return
	 */
	public HypervTask attachVirtualDisk(HypervClient vClient, String vmId,
			String path) {

		// 1 get rsad list for vm
		List<MsvmAllocationSettingData> RASDList = getDataAssoVm(vClient,
				vmId, AllocationDataEnum.ResourceAllocSettingData);
		// Stays null when no drive id could be obtained, so callers must be ready for a null task.
		HypervTask task = null;

		logger.info("rasd size:" + RASDList.size());

		// 2 get scsi disk driver cloud not found then create

		String scsiDriveId = getScsiVirtualDiskDrive(vClient, RASDList, vmId);
		// The id is empty when addVirtualSystemResource got a nonzero return code while creating a
		// controller or drive.
		logger.info("getScsiVirtualDiskDrive return:" + scsiDriveId);

		// 3 add vhd disk to driver
		if (!scsiDriveId.isEmpty()) {
			// The image is added as a child of the chosen drive. The returned task comes straight
			// from addVirtualSystemResourceTask.
			task = attchVHDToDriver(vClient, scsiDriveId, vmId, path);
			logger.info("attachVirtualDisk returnCode:" + task.getReturnCode());
		}

		return task;
	}

	/**
	 * detachVirtualDisk
	 * 
	 * @param vClient
	 * @param vmId
	 * @param vmDiskId
	 * @return
	 */
	public HypervTask detachVirtualDisk(HypervClient vClient, String vmId,
			String vmDiskId) {
		// 1 get vhd imge rasd
		List<MsvmAllocationSettingData> RASDList = getAllRSAD(vClient,
				AllocationDataEnum.StorageAllocSettingData);
		// Storage settings are enumerated host-wide, with definition templates already dropped by
		// getAllRSAD. The match therefore rests on the disk-id fragment alone, not on vmId.
		String semiInstanceId = getSemiInstanceFromDiskId(vmDiskId);

		// 2 detach disk from scsi driver
		for (MsvmAllocationSettingData diskImg : RASDList) {
			// Only the first entry whose subtype contains Virtual Hard Disk and whose InstanceID
			// holds the fragment is detached. If the loop finds none, HypervDiskNotFoundException
			// is thrown.
			if (diskImg.getResourceSubType().contains("Virtual Hard Disk") && diskImg.getInstanceID().contains(semiInstanceId)) {
				String parentId = diskImg.getInstanceID();
				// Keeps the text between the first colon and the first backslash, which becomes
				// the vmId argument for the removal. For example, an InstanceID of the form
				// P:ABC\D\E\F yields ABC.
				parentId = parentId.substring(parentId.indexOf(':') + 1,
						parentId.indexOf('\\'));
				return removeVirtualSystemResourceTask(vClient, diskImg,
						AllocationDataEnum.StorageAllocSettingData, parentId);
			}
		}
		throw HypervProviderUtils.createHypervException(HypervDiskNotFoundException.class, vmDiskId);
	}

	/**
	 * removeVmDisk
	 * 
	 * @param vClient
	 * @param vmId
	 * @param vmDiskId
	 * @return
	 */
	public int removeVmDisk(HypervClient vClient, String vmId,
			String vmDiskId) {

		// Unlike detachVirtualDisk, this enumerates only the storage settings linked to vmId.
		List<MsvmAllocationSettingData> RASDList = getDataAssoVm(vClient, vmId,
				AllocationDataEnum.StorageAllocSettingData);
		String semiInstanceId = getSemiInstanceFromDiskId(vmDiskId);

		// 1 get vhd imge rasd
		for (MsvmAllocationSettingData diskImg : RASDList) {
			// Every matching entry is handled, not just the first, so a fragment shared by several
			// entries removes them all.
			if (diskImg.getResourceSubType().contains("Virtual Hard Disk") && diskImg.getInstanceID().contains(semiInstanceId)) {
				String[] connection = diskImg.getConnection();

				String parentId = diskImg.getParent();
				parentId = parentId.substring(parentId.indexOf('\"') + 1,
						parentId.lastIndexOf('\"')).replace("\\\\", "\\");

				// The setting is removed from the VM before its files are deleted, so no attached
				// image still points at a file when it is deleted. The return code of the removal
				// is not inspected here.
				removeVirtualSystemResource(vClient, diskImg,
						AllocationDataEnum.StorageAllocSettingData, vmId);
				// Each path in the connection array is deleted in turn. The ReturnValue of each
				// delete is discarded.
				for (String path : connection) {
					deleteVirtualDiskImage(vClient, path);
				}

			}
		}
	
		// Returns 0 whether or not any disk matched.
		return 0;
	}

	/**
	 * createScsiController
	 * 
	 * @param vClient
	 * @param vmId
	 * @return
	 */
	private String createScsiController(HypervClient vClient, String vmId) {
		logger.info("createScsiController");
		// Counts the VM's existing controllers. For example, three controllers give 3, which is
		// below 4, so a new one is added. At four the method throws HypervAttachDiskException.
		int scsiControl = 0;
		List<MsvmAllocationSettingData> RASDList = getDataAssoVm(vClient, vmId, AllocationDataEnum.ResourceAllocSettingData);
		// 1 no more then 4
		for (MsvmAllocationSettingData RSAD : RASDList) {
			String resourceSubType = RSAD.getResourceSubType();
			if (resourceSubType.contains("Synthetic SCSI Controller")) {
				scsiControl++;
			}
		}
		// 2 create scsi controller if not full
		if (scsiControl < 4) {
			// The host's controller definition template is used as the base. Only ElementName is
			// changed before it is added to the VM.
			MsvmAllocationSettingData controllerDefault = getScsiControllerDefault(vClient);
			controllerDefault.setElementName("SCSI Controller");

			// Returns the new controller's InstanceID, or an empty string when the add job reports
			// a nonzero code.
			return addVirtualSystemResource(vClient, controllerDefault, vmId);
		} else {
			throw HypervProviderUtils.createHypervException(
					HypervAttachDiskException.class, vmId);
		}
	}

	/**
	 * createScsiDrive
	 * 
	 * @param vClient
	 * @param vmId
	 * @param constrollerInstanceID
	 * @param address
	 * @return
	 */
	private String createScsiDrive(HypervClient vClient, String vmId,
			String constrollerInstanceID, String address) {
		logger.info("createScsiDrive==> address = " + address);

		MsvmAllocationSettingData driveDefault = getScsiDriveDefault(vClient);
		// Builds the WMI object path of the parent controller, with the v2 segment left out for
		// client version 1. Backslashes in the InstanceID are doubled inside the quoted key. That
		// doubled form is what getFreeScsiAddr and getScsiVirtualDiskDrive search for in Parent.
		// Example: host H, version 2, id A\B gives
		// \\H\root\virtualization\v2:Msvm_ResourceAllocationSettingData.InstanceID="A\\B".
		String parent = "\\\\" + getSystemName(vClient) + "\\root\\virtualization"
				+ (vClient.getVersion().equals("1")?"":"\\v2")
				+ ":Msvm_ResourceAllocationSettingData.InstanceID=\""
				+ constrollerInstanceID.replace("\\", "\\\\") + "\"";

		// A missing drive template gives null from getRASDDefault, which ends in
		// HypervAttachDiskException.
		if (driveDefault != null) {
			driveDefault.setParent(parent);
			driveDefault.setAddressOnParent(address);

			return addVirtualSystemResource(vClient, driveDefault, vmId);
		}

		throw HypervProviderUtils.createHypervException(
				HypervAttachDiskException.class, vmId);
	}

	/**
	 * get free scsi controller addr
	 * 
	 * @param ScsiConstroller
	 * @param RSADasso
	 * @return
	 */
	private int getFreeScsiAddr(MsvmAllocationSettingData ScsiConstroller,
			List<MsvmAllocationSettingData> RSADasso) {
		// Scans addresses 0 to 63 and returns the lowest one not used by a disk drive under this
		// controller. For example, drives at 0, 1 and 3 give 2. With all 64 used, it throws
		// HypervAttachDiskException.
		int address = 0;
		String constrollerInstanceID = ScsiConstroller.getInstanceID();
		logger.info("getFreeScsiAddr scsi constroller id :"
				+ constrollerInstanceID);

		while (address < 64) {
			boolean free = true;

			for (MsvmAllocationSettingData diskDrv : RSADasso) {

				logger.info("getFreeScsiAddr  rasd parent:"
						+ diskDrv.getParent());
				logger.info("getFreeScsiAddr  rasd addrOnParent:"
						+ diskDrv.getAddressOnParent());
				logger.info("getFreeScsiAddr  rasd ResourceSubType:"
						+ diskDrv.getResourceSubType());

				// Only entries that are disk drives, have a Parent holding this controller's
				// doubled InstanceID and a non-empty AddressOnParent count as occupying an
				// address. A non-numeric address makes parseInt throw NumberFormatException.
				if (diskDrv.getResourceSubType() != null&&(diskDrv
						.getResourceSubType().contains(
								"Synthetic Disk Drive"))
						&& (diskDrv.getParent() != null)
						&& (diskDrv.getParent().contains(
								constrollerInstanceID.replace("\\", "\\\\")))
						&& (diskDrv.getAddressOnParent() != null)
						&& (!diskDrv.getAddressOnParent().isEmpty())) {

					int occAddr = Integer
							.parseInt(diskDrv.getAddressOnParent());
					if (address == occAddr) {

						free = false;
					}
				}
			}
			if (free) {
				return address;
			}
			address++;
		}
		throw HypervProviderUtils.createHypervException(
				HypervAttachDiskException.class, constrollerInstanceID);
	}

	/**
	 * retur ctrl-drive Id which vhd can attach to
	 * 
	 * @param vClient
	 * @param RSADAssoList
	 * @param vmId
	 * @return
	 */
	private String getScsiVirtualDiskDrive(HypervClient vClient,
			List<MsvmAllocationSettingData> RSADAssoList, String vmId) {
		String scsiConstrollerID;
		// Walks the VM's controllers in enumeration order. A drive with no image attached is
		// reused first. Otherwise a new drive is created on the first controller with fewer than
		// 64 drives. Only when every controller is full is a new controller created, and its first
		// drive goes at address 0.
		for (MsvmAllocationSettingData RSAD : RSADAssoList) {
			String resourceSubType = RSAD.getResourceSubType();
			// A null ResourceSubType on any listed entry would throw NullPointerException here,
			// since contains is called on it directly.
			if (!resourceSubType.contains("Synthetic SCSI Controller")) {
				continue;
			}

			// max 64 driver each controllder
			long limit = 64;
			scsiConstrollerID = RSAD.getInstanceID();
			logger.info("constrollID:" + scsiConstrollerID);
			int occupied = 0;

			for (MsvmAllocationSettingData diskDrv : RSADAssoList) {
				if (!diskDrv.getResourceSubType().contains(
						"Synthetic Disk Drive")) {
					continue;
				}
				// Parent is compared against the doubled-backslash id because that is how
				// createScsiDrive and attchVHDToDriver write parent paths.
				if (!diskDrv.getParent().contains(
						scsiConstrollerID.replace("\\", "\\\\"))) {
					continue;
				}

				logger.info("ParentID:" + diskDrv.getParent());
				String diskDrvID = diskDrv.getInstanceID();
				boolean withImg = false;
				logger.info("drvId" + diskDrvID);

				// Storage settings are fetched again for each drive examined, one remote
				// enumeration per drive.
				List<MsvmAllocationSettingData> diskList = getDataAssoVm(
						vClient, vmId,
						AllocationDataEnum.StorageAllocSettingData);
				for (MsvmAllocationSettingData diskImg : diskList) {
					// A drive counts as taken if any Virtual Hard Disk entry's Parent contains the
					// drive's doubled InstanceID.
					if (diskImg.getResourceSubType().contains("Virtual Hard Disk") && diskImg.getParent().contains(diskDrvID.replace("\\", "\\\\"))) {
						withImg = true;
					}
				}
				logger.info(withImg ? "with disk img" : "without disk img!");
				if (!withImg) {
					return diskDrvID;
				}
				occupied++;
			}

			logger.info("occupied:" + occupied);
			logger.info("limit:" + limit);
			// Reached only when every drive on this controller holds an image. A controller at 64
			// drives falls through to the next one.
			if (occupied < limit) {
				int address = getFreeScsiAddr(RSAD, RSADAssoList);
				return createScsiDrive(vClient, vmId, scsiConstrollerID, ""
						+ address);
			}
		}

		// Reached when the VM has no controller or all are full. createScsiController throws once
		// four controllers exist.
		String newConstrollerId = createScsiController(vClient, vmId);
		if (!newConstrollerId.isEmpty()) {
			return createScsiDrive(vClient, vmId, newConstrollerId, "0");
		}
		return "";
	}

	/**
	 * attchVHDToDriver
	 * 
	 * @param vClient
	 * @param scsiDiskDrvInstanceID
	 * @param vmId
	 * @param vhdPath
	 * @return
	 */
	private HypervTask attchVHDToDriver(HypervClient vClient,
			String scsiDiskDrvInstanceID, String vmId, String vhdPath) {
		logger.info("AttchVHDToDriver");

		// Starts from the host's storage definition template for Virtual Hard Disk. HostResource
		// is set to a single path and Parent points at the drive.
		MsvmAllocationSettingData vhdDefault = getVHDDefault(vClient);
		if (vhdDefault != null) {
			String connection[] = new String[1];
			connection[0] = vhdPath;
			vhdDefault.setHostResource(connection);
			// Same object-path layout as in createScsiDrive, here naming the drive instead of the
			// controller.
			String parent = "\\\\" + getSystemName(vClient) + "\\root\\virtualization"
					+ (vClient.getVersion().equals("1")?"":"\\v2")
					+ ":Msvm_ResourceAllocationSettingData.InstanceID=\""
					+ scsiDiskDrvInstanceID.replace("\\", "\\\\") + "\"";
			vhdDefault.setParent(parent);

			// Returns the task itself rather than an InstanceID, so the caller can read the job's
			// return code.
			return addVirtualSystemResourceTask(vClient, vhdDefault, vmId);
		}
		throw HypervProviderUtils.createHypervException(
				HypervAttachDiskException.class, vmId);
	}

	/**
	 * new Hyper VirtualSystemManagement service reference
	 * 
	 * @return new ref
	 */
	private ManagedReference newVirtualSystemManagementServiceRef(
			HypervClient vClient, WsmanConnection connection) {
		// Selectors pin the single service instance. SystemName costs an extra enumeration through
		// getSystemName on every call.
		String resourceURI = SCHEMA + "Msvm_VirtualSystemManagementService";
		ManagedReference ref = HypervProviderUtils.wsmanNewReference(
				connection, resourceURI);

		HypervProviderUtils.wsmanAddSelector(ref, "Name", "vmms");
		HypervProviderUtils.wsmanAddSelector(ref, "CreationClassName",
				"Msvm_VirtualSystemManagementService");
		HypervProviderUtils.wsmanAddSelector(ref, "SystemCreationClassName",
				"Msvm_ComputerSystem");
		HypervProviderUtils.wsmanAddSelector(ref, "SystemName",
				getSystemName(vClient));

		return ref;
	}

	/**
	 * newVmRef
	 * 
	 * @param connection
	 * @param vmId
	 * @return
	 */
	private ManagedReference newVmRef(WsmanConnection connection, String vmId) {
		// Used as AffectedConfiguration when adding resources. The VM is selected by Name equal to
		// vmId.
		ManagedReference ref = HypervProviderUtils.wsmanNewReference(connection,
				SCHEMA + "CIM_ComputerSystem");
		HypervProviderUtils.wsmanAddSelector(ref, "CreationClassName",
				"Msvm_ComputerSystem");
		HypervProviderUtils.wsmanAddSelector(ref, "Name", vmId);

		return ref;
	}

	/**
	 * newRASDRef
	 * 
	 * @param connection
	 * @param type
	 * @param rasdInstanceId
	 * @return
	 */
	private ManagedReference newRASDRef(WsmanConnection connection,
			AllocationDataEnum type, String rasdInstanceId) {
		// Addresses one setting instance by InstanceID within the class named by the enum.
		ManagedReference ref = HypervProviderUtils.wsmanNewReference(connection,
				SCHEMA + type.getAllocationDataType());
		HypervProviderUtils.wsmanAddSelector(ref, "InstanceID", rasdInstanceId);

		return ref;
	}

	/**
	 * removeVirtualSystemResource
	 * 
	 * @param vClient
	 * @param rasd
	 * @param type
	 * @param vmId
	 */
	private int removeVirtualSystemResource(HypervClient vClient,
			MsvmAllocationSettingData rasd, AllocationDataEnum type, String vmId) {
		// Returns only the job's return code and drops the task.
		HypervTask task = removeVirtualSystemResourceTask(vClient, rasd, type,
				vmId);
		return task.getReturnCode();
	}

	/**
	 * removeVirtualSystemResourceTask
	 * 
	 * @param vClient
	 * @param rasd
	 * @param type
	 * @param vmId
	 * @return
	 */
	private HypervTask removeVirtualSystemResourceTask(HypervClient vClient,
			MsvmAllocationSettingData rasd, AllocationDataEnum type, String vmId) {
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		ManagedReference vsmsRef = newVirtualSystemManagementServiceRef(
				vClient, connection);
		// The first connection path, or an empty string when there is none, is used only as the
		// detail handed with HypervDetachDiskException to handleHypervJob.
		String[] rasdConnection = rasd.getConnection();
		String path = "";
		if (rasdConnection != null && 0 < rasdConnection.length) {
			path = rasdConnection[0];
		}
		ManagedReference rasdRef = newRASDRef(connection, type,
				rasd.getInstanceID());

		ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(vsmsRef,
				"RemoveResourceSettings");
		// RemoveResourceSettings receives a reference to the existing setting, not its XML as
		// AddResourceSettings does.
		HypervProviderUtils.wsmanAddProperty(input, "ResourceSettings", rasdRef);

		ManagedInstance output = HypervProviderUtils.wsmanInvoke(vsmsRef, input);

		return HypervProviderUtils.handleHypervJob(output, HypervDetachDiskException.class, path);
	}

	/**
	 * add VirtualSystemResource
	 * 
	 * @param vClient
	 * @param rasd
	 * @param vmId
	 * @return
	 */
	private String addVirtualSystemResource(HypervClient vClient,
			MsvmAllocationSettingData rasd, String vmId) {
		String ret = "";
		HypervTask task = addVirtualSystemResourceTask(vClient, rasd, vmId);
		// On success, the new setting's InstanceID is read from the selector of the reference the
		// task carries. On any nonzero code the result stays empty, which callers test with
		// isEmpty.
		if (task.getReturnCode() == 0) {
			ManagedReference resultingResourceSettings = (ManagedReference) task
					.getResultRef();
			ret = (String) resultingResourceSettings.getSelectorValue("InstanceID");
		}

		return ret;
	}

	/**
	 * addVirtualSystemResourceTask
	 * 
	 * @param vClient
	 * @param rasd
	 * @param vmId
	 * @return
	 */
	private HypervTask addVirtualSystemResourceTask(HypervClient vClient,
			MsvmAllocationSettingData rasd, String vmId) {
		logger.info("addVirtualSystemResource==> rasd = "
				+ rasd.getInstanceID());

		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		ManagedReference vsmsRef = newVirtualSystemManagementServiceRef(
				vClient, connection);
		ManagedReference vmRef = newVmRef(connection, vmId);

		ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(vsmsRef,
				"AddResourceSettings");
		// The setting is sent as serialized instance XML, so every property set on the template
		// before this call is what the host receives.
		String RASDInstXml = rasd.toInstanceXml();
		logger.info(RASDInstXml);
		HypervProviderUtils.wsmanAddProperty(input,
				"AffectedConfiguration", vmRef);
		HypervProviderUtils.wsmanAddProperty(input, "ResourceSettings",
				RASDInstXml);

		ManagedInstance output = HypervProviderUtils.wsmanInvoke(vsmsRef, input);
		// The output name ResultingResourceSettings is passed so the task's result reference can
		// be read later by addVirtualSystemResource.
		return HypervProviderUtils.handleHypervJob(output, "ResultingResourceSettings", 
													HypervAttachDiskException.class, vmId);		
	}

	/**
	 * get system name
	 * 
	 * @param vClient
	 * @return
	 */
	private String getSystemName(HypervClient vClient) {
		// Takes the SystemName of the first non-null image management service instance found in
		// the versioned namespace.
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());
		
		ManagedReference vsmsRef = connection.newReference(schema + "Msvm_ImageManagementService");

		WsmanEnumeration wsEnum = null;
		String systemName = "";

		try {
			// A WsmanException leaves wsEnum null, so the loop is skipped and an empty name is
			// returned. The paths and selectors built from it then carry an empty host name.
			wsEnum = vsmsRef.enumerate();
		} catch (WsmanException e) {

		}

		while ((wsEnum != null) && wsEnum.hasNext()) {
			ManagedInstance inst = (ManagedInstance) wsEnum.next();
			if (inst != null) {
				systemName = (String) inst.getProperty("SystemName");
				break;
			}
		}

		return systemName;
	}

	// Vhd manager
	/**
	 * Image management service reference
	 * 
	 * @return new ref
	 */
	private ManagedReference newImageManagementServiceRef(HypervClient vClient,
			WsmanConnection connection) {
		// Same selector set as getVhdInfo builds inline. The service is selected by the name
		// vhdsvc.
		String resourceURI = SCHEMA + "Msvm_ImageManagementService";
		ManagedReference ref = HypervProviderUtils.wsmanNewReference(
				connection, resourceURI);

		HypervProviderUtils.wsmanAddSelector(ref, "Name", "vhdsvc");
		HypervProviderUtils.wsmanAddSelector(ref, "CreationClassName",
				"Msvm_ImageManagementService");
		HypervProviderUtils.wsmanAddSelector(ref, "SystemCreationClassName",
				"Msvm_ComputerSystem");
		HypervProviderUtils.wsmanAddSelector(ref, "SystemName",
				getSystemName(vClient));

		return ref;
	}

	/**
	 * createVirtualDiskImage
	 * 
	 * @param vClient
	 * @param vmdiskpath
	 * @param sizeBytes
	 * @param format
	 * @param type
	 * @param parentPath
	 * @return
	 */
	public HypervTask createVirtualDiskImage(HypervClient vClient, String vmdiskpath,
			long sizeBytes, String format, String type, String parentPath) {
		// Validates type before format, so a bad type is reported first. Both must be non-null
		// because equalsIgnoreCase is called on them. Matching ignores case: Fixed maps to 2,
		// Dynamic to 3, and Diff to 4 with a required parent path. VHDX maps to 3 and VHD to 2.
		// Example: dynamic with vhdx sets type 3 and format 3.
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();

		ManagedReference ref = newImageManagementServiceRef(vClient, connection);
		MsvmVirtualHardDiskSettingData vhdsd = new MsvmVirtualHardDiskSettingData();

		// set type property
		if (type.equalsIgnoreCase("Fixed")) {
			vhdsd.setType((short) 2);
		} else if (type.equalsIgnoreCase("Dynamic")) {
			vhdsd.setType((short) 3);
		} else if (type.equalsIgnoreCase("Diff")) {
			if ((null == parentPath) || parentPath.isEmpty()) {
				throw new XSBException("Invalid argument, please specify parent disk path for diff type.");
			}	
			vhdsd.setType((short) 4);
			vhdsd.setParentPath(parentPath);
		} else {
			throw new XSBException("Invalid argument, disk type " + type  + " is not support");
		}

		// set path property
		vhdsd.setPath(vmdiskpath);

		// set format property
		if (format.equalsIgnoreCase("VHDX")) {
			vhdsd.setFormat((short) 3);
		} else if (format.equalsIgnoreCase("VHD")) {
			vhdsd.setFormat((short) 2);
		} else {
			throw new XSBException("Invalid argument, disk format "+ format + " is not support");
		}
		
		// set size property
		vhdsd.setMaxInternalSize(sizeBytes);

		ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref,
				"CreateVirtualHardDisk");

		// The settings travel as instance XML inside the CreateVirtualHardDisk input. Job handling
		// reports failures with HypervCreateDiskImageException carrying the path.
		HypervProviderUtils.wsmanAddProperty(input, "VirtualDiskSettingData",
				vhdsd.toInstanceXml());

		ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
		logger.info("output:" + output.getText());

		return HypervProviderUtils.handleHypervJob(output, HypervCreateDiskImageException.class, vmdiskpath);
	}

	/**
	 * delete Virtual Disk Image
	 * 
	 * @param vClient
	 * @param vmdiskpath
	 */
	public String deleteVirtualDiskImage(HypervClient vClient, String vmdiskpath) {
		logger.info("deletevirtualDiskImage ==> ");
		logger.info("vmdiskpath = " + vmdiskpath);
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		// Addresses the image file by its full path as the CIM_DataFile Name key and calls Delete
		// on it directly, without the virtualization services.
		ManagedReference vhdRef = connection.newReference(CIMV2_SCHEMA_NAMESPACE + "CIM_DataFile");
		vhdRef.addSelector("Name", vmdiskpath);

		ManagedInstance input = vhdRef.createMethodInput("Delete"); 
		ManagedInstance output = HypervProviderUtils.wsmanInvoke(vhdRef, input); 
		// Returns the raw ReturnValue string from the Delete call for the caller to interpret.
		return (String) output.getProperty("ReturnValue");
	}

	/**
	 * get default vhd setting data
	 * 
	 * @return vhd default instance
	 */
	private MsvmAllocationSettingData getVHDDefault(HypervClient vClient) {
		// Template lookup in the storage class, matching subtype text Virtual Hard Disk.
		return getSASDDefault(vClient, 21, "Virtual Hard Disk");
	}

	/**
	 * get default scsi controller instance
	 * 
	 * @param vClient
	 * @return
	 */
	private MsvmAllocationSettingData getScsiControllerDefault(
			HypervClient vClient) {
		// Template lookup in the resource class, matching subtype text Synthetic SCSI Controller.
		return getRASDDefault(vClient, 6, "Synthetic SCSI Controller");
	}
	
	/**
	 * get default scsi drive instance
	 * 
	 * @param vClient
	 * @return
	 */
	private MsvmAllocationSettingData getScsiDriveDefault(HypervClient vClient) {
		// Template lookup in the resource class, matching subtype text Synthetic Disk Drive.
		return getRASDDefault(vClient, 22, "Synthetic Disk Drive");
	}

	/**
	 * get default RASD instance
	 * 
	 * @param vClient
	 * @param resourceType
	 * @param subString
	 * @return
	 */
	private MsvmAllocationSettingData getRASDDefault(HypervClient vClient,
			int resourceType, String subString) {
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());
		// Enumerates every resource-class instance on the host in the client's versioned
		// namespace.
		ManagedReference ref = connection.newReference(schema + 
				AllocationDataEnum.ResourceAllocSettingData.getAllocationDataType());

	    WsmanEnumeration wsEnum; 
	    try{
	        wsEnum = ref.enumerate();
	    } catch (WsmanException e) {
	    		// A failed enumeration becomes an XSBException instead of a null result.
	    		throw new XSBException("No default ResourceAllcationSettingData found");
	    }
		while (wsEnum.hasNext()) {
			ManagedInstance inst = (ManagedInstance) wsEnum.next();
			if (inst != null) {
				String instResourceSubType = (String) inst.getProperty("ResourceSubType");
				String instanceID = (String) inst.getProperty("InstanceID");
				// Picks the first definition template whose subtype contains subString, recognized
				// by the definition prefix and the Default suffix on its InstanceID. Returns null
				// when none matches.
				if  (instResourceSubType != null && instResourceSubType.contains(subString) 
					 && instanceID.startsWith("Microsoft:Definition") && instanceID.endsWith("Default")) {
					return buildAllocationSettingData
							(inst, AllocationDataEnum.ResourceAllocSettingData);				
				}
			}
		}
		return null;
		
	}

	/**
	 * get default SASD instance
	 * 
	 * @param vClient
	 * @param resourceType
	 * @param subString
	 * @return
	 */
	private MsvmAllocationSettingData getSASDDefault(HypervClient vClient,
			int resourceType, String subString) {
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());
		// Mirrors getRASDDefault but enumerates the storage class and builds the result as storage
		// data.
		ManagedReference ref = connection.newReference(schema + 
				AllocationDataEnum.StorageAllocSettingData.getAllocationDataType());

	    WsmanEnumeration wsEnum; 
	    try{
	        wsEnum = ref.enumerate();
	    } catch (WsmanException e) {
	    		throw new XSBException("No default storageAllcationSettingData found");
	    }
		
		while (wsEnum.hasNext()) {
			ManagedInstance inst = (ManagedInstance) wsEnum.next();
			if (inst != null) {
				String instResourceSubType = (String) inst.getProperty("ResourceSubType");
				String instanceID = (String) inst.getProperty("InstanceID");
				if  (instResourceSubType != null && instResourceSubType.contains(subString) 
					 && instanceID.startsWith("Microsoft:Definition") && instanceID.endsWith("Default")) {
					return buildAllocationSettingData
							(inst, AllocationDataEnum.StorageAllocSettingData);	
				}
			}
		}
		return null;
	}

	/**
	 * getAllRSAD
	 * 
	 * @param vClient
	 * @param type
	 * @return
	 */
	private List<MsvmAllocationSettingData> getAllRSAD(HypervClient vClient,AllocationDataEnum type) {
		// Enumerates the whole class host-wide. It skips null instances, instances without an
		// InstanceID, and definition templates, so only settings in use remain.
		List<MsvmAllocationSettingData> RASDList = new ArrayList<MsvmAllocationSettingData>();

		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());
		ManagedReference ref = connection.newReference(schema + type.getAllocationDataType());

		WsmanEnumeration wsEnum;
		try{
			wsEnum = ref.enumerate();
		} catch (WsmanException e) {
			// Enumeration failure surfaces as an XSBException with an empty message.
			throw new XSBException("");
		}

		while (wsEnum.hasNext()) {
			ManagedInstance inst = (ManagedInstance) wsEnum.next();
			if (null == inst) {
				continue;
			}
			
			String instanceId = (String)inst.getProperty("InstanceID");
			if((null == instanceId) || instanceId.isEmpty()) {
				continue;
			}
			
			if (instanceId.startsWith("Microsoft:Definition")) {
				continue;
			}			
			
			MsvmAllocationSettingData vmRasd = buildAllocationSettingData(inst, type);
			RASDList.add(vmRasd);
		}
		return RASDList;
	}

	/**
	 * getDataAssoVm
	 * 
	 * @param vClient
	 * @param vmId
	 * @param type
	 * @return
	 */
	private List<MsvmAllocationSettingData> getDataAssoVm(HypervClient vClient,
																String vmId,AllocationDataEnum type) {
		List<MsvmAllocationSettingData> RASDList = new ArrayList<MsvmAllocationSettingData>();

		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());

		// Uses a WS-Management AssociatedInstances filter: starting from the VM's settings object,
		// it follows the component association and returns only instances of the enum's class. The
		// wildcard resource URI leaves class selection to that filter.
		ManagedReference vmsdRef = connection.newReference(schema + "Msvm_VirtualSystemSettingData");
		ManagedReference ref = connection.newReference(schema + "*");
		ManagedInstance assocInst = connection.newInstance("AssociatedInstances");

		// The settings object is keyed by the VM id with the definition-style prefix added.
		vmsdRef.addSelector("InstanceID", "Microsoft:" + vmId);
		assocInst.setProperty("Object", vmsdRef);
		assocInst.setProperty("AssociationClassName","Msvm_VirtualSystemSettingDataComponent");
		assocInst.setProperty("ResultClassName", type.getAllocationDataType());

		WsmanEnumeration wsEnum;
		try{
			wsEnum = ref.enumerate(assocInst, null);
		} catch (WsmanException e) {
			// Failure to enumerate is reported with the VM id in the message.
			throw new XSBException("No allcationData found for vm (id:" + vmId + ")");
		}

		while (wsEnum.hasNext()) {
			ManagedInstance inst = (ManagedInstance) wsEnum.next();
			if (inst != null) {

				MsvmAllocationSettingData vmRasd = buildAllocationSettingData(
						inst, type);
				RASDList.add(vmRasd);
			}
		}
		return RASDList;
	}

	/**
	 * retrieve vm disks
	 * 
	 * @param vClient
	 * @param vmId
	 * @return
	 */
	private List<MsvmAllocationSettingData> retrieveVmDisks(HypervClient vClient,
															String vmId) {
		List<MsvmAllocationSettingData> vmDiskList = new ArrayList<MsvmAllocationSettingData>();
		List<MsvmAllocationSettingData> rasdList;
		// A null or empty vmId switches to the host-wide list. Either way, only entries whose
		// subtype contains Virtual Hard Disk are kept, and null subtypes are skipped.
		if (null != vmId && !vmId.isEmpty()) {
			rasdList = getDataAssoVm(vClient, vmId, AllocationDataEnum.StorageAllocSettingData);
		} else {
			rasdList = getAllRSAD(vClient, AllocationDataEnum.StorageAllocSettingData);
		}
		for (MsvmAllocationSettingData rasd : rasdList) {
			String resourceSubType = rasd.getResourceSubType();
			if (resourceSubType != null && resourceSubType.contains("Virtual Hard Disk")) {
				vmDiskList.add(rasd);
			}
		}
		return vmDiskList;
	}

	/**
	 * buildAllocationSettingData
	 * 
	 * @param inst
	 * @param type
	 * @return
	 */
	private MsvmAllocationSettingData buildAllocationSettingData(
			ManagedInstance inst, AllocationDataEnum type) {

		// Copies WMI properties into the setting object for the class given by type. Limit,
		// ResourceType, ConsumerVisibility, Reservation, VirtualQuantity and Weight are parsed
		// from strings, so a missing or non-numeric value throws NumberFormatException.
		MsvmAllocationSettingData vmDisk = new MsvmAllocationSettingData(
				type.getAllocationDataType());
		vmDisk.setCaption((String) inst.getProperty("Caption"));

		vmDisk.setElementName((String) inst.getProperty("ElementName"));
		String instanceId = (String) inst.getProperty("InstanceID");
		vmDisk.setInstanceID(instanceId);

		Object objConn[] = inst.getPropertyArray("Connection");
		Object objHostResource[] = inst.getPropertyArray("HostResource");

		// Connection is preferred. When it is empty, HostResource fills the same connection field,
		// and null is stored when both are empty. Either way, later code reads image paths from
		// getConnection.
		if ((objConn != null) && (objConn.length!=0)){
			String[] strConn = new String[objConn.length];
			for (int i=0; i < objConn.length; i++) {
				strConn[i] = (String)objConn[i];
			}
			vmDisk.setConnection(strConn);
		}else if ((objHostResource != null) && (objHostResource.length!=0)) {
			String[] strConn = new String[objHostResource.length];
			for (int i=0; i < objHostResource.length; i++) {
				strConn[i] = (String)objHostResource[i];
			}
			vmDisk.setConnection(strConn);
			}else {
				vmDisk.setConnection(null);
		}

		vmDisk.setLimit(Long.parseLong((String) inst.getProperty("Limit")));
		vmDisk.setDescription((String) inst.getProperty("Description"));

		// Parent and AddressOnParent are only set when non-empty, so blank values from the host
		// never reach the setting object.
		if (!((String) inst.getProperty("Parent")).isEmpty()) {
			vmDisk.setParent((String) inst.getProperty("Parent"));
		}

		if (!((String) inst.getProperty("AddressOnParent")).isEmpty()) {
			vmDisk.setAddressOnParent((String) inst.getProperty("AddressOnParent"));

		}
		vmDisk.setPoolID((String) inst.getProperty("PoolID"));
		vmDisk.setResourceSubType((String) inst.getProperty("ResourceSubType"));

		vmDisk.setResourceType(Short.parseShort((String) inst.getProperty("ResourceType")));
		vmDisk.setAddress((String) inst.getProperty("Address"));
		vmDisk.setAllocationUnits((String)inst.getProperty("AllocationUnits"));

		vmDisk.setAutomaticAllocation(Boolean.parseBoolean((String) inst.getProperty("AutomaticAllocation")));
		vmDisk.setAutomaticDeallocation(Boolean.parseBoolean((String) inst.getProperty("AutomaticDeallocation")));
		vmDisk.setConsumerVisibility(Short.parseShort((String) inst.getProperty("ConsumerVisibility")));
		vmDisk.setReservation(Long.parseLong((String) inst.getProperty("Reservation")));
		vmDisk.setVirtualQuantity(Long.parseLong((String) inst.getProperty("VirtualQuantity")));
		vmDisk.setWeight(Short.parseShort((String) inst.getProperty("Weight")));

		return vmDisk;

	}

	/**
	 * getDiskIdFromInstanceId
	 * 
	 * @param instanceId
	 * @return
	 */
	private String getDiskIdFromInstanceId(String instanceId) {
		String diskId = instanceId;
		String slash = "\\";

		// For an InstanceID with the definition-style prefix and exactly three backslashes after
		// the first, returns everything after the first backslash with backslashes removed. Any
		// other input is returned unchanged. Example: P:X\G\A\MID\B, where G is a 36-character
		// GUID, gives GAMIDB.
		if (instanceId.startsWith("Microsoft:")) {
			String s = instanceId.substring(instanceId.indexOf(slash) + 1);
			int index = 0, count = 0;
			// Counts the backslashes left after the first one, trimming the string past each one
			// found.
			while ((index = s.indexOf(slash)) != -1) {
				s = s.substring(index + slash.length());
				count++;
			}

			if (count == 3) {
				diskId = instanceId.substring(instanceId.indexOf(slash) + 1)
						.replace(slash, "");
			}
		}
		return (diskId);
	}

	
	/**
	 * getSemiInstanceFromDiskId
	 * 
	 * @param diskId
	 * @return
	 */
	private String getSemiInstanceFromDiskId(String diskId) {		
		// Inverse of getDiskIdFromInstanceId for a 36-character GUID layout. It puts backslashes
		// after the GUID, after the next character and before the last character. Example: GAMIDB
		// becomes G\A\MID\B, which is contained in the original InstanceID.
		StringBuilder semiInstance = new StringBuilder(diskId);
		int guidLength = 36;
		String slash = "\\";
		
		logger.info("getSemiInstanceFromDiskId  diskId:" + diskId);
		// Ids that already hold a backslash, or are shorter than 39 characters, pass through
		// unchanged, so a full InstanceID is also accepted.
		if (diskId.indexOf(slash) == -1 && semiInstance.length() >= guidLength + 3) {
			semiInstance.insert(guidLength, slash);
			semiInstance.insert(guidLength + 2, slash);
			// The inserts run in this order because each earlier insert shifts later positions.
			// The third uses the current length to land just before the final character.
			semiInstance.insert(semiInstance.length() - 1, slash);
		}
		logger.info("getSemiInstanceFromDiskId  Instance:" + semiInstance.toString());
		return semiInstance.toString();	
	}

	/**
	 * build HypervVmDisk
	 * 
	 * @param vmDisk source item
	 * @return
	 */
	private HypervVmDisk buildHypervVmDisk(MsvmAllocationSettingData vmDisk) {

		HypervVmDisk hypervVmDisk = new HypervVmDisk();
		// Exposes the shortened id, which getSemiInstanceFromDiskId can turn back into a matching
		// fragment.
		hypervVmDisk.setId(getDiskIdFromInstanceId(vmDisk.getInstanceID()));
		hypervVmDisk.setElementName(vmDisk.getElementName());
		
		if (vmDisk.getConnection()!=null) {
			// Only the first path is exposed. An absent connection array becomes an empty string,
			// so callers never see null here.
			hypervVmDisk.setConnection(vmDisk.getConnection()[0]);	
		} else {
			hypervVmDisk.setConnection("");
		}
	
		hypervVmDisk.setParent(vmDisk.getParent());
		hypervVmDisk.setResourceSubType(vmDisk.getResourceSubType());
		hypervVmDisk.setResourceType(vmDisk.getResourceType());
		hypervVmDisk.setAddress(vmDisk.getAddress());

		hypervVmDisk.setAllocationUnits(vmDisk.getAllocationUnits());
		hypervVmDisk.setAutomaticAllocation(vmDisk.getAutomaticAllocation());
		hypervVmDisk.setAutomaticDeallocation(vmDisk.getAutomaticDeallocation());
		hypervVmDisk.setCaption(vmDisk.getCaption());
		hypervVmDisk.setConsumerVisibility(vmDisk.getConsumerVisibility());
		hypervVmDisk.setDescription(vmDisk.getDescription());
		if (vmDisk.getHostResource() != null){
			hypervVmDisk.setHostResource(vmDisk.getHostResource()[0]);
		} else {
			hypervVmDisk.setHostResource("");
		}
		
		hypervVmDisk.setLimit(vmDisk.getLimit());
		hypervVmDisk.setMappingBehavior(vmDisk.getMappingBehavior());
		hypervVmDisk.setOtherResourceType(vmDisk.getOtherResourceType());
		hypervVmDisk.setParent(vmDisk.getParent());
		hypervVmDisk.setVirtualResourceBlockSize(vmDisk.getVirtualResourceBlockSize());
		hypervVmDisk.setVirtualQuantityUnits(vmDisk.getVirtualQuantityUnits());
		hypervVmDisk.setAddressOnParent(vmDisk.getAddressOnParent());
		hypervVmDisk.setAccess(vmDisk.getAccess());
		hypervVmDisk.setHostResourceBlockSize(vmDisk.getHostResourceBlockSize());
		hypervVmDisk.setHostExtentStartingAddress(vmDisk.getHostExtentStartingAddress());
		hypervVmDisk.setHostExtentName(vmDisk.getHostExtentName());
		hypervVmDisk.setHostExtentNameNamespace(vmDisk.getHostExtentNameNamespace());
		hypervVmDisk.setHostExtentNameFormat(vmDisk.getHostExtentNameFormat());
		hypervVmDisk.setOtherHostExtentNameFormat(vmDisk.getOtherHostExtentNameFormat());
		hypervVmDisk.setOtherHostExtentNameNamespace(vmDisk.getOtherHostExtentNameNamespace());
		hypervVmDisk.setIOPSLimit(vmDisk.getIOPSLimit());
		hypervVmDisk.setIOPSReservation(vmDisk.getIOPSReservation());
		hypervVmDisk.setIOPSAllocationUnits(vmDisk.getIOPSAllocationUnits());
		hypervVmDisk.setPersistentReservationsSupported(vmDisk.isPersistentReservationsSupported());

		return hypervVmDisk;
	}

	/**
	 * generate id
	 * 
	 * @param guid
	 * @return
	 */
	public String generateId(String guid) {
		// The GUID is used directly as the id.
		return guid;
	}

	/**
	 * get vm guid from vmId
	 * 
	 * @param vmId
	 * @return
	 */
	public String getVmGuidFromId(String vmId) {
		// The id is the GUID itself.
		return vmId;
	}

	/**
	 * getVhdInfo
	 * 
	 * @param vClient
	 * @param diskPath
	 * @return
	 */
	public HypervVhdImage getVhdInfo(HypervClient vClient, String diskPath) {
		// Asks the image management service for an image's settings by path. ReturnValue 0 leads
		// to parsing the embedded SettingData XML. Any other value throws
		// HypervDiskNotFoundException with the path, whatever the code.
		logger.info("getVhdInfo: Enter ===> diskPath:"	+ diskPath);
		
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		ManagedReference vsmsRef = HypervProviderUtils.wsmanNewReference(connection, 
										SCHEMA + "Msvm_ImageManagementService");

		HypervProviderUtils.wsmanAddSelector(vsmsRef, "Name", "vhdsvc");
		HypervProviderUtils.wsmanAddSelector(vsmsRef, "CreationClassName",
				"Msvm_ImageManagementService");
		HypervProviderUtils.wsmanAddSelector(vsmsRef, "SystemCreationClassName",
				"Msvm_ComputerSystem");
		HypervProviderUtils.wsmanAddSelector(vsmsRef, "SystemName",
				getSystemName(vClient));

		ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(vsmsRef,
				"GetVirtualHardDiskSettingData");
		HypervProviderUtils.wsmanAddProperty(input, "Path", diskPath);

		ManagedInstance output = HypervProviderUtils.wsmanInvoke(vsmsRef, input);
		String returnValue = (String) output.getProperty("ReturnValue");

		if (returnValue.equals("0")) {
			return buildVhdInfo((String)output.getProperty("SettingData"));
		} 
		throw HypervProviderUtils.createHypervException(HypervDiskNotFoundException.class, diskPath);
	}

	/**
	 * Reads the PROPERTY elements of the settings XML, keyed by their NAME attribute in any case,
	 * and copies known names into the image. Unknown names and properties with no child node are
	 * skipped.
	 */
	private HypervVhdImage buildVhdInfo(String info) {
		HypervVhdImage image = new HypervVhdImage();		
		StringReader sr = new StringReader(info);
		InputSource is = new InputSource(sr);

		// Parser setup and parse errors are printed and swallowed, so the caller gets an empty or
		// partly filled image instead of an exception.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// reject DTDs so that external entities cannot be resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			
			NodeList propertyNodes = doc.getElementsByTagName("PROPERTY");
			for (int i = 0; i < propertyNodes.getLength(); i++) {
		        Element element = (Element) propertyNodes.item(i);
		        String name = element.getAttribute("NAME");
		        if (element.getFirstChild() == null) {
		        	continue;
		        }
		        // Takes the text of the property's first child node as its value.
		        String value = element.getFirstChild().getTextContent();
		        
		        if (name.equalsIgnoreCase("InstanceID")) {
		        	image.setInstanceID(value);
		        } else if (name.equalsIgnoreCase("Caption")) {
		        	image.setCaption(value);
		        } else if (name.equalsIgnoreCase("Description")) {
		        	image.setDescription(value);
		        } else if (name.equalsIgnoreCase("ElementName")) {
		        	image.setElementName(value);
		        } else if (name.equalsIgnoreCase("Type")) {
		        	// Numeric properties are parsed here, and a malformed number throws
		        	// NumberFormatException, which the catch blocks below do not handle.
		        	image.setType(Short.parseShort(value));
		        } else if (name.equalsIgnoreCase("Format")) {
		        	image.setFormat(Short.parseShort(value));
		        } else if (name.equalsIgnoreCase("ParentPath")) {
		        	image.setParentPath(value);
		        } else if (name.equalsIgnoreCase("Path")) {
		        	image.setPath(value);
		        } else if (name.equalsIgnoreCase("MaxInternalSize")) {
		        	image.setMaxInternalSize(Long.parseLong(value));
		        } else if (name.equalsIgnoreCase("BlockSize")) {
		        	image.setBlockSize(Integer.parseInt(value));
		        } else if (name.equalsIgnoreCase("LogicalSectorSize")) {
		        	image.setLogicalSectorSize(Integer.parseInt(value));
		        } else if (name.equalsIgnoreCase("PhysicalSectorSize")) {
		        	image.setPhysicalSectorSize(Integer.parseInt(value));
		        } else if (name.equalsIgnoreCase("VirtualDiskId")) {
		        	image.setVirtualDiskId(value);
		        }
		    }
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}
}
