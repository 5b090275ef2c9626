/*
 * Runs one virtual-machine backup by driving a proxy microservice and recording progress in a
 * VsphereBackupVmResult. backup() checks the inputs and the job metadata. It returns early for a
 * template whose config version has not changed, and otherwise hands off to _backup. _backup then
 * enables CBT, snapshots the VM, checks for datastore migration, downloads the config files and
 * decides between base and incremental. It builds a VMDKBackupSpec in createProxySpec, sets up the
 * result, starts and monitors the proxy task, and finally removes the snapshot. One result object
 * is changed at each stage and pushed out through the updater. BackupState holds the VM object so
 * that cleanup in backup()'s finally block can undo the snapshot work.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.ApplicationUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationCredentials;
import com.melrotra.dp.xsb.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.melrotra.dp.xsb.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.encryption.AESSimple;
import com.melrotra.dp.xsb.commons.utility.ByteConversionUtil;
import com.melrotra.dp.xsb.commons.utility.VersionUtils;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupListener;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupStatusListener;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereCBTQueryException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobCancelledException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobTerminatedException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VMDKBackupSpec;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderMicroService;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderVm;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereSiteRestClient;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.melrotra.dp.xsb.vsphereprovider.vijava.vDiskInfo;
import com.vmware.vim25.FileFault;
import com.vmware.vim25.mo.Datastore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class VMwareBackup {
   private static final Logger logger = LoggerFactory.getLogger(VMwareBackup.class);

   /**
    * Spec version given to base backups of grouped VMs in _backup. A result with a version above
    * zero makes _backup add per-disk storage paths to the spec.
    */
   private static final int BACKUP_SPEC_VERSOIN = 2;

   @Value("${vmdkbackup.log.folder}")
   private String vmdkbackupLogFolder;

   @Value("${rabbitmq.server}")
   private String rabbitmqServer;

   @Value("${rabbitmq.usessl}")
   private boolean rabbitmqUseSsl;

   @Value("${rabbitmq.port}")
   private int rabbitmqPort;

   @Value("${rabbitmq.sslport}")
   private int rabbitmqSslPort;

   @Value("${rabbitmq.user}")
   private String rabbitmqUser;

   /**
    * These settings are injected as strings. vmbackupConcurrent is parsed in _backup only when the
    * caller gives no positive concurrency. The retry interval and retry count are parsed in
    * createProxySpec, where a value that is not a number turns retries off.
    */
   @Value("${vsphere.vmbackup.fullmode}")
   private String vmbackupFullMode;

   @Value("${vsphere.vmbackup.retryinterval}")
   private String vmbackupRetryInterval;

   @Value("${vsphere.vmbackup.retrytimes}")
   private String vmbackupRetryTimes;

   @Value("${vsphere.vmbackup.concurrent}")
   private String vmbackupConcurrent;

   /**
    * Where a property is injected, its value replaces these field initializers. The initializers
    * only document the intended defaults.
    */
   @Value("${vsphere.vmbackup.status.interval.sec}")
   private int vmbackupStatusIntervalSec = 60;

   @Value("${vsphere.vmbackup.datastore.connection.timeout}")
   private Integer datastore_connection_timed_out;

   @Value("${vsphere.vmbackup.datastore.read.timeout}")
   private Integer datastore_read_timed_out;

   @Value("${vsphere.vmbackup.datastore.file.retry.interval.sec}")
   private int datastore_file_retry_interval_sec = 30;

   @Value("${vsphere.vmbackup.datastore.file.retry.count}")
   private int datastore_file_retry_count = 5;

   @Value("${vadp.keep.snapshot.on.errors}")
   private boolean keepSnapshotOnErrors = false;

   @Value("${vsphere.vmbackup.transfer.timeout.sec}")
   private int vmbackupTransferTimeout = 1800;

   /**
    * When true, needBaseBackup returns true before any other check, so every non-template VM gets
    * a base backup.
    */
   @Value("${vsphere.vmbackup.mode.base}")
   private boolean fullBackup = false;

   /**
    * Passed to addStoragePathsToSpecAndResultDest as the limit for duplicated storage paths when
    * the spec version is above zero.
    */
   @Value("${vsphere.vmbackup.storagepath.duplicated.limit}")
   private int storagepathDuplicatedLimit = 20;

   /**
    * Used twice: by createSnapshot when the snapshot is taken, and by BackupState.cleanup in
    * backup()'s finally block.
    */
   @Value("${vsphere.vmbackup.disk.consolidation.beforesnap}")
   private boolean consolidateBeforeSnap = false;

   /**
    * Passed to removeSnapshot in completeBackup, which decides whether consolidation runs after
    * the snapshot is removed.
    */
   @Value("${vsphere.vmbackup.disk.consolidation.aftersnap}")
   private boolean consolidateAfterSnap = false;

   /**
    * Forwarded unchanged to updateVsnapShares when backup() first prepares the vsnap shares.
    */
   @Value("${vsphere.vmbackup.use1016proxyselection}")
   boolean use1016proxyselection = false;

   /**
    * Forwarded to vmObj.updateProxySpec while the disk and file parts of the spec are built.
    */
   @Value("${vsphere.vmbackup.vcenter.resolveip}")
   private boolean isResolveVcenterHost = true;

   /**
    * Chooses the kind of status listener that common.createListener makes in performBackup. The
    * listener's type is then copied into the spec so the proxy reports back the same way.
    */
   @Value("${vadp.statusupdateprotocol}")
   private String statusUpdateProtocol = "rest";

   @Autowired
   private VsphereProviderVm vmProvider;

   @Autowired
   VsphereSiteRestClient siteRestClient;

   @Autowired
   private VMwareCommon common;

   @Autowired
   private VsphereProviderMicroService vadpMicroService;

   @Autowired
   VMBackupListener backupListener;

   /**
    * Static, so every instance shares it. It makes each RabbitMQ channel name unique even when two
    * specs are built in the same millisecond.
    */
   private static AtomicLong sequenceNumber = new AtomicLong();

   private ObjectMapper mapper;

   @Autowired
   private ApplicationUtils applicationHelperUtils;

   @PostConstruct
   public void init() {
      mapper = new ObjectMapper();
      // Lets a JSON payload with extra fields deserialize instead of failing on properties the
      // target class does not declare.
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
   }

   /**
    * Starts a result in the running/START state, with source and destination both set to the same
    * vCenter and VM. The destination fields are later overwritten from the spec or the previous
    * backup. The observer gets the start time in whole seconds: a start of 12345 ms is reported as
    * 12.
    */
   VsphereBackupVmResult createAndInitializeBackupResult(VsphereClient vClient,
         String vmId, ResourceSummaryObserver vmSummaryObserver, String vmKey) {
      VsphereBackupVmResult result = new VsphereBackupVmResult();
      result.setStartTime(System.currentTimeMillis());
      result.setPercentage(0);
      result.setStatus("running");
      result.setState(VsphereBackupVmResult.State.START);

      result.setSource(new VsphereBackupVmResult.Source());
      result.getSource().setServer(vClient.getHostname());
      result.getSource().setServerId(vClient.getVsphereId());
      result.getSource().setVmId(vmId);

      result.setDestination(new VsphereBackupVmResult.Destination());
      result.getDestination().setVmId(vmId);
      result.getDestination().setServer(vClient.getHostname());
      result.getDestination().setServerId(vClient.getVsphereId());

      if (vmSummaryObserver != null) {
         vmSummaryObserver.updateResourceSummaryInfo(vmKey,
               JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_START_TIME,
               result.getStartTime() / 1000L);
      }

      return result;
   }

   /**
    * Builds the result for a template that has not changed by reusing the previous result object
    * itself, so the caller's previousBackup is changed and returned. All byte counters are zeroed
    * because no data moves. The timing comes from the new run. The VM identity in the destination
    * comes from the current source, and the vmx/vmxf paths stay those of the earlier backup, for
    * both the live and the backup fields.
    */
   private VsphereBackupVmResult computeTemplateBackupResultWithNoChanges(VsphereBackupVmResult previousBackup,
   VsphereBackupVmResult backupResult) {
      VsphereBackupVmResult result = previousBackup;

      result.setStartTime(backupResult.getStartTime());
      long end = System.currentTimeMillis();
      result.setEndTime(end);

      result.setTransferDuration(end - backupResult.getStartTime());
      result.setChangedBytes(0L);
      result.setProcessedBytes(0L);
      result.setFullBackup(false);

      for (VsphereBackupDisk disk : previousBackup.getDisks()) {
         disk.setChangedBytes(0L);
         disk.setProcessedBytes(0L);
      }

      VsphereBackupVmResult.Destination dest = result.getDestination();
      dest.setDatacenterMoId(backupResult.getSource().getDatacenterMoId());
      dest.setServerId(backupResult.getDestination().getServerId());
      dest.setVmId(backupResult.getDestination().getVmId());
      dest.setVmMor(backupResult.getSource().getVmMoId());
      dest.setVmName(backupResult.getSource().getVmName());
      dest.setVmx(previousBackup.getDestination().getVmx());
      dest.setVmxBackup(dest.getVmx());
      dest.setVmxf(previousBackup.getDestination().getVmxf());
      dest.setVmxfBackup(dest.getVmxf());

      return result;
   }

   /**
    * Public entry point for one VM. Setup and the template shortcut run before the try block. Any
    * failure after that is converted and rethrown with a final status, and BackupState.cleanup
    * always runs once the try block has been entered.
    */
   public VsphereBackupVmResult backup(long jobSessionId, String userSessionId, VsphereClient vClient, String vmId,
         VsphereBackupVmResult previousBackup, JSONObject candidate, Map<String, String> datastoreNfsInfo,
         Map<String, List<String>> datastoreNfsInfos, Map<String, String> storageInfo, int _options, int concurrent,
         int snapshotRetries, boolean fallbackToUnquiescedSnapshot, String snapshotName,
         List<String> excludedDisks, VsphereBackupVmUpdater updater,
         String policyName, String vmGroupId, boolean isVmc, ResourceSummaryObserver vmSummaryObserver, String vmKey, String vmInstanceUuid,
         String vmName, int nfsVersion, String storageProxyIp, com.melrotra.dp.xsb.serviceprovider.common.storage.Storage storage) {
      // These checks run only when the JVM has assertions enabled. Without them, a null client or
      // empty ids are caught later, if at all.
      assert vClient != null;
      assert vmId != null && !vmId.isEmpty();
      assert vmKey != null && !vmKey.isEmpty();
      if (previousBackup != null)
         assert previousBackup.getStatus().equals("complete");
      assert updater != null;
      
      // Created before any vSphere work so that the finally block always has a state to clean up,
      // even when _backup fails early.
      VMwareCommon.BackupState backupState = new VMwareCommon.BackupState(common.isKeepSnapshotOnErrors());

      Options options = new Options(_options);

      VsphereBackupVmResult backupResult = createAndInitializeBackupResult(vClient, vmId, vmSummaryObserver, vmKey);

      VirtualMachineObj vmObj = new VirtualMachineObj(vmProvider, vClient,
            vmId, vmInstanceUuid, excludedDisks, jobSessionId);
      common.setVirtualMachineObjTimeouts(vmObj);
      // Matches the live VM's name and unique id against the job's expectations before anything is
      // changed on the VM.
      updater.verifyVMMetadata(vmObj.getName(), vmObj.getUniqueId());
      backupState.vmObj = vmObj;
      
      //create vsnap shares at this location
      vadpMicroService.updateVsnapShares(candidate, updater,
          String.valueOf(jobSessionId), vmObj.getName(), vmObj.getMor(), use1016proxyselection);

      // A template cannot change between runs unless its config version changes. When the version
      // equals the previous one, the old result is reused with zero changed bytes and no snapshot
      // is taken.
      if (vmObj.isTemplate() && previousBackup != null) {
         String name  = vmObj.getName();
         String configVer = vmObj.getConfigVersion();
         String prevConfigVer = previousBackup.getSource().getConfigVersion();
         logger.info(String.format("VM Template (%s), Current config version (%s), Previous config version (%s)",
               name, configVer, prevConfigVer));
         if (configVer.equals(prevConfigVer)) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                  LogMessages.VM_TEMPLATE_CHANGED_SINCE_LAST, name);
            VsphereBackupVmResult.Source source = backupResult.getSource();
            source.setVmMoId(vmObj.getMor());
            source.setVmName(vmObj.getName());
            source.setDatacenterMoId(vmObj.getDatacenter().getMOR().getVal());
            // fill in the storageVolumeKey where the previous backup lacks it
            List<VsphereBackupDisk> disks = previousBackup.getDisks();
            // Older results may lack a storageVolumeKey. It is filled from storageInfo by the
            // datastore name parsed from the disk's source path, and stays null when that name is
            // not in the map.
            for (VsphereBackupDisk disk : disks) {
                if (disk.getStorageVolumeKey() == null) {
                    DatastorePath dstDatastorePath;
                    dstDatastorePath = new DatastorePath(disk.getSourcePath());
                    if (dstDatastorePath.getDatastoreName() != null) {
                        disk.setStorageVolumeKey(storageInfo.get(dstDatastorePath.getDatastoreName()));
                   }
                }
            }
            // Returns before the try block, so BackupState.cleanup does not run on this path.
            // Nothing has been created on the VM that would need it.
            return computeTemplateBackupResultWithNoChanges(previousBackup, backupResult);
         }
      }

      // Runs only on the full backup path; an unchanged template has already returned.
      vmObj.validateVersion();
      
      //set groupid here
      logger.info("Vm "+vmObj.getName()+ "value of GroupId :: "+vmGroupId);
      vmObj.setGroupId(vmGroupId);
      
      // save vm info in backup result output data
      updater.updateStatus(backupResult);

      try {
         return _backup(jobSessionId, userSessionId, backupState, backupResult, vmObj,
               vClient, null, previousBackup, candidate, datastoreNfsInfo,datastoreNfsInfos, storageInfo, options,
               concurrent, snapshotRetries, fallbackToUnquiescedSnapshot, updater, policyName, vmGroupId, isVmc,
               vmSummaryObserver, vmKey, nfsVersion, storageProxyIp, storage);
      } catch (Exception e) {
         // Logs the message when there is one. Otherwise the exception itself is logged, so a null
         // message still leaves a trace.
         Object err = (e.getMessage() != null) ? e.getMessage() : e;
         logger.info("Problem in backup: ", err);
         XSBException converted = common.convertException(e);
         backupResult.setEndTime(System.currentTimeMillis());

         if (vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_END_TIME, backupResult.getEndTime()/1000);
            vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_ELASPED_TIME, (backupResult.getEndTime() - backupResult.getStartTime())/1000);
         }

         // The converted exception type picks the VM status. Cancellation gives "cancelled",
         // termination gives "terminated", and anything else gives "failed".
         if (converted instanceof VsphereJobCancelledException) {
            backupResult.setStatus("cancelled");
         } else if (converted instanceof VsphereJobTerminatedException) {
            backupResult.setStatus("terminated");
         } else {
            backupResult.setStatus("failed");
         }
         // Disks still running take the VM's final status. Disks that never started become
         // "cancelled". Disks that already completed keep "complete".
         for (VsphereBackupDisk disk : backupResult.getDisks()) {
            String diskStatus = disk.getStatus();
            if ("running".equals(diskStatus)) {
               disk.setStatus(backupResult.getStatus());
            } else if ("pending".equals(diskStatus)) {
               disk.setStatus("cancelled");
            }
         }
         // Only cancelled or terminated results are pushed from here. For a failed result the
         // status is left to whoever handles the rethrown exception.
         if (!backupResult.getStatus().equals("failed")) {
            updater.updateStatus(backupResult);
         }
         throw converted;
      } finally {
         backupState.cleanup(this.consolidateBeforeSnap, updater);
      }
   }

   /**
    * Sends the spec to the proxy chosen in candidate, along with the vCenter session id and the
    * DNS servers. The candidate object is returned unchanged.
    */
   private JSONObject startBackup(VsphereClient vClient, VMDKBackupSpec spec, Options options,
                         VMwareCommon.BackupState backupState, VsphereBackupVmUpdater updater, JSONObject candidate) throws Exception {
      vadpMicroService.startTask(candidate, spec, vClient.getSessionId(), updater, common.getDnsServers());
      return candidate;
   }

   /**
    * Logs throughput per disk and for the whole VM, but only when bytes were processed and every
    * disk is complete. Speed is bytes times 1000 divided by milliseconds, which gives bytes per
    * second. For example, 2,000,000 bytes over 4000 ms logs about 500,000 bytes/s.
    */
   private void logDiskStatistics(VsphereBackupVmResult backupResult) {
      long bytesProcessed = backupResult.getProcessedBytes();
      if (bytesProcessed <= 0) {
         return;
      }
      // statistics are only logged when all disks completed
      for (VsphereBackupDisk disk : backupResult.getDisks()) {
         if (!disk.getStatus().equals("complete")) {
            logger.info(LogUtil.getMessage(null, LogMessages.DISK_BACKED_SKIP_LOGGING_DISK_STATISTICS, disk.getSourcePath()));
            return;
         }
      }
      String vmName = backupResult.getSource().getVmName();
      int numDisk = 0;
      // numDisk counts every disk, including those skipped for having no processed bytes. The VM
      // summary therefore reports the full disk count.
      for (VsphereBackupDisk disk : backupResult.getDisks()) {
         ++numDisk;
         if (disk.getProcessedBytes() <= 0) {
            continue;
         }
         if (disk.getTransferDuration() > 0) {
            LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                           LogMessages.VADP_FMT_DISK_STATUS_WITH_SPEED_MSG.toString(),
                           ByteConversionUtil.byteToSize(disk.getProcessedBytes(), 2),
                           ByteConversionUtil.formatDuration(disk.getTransferDuration()),
                           disk.getSourcePath(), vmName,
                           ByteConversionUtil.byteToSize(disk.getProcessedBytes() * 1000 / disk.getTransferDuration(), 2),
                           disk.getSrcTransportMode());
         } else {
            LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                           LogMessages.VADP_FMT_DISK_STATUS_MSG.toString(),
                           ByteConversionUtil.byteToSize(disk.getProcessedBytes(), 2),
                           disk.getSourcePath(), vmName,
                           disk.getSrcTransportMode());
         }
      }
      if (backupResult.getTransferDuration() > 0) {
         LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                        LogMessages.VADP_FMT_VM_STATUS_MSG.toString(),
                        ByteConversionUtil.byteToSize(bytesProcessed, 2),
                        ByteConversionUtil.formatDuration(backupResult.getTransferDuration()),
                        numDisk, vmName,
                        ByteConversionUtil.byteToSize(bytesProcessed * 1000 / backupResult.getTransferDuration(), 2));
      }

   }

   /**
    * Copies the caller's NFS maps into the working maps, and copies each host list, so that later
    * migration changes never touch the caller's data. The returned names come only from the keys
    * of datastoreNfsInfos.
    */
   private Set<String> populateDsInfo(Map<String,String> nfsInfo, Map<String, List<String>> nfsInfos,
                                      Map<String,String> datastoreNfsInfo, Map<String, List<String>> datastoreNfsInfos) {

      Set<String> dsNames = new HashSet<String>();
      for (Map.Entry<String, String> entry : datastoreNfsInfo.entrySet()){
         nfsInfo.put(entry.getKey(), entry.getValue());
      }
      for (Map.Entry<String, List<String>> entry : datastoreNfsInfos.entrySet()) {
         List<String> hosts = new ArrayList<>(entry.getValue());
         nfsInfos.put(entry.getKey(), hosts);
         dsNames.add(entry.getKey());
      }
      return dsNames;
   }

   /**
    * Compares the datastores the VM uses now with those in the NFS maps. Any new datastore is
    * given the NFS info of the first map entry, which is arbitrary in HashMap order when there are
    * several. Datastores no longer used are only logged. Example: map keys {A,B} and live {B,C}
    * give C A's or B's info, and A is logged.
    */
   private void updateDatastoresIfMigrated(Map<String,String> nfsInfo, Map<String,List<String>> nfsInfos,
                                           Set<String> vmDatastoreNames, String vmGroupId) {

      // Without a VM group the NFS info is tied to specific datastores, so no default exists to
      // give a newly used datastore.
      if (vmGroupId == null) {
         logger.info(String.format("unable to detect storage migration for non-vmgrouping backups"));
         return;
      }

      // keySet is a live view of nfsInfos. Both differences are copied into new sets before the
      // puts below, so adding datastores cannot change them mid-loop.
      Set<String> nfsDatastoreNames = nfsInfos.keySet();
      Set<String> nfsDatastoreNamesToRemove = new HashSet<String>(nfsDatastoreNames);
      nfsDatastoreNamesToRemove.removeAll(vmDatastoreNames);
      Set<String> vmDatastoreNamesToAdd = new HashSet<String>(vmDatastoreNames);
      vmDatastoreNamesToAdd.removeAll(nfsDatastoreNames);

      // nfsInfos is expected to be non-empty here
      List<String> nfsHostsAndPath = nfsInfos.values().iterator().next();
      String nfsHostAndPath = nfsInfo.values().iterator().next();
      if (!vmDatastoreNamesToAdd.isEmpty()) {
         for (String dsName : vmDatastoreNamesToAdd) {
            // add this new datastore using vm group default nfs info
            nfsInfos.put(dsName, nfsHostsAndPath);
            nfsInfo.put(dsName, nfsHostAndPath);
            logger.info(String.format("datastore %s added to nfsInfos due to storage migration or disk added", dsName));
         }
      }
      if (!nfsDatastoreNamesToRemove.isEmpty()) {
         for (String dsName : nfsDatastoreNamesToRemove) {
            // list removed datastores
            logger.info(String.format("datastore %s is no longer used due to storage migration or disk removed", dsName));
         }
      }
   }


   /**
    * A template cannot be snapshotted, so its disks are read directly. A normal VM is snapshotted
    * first, with optional quiescing and fallback, and its disks are then taken from the snapshot.
    * In both cases the disk info is written into the result and pushed out.
    */
   private void createSnapshot(VirtualMachineObj vmObj, int snapshotRetries,
                                Options options, VsphereBackupVmResult backupResult,
                                boolean fallbackToUnquiescedSnapshot,
                                VsphereBackupVmUpdater updater, String policyName) throws Exception {
      Map<String, vDiskInfo> vDisks;
      logger.info("creating vm snapshot for vm " + vmObj.getName());
      if (vmObj.isTemplate()) {
         vDisks = vmObj.getDisks(true);
      } else {
            vmObj.createSnapshot(snapshotRetries,
                                    options.isQuiesce(),
                                    fallbackToUnquiescedSnapshot,
                                    policyName, updater,
                                    this.consolidateBeforeSnap);
            backupResult.setState(VsphereBackupVmResult.State.SNAPSHOT_CREATED);
            backupResult.setSnapshotTime(System.currentTimeMillis());

            vDisks = vmObj.getSnapshotDisks(true);
      }
      common.setDiskSourceInfo(backupResult, vDisks);
      updater.updateStatus(backupResult);
   }

   /**
    * Downloads the vmx, vmxf and nvram contents in that order. This runs after the snapshot, so
    * the files match the captured state.
    */
   private void downloadConfigFiles(VirtualMachineObj vmObj) {
      vmObj.downloadVmxContent();
      vmObj.downloadVmxfContent();
      vmObj.downloadNvramContent();
   }

   /**
    * Templates are always base backups. Other VMs are incremental only when needBaseBackup accepts
    * the previous result and the CBT state. For a base backup each disk's changed bytes are
    * estimated: the full size for templates and NFS datastores, otherwise the used size from a CBT
    * query. The VM total becomes the allocated size.
    */
   private boolean determineBaseBackup(VirtualMachineObj vmObj, VsphereClient vClient,
         String vmName, VsphereBackupVmResult previousBackup,
         VsphereBackupVmResult backupResult, String vmId,
         VsphereBackupVmUpdater updater,
         VsphereProvider.enableCBTResult cbt) {
      boolean baseBackup = true;
      if (!vmObj.isTemplate() &&
             !needBaseBackup(vClient, vmId,
                             vmObj.getMor(), vmName, cbt, previousBackup)) {
         LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INCREMENTAL_BACKUP_VM, vmName);
         baseBackup = false;
      }
      logger.info(String.format("VM (%s), mor (%s), backup type (%s)",
            vmName, vmObj.getMor(), baseBackup? "Base" : "Incremental"));

      backupResult.setFullBackup(baseBackup);
      if (baseBackup) {
         for (VsphereBackupDisk disk : backupResult.getDisks()) {
            String dsName = DatastorePath.getDatastoreName(disk.getSourcePath());
            long changedBytes;
            if (vmObj.isTemplate() || vmObj.isNfsDatastore(dsName)) {
               changedBytes = disk.getTotalBytes();
            } else {
               try {
                  changedBytes = vmObj.getDiskUsedSize(disk.getSourceDeviceKey(),
                        disk.getTotalBytes());
               } catch (VsphereCBTQueryException e) {
                  // A CBT query that fails with a FileFault cause that has a message falls back to
                  // the disk's full size. Any other cause is rethrown and fails the backup.
                  Throwable cause = e.getCause();
                  if (cause.getMessage() != null) {
                     if (cause instanceof FileFault) {
                        changedBytes = disk.getTotalBytes();
                     } else {
                        throw e;
                     }
                  } else {
                     throw e;
                  }
               }
            }
            disk.setChangedBytes(changedBytes);
         }
         backupResult.setChangedBytes(vmObj.getAllocatedSize());
      }

      updater.updateStatus(backupResult);

      return baseBackup;
   }

   /**
    * Resets progress, marks every disk pending, and then sets each disk from the spec by its
    * source UUID. The VM's changed bytes become the sum over the spec disks: disks of 10 MB and 30
    * MB give 40 MB. When the spec has a storage section, destination and storage paths come from
    * it.
    */
   private void prepareBackupResult(VMDKBackupSpec spec, VsphereBackupVmResult.Destination resultDest, VsphereBackupVmResult previousBackup,
         VsphereBackupVmResult backupResult, VsphereBackupVmUpdater updater, Map<String, String> storageInfo,
         ResourceSummaryObserver vmSummaryObserver, String vmKey) {
      backupResult.setPercentage(0);
      backupResult.setProcessedBytes(0L);
      backupResult.setTransferDuration(0L);

      Map<String, VsphereBackupDisk> resultDisks = new HashMap<String, VsphereBackupDisk>();
      for (VsphereBackupDisk resultDisk : backupResult.getDisks()) {
         resultDisk.setProcessedBytes(0L);
         resultDisk.setStatus("pending");
         resultDisks.put(resultDisk.getSourceUuid(), resultDisk);
      }

      long totalChangedBytes = 0;
      for (VMDKBackupSpec.Disk disk : spec.getDisks()) {
         VsphereBackupDisk resultDisk = resultDisks.get(disk.getSourceUuid());
         resultDisk.setDestinationPath(disk.getSourcePath());
         resultDisk.setDestinationUuid(disk.getSourceUuid());
         resultDisk.setChangedBytes(disk.getChangedBytes());

         DatastorePath dstDatastorePath;
         dstDatastorePath = new DatastorePath(disk.getSourcePath());
         if (dstDatastorePath.getDatastoreName() != null) {
              resultDisk.setStorageVolumeKey(storageInfo.get(dstDatastorePath.getDatastoreName()));
         }
         totalChangedBytes += disk.getChangedBytes();
         if (spec.getStorage() != null) {
            resultDisk.setDestinationPath(disk.getDestinationPath());
            resultDisk.setStoragePath(disk.getStoragePath());
         }
      }
      backupResult.setChangedBytes(totalChangedBytes);

      // Keeps the previous destination VM id so the new result continues the same chain, and
      // points both the live and the backup vmx/vmxf paths at the spec's paths.
      if (previousBackup != null) {
         VsphereBackupVmResult.Destination preDest = previousBackup.getDestination();
         if (preDest != null) {
            resultDest.setVmId(preDest.getVmId());
            resultDest.setVmx(spec.getVmxPath());
            resultDest.setVmxf(spec.getVmxfPath());
            resultDest.setVmxBackup(spec.getVmxPath());
            resultDest.setVmxfBackup(spec.getVmxfPath());
         }
      }

      if (spec.getStorage() != null) {
         Set<String> diskStoragePathInUse = new HashSet<String>();
         // in case of previous backup result's storage path is List, convert to set
         if (previousBackup != null) {
            boolean done = true;
            Object prevDiskStoragePathInUseObj = previousBackup.getStorage() != null
                  ? previousBackup.getStorage().get("diskStoragePathInUse") : null;
            try {
               @SuppressWarnings("unchecked")
               Set<String> prevDiskStoragePathInUse = (Set<String>) prevDiskStoragePathInUseObj;
               if (prevDiskStoragePathInUse != null) {
                  diskStoragePathInUse = prevDiskStoragePathInUse;
               }
            } catch (ClassCastException e) {
               done = false;
            }
            if (!done) {
               @SuppressWarnings("unchecked")
               List<String> prevDiskStoragePathInUse = (List<String>) prevDiskStoragePathInUseObj;
               diskStoragePathInUse = new  HashSet<String>(prevDiskStoragePathInUse);
            }
         }

         Map<String,Object> storage = new HashMap<String,Object>();
         storage.put("storageRootDir", spec.getStorage().getStorageRootDir());
         storage.put("storageVmDir", spec.getStorage().getStorageVmDir());
         storage.put("vmxStoragePath", spec.getStorage().getVmxStoragePath());
         storage.put("vmxfStoragePath", spec.getStorage().getVmxfStoragePath());
         storage.put("nvramStoragePath", spec.getStorage().getNvramStoragePath());

         // Adds every storage path used by this run to the set. It accumulates across incremental
         // runs until a base backup of a grouped VM clears it in _backup.
         for (VMDKBackupSpec.Disk disk : spec.getDisks()) {
            diskStoragePathInUse.add(disk.getStoragePath());
         }
         if (storage.get("diskStoragePathInUse") == null) {
            storage.put("diskStoragePathInUse", diskStoragePathInUse);
         }
         backupResult.setStorage(storage);
      }
      updater.updateStatus(backupResult);
   }

   /**
    * Removes the snapshot and, when cleanup is needed, detaches hotadd disks from the proxy.
    * Consolidation is tried only when something was detached. If nothing was detached,
    * consolidationFailed stays true and a warning is logged. The result is then marked complete at
    * 100 percent, with processed bytes equal to changed bytes for the VM and for each disk.
    */
   public void completeBackup(VsphereBackupVmResult.Source resultSrc, Options options, VirtualMachineObj vmObj,
         VsphereBackupVmUpdater updater, VsphereBackupVmResult backupResult, VMwareCommon.BackupState backupState,
         ResourceSummaryObserver vmSummaryObserver, String vmKey) {
      // remove vm snapshot
      boolean needCleanup = vmObj.removeSnapshot(consolidateAfterSnap, updater);
      if (needCleanup) {
         boolean consolidationFailed = true;
         if (!backupState.hotaddInUse) {
            logger.info(String.format("hotadd not in use when backing up VM (%s)",
                    vmObj.getName()));
         }
         boolean hasDiskDetached = vmObj.detachProxyHotaddDisks();
         if (hasDiskDetached) {
           consolidationFailed = vmObj.consolidateDisks(updater);
         }
         if (consolidationFailed) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VM_IN_NEED_FOR_CONSOLIDATION, vmObj.getName());
         }
      }
      
      if (vmSummaryObserver != null) {
         vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_END_TIME, backupResult.getEndTime()/1000);
         vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_ELASPED_TIME, (backupResult.getEndTime() - backupResult.getStartTime())/1000);
      }

      backupResult.setStatus("complete");
      backupResult.setProcessedBytes(backupResult.getChangedBytes());
      backupResult.setPercentage(100);
      backupResult.setState(VsphereBackupVmResult.State.END);

      for (VsphereBackupDisk disk : backupResult.getDisks()) {
         disk.setStatus("complete");
         disk.setProcessedBytes(disk.getChangedBytes());
      }
      updater.updateStatus(backupResult);
   }

   /**
    * The random session id links the spec to a status listener. The listener is registered before
    * the task starts so that no early update is missed. It is removed and closed in finally,
    * whether monitoring ends normally or throws.
    */
   private void performBackup(JSONObject candidate, VsphereBackupVmUpdater updater, VsphereClient vClient, VMDKBackupSpec spec, VsphereBackupVmResult backupResult, Options options,
         VMwareCommon.BackupState backupState, ResourceSummaryObserver vmSummaryObserver, String vmKey) throws Exception {
      // call proxy service to do the backup
      String id = UUID.randomUUID().toString();
      spec.setVmSessionId(id);

      VMBackupStatusListener listener = common.createListener(
            this.statusUpdateProtocol, id, candidate);
      backupListener.addListener(id, listener);
      spec.setStatusUpdateProtocol(listener.getType());

      try {
         logger.info("Starting backup task with proxy spec for VM ");
         startBackup(vClient, spec, options, backupState, updater, candidate);

         try {
            // The test status update only checks the reporting path. A null response or an
            // exception is logged, and the backup goes on.
            VsphereProviderMicroService.StatusUpdateResult res = vadpMicroService.sendTestStatusUpdate(candidate, spec);
            if (res == null) {
               logger.info(String.format("failed in sending test status update, " + 
                  "response is null"));
            }
         } catch (Exception e) {
            logger.info("failed in sending test status update", e);
         }

         // Proxy host, IP and site id are recorded for reporting only. Any failure to resolve them
         // is logged and does not stop the backup.
         try {
           String proxy = vadpMicroService.getHostName(candidate);
           String proxyIpAddress = vadpMicroService.getIpAddr(candidate);
           backupResult.setProxy(proxy);
           backupResult.setProxyIpAddress(proxyIpAddress);
           updater.setProxy(proxy, proxyIpAddress);
           logger.info("proxy set for Vm " + proxyIpAddress);

           if (vmSummaryObserver != null) {
              vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_PROXYUSED, backupResult.getProxyIpAddress());
              vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_PERCENTAGE_COMPLTED, 0);
              vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED, "0");

              String proxySiteId = vadpMicroService.getSiteId(candidate);
              if (proxySiteId != null) {
                 vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_PROXYUSED_ID, proxySiteId);
              }
           }
         } catch (Exception e) {
           logger.info(LogUtil.getMessage(null, LogMessages.UNABLE_DETERMINE_PROXY_INFORMATION, e.getMessage()));
         }
         logger.info("Monitor backup of vm");
         // The proxy's progress reaches backupResult and the observer through this call, which
         // uses the listener registered above.
         common.monitor(backupState, backupResult, updater, spec, candidate, vmSummaryObserver, vmKey, listener,
                 VMwareCommon.Type.BACKUP);
      } finally {
         // logDiskStatistics returns early on zero bytes anyway. This check just skips the call
         // when the task failed before any data moved.
         if (backupResult.getProcessedBytes() > 0) {
            logDiskStatistics(backupResult);
         }
         backupListener.removeListener(id);
         listener.close();
      }

   }

   /**
    * Runs the steps in order: CBT, snapshot, migration check, config files, datastore info, base
    * or incremental decision, spec, result setup, transfer and completion. The resource token from
    * the updater is released in finally on every path, including a null token when getting it
    * failed.
    */
   private VsphereBackupVmResult _backup(long jobSessionId, String userSessionId, VMwareCommon.BackupState backupState,
         VsphereBackupVmResult backupResult, VirtualMachineObj vmObj, VsphereClient vClient,
         String vmId, VsphereBackupVmResult previousBackup, JSONObject candidate,
         Map<String,String> datastoreNfsInfo,Map<String,List<String>> datastoreNfsInfos, Map<String,String> storageInfo,
         Options options, int concurrent, int snapshotRetries,
         boolean fallbackToUnquiescedSnapshot,
         VsphereBackupVmUpdater updater,
         String policyName, String vmGroupId, boolean isVmc, ResourceSummaryObserver vmSummaryObserver, String vmKey,
         int nfsVersion, String storageProxyIp, Storage storage)
               throws Exception {
      VsphereBackupVmResult.Source resultSrc = backupResult.getSource();
      VsphereBackupVmResult.Destination resultDest = backupResult.getDestination();

      // Inheriting the previous spec version keeps an incremental backup on the same storage
      // layout. A base backup of a grouped VM may replace it below.
      if (previousBackup != null) {
         backupResult.setBackupSpecVersion(previousBackup.getBackupSpecVersion());
      }

      Map<String,List<String>> nfsInfos = new HashMap<String,List<String>>();
      Map<String,String> nfsInfo = new HashMap<String,String>();
      Map<String,String> dsInfo = new HashMap<String,String>();
      Set<String> dsNames = populateDsInfo(nfsInfo,nfsInfos,datastoreNfsInfo,datastoreNfsInfos);

      // The caller's value wins when it is positive. For example, concurrent 0 with the property
      // set to "4" gives 4. A property that is not a number throws NumberFormatException here.
      if (concurrent <= 0 && vmbackupConcurrent != null && !vmbackupConcurrent.isEmpty()) {
         concurrent = Integer.parseInt(vmbackupConcurrent);
      }

      // CBT is enabled before the snapshot so the snapshot can track changes. A CBT_JUST_ENABLED
      // result later forces a base backup, because no earlier change data exists.
      VsphereProvider.enableCBTResult cbt = vmObj.enableCBT();

      vmObj.updateBackupResult(backupResult);

      String vmName = vmObj.getName();
      resultDest.setVmName(vmName);
      Object resourceToken = null;
      String transportModesToUse = vadpMicroService.getTransportModesToUse(candidate);
      try {
         logger.info("Getting resource token for VM " + vmName);
         resourceToken = updater.getResourceToken();
         vmObj.setProxyIpAddr(vadpMicroService.getIpAddr(candidate));
         Map<String, Object> proxyInfoMap = vadpMicroService.proxyInfoToMap(candidate);
         if (proxyInfoMap != null && !proxyInfoMap.isEmpty()) {
            vmObj.setProxyInfo(proxyInfoMap);
         }

         createSnapshot(vmObj, snapshotRetries, options, backupResult,
               fallbackToUnquiescedSnapshot, updater, policyName);

         // Cancellation is checked only once the snapshot exists, so BackupState.cleanup in
         // backup() can remove it.
         if (updater.isCancelled()) {
            throw new VsphereJobCancelledException();

         }

         // fetch live datastore names to detect storage migration
         try {
            Set<String> vmDatastoreNamesLive = vmObj.getVmDatastoreNamesLive();
            if (!vmDatastoreNamesLive.isEmpty()) {
               dsNames.addAll(vmDatastoreNamesLive);
               updateDatastoresIfMigrated(nfsInfo,nfsInfos,vmDatastoreNamesLive, vmGroupId);
            }
            else {
               logger.info("ERROR: Unable to detect storage migration. Failed to retrieve datastore from live");
            }
         }
         catch (Exception e) {
            logger.info("ERROR: Unable to detect storage migration.", e);
         }

         downloadConfigFiles(vmObj);
         logger.info("Updating call back monitor post Vm snapshot for VM " + vmName + ", DC: " + backupResult.getSource().getDatacenterPath());
         vmObj.updateBackupResultConfigFilePaths(backupResult);

         // dsInfo maps each datastore name to its UUID, taken from the source side of each entry.
         // The spec-building steps below use it.
         backupResult.setDatastores(getDatastoreInfo(dsNames, vmObj.getAllDatastoresForDatacenter()));
         for (VsphereBackupVmResult.DatastoreEntry entry : backupResult.getDatastores()) {
            VsphereBackupVmResult.DatastoreAttr dsAttr = entry.getSource();
            dsInfo.put(dsAttr.getName(), dsAttr.getUuid());
         }
         boolean baseBackup = determineBaseBackup(vmObj, vClient, vmName,
                           previousBackup, backupResult, null /*vmId*/, updater, cbt);

         // A new base backup of a grouped VM starts the storage layout again. The previous
         // result's set of storage paths in use is replaced with an empty one, so
         // prepareBackupResult does not carry old paths forward.
         if (baseBackup && vmGroupId != null) {
             backupResult.setBackupSpecVersion(BACKUP_SPEC_VERSOIN);
             logger.info(String.format("baseBackup for VM %s, vmGroupId %s. Backup spec version: %s.", vmName, vmGroupId, backupResult.getBackupSpecVersion()));
             if (previousBackup != null && previousBackup.getStorage() != null) {
                 if (previousBackup.getStorage().get("diskStoragePathInUse") != null) {
                     logger.info(String.format("clear diskStoragePathInUse for VM %s", vmName));
                 }
                 previousBackup.getStorage().put("diskStoragePathInUse", new HashSet<String>());
             }
         }


         VMDKBackupSpec spec = createProxySpec(jobSessionId, userSessionId, vmObj, previousBackup,
               concurrent, nfsInfo, storageInfo, nfsInfos, dsInfo, baseBackup, transportModesToUse, isVmc, storageProxyIp, storage);
         spec.setPolicyName(policyName);
         spec.setVsphereId(vmObj.getVsphereId());
         spec.setNfsVersion(nfsVersion);

         // Data verification is switched on for 100 * 1024 * 1024 = 104,857,600 bytes of the
         // transferred data.
         spec.setEnableDataVerification(true);
         spec.setVerifyDataAmount(100L * 1024 * 1024);

         // Per-disk storage paths are added only under the newer spec layout; a version of zero
         // leaves them out.
         if (backupResult.getBackupSpecVersion() > 0) {
             spec.setBackupSpecVersion(backupResult.getBackupSpecVersion());
             vmObj.addStoragePathsToSpecAndResultDest(spec, resultDest,
                  previousBackup, dsInfo, this.storagepathDuplicatedLimit);
             vmObj.updateVmContentWithStoragePath(spec, dsInfo);
         }
         // Sets the spec's safe-to-cleanup flag after every disk and storage field is filled, just
         // before the result is prepared and the transfer starts.
         spec.setSafeToCleanup(true);
         prepareBackupResult(spec, resultDest, previousBackup, backupResult, updater, storageInfo, vmSummaryObserver, vmKey);

         logger.info("Starting backup for vm " + vmName);
         performBackup(candidate, updater, vClient, spec, backupResult,
               options, backupState, vmSummaryObserver, vmKey);

         completeBackup(resultSrc, options, vmObj, updater, backupResult, backupState, vmSummaryObserver, vmKey);
      }
      catch (Exception e) {
         logger.info("", e);
         throw e;
      }
      finally {
         updater.releaseResourceToken(resourceToken);
      }

      return backupResult;
   }

   /**
    * Looks up each wanted datastore among the datacenter's datastores. Source and destination
    * share the same attribute object. A missing name logs the wanted names and the datacenter's
    * datastores, then throws.
    */
   private List<VsphereBackupVmResult.DatastoreEntry> getDatastoreInfo(Collection<String> dsNames, Datastore[] datastores) {
      Map<String, VsphereBackupVmResult.DatastoreAttr> sourceInfo = VadpUtil.getDatastoreDetails(datastores);

      List<VsphereBackupVmResult.DatastoreEntry> resp = new ArrayList<VsphereBackupVmResult.DatastoreEntry>(datastores.length);
      for (String dsName : dsNames) {
         VsphereBackupVmResult.DatastoreAttr dsInfo = sourceInfo.get(dsName);
         if (dsInfo == null) {
            reportDatastoresOfDatacenter(dsNames, sourceInfo);
            throw new XSBException(String.format("Datastore (%s) does not exist.", dsName));
         }
         VsphereBackupVmResult.DatastoreEntry dsEntry = new VsphereBackupVmResult.DatastoreEntry();
         dsEntry.setSource(dsInfo);
         dsEntry.setDestination(dsInfo);
         resp.add(dsEntry);
      }
      return resp;
   }

   private void reportDatastoresOfDatacenter(Collection<String> dsNames, Map<String, VsphereBackupVmResult.DatastoreAttr> sourceInfo) {
      logger.info("Live datastores: " + dsNames.toString());
      for (String dsName : sourceInfo.keySet()) {
         logger.info("Datastore on the DC: " + dsName);
      }
   }

   /**
    * Checks run in a fixed order, and the first one that applies returns true with a logged
    * reason. The triggers are: the full-backup setting, newly enabled CBT, no usable previous
    * result, or a previous source from a different vCenter hostname or id or VM MoRef. Hostnames
    * and ids are compared without regard to case. Only when every check passes is the backup
    * incremental.
    */
   private boolean needBaseBackup(VsphereClient vClient, String vmId, String vmMor,
         String vmName, VsphereProvider.enableCBTResult cbt, VsphereBackupVmResult previousBackup) {
      if (fullBackup) {
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.FULL_BACKUP_SET_CONFIGURATION_FULL_BACKUP_VM, vmName);
         return true;
      }
      if (cbt == VsphereProvider.enableCBTResult.CBT_JUST_ENABLED) {
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CBT_FULL_BACKUP_VM, vmName);
         return true;
      }

      boolean doBase = false;
      String baseReason = "";
      if (previousBackup == null) {
         doBase = true;
         baseReason = "no previous backup results found.";
      } else if (!previousBackup.getStatus().equals("complete")) {
         doBase = true;
         baseReason = "previous backup results are not in complete status.";
      } else if (previousBackup.getStartTime() == null) {
         doBase = true;
         baseReason = "previous backup start time is missing.";
      } else if (fullBackup) {
         doBase = true;
         baseReason = "full backup flag is set.";
      } else if (previousBackup.getEndTime() == null) {
         doBase = true;
         baseReason = "previous backup end time is missing.";
      }
      if (doBase) {
         // new backup
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.FULL_BACKUP_VM, vmName, baseReason);
         return true;
      }

      VsphereBackupVmResult.Source prevSrc = previousBackup.getSource();
      if (prevSrc == null) {
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SOURCE_FOUND_PREVIOUS_FULL_BACKUP_VM, vmName);
         return true;
      }
      String server = prevSrc.getServer();
      if (server == null) {
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SERVER_FOUND_PREVIOUS_FULL_BACKUP_VM, vmName);
         return true;
      }
      String vcenterHostName = vClient.getHostname();
      if (!server.equalsIgnoreCase(vcenterHostName)) {
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VCENTER_HOST_NAME_DIFFERENT_SERVER_NAME_PREVIOUS_FULL_BACKUP_VM, vcenterHostName, server, vmName);
         return true;
      }
      String serverId = prevSrc.getServerId();
      if (serverId == null) {
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SERVER_ID_FOUND_PREVIOUS_FULL_BACKUP_VM, vmName);
         return true;
      }
      String vcenterId = vClient.getVsphereId();
      if (!serverId.equalsIgnoreCase(vcenterId)) {
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VCENTER_ID_DIFFERENT_SERVER_ID_PREVIOUS_FULL_BACKUP_VM, vcenterHostName, server, vmName);
         return true;
      }

      String prevVmMor = prevSrc.getVmMoId();
      if (!vmMor.equalsIgnoreCase(prevVmMor)) {
    	  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VM_MOR_DIFFERENT_MOR_PREVIOUS_FULL_BACKUP_VM, vmMor, prevVmMor, vmName);
         return true;
      }
      return false;
   }

   /**
    * Builds the proxy spec with job ids, an encrypted session id, unique RabbitMQ channels, retry
    * settings and a timestamp. vmObj then fills in the disks and VM files, and NFS or SMB mount
    * info is added for each datastore.
    */
   private VMDKBackupSpec createProxySpec(long jobSessionId,
         String userSessionId, VirtualMachineObj vmObj,
         VsphereBackupVmResult previousBackup, int concurrent, Map<String,String> nfsInfo,
         Map<String,String> storageInfo,
         Map<String,List<String>> nfsHostsInfos, Map<String,String> dsInfo,
         boolean baseBackup,
         String transportModes, boolean isVmc, String storageProxyIp, com.melrotra.dp.xsb.serviceprovider.common.storage.Storage storage) throws Exception {
      VMDKBackupSpec spec = new VMDKBackupSpec();
      spec.setJobSessionId(jobSessionId);
      // the encrypted user session id is passed on to the proxy
      logger.info("alex Sessionid received");
      // The plain user session id is never placed in the spec; only the value returned by
      // AESSimple.encrypt is.
      String cipher = AESSimple.encrypt("CHANGE_ME_VMDK_BACKUP_KEY",
            userSessionId);
      logger.info("alex encrypted session id created");
      spec.setUserSessionId(cipher);
      spec.setLocalMount(true);
      spec.setVmc(isVmc);
      if (transportModes != null) {
         spec.setTransportModes(transportModes);
      }

      Date cTime = Calendar.getInstance().getTime();
      DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
      String now = dateFormat.format(cTime);
      // The channel name joins the local time, in yyyyMMdd-HHmmss-SSS format, with the shared
      // sequence number. Specs built in the same millisecond still get different names, and each
      // gets ".up" and ".down" queues.
      String rabbitChannel = "vmdkbackup-" + now + "-" + sequenceNumber.incrementAndGet();
      spec.setRabbitmqUp(rabbitChannel + ".up");
      spec.setRabbitmqDown(rabbitChannel + ".down");

      spec.setConcurrent(concurrent);
      try {
         spec.setRetryInterval(Integer.parseInt(vmbackupRetryInterval));
         spec.setRetryTimes(Integer.parseInt(vmbackupRetryTimes));
      } catch (NumberFormatException e) {
         // invalid retry settings, disable retries
         spec.setRetryInterval(0);
         spec.setRetryTimes(0);
      }

      // setup timestamp
      DateFormat dateFormatZ = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS");
      dateFormatZ.setTimeZone(TimeZone.getTimeZone("Z"));
      String nowZ = dateFormatZ.format(cTime);
      TimeZone timezone = TimeZone.getDefault();
      String timezoneName = timezone.getDisplayName(true, TimeZone.SHORT);
      long epoch = cTime.getTime();
      String timestamp = String.format("%sZ %s %s", nowZ, timezoneName, epoch);
      spec.setTimestamp(timestamp);

      // setup parts related to disks and vmfiles
      vmObj.updateProxySpec(spec, previousBackup, dsInfo, baseBackup, isResolveVcenterHost, storageInfo);

      AppServer appServer = new AppServer(vmObj.getProxyIpAddr(),"linux","vmware");

      Map<String, VMDKBackupSpec.NFSInfo> specNfsInfo = new HashMap<String,VMDKBackupSpec.NFSInfo>();
      // Each value holds a host and a share path separated by "<>"; for example "hostA<>/export/x"
      // gives host "hostA" and path "/export/x". A value without the separator throws
      // ArrayIndexOutOfBoundsException at the share-path split.
      for (Map.Entry<String, String> entry : nfsInfo.entrySet()) {
         String dsName = entry.getKey();
         String value =  entry.getValue();
         String nfsHost = value.split("<>")[0];
         // A storage proxy IP replaces the NFS host for every datastore and sets noNfs on the
         // spec.
         if (storageProxyIp != null) {
        	 nfsHost = storageProxyIp;
        	 spec.setNoNfs(true);
         }
         String nfsSharePath = value.split("<>")[1];

         // The host list comes from nfsHostsInfos under the same datastore name. The proxy IP
         // replaces each host too, so every mount target points at that proxy.
         List<String> nfsHostsPath = nfsHostsInfos.get(dsName);
         List<String> nfsHosts = new ArrayList<>();
         for (String hostPath : nfsHostsPath) {
        	 String nfsHostElement = hostPath.split("<>")[0];
        	 if (storageProxyIp != null) {
            	 nfsHostElement = storageProxyIp;
            }
        	 nfsHosts.add(nfsHostElement);
         }
         // When the storage server has transport encryption enabled, the datastore is mounted as
         // an SMB share with credentials. Otherwise a plain NFS entry without credentials is used.
         // Both branches log the first host in the list.
         if ( storage != null && storage.getStorageServer(storage.getStorageServerId()) != null && appServer.getApplicationType().equalsIgnoreCase("vmware") &&
                  storage.getStorageServer(storage.getStorageServerId()).isTransportEncryptionEnabled()) {

             //set mount related properties to samba transport mode.
             logger.info("Mount: using samba share for backup purpose ...");
             LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                     LogMessages.DATA_TRANSPORT_USE_ENCRYPTION, nfsHosts.get(0));
                 //credentials are fetched through the storage user href
                 ApplicationCredentials.Credentials credentials = null;
                 String userId = null;
                 // A vsnap storage at version 10.1.14 or later that has an ssh user uses that user
                 // for the share. An older vsnap, or one without an ssh user, falls back to the
                 // storage's default user with a warning. Non-vsnap storage always uses its
                 // default user.
                 if (storage.getStorageType() != null && storage.getStorageType().equalsIgnoreCase("vsnap")) {
                	 /* use the ssh user of the vsnap when its version supports it and one is present
                	  */
                	 if(VersionUtils.vsnapVerCmpr(storage.getVersion(), "10.1.14") >= 0 && storage.hasSshUser()) {
                		 logger.info("createProxySpec(): Use the ssh user"); 
                         userId = storage.getSshUserId();
                   } else {
                         LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                                    "WARNING_CIFS_VSNAP10114_REQUIRED");
                         userId = storage.getUserId();
                   } 
                 } else {
                       logger.info("createProxySpec(): Storage is not VSnap, use the storage default user");
                       userId = storage.getUserId(); 
                 }
                 // The credentials are resolved through the identity API by the chosen user id,
                 // under the caller's session. The access count is 100.
                 String userIdHref = "http://localhost:8082/api/identity/user/" + userId;
                 int accessCount = 100;
                 credentials = applicationHelperUtils.getCredentialsFromHref(userIdHref, appServer, userSessionId, accessCount);
                 specNfsInfo.put(dsName,
                              new VMDKBackupSpec.NFSInfo(nfsHost, nfsSharePath, nfsHosts, credentials));

		} else {
                    logger.info("Mount: using NFS share for backup purpose");
                    specNfsInfo.put(dsName,
                                    new VMDKBackupSpec.NFSInfo(nfsHost, nfsSharePath, nfsHosts));

                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                            LogMessages.DATA_TRANSPORT_USE_NORMAL, nfsHosts.get(0));
		}
      }
      spec.setNfsInfo(specNfsInfo);

      return spec;
   }

   /**
    * Wraps the integer option bits passed to backup() so each flag is tested by name rather than
    * by mask at the call site.
    */
   private static class Options {
      int options;

      public Options(int options) {
         this.options = options;
      }

      /**
       * True when the quiesce flag's bit is set in the options value, whatever the other bits are.
       */
      public boolean isQuiesce() {
         return (options & VsphereProvider.BackupVMOptions.BACKUP_VM_QUIESCE.getFlag()) != 0;
      }
   }
}
