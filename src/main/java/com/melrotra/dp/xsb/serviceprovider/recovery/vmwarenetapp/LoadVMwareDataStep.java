/*
 * Runs as a prototype-scoped recovery job step that queries vCenter for the objects a
 * VMware/NetApp recovery job names and registers them in the job's VMware context. run drives a
 * fixed order: vCenters and datacenters, then each primary ESX host with its cluster peers, then
 * vApps, VMs, datastores and VMDKs, then storage host lookups and primary-host switching for LUN
 * volumes, and finally a datastore-dedication check for revert. The fields vnajc, vc and
 * recoveryStepStatusMsgMgr are set at the start of run and read by every helper, so no helper may
 * be called before run. A lookup failure on a single vApp, VM, datastore or VMDK mostly marks that
 * object's dependency as failed and lets the step go on, while vCenter and ESX failures throw
 * VMwareNetAppJobException and stop the step.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCluster;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareUtil;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetClusterException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatacenterException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetHostException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetInitiatorsException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetResourcePoolException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVCentersException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVDiskException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMSnapshots;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point a fresh instance, which matters because run stores
 * per-job state in the instance fields below.
 */
@Component("loadVMwareDataStep")
@Scope("prototype")
public class LoadVMwareDataStep extends VMwareNetAppJobStep {

	private static final Logger logger = LoggerFactory.getLogger(LoadVMwareDataStep.class);

	/**
	 * Source of the per-user vCenter map that getVCenters hands to the context.
	 */
	@Autowired
	private VMwareUtil vmwareUtil;

	/**
	 * Seconds value read from the recovery.vmware.communication.timeout.seconds property; when it
	 * is null, setTimeout is never called on the loaded vCenters.
	 */
	@Autowired
	@Value("${recovery.vmware.communication.timeout.seconds}")
	private Integer timeout;

