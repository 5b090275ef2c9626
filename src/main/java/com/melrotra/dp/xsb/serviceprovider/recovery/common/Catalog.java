/*
 * Holds the Jackson-bound shapes of recovery catalog JSON. Every class extends CatalogObject, so
 * Jackson fills private fields straight from matching JSON keys, and Lombok @Getter or
 * hand-written getters expose them. Links turns each nested link object into its href string, and
 * VolumeVersion and Snapshot reach links through it with null checks. Storage classes share
 * StorageObject's identity fields, while the NetApp subclasses override those getters to read a
 * nested properties object instead. Children<T> is a generic listing that concrete subclasses bind
 * to one element type.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.serviceprovider.common.storage.netapp.NetAppStorage;

import java.util.List;

import lombok.Getter;

/**
 * The objects of the recovery catalog that a recovery job reads through the catalog API: the
 * protected VMware objects (vCenters, hosts, clusters, datastores, VMs, disks, vApps, networks),
 * their versions, copies and recovery points, and the storage objects that hold them. Every object
 * is read from its JSON fields; fields the job does not use are ignored.
 */
public class Catalog {

	/**
	 * Jackson reads class annotations from superclasses, so every subclass binds by field and
	 * tolerates extra JSON keys. With getters and setters hidden from detection, computed getters
	 * such as getVCenter or isCBT add nothing when an object is written back to JSON.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
			isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
	public abstract static class CatalogObject {
	}

	/**
	 * Lombok generates getRel and getHref. Only href is read by Links.
	 */
	@Getter
	public static class Link extends CatalogObject {
		private String rel;
		private String href;
	}

	/** The links of a catalog object; each getter gives the link's href, or null without the link. */
	public static class Links extends CatalogObject {
		private Link self;
		private Link vsphere;
		private Link vcenter;
		private Link host;
		private Link hosts;
		private Link datacenter;
		private Link datastore;
		private Link datastores;
		private Link clusterDatastore;
		private Link destinationDatastore;
		private Link network;
		private Link credentials;
		/**
		 * JsonAlias applies when reading: the JSON key may be "recoveryPoint" or "recoverypoint".
		 */
		@JsonAlias("recoverypoint")
		private Link recoveryPoint;
		private Link copies;
		private Link version;
		private Link vms;
		private Link vdisks;
		private Link vnics;
		private Link snapshots;
		private Link storageVolumes;
		private Link storageSnapshots;
		@JsonAlias("netappvolume")
		private Link netAppVolumes;
		private Link ibmVolumes;
		private Link ibm2Volumes;
		private Link emcVnxLuns;
		private Link emcVnxFileSystems;
		private Link cloudVolumes;
		private Link netappSnapshots;
		private Link ibmFlashCopies;
		private Link emcVnxSnapshots;
		private Link ibm2volumeSnapshots;

		/**
		 * Returns null both when the link object is absent and when it has no href, so callers
		 * test only the result for null.
		 */
		private static String href(Link link) {
			return link != null ? link.getHref() : null;
		}

		public String getSelf() {
			return href(self);
		}

		public String getVSphere() {
			return href(vsphere);
		}

		/**
		 * Falls back to the vsphere link only when the vcenter link object is absent. A vcenter
		 * link that is present but has no href returns null and does not fall back.
		 */
		public String getVCenter() {
			return vcenter != null ? vcenter.getHref() : getVSphere();
		}

		public String getHost() {
			return href(host);
		}

		public String getHosts() {
			return href(hosts);
		}

		public String getDatacenter() {
			return href(datacenter);
		}

		public String getDatastore() {
			return href(datastore);
		}

		public String getDatastores() {
			return href(datastores);
		}

		public String getClusterDatastore() {
			return href(clusterDatastore);
		}

		public String getDestinationDatastore() {
			return href(destinationDatastore);
		}

		public String getNetwork() {
			return href(network);
		}

		public String getCredentials() {
			return href(credentials);
		}

		public String getRecoveryPoint() {
			return href(recoveryPoint);
		}

		public String getCopies() {
			return href(copies);
		}

		public String getVersion() {
			return href(version);
		}

