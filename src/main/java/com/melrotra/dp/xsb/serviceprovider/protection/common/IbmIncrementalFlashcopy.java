/*
 * Sets up and reuses an incremental FlashCopy target for a source volume on an IBM SVC system,
 * through the provider and client injected by the setters. A create call first looks for a
 * suitable incremental mapping on the source and reuses its target, or else creates a new target
 * volume and mapping. It then stops any remote-copy relationship whose master is that target.
 * Depending on the entry point and on whether a policy consistency group is set, it then copies
 * data and waits. The provider, client, mdisk group and snapshot prefix must all be set before any
 * create or lookup call, because every path reads them.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.ibmsvcprovider.IBMSVCProvider;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirror;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-call state such as the target name is kept in instance fields, so two calls running at once
 * on one instance overwrite each other's values.
 */
public class IbmIncrementalFlashcopy {

    private final static Logger logger = LoggerFactory.getLogger(IbmIncrementalFlashcopy.class);
    /**
     * Compared with Integer.equals in isSyncCompleted; a mapping whose copy rate equals it makes
     * that method return true at once, with no polling and no stop of the mapping.
     */
    private static final Integer ZERO_COPY_RATE = 0;

    private IBMSVCProvider ibmProv;
    private IBMSVCClient client;
    /**
     * Overwritten by each create call and used as both the new volume name and the new mapping
     * name.
     */
    private String incFcTargetName;
    private String mDiskGroupId;
    private String StorageName;
    /**
     * When non-null, new mappings are put into this consistency group, and
     * createIncrementalFlashCopy returns without starting or waiting on a copy.
     */
    private String policyConsistencyGroupName;
    private String alreadyExistingCGName;
    /**
     * Split on underscores, with its second token matched against mapping names, so it must be set
     * and contain at least one underscore before any lookup; the common-storage check reads index
     * 1 without a length guard.
     */
    private String incSnapPrefix;


    /**
     * Returns info for the incremental target and also copies data into it unless a policy group
     * is set. The second constructor argument is false for a reused target and true for a newly
     * created one, and the last argument is the mapping id.
     */
    public IBMIncVolumeInfo  createIncrementalFlashCopy(final IBMSVCVolume source, final String targetVolumeName,
                                                        String incrementalCopyRate, String incrementalCleanRate) {
        String fcMappingId=null;
        this.incFcTargetName=targetVolumeName;
        IBMIncVolumeInfo ibmIncVolInfo=null;
        IBMSVCVolume incFlashCopyVolume=null;

        try {
            // Looking up first lets later runs reuse the same target and mapping instead of
            // creating a new full copy each time.
            IBMSVCFlashCopy alreadyExistsFcMapping=getAlreadyExistsFcMapping(source);

            if(alreadyExistsFcMapping!=null){
                String targetVolumeId=alreadyExistsFcMapping.getTargetVolumeId();
                incFlashCopyVolume=this.ibmProv.getVolume(client, targetVolumeId);
                setUsedCapacityForIncFlashCopyVolume(source,incFlashCopyVolume);

                LogUtil.jobLog(logger, "Updating inc flashcopy volume "+incFlashCopyVolume.getName()+" from source volume "+ source.getName());
                ibmIncVolInfo=new IBMIncVolumeInfo(incFlashCopyVolume,false,null,alreadyExistsFcMapping.getPrimaryKey());
                // Remote-copy relationships mastered by the target are stopped before the mapping
                // is started again below.
                checkAndStopActiveMappingsOnVolume(ibmIncVolInfo.getIncVolume());
                if (this.policyConsistencyGroupName!=null){
                    return ibmIncVolInfo;
                }

                // Passing true makes the start step stop a mapping that is still copying, wait for
                // it, and start with restore set.
                syncDataToIncrementalVolume(alreadyExistsFcMapping.getPrimaryKey(),true);

                return ibmIncVolInfo;

            }


            LogUtil.jobLog(logger, "Creating inc flashcopy volume "+incFcTargetName+" for source volume "+source.getName());
            incFlashCopyVolume=createVolume(source,incFcTargetName);
            setUsedCapacityForIncFlashCopyVolume(source,incFlashCopyVolume);
            //create the incremental flashcopy mapping
            fcMappingId = createFlashCopyMapping(source, incFcTargetName, incFlashCopyVolume, true, incrementalCopyRate, incrementalCleanRate);
            ibmIncVolInfo=new IBMIncVolumeInfo(incFlashCopyVolume,true,null,fcMappingId);

            //stop any already running mirrors on the volume
            checkAndStopActiveMappingsOnVolume(incFlashCopyVolume);

            if(this.policyConsistencyGroupName!=null){
                return ibmIncVolInfo;
            }

            if(fcMappingId!=null) {
                LogUtil.jobLog(logger, "Updating inc flashcopy volume "+incFlashCopyVolume.getName());
                syncDataToIncrementalVolume(fcMappingId, false);
            }

            return ibmIncVolInfo;

        }catch (Exception e){
            // Every failure is rethrown as XSBException with this prefix, including XSBExceptions
            // from the helpers and from the sync steps, so such messages can carry the prefix more
            // than once.
            throw new XSBException("Incremental flashcopy creation failed :"+e.getMessage());
        }
    }


