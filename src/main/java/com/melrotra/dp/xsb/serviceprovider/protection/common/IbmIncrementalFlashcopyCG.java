/*
 * Builds or reuses one FlashCopy consistency group on an IBM SVC source node that holds an
 * incremental mapping for each selected volume, then prepares it, starts it and waits on it.
 * getIncrementalFlashCopyCGMappings drives the sequence. It looks up each volume's existing
 * mapping and resolves the single group those mappings may share. It then creates missing mappings
 * or moves ungrouped ones into the group, and stops, prepares, starts and polls the group before
 * reading its mappings back. The setters must supply the provider, client, task context, source
 * node, names and prefix before that call, plus the source node's system info whenever the session
 * holds a global mirror progress updater.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.ibmsvcprovider.IBMSVCProvider;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroupPrepareParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderMdiskGroup;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.IBMGlobalMirrorProgressUpdate;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Steps share state through instance fields written during a run, such as incMdiskId,
 * sourceNodeName, jobHelper and isIncFcCgExistForPolicy, so later steps depend on earlier ones
 * having run.
 */
public class IbmIncrementalFlashcopyCG {

    private IBMSVCProvider ibmProv;        
    private IBMSVCClient client;
    /**
     * Pool id for new target volumes, overwritten for each volume in
     * findIncrementalFlashCopyMappings, so later helper builds use the value computed for the last
     * volume iterated.
     */
    private String incMdiskId;
    private String sourceNodeName;
    private com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode sourceNode;
    private String policyConsistencyGroupName;
    private String subPolicyName;
    private String subPolicyId;
    private String incSnapPrefix;
    private ProtectionJobHelper jobHelper = null;
    TaskContext taskContext;
    private IBMProviderMdiskGroup incSgPool;
    ProtectionCatalogProviderContext catalogProvider;
    /**
     * Set by findIncrementalFCConsistencyGroup: true only when the existing mappings share exactly
     * one group; returned to the caller inside IBMIncConsistencyGroupInfo.
     */
    private boolean isIncFcCgExistForPolicy = false;
    private IBMSVCSystemInfo srcNodeSystemInfo = null;
    private String replicationTaskId;
	/* Maximum name-length on IBM */
	private static final int MAX_NAME_LENGTH = 63;
    
	private static final Logger logger = LoggerFactory.getLogger(IbmIncrementalFlashcopyCG.class);

    
    