		public String getVMs() {
			return href(vms);
		}

		public String getVDisks() {
			return href(vdisks);
		}

		public String getVNics() {
			return href(vnics);
		}

		public String getSnapshots() {
			return href(snapshots);
		}

		public String getStorageVolumes() {
			return href(storageVolumes);
		}

		public String getStorageSnapshots() {
			return href(storageSnapshots);
		}

		public String getNetAppVolumes() {
			return href(netAppVolumes);
		}

		public String getIbmVolumes() {
			return href(ibmVolumes);
		}

		public String getIbm2Volumes() {
			return href(ibm2Volumes);
		}

		public String getEmcVnxLuns() {
			return href(emcVnxLuns);
		}

		public String getEmcVnxFileSystems() {
			return href(emcVnxFileSystems);
		}

		public String getCloudVolumes() {
			return href(cloudVolumes);
		}

		public String getNetappSnapshots() {
			return href(netappSnapshots);
		}

		public String getIbmFlashCopies() {
			return href(ibmFlashCopies);
		}

		public String getEmcVnxSnapshots() {
			return href(emcVnxSnapshots);
		}

		public String getIbm2volumeSnapshots() {
			return href(ibm2volumeSnapshots);
		}
	}

	/** A catalog object with links, an id and a name. */
	@Getter
	public static class Named extends CatalogObject {
		/**
		 * Shared by every Named subclass. Lombok gives them getLinks, getId and getName, which the
		 * NetApp classes override in part.
		 */
		private Links links;
		private String id;
		private String name;
	}

	public static class VCenter extends Named {
	}

	public static class Cluster extends Named {
	}

	public static class Datacenter extends Named {
	}

	public static class ResourcePool extends Named {
	}

	public static class VMSnapshot extends Named {
	}

	public static class LiveDatastore extends Named {
	}

	public static class DatastoreCluster extends Named {
	}

	@Getter
	public static class Site extends Named {
		private String description;
	}

	@Getter
	public static class Host extends Named {
		private String configProductVersion;
	}

	@Getter
	public static class Network extends Named {
		private String dvSwitchUuid;
		private String dvPortGroupKey;
		private boolean distributed;
	}

	@Getter
	public static class RecoveryPoint extends Named {
		/**
		 * Boxed, so a record without protectionTime yields null rather than 0.
		 */
		private Long protectionTime;
	}

	/** How a VMware object was protected: CBT copies name the files they were written to. */
	@Getter
	public static class ProtectionInfo extends CatalogObject {
		private String protectionMethod;
		private DestinationInfo destinationInfo;

		/**
		 * equalsIgnoreCase returns false for null, so a missing protectionMethod reads as not CBT.
		 * "cbt" and "CBT" both match.
		 */
		public boolean isCBT() {
			return "CBT".equalsIgnoreCase(protectionMethod);
		}

		@Getter
		public static class DestinationInfo extends CatalogObject {
			private String destinationFileName;
			private String vmx;
			private String vmxf;
			private String vmxBackup;
			private String vmxfBackup;
		}
	}

	/** The storage identity of a volume, LUN or snapshot that a catalog object lies on. */
	@Getter
	public static class StorageObject extends Named {
		/**
		 * Set from JSON for most storage classes. NetAppVolume and NetAppSnapshot override the
		 * getters for storageId, storageServerId and storageType, so the values stored in those
		 * fields are never returned for them.
		 */
		private String storageId;
		private String storageServerId;
		private String storageType;
		private String storageVolumeType;

		/** The class to read a version of this storage object as: every storage's volumes read alike. */
		public Class<? extends VolumeVersion> getVolumeVersionClass() {
			// No class here overrides this, so a NetApp volume, a storage volume and a LUN all
			// resolve to VolumeVersion.
			return VolumeVersion.class;
		}
	}

	public static class Volume extends StorageObject {
	}

	@Getter
	public static class StorageVolume extends Volume {
		private String vVolId;
		private String storageDiskId;
		private String storageVendor;
	}

	@Getter
	public static class StorageLun extends StorageObject {
		private String storageLunId;
		private String serialNumber;
		private String path;
		private String storageVolumeId;
		private String storageVolumeName;
	}

