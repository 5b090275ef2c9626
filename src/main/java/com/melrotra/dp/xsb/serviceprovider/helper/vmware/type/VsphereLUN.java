/*
 * Describes one SCSI LUN seen by an ESX server: its vim25 LUN info, size, transport label and
 * number. It also holds the datastores placed on it and, when set, raw-disk-mapping details. Two
 * inner classes carry the datastore entries and the mapping data. All state is set through setters
 * and nothing is checked or derived, so every field is null until assigned.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;

public class VsphereLUN extends DTOProviderBase{

	/**
	 * These are the intended labels for transportType, but setTransportType does not check against
	 * them, so any string, including null, can be stored.
	 */
	public static final String TRANSPORT_UNKNOWN = "Unknown";
	public static final String TRANSPORT_BLOCK_ADAPTER = "Block Adapter";
	public static final String TRANSPORT_ISCSI = "iSCSI";
	public static final String TRANSPORT_FIBER_CHANNEL = "Fiber Channel";
	public static final String TRANSPORT_PARALLEL_SCSI = "Parallel SCSI";

	@ECSchemaProperty(promptText="ESX Server")
	private String esxServer;
	private ScsiLun info;
	
	/**
	 * The annotation declares bytes with a minimum of 0, but setSize does not enforce that
	 * minimum, and the Long may be null.
	 */
	@ECSchemaProperty(promptText="Size", unit="byte", minValue="0")
	private Long size;
	private String transportType;
	/**
	 * Boxed Integer, so an unset number reads as null, not 0.
	 */
	private Integer number;
	private vDiskInfo rdmInfo;

	/**
	 * A non-static inner class, so each instance needs an enclosing VsphereLUN, as in lun.new
	 * DataStoreDetails().
	 */
	public class DataStoreDetails {
		private String name;
		private Integer lunPartNumber;
		private String localPath;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getLunPartNumber() {
			return lunPartNumber;
		}

		public void setLunPartNumber(Integer lunPartNumber) {
			this.lunPartNumber = lunPartNumber;
		}

		public String getLocalPath() {
			return localPath;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}
	}

	/**
	 * Null until set; the getter hands back the same array, so writing an element through it
	 * changes this LUN's entries.
	 */
	private DataStoreDetails[] dataStores;
	
	/**
	 * Also non-static, so it is created through a VsphereLUN instance; it pairs a datastore name
	 * with the raw-disk-mapping backing info.
	 */
	public class vDiskInfo {
		private String dataStoreName;
		private VirtualDiskRawDiskMappingVer1BackingInfo info;
		
		public String getDataStoreName() {
			return dataStoreName;
		}
		public void setDataStoreName(String dataStoreName) {
			this.dataStoreName = dataStoreName;
		}
		public VirtualDiskRawDiskMappingVer1BackingInfo getInfo() {
			return info;
		}
		public void setInfo(VirtualDiskRawDiskMappingVer1BackingInfo info) {
			this.info = info;
		}
	}

	public String getEsxServer() {
		return esxServer;
	}

	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}

	public ScsiLun getInfo() {
		return info;
	}

	public void setInfo(ScsiLun info) {
		this.info = info;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}

	public DataStoreDetails[] getDataStores() {
		return dataStores;
	}

	public void setDataStores(DataStoreDetails[] dataStores) {
		this.dataStores = dataStores;
	}

	public vDiskInfo getRdmInfo() {
		return rdmInfo;
	}

	public void setRdmInfo(vDiskInfo rdmInfo) {
		this.rdmInfo = rdmInfo;
	}

}