    /**
     * Runs the whole sequence in a fixed order: resolve ids and helpers, find existing mappings
     * and their group, attach every volume to one group, stop and prepare it, optionally sync with
     * global mirror, start it, wait for the copy, then read the mappings back.
     */
    public IBMIncConsistencyGroupInfo 
    getIncrementalFlashCopyCGMappings(Map<String, IBMSVCVolume> selectedVolumes, 
    		String incrementalCopyRate, String incrementalCleanRate) {

    	// A subpolicyId task parameter takes precedence; only when it is absent is the id resolved
    	// from subPolicyName through the job helper, which is why the helper is fetched just
    	// before.
    	this.subPolicyId = (String) taskContext.getParameters()
                .getParameter("subpolicyId");
    	
    	 this.replicationTaskId = (String) taskContext.getParameters().getParameter("REPLICATION_TASKID");
    	 
    	 this.getJobHelpler();
	if (subPolicyId == null) {
	    subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
	}
	
	// The cached name becomes the storage name of every IbmIncrementalFlashcopy helper and appears
	// in log messages, so it must be set before mappings are looked up.
	sourceNodeName = sourceNode.getName();

	// Look up the catalog provider
	catalogProvider = (ProtectionCatalogProviderContext) this.taskContext.getJobsessionContext().getProperty("catalogProvider");
	
	
        /*
         * check if already any flashcopy exists for any of the volume
         * Map is created, <volume name, flashcopy>
         * for those volumes which not already flashcopy mapping values will 
		 * be null in the map
         */
    	Map<String, IBMSVCFlashCopy> srcVolToIncFCMap = findIncrementalFlashCopyMappings(selectedVolumes);

	    // Now check if all flashcopy mappings belong to same consistency group
	    // CG should be only one.
	    IBMSVCFCConsistGroup ExistingGrp = findIncrementalFCConsistencyGroup(srcVolToIncFCMap);

	    // All mappings are attached to the group before any state change on the group itself, so
	    // the prepare and start below cover every selected volume.
	    IBMSVCFCConsistGroup grp = processIncFcCgForVolume(selectedVolumes, srcVolToIncFCMap, ExistingGrp,incrementalCopyRate,incrementalCleanRate);
		
	    prepareIncrementalFlashcopyConsistencyGroup(grp);
	    
        // With a global mirror updater in the session, the FlashCopy start is held until the
        // updater reports the mirror group for this node's primary key and replication task as
        // started; a false answer ends the job with XSBException.
        IBMGlobalMirrorProgressUpdate gmUpdate = (IBMGlobalMirrorProgressUpdate) this.taskContext.getJobsessionContext()
                .getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");
        if (gmUpdate != null) {
            boolean isStarted = gmUpdate.waitForGlobalMirrorCGToStart(this.srcNodeSystemInfo.getPrimaryKey(), this.replicationTaskId, true);
            if (!isStarted) {
                throw new XSBException("Start callback failed....");
            }
        }
        
	    startIncrementalFlashcopyConsistencyGroup(grp);
	    
	    // Tells the updater the FlashCopy group has been started, using the same node key and task
	    // id as the wait above.
	    if (gmUpdate != null) {
            gmUpdate.globalMirrorCGStarted(this.srcNodeSystemInfo.getPrimaryKey(), this.replicationTaskId, true);
        }
	    
	    waitForIncrementalSyncToComplete(grp);
	    // Mappings are read after the copy finishes, and srcVolToIncFCMap tells which of them
	    // existed before this run.
	    Map<String, IBMIncVolumeInfo> volumeMappingsForCG = getIncrementalFlashCGMappings(grp, srcVolToIncFCMap);
	
	    /*
	     * Return the incremental consistency group info
	     */
	    IBMIncConsistencyGroupInfo incCgInfo = new IBMIncConsistencyGroupInfo(isIncFcCgExistForPolicy,volumeMappingsForCG);
	    return incCgInfo;
     }



    /**
     * Maps each source volume to its current incremental mapping, or to null when the helper finds
     * none. Any exception is logged and rethrown as XSBException carrying only the message.
     */
    private Map<String, IBMSVCFlashCopy> 
    	findIncrementalFlashCopyMappings(Map<String, IBMSVCVolume> selectedVolumes) {

	    Map<String, IBMSVCFlashCopy> srcVolToIncFCMap = new HashMap<>();

	    try {
            for (Map.Entry<String, IBMSVCVolume> entry : selectedVolumes.entrySet()) {
		    	IBMSVCVolume source = entry.getValue();
		    	// Stores this volume's pool in the shared field so the helper built on the next
		    	// line targets that pool.
		    	incMdiskId =getIncMdiskGroupId(source);
                IbmIncrementalFlashcopy ibmIncFc = getIbmIncrementalFlashcopy(source, incSnapPrefix);
	
                IBMSVCFlashCopy alreadyIncFCMapping = ibmIncFc.getAlreadyExistsFcMapping(source);
                // Keyed by the volume's own name rather than the map key; processIncFcCgForVolume
                // and getIncrementalFlashCGMappings look up by volume name as well.
                srcVolToIncFCMap.put(source.getName(), alreadyIncFCMapping);
            }
        } catch (Exception e) {
          LogUtil.jobLogError(logger, e.getMessage());
          throw new XSBException(e.getMessage());
        }
        return srcVolToIncFCMap;
        
    }

    
	/**
	 * Builds a fresh helper on each call with the shared provider, client, prefix and node name.
	 * Its pool is the last computed incMdiskId, falling back to the given volume's own pool only
	 * while no id has been computed.
	 */
	private IbmIncrementalFlashcopy getIbmIncrementalFlashcopy(IBMSVCVolume source, String incSnapPrefix) {
		
		IbmIncrementalFlashcopy ibmIncFc = new IbmIncrementalFlashcopy();
        ibmIncFc.setIbmProv(ibmProv);
		ibmIncFc.setClient(client);
		ibmIncFc.setIncSnapPrefix(incSnapPrefix);
		
    	String incFcMdiskId = incMdiskId != null ? incMdiskId : source.getMdiskGrpId();
		    		    	
		ibmIncFc.setmDiskGroupId(incFcMdiskId);
		ibmIncFc.setStorageName(sourceNodeName);
		return ibmIncFc;
	}

