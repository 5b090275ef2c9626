/*
 * Mounts one VMFS group per run, taking the next unmounted group from the shared job context and
 * writing each datastore's mount result back into its Datastore.Mounted. run first matches
 * datastores already on each ESX host against the disk names of the recovery-point snapshots. For
 * the rest it queries each host's unresolved VMFS volumes, resignatures those whose vmfsUuid is a
 * group datastore's target uuid, and records the new datastores. A datastore still unmounted and
 * not dependency-failed fails the step; otherwise cluster hosts are rescanned in parallel threads,
 * renames are applied and the group is marked mounted, which addExtraSteps reads to decide whether
 * to queue another round.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResignature;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareUnresolvedVmfs;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareQueryUnresolvedVmfsException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRenameObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareResignatureVmfsException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 
 * Mounts a grouped set of VMware VMFS datastores. This step first looks for existing mounted datastores on the
 * ESX hosts and resignatures only the missing ones. While unmounted groups remain, the step is queued again
 * together with the LUN mapping and locating steps.
 */
@Component("mountVmfsDatastoreStep")
@Scope("prototype")
public class MountVmfsDatastoreStep extends VMwareNetAppJobStep {
  
  private static final Logger logger = LoggerFactory.getLogger(MountVmfsDatastoreStep.class);
  
  /**
   * Set by run and read by every helper and by addExtraSteps, so run must be called before any of
   * them; the prototype scope gives each queued step a new instance with its own state.
   */
  private VMwareNetAppJobContext vnajc;
  private VMwareContext vc;
  /**
   * The group handled by this run; it is also passed to the context to pick hosts, target-uuid
   * lookups and datastore lists.
   */
  private VmfsGroup vmfsGroup;
  /**
   * Built at the start of run with or without a group index; all error and progress messages go
   * through it.
   */
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
  