	/** A version of a storage volume: its own, recovery point and copies links. */
	@Getter
	public static class VolumeVersion extends Volume {

		/**
		 * Each link getter returns null when the version has no links object, and also when that
		 * link is absent.
		 */
		public String getSelfLink() {
			return getLinks() != null ? getLinks().getSelf() : null;
		}

		public String getRecoveryPointLink() {
			return getLinks() != null ? getLinks().getRecoveryPoint() : null;
		}

		public String getCopiesLink() {
			return getLinks() != null ? getLinks().getCopies() : null;
		}
	}

	/** A storage snapshot of a recovery point, and where a copy of it lies. */
	@Getter
	public static class Snapshot extends StorageObject {
		private String snapshotId;
		private String volumeId;
		private String volumeName;

		public String getSelfLink() {
			return getLinks() != null ? getLinks().getSelf() : null;
		}

		/** The storage server of a copy: a storage system's volumes lie on the node itself. */
		public String getStorageServerId(Copy.Mapping.MappingItem item) {
			// An overload of the Lombok getStorageServerId(): it ignores this snapshot's own
			// fields and takes the node id from the mapping item. The item must not be null.
			return item.getNodeId();
		}

		/** The volume of a copy: the storage library knows a volume by its name. */
		public String getVolumeId(Copy.Mapping.MappingItem item) {
			// Returns the item's volume name, not its volumePk, so a volume is identified by name
			// here.
			return item.getVolumeName();
		}
	}

	/** A listing of catalog objects: the children of an object, of one type. */
	@Getter
	public static class Children<T> extends CatalogObject {
		/**
		 * The children list holds the element type T. The concrete subclasses further down fix T,
		 * which lets Jackson build typed elements.
		 */
		private Catalog.Links links;
		private List<T> children;
	}

	/** The NetApp fields of a catalog record, which keeps them under its properties. */
	@Getter
	public static class NetAppProperties extends CatalogObject {
		private String providerNodeId;
		private String name;
		private String volume;
	}

	/** A NetApp volume: the storage library knows it by its name, on the system of the record's provider node. */
	public static class NetAppVolume extends Volume {
		/**
		 * Comes from the record's "properties" key. getId, getStorageId and getStorageServerId
		 * dereference it, so a record without properties throws NullPointerException from them.
		 * getStorageType does not depend on it.
		 */
		private NetAppProperties properties;

		/**
		 * The JSON "id" still fills the inherited field, but this getter returns the NetApp volume
		 * name in its place.
		 */
		@Override
		public String getId() {
			return properties.getName();
		}

		@Override
		public String getStorageId() {
			// Storage id and storage server id are the same value: the provider node id.
			return properties.getProviderNodeId();
		}

		@Override
		public String getStorageServerId() {
			return properties.getProviderNodeId();
		}

		@Override
		public String getStorageType() {
			// A constant, whatever storageType the JSON held.
			return NetAppStorage.STORAGE_TYPE;
		}
	}

	/** A NetApp snapshot: of the volume of that name, on the system of the record's provider node. */
	public static class NetAppSnapshot extends Snapshot {
		/**
		 * Read the same way as in NetAppVolume. Each override except getStorageType dereferences
		 * it and needs it present.
		 */
		private NetAppProperties properties;

		@Override
		public String getVolumeId() {
			// Overrides only the no-argument getVolumeId. The getVolumeId(MappingItem) overload
			// inherited from Snapshot still returns the item's volume name.
			return properties.getVolume();
		}

		@Override
		public String getStorageId() {
			return properties.getProviderNodeId();
		}

		@Override
		public String getStorageServerId() {
			return properties.getProviderNodeId();
		}

		@Override
		public String getStorageType() {
			return NetAppStorage.STORAGE_TYPE;
		}
	}

	/**
	 * Most listings here extend Children with a fixed element type, so a caller can request a
	 * non-generic class such as NetAppVolumes and get typed elements.
	 */
	public static class NetAppVolumes extends Children<NetAppVolume> {
	}