    /*
     * find the single consistency group holding the existing flashcopy mappings
     */
    private IBMSVCFCConsistGroup
    	findIncrementalFCConsistencyGroup(Map<String, IBMSVCFlashCopy> srcVolToIncFCMap) {

	    // Collects distinct group ids; volumes without a mapping, and mappings outside any group,
	    // are only logged. Example: mappings in groups 5, 5 and none give a set of size one, so
	    // group 5 is fetched and reused; groups 5 and 7 give size two and the job fails.
	    IBMSVCFCConsistGroup existingCG = null;

	    Set<String> existingCgs = new HashSet<>();

	    for (Map.Entry<String, IBMSVCFlashCopy> entry : srcVolToIncFCMap.entrySet()) {
		String srcVolName = entry.getKey(); // for log messages
		IBMSVCFlashCopy alreadyExistingIncFC = entry.getValue();

		if(null==alreadyExistingIncFC) {
		    LogUtil.jobLog(logger,"No Inc flash copy mapping present for source volume " + srcVolName);
		    continue;
		}
		
		String alreadyIncCgName = alreadyExistingIncFC.getGroupName();
		String alreadyIncCGId  = alreadyExistingIncFC.getGroupId();
		
		if (alreadyIncCGId !=null) {
		   LogUtil.jobLog(logger,"Inc flash copy mapping for source volume  " + srcVolName + " is already part of consistency group  " + alreadyIncCgName);
		   existingCgs.add(alreadyIncCGId);
		}else {
		    LogUtil.jobLog(logger,"Inc flash copy mapping for source volume " + srcVolName + " is not part of any consistency group ");
		}

	    }

	    int existingCgsize = existingCgs.size();

	    // With no group, the flag is false and processIncFcCgForVolume creates a new group named
	    // from policyConsistencyGroupName.
	    if (existingCgsize == 0) {
	    	isIncFcCgExistForPolicy = false;
		return null;
	    } else if (existingCgsize == 1) {
	    	String existingIncCgId = existingCgs.iterator().next();
	    	IBMSVCFCConsistGroup consistencyGroup = ibmProv.getFCConsistGroup(client, existingIncCgId, null);
	    	isIncFcCgExistForPolicy = true;
	    	return consistencyGroup;
	    } else {
		String message = "Incremental flashcopy mappings are part of multiple consistency groups ";
		LogUtil.jobLogError(logger, message);
		throw new XSBException(message);
	    }
	    
    }


