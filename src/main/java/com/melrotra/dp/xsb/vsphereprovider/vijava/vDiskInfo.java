/*
 * Captures one virtual disk's identity, slot, size and file locations from a vim25 VirtualDisk,
 * computing everything once in the constructor and exposing it through read-only getters. The
 * constructor reads the device key, controller and unit slot and capacity, then branches on the
 * backing type (flat, raw mapping, SE sparse or sparse) to read mode, uuid and change id and to
 * walk the backing's parent chain to its base file. Physical-mode raw mappings and any other
 * backing type throw, so a constructed instance always holds one of those four backings.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VspherePrdmNotSupportedException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;

public class vDiskInfo {
	private String label;
	private int key;
	private int controllerKey;
	private int unitNumber;
	private String diskMode;
	private String uuid;
	private long capacity;
	private String changeId;
	private ManagedObjectReference datastoreMOR;
	private String path;
	private String rootPath;
	/**
	 * The disk object passed to the constructor, kept so callers can reach fields not copied here.
	 */
	private VirtualDisk vDisk;

	public vDiskInfo(VirtualDisk vdisk) {
		vDisk = vdisk;
		label = vdisk.getDeviceInfo().getLabel();
		key = vdisk.getKey();
		
		// A missing controller key, unit number or capacity becomes 0, so 0 cannot be told apart
		// from a real slot 0 or an empty disk.
		controllerKey = (vdisk.getControllerKey() != null ? vdisk.getControllerKey().intValue() : 0); 
		unitNumber = (vdisk.getUnitNumber() != null ? vdisk.getUnitNumber().intValue() : 0);
		capacity = (vdisk.getCapacityInBytes() != null ? vdisk.getCapacityInBytes().longValue() : 0);	
		// The backing must be file based; a different backing fails this cast before any type
		// check below.
		VirtualDeviceFileBackingInfo vbkinfo = (VirtualDeviceFileBackingInfo)vdisk.getBacking();
		
		datastoreMOR = vbkinfo.getDatastore();
		path = vbkinfo.getFileName();
		
		if ( vbkinfo instanceof VirtualDiskFlatVer2BackingInfo) {
			VirtualDiskFlatVer2BackingInfo cur = (VirtualDiskFlatVer2BackingInfo)vbkinfo;
			// Mode, uuid and change id come from the disk's own top backing, not from the base
			// disk reached by the walk below.
			diskMode = cur.getDiskMode();
			uuid = cur.getUuid();
			changeId = cur.getChangeId();
			
			// Follow the parent chain down to the base disk to find its file
			for (;;){
				VirtualDiskFlatVer2BackingInfo parent = cur.getParent();
				if ( parent == null ){
					// With no parent, rootPath equals path; with a chain delta to base, it is the
					// base file's name.
					rootPath = cur.getFileName();
					if ( rootPath != null ){
						break;
					}
					break;
				} else {
					cur = parent;
				}
			}
			
		} else if ( vbkinfo instanceof VirtualDiskRawDiskMappingVer1BackingInfo ){
			
			VirtualDiskRawDiskMappingVer1BackingInfo cur = (VirtualDiskRawDiskMappingVer1BackingInfo) vbkinfo;
			
			// Only physicalMode is refused; virtual-mode mappings continue and are read like the
			// other backings.
			if ( cur.getCompatibilityMode().equalsIgnoreCase("physicalMode")){
				throw new VspherePrdmNotSupportedException("Could not support physical RDM disk");
			}
			
			diskMode = cur.getDiskMode();
			uuid = cur.getUuid();
			changeId = cur.getChangeId();
			
			// Same walk as the flat case, ending at the raw mapping backing that has no parent.
			for (;;){
				VirtualDiskRawDiskMappingVer1BackingInfo parent = cur.getParent();
				if ( parent == null ){
					rootPath = cur.getFileName();
					if ( rootPath != null ){
						break;
					}
					break;
				} else {
					cur = parent;
				}
			}
			
		} else if ( vbkinfo instanceof VirtualDiskSeSparseBackingInfo ) {

			
			VirtualDiskSeSparseBackingInfo cur = (VirtualDiskSeSparseBackingInfo) vbkinfo;
			diskMode = cur.getDiskMode();
			uuid = cur.getUuid();
			changeId = cur.getChangeId();
			
			for ( ;; ) {
				VirtualDiskSeSparseBackingInfo parent = cur.getParent();
				if ( parent == null ){
					rootPath = cur.getFileName();
					if ( rootPath != null ){
						break;
					}
					break;
				}else {
					cur = parent;
				}
			}

		} else if  ( vbkinfo instanceof VirtualDiskSparseVer2BackingInfo ) {
			
			
			VirtualDiskSparseVer2BackingInfo cur = (VirtualDiskSparseVer2BackingInfo) vbkinfo;
			diskMode = cur.getDiskMode();
			uuid = cur.getUuid();
			changeId = cur.getChangeId();
			
			for ( ;; ){
				VirtualDiskSparseVer2BackingInfo parent = cur.getParent();
				if ( parent == null) {
					rootPath = cur.getFileName();
					if ( rootPath != null ){
						break;
					}
					break;
				} else {
					cur = parent;
				}
			}
			
			
		} else {
			
			// Any backing besides the four handled types is rejected here, so no instance exists
			// with unset mode or uuid.
			throw new XSBException("Unknow disk type");
		}
	}
	
	public String getLabel(){
		return label;
	}
	
	public int getKey(){
		return key;
	}
	
	public int getControllerKey(){
		return controllerKey;
	}
	
	public int getUnitNumber(){
		return unitNumber;
	}
	
	public String getDiskMode(){
		return diskMode;
	}
	public String getUuid(){
		return uuid;
	}
	
	public long getCapacity(){
		return capacity;
	}
	
	public String getChangeId(){
		return changeId;
	}
	
	public ManagedObjectReference getDatastoreMOR(){
		return datastoreMOR;
	}
	
	public String getPath(){
		return path;
	}
	
	/**
	 * The base disk's file name, or the disk's own path when the disk has no parent backing.
	 */
	public String getRootPath(){
		return rootPath;
	}
	
	public VirtualDisk getvDisk(){
		return vDisk;
	}
}