	/**
	 * The IBM, EMC and cloud volume listings read as plain Volume, whose getters return the JSON
	 * fields as stored.
	 */
	public static class IbmVolumes extends Children<Volume> {
	}

	public static class Ibm2Volumes extends Children<Volume> {
	}

	public static class EmcVnxLuns extends Children<Volume> {
	}

	public static class EmcVnxFileSystems extends Children<Volume> {
	}

	public static class CloudVolumes extends Children<Volume> {
	}

	public static class StorageVolumes extends Children<StorageVolume> {
	}

	public static class NetappSnapshots extends Children<NetAppSnapshot> {
	}

	public static class IbmFlashCopies extends Children<Snapshot> {
	}

	public static class EmcVnxSnapshots extends Children<Snapshot> {
	}

	public static class IbmSnapshots extends Children<Snapshot> {
	}

	public static class StorageSnapshots extends Children<Snapshot> {
	}

	public static class DatastoreClusters extends Children<DatastoreCluster> {
	}

	@Getter
	public static class Hosts extends CatalogObject {
		private List<Host> hosts;
	}

	@Getter
	public static class VMSnapshotVersions extends CatalogObject {
		private List<VMSnapshot> snapshots;

		/**
		 * Lombok still generates getSnapshots, because its name differs from getVMSnapshots. Both
		 * return the same list.
		 */
		public List<VMSnapshot> getVMSnapshots() {
			return snapshots;
		}
	}

	@Getter
	public static class TargetDatastore extends Named {
		private String type;
	}

	@Getter
	public static class TargetVMDatastores extends CatalogObject {
		private List<TargetDatastore> datastores;
	}

	@Getter
	public static class Copies extends CatalogObject {
		private Catalog.Links links;
		private List<Copy> copies;
	}

	/** The credentials recorded for a protected VM: the guest credentials by type (SYSTEM, ...). */
	@Getter
	public static class Credential extends CatalogObject {
		/**
		 * A primitive field left out of the JSON keeps its Java default. For example, a missing
		 * threatsDetected reads as false.
		 */
		private List<vmCredential> vmCredentials;
	}

	/** One credential of a VM's guest: the id of the stored credential and its type. */
	@Getter
	public static class vmCredential extends CatalogObject {
		private String id;
		private String type;
	}

	/** What a security scan of a protected object found. */
	@Getter
	public static class SecurityScanInfo extends CatalogObject {
		private boolean threatsDetected;
	}

	@Getter
	public static class ApplicationDisk extends Named {
		private String uuid;
		private String vendor;
		private String server;
		private String sharename;
	}

	@Getter
	public static class Copy extends Named {
		/**
		 * Defaults to false when the copy record has no primary key.
		 */
		private boolean primary;
		private CopyProtectionInfo protectionInfo;
		private List<Mapping> mappings;

		/**
		 * Returns null when the copy has no protectionInfo object, as getOffloadTarget does.
		 */
		public String getSubPolicyType() {
			return protectionInfo != null ? protectionInfo.getSubPolicyType() : null;
		}

		public String getOffloadTarget() {
			return protectionInfo != null ? protectionInfo.getOffloadTarget() : null;
		}

		@Getter
		public static class CopyProtectionInfo extends CatalogObject {
			private String subPolicyType;
			private String offloadTarget;
		}

		@Getter
		public static class Mapping extends CatalogObject {
			private String snapshotVersionUuid;
			private MappingItem source;
			private MappingItem destination;

			@Getter
			public static class MappingItem extends CatalogObject {
				private String nodeName;
				private String nodeId;
				private String vServerName;
				private String volumeName;
				private String volumePk;
				private String snapshotName;
				private String siteId;
			}
		}
	}

	@Getter
	public static class Datastore extends CatalogObject {
		private Links links;
		private String id;
		private String name;
		private SecurityScanInfo securityScanInfo;
		private boolean inDatastoreCluster;
		private Properties properties;

		/**
		 * An empty subclass, so Datastore.Links behaves exactly like Catalog.Links, including the
		 * vcenter-to-vsphere fallback.
		 */
		public static class Links extends Catalog.Links {
		}