  /**
   * Message id for the single-group case; with more than one group, run uses the group variant
   * instead.
   */
  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_MOUNTVMFSDATASTORE;
  }

  /**
   * Returns the host's unresolved VMFS volumes keyed by vmfsUuid; if two share a uuid, the later
   * one replaces the earlier. Session or query failures post two messages and throw
   * VMwareNetAppJobException, which ends the whole step rather than only this host.
   */
  Map<String,VMwareUnresolvedVmfs> queryUnresolvedVmfs(EsxHost esxhost) {
    Map<String,VMwareUnresolvedVmfs> map = new HashMap<String,VMwareUnresolvedVmfs>();
    String logMsg = "";
    // Only used for logging; the null guard does not extend to the calls below.
    String esxHostName = null != esxhost ? esxhost.getName() : "";
    
    try {
      VMwareHost vmwareHost = esxhost.getVMwareHost(vc);
      VMwareUnresolvedVmfs unresolved[] = vmwareHost.queryUnresolvedVmfs();
      for (VMwareUnresolvedVmfs u : unresolved) {
        String vmfsUuid = u.getVmfsUuid();
        String firstExtent = u.getFirstExtentDevicePath();
        logMsg = String.format("Datastore with vmfsUuid (%s) and devicePath (%s) on ESX (%s) is unresolved and needs to be resignatured.", 
                                null != vmfsUuid ? vmfsUuid : "", null != firstExtent ? firstExtent : "", null != esxHostName ? esxHostName : "");
        logger.info(logMsg);
        // The map key is the uuid later matched against each datastore's target vmfsUuid.
        map.put(u.getVmfsUuid(), u);
      }
    } catch (VMwareCreateSessionException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_MOUNTDATASTORE_VMFSSCAN, esxhost.getName(),e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
      throw new VMwareNetAppJobException(e);
    } catch (VMwareQueryUnresolvedVmfsException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_MOUNTDATASTORE_VMFSSCAN, esxhost.getName(),e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_QUERYUNRRESOLVEDVMFS, esxhost.getName());
      throw new VMwareNetAppJobException(e);
    }
    
    return map;
  }

  /**
   * Picks, in dsList order, the unresolved volumes whose uuid equals a datastore's target
   * vmfsUuid, skipping datastores already marked dependency-failed.
   */
  VMwareUnresolvedVmfs[] getUnresolvedVmfsToResolve(final EsxHost esxhost, final List<Datastore> dsList, final Map<String,VMwareUnresolvedVmfs> unresolved) {
    List<VMwareUnresolvedVmfs> toResolve = new ArrayList<VMwareUnresolvedVmfs>();
    String logMsg = "";
    
    for (final Datastore ds : dsList) {
      if (vnajc.isDependencyFailed(ds))
        continue;
      Datastore.Target dsTarget = ds.getTarget();
      String dsTargetVmfsUuid = null != dsTarget ? dsTarget.getVmfsUuid() : "";
      String esxHostName = null != esxhost ? esxhost.getName() : "";
      
      // Datastore neither found mounted by find nor offered for resignature, so nothing on this
      // host can mount it.
      if (null == ds.getMounted() && !unresolved.containsKey(ds.getTarget().getVmfsUuid())) {
        logMsg = String.format("%s: Snapshot of datastore (%s) with target vmfsUuid (%s) on ESX (%s) is not mounted and not unresolved/marked for resignature.", recoveryStepStatusMsgMgr.getStepName(), null != ds.getName() ? ds.getName() : "", null != dsTargetVmfsUuid ? dsTargetVmfsUuid : "", null != esxHostName ? esxHostName : "");
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true,null,LogMessages.ERROR_MOUNTDATASTORE_VMFSSCAN_DATASTORE_NOTFOUNND, ds.getName());
        // Throws unless continue-on-error and the IA-datastore flag are both set; in that case the
        // task is marked PARTIAL and the loop goes on, leaving this datastore unmounted for the
        // later count check in run.
        if (! vnajc.isContinueOnError() || !vnajc.isIADatastore()) {
          logger.error(logMsg);
          throw new VMwareNetAppJobException();
        } else {
          logger.warn(logMsg);
          vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
        }
      }
      
      // Added whenever the uuid is unresolved, even if find already set a mount for this
      // datastore.
      if (unresolved.containsKey(ds.getTarget().getVmfsUuid()))
        toResolve.add(unresolved.get(ds.getTarget().getVmfsUuid()));
    }
    
    return toResolve.toArray(new VMwareUnresolvedVmfs[toResolve.size()]);
  }

  /**
   * Pairs every datastore of one host with the volumes chosen for resignature, so a failed
   * resignature can mark all of that host's datastores dependency-failed, not only those in the
   * request.
   */
  private static class UnresolvedDatastore {
    private Datastore[] ds;
    private VMwareUnresolvedVmfs[] unresolved;
    
    public UnresolvedDatastore(Datastore[] ds, VMwareUnresolvedVmfs[] unresolved) {
      this.ds = ds;
      this.unresolved = unresolved;
    }

    public Datastore[] getDatastore() {
      return ds;
    }

    public VMwareUnresolvedVmfs[] getUnresolvedVmfs() {
      return unresolved;
    }
  }
  
  /**
   * Resignatures the chosen volumes on one host and points each matching group datastore at the
   * new copy. Failures do not throw: they post messages and mark the host's datastores
   * dependency-failed, which run's second getNotFailedVmfsDatastores call then excludes.
   */
  private void resolveVmfs(EsxHost esxhost, UnresolvedDatastore toResolve) {
    
    // Built before the resignature so each result can be traced back by the original uuid, e.g. an
    // unresolved volume with uuid U maps to the group datastore whose target vmfsUuid is U.
    Map<String,Datastore> oldUuidDs = vnajc.getDatastoresByTargetVmfsUuid(vmfsGroup);
    VMwareResignature[] resignatures = null;
    String esxHostName = null != esxhost ? esxhost.getName() : "";
    
    try {
      String Status = String.format("Resignaturing VMFS datastores on ESX (%s)...", null != esxHostName ? esxHostName : "");
      String logMsg = "";
      
      recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
      
      VMwareUnresolvedVmfs[] unresolvedVMFSDSs = toResolve.getUnresolvedVmfs();
      logger.info("VMFS UUIDs to resignature:");
      if (null != unresolvedVMFSDSs && unresolvedVMFSDSs.length > 0) {
        for (VMwareUnresolvedVmfs unresolvedVMFSDS : unresolvedVMFSDSs) {
          String vmfsUuid = unresolvedVMFSDS.getVmfsUuid();
          logMsg = String.format("VMFS UUID: (%s).", null != vmfsUuid ? vmfsUuid : "");
          logger.info(logMsg);
        }
      } else {
        logger.info("None");
      }
      
      // A single call for all of this host's volumes, so one failure affects the whole batch.
      resignatures = esxhost.getVMwareHost(vc).resignatureVmfs(toResolve.getUnresolvedVmfs());
      
      logger.info("Resignatured VMFS UUIDs:");
      if (null != resignatures && resignatures.length > 0) {
        for (VMwareResignature resignature : resignatures) {
          String vmfsUuid = null != resignature.getDatastore() ? resignature.getDatastore().getVmfsUuid() : "";
          String dsName = null != resignature.getDatastore() ? resignature.getDatastore().getName() : "";
          logMsg = String.format("VMFS UUID: (%s), Name: (%s).", null != vmfsUuid ? vmfsUuid : "", null != dsName ? dsName : "");
          logger.info(logMsg);
        }
      } else {
        logger.info("None");
      }
    } catch (VMwareCreateSessionException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_MOUNTDATASTORE_RESIGNATURE, esxhost.getName(),e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
      vnajc.setDependencyFailed(toResolve.getDatastore(), new VMwareNetAppJobException(e));
    } catch (VMwareResignatureVmfsException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_MOUNTDATASTORE_RESIGNATURE, esxhost.getName(),e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RESIGNATURE, esxhost.getName());
      vnajc.setDependencyFailed(toResolve.getDatastore(), new VMwareNetAppJobException(e));
    }
    
    // Null only when a catch above ran; the failure has already been recorded.
    if (resignatures == null)
      return;
    
    for (VMwareResignature resignature : resignatures) {
    
      // Looked up by the volume's pre-resignature uuid, since the new datastore carries a fresh
      // vmfsUuid and name.
      Datastore ds = oldUuidDs.get(resignature.getUnresolvedVmfs().getVmfsUuid());
      
      Datastore.Mounted mounted = new Datastore.Mounted();
      mounted.setEsxHost(esxhost);
      VMwareDatastore vmwareds = resignature.getDatastore();
      // Registers the new datastore with the VMware context so later steps can find it through vc.
      vc.addVMwareDatastore(vmwareds);
      mounted.setVmfsUuid(vmwareds.getVmfsUuid());
      mounted.setName(vmwareds.getName());
      mounted.setMor(vmwareds.getMor());
      
      // A non-null Mounted is what mountedCount counts and what rename works on.
      ds.setMounted(mounted);
      String logMsg = String.format("%s: Datastore (%s) mounted as (%s) on ESX (%s).", recoveryStepStatusMsgMgr.getStepName(), ds.getTarget().getName(), mounted.getName(), null != esxHostName ? esxHostName : "");
      LogUtil.jobLog(logger, logMsg);
      
    }
  }
  
  /**
   * Hosts are handled one after another; a throw from the query or selection stops the loop,
   * leaving later hosts unprocessed.
   */
  private void resignature(Map<String,List<Datastore>> esxDsLists) {
    
    for (Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
      EsxHost esxhost = vnajc.getEsxHost(esxDsList.getKey());
      String esxHostName = null != esxhost ? esxhost.getName() : "";
      String logMsg = String.format("Query datastores that are not resolved on ESX (%s) that need to be resignatured.", null != esxHostName ? esxHostName : "");
      logger.info(logMsg);

      Map<String, VMwareUnresolvedVmfs> unresolved = queryUnresolvedVmfs(esxhost);
      
      // Passes the host's full datastore list, not only those matched to a volume, so a failure
      // marks them all.
      UnresolvedDatastore toResolve = 
          new UnresolvedDatastore(esxDsList.getValue().toArray(new Datastore[esxDsList.getValue().size()]), 
              getUnresolvedVmfsToResolve(esxhost, esxDsList.getValue(), unresolved));
      
      logMsg = String.format("Resolve and resignature datastores on ESX (%s).", null != esxHostName ? esxHostName : "");
      logger.info(logMsg);
      resolveVmfs(esxhost, toResolve);
    }
  }

  /**
   * Lists datastores visible on a host; any failure posts messages and throws, ending the step.
   */
  private VMwareDatastore[] getDatastoresForEsxHost(final VMwareHost vmwareHost) {
    VMwareDatastore[] ds = null;
    
    try {
      ds = vmwareHost.getDatastores();
    } catch (VMwareCreateSessionException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_MOUNTDATASTORE_GETEXISTINGDATASTORES, vmwareHost.getName(), e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
      throw new VMwareNetAppJobException(e);
    } catch (VMwareGetDatastoreException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_MOUNTDATASTORE_GETEXISTINGDATASTORES, vmwareHost.getName(), e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETDATASTORE_FOR_HOST, vmwareHost.getName());
      throw new VMwareNetAppJobException(e);
    }
    
    return ds;
  }
  
  /**
   * Marks a group datastore as mounted when a datastore already on the host uses a disk that a
   * snapshot of that datastore is mounted on. For example, a host datastore with disk names
   * [naa.A] matches a snapshot whose mounted disk names contain naa.A.
   */
  private void find(final Map<String,List<Datastore>> esxDsLists) {
    String logMsg = "";
    for (Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
      EsxHost esxhost = vnajc.getEsxHost(esxDsList.getKey());
      String esxHostName = null != esxhost ? esxhost.getName() : "";
      
      logMsg = String.format("Searching ESX (%s) for mounted datastores.", null != esxHostName ? esxHostName : "");
      logger.info(logMsg);
      
      // Throws through getDatastoresForEsxHost if the host's datastores cannot be read.
      VMwareDatastore[] vmwareDss = getDatastoresForEsxHost(esxhost.getVMwareHost(vc));
      
      for (VMwareDatastore vmwareDs : vmwareDss) {
        String diskNames[] = vmwareDs.getDiskNames();
        // Datastores without disks cannot be matched to a snapshot.
        if (diskNames.length == 0)
          continue;
        
        for (final Datastore ds : esxDsList.getValue()) {
          Map<String,RecoveryPoint.Snapshot> snapshots = ds.getSnapshots(vnajc);
          
          for (final RecoveryPoint.Snapshot snapshot : snapshots.values()) {
            
            boolean isFound = false;
            
            for (String diskName : diskNames) {
              if (!snapshot.getMounted().getDiskNames().contains(diskName)) 
                continue;
              
              Datastore.Mounted mounted = new Datastore.Mounted();
              mounted.setEsxHost(esxhost);
              vc.addVMwareDatastore(vmwareDs);
              mounted.setVmfsUuid(vmwareDs.getVmfsUuid());
              mounted.setName(vmwareDs.getName());
              mounted.setMor(vmwareDs.getMor());
              // If a later host datastore also matches, it replaces this mount.
              ds.setMounted(mounted);
              isFound = true;
              break;
            }
            
            if (isFound) {
              logMsg = String.format("Datastore (%s) with vmfsUuid (%s) is already mounted on ESX (%s).", vmwareDs.getName(), vmwareDs.getVmfsUuid(), null != esxHostName ? esxHostName : "");
              logger.info(logMsg);
              // Leaves the snapshot loop only; the remaining group datastores are still checked
              // against this host datastore.
              break;
            }
          }
        }
      }
    }
  }
  
  /**
   * Counts datastores with a Mounted set, whether from find or from resolveVmfs.
   */
  private int mountedCount(final List<Datastore> vmfsDatastores) {
    int mounted = 0;
    for (final Datastore ds : vmfsDatastores) {
      if (ds.getMounted() != null)
        mounted++;
    }
    return mounted;
  }
  
  /**
   * Walks every datastore in the job context, not just this group, renaming the mounted copy to
   * its target name. A failure marks the task PARTIAL and goes on to the next datastore instead of
   * failing the step.
   */
  private void rename() {
      String datastoreName = "";
      
      for (Datastore ds : vnajc.getDatastores()) {
        datastoreName = ds.getName();
        if (!ds.isRenameNeeded()) {
          continue;
        }
        
        // Dependency-failed datastores may have no mount to rename.
        if (vnajc.isDependencyFailed(ds))
          continue;
        
        try {
          String Status = "Renaming datastore (" + datastoreName  + ") to (" + ds.getTarget().getName() + ")";
          recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
          ds.getMounted().rename(vc, ds.getTarget().getName());
        } catch (VMwareCreateSessionException e) {
          recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_MOUNTDATASTORE_RENAME, datastoreName, ds.getTarget().getName(), e.getClass().getSimpleName());
          recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
          vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
        } catch (VMwareRenameObjectException e) {
          recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_MOUNTDATASTORE_RENAME, datastoreName, ds.getTarget().getName(), e.getClass().getSimpleName());
          recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RENAMEOBJECT, datastoreName, ds.getTarget().getName());
          vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
        }
      }
  }
  
  /**
   * Rescans storage on the group's cluster hosts in parallel, one thread per host, and fails the
   * step if any rescan reported an error.
   */
  private void rescanEsxClusterHost() {
    
    boolean isDelayedClusterRescan = vnajc.isDelayedClusterRescan();
    String logMsg = "";
    
    // The second and third arguments are opposite values of the delayed-rescan setting, so which
    // hosts are returned depends on that flag.
    List<EsxHost> clusterHosts = vnajc.getVmfsEsxHosts(false, !isDelayedClusterRescan, isDelayedClusterRescan, vnajc.isLDIV(), false, vmfsGroup, vc);
    if (clusterHosts.isEmpty()) {
      logMsg = String.format("No ESX cluster hosts found to rescan.");
      logger.info(logMsg);
      return;
    }
    
    String Status = "Rescanning VMFS storage on ESX cluster hosts...";
    recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
    List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();
    
    for (final EsxHost esxhost : clusterHosts) {
      logMsg = String.format("%s: Rescanning VMFS storage on ESX cluster host (%s).", recoveryStepStatusMsgMgr.getStepName(), null != esxhost.getName() ? esxhost.getName() : "");
      LogUtil.jobLog(logger, logMsg);
      VMwareHost host = esxhost.getVMwareHost(vc);
      // Hosts whose VMware information is not loaded get a warning and no rescan thread.
      if (null != host) {
        AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost.getVMwareHost(vc), true, true); 
        rescans.add(rescan);
      } else {
        logMsg = String.format("%s: Skip rescan VMFS storage on ESX cluster host (%s). Host information not loaded.", recoveryStepStatusMsgMgr.getStepName(), null != esxhost.getName() ? esxhost.getName() : "");
        LogUtil.jobLogWarn(logger, logMsg);
      }
    }
    
    List<Thread> threads = new ArrayList<Thread>(rescans.size());
    for (AsyncRescanEsxHost rescan : rescans) {
      Thread thread = new Thread(rescan);
      thread.start();
      threads.add(thread);
    }
    
    // Waits for all threads before reading results; an interrupted join moves on to the next
    // thread.
    for (Thread thread : threads) {
      try {
        thread.join();
      } catch(InterruptedException e) {
        // continue
      }
    }
    
    // esxName tracks the rescan being checked, so when throwException fails it names the host
    // whose rescan failed.
    String esxName = null;
    try {
      for (AsyncRescanEsxHost rescan : rescans) {
        esxName = rescan.getName();
        // Rethrows the failure the rescan recorded, if any; the first failing host, in list order,
        // stops the loop.
        rescan.throwException();
      }
    } catch (VMwareCreateSessionException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName, e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
      throw new VMwareNetAppJobException(e);
    } catch (VMwareRescanStorageException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName, e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RESCANSTORAGE, esxName);
      throw new VMwareNetAppJobException(e);
    } catch (VMwareRefreshStorageException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true,e,LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName, e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RESCANSTORAGE, esxName);
      throw new VMwareNetAppJobException(e);
    }
  }
  
  /**
   * Filtered anew on each call so datastores marked dependency-failed during resignature drop out.
   */
  private List<Datastore> getNotFailedVmfsDatastores() {
    List<Datastore> vmfsDatastores = new ArrayList<Datastore>();
    
    for (final Datastore vmfsDatastore : vmfsGroup.getDatastores(vnajc)) {
      if (!vnajc.isDependencyFailed(vmfsDatastore)) {
        vmfsDatastores.add(vmfsDatastore);
      }
    }
    
    return vmfsDatastores;
  }
    
  /**
   * Order matters: find before resignature so already mounted copies are not resignatured, and the
   * recount before the rescan so a missing mount fails the step before hosts are touched.
   */
  @Override
  public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
    
    this.vnajc = vnajc;
    this.vc = VMwareContext.get(jc);
    
    // we create the step messages manager here so as to pass the group number iff
    // there is more than one group. otherwise we use the non-group message.
    if (vnajc.getVmfsGroupCount() > 1) {
      // The group index is read before the group itself is fetched at the next block.
      recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),LogMessages.INFO_STEP_MOUNTVMFSDATASTORE_GROUP, statusUpdater, vnajc.getMessageSource(), vnajc.getNextUnmountedVmfsGroupIndex());
    } else {
      recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),getStepID(), statusUpdater, vnajc.getMessageSource());
    }
    
    try {
        
      // Inside the try so the finally message is still posted on the early returns below.
      vmfsGroup = vnajc.getNextUnmountedVmfsGroup();
      if (vmfsGroup == null)
        return;
      
      // Without a local vCenter the group is marked mounted with no VMware work, so the chain of
      // extra steps can move on.
      if (vnajc.getLocalVCenter() == null) {
        vmfsGroup.setMounted(vnajc, true);
        return;
      }
    
      List<Datastore> vmfsDatastores = getNotFailedVmfsDatastores();
      
      if (!vmfsDatastores.isEmpty()) {
        
        recoveryStepStatusMsgMgr.BeginStepStatusMessage();
        
        // Host name to that host's group datastores; both find and resignature walk this map.
        Map<String,List<Datastore>> esxDsLists = vnajc.getVmfsDatastoreListsByEsxHost(vmfsGroup, true, vnajc.isLDIV(), false);
        
        
        // find any previously mounted datastores
        if (vmfsDatastores.size() > 0)
          find(esxDsLists);
        
        // Resignaturing is only started when some datastore is still unmounted after find.
        int mountedCount = mountedCount(vmfsDatastores);
        
        if (mountedCount < vmfsDatastores.size()) {
          // resolve and resignature any remaining datastore needing to be mounted
          
          String logMsg = String.format("%s: Datastores to resignature: %d", recoveryStepStatusMsgMgr.getStepName(), esxDsLists.size());
          LogUtil.jobLog(logger, logMsg);
    
          for (List<Datastore> dl : esxDsLists.values()) {
            for (Datastore d : dl) {
              logMsg = String.format("%s: Datastore: %s volume size: %d", recoveryStepStatusMsgMgr.getStepName(), d.getName(), d.getVolumes().size());
              LogUtil.jobLog(logger, logMsg);
              
              for (Volume v : d.getVolumes()) {
                logger.info("Volume: " + v.getName() + " id: " + v.getStorageVolumeId());
              }
            }
          }
    
          resignature(esxDsLists);
        }
        
        // re-get from vnajc so this is not stale and to check for resignature failures
        vmfsDatastores = getNotFailedVmfsDatastores();
        mountedCount = mountedCount(vmfsDatastores);
        
        // resignaturing could fail for reasons we cannot account for. in that case
        // we cannot proceed and must fail the job.
        if (mountedCount < vmfsDatastores.size()) {
          
          recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_MOUNTDATASTORE_VMFSDATASTORE_MOUNTMISSING);
          // Ends the step; the group stays unmounted.
          throw new VMwareNetAppJobException();
        } 
          
        if (vmfsDatastores.size() > 0) {
          // Rescan to search for new luns and newly mounted datastores
          rescanEsxClusterHost();        
          // Runs after the rescan, so the hosts have seen the newly mounted datastores before they
          // are renamed.
          rename();
        }
        
        // Once every group is marked, hasUnmountedVmfsGroup turns false and the re-queueing stops.
        vmfsGroup.setMounted(vnajc, true);
        // Reports the count from the recheck above, not the group's total.
        recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(mountedCount);
      } else {
        // No not-failed VMFS datastores to process.
        vmfsGroup.setMounted(vnajc, true);
      }
    } finally {
      // Posted on success, early return or exception, with the count of all datastores in the job
      // context.
      recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(vnajc.getDatastores().size());
    }
  }

  /**
   * Queues another map, locate and mount cycle while groups remain unmounted, so each group gets
   * its own LUN mapping before it is mounted; returns null when none remain.
   */
  @Override
  public List<String> addExtraSteps() {
    if (vnajc.hasUnmountedVmfsGroup()) {
      List<String> steps = new ArrayList<String>();
      steps.add("mapLunStep");
      steps.add("locateLunStep");
      // The bean name from this class's Component annotation, so the next round gets a new
      // prototype instance.
      steps.add("mountVmfsDatastoreStep");
      return steps;
    } else {
      return null;
    }
  }
}