	/**
	 * Job context for the current run; it supplies the object lists, the mode flags (IV, IA, LDIV,
	 * revert, ending, test mode) and the message source used for every log line.
	 */
	private VMwareNetAppJobContext vnajc;
	/**
	 * Context fetched from the job session in run; every VMware object this step loads is added to
	 * it, and later lookups such as getVMwareVM, getVMwareVCenter and getVmwareResourcePool read
	 * back from it, so an object already registered is not fetched again.
	 */
	private VMwareContext vc;
	/**
	 * Created afresh in each run and bound to this step's id; all progress, warning and error
	 * messages of the step go through it.
	 */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	/**
	 * Identifies this step to the status message manager built in run.
	 */
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOADVMWAREDATA;
	}

	/**
	 * Loads every vCenter visible to the job's user and hands the map to the context. When a
	 * timeout is configured it is set on each vCenter before the map is stored, so later calls
	 * made through those objects use it. getVCenter calls this before any
	 * VCenter.getVMwareVCenter(vc) lookup.
	 */
	private void getVCenters() throws VMwareGetVCentersException {
		Map<String, VMwareVCenter> vmwareVCenters = vmwareUtil.getAllVCenters(vnajc.getUserId());
		if(timeout!=null){
			for(VMwareVCenter vmwareVCenter: vmwareVCenters.values()) {
				vmwareVCenter.setTimeout(timeout);
			}
		}
		vc.setVMwareVCenters(vmwareVCenters);

	}

	/**
	 * Registers each datacenter of the given vCenter in the context under the job vCenter's node
	 * id, so the local and remote vCenters' datacenters are filed separately.
	 */
	private void getDatacenters(VCenter vCenter, VMwareVCenter vmwareVCenter)
			throws VMwareCreateSessionException, VMwareGetDatacenterException {

		// get default datacenters from vCenter
		for(VMwareDatacenter vmwareDatacenter: vmwareVCenter.getDatacenters() ) {
			vc.addVMwareDatacenter(vCenter.getNodeId(), vmwareDatacenter);
		}

	}

	/**
	 * Only test mode and LDIV need the complete VM and vApp name lists; in every other mode the
	 * name lists are left unset and these vCenter queries are not made.
	 */
	private void getVmNames(VCenter vCenter, VMwareVCenter vmwareVCenter)
			throws VMwareCreateSessionException, VMwareGetVMException, VMwareGetVAppException {
		// load all VM/vApp names for test mode or LDIV
		if( vnajc.isTestMode() || vnajc.isLDIV()) {
			vCenter.setVMNames(vmwareVCenter.getAllVMNames());
			vCenter.setVAppNames(vmwareVCenter.getAllVAppNames());
		}
	}

	/**
	 * Loads the local vCenter and then, if the job has one, the remote vCenter, each with its
	 * datacenters and optional name lists. Each exception kind posts a step error naming the
	 * vCenter and the exception class, then a cause-specific message, and is rethrown as
	 * VMwareNetAppJobException, so any vCenter failure ends the step.
	 */
	private void getVCenter() {

		try {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
					LogMessages.INFO_LOADING_VMW_VCENTER));

			VCenter vCenter = vnajc.getLocalVCenter();

			getVCenters();

			// Resolved only after getVCenters has filled the context that this lookup is given.
			VMwareVCenter vmwareVCenter = vCenter.getVMwareVCenter(vc);

			getDatacenters(vCenter, vmwareVCenter);

			getVmNames(vCenter, vmwareVCenter);

			// The remote vCenter is optional; when it is absent only the local one is loaded.
			VCenter remoteVCenter = vnajc.getRemoteVCenter();
			if( remoteVCenter != null ) {
				VMwareVCenter remoteVMwareVCenter = remoteVCenter.getVMwareVCenter(vc);

				getDatacenters(remoteVCenter, remoteVMwareVCenter);

				getVmNames(remoteVCenter, remoteVMwareVCenter);
			}
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VCENTER, e.getVCenterName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			throw new VMwareNetAppJobException(e);
		} catch (VMwareGetVCentersException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VCENTER, e.getVCenterName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVCENTERS );
			throw new VMwareNetAppJobException(e);
		} catch (VMwareGetDatacenterException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VCENTER, e.getVCenterName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETDATACENTER, e.getVCenterName());
			throw new VMwareNetAppJobException(e);
		} catch (VMwareGetVMException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VCENTER, e.getVCenterName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVMNAMES, e.getVCenterName());
			throw new VMwareNetAppJobException(e);
		} catch (VMwareGetVAppException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VCENTER, e.getVCenterName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVAPPNAMES, e.getVCenterName());
			throw new VMwareNetAppJobException(e);
		}

	}

	/**
	 * Looks the host up by name on the given vCenter, registers it in the context and copies its
	 * identity (mor, name as vCenter reports it, version, datacenter) onto the job's EsxHost. NFS
	 * servers are fetched only for jobs with NFS datastores, and FC/iSCSI initiators only for jobs
	 * with VMFS datastores or RDMs. Returns the looked-up host; every exception propagates to the
	 * caller.
	 */
	private VMwareHost getEsxHost(VMwareVCenter vmwareVCenter, EsxHost esxhost) throws VMwareCreateSessionException, VMwareGetHostException, VMwareGetDatacenterException, VMwareGetInitiatorsException, VMwareGetDatastoreException {
		// A null name is shown as an empty string in the progress message, but the lookup below
		// still passes the raw name.
		final String esxName = esxhost.getName() != null ? esxhost.getName() : "";
		recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
				LogMessages.INFO_LOADING_VMW_ESX, new Object[]{esxName}));

		VMwareHost host = vmwareVCenter.getHostByName( esxhost.getName() );

		// Registered before the job host is updated, so the context holds every host loaded here,
		// cluster members included.
		vc.addVMwareHost(host);

		esxhost.setHost(host);
		esxhost.setMor( host.getMor() );
		// The name is replaced by vCenter's spelling, which the case-insensitive cluster name
		// comparisons later match against.
		esxhost.setName(host.getName() );
		esxhost.setVersion(host.getVersion() );
		esxhost.setDatacenter(host.getDatacenter() );

		//get NFS details of this host
		if( vnajc.hasNfsDatastore() ){
			esxhost.setRemoteNfsServers(host.getRemoteNasServers());
		}

		//get Initiators of this host
		if( vnajc.hasVmfsDatastoreOrRdm() ) {

			VMwareHost.Initiator[] initiators = host.getInitiators();
			List<String> fcInitiators = new ArrayList<>();
			List<String> iscsiInitiators = new ArrayList<>();	

			// Initiators are split by protocol and one that is neither FC nor iSCSI is dropped;
			// for example two FC and one iSCSI initiator give arrays of length 2 and 1.
			for(VMwareHost.Initiator initiator : initiators ) {

				if( initiator.isFc())
					fcInitiators.add(initiator.getInitiator());
				else if(initiator.isIscsi())
					iscsiInitiators.add(initiator.getInitiator());                 
			}

			// Both arrays are set even when empty, so after this branch the host holds non-null
			// initiator arrays.
			esxhost.setFcInitiators(fcInitiators.toArray(new String[fcInitiators.size()]));
			esxhost.setIscsiInitiators(iscsiInitiators.toArray(new String[iscsiInitiators.size()]));
		}

		return host;
	}

	/**
	 * Loads a primary ESX host and, if it belongs to a cluster, every other member that is powered
	 * on and not in maintenance, attaching them as its cluster hosts. Returns null when the host
	 * was already loaded, otherwise the members created here that the job did not know, which run
	 * adds to the job afterwards. If the primary itself is offline or in maintenance, the first
	 * host in its cluster host set becomes primary and volume target URIs are redirected to it;
	 * with no cluster hosts the step fails.
	 */
	private Collection<EsxHost> getEsxHost(EsxHost esxhost) {
		// Holds cluster members created here, keyed by URI; they are not yet in the job context
		// and must be resolved from this map when choosing a new primary.
		Map<String, EsxHost> addedEsxHosts = new HashMap<String, EsxHost>();
		// A host already loaded, for example as a cluster member of an earlier primary, is
		// skipped; null tells run there is nothing to add.
		if(  esxhost.getVMwareHost(vc) != null) return null;
		try {
			VMwareVCenter vmwareVCenter = esxhost.getVCenter(vnajc).getVMwareVCenter(vc);

			VMwareHost host = getEsxHost(vmwareVCenter, esxhost);

			VMwareCluster cluster = host.getCluster();

			// A standalone host has no cluster and goes straight to the power check below.
			if( cluster != null ) {
				esxhost.setClusterMor(cluster.getMor());

				// generate cluster host list
				List<EsxHost> clusterHosts = new ArrayList<EsxHost>();
				// The primary appears in its own cluster's host list, so it is skipped by
				// case-insensitive name.
				for(String hostName: cluster.getHostNames() ) {
					if( !hostName.equalsIgnoreCase(esxhost.getName()) ) {

						EsxHost clusterHost = vnajc.getEsxHostByName(hostName);

						// Unknown members are created only when the job asks for cluster hosts to
						// be loaded; otherwise they are ignored.
						if( clusterHost == null && vnajc.isLoadEsxClusterHosts()){
							// New cluster hosts inherit the primary's vCenter and are tracked by
							// URI so run can add them to the job.
							clusterHost = new EsxHost(hostName, esxhost.getVCenter(vnajc));
							addedEsxHosts.put(clusterHost.getUri(),  clusterHost);
						}
						if(clusterHost != null){
							clusterHost.setClusterMor(cluster.getMor());

							// Members not yet loaded are fetched through the same vCenter, which
							// also fills their initiators and NFS details.
							if( null == clusterHost.getVMwareHost(vc))
								getEsxHost(vmwareVCenter, clusterHost);

							VMwareHost vmwarehost = clusterHost.getVMwareHost(vc);

							// Unusable members are only warned about and left off the primary's
							// cluster list, so they are not candidates when a new primary is
							// chosen below.
							if(!vmwarehost.isValidPoweredOn())
								LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
										LogMessages.ERROR_ESX_OFFLINE, new Object[]{clusterHost.getName()}));
							else if(vmwarehost.isMaintenanceMode())
								LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
										LogMessages.ERROR_ESX_MAINTENANCEMODE, new Object[]{clusterHost.getName()}));
							else {
								esxhost.addClusterHost(clusterHost);
								clusterHosts.add(clusterHost);
							}
						}
					}			
				}

				// generate host cluster list
				if(vnajc.isRevert()) {
					// For revert, each usable member also receives the other cluster hosts as its
					// own cluster hosts. Unlike the first loop, only hosts already in the job
					// context are considered here, and the primary itself is included when it is
					// usable.
					for( EsxHost addedHost : clusterHosts)			
						for(String hostName: cluster.getHostNames() ) {
							if( !hostName.equalsIgnoreCase(addedHost.getName()) ) {
								EsxHost clusterHost = vnajc.getEsxHostByName(hostName);
								if(clusterHost != null){
									clusterHost.setClusterMor(cluster.getMor());

									if( null == clusterHost.getVMwareHost(vc))
										getEsxHost(vmwareVCenter, clusterHost);

									VMwareHost vmwarehost = clusterHost.getVMwareHost(vc);

									if(!vmwarehost.isValidPoweredOn())
										LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
												LogMessages.ERROR_ESX_OFFLINE, new Object[]{clusterHost.getName()}));
									else if(vmwarehost.isMaintenanceMode())
										LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
												LogMessages.ERROR_ESX_MAINTENANCEMODE, new Object[]{clusterHost.getName()}));
									else
										addedHost.addClusterHost(clusterHost);
								}			
							}
						}
				}
			}

			// Primary not usable: promote a cluster host if there is one, otherwise log why and
			// fail.
			if(!host.isValidPoweredOn() || host.isMaintenanceMode() ) {
				if( ! esxhost.getClusterHostUris().isEmpty() ) {

					if(!host.isValidPoweredOn()) 					
						LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
								LogMessages.ERROR_ESX_OFFLINE ,new Object[]{host.getName()}));
					else if(host.isMaintenanceMode()) 					
						LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
								LogMessages.ERROR_ESX_MAINTENANCEMODE, new Object[]{host.getName()}));				

					// The old primary gives up both its primary and remote flags; the remote flag
					// moves to the new primary.
					esxhost.setPrimary(false);
					boolean isRemote = esxhost.isRemote();
					esxhost.setRemote(false);
					EsxHost newPrimaryHost = null;
					for(String clusterHostUri: esxhost.getClusterHostUris() ) {
						EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
						// Members created in this call are not in the job context yet, so they are
						// looked up in addedEsxHosts.
						if(clusterHost == null && !addedEsxHosts.isEmpty())
							clusterHost = addedEsxHosts.get(clusterHostUri);
						// The first cluster host URI becomes primary and each later one is
						// attached to it as a cluster host; for an offline primary A with cluster
						// hosts B and C, B becomes primary with C as its cluster host.
						if(newPrimaryHost == null) {
							newPrimaryHost = clusterHost;
							newPrimaryHost.setPrimary(true);
							newPrimaryHost.setRemote(isRemote);

							// update host in storage volume backings
							for(VMwareNetAppJobContext.VolumeBacked vol : vnajc.getVolumes())
								if(esxhost.getUri().equals( vol.getTargetEsxHostUri(true, false) ) ) 
									vol.setTargetEsxHostUri(newPrimaryHost.getUri(), true, false);

							// This and the neighbouring passes rewrite each of a volume's three
							// target slots, (isProxy, isSource) = (true,false), (false,false) and
							// (false,true), wherever the slot still names the old primary.
							for(VMwareNetAppJobContext.VolumeBacked vol : vnajc.getVolumes())
								if(esxhost.getUri().equals( vol.getTargetEsxHostUri(false, false) ) ) 
									vol.setTargetEsxHostUri(newPrimaryHost.getUri(), false, false);

							for(VMwareNetAppJobContext.VolumeBacked vol : vnajc.getVolumes())
								if(esxhost.getUri().equals( vol.getTargetEsxHostUri(false, true) ) ) 
									vol.setTargetEsxHostUri(newPrimaryHost.getUri(), false, true);

						}else newPrimaryHost.addClusterHost(clusterHost);
					}

				}else {
					// No cluster host to fall back on: the message differs for clustered and
					// standalone hosts, then the step fails.
					if(!host.isValidPoweredOn()) {
						if(cluster != null) {		
							LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
									LogMessages.ERROR_ESX_OFFLINE ,new Object[]{esxhost.getName()}));
							LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
									LogMessages.ERROR_NO_VAILD_ESX ,new Object[]{cluster.getName()}));
						}else{
							LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
									LogMessages.ERROR_NONCLUSTER_ESX_OFFLINE ,new Object[]{esxhost.getName()}));
						}
					}
					else if(host.isMaintenanceMode()) {
						if(cluster != null) {
							LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
									LogMessages.ERROR_ESX_MAINTENANCEMODE ,new Object[]{esxhost.getName()}));	
							LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
									LogMessages.ERROR_NO_VAILD_ESX ,new Object[]{cluster.getName()}));
						}else{
							LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
									LogMessages.ERROR_NONCLUSTER_ESX_MAINTENANCEMODE ,new Object[]{esxhost.getName()}));
						}
					}

					// no usable host available
					throw new VMwareNetAppJobException();
				}
			}
		} catch (VMwareCreateSessionException e) {
			// Every failure while loading the host or its cluster members posts a step error
			// naming the host and a cause message, then aborts the step.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_ESX, esxhost.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			throw new VMwareNetAppJobException(e);
		} catch (VMwareGetHostException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_ESX, esxhost.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETHOST, esxhost.getName());
			// Only a host lookup failure carries the RESOURCE_NOT_FOUND reason.
			throw new VMwareNetAppJobException(e,RecoveryJobException.Reason.RESOURCE_NOT_FOUND);
		} catch (VMwareGetDatacenterException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_ESX, esxhost.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETDATACENTER_ESX, esxhost.getName());
			throw new VMwareNetAppJobException(e);
		} catch (VMwareGetInitiatorsException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_ESX, esxhost.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETISCSI_INITIATORS, esxhost.getName());
			throw new VMwareNetAppJobException(e);
		} catch(VMwareGetClusterException e){
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_ESX, esxhost.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETCLUSTER, esxhost.getName());
			throw new VMwareNetAppJobException(e);
		}catch(VMwareGetDatastoreException e){
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_ESX, esxhost.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETDATASTORE_FOR_HOST, esxhost.getName());
			throw new VMwareNetAppJobException(e);
		}

		// Empty when the host has no cluster or every member was already known to the job.
		return addedEsxHosts.values();
	}

	/**
	 * Loads a vApp and, when it was mounted as a separate instance, the mounted copy too,
	 * returning how many vApp objects were added (0 to 2). The original is looked up only for an
	 * IV job in recovery mode that is not a cleanup without revert, and not when the mount
	 * replaced the same instance. Failures mark the vApp's dependency as failed instead of
	 * throwing, except a missing original, which is only warned about.
	 */
	private int getVApp(VApp vapp) {
		int objects = 0;
		VApp.Mounted mounted = vapp.getMounted();
		// A mount counts only if it has an instance UUID; isMountedOverwrite means the mount
		// reused the vApp's own instance UUID, ignoring case.
		final boolean isMounted = mounted != null && mounted.getInstanceUuid() != null;
		final boolean isMountedOverwrite = isMounted ? mounted.getInstanceUuid().equalsIgnoreCase( vapp.getInstanceUuid() ) : false;
		final String vappName = vapp.getName() != null ? vapp.getName() : "";
		recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
				LogMessages.INFO_LOADING_VMW_VAPP,new Object[]{vappName}));
		String logMsg = String.format("%s: Loading vAPP %s", recoveryStepStatusMsgMgr.getStepName(), vappName);
		LogUtil.jobLog(logger, logMsg);

		try {
			// The empty statement is the skip branch and the else loads the original. Because &&
			// binds tighter than ||, the test reads: not IV, or not recovery mode, or (ending and
			// not revert), or mounted over itself.
			if( !vnajc.isIV() || !vnajc.isRecoveryMode() || vnajc.isEnding() && !vnajc.isRevert() ||
					(isMounted && isMountedOverwrite) )
				// do not load unless IV in recovery mode
				// do not load when ending without revert
				// do not load if mounted over the same instance UUID
				;
			else {
				VMwareVApp vmwarevapp = vnajc.getLocalVCenter().getVMwareVCenter(vc).getVAppByInstanceUUID(vapp.getInstanceUuid());	

				// A powered-on vApp cannot be overwritten, so its dependency is failed with
				// CANNOT_OVERWRITE; it is still registered in the context below.
				if(vmwarevapp.getPowerState() == VMwareVM.PowerState.POWERED_ON && vnajc.isIV() && vnajc.isRecoveryMode() && ! (vnajc.isEnding() && ! vnajc.isRevert())) {
					recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADVMWAREDATA_VMEXISTS_NOOVERWRITE, vmwarevapp.getName());
					vnajc.setDependencyFailed(vapp, new RecoveryJobException(RecoveryJobException.Reason.CANNOT_OVERWRITE));
				} else {
					// A separate mounted instance means the dependency is marked successful here.
					if (isMounted && !isMountedOverwrite) {
						vnajc.setDependencySuccess(vapp);
					}
				}	

				vc.addVMwareVApp(vmwarevapp);
				objects++;
			}

		} catch (VMwareObjectNotFoundException e ) {
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_VMWARE_OBJECTNOTFOUND, vapp.getName());
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VAPP, vappName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		} catch (VMwareGetVAppException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VAPP, vappName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVAPP, vappName);
			vnajc.setDependencyFailed(vapp,new VMwareNetAppJobException(e));
		}

		// The mounted instance is loaded whenever a mount exists, regardless of the mode checks
		// above; unlike the original, a missing mounted vApp is an error that fails the
		// dependency.
		try {
			if( isMounted ) {
				VMwareVApp vmwarevapp = vnajc.getLocalVCenter().getVMwareVCenter(vc).getVAppByInstanceUUID(mounted.getInstanceUuid());
				vc.addVMwareVApp(vmwarevapp);
				objects++;
			}
		} catch (VMwareObjectNotFoundException e){
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VAPP, vappName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_OBJECTNOTFOUND, vappName);
			vnajc.setDependencyFailed(vapp,new VMwareNetAppJobException(e));
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VAPP, vappName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			vnajc.setDependencyFailed(vapp,new VMwareNetAppJobException(e));
		} catch (VMwareGetVAppException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VAPP, vappName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVAPP, vappName);
			vnajc.setDependencyFailed(vapp,new VMwareNetAppJobException(e));
		}

		return objects;
	}

	/**
	 * Loads a VM for jobs that are not IA: the original VM unless a mount replaced it, its target
	 * resource pool, and the mounted VM, returning the count added (0 to 3). LDIV reads the
	 * original from the remote vCenter, while the pool and mounted VM come from the local vCenter.
	 * Failures mark the VM's dependency as failed; a missing VM is only warned about.
	 */
	private int getVMForIV(VM vm) {

		int objects = 0;
		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();
		final boolean isMounted = mounted != null && mounted.getUuid() != null;
		// Overwrite needs both UUID and instance UUID to match, ignoring case; a mount that has a
		// UUID is expected to carry an instance UUID as well, since it is compared here.
		final boolean isMountedOverwrite = isMounted ? mounted.getUuid().equalsIgnoreCase( vm.getUuid() ) && mounted.getInstanceUuid().equalsIgnoreCase(vm.getInsatnceUuid()): false;
		String logMsg = "";

		final String vmName = vm.getName() != null ? vm.getName() : "";
		final String vmUuid = vm.getUuid() != null ? vm.getUuid() : "";
		final String vmInstanceUuid = vm.getInsatnceUuid() != null ? vm.getInsatnceUuid() : "";
		logMsg = String.format("%s: Loading VM %s with Uuid (%s) and instance Uuid (%s)", recoveryStepStatusMsgMgr.getStepName(), vmName, vmUuid, vmInstanceUuid);
		recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
				LogMessages.INFO_LOADING_VMW_VM, new Object[]{vmName}));

		// do not load if mounted over the same VM
		if( !isMounted || !isMountedOverwrite ) {
			try {
				// LDIV reads the source VM from the remote vCenter; the other loads in this method
				// use the local one.
				VCenter vcenter = vnajc.isLDIV() ? vnajc.getRemoteVCenter() : vnajc.getLocalVCenter();

				VMwareVCenter vmwareVCenter = vcenter.getVMwareVCenter(vc);
				VMwareVM vmwarevm = vmwareVCenter.getVMByUUId(vm.getUuid(), vm.getInsatnceUuid());

				// A running VM in an IV recovery that is not a cleanup without revert cannot be
				// overwritten; the dependency is failed but the VM is still registered.
				if( vmwarevm.getPowerState() == VMwareVM.PowerState.POWERED_ON && vnajc.isIV() && vnajc.isRecoveryMode() && ! (vnajc.isEnding() &&  ! vnajc.isRevert() ) ) {
					recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADVMWAREDATA_VMEXISTS_NOOVERWRITE,  vmwarevm.getName());
					vnajc.setDependencyFailed(vm, new RecoveryJobException(RecoveryJobException.Reason.CANNOT_OVERWRITE));
				}
				else {
					// Unlike the vApp case, success on a separate mount also requires recovery
					// mode.
					if (isMounted && !isMountedOverwrite && vnajc.isRecoveryMode()) {
						vnajc.setDependencySuccess(vm);
					}
				}

				// The guest hostname is copied only when vCenter reports one, so an earlier value
				// is kept otherwise.
				if( vmwarevm.getGuestHostname() != null ) {
					// get vm guest hostname if it is available
					vm.setGuestHostName( vmwarevm.getGuestHostname() );
				}

				vc.addVMwareVM(vmwarevm);		
				objects++;
				logMsg = String.format("LoadVMwareData.getVMForIV(): Not Mounted => Added VM with uuid (%s) and instance uuid (%s) for VM (%s).",
						null != vmwarevm.getUuid() ? vmwarevm.getUuid() : "", 
								null != vmwarevm.getInstanceUuid() ? vmwarevm.getInstanceUuid() : "", 
										null != vmName ? vmName : "");
				logger.info(logMsg);
			} catch (VMwareObjectNotFoundException e ) {
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_VMWARE_OBJECTNOTFOUND, vm.getName());
			} catch (VMwareCreateSessionException e) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, vm.getName(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
				vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
			} catch (VMwareGetVMException e) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, vm.getName(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVM, vm.getName());
				vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
			}	
		}



		//get resource pool
		String rp = target.getResourcePool();
		// The target resource pool is cached in the context per parent host-or-cluster mor; a null
		// or empty pool name skips this block.
		if (rp != null && !rp.isEmpty()) {
			// The target host must already be loaded, since its host-or-cluster mor forms the
			// cache key.
			EsxHost host = target.getEsxHost(vnajc);
			String parentMor = host.getHostOrClusterMor();
			VMwareResourcePool vmwarerp = vc.getVmwareResourcePool(parentMor, rp);

			// Only a cache miss queries vCenter, and only then is the pool counted.
			if( vmwarerp == null ) {
				try {
					vmwarerp = vnajc.getLocalVCenter().getVMwareVCenter(vc).getResourcePoolByName(host.getName(), rp);
					vc.addVMwareResourcePool(parentMor, vmwarerp);
					objects++;
				} catch (VMwareObjectNotFoundException e ) {
					// A pool that does not exist is not fatal: the target's pool is cleared and
					// the warning says the default pool is used.
					recoveryStepStatusMsgMgr.PostWarningMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_POOL, rp, e.getClass().getSimpleName());
					recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_VMWARE_OBJECTNOTFOUND, rp);
					LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
							LogMessages.ERROR_USING_DEFAULT_RP, new Object[]{rp}));
					// reset resource pool to null
					target.setResourcePool(null);
				} catch (VMwareCreateSessionException e) {
					recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_POOL, rp, e.getClass().getSimpleName());
					recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
					vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
				} catch (VMwareGetResourcePoolException e) {
					recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_POOL, rp, e.getClass().getSimpleName());
					recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETRESOURCEPOOL, rp);
					vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
				}
			}

			// resource pool is a vApp: use the vApp instead
			if( vmwarerp != null && vmwarerp instanceof VMwareVApp ) {	
				// A pool that is really a vApp is replaced by that vApp unless the VM already has
				// a vApp; either way the pool name is dropped from the target.
				if( vm.getVAppUri() == null ) {
					// set vApp by instanceUuid
					VMwareVApp vmwareVApp = (VMwareVApp) vmwarerp;
					target.setVAppInstanceUuid( vmwareVApp.getInstanceUuid() );
					vc.addVMwareVApp(vmwareVApp);
				}

				// reset resource pool to null
				target.setResourcePool(null);
			}
		}


		// The mounted VM is read from the local vCenter; if the VM is ready to relocate and not
		// yet relocated, its dependency is marked successful.
		if (isMounted) {
			try {
				VMwareVM vmwarevm = vnajc.getLocalVCenter().getVMwareVCenter(vc).getVMByUUId(mounted.getUuid(), mounted.getInstanceUuid());
				vc.addVMwareVM(vmwarevm);
				if( vm.isReadyToRelocate() && !vm.isRelocated() )
					vnajc.setDependencySuccess(vm);
				objects++;
				logMsg = String.format("LoadVMwareData.getVMForIV(): Mounted => Added VM with uuid (%s) and instance uuid (%s) for VM (%s).",
						null != vmwarevm.getUuid() ? vmwarevm.getUuid() : "", 
								null != vmwarevm.getInstanceUuid() ? vmwarevm.getInstanceUuid() : "", 
										null != vmName ? vmName : "");
				logger.info(logMsg);
			} catch (VMwareObjectNotFoundException e) {
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_VMWARE_OBJECTNOTFOUND, vm.getName());
			} catch (VMwareCreateSessionException e) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, vm.getName(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
				vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
			} catch (VMwareGetVMException e) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, vm.getName(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVM, vm.getName());
				vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
			}	
		}

		return objects;
	}

	/**
	 * IA jobs need the VM itself on the local vCenter; finding it registers it, marks the
	 * dependency successful and returns 1. When it is missing the outcome depends on context: a
	 * source VM on another vCenter disables revert, a cleanup without revert only warns, and
	 * anything else fails the dependency. Session and lookup errors fail the dependency.
	 */
	private int getVMForIA(VM vm) {

		int objects = 0;
		String logMsg = "";

		final String vmName = vm.getName() != null ? vm.getName() : "";
		final String vmUuid = vm.getUuid() != null ? vm.getUuid() : "";
		final String vmInstanceUuid = vm.getInsatnceUuid() != null ? vm.getInsatnceUuid() : "";
		logMsg = String.format("%s: Loading VM %s with Uuid (%s) and instance Uuid (%s)", recoveryStepStatusMsgMgr.getStepName(), vmName, vmUuid, vmInstanceUuid);
		recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),  
				LogMessages.INFO_LOADING_VMW_VM, new Object[]{vmName}));

		VCenter vcenter = vnajc.getLocalVCenter();
		// Both URIs are captured before the lookup for the cross-vCenter test in the not-found
		// handler; a null on either side skips that test.
		String vcenterURI = null != vcenter ? vcenter.getUri() : null;
		String vcenterVMURI = null != vm ? vm.getVCenterUri() : null;
		try {
			VMwareVCenter vmwareVCenter = vcenter.getVMwareVCenter(vc);

			VMwareVM vmwarevm = vmwareVCenter.getVMByUUId(vm.getUuid(), vm.getInsatnceUuid());

			if( vmwarevm.getGuestHostname() != null ) {
				// get vm guest hostname if it is available
				vm.setGuestHostName( vmwarevm.getGuestHostname() );
			}

			vc.addVMwareVM(vmwarevm);		
			objects++;

			// IA success is recorded as soon as the VM is found, with no power-state check as in
			// the non-IA path.
			vnajc.setDependencySuccess(vm);

			logMsg = String.format("LoadVMwareData.getVMForIA(): Added VM with uuid (%s) and instance uuid (%s) for VM (%s).", null != vmwarevm.getUuid() ? vmwarevm.getUuid() : "",
					null != vmwarevm.getInstanceUuid() ? vmwarevm.getInstanceUuid() : "", 
							null != vmName ? vmName : "");
			logger.info(logMsg);
		} catch (VMwareObjectNotFoundException e ) {
			// For example, recovery to vCenter A while the production VM's URI names vCenter B
			// turns off revert instead of failing the VM.
			if( vm.isSource()  && (null!= vcenterURI && null != vcenterVMURI && !vcenterURI.equalsIgnoreCase(vcenterVMURI) ) ) {
				logMsg = String.format("Disabling revert action. Recovery is to vCenter (%s) but the production VM (%s) is on vCenter (%s). Revert is not supported after recovery is performed to a vCenter different from the production vCenter.",
						vcenterURI, vmName, vcenterVMURI);
				LogUtil.jobLog(logger, logMsg);
				vnajc.setRevertDisabled(true);
			}
			else if( vnajc.isEnding() && !vnajc.isRevert())  {
				// do not fail when revert is disabled during ending/cleanup
				recoveryStepStatusMsgMgr.PostWarningMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, vm.getName(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_VMWARE_OBJECTNOTFOUND, vm.getName());
			}
			else {
				// all other cases fail, cannot find VM for IA
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, vm.getName(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_OBJECTNOTFOUND, vm.getName());
				vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
			}
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, vm.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		} catch (VMwareGetVMException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, vm.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVM, vm.getName());
			vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		}
		return objects;
	}

	/**
	 * Catalog-only VMs are not looked up and count 0; all others go to the IA or non-IA loader by
	 * job type.
	 */
	private int getVM(VM vm) {
		if (vm.isCatalogOnly()) {
			String logMsg = String.format("LoadVMwareData.getVM(): Skip adding VM (%s) with uuid (%s) and instance uuid (%s). Catalog only.", 
					null != vm.getName() ? vm.getName() : "",
							null != vm.getUuid() ? vm.getUuid() : "",
									null != vm.getInsatnceUuid() ? vm.getInsatnceUuid() : "");
			logger.info(logMsg);
			return 0;
		}

		if (vnajc.isIA())
			return getVMForIA(vm);

		return getVMForIV(vm);
	}

	/**
	 * Returns null after a warning when the host has no datastore of that name; session and lookup
	 * errors still propagate to the caller.
	 */
	VMwareDatastore getVMwareDatastore(VMwareHost host, String name) throws VMwareCreateSessionException, VMwareGetDatastoreException {
		try {
			return host.getDatastoreByName(name);
		} catch(VMwareObjectNotFoundException e) {
			LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_DATASTORE_NOT_FOUND, new Object[]{name, host.getName()} )); 
		}
		return null;
	}

	/**
	 * Returns whether the datastore was processed, which run uses only for its object count;
	 * failures inside the loaders do not change the result. Cleanup without revert skips
	 * everything, IV loads only in recovery or clone mode, and IA loads just the mounted
	 * datastore.
	 */
	private boolean getDatastore(Datastore ds) {

		if( (vnajc.isEnding() && ! vnajc.isRevert()) ) {
			// skip loading datastore for cleanup without revert
			return false;
		}

		// load datastore for IV
		if (vnajc.isIV() && (vnajc.isRecoveryMode() || vnajc.isCloneMode())) {
			return getDatastoreForIV(ds);
		}

		// load datastore for IA
		if (vnajc.isIA()) {
			return getDatastoreForIA(ds);
		}

		// no op
		return false;
	}

	/**
	 * Resolves the target datastore names to mors and loads the mounted datastore, all through one
	 * ESX host: the remote ESX host for LDIV, otherwise the target's host, which must already be
	 * loaded. A target name with no datastore records an empty mor in its place, while a missing
	 * mounted datastore fails the dependency. Always returns true.
	 */
	private boolean getDatastoreForIV(Datastore ds) {

		final String dsName = ds.getName() != null ? ds.getName() : "";
		recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_VMW_DATASTORE, new Object[]{dsName}));

		Datastore.Target target = ds.getTarget();
		Datastore.Mounted mounted = ds.getMounted();
		VMwareHost host;
		if (vnajc.isLDIV()) {
			host = vnajc.getRemoteEsxHost().getVMwareHost(vc);
		} else {
			host = target.getEsxHost(vnajc).getVMwareHost(vc);
		}

		try {
			if( target != null ) {
				// With keyed names (rrpNames) each key gets its own mor; otherwise the single
				// target name is added without a key.
				Map<String, String> rrpNames = target.getRrpNames();			
				if( rrpNames != null ) {
					for(Map.Entry<String, String> rrpName : rrpNames.entrySet() ) {
						VMwareDatastore vmwareds = getVMwareDatastore(host, rrpName.getValue());
						if( vmwareds != null ) {						
							target.addRrpMor(rrpName.getKey(), vmwareds.getMor());
							vc.addVMwareDatastore(vmwareds);
						}else target.addRrpMor(rrpName.getKey(), "");
					}
				}
				else {
					VMwareDatastore vmwareds = getVMwareDatastore(host, target.getName());
					if( vmwareds != null ) {
						target.addRrpMor(vmwareds.getMor());
						vc.addVMwareDatastore(vmwareds);
					} else target.addRrpMor("");
				}
			}

			// Unlike the target lookup this calls getDatastoreByName directly, so a missing
			// mounted datastore raises VMwareObjectNotFoundException and fails the dependency.
			if( mounted != null ) {
				VMwareDatastore vmwareds = host.getDatastoreByName(mounted.getName());
				mounted.setMor( vmwareds.getMor() );
				vc.addVMwareDatastore(vmwareds);
			}
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, ds.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
		} catch (VMwareObjectNotFoundException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, ds.getName(), e.getClass().getSimpleName());
			vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
		} catch (VMwareGetDatastoreException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, ds.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETDATASTORE, ds.getName());
			vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
		}
		return true;
	}

	/**
	 * IA needs only the mounted datastore: its mor is stored on the mount and the datastore
	 * registered. A null mount leaves nothing to do but still returns true.
	 */
	private boolean getDatastoreForIA(Datastore ds) {
		final String dsName = ds.getName() != null ? ds.getName() : "";
		recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_VMW_DATASTORE, new Object[]{dsName}));

		Datastore.Target target = ds.getTarget();
		Datastore.Mounted mounted = ds.getMounted();
		VMwareHost host = target.getEsxHost(vnajc).getVMwareHost(vc);

		try {
			if( mounted != null ) {
				VMwareDatastore vmwareds = host.getDatastoreByName( mounted.getName() );
				mounted.setMor( vmwareds.getMor() );
				vc.addVMwareDatastore(vmwareds);
			}
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, ds.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
		} catch (VMwareObjectNotFoundException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, ds.getName(), e.getClass().getSimpleName());
			vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
		} catch (VMwareGetDatastoreException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, ds.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETDATASTORE, ds.getName());
			vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
		}
		return true;
	}

	/**
	 * Fills a VMDK with live disk details from its owning source VM, loading that VM into the
	 * context first when needed, and for revert checks that the VM has no snapshots. Returns true
	 * once loaded and checked; false when the vCenter is unknown or after a handled failure. When
	 * the VMDK already has a filename loaded, lookup failures are reduced to warnings and the
	 * existing data is used.
	 */
	private boolean getVmdk(Vmdk vmdk) {
		recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_VMW_VMDK, new Object[]{vmdk.getUuid()}));
		VMwareVM vmwarevm = null;
		String logMsg = "";
		try {
			String vmUuid = vmdk.getSourceVmUuid();
			String vmInstanceUuid = vmdk.getSourceVmInstanceUuid();
			// The VM may already be in the context from getVM, which avoids a second vCenter
			// query.
			vmwarevm = vc.getVMwareVM(vmUuid, vmInstanceUuid);
			if( vmwarevm == null ) {
				String vcenterId = vmdk.getSourceVCenterId();
				VMwareVCenter vcenter = vc.getVMwareVCenter(vcenterId);
				// An unknown vCenter id returns false; it is written as an error to the job log
				// only when no filename was loaded before.
				if (null == vcenter) {
					logMsg = String.format("LoadVMwareData.getVmdk(): Could not load vCenter for VMDK (%s) for VM with uuid (%s), instance uuid (%s) on vCenter with id (%s).", 
							null != vmdk && null != vmdk.getName() ? vmdk.getName() : "",
									null != vmUuid ? vmUuid : "",
											null != vmInstanceUuid ? vmInstanceUuid : "",
													null != vcenterId ? vcenterId : "");
					logger.info(logMsg);
					if (!vmdk.isFilenameLoaded() ) {
						logMsg = String.format("%s: Could not load VMDK (%s) info for VM with uuid (%s), instance uuid (%s) on vCenter with id (%s).", 
								recoveryStepStatusMsgMgr.getStepName(),
								null != vmdk && null != vmdk.getName() ? vmdk.getName() : "",
										null != vmUuid ? vmUuid : "",
												null != vmInstanceUuid ? vmInstanceUuid : "",
														null != vcenterId ? vcenterId : "");
						LogUtil.jobLogError(logger, logMsg);
					}
					return false;
				}
				vmwarevm = vcenter.getVMByUUId(vmUuid, vmInstanceUuid);
				vc.addVMwareVM(vmwarevm);
				logMsg = String.format("LoadVMwareData.getVmdk(): Added VM with uuid (%s) and instance uuid (%s) for VMDK (%s).",
						null != vmwarevm.getUuid() ? vmwarevm.getUuid() : "", 
								null != vmwarevm.getInstanceUuid() ? vmwarevm.getInstanceUuid() : "", 
										null != vmdk && null != vmdk.getName() ? vmdk.getName() : "");
				logger.info(logMsg);
			}

			VMwareDisk vmwaredisk = vmwarevm.getDiskByUuid(vmdk.getUuid());	
			// A missing disk only warns, and the revert check below still runs; the warning prints
			// whatever values the VMDK already held.
			if(null != vmwaredisk) {
				vmdk.setFilename(vmwaredisk.getFilename());
				vmdk.setBaseFilename(vmwaredisk.getBaseFilename());
				vmdk.setSourceVMwareControllerType(vmwaredisk.getControllerType());
				vmdk.setSourceControllerAddress(vmwaredisk.getControllerAddress());
				vmdk.setSourceLun(vmwaredisk.getUnitNumber());
				vmdk.setSourceMode(vmwaredisk.getMode());
				// A null shared flag is treated as not shared.
				vmdk.setSourceShared(null != vmwaredisk.isShared() ? vmwaredisk.isShared().booleanValue() : false);
				vmdk.setSourceLoadBalanced(vmwaredisk.isLoadBalance());

				logMsg = String.format("%s: Loaded source VMDK, file=(%s), controller#=(%d), unit#=(%d), mode=(%s).", 
						recoveryStepStatusMsgMgr.getStepName(),
						null != vmdk.getFilename() ? vmdk.getFilename() : "",
								vmdk.getSourceControllerAddress(), vmdk.getSourceLun(), 
										null != vmdk.getSourceMode() ? vmdk.getSourceMode() : "");
				LogUtil.jobLog(logger, logMsg);
			} else {
				logMsg = String.format("%s: Could not load source VMDK, file=(%s), controller#=(%d), unit#=(%d), mode=(%s).", 
						recoveryStepStatusMsgMgr.getStepName(),
						null != vmdk.getFilename() ? vmdk.getFilename() : "",
								vmdk.getSourceControllerAddress(), vmdk.getSourceLun(), 
										null != vmdk.getSourceMode() ? vmdk.getSourceMode() : "");
				LogUtil.jobLogWarn(logger, logMsg);
			}
			// Reverting a disk whose VM has snapshots stops the whole step by throwing
			// VMwareNetAppJobException.
			if ( vnajc.isRevert() ) {
				// should not allow VMDKs with VM snapshots
				VsphereVsnapShot [] vmSnapshots = vmwarevm.getVMSnapshots();
				logMsg = String.format("%s: Checking VMDK, file=(%s), controller#=(%d), unit#=(%d), mode=(%s) to see if owning VM (%s) has VM snapshots.", 
						recoveryStepStatusMsgMgr.getStepName(),
						null != vmdk.getFilename() ? vmdk.getFilename() : "",
								vmdk.getSourceControllerAddress(), vmdk.getSourceLun(), 
										null != vmdk.getSourceMode() ? vmdk.getSourceMode() : "",
												null != vmwarevm.getName() ? vmwarevm.getName() : "");
				logger.info(logMsg);
				// A null and an empty snapshot list both count as no snapshots.
				if ( null != vmSnapshots && vmSnapshots.length > 0) {
					logMsg = String.format("%s: VMDK, file=(%s), controller#=(%d), unit#=(%d), mode=(%s) cannot be reverted because the owning VM (%s) has VM snapshots.", 
							recoveryStepStatusMsgMgr.getStepName(),
							null != vmdk.getFilename() ? vmdk.getFilename() : "",
									vmdk.getSourceControllerAddress(), vmdk.getSourceLun(), 
											null != vmdk.getSourceMode() ? vmdk.getSourceMode() : "",
													null != vmwarevm.getName() ? vmwarevm.getName() : "");
					LogUtil.jobLogError(logger, logMsg);
					throw new VMwareNetAppJobException(new RuntimeException(logMsg));
				} else {
					logMsg = String.format("%s: Verified that VMDK, file=(%s), controller#=(%d), unit#=(%d), mode=(%s) owning VM (%s) has no VM snapshots.", 
							recoveryStepStatusMsgMgr.getStepName(),
							null != vmdk.getFilename() ? vmdk.getFilename() : "",
									vmdk.getSourceControllerAddress(), vmdk.getSourceLun(), 
											null != vmdk.getSourceMode() ? vmdk.getSourceMode() : "",
													null != vmwarevm.getName() ? vmwarevm.getName() : "");
					logger.info(logMsg);
				}
			}
			return true;
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VMDK, vmdk.getUuid(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			vnajc.setDependencyFailed(vmdk, new VMwareNetAppJobException(e));
		} catch (VMwareGetVMException | VMwareObjectNotFoundException e) {
			if (vnajc.isEnding() || vmdk.isFilenameLoaded() ) {				
				recoveryStepStatusMsgMgr.PostWarningMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VMDK, vmdk.getUuid(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_VMWARE_GET_VMDK, vmdk.getUuid());	
				LogUtil.jobLog(logger, "VMDK catalog information will be used.");
			} else {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VMDK, vmdk.getUuid(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GET_VMDK, vmdk.getUuid());
				vnajc.setDependencyFailed(vmdk, new VMwareNetAppJobException(e));		
			}
		} catch (VMwareGetVMSnapshots e) {	
			if  (vmdk.isFilenameLoaded()) {
				recoveryStepStatusMsgMgr.PostWarningMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VMDK, vmdk.getUuid(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_VMWARE_GET_VMDK, vmdk.getUuid());	
			} else {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VMDK, vmdk.getUuid(), e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GET_VMDK, vmdk.getUuid());	
				vnajc.setDependencyFailed(vmdk, new VMwareNetAppJobException(e));		
			}
			logMsg = String.format("%s: Could not load VM snapshots for VM (%s) for VMDK, file=(%s), controller#=(%d), unit#=(%d), mode=(%s).", 
					recoveryStepStatusMsgMgr.getStepName(),
					null != vmwarevm && null != vmwarevm.getName() ? vmwarevm.getName() : "",
							null != vmdk.getFilename() ? vmdk.getFilename() : "",
									vmdk.getSourceControllerAddress(), vmdk.getSourceLun(), 
											null != vmdk.getSourceMode() ? vmdk.getSourceMode() : "");
			logger.info(logMsg);
		}
		return false;
	}

	/**
	 * Runs the primary-host switch for the target slot (false,false), then the proxy slot
	 * (true,false), and for revert also the source slot (false,true).
	 */
	private void setPrimaryEsx() {
		//(isProxy, isSource)
		setPrimaryEsx(false, false);
		setPrimaryEsx(true, false);
		if (vnajc.isRevert()) {
			//(isProxy, isSource)
			setPrimaryEsx(false, true);
		}
	}

	/**
	 * For each ESX host that LUN-backed volumes target in the given slot, when that host's
	 * isRequired is false but a cluster host's is true, the first such cluster host becomes
	 * primary, takes the remote flag and the whole cluster list, and every volume in that group is
	 * retargeted to it. Hosts with no cluster members, or already required, are left unchanged.
	 */
	private void setPrimaryEsx(boolean isProxy, boolean isSource) {

		Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolLists = vnajc.getLunVolumeListsByEsxHost(null, true, isProxy, isSource);

		//iterate over all esx's that defined in snaps, get vol list
		for(Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolList : esxVolLists.entrySet() )
		{
			EsxHost esxHost = vnajc.getEsxHost(esxVolList.getKey());
			Set<String> clusterHostUris = esxHost.getClusterHostUris();

			if(!clusterHostUris.isEmpty() && !esxHost.isRequired(vnajc, vc, isSource)) {

				// find if any cluster hosts is vaild to be target, then switch to this new level
				for(String clusterHostUri: clusterHostUris ) { 
					EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);

					if(clusterHost.isRequired(vnajc, vc, isSource)) {

						//exchange primary and cluster host in cluster
						esxHost.setPrimary(false);
						boolean isRemote = esxHost.isRemote();
						esxHost.setRemote(false);
						clusterHost.setPrimary(true);
						clusterHost.setRemote(isRemote);
						clusterHost.addClusterHost(esxHost);

						//set all cluster hosts into new host cluster hosts hash
						for(String newClusterHostUri: clusterHostUris ) {
							// The new primary gets every other former cluster member but not
							// itself; the old primary was added just above.
							if(!newClusterHostUri.equals(clusterHost.getUri()) ) {
								EsxHost newClusterHost = vnajc.getEsxHost(newClusterHostUri);
								clusterHost.addClusterHost(newClusterHost);
							}
						}

						//change all primary Uris in all volumes
						for(VMwareNetAppJobContext.VolumeBacked vb : esxVolList.getValue() ) 
							vb.setTargetEsxHostUri(clusterHost.getUri(), isProxy, isSource );

						// stop at the first valid cluster host
						break;
					}
				}
			}
		}
	}

	/**
	 * True only when the job has datastores and at least one per-host list is non-empty; an empty
	 * map gives false.
	 */
	private boolean hasDatastores(Map<String, List<Datastore>> esxDsLists)
	{
		if(vnajc.getDatastores().isEmpty()) return false;

		for(List<Datastore> datastores : esxDsLists.values()) 
			if(!datastores.isEmpty()) 
				return true;

		return false;
	}

	/**
	 * Searches the recovery's VMDKs, skipping other disk types, for one whose UUID matches
	 * case-insensitively. A null UUID matches only a VMDK whose own UUID is null, so a disk with
	 * no backing UUID counts as part of the recovery if any such VMDK exists.
	 */
	private boolean hasVMDK(Map<String, List<VmDisk>> mapVmVDiskLists, String vdiskUuid) {

		for(Map.Entry<String, List<VmDisk>> vmVDisks : mapVmVDiskLists.entrySet()) {

			List<VmDisk> vmDisks = vmVDisks.getValue();
			if(vmDisks.isEmpty()) continue;

			for( VmDisk vmDisk :  vmDisks) {

				if(!(vmDisk instanceof Vmdk)) continue;
				Vmdk vmdk = (Vmdk) vmDisk;

				String uuid = vmdk.getUuid();				
				if( null != uuid && null  != vdiskUuid && uuid.equalsIgnoreCase(vdiskUuid)) {
					return true;
				}
				else if (null == vdiskUuid && null == uuid) {
					return true;		
				}
			}
		}				
		return false;
	}

	/*
	 *  In a revert recovery, the volumes being reverted may hove VMDKs on them, but the volumes should be dedicated to the
	 *  DBs/Volumes being restored--this means they should not have any VMDKs for other purposes or other VMs
	 *  We will loop through all the datastores on the volumes being reverted and verify that for those datastore,
	 *  if there are any VMDKs on them, it will be part of the recovery
	 * 
	 */
	private boolean verifyDatastoresAndVMDKsForRevert() {

		// Datastores are grouped by ESX host and the recovery's disks by target VM; without a
		// local vCenter nothing is checked and the result is true.
		Map<String, List<Datastore>> mapesxDsLists = vnajc.getDatastoreListsByEsxHost(true);
		Map<String, List<VmDisk>> mapVmVDiskLists = vnajc.getVmDiskListsByTargetVM(false, true);
		VCenter vCenter = vnajc.getLocalVCenter();
		VMwareVCenter vmwareVCenter = null != vCenter ? vCenter.getVMwareVCenter(vc) : null;
		String logMsg = "";
		String dsName = "";
		try {
			if (null == vmwareVCenter) {
				// nothing to verify without a vCenter
			} else if (hasDatastores(mapesxDsLists)) {

				// Names already checked are remembered so a datastore listed under several hosts
				// is queried once.
				List<String> verifiedDsList = new ArrayList<String>();
				for(Map.Entry<String, List<Datastore>> esxDsList: mapesxDsLists.entrySet()) {

					EsxHost esxHost = vnajc.getEsxHost(esxDsList.getKey());
					if( esxHost == null) continue;

					for( Datastore ds : esxDsList.getValue()) {
						dsName = ds.getName();
						//avoid to search on duplicated datastores
						if(null == dsName || verifiedDsList.contains(dsName)) continue;

						VsphereVM[] vsphereVMs = vmwareVCenter.getvSphereVMsByDatastoreName(dsName);				
						// A datastore with no VMs on it passes at once.
						if(vsphereVMs.length <= 0) {
							verifiedDsList.add(dsName);
							continue;
						}

						// Every disk of each VM on the datastore is fetched, including disks on
						// other datastores; only disks on this datastore, or with no datastore
						// recorded, must belong to the recovery.
						for(VsphereVM vsphereVM : vsphereVMs ){
							String uuid = vsphereVM.getConfig().getUuid();
							VsphereVDisk[] vsphereVDisks = vmwareVCenter.getvSphereVDiskByVMUUId(uuid);
							if(vsphereVDisks.length > 0) {			
								for(VsphereVDisk vsphereVDisk: vsphereVDisks) {
									String vdiskDatastore = vsphereVDisk.getDataStore();
									// With dsName non-null here, the condition reduces to: the
									// disk's datastore is unknown or equals this one ignoring
									// case, and hasVMDK finds no matching VMDK. For a VM with
									// disks on ds1 and ds2 checked for ds1, only its ds1 disk must
									// be in the recovery.
									String vdiskUuid = vsphereVDisk.getBackingUuid();
									// VMDK on this datastore that is not part of the recovery
									if( (null == dsName || null == vdiskDatastore || dsName.equalsIgnoreCase(vdiskDatastore) ) && 
											(null != dsName || null == vdiskDatastore)
											&& !hasVMDK(mapVmVDiskLists, vdiskUuid) ) {
										logMsg = String.format("%s: Datastore (%s) cannot be reverted because it is not dedicated to the DBs/volumes being restored. The datastore also contains VMDK (%s, %s) for VM (%s) which is not part of the recovery. Please ensure that the DBs/volumes to be reverted reside on datastores that do not have VMDKs for other uses or VMs.",
												recoveryStepStatusMsgMgr.getStepName(), 
												dsName,
												null != vsphereVDisk.getName() ? vsphereVDisk.getName() : "",
														null != vdiskUuid ? vdiskUuid : "",
																null != vsphereVM.getName() ? vsphereVM.getName() : "");
										LogUtil.jobLogError(logger, logMsg);
										// The first disk outside the recovery stops the check with
										// false and an error in the job log.
										return false;
									}
								}		
							}
						}
						// Recorded as verified only after all disks of all its VMs passed.
						verifiedDsList.add(dsName);
					}			
				}
			}
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, dsName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			return false;
		} catch (VMwareObjectNotFoundException | VMwareGetVMException | VMwareGetVDiskException e) {
			// the check could not complete if any things were not found in the data collection
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, dsName, e.getClass().getSimpleName());
			return false;
		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_DATASTORE, dsName, e.getClass().getSimpleName());
			return false;
		} 
		return true;
	}

	/**
	 * Merges per-host volume lists by appending each list in from to the list under the same key
	 * in into, creating it when absent; host H with [v1] in into and [v2] in from ends as [v1,
	 * v2].
	 */
	private void addVolumeLists(Map<String, List<VMwareNetAppJobContext.VolumeBacked>> into,
			Map<String, List<VMwareNetAppJobContext.VolumeBacked>> from) {
		for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> entry : from.entrySet()) {
			List<VMwareNetAppJobContext.VolumeBacked> list = into.get(entry.getKey());
			if (list == null) {
				list = new ArrayList<VMwareNetAppJobContext.VolumeBacked>();
				into.put(entry.getKey(), list);
			}
			list.addAll(entry.getValue());
		}
	}

	/**
	 * Entry point of the step: binds the job context, the VMware context and a fresh status
	 * manager to the fields, then loads in dependency order (vCenters, ESX hosts, cluster mors,
	 * vApps, VMs, datastores, VMDKs) so each stage can read what earlier ones registered. The
	 * host, vApp, VM, datastore and VMDK loops stop early when the job is stopping. The finally
	 * block posts the final count even when a stage throws.
	 */
	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {

		this.vnajc = vnajc;
		vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
				getStepID(), statusUpdater, vnajc.getMessageSource());

		// One initiator cache shared by every getStorageHostForHost call in this run.
		StorageServer.InOutParam hostInitiatorCache = new StorageServer.InOutParam();

		String logMsg = "";
		int objects = 0;
		try {
			VCenter vCenter = vnajc.getLocalVCenter();
			// Without a local vCenter the step returns before any status message begins; the
			// finally block still runs.
			if (null == vCenter) {
				logMsg = String.format("Loading vCenter: No local vCenter found. Skip loading VMware data.");
				logger.info(logMsg);
				return;
			}

			// begin status messages after the local vCenter is found
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			logMsg = String.format("%s: Loading vCenter (%s)", recoveryStepStatusMsgMgr.getStepName(),
					null != vCenter && null != vCenter.getName() ? vCenter.getName() : "null" );
			LogUtil.jobLog(logger, logMsg);

			getVCenter();
			objects++;

			List<EsxHost> addedHosts = new ArrayList<EsxHost>();

			// Only primaries are loaded directly; cluster members are loaded through their
			// primary.
			for (EsxHost esxhost : vnajc.getEsxHosts()) {
				if(!esxhost.isPrimary()){
					// handle only primary host, it will handle its cluster hosts
					continue;
				}

				// Null means the host was already loaded as part of an earlier cluster.
				Collection<EsxHost> addedEsxHosts = getEsxHost(esxhost);
				if(addedEsxHosts != null && !addedEsxHosts.isEmpty() ) addedHosts.addAll(addedEsxHosts);
				objects++;

				if (vnajc.isStopping()) 
					break;
			}

			// Newly found cluster hosts are added to the job after the loop, not during it, so the
			// host list being iterated stays unchanged.
			if (!addedHosts.isEmpty()) {
				for (EsxHost esxhost : addedHosts) {
					vnajc.addEsxHost(esxhost);
					objects++;
				}
			}

			// load mor for esx cluster
			for(EsxCluster esxCluster : vnajc.getEsxClusters())
			{
				// A cluster's mor is copied from whichever host its set yields first; a null or
				// empty set leaves the mor unset.
				Set<String> hostUriSet = esxCluster.getClusterHostUris();
				if( hostUriSet != null && !hostUriSet.isEmpty() ) {
					String hostUri = hostUriSet.iterator().next();
					EsxHost esxHost = vnajc.getEsxHost(hostUri);
					esxCluster.setMor( esxHost.getClusterMor() );
				}
			}

			for (VApp vapp : vnajc.getVApps()) {
				objects += getVApp(vapp);
				if (vnajc.isStopping()) break;
			}

			for (VM vm : vnajc.getVMs()) {
				objects += getVM(vm);
				if (vnajc.isStopping()) break;
			}

			for (Datastore ds : vnajc.getDatastores()) {
				// update target hostUris
				if(null == ds.getEsxHostUri() && null != ds.getEsxHostName() ) {
					// Datastores known by host name but without a host URI get the URI of the
					// matching job host; unknown names stay unset.
					EsxHost esxHost = vnajc.getEsxHostByName(ds.getEsxHostName());
					if(null != esxHost) {
						ds.setEsxHostUri(esxHost.getUri());
					}
				}

				// Each datastore counts once if it was processed, whatever the outcome inside.
				if (getDatastore(ds)) {
					objects++;
				}
				if (vnajc.isStopping()) break;
			}

			for (Vmdk vmdk : vnajc.getVmdks()) {
				if (getVmdk(vmdk)) {
					objects++;
				}
				if (vnajc.isStopping()) break;
			}

			// Skipped for cleanup without revert, matching the datastore skip rule.
			if( ! vnajc.isEnding() || vnajc.isRevert() ) {
				/*
				 * Get targets ESX hosts for revert, recovery and clone
				 * targets hosts can come from storage systems if not from user
				 */
				Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxsVbList = new HashMap<String, List<VMwareNetAppJobContext.VolumeBacked>>();
				// remote ESX not required for LDIV
				if( ! vnajc.isLDIV() ) { 
					//1.load source esx for revert and recovery
					addVolumeLists(esxsVbList, vnajc.getLunVolumeListsByEsxHost(null, true, false, false) );
				}
				// Source-side hosts are only needed for revert.
				if( vnajc.isRevert() ) {
					//2.load target esx from source for revert
					addVolumeLists(esxsVbList, vnajc.getLunVolumeListsByEsxHost(null, true, false, true) );
				}
				//3.load target esx for recovery
				addVolumeLists(esxsVbList, vnajc.getLunVolumeListsByEsxHost(null, true, true, false) );

				// For each targeted host and each snapshot of its volumes, the matching storage
				// host is looked up through LoadStorageDataStep using the shared initiator cache.
				for(Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVbList : esxsVbList.entrySet() ) {

					EsxHost esxhost = vnajc.getEsxHost( esxVbList.getKey() );

					for(VMwareNetAppJobContext.VolumeBacked vb : esxVbList.getValue() ) {
						for( RecoveryPoint.Snapshot snapshot : vb.getSnapshots(vnajc).values() ) 
							LoadStorageDataStep.getStorageHostForHost(hostInitiatorCache, jc, vnajc, recoveryStepStatusMsgMgr, esxhost, snapshot, false); 
					}
				}

				//4.set primary esx for cluster
				setPrimaryEsx();
			}

			// check if volumes being reverted has VMDKs in their datastores
			if (vnajc.isRevert() && !verifyDatastoresAndVMDKsForRevert() ) {
				// A failed dedication check stops the step before revert conditions are marked
				// verified.
				RuntimeException e = new RuntimeException("Datatore cannot be reverted because it is not dedicated to DBs/Volumes being restored.");
				throw new VMwareNetAppJobException(e);
			}

			// Set in every mode that reaches this point, not only for revert.
			vnajc.setRevertConditionsVerified(true);

			// The count is one for the vCenter stage, one per primary and per added host, plus
			// what the vApp, VM, datastore and VMDK loaders return; 1 vCenter, 2 primaries, 1
			// added host, 1 vApp with a mount (2) and 3 found IA VMs (3) give 9.
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
		} finally {
			// Runs after an early return or an exception too, reporting the count reached so far.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
		}
	}
}