		@Getter
		public static class Properties extends CatalogObject {
			private String name;
			private String esxServer;
			private List<HostInfo> hostInfo;
			/**
			 * JsonAlias lets the JSON key be "Info" as well as "info".
			 */
			@JsonAlias("Info")
			private Info info;
			private Summary summary;

			@Getter
			public static class HostInfo extends CatalogObject {
				private String name;
				private MountInfo mountInfo;

				@Getter
				public static class MountInfo extends CatalogObject {
					private String path;
				}
			}

			@Getter
			public static class Info extends CatalogObject {
				private String url;
				private Nas nas;
				private Vmfs vmfs;

				@Getter
				public static class Nas extends CatalogObject {
					private String remoteHost;
					private String remotePath;
				}

				@Getter
				public static class Vmfs extends CatalogObject {
					private int majorVersion;
					private String uuid;
				}
			}

			/** The datastore's file system type as vCenter names it: VMFS, NFS, NFS41, VVOL, vsan. */
			@Getter
			public static class Summary extends CatalogObject {
				private String type;

				/**
				 * Only a null type counts as unknown. An empty or unfamiliar type string is not
				 * unknown and matches none of the checks below.
				 */
				public boolean isUnknown() {
					return type == null;
				}

				public boolean isNfs() {
					// A prefix test on the upper-cased type, so "NFS", "NFS41" and "nfs41" are all
					// NFS.
					return type != null && type.toUpperCase().startsWith("NFS");
				}

				public boolean isVmfs() {
					// A whole-string compare that ignores case. Unlike isNfs, it matches no
					// versioned variants.
					return "VMFS".equalsIgnoreCase(type);
				}

				public boolean isVVol() {
					return "VVOL".equalsIgnoreCase(type);
				}
			}
		}
	}

	@Getter
	public static class DatastoreVersions extends CatalogObject {
		private Catalog.Links links;
		private List<Datastore> datastores;
	}

	@Getter
	public static class VM extends CatalogObject {
		private Links links;
		private String id;
		private String name;
		private SecurityScanInfo securityScanInfo;
		private Properties properties;
		private ProtectionInfo protectionInfo;
		/**
		 * Bound from the JSON key "vSphereId". TargetVM spells its field vsphereId, so the two
		 * records need differently cased keys.
		 */
		private String vSphereId;

		public static class Links extends Catalog.Links {
		}

		@Getter
		public static class Properties extends CatalogObject {
			private String name;
			private String mor;
			private String esxHostName;
			private String resourcePool;
			private String path;
			private String pathType;
			private String configVersion;
			private String configVVolId;
			private String vmxData;
			private String vmxfData;
			private String fcmId;
			private List<String> skippedDataStores;
			private Config config;
			private List<GuestNicInfo> guestNicInfos;
			private List<GuestStackInfo> guestStackInfos;

			@Getter
			public static class Config extends CatalogObject {
				private String name;
				private String uuid;
				private String instanceUuid;
				private String guestFullName;
				private String guestId;
				private String vmPathName;
				private boolean template;
			}

			@Getter
			public static class GuestNicInfo extends CatalogObject {
				private String macAddress;
				private boolean connected;
				private IpConfig ipConfig;
				private DnsConfig dnsConfig;

				@Getter
				public static class IpConfig extends CatalogObject {
					private List<IpAddress> ipAddress;

					@Getter
					public static class IpAddress extends CatalogObject {
						private String ipAddress;
						private Integer prefixLength;
						private String origin;
					}
				}

				@Getter
				public static class DnsConfig extends CatalogObject {
					/**
					 * Shares the key name ipAddress with IpConfig, but here it is a plain string
					 * array, not a list of objects.
					 */
					private String[] ipAddress;
				}
			}

			@Getter
			public static class GuestStackInfo extends CatalogObject {
				private IpRouteConfig ipRouteConfig;

				@Getter
				public static class IpRouteConfig extends CatalogObject {
					private List<IpRoute> ipRoute;

					@Getter
					public static class IpRoute extends CatalogObject {
						private String network;
						private Integer prefixLength;
						private Gateway gateway;

						@Getter
						public static class Gateway extends CatalogObject {
							private String ipAddress;
							private String device;
						}
					}
				}
			}
		}
	}

