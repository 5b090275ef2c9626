/*
 * Declares the operations a storage-system provider offers the rest of the program: opening and
 * closing sessions, and querying or changing aggregates, volumes, snapshots, mirror and vault
 * relationships, LUNs and initiator groups, CIFS and NFS shares, vservers and their peers, files
 * and consistency groups. Nearly every method takes a NetappProvCtx first, so the target system
 * and any scoping travel in that argument; the interface keeps no state beyond one constant. The
 * iSCSI listings and two service-status checks take a NetappSession instead, the type
 * CreateSession returns and DestroySession accepts. No method has a body, so all behavior, errors
 * and null results come from implementations.
 */
package com.melrotra.dp.xsb.netappprovider;

import com.melrotra.dp.xsb.netappprovider.type.CondenseReq;
import com.melrotra.dp.xsb.netappprovider.type.MediascrubDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateAdd;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreationResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateFilerInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateRelocationInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateSpaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappClusterPeer;
import com.melrotra.dp.xsb.netappprovider.type.NetappConsistencyGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;
import com.melrotra.dp.xsb.netappprovider.type.NetappFiles;
import com.melrotra.dp.xsb.netappprovider.type.NetappFlexClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappIScsi;
import com.melrotra.dp.xsb.netappprovider.type.NetappJobStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;
import com.melrotra.dp.xsb.netappprovider.type.NetappQuota;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSimpleProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisStart;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorDestination;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyRuleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSyncSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorVolumeStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshotSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvault;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultQueryInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSystemOntapiVersion;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeAutosize;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCloneSplitDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeSpaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerTransitionInfo;
import com.melrotra.dp.xsb.netappprovider.type.ScrubDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.VerifyDetailInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementations must supply every method here, since none is default or static. Many signatures
 * put several parameters of one type in a row, such as paths, vserver names or two contexts, so
 * the compiler cannot catch swapped arguments; match each call to the exact parameter order
 * declared.
 */
public interface NetappProvider {

    /**
     * Interface fields are implicitly public, static and final, so this key is one compile-time
     * constant shared by all implementations. Nothing in the interface reads it, so any lookup by
     * this key happens in implementing or calling code.
     */
    public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.netappprovider.name";

    /**
     * Produces the NetappSession that the session-taking methods further down accept, namely the
     * iSCSI listings and the iSCSI and NFS status checks. The request object is the only input, so
     * everything needed to reach the system must come through it.
     */
    public NetappSession CreateSession(NetappSessionReq netappSessionReq);

    /**
     * Takes a session that CreateSession produced. The interface offers no way to ask whether a
     * session is still open, so callers must track for themselves which sessions they have already
     * passed here.
     */
    public void DestroySession(NetappSession session);

    /**
     * Node details come back as an array rather than a single record, so callers must handle any
     * number of entries.
     */
    public NetappNodeInfo[] getSystemInfo(NetappProvCtx ctx);

    /**
     * The licence subject is a free-form String, so an unexpected value can only be rejected by
     * the implementation. The vault check below instead picks its case with a primitive boolean,
     * which can never be null.
     */
    public boolean isLicensed(NetappProvCtx ctx, String state);

    public boolean isSnapvaultLicensed(NetappProvCtx ctx, boolean isSecondary);

    public NetappAggregate[] getAggregates(NetappProvCtx ctx);

    /**
     * Each summary variant differs from its full counterpart only by the extra String[] named
     * desiredAttributes. The same pairing recurs below for vservers, volumes and aggregates looked
     * up by id, name, vserver or aggregate.
     */
    public NetappAggregate[] getAggregatesSummary(NetappProvCtx ctx, String[] desiredAttributes);

    public NetappVolume[] getVolumes(NetappProvCtx ctx);

    public NetappVolume[] getVolumesSummary(NetappProvCtx ctx, String[] desiredAttributes);

    /**
     * Boxed Boolean parameters accept null as well as true and false, so each of these two filters
     * has three possible inputs. What null means is left to the implementation; the one-argument
     * overload above passes no filters at all.
     */
    public NetappVolume[] getVolumes(NetappProvCtx ctx, Boolean includeClones, Boolean includeSystem);

    /**
     * The names come back as a Set, so each name appears at most once in the result, unlike the
     * array-returning listings.
     */
    public Set<String> getVolumeNames(NetappProvCtx ctx);

    /**
     * Creation and both deletion overloads take no volume or snapshot name, so the target must be
     * identified through ctx. The second delete overload adds a primitive force flag that the
     * first lacks.
     */
    public NetappSnapshot createSnapshot(NetappProvCtx ctx);

    public boolean deleteSnapshot(NetappProvCtx ctx);

    public boolean deleteSnapshot(NetappProvCtx ctx, boolean force);

    /**
     * Listing names its volume explicitly, while single lookup accepts three separate identifiers;
     * which of them may be null is decided by the implementation.
     */
    public NetappSnapshot[] getSnapshots(NetappProvCtx ctx, String volume);

    public NetappSnapshot getSnapshotById(NetappProvCtx ctx, String snapshotId, String snapshotName, String snapshotUuid);

    public NetappSnapshotSchedule getSnapshotSchedules(NetappProvCtx ctx);

    /**
     * The start, cancel and status calls for a file restore all take only ctx, so the file and its
     * destination must come from ctx. Status is reported as a boolean rather than as a detail
     * object.
     */
    public boolean restoreSnapshotFile(NetappProvCtx ctx);