    /**
     * Works on the in-memory objects only, using the first copy of each volume. The source value
     * is copied only when the target has none, so a value already set on the target is never
     * replaced. If either volume has no copies, nothing changes.
     */
    public static void setUsedCapacityForIncFlashCopyVolume( IBMSVCVolume sourceVolume   ,IBMSVCVolume incFlashCopyVolume){
        if (sourceVolume.getCopies() !=null && sourceVolume.getCopies().length >0 ){
            if (incFlashCopyVolume.getCopies() !=null && incFlashCopyVolume.getCopies().length >0 ){
                IBMSVCVolume.Copy sourceCopy=sourceVolume.getCopies()[0];
                IBMSVCVolume.Copy incCopy= incFlashCopyVolume.getCopies()[0];
                if (sourceCopy.getUsedCapacity() !=null && incCopy.getUsedCapacity() ==null ){
                    incCopy.setUsedCapacity(sourceCopy.getUsedCapacity());
                }

            }

        }
    }


    /**
     * Same lookup and creation as createIncrementalFlashCopy, but it never starts or waits on a
     * copy, whatever the policy group setting. Both paths return right after stopping mirrors
     * mastered by the target.
     */
    public IBMIncVolumeInfo  createIncrementalFlashCopyWithouSync(final IBMSVCVolume source, final String targetVolumeName, String incrementalCopyRate, String incrementalCleanRate) {
        String fcMappingId=null;
        this.incFcTargetName=targetVolumeName;
        IBMIncVolumeInfo ibmIncVolInfo=null;
        IBMSVCVolume incFlashCopyVolume=null;

        try {
            IBMSVCFlashCopy alreadyExistsFcMapping=getAlreadyExistsFcMapping(source);

            if(alreadyExistsFcMapping!=null){
                String targetVolumeId=alreadyExistsFcMapping.getTargetVolumeId();
                incFlashCopyVolume=this.ibmProv.getVolume(client, targetVolumeId);
                setUsedCapacityForIncFlashCopyVolume(source, incFlashCopyVolume);
                logger.info("MimicCG :::: Updating inc flashcopy volume "+incFlashCopyVolume.getName()+" from source volume "+ source.getName());
                ibmIncVolInfo=new IBMIncVolumeInfo(incFlashCopyVolume,false,null,alreadyExistsFcMapping.getPrimaryKey());
                checkAndStopActiveMappingsOnVolume(ibmIncVolInfo.getIncVolume());
               return ibmIncVolInfo;

            }


            logger.info("MimicCG ::: Creating inc flashcopy volume "+incFcTargetName+" for source volume "+source.getName());
            incFlashCopyVolume=createVolume(source,incFcTargetName);
            setUsedCapacityForIncFlashCopyVolume(source, incFlashCopyVolume);
            //create the incremental flashcopy mapping
            fcMappingId = createFlashCopyMapping(source, incFcTargetName, incFlashCopyVolume, true, incrementalCopyRate, incrementalCleanRate);
            ibmIncVolInfo=new IBMIncVolumeInfo(incFlashCopyVolume,true,null,fcMappingId);

            //stop any already running mirrors on the voume
            checkAndStopActiveMappingsOnVolume(incFlashCopyVolume);
            return ibmIncVolInfo;

        }catch (Exception e){
            throw new XSBException("Incremental flashcopy creation failed :"+e.getMessage());
        }
    }

