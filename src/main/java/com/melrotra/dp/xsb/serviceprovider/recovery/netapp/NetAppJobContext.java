/*
 * Holds the state of a NetApp recovery job and turns catalog and policy data into concrete restore
 * targets. Each recovery point owns snapshots, and each snapshot carries a source Target, possible
 * targets and a Mounted clone record. Volume and File entries point back to their recovery point
 * by URI and are resolved through this context, and File entries are batched into FileGroup and
 * SubGroup lists by source and destination volume pair for file restores. The whole object is
 * stored as the job session's persistent "context" property. afterExecution strips runtime-only
 * fields and rewrites map keys before saving, and resumeExecution reverses this and reparses the
 * policy when a job continues.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unknown properties in a stored context are skipped during Jackson conversion, so JSON carrying
 * fields this class lacks still loads; every nested class carries the same setting.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class NetAppJobContext {

	@JsonIgnore
	private static final Logger logger = LoggerFactory.getLogger( NetAppJobContext.class );

	@JsonProperty
	private boolean isStopping = false;
	
	@JsonProperty
	private boolean isResuming = false;

	@JsonProperty
	private boolean isCatalogLoaded = false;

	/**
	 * Not serialized. afterExecution clears it and resumeExecution sets it again from its
	 * argument, so code that formats log messages through it needs a resumed or freshly set
	 * context.
	 */
	@JsonIgnore
	private EnumMessageSource messageSource;

	/**
	 * Written only through setStatus, which merges with the value already held; resumeExecution
	 * resets it to null to start a new evaluation. Null reads as success in getPostScriptStatus.
	 */
	@JsonProperty
	private XSBStatus status = null;

	@JsonIgnore
	private Set<JobAction> jobActions;

	@JsonIgnore
	private NetAppJobAction currentAction;
	
	/**
	 * Serialized name form of jobActions: afterExecution fills it from the JobAction names and
	 * setJobActionsFromPrevious turns it back into JobAction objects.
	 */
	@JsonProperty
	private List<String> previousJobActions;

	@JsonIgnore
	private Long pendingSession;

	@JsonIgnore
	private Long resumeTaskId;
	
	@JsonProperty
	private String postScriptState;

	@JsonProperty
	private Type type;

	@JsonProperty
	private boolean isTargetSpecified;

	/**
	 * Read only as the fallback in the isMakePermanent checks when makePermanent is null; setIR
	 * writes makePermanent and leaves this field alone.
	 */
	@JsonProperty
	private boolean isIR;

	/**
	 * Null until setIR or setMakePermanent runs, or until it is read from stored JSON; while null,
	 * the isMakePermanent checks fall back to isIR.
	 */
	@JsonProperty
	private MakePermanent makePermanent;
	
	@JsonProperty
	private boolean isOverwrite;

	@JsonProperty
	private boolean isAllowsessoverwrite;
	
	@JsonProperty
	private boolean isAutocleanafterpost;
	
	@JsonProperty
	private boolean isContinueonerror;

	@JsonProperty
	private boolean isAutoCleanup;

	@JsonProperty
	private boolean isAll2one;

	/**
	 * Not serialized, so it reads false after the context is converted from stored JSON until it
	 * is set again.
	 */
	@JsonIgnore
	private boolean isSessionOverwrite;
	
	@JsonProperty
	private boolean autoMountNFS;

	@JsonProperty
	private boolean useSourceName;
	
	/**
	 * Not serialized; afterExecution clears it and resumeExecution rebuilds it with
	 * PolicySpec.parse from the policy snapshot.
	 */
	@JsonIgnore
	private PolicySpec policy;

	@JsonProperty
	private UserContext userId;
	
	@JsonProperty
	private String jobId;

	@JsonProperty
	private long sessionId;

	@JsonProperty
	private Site site;

	/**
	 * Package-private and not serialized, unlike the other target fields, so it must be set again
	 * after the context is reloaded.
	 */
	@JsonIgnore
	TargetVServer targetVserver;
 
	
	/**
	 * Keyed by recovery point URI. addRecoveryPoint(String) keeps an existing entry while
	 * addRecoveryPoint(RecoveryPoint) replaces it, and Volume and File resolve their recovery
	 * point here through recoveryPointUri.
	 */
	@JsonProperty
	private Map< String,RecoveryPoint> recoverypoints = new HashMap< String,RecoveryPoint>();

	/**
	 * Volume entries keyed by volume URI, filled by addVolume and read by getVolume and
	 * File.getVolume.
	 */
	@JsonProperty
	private Map< String,Volume> volumes = new HashMap< String,Volume>();

	/**
	 * File entries keyed by file URI; setFileGroups builds fileGroups from its values.
	 */
	@JsonProperty
	private Map< String,File> files = new HashMap< String,File>();

	/**
	 * Restore batches built once by setFileGroups and serialized, so the restored flag of each
	 * group survives a resume.
	 */
	@JsonProperty
	private List< FileGroup> fileGroups = new ArrayList< FileGroup>();
	
	/**
	 * The four NetApp lookup maps here are not serialized and afterExecution sets them to null.
	 * Their accessors and lookups need them refilled, or replaced through the setters, before use
	 * after a reload.
	 */
	@JsonIgnore
	private Map< String,NetApp> netappsById = new HashMap< String,NetApp>();

	@JsonIgnore
	private Map< String,NetApp> netappsByName = new HashMap< String,NetApp>();

	/**
	 * Keyed by getNetAppNetVolumeKey, as "netAppId:vserver:name", or as "netAppId:name" when there
	 * is no vserver.
	 */
	@JsonIgnore
	private Map< String,NetAppVolume> netappVolumes = new HashMap<String,NetAppVolume>();

	/**
	 * Keyed by getNetAppNetInterfaceKey, which puts the vserver, else the vfiler, after the NetApp
	 * id.
	 */
	@JsonIgnore
	private Map< String,NetAppNetInterface> netappInterfaces = new HashMap<String,NetAppNetInterface>();

	/**
	 * Read only through isIAV, isIAL, isRV, isRF and isMM; INVALID or a null type makes all five
	 * return false.
	 */
	public static enum Type {
		IAV,
		IAL,
		RV,
		RF,
		MM,
		INVALID
	}

	/**
	 * setIR chooses between ENABLED and USER; DISABLED is reachable only through setMakePermanent
	 * or stored JSON.
	 */
	public static enum MakePermanent {
		ENABLED,
		DISABLED,
		USER
	}
	
	/**
	 * Identified by uri, which is also its key in recoverypoints. Its snapshots list is searched
	 * by volume name.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class RecoveryPoint {
		
		@JsonProperty
		private String uri;

		@JsonProperty
		private String id;

		@JsonProperty
		private List< Snapshot> snapshots;

		public RecoveryPoint() {}

		public RecoveryPoint( String recoveryPoint ) {
			setUri( recoveryPoint );
		}
	
		public String getUri() {
			return uri;
		}
	
		public void setUri( String uri ) {
			this.uri = uri;
		}
	
		public String getId() {
			return id;
		}
	
		public void setId( String id ) {
			this.id = id;
		}

		public List< Snapshot> getSnapshots() {
			return snapshots;
		}

		public void setSnapshots( List< Snapshot> snapshots ) {
			this.snapshots = snapshots;
		}

		/**
		 * Linear search by exact, case-sensitive volume name; the first match wins. When nothing
		 * matches it logs a localized error through the given message source and throws
		 * NetAppJobException, so Volume.getSnapshot and File.getSnapshot return null only when the
		 * recovery point itself is missing. The snapshots list must be set, since a null list
		 * throws on iteration.
		 */
		public Snapshot getSnapshotByVolume( EnumMessageSource ems, String volume ) {
			for ( Snapshot snapshot : snapshots ) {
				if ( snapshot.getVolume(  ).equals( volume ) ) {
					return snapshot;
				}
			}
			LogUtil.jobLogError(logger,ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NETAPP_GETNFSNAPSHOT, new Object[] { volume }));
			throw new NetAppJobException(  );
		}
	
		/**
		 * A snapshot of one volume inside a recovery point. Its own volume, netapp, netappId and
		 * vserver say where the snapshot lives, while srcSnapVol and possibleTargets describe
		 * copies to restore from.
		 */
		@JsonIgnoreProperties( ignoreUnknown = true )
		public static class Snapshot {

			@JsonProperty
			private String uri;
	
			@JsonProperty
			private String name;

			@JsonProperty
			private String time;
	
			@JsonProperty
			private Type type;
	
			@JsonProperty
			private String volume;

			@JsonProperty
			private String netapp;

			@JsonProperty
			private String netappId;

			@JsonProperty
			private String vserver;

			/**
			 * The copy chosen for the restore. Path building, the grouping checks and
			 * getNetAppsSnapshotsById all go through it, and the last of these skips snapshots
			 * that lack one.
			 */
			@JsonProperty
			private Target srcSnapVol;

			@JsonProperty
			private List< Target> possibleTargets = new ArrayList< Target>();

			@JsonProperty
			private String filepath;

			@JsonProperty
			private String fileType;		
			
			/**
			 * Null while the snapshot has no clone; getUnmountedSnapshots and getMountedSnapshots
			 * split the snapshots on this field.
			 */
			@JsonProperty
			private Mounted mounted;

			public String getFilePath(){
				return filepath;
			}
			public void setFilePath( String filepath ){
				this.filepath = filepath;
			}
			
			public String getFileType(){
				return fileType;
			}

			public void setFileType( String fileType ){
				this.fileType = fileType;
			}

			public Snapshot() {}
	
			/**
			 * Copies identity and location from the catalog entry; time, type, targets and mount
			 * state stay unset and are filled later.
			 */
			public Snapshot( Catalog.NetappSnapshots.NetappSnapshot catalogSnapshot ) {
				Catalog.NetappSnapshots.NetappSnapshot.Properties prop = catalogSnapshot.getProperties();
				setUri( catalogSnapshot.getLinks(  ).getSelf(  ) );
				setName( prop.getName(  ) );
				setVolume( prop.getVolume(  ) );
				setNetApp( prop.getHost(  ) );
				setNetAppId( prop.getHostId(  ) );
				setVserver( prop.getVServer(  ) );
			}
	
			public String getUri() {
				return uri;
			}
	
			public void setUri( String uri ) {
				this.uri = uri;
			}

			public String getName() {
				return name;
			}
	
			public void setName( String name ) {
				this.name = name;
			}

			public String getTime() {
				return time;
			}
	
			public void setTime( String time ) {
				this.time = time;
			}
	
			public String getVolume() {
				return volume;
			}
	
			public void setVolume( String volume ) {
				this.volume = volume;
			}
	
			public String getVserver() {
				return vserver;
			}
	
			public void setVserver( String vserver ) {
				this.vserver = vserver;
			}
	
			public String getNetApp(  ) {
				return netapp;
			}
	
			public void setNetApp( String netapp ) {
				this.netapp = netapp;
			}
	
			public String getNetAppId(  ) {
				return netappId;
			}
	
			public void setNetAppId( String netappId ) {
				this.netappId = netappId;
			}

			/**
			 * Returns null when the id is unknown, and throws NullPointerException if
			 * afterExecution cleared the map and it was not set again.
			 */
			public NetApp getNetAppById( NetAppJobContext najc ) {
				return najc.getNetAppsById(  ).get( getNetAppId(  ) );
			}

			/**
			 * Uses the same key rule as addNetAppVolume, so the volume is found only if it was
			 * added under this snapshot's NetApp id and vserver.
			 */
			public NetAppVolume getNetAppVolume( NetAppJobContext najc ) {
				return najc.getNetAppVolume( netappId, vserver, volume );
			}
			
			public Target getsrcSnapVol() {
				return srcSnapVol;
			}
	
			public void setsrcSnapVol( Target srcSnapVol ) {
				this.srcSnapVol = srcSnapVol;
			}
	
			public List< Target> getPossibleTargets() {
				return possibleTargets;
			}
	
			public void addPossibleTarget( Target target ) {
				this.possibleTargets.add( target );
			}
	
			public Mounted getMounted() {
				return mounted;
			}
	
			public void setMounted( Mounted mounted ) {
				this.mounted = mounted;
			}
	
			/**
			 * One restore source or destination location for a snapshot, with its copy type and
			 * the state of any asynchronous storage operation started against it.
			 */
			@JsonIgnoreProperties( ignoreUnknown = true )
			public static class Target {

				@JsonProperty
				private String name;

				@JsonProperty
				private String versionId;


				@JsonProperty
				private String volume;

				@JsonProperty
				private String netapp;

				@JsonProperty
				private String netappId;

				@JsonProperty
				private String vserver;

				@JsonProperty
				private String vfiler;

				/**
				 * The enum drives isPrimary, isMirror, isVault and isOffload, while copyTypeStr
				 * holds the localized label returned by getCopyType; setCopyType writes both
				 * together.
				 */
				@JsonProperty
				private CopyType copyType;

				@JsonProperty
				private String copyTypeStr;

				/**
				 * Result of the asynchronous storage operation started for this target.
				 * isAsyncOpComplete reads it, and getPostScriptVolumes reads it for the newly
				 * created volume.
				 */
				@JsonProperty
				private NetAppVolume.NetAppAsyncResult asyncResult;
				
				@JsonProperty
				private long asyncResultCode;
				
				public enum CopyType {
					PRIMARY,
					MIRROR,
					VAULT,
					OFFLOAD
				}

				public Target() {}
	
				/**
				 * Builds the target from a catalog copy when one of its mappings has this
				 * snapshot's volume as its source, and from the snapshot itself otherwise. The ems
				 * argument reaches setCopyType for the localized label, so it must not be null.
				 */
				public Target( Snapshot snapshot, EnumMessageSource ems, Catalog.Copy catalogCopy ) {
					Catalog.Copy.Mapping copyMapping = null;
					Catalog.Copy.Mapping.MappingItem destinataion = null;
					if ( catalogCopy != null ) {
						// The loop has no break, so when several mappings match, the last one in
						// the list supplies the destination.
						for ( Catalog.Copy.Mapping mapping : catalogCopy.getMappings(  ) ) {
							Catalog.Copy.Mapping.MappingItem source = mapping.getSource(  );
							// The volume name is compared ignoring case, and the node and vserver
							// go through Util.isSameNetApp. Example: source volume "VOL1" passes
							// the name test for snapshot volume "vol1".
							if ( source.getVolumeName(  ).equalsIgnoreCase( snapshot.getVolume(  ) ) &&
								 Util.isSameNetApp( source.getNodeId(  ), source.getvServerName(  ),
													snapshot.getNetAppId(  ), snapshot.getVserver(  ) ) ) {
								destinataion = mapping.getDestination(  );
								copyMapping = mapping;
							}
						}
					}
					// A matched mapping points at the copied snapshot. Name, location and version
					// uuid come from the destination side, and the copy type comes from the
					// catalog copy's sub-policy type.
					if ( destinataion != null ) {
						setName( destinataion.getSnapshotName(  ) );
						setVersionId( copyMapping.getSnapshotVersionUuid(  ) );
						setVolume( destinataion.getVolumeName(  ) );
						setNetApp( destinataion.getNodeName(  ) );
						setNetAppId( destinataion.getNodeId(  ) );
						setVserver( destinataion.getvServerName(  ) );
						setCopyType( ems, catalogCopy.getSubPolicyType(  ) );
					}
					else {
						setName( snapshot.getName(  ) );
						setVolume( snapshot.getVolume(  ) );
						setNetApp( snapshot.getNetApp(  ) );
						setNetAppId( snapshot.getNetAppId(  ) );
						setVserver( snapshot.getVserver(  ) );
						setCopyType(ems,"SNAPSHOT" );
					}
				}
	
				public String getName(  ) {
					return name;
				}
	
				public void setName( String name ) {
					this.name = name;
				}
	
				public String getVersionId(  ) {
					return versionId;
				}
	
				public void setVersionId( String versionId ) {
					this.versionId = versionId;
				}

				public NetAppVolume.NetAppAsyncResult getasyncResult(){
					return asyncResult;
				}
	
				public void setasyncResult( NetAppVolume.NetAppAsyncResult asyncResult ){
					this.asyncResult = asyncResult;
				}

				/**
				 * Complete when no operation was recorded, when the recorded result has no job id,
				 * or when it is no longer running. Only a result with a job id that still reports
				 * running counts as pending.
				 */
				public boolean isAsyncOpComplete(  ) {
					if ( asyncResult == null )
						return true;
					if ( asyncResult.getJobId(  ) == null )
						return true;
					if ( !asyncResult.isRunning(  ) )
						return true;
					return false;
				}

				/**
				 * Does nothing when no result was recorded. Otherwise only the running flag is
				 * cleared, so the rest of the result, such as the new volume, stays readable.
				 */
				public void SetAsyncOpComplete(  ) {
					if (asyncResult != null) {
						asyncResult.setRunning(false);
					}
				}

				public long getAsyncResultCode(){
					return asyncResultCode;
				}
	
				public void setAsyncResultCode( long asyncResultCode ){
					this.asyncResultCode = asyncResultCode;
				}
	
				public String getVolume(  ) {
					return volume;
				}
	
				public void setVolume( String volume ) {
					this.volume = volume;
				}
	
				public String getVserver(  ) {
					return vserver;
				}
	
				public void setVserver( String vserver ) {
					this.vserver = vserver;
				}
	
				public String getVfiler(  ) {
					return vfiler;
				}
	
				public void setVfiler( String vfiler ) {
					this.vfiler = vfiler;
				}
	
				public String getNetApp(  ) {
					return netapp;
				}
		
				public void setNetApp( String netapp ) {
					this.netapp = netapp;
				}
		
				public String getNetAppId(  ) {
					return netappId;
				}

				public void setNetAppId( String netappId ) {
					this.netappId = netappId;
				}
	
				public boolean isPrimary(  ) {
					return copyType == CopyType.PRIMARY;
				}
		
				public boolean isVault(  ) {
					return copyType == CopyType.VAULT;
				}
		
				public boolean isMirror(  ) {
					return copyType == CopyType.MIRROR;
				}
		
				public boolean isOffload(  ) {
					return copyType == CopyType.OFFLOAD;
				}

				/**
				 * Returns the localized label from setCopyType, not the enum name. Not a JSON property: the
				 * saved context keeps the enum in copyType and the label in copyTypeStr.
				 */
				@JsonIgnore
				public String getCopyType(  ) {
					return copyTypeStr;
				}
		
				/**
				 * Matches "SNAPSHOT", "MIRROR", "VAULT" or "OFFLOAD" ignoring case, with
				 * "SNAPSHOT" mapping to PRIMARY. Any other text leaves both copyType and
				 * copyTypeStr as they were, which is null on a new target. Every call ends with an
				 * info log line.
				 */
				public void setCopyType( EnumMessageSource ems, String copyType ) {
					if ( "SNAPSHOT".equalsIgnoreCase( copyType ) ) {
						this.copyType = CopyType.PRIMARY;
						this.copyTypeStr =   ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_PRIMARY );
					}
					else if ( "MIRROR".equalsIgnoreCase( copyType ) ) {
						this.copyType = CopyType.MIRROR;
						this.copyTypeStr =   ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_MIRROR );
					}
					else if ( "VAULT".equalsIgnoreCase( copyType ) ) {
						this.copyType = CopyType.VAULT;
						this.copyTypeStr =   ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_VAULT );
					}
					else if ( "OFFLOAD".equalsIgnoreCase( copyType ) ) {
						this.copyType = CopyType.OFFLOAD;
 						this.copyTypeStr =   ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_OFFLOAD );
					}
					// Null fields print as the text "null". Example: volume "vol1" with no version
					// id logs "Set volume (vol1) version (null)" followed by the localized label.
					String logMsg = String.format( "Netapp.RP.Target: Set volume (%s) version (%s) copy type to (%s).",
						null!=getVolume(  )? getVolume(  ): "null",
						null!=getVersionId(  )? getVersionId(  ): "null",
						null!=copyTypeStr? copyTypeStr: "null" );
					logger.info(logMsg);
				}

				/**
				 * Looks up the interface by this target's NetApp id and vserver, or by its vfiler
				 * when there is no vserver.
				 */
				public NetAppNetInterface getNetAppNetInterface( NetAppJobContext najc ) {
					return najc.getNetAppNetInterface( getNetAppId(  ), getVserver(  ), getVfiler(  ) );
				}

				public NetApp getNetAppById( NetAppJobContext najc ) {
					return najc.getNetAppsById(  ).get( getNetAppId(  ) );
				}

				public NetAppVolume getNetAppVolume( NetAppJobContext najc ) {
					return najc.getNetAppVolume( netappId, vserver, volume );
				}
			}
	
			/**
			 * Records the clone created from the snapshot by name, plus its serial, NFS and CIFS
			 * paths and the split-clone flag.
			 */
			@JsonIgnoreProperties( ignoreUnknown = true )
			public static class Mounted {

				@JsonProperty
				private String volumeClone;
				@JsonProperty
				private String serial;
				@JsonProperty
				private String NFSPath;
				@JsonProperty
				private String CIFSPath;
				@JsonProperty
				private boolean isSplitClone;

				public Mounted(  ) {}
	
				/**
				 * Keeps only the clone's name; getVolumeClone finds the volume object again.
				 */
				public Mounted( NetAppVolume volumeClone ) {
					setVolumeClone( volumeClone.getName(  ) );
				}
		
				public String getVolumeClone(  ) {
					return volumeClone;
				}
		
				public void setVolumeClone( String volumeClone ) {
					this.volumeClone = volumeClone;
				}

				/**
				 * Looks up the clone on the NetApp id and vserver of the given target, normally
				 * the snapshot's srcSnapVol, using the stored clone name as the volume name.
				 */
				public NetAppVolume getVolumeClone( Target target, NetAppJobContext vnajc ) {
					return vnajc.getNetAppVolume( target.getNetAppId(  ), target.getVserver(  ), volumeClone );
				}

				public String getSerial(  ) {
					return serial;
				}
		
				public void setSerial( String serial ) {
					this.serial = serial;
				}

				public String getNFSPath(  ) {
					return NFSPath;
				}
		
				public void setNFSPath( String NFSPath ) {
					this.NFSPath = NFSPath;
				}

				public String getCIFSPath(  ) {
					return CIFSPath;
				}
		
				public void setCIFSPath( String CIFSPath ) {
					this.CIFSPath = CIFSPath;
				}
				public boolean isSplitClone(){
					return isSplitClone;
				}
				public void SetSplitClone( boolean value ) {
					isSplitClone = value;
				}
			}
		}
	}
	
	/**
	 * Catalog site reference copied from the catalog entry's self link, name and id.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class Site {
		
		@JsonProperty
		private String uri;

		@JsonProperty
		private String name;

		@JsonProperty
		private String id;

		public Site() {}

		public Site( Catalog.Site catalogSite ) {
			setUri( catalogSite.getLinks(  ).getSelf(  ) );
			setName( catalogSite.getName(  ) );
			setId( catalogSite.getId(  ) );
		}
	
		public String getUri() {
			return uri;
		}
	
		public void setUri( String uri ) {
			this.uri = uri;
		}
	
		public String getName() {
			return name;
		}
	
		public void setName( String name ) {
			this.name = name;
		}

		public void setId( String id ) {
			this.id = id;
		}

		public String getId(  ) {
			return id;
		}

	}

	/**
	 * JSON-mapped aggregate description whose accessors are package-private, so only classes in
	 * this package can read or set its fields.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class Aggregate {
		
		@JsonProperty
		private String uri;

		@JsonProperty
		private String vserveruri;

		@JsonProperty
		private String name;

		@JsonProperty
		private String uuid;
		
		@JsonProperty
		private String aggregateType;
	
		@JsonProperty
		private String state;
	
		@JsonProperty
		private long sizeAvailable;
	

		String getUri(  ) {
			return uri;
		}
		void setUri( String uri ) {
			this.uri = uri;
		}

		String getVserverUri(  ) {
			return vserveruri;
		}
		void setVserverUri( String vserveruri ) {
			this.vserveruri = vserveruri;
		}

		String getName(  ) {
			return name;
		}
		void setName( String name ) {
			this.name = name;
		}

		String getUuid(  ) {
			return uuid;
		}
		void setUuid( String uuid ) {
			this.uuid = uuid;
		}

		String getState(  ) {
			return state;
		}
		void setState( String state ) {
			this.state = state;
		}

		String getAggregateType(  ) {
			return aggregateType;
		}
		void setAggregateType( String aggregateType ) {
			this.aggregateType = aggregateType;
		}

		long getSizeAvailable(  ) {
			return sizeAvailable;
		}
		void setSizeAvailable( long sizeAvailable ) {
			this.sizeAvailable = sizeAvailable;
		}

	}

	/**
	 * Identifies a destination vserver by its name, NetApp name, NetApp id and URI. TargetFile
	 * reads its vserver name and NetApp id, while TargetVolume reads only its vserver name.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class TargetVServer {

		@JsonProperty
		private String vserver;
		
		@JsonProperty
		private String netapp;

		@JsonProperty
		private String netappId;

		@JsonProperty
		private String vserveruri;


		public String getVserver() {
			return vserver;
		}

		public void setVserver( String vserver ) {
			this.vserver = vserver;
		}

		public String getNetapp() {
			return netapp;
		}

		public void setNetapp( String netapp ) {
			this.netapp = netapp;
		}

		public String getNetappId() {
			return netappId;
		}

		public void setNetappId( String netappId ) {
			this.netappId = netappId;
		}

		public String getvserverUri() {
			return vserveruri;
		}

		public void setvserverUri( String vserveruri ) {
			this.vserveruri = vserveruri;
		}
	}

	/**
	 * Describes where a volume restore writes: a new or existing volume name, an optional
	 * destination Volume and vserver, candidate aggregates, and whether the destination was given
	 * explicitly.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class TargetVolume {

		/**
		 * Defaults to true, and no constructor changes it; only setNew or stored JSON does.
		 */
		@JsonProperty
		private boolean isNew = true;
		
		@JsonProperty
		private String newName;
		
		@JsonProperty
		private TargetVServer vserver;

		@JsonProperty
		private List<String> aggregates = new ArrayList<String>();
		
		@JsonProperty
		private boolean destVolSpecified = false;