    public boolean restoreSnapshotFileCancel(NetappProvCtx ctx);

    public boolean restoreSnapshotFileStatus(NetappProvCtx ctx);

    /**
     * Returns nothing even when asynch is true, so an asynchronous restore started here gives the
     * caller no handle to follow it through this call.
     */
    public void restoreSnapshotVolume(NetappProvCtx ctx, String vol, String snapshot, String localPath, Boolean restoreFromSnapmirror, Boolean asynch);

    public boolean toggleAutomaticSnapshots(NetappProvCtx ctx, boolean enable);

    public NetappSnapmirror[] getSnapmirrors(NetappProvCtx ctx);

    /**
     * A single relationship can be found either by its source and destination path pair or, in the
     * next method, by uuid alone.
     */
    public NetappSnapmirror getSnapmirror(NetappProvCtx ctx, String srcPath, String desPath);

    public NetappSnapmirror getClusterSnapmirrorById(NetappProvCtx ctx, String uuid);

    public NetappSnapmirrorSchedule[] getSnapmirrorSchedules(NetappProvCtx ctx);

    public NetappSnapmirrorSyncSchedule[] getSnapmirrorSyncSchedules(NetappProvCtx ctx);

    public NetappSnapmirrorVolumeStatus getSnapmirrorVolumeStatus(NetappProvCtx ctx, String destination);

    /**
     * Takes two contexts, source first and destination second, because the relationship spans two
     * systems.
     */
    public NetappSnapmirror createSnapmirror(NetappProvCtx sourceCtx, NetappProvCtx destCtx, NetappSnapmirrorCreate snapmirrorCreate);

    /**
     * The context order here is destination first, then source, the reverse of createSnapmirror,
     * while the path order stays source then destination. All four are of the same types, so a
     * swapped call still compiles.
     */
    public void removeSnapmirror(NetappProvCtx destCtx, NetappProvCtx sourceCtx, String srcPath, String desPath,
                                 String transferStartTime, boolean defunct);

    /**
     * Abort, break, modify, resync and update all identify the relationship by both destination
     * path and relationship uuid; forced and clearCheckpoint are boxed, so null is a legal input.
     */
    public void abortSnapmirror(NetappProvCtx ctx, String desPath, String relationshipUuid, Boolean forced, Boolean clearCheckpoint);

    public void breakSnapmirror(NetappProvCtx ctx, String desPath, String relationshipUuid);

    /**
     * Unlike break and modify, resync returns a NetappAsyncResult, and its Boolean async flag is
     * the only asynchronous switch among these relationship operations.
     */
    public NetappAsyncResult resyncSnapmirror(NetappProvCtx ctx, String desPath, String relationshipUuid,
                                              String sPath, String sVserver, Integer maxTransferRate, Boolean async);

    /**
     * Returns the same NetappAsyncResult type as resync and update, so callers handle check
     * results through the same type.
     */
    public NetappAsyncResult checkSnapmirror(NetappProvCtx ctx, String dPath,  String uuid, String sPath);

    public void modifySnapmirror(NetappProvCtx ctx, String desPath, String relationshipUuid,
                                 String schedule, String policy, Integer maxTransferRate);

    /**
     * Promotion is addressed by snapmirror id plus vserver, while quiesce and resume in the next
     * two methods are addressed by a location string plus its vserver.
     */
    public void promoteSnapmirror(NetappProvCtx ctx, String snapmirrorId, String vserver);

    public void quiesceSnapmirror(NetappProvCtx ctx, String location, String locationVserver);

    public void resumeSnapmirror(NetappProvCtx ctx, String location, String locationVserver);

    /**
     * Takes the same leading identifiers as resync plus a snapshot name, but no async flag, and
     * still returns a NetappAsyncResult.
     */
    public NetappAsyncResult updateSnapmirror(NetappProvCtx ctx, String desPath, String relationshipUuid,
                                             String sPath, String sVserver, Integer maxTransferRate, String snapshotName);

    /**
     * The copy count is a primitive int, so it cannot be null, and any limit on its range is left
     * to the implementation.
     */
    public void updateRootVolumeLSMirrors(NetappProvCtx ctx, String rootVolumeName, int copies);

    /**
     * Contexts come source first, as in createSnapmirror. Seven String parameters in a row, then
     * the attribute array, four Booleans, the peer handle and two Integers, are all positional, so
     * a misplaced argument of the same type compiles silently.
     */
    public NetappAsyncResult restoreSnapmirror(NetappProvCtx sourceCtx, NetappProvCtx destCtx,
                                               String srcPath, String destPath,
                                               String vServerSource,
                                               String vserverDestination,
                                               String snapmirrorSnapshot,
                                               String sourceSnapshot,
                                               String destinationSnapshot,
                                               String[] attributeList,
                                               Boolean forceImmutable,
                                               Boolean isHealthy,
                                               Boolean verbose,
                                               Boolean isSync,
                                               String peerHandle,
                                               Integer minTransferRate,
                                               Integer timeoutSecs);

    public NetappIGroup[] getIGroups(NetappProvCtx ctx);

    /**
     * The protocol is passed as a plain String rather than a typed value, so validating it is left
     * to the implementation.
     */
    public boolean createIGroup(NetappProvCtx ctx, String iGroupName, String protocol);