    /**
     * Returns the id of the existing mapping found by getAlreadyExistsFcMapping, or else the id
     * that mkFCMap gives for a new mapping from sourceVol to targetVol.
     */
    private String createFlashCopyMapping(final IBMSVCVolume sourceVol, final String targetMappingName,
                                          final IBMSVCVolume targetVol, final boolean isIncremental, String incrementalCopyRate, String incrementalCleanRate) {
        // returns fcMapping_id
        // Reuse an already existing incremental fc mapping if there is one, otherwise create a new one

        String fcmapping_id=null;
        IBMSVCFlashCopy alreadyExistsFcMapping=getAlreadyExistsFcMapping(sourceVol);
        if(alreadyExistsFcMapping==null) {
            try {
                IBMSVCFlashCopyCreateParam param = new IBMSVCFlashCopyCreateParam();
                // this will give tuning parameters to incremental flashcopy
                String flashCopyIncrementalCleanRate = String.valueOf(incrementalCleanRate);
                logger.info("flashCopyIncrementalCleanRate: " +flashCopyIncrementalCleanRate);
                param.setCleanrate(flashCopyIncrementalCleanRate);

                String flashCopyIncrementalCopyRate = String.valueOf(incrementalCopyRate);
                logger.info("flashCopyIncrementalCopyRate: " +flashCopyIncrementalCopyRate);
                param.setCopyrate(flashCopyIncrementalCopyRate);

                if (this.policyConsistencyGroupName!=null){
                param.setConsistgrp(this.policyConsistencyGroupName);
                }
                param.setTargetVolumeId(targetVol.getPrimaryKey());
                param.setName(targetMappingName);
                param.setIncremental(isIncremental);
                fcmapping_id = ibmProv.mkFCMap(client, sourceVol.getPrimaryKey(), param);
            } catch (Exception e) {
                // On failure the target volume is force-deleted, so a retry can create the volume
                // again under the same name.
                IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
                param.setForce(true);
                ibmProv.deleteVolume(client, targetVol.getPrimaryKey(), param);
                throw new XSBException("Flashcopy mapping creation failed :"+e.getLocalizedMessage());
            }
        }
        else{
            fcmapping_id=alreadyExistsFcMapping.getPrimaryKey();
        }
        return fcmapping_id;
    }




    /**
     * Makes two passes over the source's mappings and only considers those whose incremental field
     * is "on". The first pass returns the first common-storage match at once. The second pass
     * looks for legacy matches, keeps the last one and throws as soon as a second one is found.
     * Null means neither kind exists. For example, with prefix "X_daily", "INC_daily_7" matches in
     * the first pass.
     */
    public IBMSVCFlashCopy getAlreadyExistsFcMapping(IBMSVCVolume sourceVol){
        IBMSVCFlashCopy []fcList = ibmProv.getFlashCopies(client, sourceVol.getPrimaryKey());
        int count=0;
        IBMSVCFlashCopy alreadyExistsIncFc=null;
		for (IBMSVCFlashCopy fc: fcList) {

			String fcName=fc.getName();
            if(fc.getIncremental().equals("on")){

            // check common storage incremental snapshot
            boolean isCommonStorageCreatedInc=isCommonStorageIncremenatlFC(fcName);
                if(isCommonStorageCreatedInc){
                    logger.info("Using Common Storage Incremental snapshot for the replication as well...");
                    alreadyExistsIncFc=fc;
                    return alreadyExistsIncFc;

                }
            }



        }
        // check legacy IBM incremental snapshot
        for (IBMSVCFlashCopy fc: fcList) {

            String fcName=fc.getName();
            if(fc.getIncremental().equals("on")){

                  boolean isLegacyIbmCreatedInc= isLegacyIbmCreatedInc(fcName);
                 if(isLegacyIbmCreatedInc){
                    logger.info("Using Legacy IBM Incremental snapshot for the replication as well...");
                    alreadyExistsIncFc=fc;
                    count++;
                    // Two legacy mappings would leave the reuse target ambiguous, so the lookup
                    // refuses instead of picking one.
                    if (count>1){
                        throw new XSBException("Source volume "+sourceVol.getName()+" already have multiple incremental flash copy mappings for the " +
                                "legacy ibm policy.Please remove one of them");
                    }

                }




            }



        }
        return alreadyExistsIncFc;
    }