	@Getter
	public static class VMVersions extends CatalogObject {
		private Catalog.Links links;
		private List<VM> vms;

		/**
		 * Lombok skips generating a getter whose name matches an existing method ignoring case, so
		 * getVms is not generated. getVMs is the only accessor.
		 */
		public List<VM> getVMs() {
			return vms;
		}
	}

	/** A VM that a recovery made, as the catalog keeps it. */
	@Getter
	public static class TargetVM extends CatalogObject {
		private Links links;
		private String id;
		private String name;
		private String vsphereId;
		private Properties properties;
		private Config config;

		public static class Links extends Catalog.Links {
		}

		@Getter
		public static class Properties extends CatalogObject {
			private String path;
			private String pathType;
		}

		@Getter
		public static class Config extends CatalogObject {
			private String name;
			private String uuid;
			private String instanceUuid;
			private Files files;

			@Getter
			public static class Files extends CatalogObject {
				private String vmPathName;
			}
		}
	}

	@Getter
	public static class VDisk extends CatalogObject {
		private Links links;
		private String id;
		private String name;
		private SecurityScanInfo securityScanInfo;
		private Properties properties;
		private ProtectionInfo protectionInfo;

		public static class Links extends Catalog.Links {
		}

		@Getter
		public static class Properties extends CatalogObject {
			private String name;
			private String fcmId;
			private String vVolId;
			private Info info;

			/**
			 * Lombok treats getVVolId as the same name as this method ignoring case, so it
			 * generates no getter for vVolId here. Callers must use getvVolId.
			 */
			public String getvVolId() {
				return vVolId;
			}

			@Getter
			public static class Info extends CatalogObject {
				private int key;
				private int controllerKey;
				private int unitNumber;
				private long capacityInKB;
				private Backing backing;

				@Getter
				public static class Backing extends CatalogObject {
					private String fileName;
					private String uuid;
					private String diskMode;
					/**
					 * Each backing may link to the parent backing it was layered on. Walking
					 * parent until null visits the whole chain.
					 */
					private Backing parent;
				}
			}
		}
	}

	@Getter
	public static class VDiskVersions extends CatalogObject {
		private Catalog.Links links;
		private List<VDisk> vdisks;

		/**
		 * As with VMVersions, Lombok does not generate getVdisks, so getVDisks is the only
		 * accessor for the list. The same holds for getVNics below.
		 */
		public List<VDisk> getVDisks() {
			return vdisks;
		}
	}

	@Getter
	public static class VNic extends Named {
		private int key;
		private String macAddress;
		private String addressType;
		private boolean connected;
		private boolean startConnected;
	}

	@Getter
	public static class VNicVersions extends CatalogObject {
		private Catalog.Links links;
		private List<VNic> vnics;

		public List<VNic> getVNics() {
			return vnics;
		}
	}

	@Getter
	public static class VApp extends CatalogObject {
		private Links links;
		private String id;
		private String name;
		private Properties properties;

		public static class Links extends Catalog.Links {
		}

		@Getter
		public static class Properties extends CatalogObject {
			private String name;
			private String mor;
			private String path;
			private String pathType;
			private VAppConfigInfo vAppConfigInfo;

			public VAppConfigInfo getVAppConfigInfo() {
				return vAppConfigInfo;
			}

			@Getter
			public static class VAppConfigInfo extends CatalogObject {
				private String instanceUuid;
				private List<EntityConfig> entityConfig;

				@Getter
				public static class EntityConfig extends CatalogObject {
					private Key key;
					private String startAction;
					/**
					 * Boxed, so start and stop delays, order and waitingForGuest read as null when
					 * the JSON leaves them out.
					 */
					private Integer startDelay;
					private Integer startOrder;
					private String stopAction;
					private Integer stopDelay;
					private Boolean waitingForGuest;

					/** A managed object reference: its type and value. */
					@Getter
					public static class Key extends CatalogObject {
						private String type;
						/**
						 * The reference's type and value as two separate strings. No combined form
						 * is built here.
						 */
						private String val;
					}
				}
			}
		}
	}
}
