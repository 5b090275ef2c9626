/*
 * Recovers each virtual machine of a recovery job into vCenter, one VM at a time in the job's
 * order, through five stages: overwrite, create, revert, reconfigure and markAsTemplate. The
 * overwrite stage clears any existing registration. The create stage registers the VM's vmx under
 * a vApp, pool or folder and applies a first reconfiguration for UUIDs and disks. The later stages
 * optionally revert to a snapshot, set CPU, memory, mode tag and NICs, and turn templates back
 * into templates. All stages share the job context, the VMware object cache and the status
 * manager, which run assigns before any stage is called. Each stage returns false after posting
 * errors and marking the VM's dependency failed, which ends that VM's processing. Flags on
 * VM.Mounted record finished stages so a repeated run skips them.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareRegisterVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateFolderException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMakeDatastoreDirectoryException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMoveFileException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRegisterVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRevertToSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareUploadDatastoreFileException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareVmxContentMissingException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Prototype scope makes the Spring context hand out a fresh instance on each lookup, so the
 * per-run fields below are filled by one run only.
 */
@Component("createVmStep")
@Scope("prototype")
public class CreateVMStep extends VMwareNetAppJobStep {

    private static final Logger logger = LoggerFactory.getLogger(CreateVMStep.class);

    /**
     * This field and the two below stay null until run assigns them, and every stage method reads
     * them.
     */
    private VMwareNetAppJobContext vnajc;
    private VMwareContext vc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    /**
     * Row key is a vSphere node id, column key is an ESX host or cluster MOR, and the value is a
     * datastore MOR. getVvolTestDatastoreMapping fills it and create reads it for VVol VMs.
     */
    private Table<String,String,String> vvolTestDatastoreMap = HashBasedTable.create();

    @Override
    public LogMessages getStepID() {
        // run passes this ID to RecoveryStepStatusMsgMgr so the status messages carry this step's
        // label.
        return LogMessages.INFO_STEP_CREATEVM;
    }

    /**
     * Returns true when create may go ahead. Test and LDIV modes skip overwriting entirely, and a
     * VM with no current VMware object has nothing to clear. Otherwise the existing VM is deleted
     * and dropped from the cache, unless it is already flagged as overwritten, in which case it is
     * only dropped from the cache. It returns false only when the delete fails with a session or
     * delete error.
     */
    private boolean overwrite(VM vm) {
        if (vnajc.isTestMode() || vnajc.isLDIV()) {
            return true;
        }

        VMwareVM vmwarevm = vm.getVMwareVM(vc);
        if (vmwarevm == null) {
            return true;
        }

        // A VM targeted to a vApp is always treated as overwritten
        if (vm.getTarget().getVAppUri() != null) {
            // Once this flag is set, the branch below only evicts the cached object, so a VM
            // targeted to a vApp is never deleted here.
            vm.setOverwritten(true);
        }

        if (vm.isOverwritten()) {
            // Only the cache entry goes here; the VM itself is left registered.
            vc.removeVMwareVM(vmwarevm);
            return true;
        }

        try {
            recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_OVERWRITE_VM, new Object[] {vmwarevm.getName()}));

            // The flag is set only after the delete succeeds, so a failed delete leaves the VM
            // unflagged and the next attempt tries again.
            vmwarevm.delete(true);
            vm.setOverwritten(true);
            vc.removeVMwareVM(vmwarevm);