    /**
     * Matches when the first underscore token is "INC" and the second equals the prefix's second
     * token, both case-insensitive. For example, prefix "X_Gold" matches "inc_gold_42" but not
     * "INC_silver_gold".
     */
    private boolean isCommonStorageIncremenatlFC(String fcName){
           boolean isFcEligble=false;
            String []splitFcNames=fcName.split("_");
            String []spitIncSnapPrefix=this.incSnapPrefix.split("_");
        int fcNameLength=splitFcNames.length;
        // A name without an underscore, such as "snap", gives one token and is rejected before
        // index 1 is read.
        if (fcNameLength < 2) {
        return false;
        }

        if(splitFcNames[1].equalsIgnoreCase(spitIncSnapPrefix[1]) && splitFcNames[0].equalsIgnoreCase("INC")){
            isFcEligble=true;
        }
        else{
            isFcEligble=false;
        }
        return isFcEligble;

    }



    /**
     * Creates the target with the source's byte capacity, I/O group and node, in the configured
     * mdisk group. Real size is 0% with autoexpand and an 80% warning. The volume is then read
     * back by the id the provider returns.
     */
    private IBMSVCVolume createVolume(final IBMSVCVolume source, String name) {
        boolean isReplicaVol=false;
        final IBMSVCVolumeCreateParam volumeCreateParam =	new IBMSVCVolumeCreateParam();
        volumeCreateParam.setAutoexpand(Boolean.TRUE);
        volumeCreateParam.setIogrp(source.getIoGroupName());
        volumeCreateParam.setNode(ibmProv.getVolumeNodeId(client, source));
        volumeCreateParam.setMdiskgrp(this.mDiskGroupId);
        volumeCreateParam.setName(name);
        volumeCreateParam.setRsize("0%");
        volumeCreateParam.setSize(source.getCapacity());
        volumeCreateParam.setUnit("b");
        volumeCreateParam.setWarning("80%");

        // check if a volume is a active-active relationship
        if (isVolumeActiveActiveRelationship(this.ibmProv,this.client,source)){
            isReplicaVol=true;
        }
        try {
            final String newVolumeId = this.ibmProv.createVolume(this.client, volumeCreateParam, isReplicaVol);
            return ibmProv.getVolumeWithIbmId(this.client, newVolumeId);
        }catch(Exception e){
            throw new XSBException ("Creating incremental flash copy volume failed:"+e.getLocalizedMessage());
        }
    }