//dest dir specified in the form of filer:vol/dirpath
//in case that dest dir vol is different than source volume
		@JsonProperty
		private String srcVolume;
			
		@JsonProperty
		private Volume destVolume;
	
		public TargetVolume() {}
	
		/**
		 * Variant for a destination directory: its path becomes newName and marks the destination
		 * as specified. srcVolume, aggregates and isNew keep their defaults, and the najc and
		 * volume arguments are not read.
		 */
		public TargetVolume( NetAppJobContext najc, Volume volume, 
			PolicySpec.Subpolicy.Destination.DestinationFile destFileMap, Volume destvolume, TargetVServer destVserver) {
			if (destFileMap != null) {
				setnewName( destFileMap.getfilePath() );
				destVolSpecified = true; // When destination dir is in the form of filer:vol/dirPath
			}

			if (destvolume != null) {
				setdestVolume(destvolume);
			}
			if (destVserver != null) {
				setvserver(destVserver);
			}
		}

		/**
		 * When the mapping asks for a new volume, newName is the policy's new name. When the
		 * mapping names an existing volume, newName comes from the given destination volume, or
		 * stays null if there is none. Without any mapping the volume argument must not be null.
		 */
		public TargetVolume( NetAppJobContext najc, Volume volume, 
			PolicySpec.Subpolicy.Destination.DestinationVolume destVolumeMap, Volume destvolume, 
			TargetVServer destVserver, List<String> destaggregates ) {
			if (destVolumeMap != null) {
				if( destVolumeMap.isNew(  ) ){
					setnewName( destVolumeMap.getnewname(  ) );
				}
				else {
					if (destvolume != null) {
						setnewName(destvolume.getName());
					}
				}
			}
			else { // no destination volume map: fall back to the source volume name
				setnewName(volume.getName());
			}
		
			if (destvolume != null) {
				setdestVolume(destvolume);
			}
			// srcVolume feeds getTargetVolumeName for both the source-name and the all-to-one
			// naming rules.
			if (volume != null) {
				srcVolume = volume.getName();
			}
			if (destVserver != null) {
				setvserver(destVserver);
			}
			if (destaggregates != null) {
				setDestAggregates(destaggregates);
			}
				
//If recoveryTarget is set to new, or to mirror with a destination volume, the policy
//indicates that the destination volume is specified. This helps, when selecting volume,
//to use the given destination volume (even if it has a different name than the source volume)
			if (destVolumeMap != null && destVolumeMap.getrecoveryTarget() != null) {
				// The check reads the destVolume field, so setdestVolume must run above it.
				// Example: recoveryTarget "Mirror" with a destination volume sets the flag,
				// "mirror" without one does not, and "new" sets it either way.
				String recoveryTarget = destVolumeMap.getrecoveryTarget();
				if(recoveryTarget.equalsIgnoreCase(  "new" ) || 
						( recoveryTarget.equalsIgnoreCase( "mirror" ) && destVolume != null )) {
					destVolSpecified = true;
				}
			}
		}

		public boolean isDestVolSpecified(){
			return destVolSpecified;
		}

		public boolean isNew(  ) {
			return isNew;
		}
	
		public void setNew( boolean isNew ) {
			this.isNew = isNew;
		}

		public String getnewName(  ) {
			return newName;
		}
	
		public void setnewName( String newName ) {
			this.newName = newName;
		} 

		/**
		 * Picks the name in priority order: the source name when useSourceName is on and srcVolume
		 * is known, then a generated name for all-to-one, then newName. All-to-one without
		 * srcVolume returns null. Example: job "J7", session 42 and source "vol1" give
		 * "RST_J7_42_00_vol1", because the counter i stays 0 and is formatted with two digits.
		 */
		public String getTargetVolumeName( NetAppJobContext najc, boolean bAll2One, boolean bUseSourceName ) {
			int i = 0;
			if ( bUseSourceName && ( srcVolume != null )) { 
				return srcVolume;
			}
			if ( bAll2One ) {	
				if ( srcVolume != null )
					return new StringBuilder( "RST_" )
								.append( najc.getJobId(  ) )
								.append( "_" )
								.append( najc.getSessionId(  ) )
                                .append( "_" ) 
								.append( String.format( "%02d", i ) )
                                .append( "_" )
                                .append( srcVolume )
							    .toString(  );
			}
			else {
				return newName;
			}
			return null;
		}

		public String getTargetVserverName() {
			String vserverName = null;
			if ( vserver != null ) {
				vserverName = vserver.getVserver();
			}
			return vserverName;
		}

		public TargetVServer getvserver(  ) {
			return vserver;
		}
	
		public void setvserver( TargetVServer vserver ) {
			this.vserver = vserver;
		}

		public List<String> getDestAggregates() {
			return aggregates;
		}

		public void setDestAggregates( List<String> aggregates ) {
			this.aggregates = aggregates;
		}		

		public Volume getdestVolume(  ) {
			return destVolume;
		}
		
		public void setdestVolume( Volume destVolume ) {
			this.destVolume = destVolume;
		}
		
	}

	/**
	 * Destination of a single-file restore: the path, the destination File entry and its vserver,
	 * and whether the policy named the destination explicitly.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class TargetFile {

		@JsonProperty
		private String filePath;
		
		@JsonProperty
		private TargetVServer vserver;

		@JsonProperty
		private boolean destFileSpecified = false;

//dest file specified in the form of filer:vol/file path 
//here srcVolume is volume of the file path
		@JsonProperty
		private String srcVolume;
			
		@JsonProperty
		private File destFile;
	
		public TargetFile() {}
	
		/**
		 * Takes the vserver from the argument when one is given, and otherwise from the
		 * TargetVolume of the volume that the destination file belongs to. The volume argument is
		 * not read.
		 */
		public TargetFile( NetAppJobContext najc, Volume volume, 
			PolicySpec.Subpolicy.Destination.DestinationFile destFileMap, File destFile, TargetVServer destVserver) {
			if (destFileMap != null) {
				setFilePath( destFileMap.getfilePath() );
				destFileSpecified = true; // When destination filepath is in the form of filer:vol/filepath
			}

			if (destFile != null) {
				setdestFile(destFile);
			}
			if (destVserver != null) {
				setvserver(destVserver);
			} else if (destFile != null) {
				// The destination file's volume is resolved through the context's volumes map;
				// when found, it must have a TargetVolume set.
				Volume destVol = destFile.getVolume(najc);
				if (destVol != null) {
					setvserver(destVol.getTargetVolume().getvserver());
				}
			}
		}

		public boolean isDestFileSpecified(){
			return destFileSpecified;
		}

		public String getFilePath(  ) {
			return filePath;
		}
	
		public void setFilePath( String filePath ) {
			this.filePath = filePath;
		}

		/**
		 * The destination volume name comes only from destFile, so it is null when no destination
		 * file was given, and File.getDestVolume then falls back to the snapshot volume.
		 */
		public String getTargetVolumeName(  ) {
			String destVolumeName = null;
			if ( destFile != null ) {
				destVolumeName = destFile.getVolumeName();
			}
			return destVolumeName;
		}

		public String getTargetVserverName(  ) {
			String vserverName = null;
			if ( vserver != null ) {
				vserverName = vserver.getVserver();
			}
			return vserverName;
		}

		public String getTargetNetAppId() {
			String netAppId = null;
			if ( vserver != null ) {
				netAppId = vserver.getNetappId();
			}
			return netAppId;
		}

		public TargetVServer getvserver(  ) {
			return vserver;
		}
	
		public void setvserver( TargetVServer vserver ) {
			this.vserver = vserver;
		}

		public File getdestFile(  ) {
			return destFile;
		}
		
		public void setdestFile( File destFile ) {
			this.destFile = destFile;
		}
		
	}
	
	/**
	 * A volume selected for recovery, linked to its recovery point by recoveryPointUri and
	 * carrying its NFS, CIFS and volume restore targets and its mount state.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class Volume implements Source {
		
		@JsonProperty
		private String uri;

		@JsonProperty
		private String sourceUri;

		@JsonProperty
		private String copiesUri;

		@JsonProperty
		private List< String> copyUris;

		@JsonProperty
		private String name;

		@JsonProperty
		private String recoveryPointUri;
		
		@JsonProperty
		private TargetNFS targetNFS;

		@JsonProperty
		private TargetCIFS targetCIFS;

		@JsonProperty
		private TargetVolume targetVolume;

		@JsonProperty
		private Mounted mounted;

		@JsonProperty
		private MountedCIFS mountedCIFS;

		@JsonProperty
		private String filepath;

		@JsonProperty 
		private String fileType;

		public String getFilePath(){
			return filepath;
		}
		public void setFilePath( String filepath ){
			this.filepath = filepath;
		}
		
		public String getFileType(){
			return fileType;
		}

		public void setFileType( String fileType ){
			this.fileType = fileType;
		}

		public String getUri(  ) {
			return uri;
		}

		public void setUri( String uri ) {
			this.uri = uri;
		}

		public String getSourceUri(  ) {
			return sourceUri;
		}

		public void setSourceUri( String sourceUri ) {
			this.sourceUri = sourceUri;
		}

		public String getCopiesUri() {
			return copiesUri;
		}
	
		public void setCopiesUri( String copiesUri ) {
			this.copiesUri = copiesUri;
		}
	
		public List< String> getCopyUris() {
			return copyUris;
		}
	
		public void setCopyUris( List< String> copyUris ) {
			this.copyUris = copyUris;
		}

		public String getName(  ) {
			return name;
		}

		public void setName( String name ) {
			this.name = name;
		}

		public String getRecoveryPointUri(  ) {
			return recoveryPointUri;
		}
	
		public void setRecoveryPointUri( String recoveryPointUri ) {
			this.recoveryPointUri = recoveryPointUri;
		}

		public RecoveryPoint getRecoveryPoint( NetAppJobContext najc ) {
			return najc.getRecoveryPoints(  ).get( recoveryPointUri );
		}

		/**
		 * Returns null when the recovery point is not in the context; a missing snapshot for this
		 * volume's name throws instead.
		 */
		public RecoveryPoint.Snapshot getSnapshot( NetAppJobContext najc ) {
			RecoveryPoint.Snapshot snapshot = null;
			RecoveryPoint rp = getRecoveryPoint( najc );
			if ( rp != null ) {
				snapshot = rp.getSnapshotByVolume( najc.getMessageSource(  ), getName(  ) );
			}
			return snapshot;
		}

		public TargetNFS getTargetNFS(  ) {
			return targetNFS;
		}
	
		public void setTargetNFS( TargetNFS targetNFS ) {
			this.targetNFS = targetNFS;
		}

		/**
		 * With all-to-one the result is "prefix_volume" if the share has a non-empty prefix, else
		 * the clone name, else a fixed placeholder text. Without it the result is "prefix_volume"
		 * if a prefix is set, else the share's own name, and null when there is no share. Example:
		 * prefix "rst" on volume "vol1" gives "rst_vol1".
		 */
		public String getTargetCIFSsharename( PolicySpec.Subpolicy.Destination.DestinationCIFSShare destShare, String cloneName, boolean bAll2One ) {
			if ( bAll2One ) {
				if ( ( destShare != null ) 
						&& ( destShare.getshareNamePrefix() != null )
						&& ( !destShare.getshareNamePrefix().isEmpty() ) ) {
						return ( destShare.getshareNamePrefix() + "_" + this.getName() );
				}
				else
					if ( cloneName != null ) {
						return ( cloneName );
					}
					else
						return "Generated from snapshot clone name";
			}
			else { 
				if ( destShare != null ) {
					if ( destShare.getshareNamePrefix() != null && !destShare.getshareNamePrefix().isEmpty() ) {
						return destShare.getshareNamePrefix() + "_" + this.getName();
					}
					else {
						return destShare.getshareName();
					}
				} else {
					return null;
				}
			}
		}

		/**
		 * Reads the share from targetCIFS, which must be set or this throws NullPointerException.
		 */
		public String getTargetCIFSsharename( String cloneName, boolean bAll2One ) {
			return getTargetCIFSsharename( targetCIFS.getDestinationCIFSShare(), cloneName, bAll2One );
		}

		/**
		 * Follows the same decision order as the CIFS share name, but every result except the
		 * placeholder and null starts with "/". Example: prefix "rst" on volume "vol1" gives
		 * "/rst_vol1", and path name "exports" with no prefix gives "/exports".
		 */
		public String getTargetNFSpath( PolicySpec.Subpolicy.Destination.DestinationNFSShare destShare, String cloneName, boolean bAll2One ) {
			if ( bAll2One ) {
				if ( ( destShare != null ) 
						&& ( destShare.getpathNamePrefix() != null )
						&& ( !destShare.getpathNamePrefix().isEmpty() ) ) {
						return ( "/" +  destShare.getpathNamePrefix() + "_" + this.getName() );
				}
				else
					if ( cloneName != null ) {
						return ( "/" +  cloneName );
					}
					else
						return "Generated from snapshot clone name";
			}
			else { 
				if ( destShare != null ) {
					if ( destShare.getpathNamePrefix() != null && !destShare.getpathNamePrefix().isEmpty() ) {
						return "/" +  destShare.getpathNamePrefix() + "_" + this.getName();
					}
					else {
						return "/" + destShare.getpathName();
					}
				} else {
					return null;
				}
			}
		}

		/**
		 * Reads the share from targetNFS, which must be set.
		 */
		public String getTargetNFSpath( String cloneName, boolean bAll2One ) {
			return getTargetNFSpath( targetNFS.getDestinationNFSShare(), cloneName, bAll2One );
		}

		/**
		 * Returns the policy path prefix with "_" appended, so "rst" becomes "rst_". It returns
		 * null when there is no share or no prefix, and an empty prefix yields "_". targetNFS must
		 * be set.
		 */
		public String getTargetNfsPrefix() {
			String prefix = null;
			PolicySpec.Subpolicy.Destination.DestinationNFSShare destShare = targetNFS.getDestinationNFSShare();
			if ( destShare != null ) {
				prefix = destShare.getpathNamePrefix();
			}
			if ( prefix != null ) {
				prefix = prefix + "_";
			}
			return prefix;
		}
		
		/**
		 * True only when a CIFS target exists and it holds a destination share from the policy.
		 */
		public boolean isCIFSSpecificied(){
			TargetCIFS targetCIFS = this.getTargetCIFS();
			if ( targetCIFS != null ){
				if ( targetCIFS.getDestinationCIFSShare() != null ) {
					return true;
				}
			}
			return false;
		}
		public TargetCIFS getTargetCIFS(  ) {
			return targetCIFS;
		}
	
		public void setTargetCIFS( TargetCIFS targetCIFS ) {
			this.targetCIFS = targetCIFS;
		}

		public TargetVolume getTargetVolume(  ) {
			return targetVolume;
		}
	
		public void setTargetVolume( TargetVolume targetVolume ) {
			this.targetVolume = targetVolume;
		}

		public Mounted getMounted(  ) {
			return mounted;
		}
	
		public void setMounted( Mounted mounted ) {
			this.mounted = mounted;
		}

		public MountedCIFS getMountedCIFS(  ) {
			return mountedCIFS;
		}
	
		public void setMountedCIFS( MountedCIFS mountedCIFS ) {
			this.mountedCIFS = mountedCIFS;
		}

		/**
		 * NFS export settings for a restored volume; path follows the policy share's path name
		 * whenever a share is set.
		 */
		@JsonIgnoreProperties( ignoreUnknown = true )
		public static class TargetNFS {

			@JsonProperty
			private String name;

			@JsonProperty
			private String path;

			@JsonProperty
			private PolicySpec.Subpolicy.Destination.DestinationNFSShare destShare;

			public TargetNFS() {}
	
			/**
			 * Name is always the volume name; path is taken from the share only when one is given.
			 */
			public TargetNFS(Volume vol, PolicySpec.Subpolicy.Destination.DestinationNFSShare destNFSShare ) {
 				destShare = destNFSShare;
                setName( vol.getName(  ) );
                if ( destShare != null ) {
                    setPath(destShare.getpathName( ));
                }
            }
	
			public String getName(  ) {
				return name;
			}
	
			public void setName( String name ) {
				this.name = name;
			}
	
			public String getPath(  ) {
				return path;
			}
	
			public void setPath( String path ) {
				this.path = path;
			}
	
			public PolicySpec.Subpolicy.Destination.DestinationNFSShare getDestinationNFSShare() {
				return destShare;
			}

			/**
			 * Replacing the share also refreshes path, but a null share leaves the old path in
			 * place.
			 */
			public void setDestinationNFSShare( PolicySpec.Subpolicy.Destination.DestinationNFSShare destShare ) {
				this.destShare = destShare;
				if (destShare != null) {
					this.setPath( destShare.getpathName(  ));
				}
			}

			public List<PolicySpec.Subpolicy.Destination.DestinationNFSShare.NFSRule> getRules() {
				if (destShare != null) {
					return destShare.getrules();
				}
				else
					return null;
			}
		}

		@JsonIgnoreProperties( ignoreUnknown = true )
		public static class TargetCIFS {

			@JsonProperty
			private String name;

			@JsonProperty
			private String path;

			@JsonProperty
			private PolicySpec.Subpolicy.Destination.DestinationCIFSShare destShare;

			public TargetCIFS() {}
	
			/**
			 * Name comes from the share name when a share is given; path stays unset and the vol
			 * argument is not read.
			 */
			public TargetCIFS(Volume vol, PolicySpec.Subpolicy.Destination.DestinationCIFSShare inputdestShare ) {
                destShare = inputdestShare;
                if ( destShare != null ) {
                    setName( destShare.getshareName( ) );
                }
			}
	
			public String getName(  ) {
				return name;
			}
	
			public void setName( String name ) {
				this.name = name;
			}
	
			public String getPath(  ) {
				return path;
			}
	
			public void setPath( String path ) {
				this.path = path;
			}
	
			public PolicySpec.Subpolicy.Destination.DestinationCIFSShare getDestinationCIFSShare() {
				return destShare;
			}

			/**
			 * Path is set from the share name, so after this call name and path can both hold the
			 * share name.
			 */
			public void setDestinationCIFSShare( PolicySpec.Subpolicy.Destination.DestinationCIFSShare destShare ) {
				this.destShare = destShare;
				if (destShare != null) {
					this.setPath(destShare.getshareName(  ));
				}
			}

			public PolicySpec.Subpolicy.Destination.DestinationCIFSShare.CIFSRule getRules() {
				if (destShare != null) {
					return destShare.getrules();
				}
				else
					return null;
			}
		}

		/**
		 * Carries no fields; whether the value is null or not is all it records.
		 */
		@JsonIgnoreProperties( ignoreUnknown = true )
		public static class Mounted {
			public Mounted(  ) {}
	
		}

		/**
		 * CIFS mount of a volume: the clone name and the share name it is published under.
		 */
		@JsonIgnoreProperties( ignoreUnknown = true )
		public static class MountedCIFS {

			@JsonProperty
			private String volumeClone;
			@JsonProperty
			String shareName;

			public MountedCIFS(  ) {}
	
			public MountedCIFS( NetAppVolume volumeClone ) {
				setVolumeClone( volumeClone.getName(  ) );
			}
	
			public String getVolumeClone(  ) {
				return volumeClone;
			}
	
			public void setVolumeClone( String volumeClone ) {
				this.volumeClone = volumeClone;
			}

			/**
			 * Resolves the clone through the snapshot's srcSnapVol and Mounted record rather than
			 * this object's volumeClone, so the snapshot must already have a Mounted record.
			 */
			public NetAppVolume getVolumeClone( NetAppJobContext vnajc, RecoveryPoint.Snapshot snapshot ) {
				RecoveryPoint.Snapshot.Target target = snapshot.getsrcSnapVol(  );
				RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted(  );
				return mounted.getVolumeClone( target, vnajc );
			}

			public String getshareName(  ) {
				return shareName;
			}
	
			public void setshareName( String shareName ) {
				this.shareName = shareName;
			}
		}

	}

	/**
	 * A single file or directory selected for recovery. It finds its snapshot through its recovery
	 * point and volume name, and takes its source and destination locations from that snapshot and
	 * the optional TargetFile.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class File implements Source {
		
		@JsonProperty
		private String uri;

		@JsonProperty
		private String sourceUri;

		@JsonProperty
		private String copiesUri;

		@JsonProperty
		private List< String> copyUris;

		@JsonProperty
		private String recoveryPointUri;

		@JsonProperty
		private String name;
		
		@JsonProperty
		private String filepath;
		
		@JsonProperty 
		private String fileType;
		
		@JsonProperty 
		private String volumeUri;

		@JsonProperty 
		private String volumeName;

		@JsonProperty
		TargetFile targetFile; 

		public File() {
        }
        
		public String getUri(  ) {
			return uri;
		}

		public void setUri( String uri ) {
			this.uri = uri;
		}

		public String getSourceUri(  ) {
			return sourceUri;
		}

		public void setSourceUri( String sourceUri ) {
			this.sourceUri = sourceUri;
		}

		public String getCopiesUri() {
			return copiesUri;
		}
	
		public void setCopiesUri( String copiesUri ) {
			this.copiesUri = copiesUri;
		}
	
		public List< String> getCopyUris() {
			return copyUris;
		}
	
		public void setCopyUris( List< String> copyUris ) {
			this.copyUris = copyUris;
		}

		public String getName(  ) {
			return name;
		}
		
		public void setName( String name ) {
			this.name = name;
		}
		
		public String getFilePath(){
			return filepath;
		}
		
		public void setFilePath( String filepath ){
			this.filepath = filepath;
		}
		
		public String getFileType(){
			return fileType;
		}

		public void setFileType( String fileType ){
			this.fileType = fileType;
		}

		public String getVolumeUri(  ) {
			return volumeUri;
		}

		public void setVolumeUri( String volumeUri) {
			this.volumeUri = volumeUri;
		}

		public String getVolumeName(  ) {
			return volumeName;
		}

		public void setVolumeName( String volumeName ) {
			this.volumeName = volumeName;
		}

		public String getRecoveryPointUri(  ) {
			return recoveryPointUri;
		}
	
		public void setRecoveryPointUri( String recoveryPointUri ) {
			this.recoveryPointUri = recoveryPointUri;
		}

		public RecoveryPoint getRecoveryPoint( NetAppJobContext najc ) {
			return najc.getRecoveryPoints(  ).get( recoveryPointUri );
		}

		public RecoveryPoint.Snapshot getSnapshot( NetAppJobContext najc ) {
			RecoveryPoint.Snapshot snapshot = null;
			RecoveryPoint rp = getRecoveryPoint( najc );
			if ( rp != null ) {
				snapshot = rp.getSnapshotByVolume( najc.getMessageSource(  ), getVolumeName(  ) );
			}
			return snapshot;
		}

		public TargetFile getTargetFile() {
			return targetFile;
		}
		
		public void setTargetFile ( TargetFile targetFile ) {
			this.targetFile = targetFile;
		}

		/**
		 * The three source getters read the snapshot's srcSnapVol, so the recovery point must be
		 * present and the snapshot must have a source target.
		 */
		public String getSourceVolume( NetAppJobContext najc ) {
				return getSnapshot( najc ).getsrcSnapVol(  ).getVolume(  );
		}

		public String getSourceVserver( NetAppJobContext najc ) {
			return getSnapshot( najc ).getsrcSnapVol(  ).getVserver(  );
		}

		public String getSourceNetAppId( NetAppJobContext najc ) {
			return getSnapshot(najc).getsrcSnapVol(  ).getNetAppId(  );
		}

		/**
		 * The three destination getters prefer values from targetFile and fall back to the
		 * snapshot's own volume, vserver and NetApp id.
		 */
		public String getDestVolume( NetAppJobContext najc ) {
			if ( ( targetFile != null ) && 
				 ( targetFile.getTargetVolumeName(  ) != null ) ) {
				return targetFile.getTargetVolumeName(  );
			}
			else
				return getSnapshot( najc ).getVolume(  );
		}

		public String getDestVserver( NetAppJobContext najc ) {
			if ( ( targetFile != null ) &&  ( targetFile.getTargetVserverName() != null ) ) {
				return targetFile.getTargetVserverName(  );
			}
			else {
				return getSnapshot( najc ).getVserver(  );
			}
		}

		public String getDestNetAppId( NetAppJobContext najc ) {
			if ( ( targetFile != null ) && ( targetFile.getTargetNetAppId() != null ) ) {
				return targetFile.getTargetNetAppId();
			}
			else {
				return getSnapshot(najc).getNetAppId(  );
			} 
		}

		/**
		 * All three parts of the key come from the destination getters, so the lookup uses the
		 * same fallbacks.
		 */
		public NetAppVolume getDestNetAppVolume( NetAppJobContext najc ) {
			return najc.getNetAppVolume( getDestNetAppId( najc ), getDestVserver( najc ), getDestVolume( najc ) );
		}

		public NetApp getDestNetApp( NetAppJobContext najc ) {
			return najc.getNetAppsById(  ).get( getDestNetAppId( najc ) );
		}

		/**
		 * Looks up volumeUri in the context's volumes map; the result is null when that map is
		 * empty.
		 */
		public Volume getVolume( NetAppJobContext najc ) {
			return najc.getVolume( getVolumeUri(  ) );
		}
	}


	/**
	 * One batch of restores built by setFileGroups; setRestored marks it done and
	 * getNextUnrestoredFileGroup then skips it.
	 */
	@JsonIgnoreProperties( ignoreUnknown = true )
	public static class FileGroup {
		
		@JsonProperty
		private boolean isRestored;

		@JsonProperty
		private List< SubGroup> subGroups  = new ArrayList< SubGroup>(  );

		public boolean isRestored(  ) {
			return isRestored;
		}

		public void setRestored( boolean isRestored ) {
			this.isRestored = isRestored;
		}

		public List< SubGroup> getSubGroups(  ) {
			return subGroups;
		}

		public void addSubGroup( SubGroup subGroup ) {
			subGroups.add( subGroup );
		}

		/**
		 * Files that share one source and destination volume pair, as judged by isFileMatch
		 * against the first file.
		 */
		@JsonIgnoreProperties( ignoreUnknown = true )
		public static class SubGroup {
			
			@JsonProperty
			private List< File> files  = new ArrayList< File>(  );
	
			public SubGroup(  ) {}
	
			public void addFile( File file ) {
				files.add( file );
			}
	
			/**
			 * Builds one path per file, in list order, by putting the source volume name directly
			 * before the file path with no separator. Example: volume "vol1" and path "/dir/a.txt"
			 * give "vol1/dir/a.txt", and a null volume or path leaves the path unchanged.
			 */
			public String[  ] getSourcePaths( RecoveryPoint.Snapshot snapshot ) {
				List< String> paths = new ArrayList< String>( files.size(  ) );
				RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol(  );
				for ( File file : files ) {
					String srcfilepath = file.getFilePath();
					String srcfullfilepath = srcfilepath;
			
 					if (srcSnapVol.getVolume(  ) != null && srcfilepath != null) {
							srcfullfilepath = srcSnapVol.getVolume(  ) + srcfilepath;
					}
					paths.add( srcfullfilepath );
				}
				return paths.toArray( new String[paths.size(  )] );
			}
	
			public String[  ] getDestinationPaths( RecoveryPoint.Snapshot snapshot ) {
				List< String> paths = new ArrayList< String>( files.size(  ) );
				RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol(  );
				for ( File file : files ) {
					TargetFile fileToRestore = file.getTargetFile();
					// The destination file's name is used only when the TargetFile has a
					// destination file that was specified explicitly; otherwise the file keeps its
					// source path.
					String destfilepath = (fileToRestore != null) && (fileToRestore.getdestFile() != null ) 
											&& fileToRestore.isDestFileSpecified()? 
											fileToRestore.getdestFile().getName() : file.getFilePath();
					String destfullfilepath = destfilepath;
					//ideally for destfile(not always) should spec filer:vol/filepath
					if ( fileToRestore != null && fileToRestore.isDestFileSpecified() && fileToRestore.getdestFile() != null &&
								fileToRestore.getdestFile().getVolumeName(  ) != null && destfilepath != null) {
						//find destinationfile name properly append relative path in case of dir
						if (fileToRestore.getdestFile().getFileType().equalsIgnoreCase("DIRECTORY") ){
							// For a directory destination the file's name is appended under it.
							// Example: volume "vol2", destination name "/restore" and file "a.txt"
							// give "vol2/restore/a.txt". The destination file's type must be set,
							// because the "DIRECTORY" comparison is called on it.
							destfullfilepath = fileToRestore.getdestFile().getVolumeName(  ) + fileToRestore.getdestFile().getName() + '/' + file.getName();
						}				
						else
							destfullfilepath = fileToRestore.getdestFile().getVolumeName( ) + destfilepath; 
					}
					else {
						// Mirror and vault restores write into the snapshot's own volume. Other
						// copy types use the srcSnapVol volume when both it and the path are set.
						if ( srcSnapVol.isMirror(  ) || srcSnapVol.isVault(  ) ) { 
						destfullfilepath = snapshot.getVolume( ) + destfilepath;
						}
						else
 							if (srcSnapVol.getVolume( ) != null && destfilepath != null) {
								destfullfilepath = srcSnapVol.getVolume( ) + destfilepath;
							}
					}
				paths.add( destfullfilepath );
				}
				return paths.toArray( new String[paths.size(  )] );
			}

			/**
			 * Takes the first file's volume name; the result is null for an empty subgroup.
			 */
			public String getVolumeName(  ) {
				if ( !files.isEmpty(  ) ) {
					return files.get( 0 ).getVolumeName(  );
				}
				return null;
			}

			/**
			 * Decided from the first file only. An explicitly specified destination file's volume
			 * wins, mirror and vault copies use the snapshot's volume, and any other case returns
			 * null. The NetApp id and vserver getters follow the same order.
			 */
			public String getDestinationVolumeName( RecoveryPoint.Snapshot snapshot ) {
				String volumeName = null;
				RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol(  );
				if ( !files.isEmpty(  ) ) {
					File file = files.get( 0 );
					TargetFile fileToRestore = file.getTargetFile();
//Ok for destfile (not always) file object needs to have destfile from target 
					if ( ( fileToRestore != null ) && 
						 fileToRestore.isDestFileSpecified() && 
						 ( fileToRestore.getTargetVolumeName(  ) != null ) ) {
						volumeName = fileToRestore.getTargetVolumeName(  );
					}
					else {
//and for mirror/vault get it from snapshot
						if ( srcSnapVol.isMirror(  ) || srcSnapVol.isVault(  ) ) {
							volumeName = snapshot.getVolume(  );
						}
					}
				}
				return volumeName;
			}

			public String getDestinationNetAppId( RecoveryPoint.Snapshot snapshot ) {
				String netAppId = null;
				RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol(  );
				if ( !files.isEmpty(  ) ) {
					File file = files.get( 0 );
					TargetFile fileToRestore = file.getTargetFile();
//Ok for destfile (not always) file object needs to have destfile from target 
					if ( ( fileToRestore != null ) && 
						 fileToRestore.isDestFileSpecified() && 
						 ( fileToRestore.getTargetVolumeName(  ) != null ) ) {
						netAppId = fileToRestore.getTargetNetAppId(  );
					}
					else {
//and for mirror/vault get it from snapshot
						if ( srcSnapVol.isMirror(  ) || srcSnapVol.isVault(  ) ) {
							netAppId = snapshot.getNetAppId(  );
						}
					}
				}
				return netAppId;
			}

			public String getDestinationVServer( RecoveryPoint.Snapshot snapshot ) {
				String vserver = null;
				RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol(  );
				if ( !files.isEmpty(  ) ) {
					File file = files.get( 0 );
					TargetFile fileToRestore = file.getTargetFile();
//Ok for destfile (not always) file object needs to have destfile from target 
					if ( ( fileToRestore != null ) && 
						 fileToRestore.isDestFileSpecified() && 
						 ( fileToRestore.getTargetVolumeName(  ) != null ) ) {
						vserver = fileToRestore.getTargetVserverName(  );
					}
					else {
//and for mirror/vault get it from snapshot
						if ( srcSnapVol.isMirror(  ) || srcSnapVol.isVault(  ) ) {
							vserver = snapshot.getVserver(  );
						}
					}
				}
				return vserver;
			}


			/**
			 * The three names form the volume key. A null part is concatenated as the text "null",
			 * so the lookup then returns null unless a volume was stored under that exact key.
			 */
			public NetAppVolume getDestinationVolume( NetAppJobContext najc, RecoveryPoint.Snapshot snapshot ) {
				return najc.getNetAppVolume( getDestinationNetAppId( snapshot ),
											 getDestinationVServer( snapshot ),
											 getDestinationVolumeName( snapshot ) );
			}

			/**
			 * Matches when, on both the source and destination sides, the volume names and NetApp
			 * ids are equal ignoring case and the vservers are equal or both null. These values
			 * must be non-null, and the subgroup must hold at least one file, since the comparison
			 * is made against files.get(0).
			 */
			public boolean isFileMatch( NetAppJobContext najc, File file ) {
				String sourceVolume1 = file.getSourceVolume( najc );
				String sourceVserver1 = file.getSourceVserver( najc );
				String sourceNetappId1 = file.getSourceNetAppId( najc );
				String destVolume1 = file.getDestVolume( najc );
				String destVserver1 = file.getDestVserver( najc );
				String destNetAppId1 = file.getDestNetAppId( najc );
				
				File groupFile = files.get( 0 );
				String sourceVolume2 = groupFile.getSourceVolume( najc );
				String sourceVserver2 = groupFile.getSourceVserver( najc );
				String sourceNetappId2 = groupFile.getSourceNetAppId( najc );
				String destVolume2 = groupFile.getDestVolume( najc );
				String destVserver2 = groupFile.getDestVserver( najc );
				String destNetAppId2 = groupFile.getDestNetAppId( najc );
				if ( sourceVolume1.equalsIgnoreCase( sourceVolume2 ) &&
					 ( ( ( sourceVserver1 != null ) && 
						 ( sourceVserver2 != null ) && 
						  sourceVserver1.equalsIgnoreCase( sourceVserver2 ) )
					   || ( ( sourceVserver1 == null ) && 
							( sourceVserver2 == null ) ) ) &&
					sourceNetappId1.equalsIgnoreCase( sourceNetappId2 ) &&
					destVolume1.equalsIgnoreCase( destVolume2 ) &&
					( ( ( destVserver1 != null ) && 
						( destVserver2 != null ) && 
						 destVserver1.equalsIgnoreCase( destVserver2 ) )
					  || ( ( destVserver1 == null ) && 
						   ( destVserver2 == null ) ) ) &&
					destNetAppId1.equalsIgnoreCase( destNetAppId2 ) ) {
					return true;
				}
				return false;
			}

			/**
			 * Splits only when isSnapmirrorRestore is true. Example: 20 files leave 8 here and
			 * return two subgroups of 8 and 4, while 8 or fewer files return an empty list.
			 */
			public List< SubGroup> split( NetAppJobContext najc ) {
				List< SubGroup> splitSubGroups = new ArrayList< SubGroup>( );
				if ( isSnapmirrorRestore( najc ) ) {
					// keep at most 8 files per subgroup, moving the rest into new subgroups
					while ( files.size(  )> 8 ) {
						SubGroup splitSubGroup = new SubGroup(  );
						// Each remove(8) shifts the next file into index 8, so the loop takes
						// consecutive files just after the eight that stay.
						for ( int i = 0; ( files.size(  ) > 8 ) && ( i < 8 ); ++i) {
							splitSubGroup.addFile( files.remove( 8 ) );
						}
						splitSubGroups.add( splitSubGroup );
					}
				}
				return splitSubGroups;
			}

			/**
			 * Judged from the first file only. It is true when the destination volume name differs
			 * from the source ignoring case, or when Util.isSameNetApp returns false for the two
			 * NetApp and vserver pairs, and false for an empty subgroup.
			 */
			private boolean isSnapmirrorRestore( NetAppJobContext najc ) {
				if ( ! files.isEmpty(  ) ) {
					File file = files.get( 0 );

					String sourceVolume = file.getSourceVolume( najc );
					String sourceVserver = file.getSourceVserver( najc );
					String sourceNetapp = file.getSourceNetAppId( najc );
					String destVolume = file.getDestVolume( najc );
					String destVserver = file.getDestVserver( najc );
					String destNetAppId = file.getDestNetAppId( najc );
					if ( !sourceVolume.equalsIgnoreCase( destVolume ) || 
						 !Util.isSameNetApp( sourceNetapp, sourceVserver, destNetAppId, destVserver ) ) {
						return true;
					}
				}
				return false;
			}

		}
	}

	/**
	 * Reads the same "context" property through the task's job session.
	 */
	public static NetAppJobContext getContext( TaskContext tc) {
		return getContext( tc.getJobsessionContext(  ) );
	}

	/**
	 * A plain cast, so it throws ClassCastException when the stored property holds another type,
	 * such as a map; getContextFromJson converts that case.
	 */
	public static NetAppJobContext getContext( JobsessionContext jsc ) {
		return (NetAppJobContext)jsc.getPersistentProperty( "context" );
	}

	/**
	 * Converts whatever the "context" property holds into this class with Jackson, then writes the
	 * typed object back so later getContext casts succeed. Fields marked JsonIgnore come back with
	 * their declared defaults.
	 */
	public static NetAppJobContext getContextFromJson( JobsessionContext jsc ) {
		ObjectMapper mapper = new ObjectMapper( );
		Object context = jsc.getPersistentProperty( "context" );
		NetAppJobContext vnjc = mapper.convertValue( context, NetAppJobContext.class );
		setContext( jsc, vnjc );
		return vnjc;
	}

	public static void setContext( JobsessionContext jsc, NetAppJobContext vnjc ) {
		jsc.setPersistentProperty( "context", vnjc );
	}

	public boolean isStopping(  ) {
		return isStopping;
	}
	public void setStopping( boolean isStopping ) {
		this.isStopping = isStopping;
	}
	public boolean isResuming(  ) {
		return isResuming;
	}
	public void setResuming( boolean isResuming ) {
		this.isResuming = isResuming;
	}
	public boolean isCatalogLoaded(  ) {
		return isCatalogLoaded;
	}
	public void setCatalogLoaded( boolean isCatalogLoaded ) {
		this.isCatalogLoaded = isCatalogLoaded;
	}
	public boolean isIAV() {
		return Type.IAV == type;
	}
	public boolean isIAL() {
		return Type.IAL == type;
	}
	public boolean isRV() {
		return Type.RV == type;
	}
	public boolean isRF() {
		return Type.RF == type;
	}
	public boolean isMM() {
		return Type.MM == type;
	}
	public void setType( Type type ) {
		this.type = type;
	}

	public boolean isTargetSpecified(  ) {
		return isTargetSpecified;
	}
	public void setTargetSpecified( boolean isTargetSpecified ) {
		this.isTargetSpecified = isTargetSpecified;
	}

	public TargetVServer getTargetVServer(  ) {
		return targetVserver;
	}
	public void setTargetVServer( TargetVServer targetVserver ) {
		this.targetVserver = targetVserver;
	}

	public boolean isOverwrite(  ) {
		return isOverwrite;
	}
	public void setOverwrite( boolean isOverwrite ) {
		this.isOverwrite = isOverwrite;
	}

	/**
	 * Writes makePermanent, not isIR: true selects ENABLED and false selects USER.
	 */
	public void setIR( boolean isIR ){
		this.makePermanent = isIR ? MakePermanent.ENABLED : MakePermanent.USER;
	}
	/**
	 * Example: with makePermanent null and a stored isIR of true, enabled is true and user is
	 * false; after setIR(false), enabled is false and user is true. Disabled is true only for an
	 * explicit DISABLED.
	 */
	public boolean isMakePermanentEnabled(){
		if(this.makePermanent != null) {
			return this.makePermanent == MakePermanent.ENABLED;
		} else {
			return isIR;
		}
	}
	public boolean isMakePermanentDisabled(){
		if(this.makePermanent != null) {
			return this.makePermanent == MakePermanent.DISABLED;
		} else {
			return false;
		}
	}
	public boolean isMakePermanentUser(){
		if(this.makePermanent != null) {
			return this.makePermanent == MakePermanent.USER;
		} else {
			return !isIR;
		}
	}
	public void setMakePermanent( MakePermanent makePermanent ){
		this.makePermanent = makePermanent;		
	}
	public boolean isAllowsessoverwrite(){
		return isAllowsessoverwrite;		
	}
	public void setAllowsessoverwrite( boolean isAllowsessoverwrite ){
		this.isAllowsessoverwrite = isAllowsessoverwrite;
	}
	public boolean isAutocleanafterpost(){
		return isAutocleanafterpost;		
	}
	public void setAutocleanafterpost( boolean isAutocleanafterpost ){
		this.isAutocleanafterpost = isAutocleanafterpost;
	}
	public boolean isContinueonerror(){
		return isContinueonerror;		
	}
	public void setContinueonerror( boolean isContinueonerror ){
		this.isContinueonerror = isContinueonerror;
	}
	
	public boolean isAutoCleanup( ) {
		return isAutoCleanup;
	}
	public void setAutoCleanup( boolean isAutoCleanup ) {
		this.isAutoCleanup = isAutoCleanup;
	}
	public boolean isAll2one( ) {
		return isAll2one;
	}
	public void setAll2one( boolean isAll2one ) {
		this.isAll2one = isAll2one;
	}

	public boolean isSessionOverwrite( ) {
		return isSessionOverwrite;
	}
	public void setSessionOverwrite( boolean isAutoScheduleCleanup ) {
		this.isSessionOverwrite = isAutoScheduleCleanup;
	}
	public boolean isAutoMountNFS( ) {
		return autoMountNFS;
	}
	public void setAutoMountNFS( boolean autoMountNFS ) {
		this.autoMountNFS = autoMountNFS;
	}
	public boolean isUseSourceName( ) {
		return useSourceName;
	}
	public void setUseSourceName( boolean useSourceName ) {
		this.useSourceName = useSourceName;
	}
	
	
	
	public Site getSite(  ) {
		return site;
	}
	public void setSite( Site site ) {
		this.site = site;
	}

	public Map< String,RecoveryPoint> getRecoveryPoints(  ) {
		return recoverypoints;
	}

	/**
	 * Adds an empty recovery point for a URI not yet present; an existing entry, with its
	 * snapshots, is kept.
	 */
	public void addRecoveryPoint( String recoveryPoint ) {
		if ( !recoverypoints.containsKey( recoveryPoint ) ) {
			recoverypoints.put( recoveryPoint, new RecoveryPoint( recoveryPoint ) );
		}
	}

	/**
	 * Replaces any entry with the same URI.
	 */
	public void addRecoveryPoint( RecoveryPoint rp ) {
		recoverypoints.put( rp.getUri(  ), rp );
	}

	/**
	 * Every recovery point in the map must have its snapshots list set, since each list is
	 * iterated without a null check. The same holds for the other snapshot walks here, and their
	 * order follows HashMap iteration.
	 */
	public List< RecoveryPoint.Snapshot> getUnmountedSnapshots(  ) {
		List< RecoveryPoint.Snapshot> snapshots = new ArrayList< RecoveryPoint.Snapshot>(  );
		for ( RecoveryPoint rp : recoverypoints.values(  ) ) {
			for ( RecoveryPoint.Snapshot snapshot : rp.getSnapshots(  ) ) {
				if ( snapshot.getMounted(  ) == null ) {
					snapshots.add( snapshot );
				}
			}
		}
		return snapshots;
	}

	public List< RecoveryPoint.Snapshot> getRestoreSnapshots(  ) {
		List< RecoveryPoint.Snapshot> snapshots = new ArrayList< RecoveryPoint.Snapshot>(  );
		for ( RecoveryPoint rp : recoverypoints.values(  ) ) {
			for ( RecoveryPoint.Snapshot snapshot : rp.getSnapshots(  ) ) {
				snapshots.add( snapshot );
			}
		}
		return snapshots;
	}

	/**
	 * Finds the snapshot whose own volume name equals the argument ignoring case. The break leaves
	 * only the inner loop, so a match in a later recovery point replaces an earlier one, and
	 * HashMap iteration order decides which is returned.
	 */
	public RecoveryPoint.Snapshot getRestoreVolumeSnapshot( String volumeName ) {
//used to get instance of snapshot with source volume = volumeName
		RecoveryPoint.Snapshot retsnapshot = null;
		for ( RecoveryPoint rp : recoverypoints.values(  ) ) {
			for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots(  ) ) {
				if ( snapshot != null && snapshot.getVolume() != null ) {
					if (snapshot.getVolume().equalsIgnoreCase(volumeName) ) {
						retsnapshot = snapshot;
						break;
					}
				}
			}
		}
		return retsnapshot;
	}

	/**
	 * Runs the same search on the volume name of each snapshot's srcSnapVol, skipping snapshots
	 * without one; a later match replaces an earlier one here too.
	 */
	public RecoveryPoint.Snapshot getRestoreTargetVolumeSnapshot( String volumeName ) {
//used to get instance of snapshot with restore target volume = volumeName
		RecoveryPoint.Snapshot retsnapshot = null;
		for ( RecoveryPoint rp : recoverypoints.values(  ) ) {
			for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots(  ) ) {
				RecoveryPoint.Snapshot.Target target = snapshot.getsrcSnapVol();
				if ( target != null && target.getVolume() != null ) {
					if ( target.getVolume().equalsIgnoreCase(volumeName) ){
						retsnapshot = snapshot;
						break;
					}
				}
			}
		}
		return retsnapshot;
	}

	public List< RecoveryPoint.Snapshot> getMountedSnapshots(  ) {
		List< RecoveryPoint.Snapshot> snapshots = new ArrayList< RecoveryPoint.Snapshot>(  );
		for ( RecoveryPoint rp : recoverypoints.values(  ) ) {
			for ( RecoveryPoint.Snapshot snapshot : rp.getSnapshots(  ) ) {
				if ( snapshot.getMounted(  ) != null ) {
					snapshots.add( snapshot );
				}
			}
		}
		return snapshots;
	}

	/**
	 * Returns the same result as getRestoreSnapshots: every snapshot of every recovery point, in a
	 * new list.
	 */
	public List< RecoveryPoint.Snapshot> getSnapshots(  ) {
		List< RecoveryPoint.Snapshot> snapshots = new ArrayList< RecoveryPoint.Snapshot>(  );
		for ( RecoveryPoint rp : recoverypoints.values(  ) ) {
			for ( RecoveryPoint.Snapshot snapshot : rp.getSnapshots(  ) ) {
				snapshots.add( snapshot );
			}
		}
		return snapshots;
	}

	public Map<String, NetApp> getNetAppsById(  ) {
		return netappsById;
	}

	public void setNetAppsById( Map< String, NetApp> netappsById ) {
		this.netappsById = netappsById;
	}

	public Map<String, NetApp> getNetAppsByName(  ) {
		return netappsByName;
	}

	public void setNetAppsByName( Map< String, NetApp> netappsByName ) {
		this.netappsByName = netappsByName;
	}

	/**
	 * Example: NetApp "n1", vserver "vs1" and volume "vol1" give "n1:vs1:vol1", and without a
	 * vserver "n1:vol1". addNetAppVolume and getNetAppVolume must build the same key to find each
	 * other's entries.
	 */
	private String getNetAppNetVolumeKey( String netAppId, String vserver, String name ) {
		if ( vserver != null ) {
			return netAppId + ":" + vserver + ":" + name;
		}
		else {
			return netAppId + ":" + name;
		}
	}

	public NetAppVolume getNetAppVolume( String netAppId, String vserver, String name ) {
		String key = getNetAppNetVolumeKey( netAppId, vserver, name );
		return netappVolumes.get( key );
	}

	/**
	 * The key takes the vserver and name from the volume itself, so a lookup must pass the same
	 * vserver the volume reports.
	 */
	public void addNetAppVolume( String netAppId, NetAppVolume volume) {
		String key = getNetAppNetVolumeKey( netAppId, volume.getVServer(  ), volume.getName(  ) );
		netappVolumes.put( key , volume );
	}

	/**
	 * The vserver wins over the vfiler, and with neither the NetApp id alone is the key. Example:
	 * "n1" with vfiler "vf1" gives "n1:vf1".
	 */
	private String getNetAppNetInterfaceKey( String name, String vserver, String vfiler ) {
		if ( vserver != null ) {
			return name + ":" + vserver;
		}
		else if ( vfiler != null ) {
			return name + ":" + vfiler;
		}
		else {
			return name;
		}
	}

	public NetAppNetInterface getNetAppNetInterface( String netappId, String vserver, String vfiler ) {
		return netappInterfaces.get( getNetAppNetInterfaceKey( netappId, vserver, vfiler ) );
	}

	public void addNetAppNetInterface( String netAppId, NetAppNetInterface netappInterface ) {
		netappInterfaces.put( getNetAppNetInterfaceKey( netAppId, netappInterface.getVServer(  ), netappInterface.getVFiler(  ) ),
							  netappInterface);
	}

	public Map<String, Volume> getVolumes(  ) {
		return volumes;
	}

	public void setVolumes( Map<String, Volume> volumes ) {
		this.volumes = volumes;
	}

	/**
	 * Keyed by URI, so a volume with the same URI replaces the previous one; the same object is
	 * returned.
	 */
	public Volume addVolume( Volume volume ) {
		volumes.put( volume.getUri(  ), volume);
		return volume;
	}

	/**
	 * Returns null when the map is null, empty or lacks the URI.
	 */
	public Volume getVolume( String volumeUri ) {
		Volume volume = null;
		if ( ( volumes != null ) && ( !volumes.isEmpty(  ) ) ) {
			volume = volumes.get( volumeUri );
		}
		return volume;
	}


	public Map< String,File> getFiles(  ) {
		return files;
	}

	public void setFiles( Map< String,File> files ) {
		this.files = files;
	}

	public File addFile( File file ) {
		files.put( file.getUri(  ), file );
		return file;
	}

	/**
	 * Returns the first group in list order whose restored flag is false, or null when every group
	 * is restored.
	 */
	public FileGroup getNextUnrestoredFileGroup(  ) {
		for ( FileGroup fileGroup : fileGroups) {
			if ( !fileGroup.isRestored(  ) ) {
				return fileGroup;
			}
		}
		return null;
	}

	/**
	 * Example: groups marked restored, not restored and not restored return 2; all restored, or no
	 * groups at all, return 0.
	 */
	public int getNextUnrestoredFileGroupIndex() {
		for (int i = 0; i < fileGroups.size(); i++) {
			if ( !fileGroups.get( i ).isRestored(  ) ) {
				return i + 1;  // Return group index (1 based)
			}
		}
		return 0; // signal no remaining groups
	}

	/**
	 * Builds the restore batches once and returns how many there are; when groups already exist,
	 * as after a resume, it returns the count without regrouping. Files are first sorted into
	 * subgroups by volume pair inside one group, and each subgroup's overflow is then spread over
	 * further groups.
	 */
	public int setFileGroups(  ) {
		if ( !fileGroups.isEmpty(  ) ) {
			return fileGroups.size(  );
		}
		FileGroup fileGroup = new FileGroup(  );
		fileGroups.add( fileGroup );
		// Each file joins the first subgroup whose first file matches it, or starts a new
		// subgroup. The iteration order of the files map decides which file becomes a subgroup's
		// reference.
		for ( File file : files.values(  ) ) {
			boolean isGrouped = false;
			for ( FileGroup.SubGroup subGroup : fileGroup.getSubGroups(  ) ) {
				if ( subGroup.isFileMatch( this, file ) ) {
					subGroup.addFile( file );
					isGrouped = true;
					break; //file group = group of files in the same src-dest volume pair
				}
			}
			if ( !isGrouped ) {
				FileGroup.SubGroup subGroup = new FileGroup.SubGroup(  );
				subGroup.addFile( file );
				fileGroup.addSubGroup( subGroup );
			}
		}
		List< FileGroup> splitFileGroups = new ArrayList< FileGroup>(  );
		// The chunk at position i of every subgroup's overflow goes into the group at position i
		// of the extra groups. Example: subgroups of 20 and 12 files give overflow chunks of 8 and
		// 4, and of 4. The first group then keeps 8 and 8, the second gets 8 and 4, the third gets
		// 4, and 3 is returned.
		for ( FileGroup.SubGroup subGroup : fileGroup.getSubGroups(  ) ) {
			List< FileGroup.SubGroup> splitSubGroups = subGroup.split( this );
			for ( int i = 0; i < splitSubGroups.size(  ); ++i ) {
				if ( splitFileGroups.size(  ) < ( i + 1 ) ) {
					FileGroup splitFileGroup = new FileGroup(  );
					splitFileGroup.addSubGroup( splitSubGroups.get( i ) );
					splitFileGroups.add( splitFileGroup );
				}
				else {
					FileGroup splitFileGroup = splitFileGroups.get( i );
					splitFileGroup.addSubGroup( splitSubGroups.get( i ) );
				}
			}
		}
		fileGroups.addAll( splitFileGroups );
		return fileGroups.size(  );
	}
	
	/**
	 * Groups snapshots by the NetApp id of their srcSnapVol, in recovery point order, and leaves
	 * out snapshots without a source target.
	 */
	public Map<String, List< RecoveryPoint.Snapshot>> getNetAppsSnapshotsById(  ) {
		Map<String, List< RecoveryPoint.Snapshot>> netappsSnapshots = new HashMap< String, List< RecoveryPoint.Snapshot>>(  );
		for ( RecoveryPoint rp : getRecoveryPoints(  ).values(  ) ) {
			for ( RecoveryPoint.Snapshot snapshot : rp.getSnapshots(  ) ) {
				RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol(  );
				if ( srcSnapVol == null )
					continue;
				if ( netappsSnapshots.containsKey( srcSnapVol.getNetAppId(  ) ) ) {
					netappsSnapshots.get( srcSnapVol.getNetAppId(  ) ).add( snapshot );
				}
				else {
					List< RecoveryPoint.Snapshot> list = new ArrayList< RecoveryPoint.Snapshot>(  );
					list.add( snapshot );
					netappsSnapshots.put( srcSnapVol.getNetAppId(  ), list );
				}
			}
		}
		return netappsSnapshots;
	}

	/**
	 * Finds the volume whose resolved snapshot has the same URI. getSnapshot throws for any volume
	 * whose recovery point lacks a snapshot with its name.
	 */
	public Volume getVolumeForSnapshot( RecoveryPoint.Snapshot snapshot ) {
		for ( Volume volume : getVolumes(  ).values(  ) ) {
			RecoveryPoint.Snapshot volSnapshot = volume.getSnapshot( this );
			if ( ( volSnapshot != null ) && ( volSnapshot.getUri(  ).equals( snapshot.getUri(  ) ) ) ) {
				return volume;
			}
		}
		return null;
	}

	public PolicySpec getPolicy(  ) {
		return policy;
	}

	public void setPolicy( PolicySpec policy ) {
		this.policy = policy;
	}


    public UserContext getUserId() {	
		return null;
	}
	public void setUserId( UserContext userId ) {
		this.userId = userId;
	}

	public String getJobId() {
		return jobId;
	}
	public void setJobId( String jobId ) {
		this.jobId = jobId;
	}
	public long getSessionId() {
		return sessionId;
	}
	public void setSessionId( long sessionId ) {
		this.sessionId = sessionId;
	}

	public EnumMessageSource getMessageSource(  ) {
		return messageSource;
	}

	public void setMessageSource( EnumMessageSource messageSource ) {
		this.messageSource = messageSource;
	}

	public XSBStatus getStatus(  ) {
		return status;
	}

	/**
	 * Stores what Util.getPriorityStatus returns for the current and the new status, so the result
	 * depends on what was recorded before.
	 */
	public void setStatus( XSBStatus status ) {
		this.status = Util.getPriorityStatus( this.status, status );
	}

	public boolean isFailed() {
		return status == XSBStatus.FAILED;
	}

	public boolean isPartial() {
		return status == XSBStatus.PARTIAL;
	}

	public Set<JobAction> getJobActions(  ) {
		return jobActions;
	}

	public void setJobActions( Set< JobAction> jobActions ) {
		this.jobActions = jobActions;
	}

	public NetAppJobAction getCurrentJobAction(  ) {
		return currentAction;
	}

	public void setCurrentJobAction( NetAppJobAction action ) {
		this.currentAction = action;
	}

	/**
	 * Rebuilds the JobAction set through NetAppJobAction.getActionByName from the names saved by
	 * afterExecution; when no list was saved, the set is null.
	 */
	public void setJobActionsFromPrevious(  ) {
		if ( previousJobActions != null ) {
			jobActions = new HashSet<JobAction>( previousJobActions.size(  ) );
			for ( String previousJobAction : previousJobActions ) {
				jobActions.add( NetAppJobAction.getActionByName( previousJobAction ).getAction(  ) );
			}
		}
		else {
			jobActions = null;
		}
	}

	public Long getPendingSession(  ) {
		return pendingSession;
	}

	public void setPendingSession( Long pendingSession ) {
		this.pendingSession = pendingSession;
	}

	public Long getResumeTaskId(  ) {
		return resumeTaskId;
	}

	public void setResumeTaskId( Long resumeTaskId ) {
		this.resumeTaskId = resumeTaskId;
	}

    public long getSleep(  ) {
        return 120L;
    }             
	public String getPostScriptState(){
		return postScriptState;
	}

	public void setPostScriptState( String postScriptState ){
		this.postScriptState =  postScriptState;
	}

	/**
	 * Failed wins over partial, and any other status, including null, reports "SUCCESS".
	 */
	public String getPostScriptStatus(){
		String status = null;
		if ( isFailed() ){
			status = "FAILED";
		}
		else
			if ( isPartial() ){
				status = "PARTIAL";
			}
			else {
				status = "SUCCESS";
			}
		return status;
	}

	/**
	 * Pairs a provider name with the volume name. Example: NetApp "fas1", vserver "vs1" and volume
	 * "vol1" give {"fas1/vs1", "vol1"}, and an empty or null vserver gives {"fas1", "vol1"}. The
	 * volume must have its NetApp set.
	 */
	private String[  ] getPostScriptVolumes( NetAppVolume volume ) {
		String storageName =  volume.getNetApp().getName();
		String serverName = volume.getVServer();
		String providerName;
		if (serverName != null && !serverName.isEmpty()) {
			providerName = storageName + "/" + serverName;
		} else {
			providerName = storageName;
		}
		String[  ] volumeStr = new String[  ] {
						providerName, 
						volume.getName() };
		return volumeStr;
	}

	/**
	 * For each snapshot, collects the mounted clone volume and the volume created by its async
	 * operation, when they are found, and passes the pairs to Util.getScriptString. Each snapshot
	 * must have a srcSnapVol, and the clone lookups go through netappVolumes, so this must run
	 * before afterExecution clears that map.
	 */
	public String getPostScriptVolumes(){
		List< RecoveryPoint.Snapshot> snapshots = getSnapshots();
		List< String[  ]> volumes = new ArrayList< String[  ]>(  );
		for ( int i = 0; i < snapshots.size(  ); ++i ) {
			RecoveryPoint.Snapshot snapshot = snapshots.get( i );
			RecoveryPoint.Snapshot.Target target = snapshot.getsrcSnapVol(  );
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted(  );
			NetAppVolume mountedVolume = null;
			if ( mounted != null ) {
				mountedVolume = mounted.getVolumeClone( target, this );
			}
			if ( mountedVolume != null ) { 
				volumes.add( getPostScriptVolumes ( mountedVolume ) );
			}
			NetAppVolume.NetAppAsyncResult asyncResult = target.getasyncResult(  );
			NetAppVolume newVolume = null;
			if (asyncResult != null)
				newVolume = asyncResult.getnewVolume(  );

			if ( newVolume != null ) 
				volumes.add( getPostScriptVolumes( newVolume ) );
		}	
		return Util.getScriptString( volumes.toArray( new String[volumes.size(  )][  ] ) );
	}

	/**
	 * Prepares the context for saving. Job actions become their names, most fields that are not
	 * serialized are cleared, and the keys of the three serialized maps are rewritten by
	 * Util.removeDots, which resumeExecution reverses with Util.addDots.
	 */
	public void afterExecution(  ) {
		if ( jobActions != null ) {
			previousJobActions = new ArrayList<String>( jobActions.size(  ) );
			for ( JobAction jobAction : jobActions ) {
				previousJobActions.add( jobAction.getName(  ) );
			}
		}
		else {
			previousJobActions = null;
		}
		messageSource = null;
		policy = null;
		currentAction = null;
		resumeTaskId = null;
		jobActions = null;
		recoverypoints = Util.removeDots( recoverypoints );
		volumes = Util.removeDots( volumes );
		files = Util.removeDots( files );
		netappsByName = null;
		netappsById = null;
		netappVolumes = null;
		netappInterfaces = null;
	}

	/**
	 * Restores what afterExecution removed for a continued run: the message source, the parsed
	 * policy and the map keys through Util.addDots. It also clears the stop flag and status and
	 * sets the resuming flag. It does not rebuild jobActions or the NetApp lookup maps;
	 * setJobActionsFromPrevious and the add methods cover those.
	 */
	public void resumeExecution( EnumMessageSource ems, EndeavourPolicyDTO policySnapshot ) {
		messageSource = ems;	
		policy = PolicySpec.parse( policySnapshot, messageSource );
		isStopping = false;
		isResuming = true;
		status = null;
		recoverypoints = Util.addDots( recoverypoints );
		volumes = Util.addDots( volumes );
		files = Util.addDots( files );
	}

	/**
	 * Common read view over Volume and File for name, recovery point and copy URIs; setCopyUris is
	 * its only mutator.
	 */
	public static interface Source {

		public String getName(  );

		public String getRecoveryPointUri(  );

		public String getCopiesUri(  );

		public List< String> getCopyUris(  );

		public void setCopyUris( List< String> vaultCopyUris );
	}
}