    /**
     * Returns the group every selected volume's mapping belongs to, reusing ExistingGrp or
     * creating a new one. Each volume either has its existing mapping cleared of activity and
     * moved in if ungrouped, or gets a new target and mapping created directly in the group.
     */
    private IBMSVCFCConsistGroup 
    	processIncFcCgForVolume(Map<String, IBMSVCVolume> selectedVolumes, 
		Map<String, IBMSVCFlashCopy> srcVolToIncFCMap,
		IBMSVCFCConsistGroup ExistingGrp,
		String incrementalCopyRate,
		String incrementalCleanRate) {

	    IBMSVCFCConsistGroup consistencyGroup = null;
	    String consistencyGrpName;

	    /*	
	     * IF consistency group name previously exists then modify 
	     * it otherwise create new consistency group.
	     */
	    if(ExistingGrp !=null){
		// The name comes from the group itself, so a reused group keeps its own name even when it
		// differs from policyConsistencyGroupName.
		consistencyGrpName = ExistingGrp.getName();
		consistencyGroup = ExistingGrp;
	    }
	    else{
		IBMSVCFCConsistGroupCreateParam param = new IBMSVCFCConsistGroupCreateParam();
		param.setName(policyConsistencyGroupName);
		consistencyGroup = 
		    ibmProv.createFCConsistGroup(client,param, null);
		// The name read back from the created group is the one that mappings are moved or created
		// into.
		consistencyGrpName = consistencyGroup.getName();
	    }
	    for (Map.Entry<String, IBMSVCVolume> entry : selectedVolumes.entrySet()) {

    	    	IBMSVCVolume volume = entry.getValue();
	    	// FC mapping
	    	IBMIncVolumeInfo incFcVolInfo = null;
	    	 
	    	IBMSVCFlashCopy existingIncFC = srcVolToIncFCMap.get(volume.getName());

	    	// Errors here are logged per volume and then end the job, so the group is never
	    	// started without a volume's mapping.
	    	try {

	    	    if (existingIncFC != null) {
	    	    	
	    	    	logger.info("Using already existing incremntal consistency group..");                       
				// The helper is built on the target volume so that active mappings using that
				// target are stopped before the mapping is changed.
				IBMSVCVolume targetvolume = ibmProv.getVolume(client, existingIncFC.getTargetVolumeId());
				IbmIncrementalFlashcopy ibmIncFlashcopy = getIbmIncrementalFlashcopy(targetvolume, incSnapPrefix);
				ibmIncFlashcopy.setPolicyConsistencyGroupName(consistencyGrpName);
				ibmIncFlashcopy.checkAndStopActiveMappingsOnVolume(targetvolume);
	                        
				// A mapping that already has a group id is in the one group found earlier and is
				// left as is; only mappings outside any group are moved.
				if(null==existingIncFC.getGroupId()) {
	                                    
					String fcMappingId = existingIncFC.getPrimaryKey();
					IBMSVCFlashCopy ibmFCmap = ibmProv.getFlashCopy(client, null, fcMappingId);
					
					// A copying mapping is stopped and then polled every 30 seconds, with no retry
					// limit, until it reports copied, stopped or idle_or_copied, before it is
					// moved into the group.
					if (ibmFCmap.getStatus().equalsIgnoreCase("copying")) {
					    IBMSVCFlashCopyStopParam stop = new IBMSVCFlashCopyStopParam();
					    
	                    ibmProv.stopFlashCopy(client, fcMappingId, false, stop);
	                    logger.info("Stopping incremental flashcopy inside CG...");    
	                    IBMSVCFlashCopy ibmFCmapping = null;
	                    do {
	                        logger.info("Checking status of incremental flashcopy ...");
		    		    	try{
							    Thread.sleep(30 * 1000);
							}
							catch (InterruptedException e){
							    logger.info("sleep interrupted exception");
							}
	                        ibmFCmapping = ibmProv.getFlashCopy(client, null, fcMappingId);
					    }while (!(ibmFCmapping.getStatus().equalsIgnoreCase("copied")
					    	|| ibmFCmapping.getStatus().equalsIgnoreCase("stopped")
					    	|| ibmFCmapping.getStatus().equalsIgnoreCase("idle_or_copied")));
	                } 
	                                        
	                // Moves the ungrouped mapping into the group by name.
	                changeConsistencyGroup(existingIncFC, consistencyGrpName);
				}
			} else {    
	    	    		// A volume without a mapping gets a target name built from the policy
	    	    		// snapshot and a new mapping created in the group with the given copy and
	    	    		// clean rates.
	    	    		String targetName = getTargetVolumeFlashCopyName(volume);
			
				IbmIncrementalFlashcopy ibmIncFlashcopy  = getIbmIncrementalFlashcopy(volume, incSnapPrefix);
				ibmIncFlashcopy.setPolicyConsistencyGroupName(consistencyGrpName);
	    	    	   incFcVolInfo = ibmIncFlashcopy.createIncrementalFlashCopy(volume, targetName, 
	    	    		    	   incrementalCopyRate, incrementalCleanRate);
				}
            } catch(Exception e){
			    // The message includes the exception's toString, so its class name is kept along
			    // with its text.
			    logger.error("Error in processing incremental flashcopy consistency group " + e);
			    throw new XSBException("Error in processing incremental flashcopy consistency group " + e);
		    }
		}
	    return consistencyGroup;

    }

