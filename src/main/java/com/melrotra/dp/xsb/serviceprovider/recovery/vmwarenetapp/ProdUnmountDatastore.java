/*
 * Removes the VMFS datastores that back production volumes from ESX hosts, then marks the next
 * VMFS group whose production volume is not yet dismounted as dismounted. run groups the context's
 * datastores by ESX host. For each datastore it first calls unmount on the other cluster hosts
 * that currently mount it, then on the owning host. unmount unmounts the VMFS volume by UUID and
 * marks the datastore dismounted. It turns VMware failures into posted messages and a thrown
 * VMwareNetAppJobException, except when the datastore is already gone, where it returns false. The
 * step reports the count of distinct datastores removed when it ends.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRemoveDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value = "produnmountDatastoreStep")
@Scope(value = "prototype")
public class ProdUnmountDatastore extends VMwareNetAppJobStep
{
    private static final Logger logger = LoggerFactory.getLogger(ProdUnmountDatastore.class);

    private VMwareNetAppJobContext vnajc;
    /**
     * VMware context resolved from the job session in run, used to load each host's VMware handle.
     */
    private VMwareContext vc;
    /**
     * The VMFS group chosen at the start of run; it is marked dismounted after the host lists have
     * been processed without an exception.
     */
    private VmfsGroup vmfsGroup;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_PROD_UNMOUNTDATASTORE;
    }

    /**
     * Returns true when the datastore was unmounted from the host, or only marked so in debug
     * testing. Returns false when it was found to be already removed. Every other failure is
     * thrown after error messages are posted.
     */
    private boolean unmount(EsxHost esxhost, Datastore ds)
    {
        String dsName = ds.getName();
        String szErrorMsg = "";
        try
        {
            // Determine whether datastore is split or not.
            if (!isDatastoreSplit(ds))
            {
            }
            VMwareHost vmwareHost = esxhost.getVMwareHost(vc);
            // A host whose VMware handle cannot be loaded is an error: the else branch logs it and
            // throws.
            if (vmwareHost != null)
            {

                recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                        LogMessages.INFO_DISMOUNT_DATASTORE, new Object[]
                        {
                        dsName,
                        esxhost.getName() }));

                // In debug revert testing both the NFS check and the VMFS unmount are skipped, yet
                // the datastore is still marked dismounted.
                boolean testing = vnajc.isDebugRevertTesting();
                if (!testing)
                {
                    // Handle NFS datastores separately.
                    if (ds.isNfs())
                    {
                        // NFS datastores are refused here: the error is logged with null-safe
                        // names and VMwareNetAppJobException is thrown.
                        szErrorMsg = String.format(
                                "Remove datastore (%s) from ESX (%s) failed. Remove NFS production datastores not supported.",
                                (null != dsName ? dsName : "null"),
                                (null != esxhost.getName() ? esxhost.getName() : "null"));

                        LogUtil.jobLogError(logger, szErrorMsg);

                        throw new VMwareNetAppJobException();
                    }

                    // The VMFS volume is identified by its UUID, not by the datastore name.
                    vmwareHost.unmountVmfsVolume(ds.getVmfsUuid());
                }

                // Marked only after the unmount call returns, so a thrown error leaves the
                // datastore flagged as still mounted.
                ds.setProdVolumeDismounted(true);

                return true;
            }
            else
            {
                szErrorMsg = String.format("Remove datastore (%s) from ESX (%s) failed. Could not load ESX host.",
                        (null != dsName ? dsName : "null"), (null != esxhost.getName() ? esxhost.getName() : "null"));
                LogUtil.jobLogError(logger, szErrorMsg);

                throw new VMwareNetAppJobException();
            }
        }
        catch (VMwareCreateSessionException e)
        {
            // A vCenter session failure posts the unmount error and a session error naming the
            // vCenter, and records a dependency failure on the datastore. It then rethrows, which
            // ends run after its finally block.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTDATASTORE, new Object[]
                    {
                    dsName,
                    esxhost.getName(),
                    e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_VMWARE_CREATESESSSION, new Object[]
                    {
                    e.getVCenterName() });

            vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));

            throw new VMwareNetAppJobException(e);
        }
        catch (VMwareRemoveDatastoreException e)
        {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTDATASTORE, new Object[]
                    {
                    dsName,
                    esxhost.getName(),
                    e.getClass().getSimpleName() });
            szErrorMsg = String.format("The VMware error reported was: %s", (null != e.getMessage() ? e.getMessage() : ""));
            LogUtil.jobLogError(logger, szErrorMsg);
            logger.info("VMware Exception:", e);
            
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_VMWARE_REMOVEDATASTORE, new Object[]
                    {
                    dsName, esxhost.getName() });

            // Only non-VMFS datastores get a dependency failure recorded here.
            if (!ds.isVmfs())
            {
                vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
            }
            // When VMware's message says the object could not be found, the datastore is treated
            // as already removed and false is returned instead of rethrowing. The error messages
            // above have still been posted.
            if(null != e.getMessage() && e.getMessage().contains("The object or item referred to could not be"))
            {
                LogUtil.jobLog(logger, "The Datastore is already removed or not present");
                return false;
            }
            throw new VMwareNetAppJobException(e);
        }
        catch(VMwareObjectNotFoundException e)
        {
            // A datastore VMware cannot find is logged as already removed and is not counted.
            LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_DATASTORE_ALREADY_REMOVED, new Object[] {dsName}));
            return false;
        }
    }

    /**
     * Always returns false, so every datastore is treated as not split.
     */
    public boolean isDatastoreSplit(final Datastore datastore)
    {
        return false;
    }

    /**
     * Returns false when the context has no datastores; otherwise true as soon as any host list
     * holds a datastore that is not split. Since isDatastoreSplit returns false, {hostA: []} gives
     * false and {hostA: [ds1]} gives true.
     */
    public boolean isNeeded(Map<String, List<Datastore>> esxDsLists)
    {
        if (vnajc.getDatastores().isEmpty())
        {
            return false;
        }

        for (List<Datastore> datastores : esxDsLists.values())
        {
            for (Datastore datastore : datastores)
            {
                if (!isDatastoreSplit(datastore))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);

        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater,
                vnajc.getMessageSource());
        // Holds datastore URIs, so a datastore removed from the owning host and from two cluster
        // hosts counts once, not three times.
        final Set<String> removedDatastores = new HashSet<String>();
        try
        {
            // Obtain the next VMFS group whose production volume is not yet dismounted
            vmfsGroup = vnajc.getNextProdVolumeNotDismountedVmfsGroup();
            // With no group left to dismount the step does nothing and reports a count of 0.
            if (vmfsGroup != null)
            {
                Map<String, List<Datastore>> esxDsLists = vnajc.getDatastoreListsByEsxHost(true);
                if (isNeeded(esxDsLists))
                {
                    recoveryStepStatusMsgMgr.BeginStepStatusMessage();

                    for (Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet())
                    {
                        EsxHost esxHost = vnajc.getEsxHost(esxDsList.getKey());
                        // Host keys the context cannot resolve are skipped without error.
                        if (esxHost == null)
                        {
                            continue;
                        }

                        // Find Datastore hosted by the host
                        VMwareHost vmwareHost = esxHost.getVMwareHost(vc);
                        // Cluster members are resolved once per host; URIs that do not map to a
                        // known host are dropped.
                        List<EsxHost> clusterHosts = new ArrayList<EsxHost>();
                        for (String clusterHostUri : esxHost.getClusterHostUris())
                        {
                            EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);                            
                            if (clusterHost != null)
                            {
                                clusterHosts.add(clusterHost);
                            }
                        }

                        for (Datastore ds : esxDsList.getValue())
                        {
                            
                            Set<String> hostMors = null;
                            // hostMors gets the managed object references of hosts that currently
                            // mount the datastore. Any exception during the lookup, including one
                            // from a host handle that could not be loaded, gives an empty set. In
                            // that case no cluster host is tried, only the owning host below.
                            try
                            {
                                VMwareDatastore vmwareDs = vmwareHost.getDatastoreByName(ds.getName());
                                hostMors = vmwareDs.getMountHostMors();
                            }
                            catch(Exception e)
                            {
                                // in case datastore is not found since it may be removed outside/manually
                                hostMors = Collections.emptySet();
                            }
   
                            // Remove datastores from the other cluster hosts before removing them from the host 
                            for(EsxHost clusterHost: clusterHosts)
                            {
                                
                                // Do NOT try to remove non-present datastores from hosts that didn't have it.
                                if(!hostMors.contains(clusterHost.getMor()))
                                {
                                    continue;
                                }
                                
                                
                                // Cluster hosts are handled before the owning host; an exception
                                // thrown by unmount here skips the owning host and the rest of the
                                // loop.
                                if(unmount(clusterHost, ds))
                                {
                                    removedDatastores.add(ds.getUri());
                                }
                            }
                            
                            // The owning host is tried for each datastore whether or not it
                            // appears in hostMors.
                            if (unmount(esxHost, ds))
                            {
                                removedDatastores.add(ds.getUri());
                            }
                        }
                    }

                    // All linked storage volume have been dismounted.
                    vmfsGroup.setProdVolumeDismounted(vnajc, true);
                    // Reached only when no unmount call threw. Calls that returned false, which
                    // happens only for datastores already gone, do not stop the group from being
                    // marked dismounted.
                    recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(removedDatastores.size());
                }
            }
        }
        finally
        {
            // Finalizes the step status on every exit with the number of distinct datastores
            // removed so far.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(removedDatastores.size());
        }
    }

}
