/*
 * For the next unmounted VMFS group, finds each host's LUN-backed volumes, locks the VMFS
 * datastores on each ESX host and its cluster peers, and then maps the LUNs of every mounted
 * snapshot clone to the host and to its cluster hosts. The contexts and the status manager are set
 * by run before any helper runs, because isProxy and the mapping helpers read them. Each host that
 * maps successfully adds its catalog primary key under the volume id in catalogMappings. At the
 * end the catalog() method writes those keys into the recovery catalog, and the step reports how
 * many LUNs were mapped. Failures on one snapshot are posted and mark that snapshot as failed,
 * while the loop goes on to the rest.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.resourcelocker.ResourceLock;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryCatalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The MapLunStep class is the recovery job step/action that maps LUNs to the appropriate hosts.
 */
@Component("RECOVERY_VMWARE_mapLunStep")
@Scope("prototype")
public class MapLunStep extends VMwareNetAppJobStep {
  private static final Logger logger = LoggerFactory.getLogger(MapLunStep.class);

  /**
   * Assigned at the start of run; they stay null until run is called.
   */
  private VMwareNetAppJobContext vnajc;
  private JobsessionContext jc;
  private StorageContext sc;
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
  /**
   * Injected by Spring; used only to build the RecoveryCatalog in catalog().
   */
  @Autowired
  private CatalogFactory catalogFactory;
  /**
   * Keyed by the catalog host primary key, so a later put for the same host replaces the earlier
   * entry.
   */
  private Map<String,StorageCatalogHost> catalogHosts = new HashMap<String,StorageCatalogHost>();
  /**
   * Volume id to host primary keys mapped in this run; a key is appended for every successful host
   * mapping with no duplicate check.
   */
  private Map<String,List<String>> catalogMappings = new HashMap<String,List<String>>();

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_MAPLUN;
  }

  /**
   * Proxy mode follows the job's LDIV flag here; the proxy subclass returns true regardless.
   */
  public boolean isProxy() {
    return vnajc.isLDIV();
  }

  /**
   * Adds the localized FC name, then the iSCSI name, for the protocols the storage host supports,
   * and joins them with commas.
   */
  public String getProtocols(StorageHost storageHost) {
    List<String> protocols = new ArrayList<String>();
    if (storageHost.isFc()) {
      protocols.add(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FC));
    }
    if (storageHost.isIcsi()) {
      protocols.add(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ISSCI));
    }
    return Util.createCommaSeperatedList(protocols);
  }

  /**
   * Resolves the storage host for the volume's storage server key and server group key; if none is
   * found it warns and returns false without touching any LUN. Otherwise, for each LUN in order,
   * it brings the LUN online, logs progress and maps it. An exception stops the loop, so earlier
   * LUNs stay mapped, and the catalog bookkeeping below is skipped.
   */
  private boolean mapLun(Host host, RecoveryPoint.Snapshot.Mounted snapshot, StorageVolume volume, StorageLun[] luns) throws StorageConnectionException, StorageLunOnlineException, StorageHostLunMapException {
    StorageHost storageHost = host.getStorageHost(sc, volume.getStorageServerKey(), volume.getServerGroupKey());
    if (storageHost == null) {
      // Missing keys are printed as the text "null" so the warning still formats.
      String logMsg = String.format(
          "No storage host found for volume/lun (%s) with storage server key (%s) and server group key (%s).",
          (null != volume.getName()      ? volume.getName()             : "null"),
          (null != volume.getStorageServerKey() ? volume.getStorageServerKey() : "null"),
          (null != volume.getServerGroupKey()   ? volume.getServerGroupKey()   : "null"));
      LogUtil.jobLogWarn(logger, logMsg);
      return false;
    }

    for (StorageLun lun : luns) {
      lun.online();
      recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(
          XSBEnv.getLogLocale(), StorageMessage.get(LogMessages.INFO_STORAGE_MAPPING_LUN, lun),
          new Object[] { lun.getName(), volume.getName(), storageHost.getName(), getProtocols(storageHost),
                         host.getType(jc, vnajc), host.getName() }));
      storageHost.mapLun(lun, null);
      // The caller passes null once an earlier host has mapped, so each LUN is added to the
      // mounted snapshot only once.
      if (snapshot != null) {
        snapshot.addLun(lun);
      }
    }

    // Recorded only after every LUN on this host mapped without an exception.
    StorageCatalogHost catalogHost = storageHost.getCatalogObject();
    catalogHosts.put(catalogHost.getPrimaryKey(), catalogHost);
    List<String> hostPks = catalogMappings.get(volume.getId());
    if (hostPks == null) {
      hostPks = new ArrayList<String>();
      catalogMappings.put(volume.getId(), hostPks);
    }
    hostPks.add(catalogHost.getPrimaryKey());

    return true;
  }

  /**
   * Returns how many LUNs were mapped for one snapshot, or 0 if its dependency already failed, it
   * is not mounted or was removed, no host was found, or one of the four caught storage exceptions
   * occurred. In the last case the error is posted and the snapshot is marked failed so later
   * steps skip it.
   */
  private int mapLun(Host host, RecoveryPoint.Snapshot snapshot) {
    if (vnajc.isDependencyFailed(snapshot)) {
      return 0;
    }
    RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
    if (mounted == null || mounted.isRemoved()) {
      return 0;
    }

    StorageVolume volume = mounted.getVolumeClone(sc);
    try {
      String volumeId = snapshot.getVolumeId();
      String storageId = snapshot.getStorageId();
      List<RawLun> rawLuns = new ArrayList<RawLun>();
      StorageLun[] luns = volume.getLuns();
      List<StorageLun> targetLunList = new ArrayList<StorageLun>();

      // A lookup with a null LUN id gives all raw LUN records for the volume. If any exist, only
      // the LUNs with their own record are mapped; otherwise every LUN of the clone is. Example: a
      // clone with LUNs A, B and C where only B has a record yields targetluns = [B] and a count
      // of 1.
      rawLuns.addAll(vnajc.getRawLunById(storageId, volumeId, null)); // Fetch all the RawLuns for this snapshot
      StorageLun[] targetluns;
      if (rawLuns.size() > 0) {
        LogUtil.jobLog(logger, "Map only those LUNS that are required.");
        for (StorageLun lun: luns) {
          String lunId = lun.getId();
          String lunName = lun.getName();
          // An absent serial is logged as empty rather than "null".
          String serialNum = (null != lun.getSerial()) ? lun.getSerial() : "";
          // The list is reused for each LUN, so the previous result must be cleared before the
          // next lookup.
          rawLuns.clear();
          rawLuns.addAll(vnajc.getRawLunById(storageId, volumeId, lunId));
          if (rawLuns.size() > 0) {
            targetLunList.add(lun);
            LogUtil.jobLog(logger, "LUN (" + lunName + ") with serial# (" + serialNum + ") is required.");
          } else {
            LogUtil.jobLog(logger, "LUN (" + lunName + ") with serial# (" + serialNum + ") is not required.");
          }
        }
        targetluns = targetLunList.toArray(new StorageLun[targetLunList.size()]);
      } else {
        targetluns = luns;
      }

      boolean isMapped = false;

      if (mapLun(host, mounted, volume, targetluns)) {
        isMapped = true;
      }

      // Every cluster host gets the same LUNs; isMapped turns true after the first success and
      // from then on stops further snapshot updates.
      for (Host clusterHost : host.getClusterHosts(vnajc)) {
        if (mapLun(clusterHost, isMapped ? null : mounted, volume, targetluns )) {
          isMapped = true;
        }
      }

      // Counts LUNs, not host mappings. Nothing is counted if no host was found.
      return isMapped ? targetluns.length : 0;
    } catch (StorageConnectionException e) {
      // Each handler posts a generic map-LUN error, then one specific to the exception type, and
      // then records the failure against the snapshot.
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(), e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
      vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
    } catch (StorageLunGetException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(), e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_GETLUN, volume.getName());
      vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
    } catch (StorageHostLunMapException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(), e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_MAPLUN, e.getLunName(), e.getHostName());
      vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
    } catch (StorageLunOnlineException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(), e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_ONLINELUN, e.getLunName());
      vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
    }

    return 0;
  }

  /**
   * Takes one lock per datastore on the given host (keyed by vCenter node, host name and VMFS
   * UUID) and hands each lock to the group.
   */
  private void lockDatastores(VmfsGroup vmfsGroup, String vcenterNodeId, EsxHost esxhost, List<Datastore> datastores) {
    for (Datastore datastore : datastores) {
      ResourceLock lock = vnajc.getResourceLocker().lockMountVmfsDatastore(vcenterNodeId, esxhost.getName(), datastore.getVmfsUuid());
      vmfsGroup.addLock(lock);
    }
  }

  /**
   * Datastores come grouped by ESX host URI. Each host locks its list, and each cluster peer of
   * that host locks the same list, while a peer URI that resolves to no host is skipped. The log
   * line appears only when there is something to lock.
   */
  private void lockDatastores(VmfsGroup vmfsGroup) {
    VCenter vcenter = vnajc.getLocalVCenter();
    Map<String, List<Datastore>> esxhostDsLists = vnajc.getVmfsDatastoreListsByEsxHost(vmfsGroup, true, isProxy(), false);
    if (!esxhostDsLists.isEmpty()) {
      LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(
          XSBEnv.getLogLocale(), LogMessages.INFO_LOCK_VMFSDS));
    }
    for (Map.Entry<String, List<Datastore>> esxhostDsList : esxhostDsLists.entrySet()) {
      EsxHost esxhost = vnajc.getEsxHost(esxhostDsList.getKey());
      lockDatastores(vmfsGroup, vcenter.getNodeId(), esxhost, esxhostDsList.getValue());
      for (String clusterHostUri : esxhost.getClusterHostUris()) {
        EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
        if (clusterHost == null) continue;
        lockDatastores(vmfsGroup, vcenter.getNodeId(), clusterHost, esxhostDsList.getValue());
      }
    }
  }

  /**
   * Writes one catalog update per mapped volume, using a catalog volume with only its primary key
   * set and the host keys collected by mapLun. It does nothing when cataloging is off or nothing
   * was mapped. Any exception is swallowed, so a catalog error neither fails the step nor, since
   * this runs in a finally block, replaces an exception already leaving run.
   */
  private void catalog() {
    if (!vnajc.isCatalog()) {
      return;
    }
    
    // If no new mappings were created then don't bother copying data
    if (catalogMappings.isEmpty()) {
      return;
    }
    
    try {
      RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
      for (Map.Entry<String,List<String>> catalogMapping : catalogMappings.entrySet()) {
        StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
        catalogVolume.setPrimaryKey(catalogMapping.getKey());
        rc.updateMappedHostPks(catalogVolume, catalogMapping.getValue());
      }
    } catch (Exception ignore) {
      ;
    }
  }

  @Override
  public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
    // These assignments must come first because isProxy and every helper read the contexts.
    this.vnajc = vnajc;
    this.jc = jc;
    this.sc = StorageContext.get(jc);
    // With more than one VMFS group, and outside proxy mode or with LDIV set, status is reported
    // per group using the index of the next unmounted group; otherwise it uses this step's own ID.
    if (vnajc.getVmfsGroupCount() > 1 && (!isProxy() || vnajc.isLDIV())) {
      recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), LogMessages.INFO_STEP_MAPLUN_GROUP, statusUpdater, vnajc.getMessageSource(), Integer.valueOf(vnajc.getNextUnmountedVmfsGroupIndex()));
    } else {
      recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
    }
    // Declared outside the try so the finally block can report the count even after an exception.
    int nLuns = 0;
    try {
      VmfsGroup vmfsGroup = vnajc.getNextUnmountedVmfsGroup();
      // With no group left, the step returns early, but the finally block still runs catalog() and
      // the final status message.
      if (vmfsGroup == null) {
        return;
      }

      Map<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeLists = vnajc.getLunVolumeListsByHost(vmfsGroup, isProxy(), false);
      // The begin message and the datastore locks are issued only when some host has volumes, and
      // the locks are taken before any LUN is mapped.
      if (!hostVolumeLists.isEmpty()) {
        recoveryStepStatusMsgMgr.BeginStepStatusMessage();
        lockDatastores(vmfsGroup);

        for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeList : hostVolumeLists.entrySet()) {
          Host host = vnajc.getHost(hostVolumeList.getKey());
          for (VMwareNetAppJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
            for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(vnajc).values()) {
              nLuns += mapLun(host, snapshot);
            }
          }
        }

        // Reached only when every host loop finishes; the finally block reports the count in all
        // cases.
        recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nLuns);
      }
    } finally {
      catalog();
      recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nLuns);
    }
  }

}
