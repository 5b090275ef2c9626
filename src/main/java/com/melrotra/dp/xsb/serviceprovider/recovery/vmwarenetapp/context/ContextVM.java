/*
 * Mirrors a VM and its nested target, mount, NIC and subnet-mapping parts as Jackson-annotated
 * field holders, so they can be stored in a job context and rebuilt later. Each class implements
 * ContextObject. fromObject copies each field off the domain object, and toObject creates a new
 * domain object and sets the stored values back. Nested parts pass through ContextUtil, which
 * wraps a domain object or list in its context class on the way in and unwraps it on the way out.
 * So converting one ContextVM carries its whole nested tree with it.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.PolicyMappings;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.PolicySpec;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VM;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext;

import java.util.List;

/**
 * JSON keys are the field names as written, such as isRelocated, vCenterUri and pm. Unknown keys
 * are skipped instead of failing. Renaming a field therefore makes previously stored values come
 * back as null, 0 or false with no error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVM implements ContextObject<VM> {

	@JsonProperty
	private String uri;
	@JsonProperty
	private String sourceUri;
	@JsonProperty
	private String credentialUris;
	@JsonProperty
	private String copiesUri;
	@JsonProperty
	private List<String> copyUris;
	/**
	 * Boxed, so a VM with no order keeps null here rather than 0.
	 */
	@JsonProperty
	private Integer order;
	@JsonProperty
	private String name;
	@JsonProperty
	private String uuid;
	@JsonProperty
	private String guestFullName;
	@JsonProperty
	private String guestId;
	@JsonProperty
	private String guestHostName;
	@JsonProperty
	private String instanceUuid;

	/**
	 * Copied as is. ContextVmRepository looks VMs up by this value, ignoring case.
	 */
	@JsonProperty
	private String mor;
	@JsonProperty
	private String vmSnapshot;
	@JsonProperty
	private String vCenterUri;	
	@JsonProperty
	private String path;
	@JsonProperty
	private String pathType;
	@JsonProperty
	private String vmxPath;	
	@JsonProperty
	private String datacenterName;
	@JsonProperty
	private String resourcePool;
	/**
	 * A primitive, so a stored context without this key reads back as 0. The boolean flags below
	 * likewise read back as false.
	 */
	@JsonProperty
	private int version;
	@JsonProperty
	private String cbtBackupVmx;
	@JsonProperty
	private String cbtSourceVmx;
	@JsonProperty
	private String cbtBackupVmxf;
	@JsonProperty
	private String cbtSourceVmxf;
	@JsonProperty
	private List<String> datastoreUris;
	@JsonProperty
	private List<String> vdiskUris;
	@JsonProperty
	private String vAppUri;
	/**
	 * Holds the enum itself rather than a context wrapper, so Jackson writes and reads it as that
	 * enum type.
	 */
	@JsonProperty
	private VMwareNetAppJobContext.Source.ProtectionMethod pm;
	@JsonProperty
	private String recoveryPointUri;
	@JsonProperty
	private boolean isRelocated;
	@JsonProperty
	private boolean isReadyToRelocate;
	@JsonProperty
	private boolean isOverwritten;
	@JsonProperty
	private String fcmId;

	@JsonProperty
	private Target target;
	@JsonProperty
	private Mounted mounted;
	@JsonProperty
	private List<GuestNicConfiguration> guestNicConfigurations;
	@JsonProperty
	private String esxHostUri;
	
	@JsonProperty
	private boolean isCatalogOnly;
	@JsonProperty
	private boolean isTemplate;
	@JsonProperty
	private boolean isSource;
	
	/**
	 * Strings and lists are stored as the getters return them; no copy is made here. Only target,
	 * mounted and the guest NIC list are converted into their context classes.
	 */
	@Override
	public void fromObject(VM object) {
		this.uri = object.getUri();
		this.sourceUri = object.getSourceUri();
		this.credentialUris = object.getCredentialUris();
		this.copiesUri = object.getCopiesUri();
		this.copyUris = object.getCopyUris();
		this.order = object.getOrder();
		this.name = object.getName();
		this.uuid = object.getUuid();
		this.guestFullName = object.getGuestFullName();
		this.guestId = object.getGuestId();
		this.guestHostName = object.getGuestHostName();
		this.instanceUuid = object.getInsatnceUuid();
		
		this.mor = object.getMor();
		this.vmSnapshot = object.getVMSnapshot();
		this.vCenterUri = object.getVCenterUri();
		this.path = object.getPath();
		this.pathType = object.getPathType();
		this.vmxPath = object.getVmxPath();
		this.datacenterName = object.getDatacenterName();
		this.resourcePool = object.getResourcePool();
		this.version = object.getVersion();
		this.cbtBackupVmx = object.getCbtBackupVmx();
		this.cbtSourceVmx = object.getCbtSourceVmx();
		this.cbtBackupVmxf = object.getCbtBackupVmxf();
		this.cbtSourceVmxf = object.getCbtSourceVmxf();
		// Both lists are read with argument 0. toObject writes them back through the one-argument
		// setters.
		this.datastoreUris = object.getDatastoreUris(0);
		this.vdiskUris = object.getVDiskUris(0);
		this.vAppUri = object.getVAppUri();
		this.pm = object.getProtectionMethod();
		this.recoveryPointUri = object.getRecoveryPointUri();
		this.isRelocated = object.isRelocated();
		this.isReadyToRelocate = object.isReadyToRelocate();
		this.isOverwritten = object.isOverwritten();
		this.fcmId = object.getFcmId();

		// ContextUtil builds a Target, Mounted or GuestNicConfiguration wrapper from each domain
		// value. toObject reverses this with getObject and getObjectList.
		this.target = ContextUtil.getContextObject(object.getTarget(), Target.class);
		this.mounted = ContextUtil.getContextObject(object.getMounted(), Mounted.class); 
		this.guestNicConfigurations = ContextUtil.getContextList(object.getGuestNicConfigurations(), GuestNicConfiguration.class);
		
		this.esxHostUri = object.getEsxHostUri();
		this.isCatalogOnly = object.isCatalogOnly();
		this.isTemplate = object.isTemplate();
		this.isSource = object.isSource();
	}

	/**
	 * Builds a new VM rather than filling an existing one, so each call yields a separate instance
	 * carrying the stored values. Nested context parts are turned back into domain objects through
	 * ContextUtil before they are set.
	 */
	@Override
	public VM toObject() {
		// The uri goes in through the constructor, so it is fixed before any setter runs.
		VM object = new VM(this.uri);
		object.setSourceUri(this.sourceUri);
		object.setCredentialUris(this.credentialUris);
		object.setCopiesUri(this.copiesUri);
		object.setCopyUris(this.copyUris);
		object.setOrder(this.order);
		object.setName(this.name);
		object.setUuid(this.uuid);
		object.setGuestFullName(this.guestFullName);
		object.setGuestId(this.guestId);
		object.setGuestHostName(this.guestHostName);
		object.setInstanceUuid(this.instanceUuid);
		
		object.setMor(this.mor);
		object.setVMSnapshot(this.vmSnapshot);
		object.setVCenterUri(this.vCenterUri);
		object.setPath(this.path);
		object.setPathType(this.pathType);
		object.setVmxPath(this.vmxPath);
		object.setDatacenterName(this.datacenterName);
		object.setResourcePool(this.resourcePool);
		object.setVersion(this.version, 0);
		object.setCbtBackupVmx(this.cbtBackupVmx);
		object.setCbtSourceVmx(this.cbtSourceVmx);
		object.setCbtBackupVmxf(this.cbtBackupVmxf);
		object.setCbtSourceVmxf(this.cbtSourceVmxf);
		object.setDatastoreUris(this.datastoreUris);
		object.setVDiskUris(this.vdiskUris);
		object.setVAppUri(this.vAppUri);
		object.setProtectionMethod(this.pm);
		object.setRecoveryPointUri(this.recoveryPointUri);
		object.setRelocated(this.isRelocated);
		object.setReadyToRelocate(this.isReadyToRelocate);
		object.setOverwritten(this.isOverwritten);
		object.setFcmId(this.fcmId);		
		
		object.setTarget(ContextUtil.getObject(this.target));
		object.setMounted(ContextUtil.getObject(this.mounted));		
		object.setGuestNicConfigurations(ContextUtil.getObjectList(this.guestNicConfigurations), 0);
	
		object.setEsxHostUri(this.esxHostUri);
		object.setCatalogOnly(this.isCatalogOnly);
		object.setTemplate(this.isTemplate);
		object.setSource(this.isSource);
		
		return object;
    }
	
	/**
	 * Holds one guest network adapter's settings. The dnsList array is assigned by reference in
	 * both directions and is not cloned here.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GuestNicConfiguration implements ContextObject<VM.GuestNicConfiguration> {

		@JsonProperty
		private String network;
		@JsonProperty
		private boolean connected;
		@JsonProperty
		private String macAddress;
		@JsonProperty
		private String ipAdddress;
		@JsonProperty
		private String gateWay;
		@JsonProperty
		private String bootProto;
		@JsonProperty
		private String[] dnsList;

		@Override
		public void fromObject(VM.GuestNicConfiguration object) {
			this.network = object.getNetwork();
			this.connected = object.isConnected();
			this.macAddress = object.getMacAddress();
			this.ipAdddress = object.getIpAdddress();
			this.gateWay = object.getGateWay();
			this.bootProto = object.getBootProto();
			this.dnsList = object.getDnsList();
		}

		@Override
		public VM.GuestNicConfiguration toObject() {
			VM.GuestNicConfiguration object = new VM.GuestNicConfiguration();
			object.setNetwork(this.network);
			object.setConnected(this.connected);
			object.setMacAddress(this.macAddress);
			object.setIpAdddress(this.ipAdddress);
			object.setGateWay(this.gateWay);
			object.setBootProto(this.bootProto);
			object.setDnsList(this.dnsList);
			return object;
		}
		
	}
	
	/**
	 * Carries the VM.Target values. cpu and memory are boxed, so an unset value can stay null in
	 * the context instead of becoming 0. nics and SubnetMappings are converted through
	 * ContextUtil, the same way the parent handles its nested parts.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Target implements ContextObject<VM.Target> {

		@JsonProperty
		private boolean isNewUuid;
		@JsonProperty
		private boolean isNameSpecified; 
		@JsonProperty
		private String name;
		@JsonProperty
		private Integer cpu;
		@JsonProperty
		private Long memory;
		@JsonProperty
		private String vmFolderPath;
		@JsonProperty
		private String instanceUuid; 		
		@JsonProperty
		private String uuid;
		@JsonProperty
		private String datastore;
		@JsonProperty
		private String resourcePool;
		@JsonProperty
		private List<String> datastoreUris;
		@JsonProperty
		private String vAppUri;
		@JsonProperty
		private String vAppInstanceUuid;
		@JsonProperty
		private List<Nic> nics;
		@JsonProperty
		private String vmSnapshot;
		@JsonProperty
		private VMwareNetAppJobContext.Source.ProtectionMethod pm;
		@JsonProperty
		private String vmxPath;
		@JsonProperty
		private String cbtBackupVmx;
		@JsonProperty
		private String cbtSourceVmx;
		@JsonProperty
		private String cbtBackupVmxf;
		@JsonProperty
		private String cbtSourceVmxf;
		/**
		 * The JSON key is SubnetMappings with a capital S, taken straight from the field name.
		 */
		@JsonProperty 
		private SubnetMappings SubnetMappings;

		@Override
		public void fromObject(VM.Target object) {
			this.isNewUuid = object.isNewUuid();
			this.isNameSpecified = object.isNameSpecified();
			this.name = object.getName();
			this.cpu = object.getCpu();
			this.memory = object.getMemory();
			this.vmFolderPath = object.getVMFolderPath();
			this.instanceUuid = object.getInstanceUuid();
			this.uuid = object.getUuid();
			this.datastore = object.getDatastore();
			this.resourcePool = object.getResourcePool();
			this.datastoreUris = object.getDatastoreUris();
			this.vAppUri = object.getVAppUri();;
			this.vAppInstanceUuid = object.getVAppInstanceUuid();
			this.nics = ContextUtil.getContextList(object.getNics(), Nic.class);
			this.vmSnapshot = object.getVMSnapshot();
			this.pm = object.getProtectionMethod();
			this.vmxPath = object.getVmxPath();
			this.cbtBackupVmx = object.getCbtBackupVmx();
			this.cbtSourceVmx = object.getCbtSourceVmx();
			this.cbtBackupVmxf = object.getCbtBackupVmxf();
			this.cbtSourceVmxf = object.getCbtSourceVmxf();
			// SubnetMappings.class names the nested type, not this same-named field, because a
			// class literal can only take a type.
			this.SubnetMappings = ContextUtil.getContextObject(object.getSubnetMappings(),SubnetMappings.class);
		}

		@Override
		public VM.Target toObject() {
			VM.Target object = new VM.Target();
			object.setNewUuid(this.isNewUuid);
			object.setNameSpecified(this.isNameSpecified);
			object.setName(this.name);
			object.setCpu(this.cpu);
			object.setMemory(this.memory);
			object.setVMFolderPath(this.vmFolderPath);
			object.setInstanceUuid(this.instanceUuid);
			object.setUuid(this.uuid);
			object.setDatastore(this.datastore);
			object.setResourcePool(this.resourcePool);
			object.setDatastoreUris(this.datastoreUris);
			object.setVAppUri(this.vAppUri);
			object.setVAppInstanceUuid(this.vAppInstanceUuid);
			object.setNics(ContextUtil.getObjectList(this.nics));
			object.setVMSnapshot(this.vmSnapshot);
			object.setProtectionMethod(this.pm);
			object.setVmxPath(this.vmxPath);
			object.setCbtBackupVmx(this.cbtBackupVmx);
			object.setCbtSourceVmx(this.cbtSourceVmx);
			object.setCbtBackupVmxf(this.cbtBackupVmxf);
			object.setCbtSourceVmxf(this.cbtSourceVmxf);
			object.setSubnetMappings(ContextUtil.getObject(this.SubnetMappings));
			return object;
		}
		
		/**
		 * Maps one VM.Target.Nic. key and the two connection flags are primitives, so they read
		 * back as 0 or false when missing from stored JSON.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Nic implements ContextObject<VM.Target.Nic> {

			@JsonProperty
			private int key;
			@JsonProperty
			private String srcAddressType;
			@JsonProperty
			private boolean startConnected;
			@JsonProperty
			private boolean connected;		
			@JsonProperty
			private String srcMacAddress;
			@JsonProperty
			private String dstMacAddress;
			@JsonProperty
			private String sourceNetworkUri;
			@JsonProperty
			private String recoveryNetworkUri;
			@JsonProperty
			private String testNetworkUri;

			@Override
			public void fromObject(VM.Target.Nic object) {
				this.key = object.getKey();
				this.srcAddressType = object.getSrcAddressType();
				this.startConnected = object.isStartConnected();
				this.connected = object.isConnected();
				this.srcMacAddress = object.getSrcMacAddress();
				this.dstMacAddress = object.getDstMacAddress();
				this.sourceNetworkUri = object.getSourceNetworkUri();
				this.recoveryNetworkUri = object.getRecoveryNetworkUri();
				this.testNetworkUri = object.getTestNetworkUri();
			}

			@Override
			public VM.Target.Nic toObject() {
				VM.Target.Nic object = new VM.Target.Nic();
				object.setKey(this.key);
				object.setSrcAddressType(this.srcAddressType);
				object.setStartConnected(this.startConnected);
				object.setConnected(this.connected);
				object.setSrcMacAddress(this.srcMacAddress);
				object.setDstMacAddress(this.dstMacAddress);
				object.setSourceNetworkUri(this.sourceNetworkUri);
				object.setRecoveryNetworkUri(this.recoveryNetworkUri);
				object.setTestNetworkUri(this.testNetworkUri);
				return object;
			}
		}
		
		/**
		 * Wraps the list of mappings from PolicyMappings.Subnet. Each entry becomes a
		 * SubnetMapping on the way in and a PolicyMappings.Subnet.Mapping on the way out.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class SubnetMappings implements ContextObject<PolicyMappings.Subnet> {
			@JsonProperty
			private List<SubnetMapping> mappings;
			
			@Override
			public void fromObject(PolicyMappings.Subnet object) {
				this.mappings = ContextUtil.getContextList(object.getMappings(), SubnetMapping.class);
			}

			@Override
			public PolicyMappings.Subnet toObject() {
				PolicyMappings.Subnet object = new PolicyMappings.Subnet();
				object.setMappings(ContextUtil.getObjectList(this.mappings));
				return object;
			}
			
			/**
			 * Only the source subnet gets a context wrapper. The target is stored as the
			 * PolicySpec destination object itself, so Jackson writes it however that class is
			 * mapped, and toObject hands back the same reference.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class SubnetMapping implements ContextObject<PolicyMappings.Subnet.Mapping> {
				@JsonProperty
				private Subnet source;
				@JsonProperty
				private PolicySpec.Subpolicy.Destination.DestinationSubnet target;
				
				@Override
				public void fromObject(PolicyMappings.Subnet.Mapping object) {
					this.source = ContextUtil.getContextObject(object.getSource(), Subnet.class);
					this.target = object.getTarget();
				}

				@Override
				public PolicyMappings.Subnet.Mapping toObject() {
					PolicyMappings.Subnet.Mapping object = new PolicyMappings.Subnet.Mapping();
					object.setSource(ContextUtil.getObject(this.source));
					object.setTarget(this.target);
					return object;
				}
				
				/**
				 * Shares its simple name with the domain Subnet class, which is why the domain
				 * type is spelled with its full package name. A bare Subnet inside SubnetMapping
				 * refers to this nested class.
				 */
				@JsonIgnoreProperties(ignoreUnknown = true)
				public static class Subnet implements ContextObject<com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet> {
					@JsonProperty
					private String uri;
					@JsonProperty
					private String subnet;
					
					@Override
					public void fromObject(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet object) {
						this.uri = object.getUri();
						this.subnet = object.getSubnet();
					}

					@Override
					public com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet toObject() {
						com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet object = new com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet(); 
						object.setUri(this.uri);
						object.setSubnet(this.subnet);
						return object;
					}
				}
			}
		}
	}
	
	/**
	 * Carries VM.Mounted: two identifiers and five flags, copied field for field. Flags missing
	 * from stored JSON read back as false.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Mounted implements ContextObject<VM.Mounted> {
		@JsonProperty
		private String uuid;
		@JsonProperty
		private String instanceUuid;
		@JsonProperty
		private boolean isConfig;
		@JsonProperty
		private boolean isReconfig;
		@JsonProperty
		private boolean isMovedToProduction; 
		@JsonProperty
		private boolean isMovedToClone; 
		@JsonProperty 
		private boolean isSnapshotRevert;
		
		@Override
		public void fromObject(VM.Mounted object) {
			this.uuid = object.getUuid();
			this.instanceUuid = object.getInstanceUuid();
			this.isConfig = object.isConfig();
			this.isReconfig = object.isReconfig();
			this.isMovedToProduction = object.isMovedToProduction();
			this.isMovedToClone = object.isMovedToClone();
			this.isSnapshotRevert = object.isSnapshotRevert();
		}

		@Override
		public VM.Mounted toObject() {
			VM.Mounted object = new VM.Mounted();
			object.setUuid(this.uuid);
			object.setInstanceUuid(this.instanceUuid);
			object.setConfig(this.isConfig);
			object.setReconfig(this.isReconfig);
			object.setMovedToProduction(this.isMovedToProduction);
			object.setMovedToClone(this.isMovedToClone);
			object.setSnapshotRevert(this.isSnapshotRevert);
			return object;
		}

	}
}