    /**
     * No group name is passed, so the group being deleted must be identified through ctx;
     * destroyMaps is the only extra input.
     */
    public boolean deleteIGroup(NetappProvCtx ctx, boolean destroyMaps);

    /**
     * Adding, updating and removing initiators each return boolean success flags rather than
     * throwing declared exceptions, since no method here declares any checked exception.
     */
    public boolean updateIGroup(NetappProvCtx ctx, String initiator, String alias, boolean igroupAdd);

    public boolean addIGroup(NetappProvCtx ctx, String map, boolean force);

    public boolean removeIGroup(NetappProvCtx ctx, String initiator, boolean force);

    public NetappLun[] getLuns(NetappProvCtx ctx);

    /**
     * A LUN can be fetched by name here, by pk in the next method, and modifyLun accepts either a
     * name or a uuid in one String.
     */
    public NetappLun getLun(NetappProvCtx ctx, String name);

    public NetappLun getLunByPK(NetappProvCtx ctx, String pk);

    public NetappLun createLun(NetappProvCtx ctx, NetappLunCreate netappLunCreate);

    public NetappLun modifyLun(NetappProvCtx ctx, String lunNameOrUuid, NetappLunModify netappLunModify);

    /**
     * Cloning takes only ctx, so the source LUN and any clone name must come from ctx.
     */
    public boolean cloneLun(NetappProvCtx ctx);

    /**
     * Marked deprecated, so the compiler warns callers of this method.
     */
    @Deprecated
    public String getCloneState(NetappProvCtx ctx);

    /**
     * Deletion takes two primitive flags, so every caller must choose both explicitly.
     */
    public boolean deleteLun(NetappProvCtx ctx, boolean blocksAndFiles, boolean destroyMaps);

    /**
     * Mapping and unmapping are keyed by initiator; the LUN itself must come from ctx.
     */
    public boolean mapLun(NetappProvCtx ctx, String initiator, boolean drainIO);

    public boolean unmapLun(NetappProvCtx ctx, String initiator);

    /**
     * Bringing a LUN online takes a clearUponDestruction flag that the matching offline call does
     * not.
     */
    public void onlineLun(NetappProvCtx ctx, boolean clearUponDestruction);

    public void offlineLun(NetappProvCtx ctx);

    public NetappIGroup[] getLunIGroups(NetappProvCtx ctx, String path);

    public NetappCifsConfig[] getCifsConfig(NetappProvCtx ctx);

    /**
     * The two getSnapvaults overloads differ in parameters and in return type: the context-only
     * form returns NetappSnapvault[], the query form returns NetappSnapvaultStatusInfo[].
     */
    public NetappSnapvault[] getSnapvaults(NetappProvCtx ctx);

    public NetappSnapvault getSnapvaultSecondaryStatus(NetappProvCtx ctx, String sPath);

    /**
     * Takes a single query object, so all filtering for the status listing is carried by
     * queryInfo.
     */
    public NetappSnapvaultStatusInfo[] getSnapvaults(NetappProvCtx ctx, NetappSnapvaultQueryInfo queryInfo);

    public NetappSnapvaultStatusInfo getSnapvault(NetappProvCtx ctx, String sPath);

    public NetappSnapvaultSnapshotScheduleInfo[] getSnapvaultSchedules(NetappProvCtx ctx, String uuid);

    /**
     * Create, modify and resync on the secondary side each take a whole NetappSnapvaultConfig,
     * while release, delete and abort take individual path strings.
     */
    public void snapvaultSecondaryCreateRelationship(NetappProvCtx ctx, NetappSnapvaultConfig cfg);

    public void setSnapvaultPrimarySchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo info);

    public void setSnapvaultSecondarySchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo info);

    /**
     * Primary-side calls list the primary path first, while secondary-side calls list the
     * secondary path first; the paths are all Strings, so reversing them compiles.
     */
    public void snapvaultPrimaryReleaseRelationship(NetappProvCtx ctx, String pPath, String sPath, String sVserver);

    public void snapvaultSecondaryReleaseRelationship(NetappProvCtx ctx, String sPath, String pPath, String pVserver);

    public void snapvaultSecondaryDeleteRelationship(NetappProvCtx ctx, String sPath);

    public void snapvaultSecondaryModifyConfiguration(NetappProvCtx ctx, NetappSnapvaultConfig cfg);

    /**
     * maxTransferRate and sync are boxed, so null is a legal input for each.
     */
    public void snapvaultSecondaryInitiateIncrementalTransfer(NetappProvCtx ctx, String sPath, Integer maxTransferRate, Boolean sync, String snapshotName);

    public void snapvaultSecondaryResyncRelationship(NetappProvCtx ctx, NetappSnapvaultConfig cfg, Boolean sync);

    public void snapvaultPrimaryAbortTransfer(NetappProvCtx ctx, String pPath, String sPath, Boolean force);

    public void snapvaultSecondaryAbortTransfer(NetappProvCtx ctx, String sPath, String pPath, Boolean force);

    public void snapvaultPrimarySetSnapshotSchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo info);

    public void snapvaultSecondarySetSnapshotSchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo info);

    public void snapvaultPrimaryDeleteSnapshotSchedule(NetappProvCtx ctx, String pPath, String scheduleName);

    /**
     * Only the secondary schedule deletion takes an async flag; the primary form above has none.
     */
    public void snapvaultSecondaryDeleteSnapshotSchedule(NetappProvCtx ctx, String sPath, String scheduleName, Boolean async);

    public void setSnapvaultEnable(NetappProvCtx ctx);

    public void setSnapvaultAccess(NetappProvCtx ctx, String access);

    /**
     * Enable, disable and compression take the volume as a String; start and config instead take
     * NetappSisStart and NetappSisConfig objects.
     */
    public void sisEnable(NetappProvCtx ctx, String volume);

    public void sisDisable(NetappProvCtx ctx, String volume);

    public void sisSetCompression(NetappProvCtx ctx, String volume, Boolean enable);

    public void sisStart(NetappProvCtx ctx, NetappSisStart start);

    /**
     * Stopping is addressed by path, with a Boolean all that may also be null.
     */
    public void sisStop(NetappProvCtx ctx, String path, Boolean all);

    public void sisSetConfig(NetappProvCtx ctx, String path, NetappSisConfig config);

    /**
     * The reserve is a primitive int percent; the interface enforces no range, so bounds checking
     * falls to the implementation.
     */
    public void setSnapshotReserve(NetappProvCtx ctx, String volName, int percent);

    public void setSnapshotSchedule(NetappProvCtx ctx, String volName, NetappSnapshotSchedule schedule);

    /**
     * Option type and value are both free-form Strings, so their valid combinations are set by the
     * implementation.
     */
    public void snapshotSetAutodeleteOption(NetappProvCtx ctx, String volumeName, String optionType, String optionValue);

    public String getSystemName(NetappProvCtx ctx);

    public String getClusterName(NetappProvCtx ctx);

    /**
     * Returns a version object rather than a String, so callers read version parts through
     * NetappSystemOntapiVersion.
     */
    public NetappSystemOntapiVersion getSystemOntapiVersion(NetappProvCtx ctx);

    public NetappCifsShare[] getCifsShareList(NetappProvCtx ctx);

    /**
     * Every iSCSI listing returns one NetappIScsi object rather than an array, and the filtered
     * forms take one String filter each.
     */
    public NetappIScsi getIScsiSessionList(NetappSession session);

    public NetappIScsi getIScsiAdapterList(NetappSession session, String initiatorNameFilter);

    public NetappIScsi getIScsiAdapterInitiatorList(NetappSession session, String initiatorNameFilter);

    public NetappIScsi getIScsiConnectionList(NetappSession session);

    public NetappIScsi getIScsiSecurityEntry(NetappSession session, String initiatorNameFilter);

    public NetappIScsi getIScsiInitiatorList(NetappSession session);

    public NetappIScsi getIScsiInterfaceList(NetappSession session, String interfaceNameFilter);

    public NetappIScsi getIScsiPortalList(NetappSession session);

    public NetappIScsi getIScsiStatList(NetappSession session);
    /**
     * Takes three filter strings; whether null skips a filter is up to the implementation.
     */
    public NetappCifsSession[] getCifsSessionList(NetappProvCtx ctx,
            String userName,
            String ipAddress,
            String computerName) ;

    public NetappQTree[] getQTrees(NetappProvCtx ctx);

    public boolean createNfsExport(NetappProvCtx ctx, NetappNfsExport export);

    public NetappNfsExport[] getNfsExports(NetappProvCtx ctx);

    /**
     * Narrows the export listing by both path and host name.
     */
    public NetappNfsExport[] getNfsExportsForPath(NetappProvCtx ctx, String path, String hostName);

    public boolean updateNfsExport(NetappProvCtx ctx, NetappNfsExport export);

    /**
     * Takes an array of paths so several exports can go in one call; the outcome for an empty or
     * null array is left to the implementation.
     */
    public boolean deleteNfsExport(NetappProvCtx ctx, String[] paths);

    public NetappVfiler[] getVfilers(NetappProvCtx ctx);

    public NetappFlexClone[] getFlexClones(NetappProvCtx ctx);

    public NetappNetInterface[] getNetInterfaces(NetappProvCtx ctx);

    public NetappProtocol[] getNetappProtocols(NetappProvCtx ctx);

    public NetappPolicy[] getNetappPolicies(NetappProvCtx ctx);

    public NetappSnapmirrorPolicy[] getNetappSnapmirrorPolices(NetappProvCtx ctx, boolean includeIdentity);

    public NetappSnapmirrorPolicy getNetappSnapmirrorPolicy(NetappProvCtx ctx, String policy);

    /**
     * Creation returns the resulting policy, while modification reuses the same create type and
     * returns nothing.
     */
    public NetappSnapmirrorPolicy createSnapmirrorPolicy(NetappProvCtx ctx, NetappSnapmirrorPolicyCreate policy);

    /**
     * Rules are added and modified as NetappSnapmirrorPolicyRuleInfo objects but removed by a
     * String name.
     */
    public void addSnapmirrorPolicyRule(NetappProvCtx ctx, String policy, NetappSnapmirrorPolicyRuleInfo rule);

    public void deleteSnapmirrorPolicy(NetappProvCtx ctx, String policy);

    public void modifySnapmirrorPolicy(NetappProvCtx ctx, NetappSnapmirrorPolicyCreate policy);

    public void modifySnapmirrorPolicyRule(NetappProvCtx ctx, String policy, NetappSnapmirrorPolicyRuleInfo rule);

    public void removeSnapmirrorPolicyRule(NetappProvCtx ctx, String policy, String rule);

    public NetappQuota[] getQuotas(NetappProvCtx ctx);

    /**
     * Takes one peer address plus an array of addresses and a passphrase, all as Strings.
     */
    public boolean createClusterPeer(NetappProvCtx ctx, String peerAddress, String passphrase, String[] address);

    public NetappClusterPeer[] getClusterPeers(NetappProvCtx ctx);

    /**
     * No peer is named, so the peer to delete must be identified through ctx.
     */
    public boolean deleteClusterPeer(NetappProvCtx ctx);

    public NetappVserver[] getVservers(NetappProvCtx ctx);

    public NetappVserver[] getVserversSummary(NetappProvCtx ctx, String[] desiredAttributes);

    /**
     * A vserver can be found by id, by name or through a summary lookup by id; the next two
     * methods convert between its name and its id.
     */
    public NetappVserver getVserverSummaryById(NetappProvCtx ctx, String id, String[] desiredAttributes);

    public NetappVserver getVserverById(NetappProvCtx ctx, String vserverId);

    public NetappVserver getVserver(NetappProvCtx ctx, String vserverName);

    public String getVserverNameById(NetappProvCtx ctx, String vserverId);

    public String getVserverIdByName(NetappProvCtx ctx, String vserverName);

    public void startVserver(NetappProvCtx ctx, String vserverName);

    public void stopVserver(NetappProvCtx ctx, String vserverName);

    public void destroyVserver(NetappProvCtx ctx, String vserverName);

    public void renameVserver(NetappProvCtx ctx, String vserverName, String newName);

    /**
     * Creation returns the resulting vserver, while modifyVserver returns nothing.
     */
    public NetappVserver createVserver(NetappProvCtx ctx, NetappVserverCreate create);

    public void modifyVserver(NetappProvCtx ctx, NetappVserverModify modify);

    public NetappVserverPeerInfo[] getVserverPeers(NetappProvCtx ctx);

    /**
     * The filtered form takes a NetappVserverPeerInfo, the same type it returns, as its query.
     */
    public NetappVserverPeerInfo[] getVserverPeers(NetappProvCtx ctx, NetappVserverPeerInfo reqInfo);

    public NetappVserverPeerInfo getVserverPeer(NetappProvCtx ctx, String vserver, String id, String cluster);

    /**
     * Applications are passed as a List<String>; modifyVserverPeer replaces them with another List
     * in the same position.
     */
    public void createVserverPeer(NetappProvCtx ctx, String vserverName, String peerVserver, String remoteCluster, List<String> applications);

    /**
     * Delete, resume and suspend take a boxed Boolean localFirst, so null is a legal input for it.
     */
    public void deleteVserverPeer(NetappProvCtx ctx, String localVserver, String remoteVserver, Boolean localFirst);

    public void modifyVserverPeer(NetappProvCtx ctx, String localVserver, String remoteVserver, List<String> applications);

    public void acceptVserverPeer(NetappProvCtx ctx, String localVserver, String remoteVserver);

    public void rejectVserverPeer(NetappProvCtx ctx, String localVserver, String remoteVserver);

    public void resumeVserverPeer(NetappProvCtx ctx, String localVserver, String remoteVserver, Boolean localFirst);

    public void suspendVserverPeer(NetappProvCtx ctx, String localVserver, String remoteVserver, Boolean localFirst);

    /**
     * Transitions are listed per vserver and addressed singly by source and destination names,
     * both Strings.
     */
    public NetappVserverPeerTransitionInfo[] getVseverPeerTransitions(NetappProvCtx ctx, String vserver);

    public NetappVserverPeerTransitionInfo getVserverPeerTransition(NetappProvCtx ctx, String source, String destination);

    /**
     * Create and modify each pass applications as a single String, unlike vserver peers, which use
     * a List.
     */
    public NetappVserverPeerTransitionInfo createVserverPeerTransition(NetappProvCtx ctx, String source, String destination, String applications);

    public NetappVserverPeerTransitionInfo modifyVserverPeerTransition(NetappProvCtx ctx, String source, String destination, String applications);

    public void deleteVserverPeerTransition(NetappProvCtx ctx, String source, String destination);

    /**
     * Deletes transitions by application alone, with no source or destination.
     */
    public void deleteVserverPeerTransitions(NetappProvCtx ctx, String application);

    public boolean checkSpareLowAggregate(NetappProvCtx ctx, String disklist);

    /**
     * destroyVolume below takes a checkOnly flag in the same place, so both destructive calls can
     * be asked for a check only.
     */
    public void destroyAggregate(NetappProvCtx ctx, String name, String vserverName, Boolean checkOnly);

    /**
     * Takes exactly the same parameters as mirrorAggregate but returns int[] where the mirror call
     * returns String[].
     */
    public int[] preCheckMirrorAggregate(NetappProvCtx ctx, String aggregateName, Boolean ignoreRaidVerification, Boolean ignoreDiskSize, Boolean ignoreDiskTypeUsage, Boolean ignoreDiskCompatibility, String[] checkDisk, Boolean checkMirror, String clusterAggregate);

    public String[] mirrorAggregate(NetappProvCtx ctx, String aggregateName, Boolean ignoreRaidVerification, Boolean ignoreDiskSize, Boolean ignoreDiskTypeUsage, Boolean ignoreDiskCompatibility, String[] checkDisk, Boolean checkMirror, String clusterAggregate);

    public void modifyRaidTypeAggregate(NetappProvCtx ctx, String aggregateName, String cmd, String overrideDiskSize);

    /**
     * Offline takes timeout and abort options while online takes plex and sync options; all are
     * boxed, so null is legal for each.
     */
    public void offlineAggregate(NetappProvCtx ctx, String name, String mroot,  Integer rootTimeout, Boolean abortAggregate);

    public void onlineAggregate(NetappProvCtx ctx, String name, Boolean needMroot, String plexName, Boolean raidSyncFile);

    /**
     * Options come back as a Map, so each option name maps to exactly one value.
     */
    public Map<String, String> optionsListInfoAggregate(NetappProvCtx ctx, String aggregateName);

    public NetappAggregateRelocationInfo[] relocationStatusAggregate(NetappProvCtx ctx, String aggregateName);

    /**
     * Takes the aggregates both as a String[] and as a single String, plus four Boolean flags in a
     * row that compile in any order.
     */
    public void relocationAggregate(NetappProvCtx ctx, String[] aggregateNames,
                                    String destination,
                                    Boolean isInternal,
                                    Boolean isCheckOnly,
                                    Boolean isArsDest,
                                    Boolean isIgnoreMirror,
                                    String aggregateList);

    public void renameAggregate(NetappProvCtx ctx, String originalName, String newName);

    public void restrictAggregate(NetappProvCtx ctx, String name, Integer timeout, Boolean dryRun);

    public ScrubDetailInfo[] scrubListInfoAggregate(NetappProvCtx ctx, String aggregateName, Boolean dashOptionD);

    /**
     * Resume, start, stop and suspend for scrubs share one parameter list: aggregate name, id and
     * name.
     */
    public void scrubResumeAggregate(NetappProvCtx ctx, String aggregateName, String id, String name);

    public void scrubStartAggregate(NetappProvCtx ctx, String aggregateName, String id, String name);

    public void scrubStopAggregate(NetappProvCtx ctx, String aggregateName, String id, String name);

    public void scrubSuspendAggregate(NetappProvCtx ctx, String aggregateName, String id, String name);

    public void setOptionAggregate(NetappProvCtx ctx, String aggregateName, String optionName, String optionValue);

    public VerifyDetailInfo[] verifyInfoListAggregate(NetappProvCtx ctx, String aggregateName);

    public void verifyResumeAggregate(NetappProvCtx ctx, String aggregateName);

    /**
     * Among the verify calls only start takes extra inputs, a thread number and an abort flag.
     */
    public void verifyStartAggregate(NetappProvCtx ctx, String aggregateName, Integer threadNumber, Boolean isAbortAggregate);

    public void verifyStopAggregate(NetappProvCtx ctx, String aggregateName);

    public void verifySuspendAggregate(NetappProvCtx ctx, String aggregateName);

    public String getRootNameAggregate(NetappProvCtx ctx);

    public void splitAggregate(NetappProvCtx ctx, String aggregateName, String name);

    public NetappAggregateFilerInfo getFilerInfoAggregate(NetappProvCtx ctx, String aggregateName);

    public MediascrubDetailInfo[] mediascrubInfoListAggregate(NetappProvCtx ctx, String nameName);

    public NetappAggregateSpaceInfo[] getSpaceInfoListAggregate(NetappProvCtx ctx, String nameFilter);

    /**
     * Creation and disk addition both return a NetappAggregateCreationResult.
     */
    public NetappAggregateCreationResult createAggregate(NetappProvCtx ctx, NetappAggregateCreate create);

    public NetappAggregateCreationResult addDiskAggregate(NetappProvCtx ctx, NetappAggregateAdd netappAggregateAdd);

    public NetappAggregate getAggregateById(NetappProvCtx ctx, String aggregateId);

    public NetappAggregate getAggregateSummaryById(NetappProvCtx ctx, String aggregateId, String[] fields);

    public NetappAggregate getAggregate(NetappProvCtx ctx, String aggregateName);

    public NetappAggregate getAggregateSummary(NetappProvCtx ctx, String aggregateName, String[] desiredAttributes);

    public NetappAggregate[] getAggregatesByVserverId(NetappProvCtx ctx, String vserverId);

    public NetappAggregate[] getAggregatesSummaryByVserverId(NetappProvCtx ctx, String vserverId, String[] desiredAttributes);

    /**
     * Converts an aggregate id to its name; the next method converts a name to its id.
     */
    public String getNameByIdAggregate(NetappProvCtx ctx, String aggregateId);

    public String getIdByNameAggregate(NetappProvCtx ctx, String aggregateName);

    public void createVolume(NetappProvCtx ctx, NetappVolumeCreate netappVolumeCreate);

    /**
     * destroyVserveRootvolume and checkOnly are boxed, so null is a legal input for each.
     */
    public void destroyVolume(NetappProvCtx ctx, String volumeName, Boolean destroyVserveRootvolume, Boolean checkOnly);

    /**
     * Offline and restrict both take a boxed Integer for quota items.
     */
    public void offlineVolume(NetappProvCtx ctx, String volumeName, Integer destroiedQuotaItems);

    public void onlineVolume(NetappProvCtx ctx, String volumeName);

    public void renameVolume(NetappProvCtx ctx, String volume, String newName);

    public void restrictVolume(NetappProvCtx ctx, String volumeName, Integer destroyQuotaItems);

    public void volumeSetOption(NetappProvCtx ctx, String volumeName, String optionName, String optionValue);

    public void volumeSetSecurityStyle(NetappProvCtx ctx, String vserver, String securityStyle);

    /**
     * New size is passed as a String and the result is returned as a String, so size formatting is
     * set by the implementation.
     */
    public String resizeVolume(NetappProvCtx ctx, String volumename, String newSize);

    /**
     * Clone, split, split status and split stop follow one clone from creation to splitting;
     * status comes back as an array of detail records.
     */
    public void cloneVolume(NetappProvCtx ctx, NetappVolumeClone netappVolumeClone);

    public void splitCloneVolume(NetappProvCtx ctx, String cloneName);

    public NetappVolumeCloneSplitDetailInfo[] volumeCloneSplitStatus(NetappProvCtx ctx, String volumeName);

    public void volumeCloneSplitStop(NetappProvCtx ctx, String cloneName);

    public NetappVolumeSpaceInfo[] getVolumeSpaceInfos(NetappProvCtx ctx);

    public NetappVolumeSpaceInfo getVolumeSpaceInfo(NetappProvCtx ctx, String volume);

    /**
     * Setting autosize takes a NetappVolumeAutosize, the same type getVolumeAutosize returns.
     */
    public void setVolumeAutosize(NetappProvCtx ctx, String volIdOrName, NetappVolumeAutosize netappVolumeDestroyRequest);

    public NetappVolumeAutosize getVolumeAutosize(NetappProvCtx ctx, String volIdOrName);

    /**
     * The one-String form takes an id or a name, while the two-String overload further down takes
     * vserver name then volume name.
     */
    public NetappVolume getVolume(NetappProvCtx ctx, String volIdOrName);

    /**
     * Adds two boxed Boolean options to the one-String lookup; null is a legal input for each.
     */
    public NetappVolume getVolume(NetappProvCtx ctx, String volIdOrName, Boolean getProperties, Boolean refresh);

    public NetappVolume getVolumeById(NetappProvCtx ctx, String volumeId);

    public NetappVolume getVolume(NetappProvCtx ctx, String vserverName, String volumeName);

    public NetappVolume getVolumeSummaryById(NetappProvCtx ctx, String id, String[] desiredAttributes);

    public NetappVolume getVolumeSummary(NetappProvCtx ctx, String volIdOrName, String[] desiredAttributes);

    public NetappVolume[] getVolumesByVserverId(NetappProvCtx ctx, String vserverId);

    public NetappVolume[] getVolumesSummaryByVserverId(NetappProvCtx ctx, String vserverId, String[] desiredAttributes);

    public NetappVolume[] getVolumesByVserver(NetappProvCtx ctx, String vserver);

    public NetappVolume[] getVolumesSummaryByVserver(NetappProvCtx ctx, String vserver, String[] desiredAttributes);

    public NetappVolume getVserverVolumeById(NetappProvCtx ctx, String vserverId, String volumeId);

    public NetappVolume[] getVolumesByAggregate(NetappProvCtx ctx, String volumeAggregate);

    /**
     * The attribute array here plays the same role as desiredAttributes in the other summary
     * variants.
     */
    public NetappVolume[] getVolumesSummaryByAggregate(NetappProvCtx ctx, String volumeAggregate, String[] volumeNameUuidAndState);

    public String getVolumeNameById(NetappProvCtx ctx, String volumeId);

    /**
     * Takes a full NetappVolume as the change description together with the volume id.
     */
    public void modifyVolume(NetappProvCtx ctx, String volumeId, NetappVolume netappVolumeModify);

    /**
     * count is a primitive int, so it cannot be null; sort and sortDir are free-form Strings.
     */
    public NetappFiles getNetappFiles(NetappProvCtx ctx, String path, String mask, String user, String sort, String  sortDir, int count);

    public void createNetappDirectory(NetappProvCtx ctx, String fsType, String path, String name, String user, String group);

    public void deleteNetappDirectory(NetappProvCtx ctx, String fsType, String path, String name, String user);
    /**
     * Returns the whole file content as one byte array, so memory use grows with file size.
     */
    public byte[] getNetappFileContent(NetappProvCtx ctx, String fsType, String path, String name, String user, long sticky, long setuid);
     /**
      * Stat takes the file name and a mode string, where the directory calls take a name and a
      * user.
      */
     public NetappFile getNetappFileStat(NetappProvCtx ctx, String fsType, String path, String fileName, String mode);

    /**
     * This overload names the source snapshots as Strings but the target as a primitive long, and
     * returns nothing.
     */
    public void condense(NetappProvCtx ctx, String volumeName,
                         List<String> sourceSnapshots,
                         long targetSnapshot);

    /**
     * This overload takes a single request object and returns a boxed Long, which may be null.
     */
    public Long condense(NetappProvCtx ctx, CondenseReq netappApps);

    public NetappJobStatus getJobStatus(NetappProvCtx ctx, String id);

    /**
     * maxTranferRate is a boxed Integer, so null is a legal input.
     */
    public NetappSnapmirror initializeSnapmirror(NetappProvCtx ctx,
                                                 String pPath,
                                                 String destinationPath,
                                                 String pVserverName,
                                                 String vserverDestination,
                                                 Integer maxTranferRate);

    /**
     * On and off take only ctx, so what they switch must be identified through ctx.
     */
    public void snapmirrorOn(NetappProvCtx ctx);

    public void snapmirrorOff(NetappProvCtx ctx);

    public NetappSnapmirrorDestination[] getSnapmirrorDestinations(NetappProvCtx ctx, String sPath);

    public NetappSnapmirrorConnectionInfo[] getSnapmirrorConnections(NetappProvCtx ctx, String connectionName);

    /**
     * Returns a NetappSnapmirrorConnectionInfo after setting one; deletion is addressed by an
     * instance name String.
     */
    public NetappSnapmirrorConnectionInfo setSnapmirrorConnection(NetappProvCtx ctx, NetappSnapmirrorConnectionInfo info);

    public void deleteSnapmirrorConnection(NetappProvCtx ctx, String instanceName);

    public NetappSimpleProtocol[] getProtocols(NetappProvCtx ctx);

    public NetappNetaddr[] getProtocolAddresses(NetappProvCtx ctx, String address);

    public NetappCifsShare[] getCifsShares(NetappProvCtx ctx, String shareName);

    public NetappCifsShare getCifsShare(NetappProvCtx ctx, String storName, String vserver);

    /**
     * Creation and modification both take NetappCifsShareCreate and return the resulting share.
     */
    public NetappCifsShare createCifsShare(NetappProvCtx ctx, NetappCifsShareCreate share);

    public NetappCifsShare modifyCifsShare(NetappProvCtx ctx, NetappCifsShareCreate share);

    public void deleteCifsShare(NetappProvCtx ctx, String stor);

    public NetappCifsAccessControlInfo[] getCifsShareAccessControlList(NetappProvCtx ctx, String confile);

    /**
     * Access control create and modify both take NetappCifsAccessControlCreate, while deletion
     * takes confile, privilege and a primitive isUnixGroup.
     */
    public NetappCifsAccessControlInfo createCifsShareAccessControl(NetappProvCtx ctx, NetappCifsAccessControlCreate accessControl);

    public NetappCifsAccessControlInfo modifyCifsShareAccessControl(NetappProvCtx ctx, NetappCifsAccessControlCreate accessControl);

    public void deleteCifsShareAccessControl(NetappProvCtx ctx, String confile, String privilege, boolean isUnixGroup);

    /**
     * Returns a primitive long, so no null result is possible.
     */
    public long getReclaimableSnapshotSpace(NetappProvCtx ctx, String volumeType, String[] snapshots);

    public String getRootVolumeName(NetappProvCtx ctx);

    /**
     * Set, delete and get form a key-value trio over String keys, all addressed through the same
     * context.
     */
    public void setRegistryKey(NetappProvCtx context, String key, String value);

    public void deleteRegistryKey(NetappProvCtx context, String key);

    public String getRegistryKey(NetappProvCtx context, String key);

    /**
     * Service status is checked through a session, not through ctx, and returns a primitive
     * boolean.
     */
    public boolean getNetappIScsiServiceStatus(NetappSession session);

    public boolean getNetappNfsStatus(NetappSession session);

    public NetappCifsShare[] getCifsSharesForPath(NetappProvCtx ctx, String shareName, String hostName);

    /**
     * Adding and removing volumes both take a List of volume names and return the resulting group.
     */
    public NetappConsistencyGroup addVolumeToConsistencyGroup(NetappProvCtx ctx, String groupName, List<String> volumeNames);

    public NetappConsistencyGroup removeVolumeFromConsistencyGroup(NetappProvCtx ctx, String groupName, List<String> volumeNames);

    public NetappConsistencyGroup getConsistencyGroup(NetappProvCtx ctx, String groupName);

    public List<NetappConsistencyGroup> getConsistencyGroups(NetappProvCtx ctx);

    /**
     * The two-argument overload returns a List of snapshots; the three-argument overload returns
     * one snapshot named by snapShot.
     */
    public List<NetappConsistencyGroupSnapshot> getConsistencyGroupSnapshot(NetappProvCtx ctx, String groupName);

    public NetappConsistencyGroupSnapshot getConsistencyGroupSnapshot(NetappProvCtx ctx, String groupName, String snapShot);

    /**
     * The overload that follows adds a Map of attributes; both return the created snapshot.
     */
    public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx ctx, String groupName, String snapShot);

    public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx ctx,
             String groupName, String snapShot, Map<String, String> attributes);

    /**
     * Delete and restore take the snapshot object itself rather than its name.
     */
    public void deleteConsistencyGroupSnapshot(NetappProvCtx ctx, NetappConsistencyGroupSnapshot snapShot);

    public void restoreConsistencyGroupSnapshot(NetappProvCtx ctx, NetappConsistencyGroupSnapshot snapShot);

    public void deleteConsistencyGroup(NetappProvCtx ctx, String groupName);

    public NetappConsistencyGroup createConsistencyGroup(NetappProvCtx ctx, String cgName, String desc, List<String> volumes);

    /**
     * Adds a Map of attributes to the four-argument create.
     */
    public NetappConsistencyGroup createConsistencyGroup(NetappProvCtx ctx, String cgName, String desc, List<String> volumes, Map<String, String> attributes);

    /**
     * Declared as ArrayList rather than List, so every implementation must return that class, and
     * callers may rely on ArrayList methods.
     */
    public ArrayList<String> getFgAggregateNames(NetappProvCtx ctx, String vserver);
}