    /**
     * Joins the job helper's incremental snapshot name for this sub-policy and policy snapshot
     * with "_" and the volume name, then cuts the result to MAX_NAME_LENGTH. Example: a
     * 50-character snapshot name plus "_" and a 20-character volume name gives 71 characters, and
     * the last 8 are dropped.
     */
    private String getTargetVolumeFlashCopyName(IBMSVCVolume vol) {
	String targetName = jobHelper.getIncrSnapshotName(subPolicyId, 
		subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId(), "ibmsvc") + "_" + vol.getName();

    	if (targetName.length() > MAX_NAME_LENGTH)
    		targetName = targetName.substring(0, MAX_NAME_LENGTH); //actually truncate
		
	return targetName;
    }

    /**
     * Moves a single mapping into the named group by changing the mapping's consist group
     * attribute on the system.
     */
    private void changeConsistencyGroup(IBMSVCFlashCopy existingIncFC,String consistencyGrpName) {
	logger.info("Chaning conistency group inc paramseters.");
	IBMSVCFlashCopyChangeParam param = new IBMSVCFlashCopyChangeParam();
	param.setConsistGroup(consistencyGrpName); 
    	ibmProv.changeFlashCopy(client, existingIncFC.getPrimaryKey(), param);
    }



  /**
   * Brings the group to the Prepared state. It stops any copy still running, issues a prepare
   * request and polls for Prepared, but it does not fail when that state is never reached.
   */
  private void prepareIncrementalFlashcopyConsistencyGroup(IBMSVCFCConsistGroup consistencyGroup) {

	// Re-read so the status reflects the system now rather than the object passed in, which may be
	// freshly created or stale.
	IBMSVCFCConsistGroup grp =  ibmProv
		.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
	
	    IBMSVCFCConsistGroupStopParam stop = new IBMSVCFCConsistGroupStopParam();
	    logger.info("Check and prepare incremental fc conistency group..");
	    //check for any active consistency mappings
	    if(grp.getStatus().equalsIgnoreCase("copying")) {	    	
		    	// A group still copying from an earlier run is stopped and polled every 30 seconds
		    	// until its status is stopped or contains idle, because a prepare is issued only
		    	// after that.
		    	ibmProv.stopFCConsistGroup(client, consistencyGroup.getPrimaryKey(), stop, null);

		    	IBMSVCFCConsistGroup cgGrp = null;
		    	do {
		    		logger.info("check status for incremntal consistency group....");	    		
			    	try{
						Thread.sleep(30 * 1000);
					}
					catch (InterruptedException e){
						logger.info("sleep interrupted exception");
					}
		    		cgGrp =  ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
		    	}while (!(cgGrp.getStatus().equalsIgnoreCase("stopped") || 
		    			cgGrp.getStatus().contains("idle") || cgGrp.getStatus().equalsIgnoreCase("idle_or_copied")));
	    }
		
		     
					    
		// Counts status polls after the prepare request and bounds the loop below.
		int ntry = 0;

		try {
		    LogUtil.jobLog(logger, "Prepare consistency group (" + grp.getName()
			    + ") node (" + sourceNodeName + ").");
		    IBMSVCFCConsistGroupPrepareParam param = new IBMSVCFCConsistGroupPrepareParam();
		    param.setRestore(true);
		    ibmProv
			    .prepareFCConsistGroup(client, grp.getPrimaryKey(), param, null);
		} catch (Exception e) {
		    logger.error("Failed to prepare the consistency group (" + grp.getName()
			    + ") node (" + sourceNodeName + "), reason(" + e.getMessage() + ".)");
		    // A prepare failure is logged with the node name and rethrown unchanged.
		    throw e;
		}

		// Polls until the group is Prepared or until ntry passes 20. ntry runs from 0 to 21,
		// giving 22 status reads and 21 waits of 30 seconds, about ten and a half minutes.
		while (true) {
		    grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(),
			    null);
		    if (grp.getStatus().equalsIgnoreCase("Prepared")) {
			break;
		    }
		    if (ntry > 20)
			break; // after 20 retry
		    // wait for 30 seconds to preparing to change the state to
		    // prepared.
		    try{
				Thread.sleep(30 * 1000);
			}
			catch (InterruptedException e){
				logger.info("sleep interrupted exception");
			}
		    ntry++;
		}