    public static boolean isVolumeActiveActiveRelationship(final IBMSVCProvider provider, IBMSVCClient client,IBMSVCVolume vol)
    {

        IBMSVCVolume sourceVol = vol;
        IBMSVCMirror [] mirrors = null;
        //get overall svc version
        IBMSVCSystemInfo systemInfo = provider.getSystemInfo(client);
        String codeLevel=systemInfo.getCodeLevel();
        logger.info("SVC verison "+ codeLevel);

        logger.info("SVC verison "+ codeLevel);
        String []words=codeLevel.split(" ");
        if (words[0] !=null){
            String []version=words[0].split("\\.");
            String majorVerison=version[0];

            Integer major = Integer.valueOf(majorVerison);

            String minorVerison=version[1];
            Integer minor = Integer.valueOf(minorVerison);

            // Never used afterwards, but reading index 2 means the version must have at least
            // three dot-separated parts or this throws.
            String miniVersion=version[2];

            if (major < 7){
                return false;
            }
            else if (major == 7){
                if (minor < 5){
                    logger.info("Hyperswap not supported for this Version of Svc");
                    return false;
                }
                else {
                    logger.info("Hyperswap supported for this verison of Svc");
                }

            }

            try {

                // A failure to list active-active mirrors is logged and treated as "not
                // active-active" rather than failing the volume creation.
                mirrors = provider.getMirrors(client, "activeactive");
            }catch(Exception e){
                logger.info("Exception occured while getting active active volume"+e);
                return false;
            }
//check if this volume is part of the remote mirror

            for (final IBMSVCMirror mirror : mirrors) {
                if (mirror.getMasterVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId())) {
                    logger.info("Mater volume "+ mirror.getMasterVdiskName()+ " Mirror "+mirror.getName() +" is in Active Active relationship");
                    return true;
                }
                else
                if (mirror.getAuxVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId())) {
                    logger.info("Aux volume "+ mirror.getAuxVdiskName() +" Mirror "+mirror.getName() +" is in Active Active relationship");
                    return true;
                }

            }

        }
        else{
            logger.info("SVC verison null , Hyperswap not supported for this Version of Svc");
            return false;
        }

        return false;
    }


    /**
     * Blocks until the copy finishes; the boolean from isSyncCompleted is not used, and failures
     * arrive only as exceptions.
     */
    public void syncDataToIncrementalVolume(String fcMappingId,Boolean isalreadyExists) {

        startSyncDataToIncrementalVolume(fcMappingId,isalreadyExists);
        isSyncCompleted(fcMappingId,isalreadyExists);

    }


    /**
     * For a reused mapping that is still "copying", stops it and polls every 30 seconds until it
     * reads idle_or_copied or stopped. Only then is restore set on the start request. Prepare is
     * requested in every case.
     */
    public void startSyncDataToIncrementalVolume(String fcMappingId,boolean isalreadyExists)  {
        logger.info("Start sync for inc flashc copy............");
        try {
            IBMSVCFlashCopyStartParam startParam = new IBMSVCFlashCopyStartParam();
            if (isalreadyExists){
                IBMSVCFlashCopy ibmFCmap = this.ibmProv.getFlashCopy(this.client, null, fcMappingId);

                if(ibmFCmap.getStatus().equalsIgnoreCase("copying")) {
                    IBMSVCFlashCopyStopParam stop = new IBMSVCFlashCopyStopParam();
                    this.ibmProv.stopFlashCopy(this.client, fcMappingId, false, stop );
                    do{
                        logger.info("check is inc flash copy stopped..");
                        try {
                            // An interrupt is only logged, and polling goes on; the thread's
                            // interrupt flag is already cleared by the time the exception is
                            // caught.
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            logger.info("sleep interrupted exception");
                        }
                        ibmFCmap = this.ibmProv.getFlashCopy(this.client, null, fcMappingId);

                    }
                    while(!ibmFCmap.getStatus().equalsIgnoreCase("idle_or_copied") &&
                            !ibmFCmap.getStatus().equalsIgnoreCase("stopped") );

                }
                startParam.setRestore(Boolean.TRUE);
            }
            startParam.setPrep(Boolean.TRUE);
            this.ibmProv.startFlashCopy(this.client, fcMappingId, startParam );

        } catch (Exception e) {
            String msg = "start syncing the incremental volume failed " + e.getMessage();
            logger.info( msg);
            // Rethrown unchanged after logging; the create methods in this class then wrap it in
            // XSBException.
            throw e;
        }

    }

    /**
     * Polls every 30 seconds with no time limit. It ends when the status reads idle_or_copied or
     * the provider reports progress "100", and it throws on suspended or stopped. Progress is
     * logged on loop counts 0, 10, 20 and so on, so roughly every five minutes after the first
     * poll.
     */
    public boolean isSyncCompleted (String fcMappingId ,boolean isalreadyExists){
        IBMSVCFlashCopy ibmFCmap = this.ibmProv.getFlashCopy(this.client, null, fcMappingId);
        final Integer copyRate = ibmFCmap.getCopyRate();
        logger.info("copy rate for mapping: " + fcMappingId + " set to: " + copyRate);
        if (copyRate.equals(ZERO_COPY_RATE)) {
            return true;
        }

        try {
            logger.info("started pooling for incremental flashcopy to complete.............");
            int loopCounter = 0;
            while (true) {
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    logger.info("Sleep interrupted...");
                }
                ibmFCmap = this.ibmProv.getFlashCopy(this.client, null, fcMappingId);
                if (ibmFCmap.getStatus().equals("idle_or_copied") ){
                    LogUtil.jobLog(logger, "Incremental flashcopy current progress: done!");
                    break;
                }
                final String progress = this.ibmProv.getFlashCopyProgress(this.client, fcMappingId);
                if (loopCounter % 10 == 0 ){
                    LogUtil.jobLog(logger, "Incremental flashcopy current progress: " + progress + " %");
                }
                loopCounter++;
                // Exact string match, so only the text "100" counts; the status tested below is
                // the one read before this progress call.
                if (progress.equals("100")) {
                    LogUtil.jobLog(logger, "Incremental flashcopy current progress: done!");
                    break;
                }
                String status = ibmFCmap.getStatus();
                if (status.equals("suspended") || (status.equals("stopped") ) ){
                    throw new XSBException ("The incremental FC volume copying failed ");
                }
            }

            //Note: we need to stop the mapping after copy completion
            logger.info("Incremental flashcopy completed or reached 100%.......");
            IBMSVCFlashCopyStopParam stop = new IBMSVCFlashCopyStopParam();
            this.ibmProv.stopFlashCopy(this.client, fcMappingId, false, stop );

        } catch (Exception e) {
            String msg = "problem occured while syncing the incremental mapping " + e.getMessage();
            logger.info( msg);
            throw e;
        }
        return true;
    }






    /**
     * Matches mirrors whose master volume name equals the volume name exactly. A matching mirror
     * outside a group is stopped if copying, and the method returns at once, ignoring later
     * mirrors. Mirrors in a group stop their whole group if it is copying, and the scan continues.
     */
    public void checkAndStopActiveMappingsOnVolume(IBMSVCVolume volume){
        logger.info("Checking incremntal flashcopy dependent mirrorss....");
        final IBMSVCMirror[] mirrors = this.ibmProv.getMirrors(this.client);

        if (null != mirrors && mirrors.length > 0){
            for (IBMSVCMirror mirror : mirrors) {
                if (mirror.getMasterVdiskName().equals(volume.getName())) {
                    logger.info("Incremental mirror check and stop..");
                    String consistencyGroupId =mirror.getConsistencyGroupId();
                    if (consistencyGroupId ==null){

                        checkAndStopMirrorInProgress(mirror);
                        return;
                    }
                    else{
                        checkAndStopRcConsistGrpInProgress(mirror);
                    }

                }
            }
        }

    }

    /**
     * Sleeps 20 seconds before each read and loops until the state text contains "stopped"; there
     * is no time limit.
     */
    private void waitForMirrorToStop(String ibmMirrorId){

        IBMSVCMirror mirror;
        do {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
            logger.info("Sleep interrupted...");
            }
            mirror = this.ibmProv.getMirrorWithIbmId(this.client, ibmMirrorId);

        } while (!mirror.getState().contains("stopped"));

    }




    /**
     * Only a mirror whose state contains "copying" is stopped; any other state leaves it as is and
     * returns without waiting.
     */
    private void checkAndStopMirrorInProgress(IBMSVCMirror mirror){

        logger.info("checking incremntal flashcopy incremental mirror status...");
        int progress =mirror.getProgress();
        String status=mirror.getState();
        if (status.contains("copying")){

            IBMSVCMirrorStopParam param =new IBMSVCMirrorStopParam ();
            // desactivate the mirror
            this.ibmProv.stopMirror(this.client, mirror.getPrimaryKey(), param);
            waitForMirrorToStop(mirror.getIbmSvcMirrorId());

        }
    }



    /**
     * The group is looked up by the mirror's group id, and only a group whose state contains
     * "copying" is stopped and waited on.
     */
    private void checkAndStopRcConsistGrpInProgress(IBMSVCMirror mirror){

        logger.info("check incremental flaschopy dependent mirror status....");

        String ibmRcConsistGrpId = mirror.getConsistencyGroupId();
        IBMSVCRCConsistGroup rcCG = this.ibmProv.getRCConsistGroup(this.client, ibmRcConsistGrpId, IBMSVCProvider.LogLevel.INFO );

        if (rcCG.getState().contains("copying") ){

            IBMSVCRCConsistGroupStopParam param = new IBMSVCRCConsistGroupStopParam();
            this.ibmProv.stopRCConsistGroup(this.client, mirror.getConsistencyGroupId(), param, IBMSVCProvider.LogLevel.INFO );
            checkGlobalMirrorConsistGrpStopped(ibmRcConsistGrpId);
        }


    }

    /**
     * Unlike waitForMirrorToStop, checks the state before the first 30-second sleep. A null state
     * counts as not stopped, and there is no time limit.
     */
    private void checkGlobalMirrorConsistGrpStopped(String rcGrpId){
        IBMSVCRCConsistGroup rcCG;
        rcCG = this.ibmProv.getRCConsistGroup(this.client, rcGrpId, IBMSVCProvider.LogLevel.INFO );
        do {
            logger.info("Check for global mirror consist grp to stop...");
            if(rcCG.getState()!=null && rcCG.getState().contains("stopped")){
                return;
            }
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                logger.info("sleep interrupted exception");
            }
            rcCG = this.ibmProv.getRCConsistGroup(this.client, rcGrpId, IBMSVCProvider.LogLevel.INFO );
        } while(true);
    }



    /**
     * Starts from the member count and subtracts one for each member that is copying at progress
     * 100; true only when every member is. For example, 3 members with 2 at 100 leave count 1, so
     * false. An empty group gives true.
     */
    private boolean isAllMirrorsCopying (IBMSVCRCConsistGroup rcCG) {
        IBMSVCMirror mirror;
        int count;
        IBMSVCRCConsistGroup.MirrorInfo mirrorInfos[] = rcCG.getMirrors();
        count = mirrorInfos.length;

        for (IBMSVCRCConsistGroup.MirrorInfo mirrorInfo : mirrorInfos) {
            String mirrorIbmId = mirrorInfo.getIbmSvcId();
            mirror = this.ibmProv.getMirrorWithIbmId(this.client, mirrorIbmId);

            if (mirror.getState().contains("copying") && mirror.getProgress()==100){
                count--;
            }
            if (mirror.getState().contains("consistent_stopped")) {
            }
        }
        if (count == 0) {
            return true;
        }

        return false;

    }


    /**
     * Looks for the prefix's second token among name tokens from index 1 up to the third-last,
     * case-insensitive; the first and last two tokens are never compared. With prefix "P_gold",
     * "A_gold_x_y" matches through index 1. "A_x_gold" has three tokens, so the loop body never
     * runs and the result is false.
     */
    public boolean isLegacyIbmCreatedInc(String fcName){
        boolean isFcEligble=false;
        String []splitFcNames=fcName.split("_");

        String []spitIncSnapPrefix=this.incSnapPrefix.split("_");
        int fcNameLength=splitFcNames.length;
        // Unlike the common-storage check, this also rejects a prefix without an underscore
        // instead of reading past its end.
        if (fcNameLength < 2 || spitIncSnapPrefix.length < 2) {
        return false;
        }
        for(int index=1;index<fcNameLength-2;index++){

            if(splitFcNames[index].equalsIgnoreCase(spitIncSnapPrefix[1])){
                isFcEligble=true;
                break;

            }
        }
        return isFcEligble;

    }

public void setClient(IBMSVCClient client) {
    this.client = client;
}
    public void setmDiskGroupId(String mDiskGroupId) {
        this.mDiskGroupId = mDiskGroupId;
    }

    public void setIbmProv(IBMSVCProvider ibmProv) {
        this.ibmProv = ibmProv;
    }

    public String getStorageName() {
        return StorageName;
    }

    public void setStorageName(String storageName) {
        StorageName = storageName;
    }

    /**
     * Must be set before the create call, since the mapping creation and the early return both
     * read it at call time.
     */
    public void setPolicyConsistencyGroupName(String consistencyGroupName) {
        this.policyConsistencyGroupName =consistencyGroupName;
    }

    public String getAlreadyExistingCGName() {
        return alreadyExistingCGName;
    }

    public String getIncSnapPrefix() {
        return incSnapPrefix;
    }

    public void setIncSnapPrefix(String incSnapPrefix) {
        this.incSnapPrefix = incSnapPrefix;
    }
}
