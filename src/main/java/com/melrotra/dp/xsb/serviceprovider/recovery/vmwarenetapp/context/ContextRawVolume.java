/*
 * Jackson-serializable snapshot of a RawVolume, including the nested Volume as a ContextVolume and
 * the per-VM mounted disk records as ContextMountedVmDisk objects. fromObject copies each
 * RawVolume property into a field. toObject rebuilds a RawVolume from its URI, sets each property
 * back and converts the nested objects through ContextUtil. The single mountedVmDisk field is only
 * filled from JSON, and toObject uses it to build the mounted disk map when no map was stored.
 * Unknown JSON properties are ignored when reading.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RawVolume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextRawVolume implements ContextObject<RawVolume> {
	
	@JsonProperty
	private String uri;
	
	/**
	 * As a primitive, this flag reads as false when the key is missing from JSON.
	 */
	@JsonProperty
	private boolean isSource;
	
	@JsonProperty
	private String recoveryPointUri;
	
	@JsonProperty
	private String hostUri;
	
	@JsonProperty
	private String proxyHostUri;
	
	/**
	 * The nested Volume is kept in its context form so that Jackson can serialize it along with
	 * this object.
	 */
	@JsonProperty
	private ContextVolume volume;
	
	/**
	 * vmUris and proxyVmUris hold the RawVolume's target VM URIs and target proxy VM URIs.
	 * fromObject replaces the empty-list defaults with the RawVolume's own values.
	 */
	@JsonProperty
	private List<String> vmUris = new ArrayList<String>();
	
	@JsonProperty
	private List<String> proxyVmUris = new ArrayList<String>();
	
	@JsonProperty
	private String filename;
	
	@JsonProperty
	private String diskId;

	@JsonProperty
	private String diskVendor;
	
	@JsonProperty
	private String diskType;
	
	@JsonProperty
	private String sourceUri;
	
	@JsonProperty
	private String copiesUri;
	
	/**
	 * copyUris has no default, so it stays null when it is absent from JSON.
	 */
	@JsonProperty
	private List<String> copyUris;
	
	@JsonProperty
	private Integer order;
	
	/**
	 * controllerType, controllerAddress and lun hold the target controller type, address and LUN.
	 * The two ints become 0 when their keys are missing.
	 */
	@JsonProperty
	private String controllerType;
	
	@JsonProperty
	private int controllerAddress;
	
	@JsonProperty
	private int lun;
	
	/**
	 * This is a Boolean rather than a boolean, so a missing key gives null, which is passed to
	 * setTargetShared unchanged.
	 */
	@JsonProperty
	private Boolean isShared;
	
	/**
	 * fromObject never sets this field; it is only read from JSON and only used by the fallback in
	 * toObject.
	 */
	@JsonProperty
	private ContextMountedVmDisk mountedVmDisk;
	
	/**
	 * Mounted disk records in context form; the fallback in toObject keys such a map by target VM
	 * URI.
	 */
	@JsonProperty
	private Map<String, ContextMountedVmDisk> mountedVmDisks;
	
	@JsonProperty
	private String server;
	
	@JsonProperty
	private String sharename;
	
	@JsonProperty
	private String logDestinationVolumeRemotePath;

	/**
	 * This flag reads as false when the key is missing from JSON.
	 */
	@JsonProperty
	private boolean isLogBackupTarget;
	
	@JsonProperty
	private String sourceHostUri;
	
	@JsonProperty
	private List<String> sourceVmUris = new ArrayList<String>();
	
	public ContextRawVolume() {
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContextMountedVmDisk implements ContextObject<RawVolume.MountedVmDisk> {
	
		@JsonProperty
		private String filename;
		
		@JsonProperty
		private int controllerAddress;
		
		@JsonProperty
		private int unitNumber;
		
		@JsonProperty
		private String uuid;

		@JsonProperty
		private boolean isSource;

		public ContextMountedVmDisk() {
		}
		
		@Override
		public void fromObject(RawVolume.MountedVmDisk mountedVmDisk) {
			filename = mountedVmDisk.getFilename();
			controllerAddress = mountedVmDisk.getControllerAddress();
			unitNumber = mountedVmDisk.getUnitNumber();
			uuid = mountedVmDisk.getUuid();
			isSource = mountedVmDisk.isSource();
		}

		@Override
		public RawVolume.MountedVmDisk toObject() {
			// The constructor takes the first four values, and the source flag is applied
			// afterwards through its setter.
			RawVolume.MountedVmDisk mountedVmDisk = new RawVolume.MountedVmDisk(filename, controllerAddress, unitNumber, uuid);
			mountedVmDisk.setIsSource(isSource);
			return mountedVmDisk;
		}
	}
	
	@Override
	public void fromObject(RawVolume rawVolume) {
		uri = rawVolume.getUri();
		isSource = rawVolume.isSource();
		recoveryPointUri = rawVolume.getRecoveryPointUri();
		hostUri = rawVolume.getHostUri();
		proxyHostUri = rawVolume.getProxyHostUri();
		// ContextUtil turns the nested Volume into a ContextVolume.
		volume = ContextUtil.getContextObject(rawVolume.getVolume(), ContextVolume.class);
		vmUris = rawVolume.getTargetVmUris();
		proxyVmUris = rawVolume.getTargetProxyVmUris();
		diskId = rawVolume.getDiskId();
		diskVendor = rawVolume.getDiskVendor();
		diskType = rawVolume.getDiskType();
		sourceUri = rawVolume.getSourceUri();
		copiesUri = rawVolume.getCopiesUri();
		copyUris = rawVolume.getCopyUris();
		order = rawVolume.getOrder();
		controllerType = rawVolume.getTargetControllerType();
		controllerAddress = rawVolume.getTargetControllerAddress();
		lun = rawVolume.getTargetLun();
		isShared = rawVolume.isTargetShared();
		server = rawVolume.getServer();
		sharename = rawVolume.getSharename();
		logDestinationVolumeRemotePath = rawVolume.getLogDestinationVolumeRemotePath();
		isLogBackupTarget = rawVolume.isLogBackupTarget();
		sourceHostUri = rawVolume.getSourceHostUri();
		sourceVmUris = rawVolume.getSourceVmUris();
		// The mounted disk map is converted into context form here, and the single mountedVmDisk
		// field is left as it was.
		mountedVmDisks = ContextUtil.getContextMap(rawVolume.getMountedVmDisks(), ContextMountedVmDisk.class);
	}
	
	@Override
	public RawVolume toObject() {
	
		RawVolume rawVolume = new RawVolume(uri);
		rawVolume.setSource(isSource);
		rawVolume.setRecoveryPointUri(recoveryPointUri);
		rawVolume.setHostUri(hostUri);
		rawVolume.setProxyHostUri(proxyHostUri);
		rawVolume.setVolume(ContextUtil.getObject(volume));
		rawVolume.setTargetVmUris(vmUris);
		rawVolume.setTargetProxyVmUris(proxyVmUris);
		rawVolume.setDiskId(diskId);
		rawVolume.setDiskVendor(diskVendor);
		rawVolume.setDiskType(diskType);
		rawVolume.setSourceUri(sourceUri);
		rawVolume.setCopiesUri(copiesUri);
		rawVolume.setCopyUris(copyUris);
		rawVolume.setOrder(order);
		rawVolume.setTargetControllerType(controllerType);
		rawVolume.setTargetControllerAddress(controllerAddress);
		rawVolume.setTargetLun(lun);
		rawVolume.setTargetShared(isShared);
		// This may set a null or empty map, which the fallback below then replaces.
		rawVolume.setMountedVmDisks(ContextUtil.getObjectMap(mountedVmDisks));
		rawVolume.setServer(server);
		rawVolume.setSharename(sharename);
		rawVolume.setLogDestinationVolumeRemotePath(logDestinationVolumeRemotePath);
		rawVolume.setLogBackupTarget(isLogBackupTarget);
		rawVolume.setSourceHostUri(sourceHostUri);
		rawVolume.setSourceVmUris(sourceVmUris);
		
		// Without a mountedVmDisks map, fall back to the single mountedVmDisk keyed by the first target VM
		if ((mountedVmDisks == null || mountedVmDisks.isEmpty()) && mountedVmDisk != null && !rawVolume.getTargetVmUris().isEmpty()) {
			Map<String, RawVolume.MountedVmDisk> map = new HashMap<String, RawVolume.MountedVmDisk>();
			// The isEmpty check keeps get(0) from failing. For example, target VMs [vmA, vmB] with
			// one mountedVmDisk yield a map holding vmA only.
			map.put(rawVolume.getTargetVmUris().get(0), ContextUtil.getObject(mountedVmDisk));
			rawVolume.setMountedVmDisks(map);
		}
		
		return rawVolume;
	}

}
