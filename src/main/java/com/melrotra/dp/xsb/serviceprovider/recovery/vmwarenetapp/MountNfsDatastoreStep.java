/*
 * Mounts cloned NFS volumes as datastores on ESX hosts during a recovery job. run walks the NFS
 * datastores grouped by ESX host and, for each datastore, calls mount first for the owning host
 * and then for each resolvable cluster host. mount takes the first snapshot of the datastore,
 * finds a storage network interface in the same server group as the volume clone, adds any qtree
 * suffix from the source path and asks the host to create a NAS datastore. The context fields are
 * set at the start of run and must be set before mount or DatastoreName is used. Datastores that
 * mount on no host are marked dependency-failed, and partial coverage sets the task status to
 * PARTIAL.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateNasDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Finds the correct volume clone for each datastore and mounts it on the ESX server.
 */
@Component("mountNfsDatastoreStep")
@Scope("prototype")
public class MountNfsDatastoreStep extends VMwareNetAppJobStep
{
    private static final Logger logger = LoggerFactory.getLogger(MountNfsDatastoreStep.class);
    /**
     * Job context assigned by run; mount and the inner name generator both read it, so neither may
     * be used before run has started.
     */
    private VMwareNetAppJobContext vnajc;
    private StorageContext sc;
    private VMwareContext vc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    /**
     * Remembers every datastore name generated by this step instance, so two targets with the same
     * name still get distinct names within one run.
     */
    private DatastoreName dsName = new DatastoreName();

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_MOUNTNFSDATASTORE;
    }
    
    /**
     * Returns the path below the volume component of the source datastore's NFS path, or null when
     * there is none. A non-clustered (7-Mode) interface always yields null, while a null interface
     * skips that check and continues. Any exception while reading the path also yields null, so a
     * malformed path only means no adjustment.
     */
    private String getQTreeNfsPathIfPresent(Datastore ds, StorageNetInterface ni)
    {
        String qTreeNfsPath = null;

        if (null != ni)
        {
            if (!ni.isClustered())
            {
                String szMsg = String.format("NetApp 7-Mode detected. NFS path will not be adjusted for QTrees.");
                LogUtil.jobLog(logger, szMsg);

                return null;
            }
        }
        
        try
        {
            String origNFSPath = ds.getNfsPath();
            List<Volume> volumes = ds.getVolumes();
            // Only the storage type of the first volume decides whether the path is adjusted; a
            // missing or empty volume list gives null.
            Volume volume = (null != volumes && !volumes.isEmpty()) ? volumes.get(0) : null;
            String origVolumeType = (null != volume) ? volume.getStorageType() : null;

            // Example: "/vol1/qt1/dir" loses its leading slash, becoming "vol1/qt1/dir", and the
            // lookahead split with limit 2 gives ["vol1", "/qt1/dir"], so "/qt1/dir" is returned.
            // "/vol1" splits into one part and returns null.
            if (null != origNFSPath && null != origVolumeType && origVolumeType.equalsIgnoreCase("netapp"))
            {
                // Drop the leading volume component of the NFS path and return the remaining
                // part (in the form '/<qtree>/<path>' ), if there is one.
                String[] pathParts = origNFSPath.replaceFirst("^/", "").split("(?=/)", 2);
                
                if (pathParts.length > 1 && !pathParts[1].isEmpty())
                {
                    qTreeNfsPath = pathParts[1];
                }
            }
        }
        catch (Exception e)
        {
            qTreeNfsPath = null;
        }
        
        return qTreeNfsPath;
    }

    /**
     * Returns true when the datastore is already mounted on the host or was mounted now. It
     * returns false when there are no snapshots or no interface can reach the clone, and also
     * after catching a session or NAS-creation failure. With isPrimary it creates the datastore's
     * Mounted record; otherwise it adds the host to the existing record, so a primary mount must
     * already have succeeded.
     */
    private boolean mount(EsxHost esxhost, Datastore ds, boolean isPrimary)
    {
        String niAddress = null;
        String nfsPath = null;
        
        try
        {
            String logMsg = "";
            Datastore.Target target = ds.getTarget();
            Datastore.Mounted mounted = ds.getMounted();
            Map<String,RecoveryPoint.Snapshot> snapshots = ds.getSnapshots(vnajc);

            // This check comes before the snapshot and interface lookups, so calling mount again
            // for a host that already has the datastore mounted changes nothing and counts as
            // success.
            if (mounted != null && mounted.isEsxHostMounted(esxhost))
            {
                LogUtil.jobLog(logger, "NFS datastore (" + target.getNfsName() + ") already mounted for ESX host (" + esxhost.getName() + ").");
                return true;
            }
            
            if (null != snapshots && !snapshots.isEmpty())
            {
                // get the first snapshot mentioned for the current datastore, and the storage interfaces for the configured ESX
                // hosts. We need to identify the right IP from that list.
                RecoveryPoint.Snapshot snapshot = snapshots.values().iterator().next();
                Collection<StorageNetInterface> nis = esxhost.getStorageNfsNetInterfaces(sc, snapshot.getTarget());
                StorageVolume volume = snapshot.getMounted().getVolumeClone(sc);
                String nfsName = target.getNfsName();
                
                // The name is generated once and stored on the target, so every later host, such
                // as each cluster host, mounts the datastore under the same name.
                if (nfsName == null || nfsName.isEmpty())
                {
                    // ensure that we get the same volume name if is called a second time
                    nfsName = dsName.getName(target);
                    target.setNfsName(nfsName);
                }
                
                String statusMessage = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                        LogMessages.INFO_MOUNTDATASTORE_NFS,new Object[] {ds.getName(), esxhost.getName(), target.getNfsName()});
                                     
                recoveryStepStatusMsgMgr.LogStepProgressMessage(statusMessage);

                VMwareDatastore vmwareds = null;
                VMwareCreateNasDatastoreException ex = null;
                
                // Add datastores using the first network connection available for the volume.
                for (StorageNetInterface ni : nis)
                {
                    // Check whether a network connection can access the volume clone.
                    if (!ni.getServerGroupKey().equalsIgnoreCase(volume.getServerGroupKey()))
                        continue;
                    
                    niAddress = ni.getIpAddress();
                    nfsPath = snapshot.getMounted().getNfsPath();
                    String targetNfsName = target.getNfsName();
                    String nfsType = ds.getNfsType();
                    
                    // Append the QTree part of the source datastore's NFS path, if any, to the path
                    // used for the clone.
                    String qTreeExtPath = getQTreeNfsPathIfPresent(ds, ni);
                    
                    if (null != qTreeExtPath && null != nfsPath)
                    {
                        String origNfsPath = nfsPath;
                        nfsPath = nfsPath + qTreeExtPath;
                        String szMsg = String.format("Detected QTree path (%s) for source NFS datastore (%s). Adjusting path to use for cloned NFS datastore from path (%s) to (%s).",
                                                        qTreeExtPath, ((null != ds.getName()) ? ds.getName() : "null"), origNfsPath, nfsPath);
                        LogUtil.jobLog(logger, szMsg);
                    }
                    
                    // The interface is recorded as used only after the datastore was created
                    // through it.
                    try
                    {
                        vmwareds = esxhost.getVMwareHost(vc).createNasDatastore(niAddress, nfsPath, targetNfsName, nfsType);
                        snapshot.getTarget().addUsedStorageNfsNetInterface(sc, ni);
                    }
                    catch (VMwareCreateSessionException e)
                    {
                        // A session failure ends the interface loop at once and is handled by the
                        // outer catch, because no other interface can help.
                        throw e;
                    }
                    catch (VMwareCreateNasDatastoreException e)
                    {
                        // A creation failure is kept and the next matching interface is tried;
                        // only the last failure survives.
                        ex = e;
                        continue;
                    }
                    
                    // Stops at the first interface that produced a datastore.
                    break;
                }
                
                // No interface produced a datastore, so the last creation failure is rethrown to
                // the handlers below. If no interface was tried at all, the mount fails here.
                if (vmwareds == null)
                {
                    if (ex == null)
                    {
                        LogUtil.jobLogError(logger, String.format("No storage interface of ESX host (%s) can access the volume clone for NFS datastore (%s).",
                                                        ((null != esxhost.getName()) ? esxhost.getName() : "null"),
                                                        ((null != ds.getName()) ? ds.getName() : "null")));
                        return false;
                    }
                    throw ex;
                }
                
                // Registers the new datastore with the shared VMware context.
                vc.addVMwareDatastore(vmwareds);
                
                if (isPrimary)
                {
                    mounted = new Datastore.Mounted();
                    mounted.setEsxHost(esxhost);
                    mounted.setName(vmwareds.getName());
                    mounted.setMor(vmwareds.getMor());
                    ds.setMounted(mounted);
                }
                else
                {
                    // For a secondary host the Mounted record from the primary mount is reused,
                    // and only this host is added to it.
                    mounted.addEsxHost(esxhost);
                }
                
                return true;
            }
            else
            {
                logMsg = String.format("No snapshots specified for NFS datastore (%s). Cannot mount clone of it.",
                                            ((null != ds.getName()) ? ds.getName() : "null"));
                LogUtil.jobLogError(logger, logMsg);
                
                return false;
            }
        }
        catch (VMwareCreateSessionException e)
        {
            recoveryStepStatusMsgMgr.PostErrorMessage (true, true, e, LogMessages.ERROR_MOUNTDATASTORE_NFS,
                    ds.getName(), esxhost.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
        }
        catch (VMwareCreateNasDatastoreException e)
        {
            recoveryStepStatusMsgMgr.PostErrorMessage (true, true, e, LogMessages.ERROR_MOUNTDATASTORE_NFS,
                    ds.getName(), esxhost.getName(), e.getClass().getSimpleName());
            
            LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                    LogMessages.ERROR_MOUNTDATASTORE_NFS_CAUSE));

            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_VMWARE_CREATENASDATASTORE, ds.getName(), esxhost.getName());

            String szErrorMsg = String.format("Error mounting NFS datastore (%s) from ESX (%s) from (%s) path (%s)",
                                                    ((null != ds.getName()) ? ds.getName() : "null"),
                                                    ((null != esxhost.getName()) ? esxhost.getName() : "null"),
                                                    ((null != niAddress) ? niAddress : "null"),
                                                    ((null != nfsPath) ? nfsPath : "null"));
            logger.info(szErrorMsg, e);
        }

        // Reached only after one of the catch blocks has handled a failure.
        return false;
    }

    /**
     * Sets up the contexts and status manager, then mounts each NFS datastore on its host and
     * cluster hosts. The finally block reports the datastore count even when an exception escapes.
     */
    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        this.vnajc = vnajc;
        sc = StorageContext.get(jc);
        vc = VMwareContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
        int datastores = 0;
        try
        {
            if (vnajc.hasNfsDatastore())
            {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();

                // Keys are ESX host URIs and are resolved through the job context.
                Map<String,List<Datastore>> esxDsLists = vnajc.getNfsDatastoreListsByEsxHost();

                for (Map.Entry<String,List<Datastore>> esxDsList : esxDsLists.entrySet())
                {
                    EsxHost esxHost = vnajc.getEsxHost(esxDsList.getKey());
                    List<EsxHost> clusterHosts = new ArrayList<EsxHost>();
                    for (String clusterHostUri : esxHost.getClusterHostUris())
                    {
                        EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
                        // Cluster host URIs that do not resolve are skipped and are not counted in
                        // allHosts.
                        if (clusterHost == null) continue;
                        clusterHosts.add(clusterHost);
                    }

                    for (Datastore ds : esxDsList.getValue())
                    {                        
                        // don't mount if a previous step indicated a dependency failure
                        if (vnajc.isDependencyFailed(ds))
                            continue;
                        
                        boolean isPrimaryMounted = false;
                        EsxHost newPrimary = null;
                        // Starts at 1 to count the datastore's own ESX host.
                        int allHosts = 1;
                        int mountedHosts = 0;
                        
                        if (mount(esxHost, ds, true))
                        {
                            isPrimaryMounted = true;
                            ++mountedHosts;
                        }
                        
                        for (EsxHost clusterHost : clusterHosts)
                        {
                            ++allHosts;
                            
                            // If the owning host failed, the first cluster host that succeeds
                            // becomes the primary host. It receives the Mounted record, and the
                            // target's ESX host URI is moved to it. Later successes are added as
                            // its cluster hosts. Example: the owner fails, cluster host A fails, B
                            // succeeds and C succeeds. B becomes primary, C is added to B,
                            // allHosts is 4 and mountedHosts is 2.
                            if (mount(clusterHost, ds, !isPrimaryMounted))
                            {
                                if (!isPrimaryMounted)
                                {
                                    isPrimaryMounted = true;
                                    newPrimary = clusterHost;
                                    ds.getTarget().setEsxHostUri(clusterHost.getUri());
                                }
                                else if (newPrimary != null)
                                {
                                    // When the owning host itself succeeded, newPrimary stays null
                                    // and cluster hosts are not added here.
                                    newPrimary.addClusterHost(clusterHost);
                                }
                                
                                ++mountedHosts;
                            }
                        }
                        
                        // With no host mounted, the datastore is marked dependency-failed and is
                        // left out of the count.
                        if (mountedHosts == 0)
                        {
                            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null,
                                    LogMessages.ERROR_MOUNTDATASTORE_NFS_NOHOST, ds.getName());
                            vnajc.setDependencyFailed(ds, new VMwareNetAppJobException());
                            continue;
                        }
                        else if (mountedHosts < allHosts)
                        {
                            // Reports how many hosts missed the datastore, for example 4 - 2 = 2
                            // in the case above, and lowers the task status to PARTIAL.
                            recoveryStepStatusMsgMgr.PostWarningMessage(false, true, null,
                                    LogMessages.ERROR_MOUNTDATASTORE_NFS_SOMEHOST, ds.getName(), allHosts - mountedHosts);
                            vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
                        }
                        // Counts datastores mounted on at least one host.
                        ++datastores;
                    } // (for) datastore
                } // (for) ESX host to restore to
                
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(datastores);
            }
        } // (try)
        finally
        {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(datastores);
        }
    } //run
    
    /**
     * Produces datastore names that are unique within this step instance. It tries indexes 0, 1, 2
     * and so on until it finds a name that has not been used yet.
     */
    private class DatastoreName
    {
        Set<String> names = new HashSet<String>();
        
        public String getName(Datastore.Target target)
        {
            return getName(target, 0);
        }
        
        private String getName(Datastore.Target target, int i)
        {
            String name = generateName(target, i);
            
            if (!names.contains(name))
            {
                names.add(name);
                return name;
            }
            else
            {
                // A collision retries with the next index; the name is stored in the set only when
                // it is returned.
                return getName(target, i + 1);
            }
        }
        
        private String generateName(Datastore.Target target, int i)
        {
            // Example: policy "P1", session "S9", index 0 and target "ds" give "P1_S9_00_ds". A
            // second target "ds" then gets "P1_S9_01_ds".
            String name = vnajc.getPolicyId() + "_" + vnajc.getSessionId()
                            + "_" + String.format("%02d", i) + "_" + target.getName();
            
            int MAX_LENGTH = 42;
            
            // Names longer than 42 characters lose their tail, so a long target name is shortened
            // while the policy, session and index prefix stays in front.
            if (name.length() > MAX_LENGTH)
                name = name.substring(0, MAX_LENGTH);
            
            return name;
        }
    }
}