		// A group that never reaches Prepared is only logged; the method returns normally and the
		// caller still starts the group.
		if (!grp.getStatus().equalsIgnoreCase("Prepared")) {
		    logger
			    .error("Failed to change the state to Prepared for the consistency group " + grp.getName()
				    + " node " + sourceNodeName + ", state "
				    + grp.getStatus());
		}
	}

  /**
   * Sends one start request with default start parameters; waitForIncrementalSyncToComplete
   * observes when the copy finishes.
   */
  private void startIncrementalFlashcopyConsistencyGroup(IBMSVCFCConsistGroup consistencyGroup) {

	IBMSVCFCConsistGroupStartParam param = new IBMSVCFCConsistGroupStartParam();

	// Start the volume group.
	ibmProv.startFCConsistGroup(client, consistencyGroup.getPrimaryKey(), param, null);
    }

    /**
     * Blocks until the started group's background copy finishes, polling every 30 seconds with no
     * time limit; a group whose mappings all have copy rate zero returns at once.
     */
    private void waitForIncrementalSyncToComplete(IBMSVCFCConsistGroup consistencyGroup) {

	IBMSVCFCConsistGroup grp = consistencyGroup;
	
	try {    	
	    String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();

	    LogUtil.jobLog(logger,
		    "Started consistency group " + grp.getName() + "for policy "
			    + policyName + " on node " + sourceNodeName + ".");
	    // Wait for volume group to completely synchronized.
		IBMSVCFlashCopy[] fcopies = null;
		// A group object without a loaded mapping list, such as one just created, is read once
		// from the system before its copy rates are checked.
		if(grp.getFlashCopies() == null || grp.getFlashCopies().length == 0)
			grp = ibmProv.getFCConsistGroup(client, grp.getPrimaryKey(), null);
		fcopies = grp.getFlashCopies();
		
		// let's first see if that is a zero-copy cg
		boolean fcMappingsHaveZeroCopyRate = true;
		// One mapping with a copy rate above zero is enough to mark the group as copying; when
		// every rate is zero the loop below is skipped.
		for(IBMSVCFlashCopy fcopy : fcopies) {
			logger.info("copy rate for fc mapping: " + fcopy.getFcmId() + " set to: " + fcopy.getCopyRate());
			if (fcopy.getCopyRate().intValue() > 0) {
				fcMappingsHaveZeroCopyRate = false;
				break;
			}
		}
		
		// only non-zero copy cgs will wait for the progress to *actually* complete
		if (!fcMappingsHaveZeroCopyRate) {
			do {
				try{
					Thread.sleep(30 * 1000);
				}catch (InterruptedException e){
					logger.info("sleep interrupted exception");
				}
				grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
				fcopies = grp.getFlashCopies();
				// size starts at the mapping count and drops for each mapping that is at 100
				// percent or no longer copying. Example: mappings at 100, 40 and copying, and
				// stopped leave size 1, so polling goes on unless the group status says copied or
				// idle.
				int size = fcopies.length;
				for(IBMSVCFlashCopy fcopy : fcopies) {
					if(fcopy.getProgress().intValue() == 100	|| !fcopy.getStatus().contains("copying")) {
						size--;
					}
				}
				if(grp.getStatus().contains("copied") || grp.getStatus().contains("idle") || size == 0)
					break;
			} while (true);
		}
	} catch (Exception e) {
	    // Failures are logged and rethrown unchanged.
	    logger.error("Failed to start the consistency group" + grp.getName() + " node "
		    + sourceNodeName + ", reason " + e.getMessage());
	    throw e;
	}

	LogUtil.jobLog(logger, "Started consistency group " + grp.getName() + " node "
		+ sourceNodeName);
    }

    /**
     * Reads the group's current mappings and returns them keyed by source SVC volume id, each with
     * its target volume, group id and mapping key. The flag is false for sources that had a
     * mapping before this run and true for those created in it.
     */
    private Map<String, IBMIncVolumeInfo> 
    	getIncrementalFlashCGMappings(IBMSVCFCConsistGroup consistencyGroup,
    			Map<String, IBMSVCFlashCopy> srcVolToIncFCMap) {

    	Map<String, IBMIncVolumeInfo> volFlashCopyMappings = new HashMap<String, IBMIncVolumeInfo>();
	    IBMSVCFCConsistGroup grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(),
		    null);
	    if(grp != null) {
	    for (IBMSVCFlashCopy fc : grp.getFlashCopies()){ 
		
		
		IBMSVCVolume volume = ibmProv.getVolume(client, fc.getSourceVolumeId());
		IBMSVCVolume incFcVol = ibmProv.getVolume(client, fc.getTargetVolumeId());
		IBMIncVolumeInfo incFcVolInfo = null;
		// Sets the target volume's used capacity from the source before it is wrapped in
		// IBMIncVolumeInfo.
		IbmIncrementalFlashcopy.setUsedCapacityForIncFlashCopyVolume(volume, incFcVol);
		
		if (srcVolToIncFCMap.get(volume.getName()) != null) {
		                        
		                        incFcVolInfo =
		                new IBMIncVolumeInfo(incFcVol, false, consistencyGroup
		                                .getIbmSvcFCConsistGroupId(), fc.getPrimaryKey());
		                        
		} else {
		                        
		                        incFcVolInfo =
		                new IBMIncVolumeInfo(incFcVol, true, consistencyGroup
		                                .getIbmSvcFCConsistGroupId(), fc.getPrimaryKey());                                  
		}
		                        
		// Keyed by SVC volume id rather than name, unlike srcVolToIncFCMap.
		volFlashCopyMappings.put(volume.getIbmSvcVolumeId(),incFcVolInfo);
	    }                      
	    }

	    return volFlashCopyMappings;


    }
    
    
    /**
     * Chooses the pool for new target volumes. An explicit incSgPool always wins; otherwise the
     * source's own pool is used.
     */
    private String getIncMdiskGroupId(IBMSVCVolume source) {
    	
    	if(incSgPool == null)
    		if(source.getMdiskGrpId().equals("many")) {
    			if(source.getCopies() == null) {
    				source = ibmProv.getVolume(client, source.getPrimaryKey());
    			}
    			// A source whose copies sit in several pools reports "many", so the first copy's
    			// pool is used, after a reload when the copies were not loaded.
    			return source.getCopies()[0].getMdiskGrpId();
    		} else {
    			return source.getMdiskGrpId();
    		}
    	return incSgPool.getId();
	}

    public void setIbmProv(IBMSVCProvider ibmProv) {
        this.ibmProv = ibmProv;
    }
      

    public void setClient(IBMSVCClient client) {
        this.client = client;
    }

    public void setPolicyConsistencyGroupName(String policyConsistencyGroupName) {
        this.policyConsistencyGroupName = policyConsistencyGroupName;
    }
    
    public void setSubPolicyName(String subPolicyName) {
        this.subPolicyName = subPolicyName;
    }
    
    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }
    
    /**
     * Reads the helper from the session and caches it in jobHelper; the subpolicy lookup and
     * getTargetVolumeFlashCopyName both rely on that field.
     */
    private ProtectionJobHelper getJobHelpler() {
        this.jobHelper = 
                (ProtectionJobHelper)this.taskContext.getJobsessionContext().getProperty(
                        "JOB_HELPER");

        return this.jobHelper;
    }
    
    public void setSourceNode(IBMProviderNode sourceNode) {
        this.sourceNode = sourceNode;
    }
    
    /**
     * Optional; when set, its id becomes the pool for every new target volume regardless of where
     * the sources live.
     */
    public void setIncSgPool(IBMProviderMdiskGroup incSgPool) {
        this.incSgPool = incSgPool;
    }
    
    public IBMSVCSystemInfo getSrcNodeSystemInfo() {
        return srcNodeSystemInfo;
    }

    /**
     * Required whenever the session holds a global mirror updater, since its primary key
     * identifies the node in both callbacks.
     */
    public void setSrcNodeSystemInfo(IBMSVCSystemInfo srcNodeSystemInfo) {
        this.srcNodeSystemInfo = srcNodeSystemInfo;
    }

	public String getIncSnapPrefix() {
		return incSnapPrefix;
	}

	/**
	 * Passed into every IbmIncrementalFlashcopy helper this class builds.
	 */
	public void setIncSnapPrefix(String incSnapPrefix) {
		this.incSnapPrefix = incSnapPrefix;
	}

}
