/*
 * Jackson-bound read-only views of the JSON that the catalog REST service returns. Each nested
 * class mirrors one JSON object: private fields are filled through @JsonProperty with the field
 * name as the key, and getters expose them with no setters. Objects that point at other objects
 * carry a Links block of Link entries, and the Links getters return only each link's href string.
 * NetappSnapshots, VolumeVersions, FileVersions and Copies wrap lists of the element types.
 * Because ignoreUnknown is set on every annotated class, keys the service adds beyond these fields
 * are dropped rather than failing deserialization.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * This class contains the catalog entities retrieved through a RESTful API provided by the cataloging and management service.
 * This includes NetApp Volumes, Snapshots, Links, Timestamps, and other related entities. 
 * These classes are mapped to the the RESTful's endpoints JSON reponse. 
 *
 */
public class Catalog {

	/**
	 * This class represents a pointer to another catalog element through the 'href' attribute.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Link {
		/**
		 * Both fields stay null when the JSON object omits them, and the getters hand back the
		 * href exactly as sent, with no resolution against any base address.
		 */
		@JsonProperty
		private String rel;
		@JsonProperty
		private String href;
		
		public String getRel() {
			return rel;
		}
		
		public String getHref() {
			return href;
		}
	}
	
	/**
	 * This class represents a single Recovery Point (snapshot) in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class RecoveryPoint {
		
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String id;
		
		/**
		 * Returns null when the response has no links block, so chaining a Links getter onto it
		 * then throws.
		 */
		public Links getLinks() {
			return links;
		}
		
		public String getId() {
			return id;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			@JsonProperty
			private Link netappSnapshots;	
			
			/**
			 * Dereferences the self link directly, so it throws NullPointerException when that
			 * link is absent; every Links getter in this class works this way except the one in
			 * Copies.Links.
			 */
			public String getSelf() {
				return self.getHref();
			}
			
			/**
			 * Callers check this before getNetappSnapshots, which would otherwise throw on a
			 * recovery point that has no such link.
			 */
			public boolean hasNetappSnapshots() {
				return netappSnapshots != null;
			}
			
			public String getNetappSnapshots() {
				return netappSnapshots.getHref();
			}
		}
		

	}

	/**
	 * This class represents a single Recovery Point (snapshot) for a NetApp Volume.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class NetappSnapshots {
		/**
		 * Jackson leaves this null, not empty, when the "children" key is missing, so callers must
		 * handle both null and an empty list.
		 */
		@JsonProperty
		private List<NetappSnapshot> children;

		public List<NetappSnapshot> getChildren() {
			return children;
		}

		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class NetappSnapshot {

			@JsonProperty
			private Links links;

			@JsonProperty
			private Properties properties;

			public Links getLinks() {
				return links;
			}
			public Properties getProperties() {
				return properties;
			}
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class Links {

				@JsonProperty
				private Link self;

				public String getSelf() {
					return self.getHref();
				}
			}

			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class Properties {

				@JsonProperty
				private String name;
				@JsonProperty
				private String host;				
				@JsonProperty
				private String providerNodeId;
				@JsonProperty
				private String providerUniqueId;
				@JsonProperty
				private String volume;
				@JsonProperty
				private String vserver;

				public String getName() {
					return name;
				}

				public String getHost() {
					return host;
				}

				/**
				 * Exposes the JSON key providerNodeId, and getHostGUID below exposes
				 * providerUniqueId; search by the JSON field name, not the getter name, when
				 * tracing where a value comes from.
				 */
				public String getHostId() {
					return providerNodeId;
				}

				public String getHostGUID() {
					return providerUniqueId;
				}

				public String getVolume() {
					return volume;
				}

				public String getVServer() {
					return vserver;
				}
			}

		}

	}
	
	
	/**
	 * This class represents a single NetApp aggregate in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Aggregate {
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String aggregateType;
		
		@JsonProperty
		private String id;
		
		@JsonProperty
		private String uuid;
		
		@JsonProperty
		private String state;
		
		/**
		 * Being a primitive long, a response without sizeAvailable leaves 0 here, which cannot be
		 * told apart from a reported size of zero.
		 */
		@JsonProperty
		private long sizeAvailable;
		
		public Links getLinks() {
			return links;
		}
		
		public String getName() {
			return name;
		}
		
		public String getAggregateType() {
			return aggregateType;
		}
		
		public String getId() {
			return id;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public String getState() {
			return state;
		}
		
		public long getSizeAvailable() {
			return sizeAvailable;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			@JsonProperty
			private Link netapp;
			
			@JsonProperty
			private Link volumes;
			
			public String getSelf() {
				return self.getHref();
			}
			
			/**
			 * The JSON key is "netapp"; the getter keeps the lowercase spelling after "get".
			 */
			public String getnetapp() {
				return netapp.getHref();
			}		
			
			public String getVolumes() {
				return volumes.getHref();
			}	
		}
	}

	/**
	 * This class represents a single NetApp volumes in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Volume {
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String volType;
		
		@JsonProperty
		private String id;
		
		/**
		 * A missing totalSpace key leaves the primitive default 0.
		 */
		@JsonProperty
		private long totalSpace;
		
		public Links getLinks() {
			return links;
		}
		
		public String getName() {
			return name;
		}
		
		public String getvolType() {
			return volType;
		}
		
		public String getId() {
			return id;
		}
		
		public long getTotalSpace() {
			return totalSpace;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			@JsonProperty
			private Link netapp;
			
			@JsonProperty
			private Link vserver;
			
			/**
			 * The JSON key is the field name, all lowercase "recoverypoint", even though the
			 * getter is named getRecoveryPoint.
			 */
			@JsonProperty
			private Link recoverypoint;
			
			@JsonProperty
			private Link copies;
			
			public String getSelf() {
				return self.getHref();
			}
			
			public String getvserver() {
				return vserver.getHref();
			}		
			
			public String getnetapp() {
				return netapp.getHref();
			}	
			
			public String getRecoveryPoint() {
				return recoverypoint.getHref();
			}	
			
			public String getCopies() {
				return copies.getHref();
			}			
		}
	}
	
	
	/**
	 * This class represents a NetApp Volume versions in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)	
	public static class VolumeVersions {
		/**
		 * Bound from the "versions" array and returned by getVolumes; null when that key is
		 * missing.
		 */
		@JsonProperty
		private List<Volume> versions;
		
		public List<Volume> getVolumes() {
			return versions;
		}
	}
	
	/**
	 * This class represents a single NetApp file in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class File {
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String type;
		
		@JsonProperty
		private String fileType;
		
		/**
		 * The JSON key is pathInfo; it is read through getFilePath.
		 */
		@JsonProperty
		private String pathInfo;
		
		@JsonProperty
		private String siteId;
		
		@JsonProperty
		private long size;
		
		public Links getLinks() {
			return links;
		}
		
		public String getName() {
			return name;
		}
		
		public String getType() {
			return type;
		}
		
		public String getFileType() {
			return fileType;
		}
		
		public String getFilePath() {
			return pathInfo;
		}
		
		public String getSiteId() {
			return siteId;
		}
		
		public long getSize() {
			return size;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			@JsonProperty
			private Link netapp;
			
			@JsonProperty
			private Link volume;
			
			@JsonProperty
			private Link recoverypoint;
			
			@JsonProperty
			private Link copies;
			
			public String getSelf() {
				return self.getHref();
			}
			
			public String getnetapp() {
				return netapp.getHref();
			}		
			
			public String getvolume() {
				return volume.getHref();
			}	
			
			public String getRecoveryPoint() {
				return recoverypoint.getHref();
			}	
			
			public String getCopies() {
				return copies.getHref();
			}			
		}
	}
	
	
	
	/**
	 * This class represents a NetApp file versions in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class FileVersions {
		/**
		 * Bound from the "versions" array and returned by getFiles; null when that key is missing.
		 */
		@JsonProperty
		private List<File> versions;
		
		public List<File> getFiles() {
			return versions;
		}
	}	
	
	/**
	 * This class represents a single site in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Site {
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String id;
		
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String description;
		
		public Links getLinks() {
			return links;
		}
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public String getDescription() {
			return description;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			public String getSelf() {
				return self.getHref();
			}
		}
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Copy {
		public static final String SNAPSHOT = "SNAPSHOT";
		public static final String VMCOPY = "VMCOPY";
		public static final String VAULT = "VAULT";
		public static final String MIRROR = "MIRROR";
		public static final String OFFLOAD = "OFFLOAD";
		
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String id;
		
		/**
		 * A copy whose JSON lacks "primary" reads as false here.
		 */
		@JsonProperty
		private boolean primary;
		
		@JsonProperty
		private ProtectionInfo protectionInfo;
		
		@JsonProperty
		private List<Mapping> mappings;
		
		public Links getLinks() {
			return links;
		}
		
		public String getId() {
			return id;
		}
		
		public boolean isPrimary() {
			return primary;
		}
		
		/**
		 * Both this getter and getOffloadTarget delegate to protectionInfo with no null check, so
		 * a copy whose JSON lacks protectionInfo throws NullPointerException on either call.
		 */
		public String getSubPolicyType() {
			return protectionInfo.getSubPolicyType();
		}

		public String getOffloadTarget() {
			return protectionInfo.getOffloadTarget();
		}

		public List<Mapping> getMappings() {
			return mappings;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			public String getSelf() {
				return self.getHref();
			}
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class ProtectionInfo {
			@JsonProperty
			private String subPolicyType;
			
			@JsonProperty
			private String offloadTarget;
			
			public String getSubPolicyType() {
				return subPolicyType;
			}
			
			public String getOffloadTarget() {
				return offloadTarget;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Mapping {
			@JsonProperty
			String snapshotVersionUuid;
			
			@JsonProperty
			MappingItem source;
			
			@JsonProperty
			MappingItem destination;
			
			public String getSnapshotVersionUuid() {
				return snapshotVersionUuid;
			}
			
			public MappingItem getSource() {
				return source;
			}
			
			public MappingItem getDestination() {
				return destination;
			}

			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class MappingItem {
				@JsonProperty
				private String nodeName;
				
				@JsonProperty
				private String nodeId;
				
				/**
				 * The JSON key must match "vServerName" with this exact case.
				 */
				@JsonProperty
				private String vServerName;
				
				@JsonProperty
				private String volumeName;
				
				@JsonProperty
				private String snapshotName;
				
				@JsonProperty
				private String siteId;

				public String getNodeName() {
					return nodeName;
				}

				public String getNodeId() {
					return nodeId;
				}
				
				public String getvServerName() {
					return vServerName;
				}
				
				public String getVolumeName() {
					return volumeName;
				}
				
				public String getSnapshotName() {
					return snapshotName;
				}
				
				public String getSiteId() {
					return siteId;
				}
			}
		}		
	}
	
	/**
	 * Wraps the "copies" array of Copy objects together with its own links block; the list is null
	 * when the key is missing.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Copies {
		
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private List<Copy> copies;
		
		public Links getLinks() {
			return links;
		}
		
		public List<Copy> getCopies() {
			return copies;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			@JsonProperty
			private Link version;
			
			public String getSelf() {
				return self.getHref();
			}
			
			/**
			 * Unlike the other Links getters, this one returns null instead of throwing when the
			 * response carries no version link.
			 */
			public String getVersion() {
				return version != null ? version.getHref() : null;
			}
		}
	}
	
	/**
	 * This class represents a single NetApp VServer in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class VServer {
		
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String id;
		
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String netappId;

		public Links getLinks() {
			return links;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getNetappId() {
			return netappId;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			@JsonProperty
			private Link netapp;
			
			public String getSelf() {
				return self.getHref();
			}
			
			public String getNetapp() {
				return netapp.getHref();
			}
		}	

	}
	
	/**
	 * This class represents a single NetApp in Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class NetApp {
		
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String id;
		
		@JsonProperty
		private String name;

		public Links getLinks() {
			return links;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Links {
			@JsonProperty
			private Link self;
			
			@JsonProperty
			private Link vservers;
			
			@JsonProperty
			private Link volumes;
			
			public String getSelf() {
				return self.getHref();
			}
			
			public String getVservers() {
				return vservers.getHref();
			}

			public String getVolumes() {
				return volumes.getHref();
			}
		}
	}
	
	
	/**
	 * This class represents a live NetApp volume retrieved from Catalog.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class LiveVolume {
		/**
		 * Has no links block; the NetApp identifier is read from the netappId key through
		 * getNetAppId.
		 */
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String netappId;
		
		@JsonProperty
		private String vserverName;

		public String getName() {
			return name;
		}

		public String getNetAppId() {
			return netappId;
		}
		
		public String getVServerName() {
			return vserverName;
		}
		
	}
	
}
