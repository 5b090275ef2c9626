/*
 * Jackson-serializable snapshot of a Lun's ten string properties: fromObject copies each getter
 * value into a field and toObject passes them all back to the Lun constructor. Unknown JSON
 * properties are ignored when reading.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Lun;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextLun implements ContextObject<Lun> {

	@JsonProperty
	private String name;
	
	@JsonProperty
	private String storageId;

	@JsonProperty
	private String storageServerId;
	
	@JsonProperty
	private String storageType;
	
	@JsonProperty
	private String storageLunId;
	
	@JsonProperty
	private String serialNumber;
	
	@JsonProperty
	private String path;
	
	@JsonProperty
	private String storageVolumeId;
	
	@JsonProperty
	private String storageVolumeType;
	
	@JsonProperty
	private String storageVolumeName;	

	/**
	 * Jackson needs this no-argument constructor to create an empty instance before filling the
	 * fields.
	 */
	public ContextLun() {
	}
	
	@Override
	public void fromObject(Lun lun) {
		name = lun.getName();
		storageId = lun.getStorageId();
		storageServerId = lun.getStorageServerId();
		storageType = lun.getStorageType();
		storageLunId = lun.getStorageLunId();
		serialNumber = lun.getSerialNumber();
		path = lun.getPath();
		storageVolumeId = lun.getStorageVolumeId();
		storageVolumeType = lun.getStorageVolumeType();
		storageVolumeName = lun.getStorageVolumeName();

	}

	@Override
	public Lun toObject() {
		// The constructor takes storageType before storageId and storageVolumeType before
		// storageVolumeId, which differs from the field order; because every argument is a String,
		// a swapped argument would compile and silently mix up the values.
		Lun lun = new Lun(name, storageType, storageId, storageServerId, storageLunId, 
						serialNumber, path, storageVolumeType, storageVolumeId, storageVolumeName);

		return lun;
	}

}
