/*
 * Holds the state of one VMware-on-NetApp recovery job. This covers the job options (type, mode,
 * make-permanent and revert choices, protocol priority, clone prefix) and the job's inventory:
 * recovery points, VMs, vCenters, ESX hosts, datastores, disks, vApps, networks, VMFS groups, raw
 * volumes and raw LUNs. Each repository interface is served by delegating to a live
 * Context*Repository object, and the class builds derived views on top of those: volumes grouped
 * by host, snapshots grouped by storage server, and disks grouped by VM. The live repositories are
 * not serialized. afterExecution copies their contents into the JSON-persisted fields and drops
 * them, and resumeExecution rebuilds them from those fields, so the two calls must bracket every
 * persist and restore. Loading the catalog triggers the grouping of LUN datastores into VMFS
 * groups.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.DependencyGraph;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.Ordered;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.Site;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.SiteRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextSite;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextSiteRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextDatastore;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextDatastoreRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextEsxHost;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextEsxHostRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextNetwork;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextNetworkRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextRawLun;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextRawLunRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextRawVolume;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextRawVolumeRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextRecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextRecoveryPointRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVApp;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVAppRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVCenter;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVCenterRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVM;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVmRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVmdk;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVmdkRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVmfsGroup;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context.ContextVmfsGroupRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unknown JSON properties are ignored on read, so a persisted context can still be restored when
 * the stored document holds fields with no matching member here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VMwareNetAppJobContext extends RecoveryJobContext implements SiteRepository, RecoveryPointRepository, VmRepository, VCenterRepository, EsxHostRepository,
		DatastoreRepository, VmdkRepository, VAppRepository, NetworkRepository, VmfsGroupRepository, RawVolumeRepository, RawLunRepository {

	/**
	 * Static, so Jackson never serializes it; it records the VM, VMDK and volume lookup traces
	 * below.
	 */
	@JsonIgnore
	private static final Logger logger = LoggerFactory.getLogger(VMwareNetAppJobContext.class);

	@JsonIgnore
	private String FLEX_CLONE_PREFIX;

	/**
	 * Needed by getSessionOverwriteError to resolve localized messages. afterExecution clears it,
	 * and resumeExecution does not restore it, so it must be set again after a resume before that
	 * method runs.
	 */
	@JsonIgnore
	EnumMessageSource messageSource;

	/**
	 * Defaults to RECOVERY and is persisted, so a resumed job keeps the same status message style.
	 */
	@JsonProperty
	private RecoveryStepStatusMsgMgr.Style statusStyle = RecoveryStepStatusMsgMgr.Style.RECOVERY;

	@JsonProperty
	private Type type;

	@JsonProperty
	private Mode mode;

	@JsonProperty
	private boolean isTargetSpecified;

	@JsonProperty
	private boolean isMoveToProduction;
	
	@JsonProperty
	private boolean isMoveToClone;

	@JsonProperty
	private boolean isIR;

	/**
	 * Tri-state. When it is null, the isMakePermanent* queries fall back to the isIR flag. setIR
	 * and setMakePermanent are the two ways to fill it.
	 */
	@JsonProperty
	private MakePermanent makePermanent;

	@JsonProperty
	private boolean isPowerOn;

	@JsonProperty
	private boolean isVmScripts;

	@JsonProperty
	private boolean isAutoCleanup;

	@JsonProperty
	private boolean isAllowsessoverwrite;

	@JsonProperty
	private boolean isContinueOnError;

	/**
	 * Defaults to FC. Whenever it is non-null, exactly one of isIscsiProtoclPriority and
	 * isFcProtoclPriority returns true.
	 */
	@JsonProperty
	private StorageProtocolPriorty spp = StorageProtocolPriorty.FC;

	/**
	 * Not persisted, and afterExecution also sets it to null.
	 */
	@JsonIgnore
	private PolicySpec policy;

	@JsonProperty
	private boolean useOriginalSubnet;

	@JsonProperty
	private boolean useSystemDefined;

	@JsonProperty
	private boolean isGetVmDiskId;

	@JsonProperty
	private boolean isPreserveClones;

	@JsonProperty
	private String clonePrefix;

	/**
	 * Not persisted; afterExecution sets it to null.
	 */
	@JsonIgnore
	private Map<String, String> sourceQueryParameters = new HashMap<String, String>();

	@JsonProperty
	private boolean isLoadEsxClusterHosts;

	@JsonProperty
	private boolean isVMotionMakePermanent;

	@JsonProperty
	private Integer maxVMsForDelayedClusterRescan;

	@JsonProperty
	private boolean isLoadBalanceVdisk;

	@JsonProperty
	private boolean isCatalog;

	@JsonProperty
	private boolean isOverwriteVDisk;

	@JsonProperty
	private Boolean isCopydatabase;

	@JsonProperty
	private boolean isMaskingDevOps;

	@JsonProperty
	private boolean isRevertDisabled = false;

	@JsonProperty
	private boolean needsRevertCleanup = false;

	@JsonProperty
	private boolean isRevertConditionsVerified = false;

	@JsonProperty
	private RevertOpt revertOpt;

	@JsonProperty
	private boolean isOffloadSnapshotUsed = false;

	@JsonProperty
	private boolean isPit = false;

	/**
	 * This field and the maps below are the persisted form of the repositories. afterExecution
	 * fills them from the live repositories, and resumeExecution hands them back to new
	 * repositories.
	 */
	@JsonProperty
	private ContextSite site;

	@JsonProperty
	private Map<String, ContextRecoveryPoint> recoverypoints = new HashMap<String, ContextRecoveryPoint>();

	@JsonProperty
	private Map<String, ContextVM> vms = new HashMap<String, ContextVM>();

	/**
	 * afterExecution sets it to null, so after a save the vCenter data travels only in the
	 * vcenters map.
	 */
	@JsonProperty
	private ContextVCenter vcenter;

	@JsonProperty
	private Map<String, ContextVCenter> vcenters = new HashMap<String, ContextVCenter>();

	@JsonProperty
	private Map<String, ContextEsxHost> esxhosts = new HashMap<String, ContextEsxHost>();

	@JsonProperty
	private Map<String, ContextDatastore> datastores = new HashMap<String, ContextDatastore>();

	@JsonProperty
	private Map<String, ContextVmdk> vdisks = new HashMap<String, ContextVmdk>();

	@JsonProperty
	private Map<String, ContextVApp> vApps = new HashMap<String, ContextVApp>();

	@JsonProperty
	private Map<String, ContextNetwork> networks = new HashMap<String, ContextNetwork>();

	@JsonProperty
	private List<ContextVmfsGroup> vmfsGroups = new ArrayList<ContextVmfsGroup>();

	@JsonProperty
	private Map<String, ContextRawVolume> rawVolumes = new HashMap<String, ContextRawVolume>();

	@JsonProperty
	private Map<String, ContextRawLun> rawLuns = new HashMap<String, ContextRawLun>();

	/**
	 * Hosts that are not ESX hosts, keyed by host URI. getHost falls back to this map, and
	 * afterExecution drops it as non-persistent content.
	 */
	@JsonIgnore
	private Map<String, Host> otherHosts = new HashMap<String, Host>();

	/**
	 * Maps a recovery point URI to a pre/post snapshotter bean name, as filled by
	 * addPrePostSnapshotter.
	 */
	@JsonIgnore
	private Map<String, String> prePostSnapshotters = new HashMap<String, String>();

	/**
	 * This and the following repositories back every delegating interface method. afterExecution
	 * sets them to null and resumeExecution recreates them, so any delegating call between those
	 * two points would dereference null.
	 */
	@JsonIgnore
	private ContextSiteRepository siteRepository = new ContextSiteRepository();

	@JsonIgnore
	private ContextRecoveryPointRepository recoveryPointRepository = new ContextRecoveryPointRepository();

	@JsonIgnore
	private ContextVmRepository vmRepository = new ContextVmRepository();

	@JsonIgnore
	private ContextVCenterRepository vcenterRepository = new ContextVCenterRepository();

	@JsonIgnore
	private ContextEsxHostRepository esxHostRepository = new ContextEsxHostRepository();

	@JsonIgnore
	private ContextDatastoreRepository datastoreRepository = new ContextDatastoreRepository();

	@JsonIgnore
	private ContextVmdkRepository vmdkRepository = new ContextVmdkRepository();

	@JsonIgnore
	private ContextVAppRepository vAppRepository = new ContextVAppRepository();

	@JsonIgnore
	private ContextNetworkRepository networkRepository = new ContextNetworkRepository();

	@JsonIgnore
	private ContextVmfsGroupRepository vmfsGroupRepository = new ContextVmfsGroupRepository();

	@JsonIgnore
	private ContextRawVolumeRepository rawVolumeRepository = new ContextRawVolumeRepository();

	@JsonIgnore
	private ContextRawLunRepository rawLunRepository = new ContextRawLunRepository();

	/**
	 * ESX clusters keyed by cluster URI, filled through addEsxCluster.
	 */
	@JsonIgnore
	private Map<String, EsxCluster> clusterMap = new HashMap<String, EsxCluster>();

	private boolean disableStretching;

	/**
	 * isIV reports true for both IV and LDIV, so LDIV jobs take every IV branch as well as the
	 * LDIV-only ones.
	 */
	public enum Type { // recovery job type
		IV,
		IA,
		LDIV,
	}

	/**
	 * isTestMode also returns true for CLONE, so clone jobs follow the test-mode branches unless
	 * the caller checks isCloneMode first.
	 */
	public enum Mode {
		TEST, RECOVERY, CLONE
	}

	public enum StorageProtocolPriorty {

		ISCSI, FC

	}

	/**
	 * Read through isMakePermanentEnabled, isMakePermanentDisabled and isMakePermanentUser.
	 * setIR(true) yields ENABLED and setIR(false) yields USER; DISABLED is only reachable through
	 * setMakePermanent or JSON.
	 */
	public enum MakePermanent {
		ENABLED,
		DISABLED,
		USER
	}
	
	/**
	 * Same three-way choice for revert. Unlike MakePermanent, a null value makes all three
	 * isRevertOpt* queries return false.
	 */
	public enum RevertOpt{
		ENABLED,
		DISABLED,
		USER
	}

	/**
	 * init receives the job session, this context, an id and a bean name. The bean name matches
	 * the values stored by addPrePostSnapshotter.
	 */
	public interface PrePostSnapshotter {

		public void init(JobsessionContext jobSession, VMwareNetAppJobContext jobContext, String id, String ppsBean, RecoveryStatusUpdater statusUpdater);

		public boolean pre();

		public boolean post();

		public String getId();
	}

	/**
	 * The common view over datastores and raw volumes that getVolumes returns. Host lookups and
	 * target ESX host URIs are chosen by the isProxy and isSource flags, the same flags that the
	 * getVolumeListsByHost family passes through.
	 */
	public interface VolumeBacked extends Dependent {

		public boolean isLunVolume();

		public boolean isNfsVolume();

		public boolean isCifsVolume();

		public Host getHost(VMwareNetAppJobContext jobContext, boolean isProxy, boolean isSource);

		public Map<String, RecoveryPoint.Snapshot> getSnapshots(VMwareNetAppJobContext jobContext);

		public String getTargetEsxHostUri(boolean isProxy, boolean isSource);

		public void setTargetEsxHostUri(String esxHostUri, boolean isProxy, boolean isSource);

		public Volume getVolumeById(String storageId, String storageType, String volumeId);

		public String getRecoveryPointUri();
	}

	/**
	 * Binds DependencyGraph dependents to this context type. getVolumeListsByHost relies on this
	 * when it asks isDependencyFailed about a volume.
	 */
	public interface Dependent extends DependencyGraph.Dependent<VMwareNetAppJobContext> {
	}

	public interface Source extends Ordered, Dependent {

		public enum ProtectionMethod {
			PRIMARY,
			CBT
		}

		public String getName();

		public String getUri();

		public String getVCenterUri();

		public String getRecoveryPointUri();

		public boolean isTemporaryRecoveryPoint();

		public String getCopiesUri();

		public List<String> getCopyUris();

		public void setCopyUris(List<String> copyUris);

		public void setOrder(Integer order);

		public List<String> getTargetVmUris();

		public List<String> getSourceVmUris();

		public void setTargetVmUris(List<String> vmUris);

		public void setSourceVmUris(List<String> vmUris);

		public void setTargetProxyVmUris(List<String> proxyVmUris);

		public List<CatalogObjectInfo> getDatastoreUris();

		public List<CatalogObjectInfo> getVDiskUris();

		public List<String> getNetworkUris();

		public void updateNetworkUri(String originalUri, String nwUri);

		public ProtectionMethod getProtectionMethod();

		public List<Source> getSecondarySources(VMwareNetAppJobContext jobContext);

		public List<Volume> getTemporaryVolumes(VMwareNetAppJobContext jobContext);

		public void remove(JobsessionContext jobSession, VMwareNetAppJobContext jobContext);
	};

	/**
	 * Lets Jackson instantiate the class. The repositories start empty through their field
	 * initializers until resumeExecution replaces them from the persisted maps.
	 */
	public VMwareNetAppJobContext() {
	}

	/**
	 * Assigns clonePrefix directly, so a prefix given here keeps its form without the underscore
	 * that setClonePrefix would append.
	 */
	public VMwareNetAppJobContext(String flexClonePrefix) {
		FLEX_CLONE_PREFIX = flexClonePrefix;
		clonePrefix = flexClonePrefix;
	}

	@Override
	public void setCatalogLoaded(boolean isCatalogLoaded) {
		// The parent records the flag first, then grouping runs over the volumes loaded at this
		// moment. A datastore added afterwards is not placed in a VMFS group unless this is called
		// with true again.
		super.setCatalogLoaded(isCatalogLoaded);
		if (isCatalogLoaded) {
			setVmfsGroups();
		}
	}

	public boolean isIV() {
		// Example: type LDIV gives true here and in isLDIV, type IA gives false here, and a null
		// type gives false in all three type checks.
		return Type.IV == type || Type.LDIV == type;
	}

	public boolean isIA() {
		return Type.IA == type;
	}

	public boolean isLDIV() {
		return Type.LDIV == type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public boolean isTestMode() {
		// Example: mode CLONE gives true here and in isCloneMode, while isRecoveryMode is false.
		return Mode.TEST == mode || isCloneMode();
	}

	public boolean isRecoveryMode() {
		return Mode.RECOVERY == mode;
	}

	public boolean isCloneMode() {
		return Mode.CLONE == mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public boolean isTargetSpecified() {
		return isTargetSpecified;
	}

	public void setTargetSpecified(boolean isTargetSpecified) {
		this.isTargetSpecified = isTargetSpecified;
	}

	public boolean isRevertDisabled() {
		return isRevertDisabled;
	}

	public void setRevertDisabled(boolean isRevertDisabled) {
		this.isRevertDisabled = isRevertDisabled;
	}

	public boolean needsRevertCleanup() {
		return needsRevertCleanup;
	}

	public void setNeedsRevertCleanup(boolean needsRevertCleanup) {
		this.needsRevertCleanup = needsRevertCleanup;
	}

	public boolean isRevertConditionsVerified() {
		return isRevertConditionsVerified;
	}

	public void setRevertConditionsVerified(boolean isRevertConditionsVerified) {
		this.isRevertConditionsVerified = isRevertConditionsVerified;
	}
	
	public boolean isOffloadSnapshotUsed() {
		return isOffloadSnapshotUsed;
	}
	
	public void setOffloadSnapshotUsed(boolean isOffloadSnapshotUsed) {
		this.isOffloadSnapshotUsed = isOffloadSnapshotUsed;
	}

	public boolean isPit() {
		return isPit;
	}

	public void setPit(boolean isPit) {
		this.isPit = isPit;
	}

	public boolean isMoveToProduction() {
		return isMoveToProduction;
	}

	public void setMoveToProduction(boolean isMoveToProduction) {
		this.isMoveToProduction = isMoveToProduction;
	}

	public boolean isMoveToClone() {
		return isMoveToClone;
	}

	public void setMoveToClone(boolean isMoveToClone) {
		this.isMoveToClone = isMoveToClone;
	}

	public void setIR(boolean isIR) {
		// Fills makePermanent rather than the isIR field. True maps to ENABLED and false maps to
		// USER, so afterwards the isIR fallback in the queries below no longer applies.
		makePermanent = isIR ? MakePermanent.ENABLED : MakePermanent.USER;
	}

	public boolean isMakePermanentEnabled() {
		// Example: with makePermanent null and isIR true the result is true; with makePermanent
		// DISABLED it is false whatever isIR holds.
		if (null != makePermanent) {
			return makePermanent == MakePermanent.ENABLED;
		}
		return isIR;
	}

	public boolean isMakePermanentDisabled() {
		// With no explicit choice, make-permanent is never reported as disabled.
		if (null != makePermanent) {
			return makePermanent == MakePermanent.DISABLED;
		}
		return false;
	}

	public boolean isMakePermanentUser() {
		// With makePermanent null this returns the opposite of isIREnabled's fallback, so exactly
		// one of Enabled and User is true in that case.
		if (null != makePermanent) {
			return makePermanent == MakePermanent.USER;
		}
		return !isIR;
	}

	public void setMakePermanent(MakePermanent makePermanent) {
		this.makePermanent = makePermanent;
	}
	
	public void setIRevert(boolean isIRevert) {
		// Uses the same mapping as setIR: true becomes ENABLED and false becomes USER.
		revertOpt = isIRevert ? RevertOpt.ENABLED : RevertOpt.USER;
	}

	public boolean isRevertOptEnabled() {
		// A null revertOpt reports false here and in the two queries below, so callers see no
		// revert choice at all.
		if (null != revertOpt) {
			return revertOpt == RevertOpt.ENABLED;
		}
		return false;
	}

	public boolean isRevertOptDisabled() {
		if (null != revertOpt) {
			return revertOpt == RevertOpt.DISABLED;
		}
		return false;
	}

	public boolean isRevertOptUser() {
		if (null != revertOpt) {
			return revertOpt == RevertOpt.USER;
		}
		return false;
	}

	public void setRevertOpt(RevertOpt revertOpt) {
		this.revertOpt = revertOpt;
	}

	public boolean isPowerOn() {
		return isPowerOn;
	}

	public void setPowerOn(boolean isPowerOn) {
		this.isPowerOn = isPowerOn;
	}

	public boolean isAutoCleanup() {
		return isAutoCleanup;
	}

	public void setAutoCleanup(boolean isAutoCleanup) {
		this.isAutoCleanup = isAutoCleanup;
	}

	public boolean isAllowsessoverwrite() {
		return isAllowsessoverwrite;
	}

	public void setAllowsessoverwrite(boolean isAllowsessoverwrite) {
		this.isAllowsessoverwrite = isAllowsessoverwrite;
	}

	public boolean isSessionOverwriteAble() {
		// Example: overwrite allowed with an IA job in recovery mode gives true; allowed with an
		// LDIV job in recovery mode gives false, because LDIV counts as IV; allowed with an IV job
		// in test mode gives true.
		return isAllowsessoverwrite() && !(isIV() && isRecoveryMode());
	}

	public EnumMessageSource getMessageSource() {
		return messageSource;
	}

	public void setMessageSource(EnumMessageSource messageSource) {
		this.messageSource = messageSource;
	}
	
	public RecoveryStepStatusMsgMgr.Style getStatusStyle() {
		return statusStyle;
	}

	public void setStatusStyle(RecoveryStepStatusMsgMgr.Style statusStyle) {
		this.statusStyle = statusStyle;
	}

	public String getSessionOverwriteError() {
		// Returns null exactly when isSessionOverwriteAble is true. When the option itself is off,
		// that error wins over the recovery-mode error. messageSource must be set before the call.
		String message = null;
		if (!isAllowsessoverwrite()) {
			message = getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SESSIONOVERWRITE_OPTION);
		} else if (isIV() && isRecoveryMode()) {
			message = getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SESSIONOVERWRITE_RECOVERYMODE);
		}
		return message;
	}

	public String getPostScriptVolumes(StorageContext sc) {
		// Builds one provider/volume pair for each snapshot that has a mount. A mount that is
		// flagged removed still counts here, because only a null mount is skipped.
		List<RecoveryPoint.Snapshot> snapshots = getSnapshots();
		List<String[]> volumes = new ArrayList<String[]>();
		for (int i = 0; i < snapshots.size(); i++) {
			RecoveryPoint.Snapshot snapshot = snapshots.get(i);
			RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (null != mounted) {
				Storage storage = target.getStorage(sc);
				StorageServer server = target.getStorageServer(sc);
				StorageVolume volume = mounted.getVolumeClone(sc);
				// If storage, server or clone volume cannot be resolved from the storage context,
				// the snapshot is left out instead of producing a partial row.
				if (null != storage && null != server && null != volume) {
					String storageName = storage.getName();
					String serverName = server.getName();
					// Example: storage "st1" with server "svm2" gives "st1/svm2". Server "ST1", an
					// empty server name or a null server name gives just "st1", because the match
					// ignores case.
					String providerName = (null == serverName || serverName.isEmpty() || serverName.equalsIgnoreCase(storageName)) ? storageName
							: storageName + "/" + serverName;
					String[] volumeStr = new String[2];
					volumeStr[0] = providerName;
					volumeStr[1] = volume.getName();
					volumes.add(volumeStr);
				}
			}
		}
		// Util receives the rows as a two-column array of provider name and clone volume name, in
		// the order the snapshots were visited.
		return Util.getScriptString(volumes.toArray(new String[volumes.size()][]));
	}

	public boolean isContinueOnError() {
		return isContinueOnError;
	}

	public void setContinueOnError(boolean isContinueOnError) {
		this.isContinueOnError = isContinueOnError;
	}

	public boolean isIscsiProtoclPriority() {
		// Same result as comparing spp with ISCSI directly; a null spp makes both priority checks
		// false.
		return spp == StorageProtocolPriorty.ISCSI ? true : false;
	}

	public boolean isFcProtoclPriority() {
		return spp == StorageProtocolPriorty.FC ? true : false;
	}

	public void setStorageProtocolPriority(StorageProtocolPriorty spp) {
		this.spp = spp;
	}

	// SiteRepository

	public Site getSite() {
		return siteRepository.getSite();
	}

	@JsonIgnore
	public void setSite(Site site) {
		siteRepository.setSite(site);
	}

	// RecoveryPointRepository

	@Override
	public Collection<RecoveryPoint> getRecoveryPoints() {
		return recoveryPointRepository.getRecoveryPoints();
	}

	@Override
	public RecoveryPoint getRecoveryPoint(String rpUri) {
		return recoveryPointRepository.getRecoveryPoint(rpUri);
	}

	@Override
	public void addRecoveryPoint(RecoveryPoint rp) {
		recoveryPointRepository.addRecoveryPoint(rp);
	}

	public List<RecoveryPoint.Snapshot> getSnapshots() {
		// Merges every volume's snapshot map into one map. A snapshot key shared by several
		// volumes appears once, and the last volume visited supplies the entry. The returned list
		// follows HashMap order, so callers must not rely on any ordering.
		Map<String, RecoveryPoint.Snapshot> map = new HashMap<String, RecoveryPoint.Snapshot>();
		for (VolumeBacked volume : getVolumes()) {
			map.putAll(volume.getSnapshots(this));
		}
		return new ArrayList<RecoveryPoint.Snapshot>(map.values());
	}

	public List<RecoveryPoint.Snapshot> getUnmountedSnapshots() {
		// A snapshot counts as unmounted when it has no mount or its mount is flagged removed.
		// This is the exact complement of getMountedSnapshots over the same getSnapshots result.
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			if (null == snapshot.getMounted() || snapshot.getMounted().isRemoved()) {
				snapshots.add(snapshot);
			}
		}
		return snapshots;
	}

	public List<RecoveryPoint.Snapshot> getMountedSnapshots() { // mounted and not
																// removed
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			if (null != snapshot.getMounted() && !snapshot.getMounted().isRemoved()) {
				snapshots.add(snapshot);
			}
		}
		return snapshots;
	}

	// VmRepository

	@Override
	public Collection<VM> getVMs() {
		return vmRepository.getVMs();
	}

	@Override
	public List<VM> getVMsInOrder() {
		return vmRepository.getVMsInOrder();
	}

	@Override
	public VM getVmByOldMor(String mor) {
		return vmRepository.getVmByOldMor(mor);
	}

	@Override
	public VM getVM(String uri) {
		// A miss is only logged, and null is returned to the caller, who must handle it.
		VM vm = vmRepository.getVM(uri);
		if (null == vm) {
			String infoMsg = String.format("VM_REPO: Get VM with URI (%s) returned no VM.", (null != uri) ? uri : "null");
			logger.info(infoMsg);
		}		
		return vm;
	}

	@Override
	public VM addVM(VM vm) {
		// Each part of the trace line is null-guarded, so logging cannot throw even for a null VM;
		// the add itself is left to the repository.
		String infoMsg = String.format("VM_REPO: Add VM (%s) with uuid (%s), instance uuid (%s) and URI (%s)", (null != vm && null != vm.getName()) ? vm.getName() : "null", (null != vm && null != vm.getUuid()) ? vm.getUuid() : "null", (null != vm && null != vm.getInsatnceUuid()) ? vm.getInsatnceUuid() : "null", (null != vm && null != vm.getUri()) ? vm.getUri() : "null");
		logger.info(infoMsg);
		return vmRepository.addVM(vm);
	}

	@Override
	public void removeVM(VM vm) {
		String infoMsg = String.format("VM_REPO: Remove VM (%s)  with uuid (%s), instance uuid (%s) and URI (%s)", (null != vm && null != vm.getName()) ? vm.getName() : "null", (null != vm && null != vm.getUuid()) ? vm.getUuid() : "null", (null != vm && null != vm.getInsatnceUuid()) ? vm.getInsatnceUuid() : "null", (null != vm && null != vm.getUri()) ? vm.getUri() : "null");
		logger.info(infoMsg);
		vmRepository.removeVM(vm);
	}

	// VCenterRepository

	@Override
	public VCenter getLocalVCenter() {
		return vcenterRepository.getLocalVCenter();
	}

	@Override
	public VCenter getRemoteVCenter() {
		return vcenterRepository.getRemoteVCenter();
	}

	@Override
	@JsonIgnore
	public void addVCenter(VCenter vcenter) {
		vcenterRepository.addVCenter(vcenter);
	}

	@Override
	public VCenter getVCenter(String vcenterUri) {
		return vcenterRepository.getVCenter(vcenterUri);
	}

	// EsxHostRepository

	@Override
	@JsonIgnore
	public Collection<EsxHost> getEsxHosts() {
		return esxHostRepository.getEsxHosts();
	}

	@Override
	@JsonIgnore
	public void addEsxHost(EsxHost esxhost) {
		esxHostRepository.addEsxHost(esxhost);
	}

	@Override
	public EsxHost getEsxHostbyClusterEsxHost(EsxHost esxHost) {
		return esxHostRepository.getEsxHostbyClusterEsxHost(esxHost);
	}

	@Override
	public EsxHost getRemoteEsxHost() {
		return esxHostRepository.getRemoteEsxHost();
	}

	@Override
	@JsonIgnore
	public EsxHost getEsxHost(String uri) {
		return esxHostRepository.getEsxHost(uri);
	}

	@Override
	@JsonIgnore
	public EsxHost getEsxHostByName(String hostName) {
		return esxHostRepository.getEsxHostByName(hostName);
	}

	public Map<String, Host> getOtherHosts() {
		return otherHosts;
	}

	public <HostType extends Host> Map<String, HostType> getOtherHosts(Class<HostType> clazz) {
		// Filters otherHosts by runtime type into a new map keyed by host URI. For example, asking
		// for a subclass returns only the hosts of that class, and an empty map when none match.
		Map<String, HostType> hosts = new HashMap<String, HostType>();
		for (Host host : otherHosts.values()) {
			if (clazz.isInstance(host)) {
				hosts.put(host.getUri(), clazz.cast(host));
			}
		}
		return hosts;
	}

	public void addOtherHost(Host host) {
		// The host's URI is the key, so adding a second host with the same URI replaces the first.
		otherHosts.put(host.getUri(), host);
	}

	public void addOtherHosts(Map<String, ? extends Host> hosts) {
		otherHosts.putAll(hosts);
	}

	public Host getHostForSnapshot(RecoveryPoint.Snapshot snapshot, boolean isProxy, boolean isSource) {
		// Finds the first volume whose snapshots include one with the same URI, ignoring case, and
		// returns that volume's host for the given side. Returns null when no volume owns the
		// snapshot.
		for (VolumeBacked volume : getVolumes()) {
			for (RecoveryPoint.Snapshot volSnapshot : volume.getSnapshots(this).values()) {
				if (snapshot.getUri().equalsIgnoreCase(volSnapshot.getUri())) {
					return volume.getHost(this, isProxy, isSource);
				}
			}
		}
		return null;
	}

	@JsonIgnore
	public List<EsxHost> getVmfsEsxHosts(boolean isPrimary, boolean isCluster, boolean isRequired, boolean isProxy, boolean isSource,
			VmfsGroup vmfsGroup, VMwareContext vc) {
		// Starts from the ESX hosts that carry LUN datastores of the group, without filtering out
		// failed dependencies, then expands them with cluster peers in getEsxHosts.
		Map<String, List<Datastore>> hostVolumeLists = getVmfsDatastoreListsByEsxHost(vmfsGroup, false, isProxy, isSource);
		return getEsxHosts(hostVolumeLists.keySet(), isPrimary, isCluster, isSource, isRequired, vc);
	}

	@JsonIgnore
	public List<EsxHost> getLunEsxHosts(boolean isPrimary, boolean isCluster, boolean isRequired, boolean isProxy, boolean isSource,
			VmfsGroup vmfsGroup, VMwareContext vc) {
		// Same expansion as getVmfsEsxHosts, but over all LUN-backed volumes of the group, raw
		// ones included, with the failed-dependency filter turned off by passing null.
		Map<String, List<VolumeBacked>> hostVolumeLists = getLunVolumeListsByEsxHost(vmfsGroup, null, isProxy, isSource);
		return getEsxHosts(hostVolumeLists.keySet(), isPrimary, isCluster, isSource, isRequired, vc);
	}
 
	@JsonIgnore
	private List<EsxHost> getEsxHosts(Set<String> hostKeys, boolean isPrimary, boolean isCluster, boolean isSource, boolean isRequired, VMwareContext vc) {
		// For each host key the host itself is added only when isPrimary is set. Its cluster peers
		// that are not keys themselves are then added when isCluster is set, or when isRequired is
		// set and the peer reports itself required.
		List<EsxHost> hosts = new ArrayList<EsxHost>();
		for (String hostUri : hostKeys) {
			EsxHost host = getEsxHost(hostUri);
			if (isPrimary) {
				hosts.add(host);
			}
			for (String clusterHostUri : host.getClusterHostUris()) {
				// Peers that are already keys are skipped. Example: keys {A, B} where A's cluster
				// holds B and C: B is skipped, and C is added when isCluster is true.
				if (!hostKeys.contains(clusterHostUri)) {
					EsxHost clusterHost = getEsxHost(clusterHostUri);
					// A peer URI with no known ESX host is passed over rather than failing the
					// whole lookup.
					if (clusterHost == null) continue;
					if (isCluster || (isRequired && clusterHost.isRequired(this, vc, isSource))) {
						hosts.add(clusterHost);
					}
				}
			}
		}
		return hosts;
	}

	@JsonIgnore
	public Collection<EsxCluster> getEsxClusters() {
		// A null map yields null rather than an empty collection, so callers must check for it.
		if (null == clusterMap) {
			return null;
		}
		return clusterMap.values();
	}

	@JsonIgnore
	public void addEsxCluster(EsxCluster cluster) {
		clusterMap.put(cluster.getUri(), cluster);
	}

	@JsonIgnore
	public EsxCluster getEsxCluster(String uri) {
		return clusterMap.get(uri);
	}

	public Map<String, String> getPrePostSnapshotters() {
		return prePostSnapshotters;
	}

	public void addPrePostSnapshotter(String rpUri, String ppsBean) {
		// Keyed by recovery point URI, so one recovery point keeps only the last bean registered
		// for it.
		prePostSnapshotters.put(rpUri, ppsBean);
	}

	// DatastoreRepository

	@Override
	public Collection<Datastore> getDatastores() {
		return datastoreRepository.getDatastores();
	}

	@Override
	public Datastore getDatastore(String uri, Source.ProtectionMethod pm) {
		return datastoreRepository.getDatastore(uri, pm);
	}

	@Override
	public Datastore getDatastoreByKey(String key) {
		return datastoreRepository.getDatastoreByKey(key);
	}

	public <VolumeType extends VolumeBacked> Map<String, List<VolumeType>> getVolumeListsByHost(VmfsGroup vmfsGroup, Boolean isEsxHost,
			Class<VolumeType> volumeClass, Boolean isLun, Boolean isFilterFailed, boolean isProxy, boolean isSource) {
		// Groups volumes by the URI of the host they resolve to. Every Boolean filter is
		// tri-state, and null disables that filter. With isLun true only LUN volumes pass; with
		// isLun false only NFS volumes pass, so CIFS volumes are dropped; with isFilterFailed
		// true, volumes whose dependencies failed are dropped.
		Map<String, List<VolumeType>> hostVolumes = new HashMap<String, List<VolumeType>>();
		// With a VMFS group, only that group's volumes are considered; otherwise all datastores
		// and raw volumes are.
		Collection<VolumeBacked> volumes = (null != vmfsGroup) ? vmfsGroup.getVolumes(this) : getVolumes();
		for (VolumeBacked volume : volumes) {
			if (!volumeClass.isInstance(volume)) {
				continue;
			}
			VolumeType volumeType = volumeClass.cast(volume);
			if ((null != isFilterFailed && isFilterFailed && isDependencyFailed(volumeType))
					|| (null != isLun && ((isLun && !volumeType.isLunVolume()) || (!isLun && !volumeType.isNfsVolume())))) {
				continue;
			}
			// Volumes that resolve to no host on the requested side are left out of every list.
			Host host = volumeType.getHost(this, isProxy, isSource);
			if (null == host) {
				continue;
			}
			String hostUri = host.getUri();
			if (hostVolumes.containsKey(hostUri)) {
				hostVolumes.get(hostUri).add(volumeType);
			} else {
				// The host-type filter is checked only when a host URI is first seen. Later
				// volumes for the same URI resolve to that same host and join its list directly.
				// Example: isEsxHost true keeps only ESX hosts, and false keeps only other hosts.
				if (null != isEsxHost && ((isEsxHost && !(host instanceof EsxHost)) || (!isEsxHost && host instanceof EsxHost))) {
					continue;
				}
				List<VolumeType> list = new ArrayList<VolumeType>();
				list.add(volumeType);
				hostVolumes.put(hostUri, list);
			}
		}
		return hostVolumes;
	}

	public Map<String, List<VolumeBacked>> getLunVolumeListsByEsxHost(VmfsGroup vmfsGroup, boolean filterFailed) {
		// LUN volumes on ESX hosts, using the non-proxy, non-source host of each volume.
		return getVolumeListsByHost(vmfsGroup, true, VolumeBacked.class, true, filterFailed, false, false);
	}

	public Map<String, List<VolumeBacked>> getLunVolumeListsByEsxHost(VmfsGroup vmfsGroup, Boolean filterFailed, boolean isProxy,
			boolean isSource) {
		return getVolumeListsByHost(vmfsGroup, true, VolumeBacked.class, true, filterFailed, isProxy, isSource);
	}

	public Map<String, List<VolumeBacked>> getLunVolumeListsByOtherHost(boolean isProxy, boolean isSource) {
		// LUN volumes whose host is not an ESX host, with no group restriction and no
		// failed-dependency filter.
		return getVolumeListsByHost(null, false, VolumeBacked.class, true, null, isProxy, isSource);
	}

	public Map<String, List<VolumeBacked>> getLunVolumeListsByHost(VmfsGroup vmfsGroup, boolean isProxy, boolean isSource) {
		// LUN volumes of any host type for the group.
		return getVolumeListsByHost(vmfsGroup, null, VolumeBacked.class, true, null, isProxy, isSource);
	}

	public Map<String, List<Datastore>> getVmfsDatastoreListsByEsxHost(VmfsGroup vmfsGroup, boolean filterFailed, boolean isProxy,
			boolean isSource) {
		// Only Datastore instances pass the class filter here, so raw LUN volumes never appear in
		// these lists.
		return getVolumeListsByHost(vmfsGroup, true, Datastore.class, true, filterFailed, isProxy, isSource);
	}

	public Map<String, List<VolumeBacked>> getNfsVolumeListsByHost() {
		// NFS volumes of all kinds, grouped by any host type.
		return getVolumeListsByHost(null, null, VolumeBacked.class, false, null, false, false);
	}

	public Map<String, List<Datastore>> getNfsDatastoreListsByEsxHost() {
		return getVolumeListsByHost(null, true, Datastore.class, false, null, false, false);
	}

	public Map<String, List<Datastore>> getDatastoreListsByEsxHost(boolean isSource) {
		// Passes isLDIV() as the proxy flag, so an LDIV job groups datastores by their proxy hosts
		// and other job types by their regular hosts.
		return getVolumeListsByHost(null, true, Datastore.class, null, null, isLDIV(), isSource);
	}

	public Collection<VolumeBacked> getVolumes() {
		// Returns a fresh list with datastores first and raw volumes after. Changing the list does
		// not change the repositories.
		List<VolumeBacked> volumes = new ArrayList<VolumeBacked>();
		volumes.addAll(getDatastores());
		volumes.addAll(getRawVolumes());
		return volumes;
	}

	public List<RecoveryPoint.Snapshot> getSnapshotsForVolumes(List<VolumeBacked> volumes) {
		// Same merge as getSnapshots, limited to the given volumes. Duplicate snapshot keys
		// collapse to one entry.
		Map<String, RecoveryPoint.Snapshot> map = new HashMap<String, RecoveryPoint.Snapshot>();
		for (VolumeBacked volume : volumes) {
			map.putAll(volume.getSnapshots(this));
		}
		return new ArrayList<RecoveryPoint.Snapshot>(map.values());
	}

	public Map<String, Datastore> getDatastoresByTargetVmfsUuid(VmfsGroup vmfsGroup) {
		// Keys are the target VMFS UUIDs. Because setVmfsGroups keeps source UUIDs unique within a
		// group, collisions here can only come from equal target UUIDs, and the last datastore
		// then wins.
		Map<String, Datastore> uuidDs = new HashMap<String, Datastore>();
		for (Datastore ds : vmfsGroup.getDatastores(this)) {
			uuidDs.put(ds.getTarget().getVmfsUuid(), ds);
		}
		return uuidDs;
	}

	@Override
	public Map<String, List<Datastore>> getDatastoresByRecoveryPoint() {
		return datastoreRepository.getDatastoresByRecoveryPoint();
	}

	public boolean hasNfsVolume() {
		// Only raw volumes are checked; NFS datastores are reported by hasNfsDatastore instead.
		for (RawVolume rawVolume : getRawVolumes()) {
			if (rawVolume.isNfsVolume()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasNfsDatastore() {
		for (Datastore ds : getDatastores()) {
			if (ds.isNfs()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasVmfsDatastore() {
		// Checks datastores only. hasVmfsDatastoreOrRdm extends the same LUN test to raw volumes.
		for (VolumeBacked ds : getDatastores()) {
			if (ds.isLunVolume()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasVmfsDatastoreOrRdm() {
		for (VolumeBacked vb : getVolumes()) {
			if (vb.isLunVolume()) {
				return true;
			}
		}
		return false;
	}

	// Jackson set datastores
	public void setDatastores(Map<String, ContextDatastore> datastores) {
		// Replaces only the persisted map. The live datastoreRepository sees it after
		// resumeExecution builds a new repository from it.
		this.datastores = datastores;
	}

	@Override
	public Datastore addDatastore(Datastore datastore) {
		return datastoreRepository.addDatastore(datastore);
	}

	@Override
	public void removeDatastore(Datastore datastore) {
		datastoreRepository.removeDatastore(datastore);
	}

	public Volume getVolumeByVolumeId(String rpUri, String storageId, String storageType, String volumeId) {
		// The recovery point id is extracted from the URI so that a volume matches on id alone.
		// The scan returns the first volume of the matching recovery point that knows the storage,
		// type and volume ids, or null if none does.
		String rpId = RecoveryPoint.getRecoveryPointIdFromUri(rpUri);
		String logMsg = String.format(
				"getVolumeByVolumeId(): storage (%s) type (%s) volume (%s) rpId (%s) for rpUri (%s).",
				(null != storageId) ? storageId : "null",
				(null != storageType) ? storageType : "null",
				(null != volumeId) ? volumeId : "null",
				(null != rpId) ? rpId : "null",
				(null != rpUri) ? rpUri : "null");
		logger.info(logMsg);
		for (VolumeBacked volumeBacked : getVolumes()) {
			String volumeRpId = RecoveryPoint.getRecoveryPointIdFromUri(volumeBacked.getRecoveryPointUri());
			// The comparison ignores case, and each mismatch is logged, so one lookup can log once
			// per volume of another recovery point.
			if (!volumeRpId.equalsIgnoreCase(rpId)) {
				logMsg = String.format(
						"getVolumeByVolumeId(): volume with volumeRpId (%s) does not match rpId (%s).",
						(null != volumeRpId) ? volumeRpId : "null",
						(null != rpId) ? rpId : "null");
				logger.info(logMsg);
				continue;
			}
			Volume volume = volumeBacked.getVolumeById(storageId, storageType, volumeId);
			if (null != volume) {
				logMsg = String.format(
						"getVolumeByVolumeId(): found volume (%s) with rpId (%s).",
						(null != volume.getName()) ? volume.getName() : "null",
						(null != rpId) ? rpId : "null");
				logger.info(logMsg);
				return volume;
			}
		}
		return null;
	}

	// RawVolumeRepository

	@Override
	public RawVolume getRawVolume(String key) {
		return rawVolumeRepository.getRawVolume(key);
	}

	@Override
	public RawVolume getRawVolumeByVolume(Volume volume, String rpUri) {
		return rawVolumeRepository.getRawVolumeByVolume(volume, rpUri);
	}

	@Override
	public Collection<RawVolume> getRawVolumes() {
		return rawVolumeRepository.getRawVolumes();
	}

	@Override
	public RawVolume addRawVolume(RawVolume rawVolume) {
		return rawVolumeRepository.addRawVolume(rawVolume);
	}

	@Override
	public void removeRawVolume(RawVolume rawVolume) {
		rawVolumeRepository.removeRawVolume(rawVolume);
	}

	// RawLunRepository
	@Override
	public RawLun getRawLun(String key) {
		return rawLunRepository.getRawLun(key);
	}

	@Override
	public Collection<RawLun> getRawLunById(String storageId, String volumeId, String LunId) {
		return rawLunRepository.getRawLunById(storageId, volumeId, LunId);
	}

	@Override
	public Collection<RawLun> getRawLuns() {
		return rawLunRepository.getRawLuns();
	}

	@Override
	public RawLun addRawLun(RawLun rawLun) {
		return rawLunRepository.addRawLun(rawLun);
	}

	@Override
	public void removeRawLun(RawLun rawLun) {
		rawLunRepository.removeRawLun(rawLun);
	}

	// VmdkRepository

	@Override
	public Vmdk getVmdk(String uri) {
		// A miss is logged and returned as null.
		Vmdk vmdk = vmdkRepository.getVmdk(uri);
		if (null == vmdk) {
			String infoMsg = String.format("VMDK_REPO: Get VMDK with URI (%s) returned no VMDK.", (null != uri) ? uri : "null");
			logger.info(infoMsg);
		}		
		return vmdk;
	}

	@Override
	public Collection<Vmdk> getVmdks() {
		return vmdkRepository.getVmdks();
	}

	@Override
	public Vmdk addVmdk(Vmdk vmdk) {
		String infoMsg = String.format("VMDK_REPO: Add VMDK (%s) with uuid (%s) and URI (%s)", (null != vmdk && null != vmdk.getName()) ? vmdk.getName() : "null", (null != vmdk && null != vmdk.getUuid()) ? vmdk.getUuid() : "null", (null != vmdk && null != vmdk.getUri()) ? vmdk.getUri() : "null");
		logger.info(infoMsg);
		return vmdkRepository.addVmdk(vmdk);
	}

	@Override
	public void removeVmdk(Vmdk vmdk) {
		String infoMsg = String.format("VMDK_REPO: Remove VMDK (%s) with uuid (%s) and URI (%s)", (null != vmdk && null != vmdk.getName()) ? vmdk.getName() : "null", (null != vmdk && null != vmdk.getUuid()) ? vmdk.getUuid() : "null", (null != vmdk && null != vmdk.getUri()) ? vmdk.getUri() : "null");
		logger.info(infoMsg);
		vmdkRepository.removeVmdk(vmdk);
	}

	public Vmdk getVmdkBySourceFilePath(String vmdkFilePath) {
		// Returns the first VMDK whose file name equals the path, ignoring case, or null if none
		// matches.
		for (Vmdk vmdk : getVmdks()) {
			if (vmdk.getFilename().equalsIgnoreCase(vmdkFilePath)) {
				return vmdk;
			}
		}
		return null;
	}

	public Collection<VmDisk> getVmDisks() {
		// Raw volumes are added as disks too, after the VMDKs, so disk grouping by VM covers both
		// kinds.
		List<VmDisk> vmdisks = new ArrayList<VmDisk>();
		vmdisks.addAll(getVmdks());
		vmdisks.addAll(getRawVolumes());
		return vmdisks;
	}

	// VAppRepository

	@Override
	public Collection<VApp> getVApps() {
		return vAppRepository.getVApps();
	}

	@Override
	public List<VApp> getVAppsInOrder() {
		return vAppRepository.getVAppsInOrder();
	}

	@Override
	public VApp getVApp(String uri) {
		return vAppRepository.getVApp(uri);
	}

	@Override
	public VApp getVAppByOldMor(String mor) {
		return vAppRepository.getVAppByOldMor(mor);
	}

	@Override
	public VApp addVApp(VApp vApp) {
		return vAppRepository.addVApp(vApp);
	}

	@Override
	public void removeVApp(VApp vApp) {
		vAppRepository.removeVApp(vApp);
	}

	// VMFSGroupRepository

	@Override
	@JsonIgnore
	public List<VmfsGroup> getVmfsGroups() {
		return vmfsGroupRepository.getVmfsGroups();
	}

	@Override
	@JsonIgnore
	public void setVmfsGroups(List<VmfsGroup> vmfsGroups) {
		vmfsGroupRepository.setVmfsGroups(vmfsGroups);
	}

	@Override
	public boolean hasUnmountedVmfsGroup() {
		return vmfsGroupRepository.hasUnmountedVmfsGroup();
	}

	@Override
	public int getVmfsGroupCount() {
		return vmfsGroupRepository.getVmfsGroupCount();
	}

	@Override
	public VmfsGroup getNextUnmountedVmfsGroup() {
		return vmfsGroupRepository.getNextUnmountedVmfsGroup();
	}

	@Override
	public int getNextUnmountedVmfsGroupIndex() {
		return vmfsGroupRepository.getNextUnmountedVmfsGroupIndex();
	}

	@Override
	public boolean hasProdVolumeDismountedVmfsGroup() {
		return vmfsGroupRepository.hasProdVolumeDismountedVmfsGroup();
	}

	@Override
	public VmfsGroup getNextProdVolumeDismountedVmfsGroup() {
		return vmfsGroupRepository.getNextProdVolumeDismountedVmfsGroup();
	}

	@Override
	public int getNextProdVolumeDismountedVmfsGroupIndex() {
		return vmfsGroupRepository.getNextProdVolumeDismountedVmfsGroupIndex();
	}

	@Override
	public VmfsGroup getNextProdVolumeNotDismountedVmfsGroup() {
		return vmfsGroupRepository.getNextProdVolumeNotDismountedVmfsGroup();
	}

	// groups LUN datastores so that no group holds two datastores with the same VMFS uuid
	@JsonIgnore
	private void setVmfsGroups() {
		// Groups are filled first-fit over the LUN volumes. Example: datastores with VMFS UUIDs
		// u1, u2, u1, u1 end up as groups [u1, u2], [u1] and [u1], each new group starting with
		// prodVolumeDismounted false.
		List<VmfsGroup> vmfsGroups = new ArrayList<VmfsGroup>();
		boolean isNonDatastore = false;
		for (VolumeBacked volume : getVolumes()) {
			if (!volume.isLunVolume()) {
				continue;
			}
			if (volume instanceof Datastore) {
				boolean isGrouped = false;
				Datastore ds = (Datastore) volume;
				String uuid = ds.getVmfsUuid();
				// A datastore joins the first group that has no datastore with the same UUID,
				// compared ignoring case.
				for (VmfsGroup vmfsGroup : vmfsGroups) {
					boolean isConflict = false;
					for (Datastore vmfsDs : vmfsGroup.getDatastores(this)) {
						if (vmfsDs.getVmfsUuid().equalsIgnoreCase(uuid)) {
							isConflict = true;
							break;
						}
					}
					if (!isConflict) {
						vmfsGroup.addDatastore(ds);
						isGrouped = true;
						break;
					}
				}
				if (!isGrouped) {
					VmfsGroup vmfsGroup = new VmfsGroup();
					vmfsGroup.addDatastore(ds);
					vmfsGroup.setProdVolumeDismounted(false);
					vmfsGroups.add(vmfsGroup);
				}
			} else {
				// LUN volumes that are not datastores are never added to a group. They are only
				// noted here, and handled by the flag on the first group below.
				isNonDatastore = true;
				continue;
			}
		}

		if (isNonDatastore) {
			// When only non-datastore LUN volumes exist, one empty group is created so the flag
			// has a holder. In every case group 0 is then marked as the carrier of those volumes,
			// with its production volume treated as dismounted.
			if (vmfsGroups.isEmpty()) {
				VmfsGroup vmfsGroup = new VmfsGroup();
				vmfsGroup.setProdVolumeDismounted(true);
				vmfsGroups.add(vmfsGroup);
			}
			vmfsGroups.get(0).setAllNonDatastoreVolumes(true);
			vmfsGroups.get(0).setProdVolumeDismounted(true);
		}
		// The new list replaces the repository's groups wholesale, so calling this again regroups
		// from scratch.
		vmfsGroupRepository.setVmfsGroups(vmfsGroups);
	}

	// NetworkRepository

	@Override
	public Network getNetwork(String uri) {
		return networkRepository.getNetwork(uri);
	}

	@Override
	public Network addNetwork(Network network) {
		return networkRepository.addNetwork(network);
	}

	public Map<String, List<VmDisk>> getVmDiskListsByTargetVM(boolean isSource) {
		// Uses the non-proxy lists: source VMs when isSource is true, target VMs otherwise.
		return getVmDiskListsByTargetVM(false, isSource);
	}

	public Map<String, List<VmDisk>> getVmDiskListsByTargetVM(boolean isProxy, boolean isSource) {
		// Maps each VM URI to the disks attached to it. The proxy flag takes precedence over the
		// source flag when both are set.
		Map<String, List<VmDisk>> vmVDisks = new HashMap<String, List<VmDisk>>();
		Map<String, VmDisk> duplicateVMs = new HashMap<String, VmDisk>();

		for (VmDisk vdisk : getVmDisks()) {
			List<String> vmUris;
			if (isProxy) {
				vmUris = vdisk.getTargetProxyVmUris();
			} else if (isSource) {
				vmUris = vdisk.getSourceVmUris();
			} else {
				// For target VMs, repeated URIs within one disk's list are collapsed. duplicateVMs
				// is cleared after each disk, so de-duplication never spans disks. Example: d1
				// targeting [vm1, vm1, vm2] gives vm1:[d1] and vm2:[d1].
				vmUris = vdisk.getTargetVmUris();
				List<String> duplFreeUris = new ArrayList<String>();

				for (String vmUri : vmUris) {
					if (duplicateVMs.containsKey(vmUri)) {
						continue;
					}
					duplicateVMs.put(vmUri, vdisk);
					duplFreeUris.add(vmUri);
				}
				vmUris = duplFreeUris;
				duplicateVMs.clear();
			}

			// Proxy and source URI lists are used as they are, so a URI repeated within one disk
			// lists that disk twice for the VM.
			for (String vmUri : vmUris) {
				String logMsg = "";
				if (vmVDisks.containsKey(vmUri)) {
					vmVDisks.get(vmUri).add(vdisk);
					if (null != vmUri && null != vdisk) {
						logMsg = String.format("getVmDiskListsByTargetVM(): vDisk (%s) belongs to VM at URI (%s). Append hashed VM vDisk list.", (null != vdisk.getName()) ? vdisk.getName() : "", (null != vmUri) ? vmUri : "");
						logger.info(logMsg);
					}
				} else {
					List<VmDisk> list = new ArrayList<VmDisk>();
					list.add(vdisk);
					vmVDisks.put(vmUri, list);
					if (null != vmUri && null != vdisk) {
						logMsg = String.format("getVmDiskListsByTargetVM(): vDisk (%s) belongs to VM at URI (%s). Add to vDisk/VM to vmVDisks hash.", (null != vdisk.getName()) ? vdisk.getName() : "", (null != vmUri) ? vmUri : "");
						logger.info(logMsg);
					}
				}
			}
		}
		return vmVDisks;
	}

	public List<VmDisk> getVmDiskListsByTargetVM(String vmUri) {
		// Matches target VM URIs exactly, case included. A disk whose target list repeats the URI
		// is added once per repetition.
		List<VmDisk> list = new ArrayList<VmDisk>();
		for (VmDisk vdisk : getVmDisks()) {
			for (String vmTargetUri : vdisk.getTargetVmUris()) {
				if (vmTargetUri.equals(vmUri)) {
					list.add(vdisk);
				}
			}
		}
		return list;
	}

	public Map<String, List<RecoveryPoint.Snapshot>> getStorageServerSnapshots() {
		// Reads snapshots from the recovery points, not from the volumes, and groups them by the
		// storage server key of their target. Snapshots without a target are skipped.
		Map<String, List<RecoveryPoint.Snapshot>> serverSnapshots = new HashMap<String, List<RecoveryPoint.Snapshot>>();
		for (RecoveryPoint rp : getRecoveryPoints()) {
			for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
				RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
				if (null == target) {
					continue;
				}
				if (serverSnapshots.containsKey(target.getStorageServerKey())) {
					serverSnapshots.get(target.getStorageServerKey()).add(snapshot);
				} else {
					List<RecoveryPoint.Snapshot> list = new ArrayList<RecoveryPoint.Snapshot>();
					list.add(snapshot);
					serverSnapshots.put(target.getStorageServerKey(), list);
				}
			}
		}
		return serverSnapshots;
	}

	public Map<String, Map<String, IscsiTarget>> getPrivateIscsiTargetsForVolumes(StorageContext sc, List<VolumeBacked> volList) {
		// Collects the private iSCSI targets of mounted snapshots into one map per storage server
		// key of the clone volume. Targets from several snapshots on the same server merge, and
		// equal target keys overwrite.
		Map<String, Map<String, IscsiTarget>> map = new HashMap<String, Map<String, IscsiTarget>>();
		for (VolumeBacked volume : volList) {
			for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(this).values()) {
				RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
				// A mount flagged removed still contributes if it lists targets; snapshots whose
				// clone volume cannot be resolved are skipped.
				if (null != mounted && !mounted.getPrivateIscsiTargets().isEmpty()) {
					StorageVolume storageVolume = snapshot.getMounted().getVolumeClone(sc);
					if (null != storageVolume) {
						String key = storageVolume.getStorageServerKey();
						Map<String, IscsiTarget> iscsiTargets = map.get(key);
						if (null == iscsiTargets) {
							iscsiTargets = new HashMap<String, IscsiTarget>();
							map.put(key, iscsiTargets);
						}
						iscsiTargets.putAll(mounted.getPrivateIscsiTargets());
					}
				}
			}
		}
		return map;
	}

	public Map<String, Collection<StorageNetInterface>> getStorageIscsiInterfacesForVolumes(StorageContext sc, List<VolumeBacked> volList) {
		// Asks the storage context for iSCSI interfaces once per storage server key. The server
		// group key comes from the first clone seen on that server, and later clones on the same
		// server reuse the cached result.
		Map<String, Collection<StorageNetInterface>> map = new HashMap<String, Collection<StorageNetInterface>>();
		for (VolumeBacked volume : volList) {
			for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(this).values()) {
				if (null != snapshot.getMounted()) {
					StorageVolume storageVolume = snapshot.getMounted().getVolumeClone(sc);
					if (null != storageVolume) {
						String key = storageVolume.getStorageServerKey();
						Collection<StorageNetInterface> coll = map.get(key);
						if (null == coll) {
							coll = sc.getStorageIscsiNetInterface(key, storageVolume.getServerGroupKey());
							map.put(key, coll);
						}
					}
				}
			}
		}
		return map;
	}

	// naming utils
	public String getTestVmName(String name) {
		// Example: for "web", existing names {web-test00} give "web-test01". The chosen name is
		// added to the vCenter's VM name set, so a second call in the same job gives "web-test02".
		String newName = name + "-test";
		Set<String> names = getLocalVCenter().getVMNames();
		return getNewName(names, newName, null);
	}

	public String getCloneVmName(String name, boolean isRemote) {
		String newName = name + "-clone";
		VCenter vcenter = (isRemote) ? getRemoteVCenter() : getLocalVCenter();
		Set<String> names = vcenter.getVMNames();
		return getNewName(names, newName, null);
	}

	public String getLdIvVmName(String name) {
		String newName = name + "-ldiv";
		// names must be unique on local and remote vCenters both
		Set<String> names = getLocalVCenter().getVMNames();
		// getNewName has already added the chosen name to the local set, so a retry after a remote
		// clash moves on to the next counter. Example: local {a-ldiv00} and remote {a-ldiv01} give
		// a-ldiv01 first, clash, then a-ldiv02.
		newName = getNewName(names, newName, null);
		Set<String> remoteNames = getRemoteVCenter().getVMNames();
		if (remoteNames.contains(newName)) {
			return getLdIvVmName(name);
		}
		// The final name is also reserved on the remote set, so later LDIV names avoid it on both
		// sides.
		remoteNames.add(newName);
		return newName;
	}

	public String getTestVAppName(String name) {
		String newName = name + "-test";
		Set<String> names = getLocalVCenter().getVAppNames();
		return getNewName(names, newName, null);
	}

	public String getCloneVAppName(String name) {
		String newName = name + "-clone";
		Set<String> names = getLocalVCenter().getVAppNames();
		return getNewName(names, newName, null);
	}

	private String getNewName(Set<String> names, String name, Integer i) {
		// The counter starts at 0 and is formatted with at least two digits: 00 to 99, then 100
		// and up. The first free name is reserved in the given set before it is returned.
		if (null == i) {
			i = 0;
		}
		String newName = name + String.format("%02d", i);
		if (!names.contains(newName)) {
			names.add(newName);
			return newName;
		} else {
			return getNewName(names, name, i + 1);
		}
	}

	public PolicySpec getPolicy() {
		return policy;
	}

	public void setPolicy(PolicySpec policy) {
		this.policy = policy;
	}

	public boolean isIADatastore() {
		// instant access of datastores only, no vmdks
		return isIA() && getVmdks().isEmpty();
	}

	public boolean isUseOriginalSubnet() {
		return useOriginalSubnet;
	}

	public void setUseOriginalSubnet(boolean useOriginalSubnet) {
		this.useOriginalSubnet = useOriginalSubnet;
	}

	public boolean isGetVmDiskId() {
		return isGetVmDiskId;
	}

	public void setGetVmDiskId(boolean isGetVmDiskId) {
		this.isGetVmDiskId = isGetVmDiskId;
	}

	public boolean isPreserveClones() {
		return isPreserveClones;
	}

	public void setPreserveClones(boolean isPreserveClones) {
		this.isPreserveClones = isPreserveClones;
	}

	public boolean isLoadEsxClusterHosts() {
		return isLoadEsxClusterHosts;
	}

	public void setLoadEsxClusterHosts(boolean isLoadEsxClusterHosts) {
		this.isLoadEsxClusterHosts = isLoadEsxClusterHosts;
	}

	public boolean isVMotionMakePermanent() {
		return isVMotionMakePermanent;
	}

	public void setVMotionMakePermanent(boolean isVMotionMakePermanent) {
		this.isVMotionMakePermanent = isVMotionMakePermanent;
	}

	public String getClonePrefix() {
		return clonePrefix;
	}

	public void setClonePrefix(String clonePrefix) {
		// A separator is appended unless one is already there. Example: "snap" becomes "snap_",
		// while "snap-" and "snap_" stay unchanged.
		this.clonePrefix = clonePrefix;
		if (!this.clonePrefix.endsWith("_") && !this.clonePrefix.endsWith("-")) {
			this.clonePrefix = this.clonePrefix + "_";
		}
	}

	public Map<String, String> getSourceQueryParameters() {
		return sourceQueryParameters;
	}

	public void addSourceQueryParameters(String name, String value) {
		sourceQueryParameters.put(name, value);
	}

	public boolean isVolumeSplitSupportedAnyTime(StorageContext sc) {
		// Every mounted snapshot's clone must be splittable at any time or need no split; a single
		// other value fails the whole check. With no mounted snapshots the result is true.
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (null != mounted) {
				StorageVolume.SplitSupport splitSupport = mounted.getVolumeClone(sc).getSplitSupported();
				if (splitSupport != StorageVolume.SplitSupport.ANY_TIME && splitSupport != StorageVolume.SplitSupport.NOT_NEEDED) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isVolumeSplitSupported(StorageContext sc) {
		// Only an explicit NONE fails here, so split support with restrictions still passes.
		// Datastore snapshots are skipped entirely while vMotion make-permanent is on.
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			if (isVMotionMakePermanent() && snapshot.isDatastoreSnapshot(this)) {
				continue; // when vmotion make permanent is enabled, do not look at split support
							// for datastore snapshot
			}
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (null != mounted) {
				StorageVolume.SplitSupport splitSupport = mounted.getVolumeClone(sc).getSplitSupported();
				if (splitSupport == StorageVolume.SplitSupport.NONE) {
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean isVolumeRevertSupportedAnyTime(StorageContext sc) {
		// Both the mounted clone and the snapshot's own storage volume must support revert
		// wherever each can be resolved. An unresolved volume is passed over rather than counted
		// as unsupported.
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			StorageVolume volumeClone = (null != mounted) ? mounted.getVolumeClone(sc) : null;
			if (null != volumeClone) {
				boolean isRevertSupported = volumeClone.isRevertSupported();
				if (!isRevertSupported) {
					return false;
				}
			}
			
			StorageVolume volume = snapshot.getStorageVolume(sc);
			if (null != volume) {
				boolean isRevertSupported = volume.isRevertSupported();
				if (!isRevertSupported) {
					return false;
				}
			}
			
		}
		return true;
	}

	// Host

	@JsonIgnore
	public Host getHost(String key) {
		// ESX hosts take precedence over other hosts that have the same key.
		Host host = getEsxHost(key);
		if (null == host) {
			host = getOtherHosts().get(key);
		}
		return host;
	}

	// Recovery lifecycle hooks
	private void unlockVfmsDs() {
		// Unlocks every VMFS group through this context; called from afterExecution while the
		// repositories still exist.
		for (VmfsGroup vmfsGroup : getVmfsGroups()) {
			vmfsGroup.unlock(this);
		}
	}

	@Override
	public void afterExecution() {
		// The parent's hook runs first, then the VMFS datastores are unlocked before the
		// repositories are dropped, because getVmfsGroups reads vmfsGroupRepository. After this
		// method, repository-backed calls need resumeExecution to run first.
		super.afterExecution();
		unlockVfmsDs();

		// Transient collaborators and per-run inputs are dropped so they are not carried into the
		// persisted state.
		messageSource = null;
		policy = null;
		sourceQueryParameters = null;

		// Each repository's contents are copied into its persisted field before the repository
		// reference is cleared. The copy must come first, or the data would be lost.
		site = siteRepository.getContext();
		siteRepository = null;

		recoverypoints = recoveryPointRepository.getContextMap();
		recoveryPointRepository = null;

		vcenters = vcenterRepository.getContextMap();
		// Only the vcenters map is kept; resumeExecution passes the cleared single vcenter field
		// together with that map.
		vcenter = null;
		vcenterRepository = null;

		vms = vmRepository.getContextMap();
		vmRepository = null;

		esxhosts = esxHostRepository.getContextMap();
		esxHostRepository = null;

		datastores = datastoreRepository.getContextMap();
		datastoreRepository = null;

		vdisks = vmdkRepository.getContextMap();
		vmdkRepository = null;

		vApps = vAppRepository.getContextMap();
		vAppRepository = null;

		networks = networkRepository.getContextMap();
		networkRepository = null;

		vmfsGroups = vmfsGroupRepository.getContextList();
		vmfsGroupRepository = null;

		rawVolumes = rawVolumeRepository.getContextMap();
		rawVolumeRepository = null;

		rawLuns = rawLunRepository.getContextMap();
		rawLunRepository = null;

		// non-persistent content
		otherHosts = null;

		// may contain dotted "." keys
		prePostSnapshotters = Util.removeDots(prePostSnapshotters);
		// Both maps go through the same key transformation that resumeExecution reverses with
		// Util.addDots.
		clusterMap = Util.removeDots(clusterMap);
	}

	@Override
	public void resumeExecution() {
		// Rebuilds each repository from the field written by afterExecution or by Jackson, pairing
		// the same fields in reverse.
		super.resumeExecution();
		siteRepository = new ContextSiteRepository(site);
		recoveryPointRepository = new ContextRecoveryPointRepository(recoverypoints);

		vcenterRepository = new ContextVCenterRepository(vcenter, vcenters);

		vmRepository = new ContextVmRepository(vms);
		esxHostRepository = new ContextEsxHostRepository(esxhosts);

		datastoreRepository = new ContextDatastoreRepository(datastores);
		vmdkRepository = new ContextVmdkRepository(vdisks);
		vAppRepository = new ContextVAppRepository(vApps);
		networkRepository = new ContextNetworkRepository(networks);
		vmfsGroupRepository = new ContextVmfsGroupRepository(vmfsGroups);
		rawVolumeRepository = new ContextRawVolumeRepository(rawVolumes);
		rawLunRepository = new ContextRawLunRepository(rawLuns);

		// revert dotted keys
		otherHosts = Util.addDots(otherHosts);

		// Reverses the key transformation applied in afterExecution to these two maps.
		prePostSnapshotters = Util.addDots(prePostSnapshotters);
		clusterMap = Util.addDots(clusterMap);
	}

	public boolean isVmScripts() {
		return isVmScripts;
	}

	public void setVmScripts(boolean isVmScripts) {
		this.isVmScripts = isVmScripts;
	}

	public void setMaxVMsForDelayedClusterRescan(Integer maxVMsForDelayedClusterRescan) {
		this.maxVMsForDelayedClusterRescan = maxVMsForDelayedClusterRescan;
	}

	public boolean isDelayedClusterRescan() {
		// Example: an IA job with a maximum of 1 or more gives true whatever the VM count. Other
		// job types with a maximum of 5 give true for up to 5 VMs and false for 6. A null maximum
		// always gives false.
		if (isIA()) {
			return null != maxVMsForDelayedClusterRescan && maxVMsForDelayedClusterRescan > 0;
		}
		return null != maxVMsForDelayedClusterRescan && maxVMsForDelayedClusterRescan >= getVMs().size();
	}

	public boolean isDelayedClusterRescanNeeded() {
		// Needed only when delayed rescan applies and some ESX host that carries LUN volumes with
		// no failed dependencies belongs to a cluster with other hosts.
		if (isDelayedClusterRescan()) {
			Map<String, List<VolumeBacked>> esxVolLists = getLunVolumeListsByEsxHost(null, true);
			for (Map.Entry<String, List<VolumeBacked>> esxVolList : esxVolLists.entrySet()) {
				EsxHost esxHost = getEsxHost(esxVolList.getKey());
				if (!esxHost.getClusterHostUris().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isUseSystemDefined() {
		return useSystemDefined;
	}

	public void setUseSystemDefined(boolean useSystemDefined) {
		this.useSystemDefined = useSystemDefined;
	}

	public boolean isLoadBalanceVdisk() {
		return isLoadBalanceVdisk;
	}

	public void setLoadBalanceVdisk(boolean isLoadBalanceVdisk) {
		this.isLoadBalanceVdisk = isLoadBalanceVdisk;
	}

	public boolean isCatalog() {
		return isCatalog;
	}

	public void setCatalog(boolean isCatalog) {
		this.isCatalog = isCatalog;
	}

	public boolean isOverwriteVDisk() {
		return isOverwriteVDisk;
	}

	public void setOverwriteVDisk(boolean isOverwriteVDisk) {
		this.isOverwriteVDisk = isOverwriteVDisk;
	}

	public Boolean isCopydatabase() {
		// A null stored value reads as false, so callers never receive null here.
		if (null != isCopydatabase) {
			return isCopydatabase;
		}
		return false;
	}

	public void setCopydatabase(Boolean isCopydatabase) {
		this.isCopydatabase = isCopydatabase;
	}
	
	public Boolean isMaskingDevOps() {
		return isMaskingDevOps;
	}

	public void setIsMaskingDevOps(Boolean isMaskingDevOps) {
		this.isMaskingDevOps = isMaskingDevOps;
	}

	public boolean isDisableStretching() {
		return disableStretching;
	}

	public void setDisableStretching(boolean disableStretching) {
		this.disableStretching = disableStretching;
	}
}
