package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope because run() stores per-job state in fields, including the datastore-to-host
 * map that find() reads.
 */
@Component("RECOVERY_VMWARE_MountVmfsDatastoreClusterStep")
@Scope("prototype")
public class MountVmfsDatastoreClusterStep extends VMwareNetAppJobStep {
  private static final Logger logger =
      LoggerFactory.getLogger(MountVmfsDatastoreClusterStep.class);

  /** The VMwareNetAppJobContext */
  private VMwareNetAppJobContext vnajc;

  /** The VMware Context */
  private VMwareContext vc;

  /** The recovery step status message manager */
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

  /** The map of datastores to mounted ESX hosts */
  private Map<String, Set<String>> datastoreEsxHosts;

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_MOUNTVMFSDATASTORE_CLUSTER;
  }

  /**
   * Set the status of the cluster ESX host as failed in the primary ESX host.
   *
   * @param esxHost
   *          the cluster ESX host
   */
  private void setEsxHostFailed(EsxHost esxHost) {
    if (esxHost != null) {
      //
      // Remove the host from clusterHosts of primary ESX host as the
      // operation failed for it.
      //
      EsxHost primaryHost = vnajc.getEsxHostbyClusterEsxHost(esxHost);
      if (primaryHost != null) {
        primaryHost.removeClusterHost(esxHost);
      }
    }
    vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
  }

  /**
   * Returns the list of VMFS datastores recovered to the cluster ESX hosts.
   *
   * @param esxDsLists
   *          the list of VMFS datastores for each ESX host.
   *
   * @return the cluster with the list of VMFS datastores data.
   */
  private Map<String, List<Datastore>> getVmfsDatastoreListsByClusterEsxHost(
      final Map<String, List<Datastore>> esxDsLists) {

    Map<String, List<Datastore>> clusterDsLists = new HashMap<>();
    for (Map.Entry<String, List<Datastore>> esxDsList
        : esxDsLists.entrySet()) {

      final EsxHost esxhost = vnajc.getEsxHost(esxDsList.getKey());

      for (String clusterHostUri : esxhost.getClusterHostUris()) {
        List<Datastore> datastores = clusterDsLists.get(clusterHostUri);
        if (datastores == null) {
          datastores = new ArrayList<Datastore>();
          clusterDsLists.put(clusterHostUri, datastores);
        }

        datastores.addAll(esxDsList.getValue());
      }
    }
    return clusterDsLists;
  }

  /**
   * Get datastore mounted hosts for datastores recovered to the local vCenter.
   */
  private void getDatastoreMountedHosts() {
    try {
      datastoreEsxHosts = vnajc.getLocalVCenter()
          .getVMwareVCenter(vc).getDatastoreMountedHosts();
    } catch (VMwareCreateSessionException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
          LogMessages.ERROR_MOUNTDATASTORECLUSTER_GETMOUNTEDDATASTORES,
          e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
          true, e,
          LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
      // Failure is not fatal; the task is marked PARTIAL and run() continues.
      setEsxHostFailed(null);
    } catch (VMwareGetDatastoreException e) {
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
          LogMessages.ERROR_MOUNTDATASTORECLUSTER_GETMOUNTEDDATASTORES,
          e.getClass().getSimpleName());
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
          true, e,
          LogMessages.ERROR_VMWARE_GETDATASTORE_MOUNTED_HOST);
      setEsxHostFailed(null);
    }
  }

  /**
   * Returns whether the specified datastores are mounted to the specified host
   * or not.
   *
   * @param esxHost
   *          the ESX host
   *
   * @param datastores
   *          the list of datastores
   *
   * @return true if all the datastores are mounted to the host; Otherwise
   *         false.
   */
  private boolean find(final EsxHost esxHost, final List<Datastore> datastores) {

    VMwareHost vmwareHost = esxHost.getVMwareHost(vc);
    String hostMor = vmwareHost.getMor();
    for (Datastore datastore : datastores) {
      Datastore.Mounted mounted = datastore.getMounted();
      String datastoreMor = mounted.getMor();

      Set<String> esxHosts = datastoreEsxHosts == null ? null : datastoreEsxHosts.get(datastoreMor);
      if (esxHosts == null) {
        return false;
      }

      if (!esxHosts.contains(hostMor)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Rescan the specified cluster ESX hosts for datastore VMFS storage.
   *
   * @param esxHosts
   *          the list of cluster ESX hosts
   *
   * @return the number of ESX hosts rescanned for datastore VMFS storage.
   */
  private int rescanEsxClusterHosts(final List<EsxHost> esxHosts) {

    List<AsyncRescanEsxHost> rescans = new ArrayList<>();
    String status = "Rescanning datastore VMFS storage...";
    recoveryStepStatusMsgMgr.LogStepProgressMessage(status);
    for (EsxHost esxhost : esxHosts) {
      LogUtil.jobLog(logger,
          "Rescanning datastore VMFS storage on cluster ESX host ("
              + esxhost.getName() + ").");
      AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(
          esxhost, esxhost.getVMwareHost(vc), true, true);
      rescans.add(rescan);
    }

    // All threads start before any join, so the rescans run concurrently and total time tracks the
    // slowest host.
    List<Thread> threads = new ArrayList<Thread>(rescans.size());
    for (AsyncRescanEsxHost rescan : rescans) {
      Thread thread = new Thread(rescan);
      thread.start();
      threads.add(thread);
    }

    for (Thread thread : threads) {
      try {
        // An interrupted join moves on to the next thread without waiting further for this one.
        thread.join();
      } catch (InterruptedException e) {
      }
    }
    String esxName = null;
    // Errors are reported only after every join returns, one host at a time, in input order.
    for (AsyncRescanEsxHost rescan : rescans) {
      try {
        // Set before throwException() so the catch blocks can name the failing host.
        esxName = rescan.getName();
        rescan.throwException();
      } catch (VMwareCreateSessionException e) {
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
            LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName,
            e.getClass().getSimpleName());
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
            true, e,
            LogMessages.ERROR_VMWARE_CREATESESSSION,
            e.getVCenterName());
        setEsxHostFailed(rescan.getEsxHost());
      } catch (VMwareRescanStorageException e) {
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
            LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName,
            e.getClass().getSimpleName());
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
            true, e,
            LogMessages.ERROR_VMWARE_RESCANSTORAGE, esxName);
        setEsxHostFailed(rescan.getEsxHost());
      } catch (VMwareRefreshStorageException e) {
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
            LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName,
            e.getClass().getSimpleName());
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
            true, e,
            LogMessages.ERROR_VMWARE_RESCANSTORAGE, esxName);
        setEsxHostFailed(rescan.getEsxHost());
      }
    }
    return esxHosts.size();
  }

  /**
   * Get list of VMFS datastores which are not failed in previous steps.
   *
   * @return list of not failed VMFS datastores
   */
  private List<Datastore> getNotFailedVmfsDatastores() {
    List<Datastore> vmfsDatastores = new ArrayList<Datastore>();
    for (Datastore vmfsDatastore : vnajc.getDatastores()) {
      if (!vnajc.isDependencyFailed(vmfsDatastore)) {
        vmfsDatastores.add(vmfsDatastore);
      }
    }
    return vmfsDatastores;
  }

  @Override
  public void run(final JobsessionContext jc,
      final VMwareNetAppJobContext vnajc,
      final RecoveryStatusUpdater statusUpdater) {
    this.vnajc = vnajc;
    vc = VMwareContext.get(jc);
    recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(),
        statusUpdater, vnajc.getMessageSource());

    int datastoreCount = 0;

    try {
      //
      // nothing to do without a local vCenter
      //
      if (vnajc.getLocalVCenter() == null) {
        return;
      }

      //
      // Do not rescan local ESX cluster hosts if there is no VMFS datastore
      // recovered to the local vCenter
      //
      List<Datastore> vmfsDatastores = getNotFailedVmfsDatastores();
      if (vmfsDatastores.isEmpty()) {
        return;
      }

      //
      // Get the map of ESX hosts attached to the VMFS datastores.
      //
      Map<String, List<Datastore>> esxDsLists =
          vnajc.getVmfsDatastoreListsByEsxHost(null, true, vnajc.isLDIV(),
              false);
      //
      // Map the datastores to the cluster ESX hosts.
      //
      esxDsLists = getVmfsDatastoreListsByClusterEsxHost(esxDsLists);

      //
      // Return, if there are no cluster ESX hosts for the VMFS datastores.
      //
      if (esxDsLists.isEmpty()) {
        return;
      }

      recoveryStepStatusMsgMgr.BeginStepStatusMessage();

      //
      // Get the map of datastores and mounted ESX hosts. This will be used
      // to check if cluster ESX host has mounted the datastore or not.
      //
      getDatastoreMountedHosts();

      final List<EsxHost> rescanHosts = new ArrayList<EsxHost>();
      for (Map.Entry<String, List<Datastore>> esxDsList
          : esxDsLists.entrySet()) {
        //
        // Get the ESX cluster host from the ESX host map.
        //
        final EsxHost esxHost = vnajc.getEsxHost(esxDsList.getKey());
        datastoreCount += esxDsList.getValue().size();

        //
        // Check to see whether the ESX cluster host has mounted all the
        // datastores. Add the cluster host to the list of ESX hosts to be
        // rescanned if not mounted with all the datastores.
        //
        if (!find(esxHost, esxDsList.getValue())) {
          rescanHosts.add(esxHost);
        }
      }

      //
      // report the number of not failed VMFS datastores
      //
      datastoreCount = vmfsDatastores.size();

      //
      // Rescan and wait for ESX hosts to be rescanned with the VMFS storage.
      //
      rescanEsxClusterHosts(rescanHosts);
      recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(datastoreCount);
    } finally {
      recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(datastoreCount);
    }
  }
}