            LogUtil.jobLog(logger, "Removed VM (" + vmwarevm.getName() + ") registration with old/failed resources. The VM will be re-registered with the same UUID but using the recovery resources");
            return true;
        } catch (VMwareCreateSessionException e) {
            // The first message reports the failed stage with the exception's class name. The
            // second reports the underlying cause. Marking the dependency failed makes run skip
            // the later stages for this VM.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_OVERWRITEVM, vmwarevm.getName(), e.getClass().getSimpleName());                                     
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareObjectNotFoundException e) {
            // A VM that has already disappeared counts as removed, so the flow continues as if the
            // delete had worked.
            vm.setOverwritten(true);
            vc.removeVMwareVM(vmwarevm);
            return true;
        } catch (VMwareDeleteObjectException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_OVERWRITEVM, vmwarevm.getName(), e.getClass().getSimpleName());                                     
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_DELETEOBJECT, vmwarevm.getName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        }

        // Reached only from the session and delete-failure handlers.
        return false;
    }

    /**
     * nn is the VM's 1-based position and mm is the VM count, both used only in progress messages.
     * The method works in two phases. If the VM is not mounted, it registers the VM and records a
     * Mounted entry. If that entry is not yet marked config, it applies a reconfiguration for
     * UUIDs, disk datastores and raw volumes. It returns true when both phases succeed or were
     * already done.
     */
    boolean create(VM vm, int nn, int mm) {
        VM.Target target = vm.getTarget();
        VM.Mounted mounted = vm.getMounted();
        String name = target.getNewName(vnajc, true);
        String logMsg = "";

        // An already mounted VM gets only a job-log line; the user-facing progress message is
        // posted only when a VM is about to be created.
        if (mounted != null) {
            // VM already mounted. Do not create it again.
            LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_ALREADY_EXISTS, new Object[] {
                    mounted.getVMwareVM(vc).getName() }));
        } else {
            recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CREATING_VM, new Object[] {name, nn, mm }));
        }

        try {
            VMwareVM newVM = null;
            VMwareDatastore datastore = null;

            // The registration parent is chosen in priority order: a target vApp, then a target
            // resource pool that lies inside a vApp, then a VM folder in the target datacenter.
            if (mounted == null) {
                VMwareRegisterVM registervm = null;
                VMwareVApp vApp = target.getVMwareVApp(vnajc, vc);
                if (vApp != null) {
                    logMsg = (String.format("CreateVM: Target vApp: (%s)", null != vApp.getName() ? vApp.getName() : "null"));
                    logger.info(logMsg);

                    registervm = vApp.newRegisterVM();
                }

                VMwareResourcePool pool = target.getVMwareResourcePool(vnajc, vc);
                boolean isParentPool = false;
                // A pool that is not inside a vApp is not used as the parent; it is set later as
                // the resource pool through setResourcePool.
                if (registervm == null && pool != null && pool.isInVApp()) {
                    logMsg = (String.format("CreateVM: Target Pool: (%s)", null != pool.getName() ? pool.getName() : "null"));
                    logger.info(logMsg);

                    registervm = pool.newRegisterVM();

                    // Recorded so that the later setResourcePool call does not also apply the pool
                    // that is already the registration parent.
                    isParentPool = true;
                }

                VMwareFolder folder = null;
                VMwareDatacenter vmwareDatacenter = target.getVMwareDatacenter(vnajc, vc);
                logMsg = (String.format("CreateVM: Target Datacenter: (%s)", null != vmwareDatacenter && null != vmwareDatacenter.getName() ? vmwareDatacenter.getName() : "null"));
                logger.info(logMsg);

                if (registervm == null) {
                    String folderPath = target.getVMFolderPath();
                    logMsg = (String.format("CreateVM: Target VM Folder path: (%s)", null != folderPath ? folderPath : "null"));
                    logger.info(logMsg);

                    // The folder is looked up in the context cache first. A folder created on a
                    // miss is added back under the same path, so later VMs with that folder path
                    // reuse it instead of creating it again.
                    folder = vc.getVMwareFolder(vmwareDatacenter, folderPath);
                    if (folder == null) {
                        // Folder does not exist - need to create it.
                        folder = vmwareDatacenter.createVMFolder(target.getVMFolderPath());
                        logMsg = (String.format("CreateVM: Created folder: (%s)", null != folder && null != folder.getName() ? folder.getName() : "null"));
                        logger.info(logMsg);

                        vc.addVMwareFolder(vmwareDatacenter, folderPath, folder);
                    }

                    registervm = folder.newRegisterVM();
                }

                EsxHost esxHostProp = target.getEsxHost(vnajc);
                // The host is resolved from the context by the ESX host name given in the target.
                VMwareHost host = vc.getVMwareHost(esxHostProp.getName());
                // For VVol VMs no vmx file is registered from the backup. Instead, the base64 vmx
                // content carried by the VM is decoded and uploaded into a new directory on a
                // datastore chosen for the target host.
                if (vm.isOnVVol()) {
                    String vmxData = vm.getVmxData();
                    if (vmxData == null || vmxData.isEmpty()) {
                        throw new VMwareVmxContentMissingException();
                    }
                    String nodeId = host.getVCenter().getVSphereNode().getId();
                    // A mapping for the exact host MOR wins over one for the host's cluster MOR.
                    String dsMor = vvolTestDatastoreMap.get(nodeId, host.getMor());
                    String hostName = host.getName();
                    if ( dsMor == null) {
                        // job level datastore mapping doesn't specify a datastore on this ESX host.
                        // check if it is specified for the cluster
                        dsMor = vvolTestDatastoreMap.get(nodeId, esxHostProp.getClusterMor());
                    }
                    if ( dsMor != null) {
                        // If the job-specified datastore cannot be fetched, only a warning is
                        // logged and the code falls back to the host's own VMFS datastore.
                        try {
                            datastore = host.getVCenter().getDatastoreByMor(dsMor);
                        } catch (Exception e) {
                            logger.warn("Failed to get job specified datastore on {}", hostName);
                        }
                    }
                    if (datastore == null) {
                        // get a usable VMFS datastore on the ESX host
                        datastore = host.getUsableVmfsDatastore();
                    }
                    // For example, datastore "ds1", VM "web" and session 42 give the directory
                    // "[ds1]web_42" and the relative vmx path "web_42/web.vmx". The upload call
                    // takes the datastore name and that relative path separately.
                    String dsPrefix = '[' + datastore.getName() + ']';
                    String dirName = vm.getName() + '_' + vnajc.getSessionId();
                    String vmxPath =  dirName + '/' +  vm.getName() + ".vmx";
                    datastore.makeDirectory(vmwareDatacenter, dsPrefix + dirName);
                    host.uploadDatastoreFile(datastore.getName(), vmxPath, Base64.decodeBase64(vmxData));
                    // Overwrites the target's vmx path, so the registration below uses the
                    // uploaded file.
                    target.setVmxPath(vmxPath);
                    String vmxfData = vm.getVmxfData();
                    if (vmxfData != null && ! vmxfData.isEmpty()) {
                        // vmxf data is currently not uploaded.
                    }
                } else {

                    // Non-VVol VMs are registered from the target datastore.
                    datastore = target.getVMwareDatastore(vnajc, vc);

                    logMsg = (String.format("CreateVM: Target Datastore: (%s)", null != datastore && null != datastore.getName() ? datastore.getName() : "null"));
                    logger.info(logMsg);

                    String backupVmx = target.getCbtBackupVmx();
                    String sourceVmx = target.getCbtSourceVmx();
                    String backupVmxf = target.getCbtBackupVmxf();
                    String sourceVmxf = target.getCbtSourceVmxf();

                    // When both backup and source paths are set, the backup file is moved back
                    // onto the source path. The vmx and vmxf pairs are handled independently, and
                    // a failed move raises VMwareMoveFileException, reported below.
                    if (backupVmx != null && sourceVmx != null) {
                        vmwareDatacenter.moveFile(datastore, backupVmx, sourceVmx, Boolean.TRUE);
                    }

                    if (backupVmxf != null && sourceVmxf != null) {
                        vmwareDatacenter.moveFile(datastore, backupVmxf, sourceVmxf, Boolean.TRUE);
                    }
                }

                logMsg = (String.format("CreateVM: Target ESX host: (%s)", null != host && null != host.getName() ? host.getName() : "null"));
                logger.info(logMsg);

                // For a VVol VM this is the relative path set above; otherwise it is whatever the
                // target already carries.
                String vmxPath = target.getVmxPath();
                logMsg = (String.format("CreateVM: Target VM vmx path: (%s)", null != vmxPath ? vmxPath : "null"));
                logger.info(logMsg);

                registervm.setName(name);
                registervm.setHost(host);
                registervm.setDatastore(datastore);
                registervm.setAsTemplate(vm.isTemplate());

                // An explicit resource pool is set only when no vApp was resolved and the pool is
                // not already the registration parent.
                if (pool != null && !isParentPool && vApp == null) {
                    registervm.setResourcePool(pool);
                }

                registervm.setVmxPath(vmxPath);

                logger.info("Registering VM (" + vm.getName() + ") using name (" + name + "), host (" +
                        host.getName() + "), datastore (" + datastore.getName() + "), resource pool (" +
                        (pool != null ? pool.getName() : "") + "), VMX path (" + vmxPath + ").");
                // The new VM is cached right away so that later lookups through the context find
                // it.
                newVM = registervm.register();
                vc.addVMwareVM(newVM);

                // Mounted is recorded before configuration starts. If configuration then fails, a
                // later run finds the VM mounted and skips registering it again.
                mounted = new VM.Mounted();
                mounted.setUuid(newVM.getUuid());
                mounted.setInstanceUuid(newVM.getInstanceUuid());
                vm.setMounted(mounted);

                // A template is turned back into a virtual machine so the reconfiguration below
                // can run on it; markAsTemplate converts it back later where needed.
                if (vm.isTemplate()) {
                    newVM = newVM.markAsVirtualMachine(null);
                }
            }

            // The config flag is set only at the end of this block, so a failure anywhere inside
            // it makes a later run repeat the whole configuration.
            if (!mounted.isConfig()) {
                if (newVM == null) {
                    // It was already mounted, just get the VMware VM object.
                    newVM = mounted.getVMwareVM(vc);
                    // Registration was skipped, so the datastore it used (the vmx's) is looked up here.
                    datastore = newVM.getDatastore();
                }

                recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CONFIGURING_VM, new Object[] {
                        newVM.getName(), nn, mm }));

                // The reconfig object collects every change below, and the single reconfig() call
                // applies them all.
                VMwareReconfigVM reconfigVM = newVM.newReconfig();

                // Set location - this is just a placeholder since we have to set the location.
                reconfigVM.setLocation("");

                // A fresh UUID is requested when the target asks for one, and always in LDIV mode.
                if (target.isNewUuid() || vnajc.isLDIV()) {
                    logger.info("-new UUID.");
                    reconfigVM.setNewUuid();
                }

                // Recovery mode restores the protected VM's original UUID and instance UUID,
                // except when the job is LDIV.
                if (vnajc.isRecoveryMode() && ! vnajc.isLDIV()) {
                    // in clone and test modes we use newly assigned UUID for this VM
                    reconfigVM.setUuid(vm.getUuid());
                    reconfigVM.setInstanceUuid(vm.getInsatnceUuid());
                }

                List<String> skippedDSes = vm.getSkippedDataStores();
                // Remapping is needed only when the VM spans more than one datastore or some
                // datastores were skipped. For example, disk 2000 on a mounted datastore "A_rec"
                // and disk 2001 on an unmounted one give the map {2000: "A_rec", 2001: null}.
                if (vm.getDatastoreUris().size() > 1 || (skippedDSes != null && !skippedDSes.isEmpty())) {
                    Map<Integer, String> keyDatastore = new HashMap<Integer, String>();
                    for (Vmdk vdisk: vm.getVDisks(vnajc)) {
                        Datastore vdiskDs = vdisk.getDatastore(vnajc);
                        if (vdiskDs == null) {
                            logger.info("Missing datastore (" + vdisk.getDatastoreUri() + ", " + vdisk.getProtectionMethod() + ").");
                            // Disks whose datastore is unknown or not mounted are still put in the
                            // map, with a null value, so updateVmdkDatastore sees every disk key.
                            keyDatastore.put(vdisk.getKey(), null);
                            continue;
                        }
                        if (vdiskDs.getMounted() == null) {
                            logger.info("Datastore (" +  vdisk.getName() + ") is not mounted.");
                            keyDatastore.put(vdisk.getKey(), null);
                            continue;
                        }
                        keyDatastore.put(vdisk.getKey(), vdiskDs.getMounted().getName());
                    }
                    reconfigVM.updateVmdkDatastore(keyDatastore, skippedDSes);
                }
                Map<Integer, VMwareDisk> diskMap = new HashMap<Integer, VMwareDisk>();
                // Each raw volume becomes a new disk in the VM's datastore. That datastore is the
                // registration datastore, or the vmx's datastore when registration was skipped.
                // The disks are keyed by the raw volume's device key.
                for (RawVolume rawVolume: vm.getRawVolumes(vnajc)) {
                    VMwareDisk vd = reconfigVM.newDisk(datastore.getName(), rawVolume.getFilename(),
                            rawVolume.getBaseFilename(), rawVolume.getDeviceName(vnajc),
                            rawVolume.getCapacityInKB(), rawVolume.getTargetVMwareControllerType(),
                            rawVolume.getTargetControllerAddress(), rawVolume.getTargetLun(),
                            rawVolume.isTargetShared(), rawVolume.getTargetMode(),
                            vnajc.isLoadBalanceVdisk());
                    diskMap.put(rawVolume.getDeviceKey(), vd);
                }
                // updateDisks is called only when the VM has at least one raw volume.
                if (!diskMap.isEmpty()) {
                    reconfigVM.updateDisks(diskMap);
                }
                VMwareVM updatedVM = reconfigVM.reconfig();

                // For a template that keeps its UUID, the pre-reconfiguration object is evicted
                // before the updated one is cached.
                if (vm.isTemplate() && !target.isNewUuid()) {
                    vc.removeVMwareVM(newVM);
                }

                vc.addVMwareVM(updatedVM);

                // UUIDs are read back from the updated VM because setNewUuid or setUuid above may
                // have changed them.
                mounted.setUuid(updatedVM.getUuid());
                mounted.setInstanceUuid(updatedVM.getInstanceUuid());
                mounted.setConfig(true);

                vm.setMounted(mounted);

                logger.info("Created and configured VM (" + updatedVM.getName() + "), UUID (" + updatedVM.getUuid() + ")");
            }

            return true;
        } catch (VMwareCreateSessionException e) {
            // Every handler follows the same pattern: a generic create error with the exception's
            // class name, then a message specific to the cause, then a dependency failure that
            // stops this VM's later stages.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());                                     
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareCreateFolderException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());                                     
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_CREATEFOLDER, e.getFolderName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareRegisterVMException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());                                     
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_REGISTERVM, name);
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareReconfigVMException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());                                     
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_RECONFIGVM, name);
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareMoveFileException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());                                     
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_MOVEVMFILE, name, e.getSourcePath(), e.getDestPath());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareGetDatastoreException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_NO_USABLE_VMFS_DATASTORE, name);
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareMakeDatastoreDirectoryException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_MAKEDIRECTORY, e.getDirectory());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareVmxContentMissingException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_VMXMISSING);
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareUploadDatastoreFileException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.RRROR_VMWARE_UPLOADFILE);
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        }

        // Reached only after one of the handled VMware failures.
        return false;
    }

    /**
     * run calls this after create and before reconfigure, so the CPU, memory and NIC changes are
     * applied to the reverted state. With no Mounted record, no snapshot name, or a revert already
     * done, it returns true without contacting vCenter.
     */
    private boolean revert(VM vm, int nn, int mm) {
        VM.Target target = vm.getTarget();
        VM.Mounted mounted = vm.getMounted();

        if (mounted == null) {
            return true;
        }

        VMwareVM vmwareVm = mounted.getVMwareVM(vc);
        String vmName = vmwareVm.getName();
        String vmSnapshot = target.getVMSnapshot();

        if (vmSnapshot == null || vmSnapshot.isEmpty()) {
            LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_NO_REVERT_SNAPSHOT, new Object[] {
                    vmName }));

            return true;
        }

        // This flag makes the revert happen only once per VM across repeated runs.
        if (mounted.isSnapshotRevert()) {
            LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_ALREADY_REVERT_SNAPSHOT, new Object[] {
                    vmName, vmSnapshot }));
            return true;
        }

        try {
            recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_REVERT_SNAPSHOT, new Object[] {
                    vmName, vmSnapshot, nn, mm }));

            vmwareVm.revertToSnapshot(vmSnapshot);

            // The flag is set only after revertToSnapshot returns; reconfigure also reads it to
            // decide whether to post its progress message.
            mounted.setSnapshotRevert(true);

            return true;
        } catch (VMwareCreateSessionException e) {
            // Failures are reported under the generic create-VM error, followed by the
            // revert-specific cause.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, vmName, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareRevertToSnapshot e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, vmName, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_REVERTVMSNAPSHOT, vmName, vmSnapshot);
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        }

        return false;
    }

    /**
     * Applies the second configuration pass: CPU, memory, a job-mode tag and NIC networks. It then
     * records the resulting MAC addresses and UUIDs. The reconfig flag on Mounted guards it, so it
     * runs at most once per VM. It returns true when there is no mounted VM to work on.
     */
    boolean reconfigure(VM vm, int nn, int mm) {
        VM.Target target = vm.getTarget();
        VM.Mounted mounted = vm.getMounted();

        if (mounted == null) {
            return true;
        }

        VMwareVM vmwarevm = mounted.getVMwareVM(vc);
        if (vmwarevm == null) {
            return true;
        }

        String name = vmwarevm.getName();

        if (mounted.isReconfig()) {
            // VM already configured. Do not configure it again.
            LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_ALREADY_CONFIGURED, new Object[] {
                    name }));

            return true;
        }

        try {
            if (mounted.isSnapshotRevert()) {
                // Revert snapshot just now; hence print status message. 
                recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CONFIGURING_VM, new Object[] {
                        name, nn, mm }));
            }

            VMwareReconfigVM reconfigVM = vmwarevm.newReconfig();

            // A null CPU or memory leaves that setting as it is on the VM.
            if (target.getCpu() != null) {
                logger.info("-CPU (" + target.getCpu() + ").");
                reconfigVM.setCpu(target.getCpu());
            }

            if (target.getMemory() != null) {
                logger.info("-memory (" + target.getMemory() + ").");
                reconfigVM.setMemory(target.getMemory());
            }

            // Tag the VM with the job mode.
            if (vnajc.isLDIV()) {
                // The mode tag is checked in priority order: LDIV, then recovery, then clone, and
                // any other mode is tagged as test.
                reconfigVM.setExtraConfig("catalogic.vm.mode", "ldiv");
            } else if (vnajc.isRecoveryMode()) {
                reconfigVM.setExtraConfig("catalogic.vm.mode", "production");
            } else if (vnajc.isCloneMode()) {
                reconfigVM.setExtraConfig("catalogic.vm.mode", "clone");
            } else {
                reconfigVM.setExtraConfig("catalogic.vm.mode", "test");
            }

            // An FCM VM gets no per-NIC network mapping; its NICs are either all disabled or left
            // untouched. For a non-FCM VM in LDIV mode, the NICs are not touched at all.
            if (vm.isFcm()) {
                if (vnajc.isTestMode() || vnajc.isCloneMode() || vm.isDifferentVCenter(vnajc)) {
                    // disable NICs on FCM VM in test and clone mode. Also disconnect if different vCenter.
                    LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DISABLING_NIC_FCM, new Object[] {
                            vmwarevm.getName() }));
                    reconfigVM.enableNics(false);
                }
            } else if (!vnajc.isLDIV()) {
                // Test mode takes each NIC's test network; every other mode takes its recovery
                // network.
                for (VM.Target.Nic nic: target.getNics()) {
                    Network network = null;

                    if (vnajc.isTestMode()) {
                        network = nic.getTestNetwork(vnajc);
                    } else {
                        // Both recovery and clone modes use the same recovery network.
                        network = nic.getRecoveryNetwork(vnajc);
                    }

                    VMwareReconfigVM.NetworkInfo ni = null;
                    // When no network resolves, ni stays null and setNic is called with null
                    // network info.
                    if (network != null) {
                        ni = new VMwareReconfigVM.NetworkInfo();
                        // Distributed networks map to the CLUSTER type; every other network type
                        // maps to NORMAL.
                        ni.setType(network.getType() == Network.Type.DISTRIBUTED ? VMwareReconfigVM.NetworkInfo.Type.CLUSTER : VMwareReconfigVM.NetworkInfo.Type.NORMAL);
                        ni.setName(network.getName());
                        ni.setPortgroupKey(network.getPortgroupKey());
                        ni.setSwitchUuid(network.getSwitchUuid());
                        logger.info("-NIC (" + nic.getKey() + ") using network (" + network.getName() + ").");
                    }

                    String macAddress = null;
                    Boolean isAutoMacAddress = null;
                    // In all other cases the MAC address and the auto flag stay null and are
                    // passed to setNic that way.
                    if (vnajc.isTestMode() || (vnajc.isRecoveryMode() && vm.isDifferentVCenter(vnajc))) {
                        // No MAC address is to be assigned in test mode. Similarly in recovery mode
                        // when the target vCenter is different from the vCenter that owns the protected VM.
                        macAddress = "";
                        isAutoMacAddress = Boolean.TRUE;
                    }

                    // A true result from setNic raises an E1000E warning and marks the task
                    // PARTIAL. The VM still counts as successfully processed.
                    if (reconfigVM.setNic(nic.getKey(), ni, macAddress, isAutoMacAddress)) {
                        LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_E1000E, new Object[] {
                                Integer.toString(nic.getKey()), vmwarevm.getName() }));
                        vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);                        
                    }
                }

                // With VM scripts enabled, every NIC is disabled after the per-NIC mapping above
                // has been set.
                if (vnajc.isVmScripts()) {
                    LogUtil.jobLog(logger, "Disabling NICs on " + vmwarevm.getName());
                    reconfigVM.enableNics(false);
                }
            }

            VMwareVM updatedVM = reconfigVM.reconfig();

            // Runs for every target NIC, including on the FCM and LDIV paths. It stores the
            // destination MAC that the updated VM reports for each NIC key next to the source MAC.
            for (VM.Target.Nic nic: target.getNics()) {
                int key = nic.getKey();
                String destMACAddress = updatedVM.getMacAddress(key);
                nic.setDstMacAddress(destMACAddress);
                logger.info("-NIC MAC mapping src (" + nic.getSrcMacAddress() + ") to dst (" + nic.getDstMacAddress() + ").");
            }

            vc.addVMwareVM(updatedVM);

            // The final UUIDs are copied into both the Mounted record and the target, so later
            // steps read the reconfigured identity.
            mounted.setUuid(updatedVM.getUuid());
            mounted.setInstanceUuid(updatedVM.getInstanceUuid());
            mounted.setReconfig(true);

            vm.setMounted(mounted);

            target.setInstanceUuid(updatedVM.getInstanceUuid());
            target.setUuid(updatedVM.getUuid());

            logger.info("Reconfigured VM (" + updatedVM.getName() + "), UUID (" + updatedVM.getUuid() + ")), instanceUUID (" + updatedVM.getInstanceUuid() + ")");

            return true;
        } catch (VMwareCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareReconfigVMException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_RECONFIGVM, name);
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        }

        return false;
    }

    /**
     * Returns true without action for non-template VMs and in clone or recovery mode. It also does
     * so when there is no mounted VM or the VM is already a template, which makes a repeated run
     * harmless.
     */
    boolean markAsTemplate(VM vm, int nn, int mm) {
        if (!vm.isTemplate()) {
            return true;
        }

        if (vnajc.isCloneMode() || vnajc.isRecoveryMode()) {
            // we need to mark as template only in test mode.
            return true;
        }

        VM.Mounted mounted = vm.getMounted();

        if (mounted == null) {
            return true;
        }

        VMwareVM vmwarevm = mounted.getVMwareVM(vc);
        if (vmwarevm == null) {
            return true;
        }

        if (vmwarevm.isTemplate()) {
            // Already a template
            return true;
        }

        String name = vmwarevm.getName();

        try {
            recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_MARK_AS_TEMPLATE, new Object[] {
                    name, nn, mm }));

            // markAsTemplate returns a new object, so the cache swaps the old VM for the template.
            VMwareVM templateVm = vmwarevm.markAsTemplate();
            vc.removeVMwareVM(vmwarevm);
            vc.addVMwareVM(templateVm);

            return true;
        } catch (VMwareCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareReconfigVMException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_VMWARE_RECONFIGVM, name);
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        }

        return false;
    }

    /*
     * For every recovery point with more than one mounted (non V-Vol) datastore,
     * invoke UpdateVirtualMachineFiles on each of them so the VM file paths are
     * mapped from the old mount paths to the mounted datastores.
     */
    private void updateFilePaths() {
        // Ensures the progress message is posted only once, however many recovery points need an
        // update.
        boolean isMsg = false;

        for (List<Datastore> datastores: vnajc.getDatastoresByRecoveryPoint().values()) {
            List<String> morList = new ArrayList<>();
            List<String> oldPathList = new ArrayList<>();
            List<VMwareDatastore> vmwareDsList = new ArrayList<>();

            for (Datastore ds: datastores) {
                // Datastores whose dependency already failed, and datastores with no mount path,
                // are left out of both the update and the argument arrays.
                if (vnajc.isDependencyFailed(ds)) {
                    continue;
                }
                // V-Vol datastores are skipped
                if (ds.isVVol())
                   continue;
                String mountPath = ds.getMountPath();
                if (mountPath != null && !mountPath.isEmpty()) {
                    VMwareDatastore vmwareDs = ds.getMounted().getVMwareDatastore(vc);
                    vmwareDsList.add(vmwareDs);
                    morList.add(vmwareDs.getMor());
                    oldPathList.add(mountPath);
                }
            }

            // A recovery point with only one usable datastore has nothing to map across, so it is
            // skipped.
            if (vmwareDsList.size() > 1) {
                if (!isMsg) {
                    recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_UPDATING_VM_FILE_PATHS));
                    isMsg = true;
                }

                // The arrays are parallel, with mors[i] paired with oldPaths[i]. Each datastore in
                // the group gets the full arrays. For example, datastores with MORs m1 and m2 and
                // mount paths P1 and P2 each receive [m1, m2] and [P1, P2].
                String[] mors = morList.toArray(new String[morList.size()]);
                String[] oldPaths = oldPathList.toArray(new String[oldPathList.size()]);

                for (VMwareDatastore vmwareDs: vmwareDsList) {
                    String dsName = vmwareDs.getName(); 

                    try {
                        vmwareDs.updateVirtualMachineFiles(mors, oldPaths);
                    } catch (VMwareCreateSessionException e) {
                        // Failures here are posted only as warnings, and the loop moves on to the
                        // next datastore.
                        recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e,LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
                    } catch (VMwareReconfigVMException e) {
                        recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e,LogMessages.ERROR_UPDATING_VM_FILE_PATHS, dsName);
                    }
                }
            }
        }
    }
    /**
     * Reads the VVol test datastore mapping from the first subpolicy's destination into
     * vvolTestDatastoreMap. Each metadata key is a host or cluster URI, and each value's MOR is
     * the chosen datastore.
     */
    private void getVvolTestDatastoreMapping() {
        // A policy may give no destination (as the resolve and catalog steps allow).
        PolicySpec.Subpolicy.Destination dest = vnajc.getPolicy().getSubpolicy().get(0).getDestination();
        // A missing destination or missing mapping leaves the table empty, so create falls back to
        // each host's usable VMFS datastore.
        PolicySpec.Subpolicy.Destination.MapTestVVolDatastore testVvolMappingSpec = dest != null ? dest.getMapTestVVolDatastore() : null;
        Map<String, PolicySpec.Metadata> metaMap;
        if (testVvolMappingSpec == null)
           return;
        if ((metaMap = testVvolMappingSpec.getMetadata()) != null) {
            // Use the local vCenter's scheme, host and port in the host URI
            URI vcUri = URI.create(vnajc.getLocalVCenter().getUri());
            for (Map.Entry<String, PolicySpec.Metadata> entry: metaMap.entrySet() ) {
                 String vCenterUrl = null;
                 String hostMor = null;
                 String hostUri = entry.getKey();
                 UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(hostUri);
                 hostUri = builder.scheme(vcUri.getScheme()).host(vcUri.getHost()).port(vcUri.getPort()).build().toUriString();
                 // The key is resolved as an ESX host first and then as a cluster. A cluster entry
                 // is stored under the cluster MOR, which create checks when no host entry
                 // matches.
                 EsxHost host = vnajc.getEsxHost(hostUri);
                 if (host == null) {
                     EsxCluster cluster = vnajc.getEsxCluster(hostUri);
                     if (cluster != null) {
                        vCenterUrl = cluster.getvCenterUri();
                        hostMor = cluster.getMor();
                     }
                 } else {
                     vCenterUrl =  host.getVCenterUri();
                     hostMor = host.getMor();
                 } 
                 // Keys that resolve to neither a host nor a cluster are dropped without a
                 // message.
                 if (vCenterUrl != null && hostMor != null) {
                     String nodeId = vnajc.getVCenter(vCenterUrl).getNodeId();
                     String dsMor = entry.getValue().getMorVal();
                     // Table.put replaces any value already stored for the same node and MOR, so
                     // when keys collide the entry processed last wins.
                     vvolTestDatastoreMap.put(nodeId, hostMor, dsMor);
                 }
            }
        }
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        // These assignments must come first, because every helper below reads these fields.
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
        int nVMs = 0;

        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();

            // The cross-datastore file remapping is done before the loop registers any VM.
            updateFilePaths();
            // The VVol mapping must be in place before create reads it for VVol VMs.
            getVvolTestDatastoreMapping();

            List<VM> vms = vnajc.getVMsInOrder();
            // m + 1 and the list size are passed to each stage as the position and total shown in
            // progress messages.
            for (int m = 0; m < vms.size(); m++) {
                VM vm = vms.get(m);

                // Stopping ends the whole loop, and the VMs counted so far are still reported
                // below.
                if (vnajc.isStopping()) {
                    break;
                }

                if (vnajc.isDependencyFailed(vm)) {
                    continue;
                }

                // The stages run in a fixed order, and the first false ends work on this VM only;
                // the loop continues with the next one.
                if (!overwrite(vm)) {
                    continue;
                }

                if (!create(vm, m+1, vms.size())) {
                    continue;
                }

                if (!revert(vm, m+1, vms.size())) {
                    continue;
                }

                if (!reconfigure(vm, m+1, vms.size())) {
                    continue;
                }

                if (!markAsTemplate(vm, m+1, vms.size())) {
                    continue;
                }

                // The count covers every VM that got through all five stages, including those
                // whose stages were already done in an earlier run.
                nVMs++;
            }

            // The end message is posted only when the loop completes without an exception.
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMs);
        } finally {
            // Called in the finally block with the count, so it runs even if a stage throws an
            // exception that none of the handlers above catch.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMs);
        }
    }
}
