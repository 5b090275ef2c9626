/*
 * Creates and runs a cycling, change-volume-based global remote-copy relationship between a source
 * and a destination IBM SVC system for one ReplicationInfo, or an RC consistency group instead
 * when the replica enables groups. The constructor takes the replica's two sessions, and init then
 * lets preferences override the injected copy and clean rates. Each public lifecycle method
 * (create, prepare, update, start, done, abort, get, delete) branches on isConsistencyGrpEnabled
 * and then on whether the replica names a group id. Mirror, group and change-volume handles are
 * cached in fields between calls, and the populateReplicaData overloads copy status, state and
 * freeze time back into the replica. Change volumes must be created before setGMCVProperties runs,
 * because it reads their cached names.
 */
package com.melrotra.dp.xsb.serviceprovider.replication.impl.globalmirrorcv;

import com.melrotra.dp.xsb.ibmsvcprovider.IBMSVCProvider;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirror;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorPartnership;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupChangeParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupDeleteParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;
import com.melrotra.dp.xsb.service.preference.util.PreferenceUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.GlobalMirrorCVCreationException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.GlobalMirrorCVFindException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.GlobalMirrorCVFlashCopyCreationException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.GlobalMirrorPartnershipNotExistsException;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationProvider;
import com.melrotra.dp.xsb.serviceprovider.replication.impl.messages.LogMessages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.PostConstruct;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, which matters because the fields below hold
 * one replica's sessions, mirror, group and change volumes.
 */
@Component("ibmSvcGMCV")
@Scope("prototype")
public class GlobalMirrorCVReplication implements ReplicationProvider
{

	/**
	 * Logger
	 */

	private static final Logger logger = LoggerFactory
			.getLogger(GlobalMirrorCVReplication.class.getSimpleName());
	
	/** Prefix which will be added to the target volume. */
	@Value("${replication.impl.GfcRfe}")
	private String GfcRfe;
	
	/**
	 * Suffix of every change-volume name, which is built as GfcRfe + source volume name + "_GCV"
	 * and then cut to MAX_LENGTH.
	 */
	private static final String GFC_POST = "_GCV";

	/** Prefix which will be added to the cloned flashcopy. */
	@Value("${replication.impl.GfcFcPrefix}")
	private String GfcFcPrefix;

	/**
	 * Upper bound for generated volume and flash copy names; longer names are cut with substring,
	 * so their tail (the suffix or the end of the volume name) is lost.
	 */
	private static final int MAX_LENGTH = 63;

	/**
	 * Client for the destination system, taken from the replica at construction; destination
	 * volumes, snapshot flash copies and the aux change volume go through it.
	 */
	private IBMSVCClient dstSession = null;

	/**
	 * Client for the source system; mirror, consistency-group and time queries all go through it.
	 */
	private IBMSVCClient srcSession = null;

	/**
	 * Record read for ids and names and written with status, state, progress and freeze time;
	 * updateReplicataInfo replaces it but does not re-read the sessions.
	 */
	private ReplicationInfo replica = null;

	@Autowired
	private IBMSVCProvider ibmSvcProv;

	/**
	 * Default from the property; init replaces it when the preference holds a value.
	 */
	@Value("${protection.ibmsvc.globalmirror.cleanrate}")
	private int globalMirrorCleanRate;

	@Value("${protection.ibmsvc.globalmirror.copyrate}")
	private int globalMirrorCopyRate;

	/**
	 * Set by populateReplicaData(mirror); while it is non-null, getMirrorInfo refetches by its key
	 * instead of scanning every mirror.
	 */
	private IBMSVCMirror ibmMirror = null;
	
	/**
	 * Filled by createGMCVFlashCopyVolumes and read by setGMCVProperties for the master
	 * change-volume name, so it is null until that creation step has run.
	 */
	private IBMSVCVolume srcGMCVVolume = null;

	private IBMSVCVolume dstGMCVVolume = null;
	
	/**
	 * Cached group, null until created or fetched; several methods reload it by the replica's
	 * group id before use.
	 */
	private IBMSVCRCConsistGroup consistencyGrp = null;

	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * Package-private, so the instance must be built with a replica; injected fields are not yet
	 * set here, only the two connections, which are cast to IBMSVCClient and fail with
	 * ClassCastException for any other type.
	 */
	GlobalMirrorCVReplication(ReplicationInfo replica)
	{
		this.replica = replica;
		dstSession = (IBMSVCClient) replica.getDestinationConnection();
		srcSession = (IBMSVCClient) replica.getSourceConnection();
	}

	/**
	 * Runs after injection, so a non-null preference overrides the property value; a preference
	 * holding something other than an Integer fails the cast.
	 */
	@PostConstruct
	public void init()
	{
		Integer gmCleanRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.globalmirror.cleanRate");
		if (gmCleanRate != null)
		{
			this.globalMirrorCleanRate = gmCleanRate;
		}

		Integer gmCopyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.globalmirror.copyRate");
		if (gmCopyRate != null)
		{
			this.globalMirrorCopyRate = gmCopyRate;
		}
	}

	@Override
	public void setMessages(EnumMessageSource msg)
	{
		messageSource = msg;
	}
	
	/**
	 * Returns a pool name used only in the creation log message. "many" marks a volume with copies
	 * in several pools, so the first copy's pool is used, fetching the full volume when copies
	 * were not loaded. For a new target the pool is looked up by the replica's destination flash
	 * copy target id.
	 */
	private String getMdiskGroupName(IBMSVCClient client, IBMSVCVolume source, boolean newTarget)
	{
		if (newTarget == false)
		{
			if (source.getMdiskGrpName().equals("many"))
			{
				if (source.getCopies() == null)
				{
					source = ibmSvcProv.getVolume(client, source.getPrimaryKey());
				}
				return source.getCopies()[0].getMdiskGrpName();
			}
			else
			{
				return source.getMdiskGrpName();
			}
		}
		else
		{
			return ibmSvcProv.getMDiskGroup(client, replica.getDestinationFlashCopyTargetId()).getName();
		}
	}

	/**
	 * Same choice as getMdiskGroupName but returns the id. A new target with a null target id
	 * falls through to the source volume's pool, as does every call with newTarget false.
	 */
	private String getMdiskGroupId(IBMSVCClient client, IBMSVCVolume source, boolean newTarget)
	{
		String mdiskGrpId = null;

		/*
		 * if user provided valid MDisk group id in replication info,use that
		 * using the MDiskG id provided by the user as the flash copy target pool.
		 */
		if ((replica.getDestinationFlashCopyTargetId() != null) && newTarget)
		{
			return replica.getDestinationFlashCopyTargetId();
		}
		else
		{
			if (source.getMdiskGrpId().equals("many"))
			{
				if (source.getCopies() == null)
				{
					source = ibmSvcProv.getVolume(client, source.getPrimaryKey());
				}
				mdiskGrpId = source.getCopies()[0].getMdiskGrpId();
			}
			else
			{
				mdiskGrpId = source.getMdiskGrpId();
			}
		}

		return mdiskGrpId;
	}

	/**
	 * Creates a volume sized to the source in bytes, in the source's I/O group and on its node,
	 * with real size 0% and autoexpand, in the pool chosen by getMdiskGroupId.
	 */
	@SuppressWarnings("deprecation")
	private IBMSVCVolume createVolume(IBMSVCClient client, IBMSVCVolume source, String flashCopyName, boolean newTarget)
	{
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
			  LogMessages.FLASHCOPY_VOLUME_CREATE,
			  new Object[] { flashCopyName, source.getName(), getMdiskGroupName(client, source, newTarget), client.getSystemInfo().getName() }) );

		IBMSVCVolumeCreateParam volumeCreateParam = new IBMSVCVolumeCreateParam();
		volumeCreateParam.setAutoexpand(Boolean.TRUE);
		volumeCreateParam.setIogrp(source.getIoGroupId());
		volumeCreateParam.setNode(ibmSvcProv.getVolumeNodeId(client, source));
		volumeCreateParam.setMdiskgrp(getMdiskGroupId(client, source, newTarget));
		volumeCreateParam.setName(flashCopyName);
		volumeCreateParam.setRsize("0%");
		volumeCreateParam.setSize(source.getCapacity());
		volumeCreateParam.setUnit("b");

		logger.info("I/O group passed is :::" + " " + source.getIoGroupId() + " i/o grp name " + source.getIoGroupName());

		// The create call returns the system's own id, so the volume is fetched back with
		// getVolumeWithIbmId rather than getVolume.
		String newVolumeId = ibmSvcProv.createVolume(client, volumeCreateParam, true);
		return ibmSvcProv.getVolumeWithIbmId(client, newVolumeId);
	}

	/**
	 * Deletes with the force flag set, by the volume's primary key.
	 */
	private void deleteVolume(IBMSVCClient client, IBMSVCVolume vol)
	{
		IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
		param.setForce(true);
		ibmSvcProv.deleteVolume(client, vol.getPrimaryKey(), param);
	}

	/**
	 * Maps the source volume onto flashCopyVolume with the configured clean and copy rates, names
	 * the mapping after the target volume, then reads it back and rejects it when it has no start
	 * time.
	 */
	private IBMSVCFlashCopy createFlashCopy(IBMSVCClient client, IBMSVCVolume source, IBMSVCVolume flashCopyVolume,
			boolean newTarget)
	{
		String fcName = flashCopyVolume.getName();

		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
			   LogMessages.FLASHCOPY_CREATE,
			   new Object[] { fcName, source.getName(), client.getSystemInfo().getName() }) );

		IBMSVCFlashCopyCreateParam flashCopyCreateParam = new IBMSVCFlashCopyCreateParam();

		flashCopyCreateParam.setCleanrate(getCleanRateFromConfig());
		flashCopyCreateParam.setCopyrate(getCopyRateFromConfig());
		flashCopyCreateParam.setTargetVolumeId(flashCopyVolume.getPrimaryKey());
		flashCopyCreateParam.setName(fcName);

		String id = source.getPrimaryKey();

		String flashCopyId = ibmSvcProv.createFlashCopy(client, id, flashCopyCreateParam);

		try
		{
			// The mapping is read back after a one-second pause; any exception from the sleep is
			// ignored, so the pause may end early.
			Thread.sleep(1000);
		}
		catch (Exception e)
		{
		}

		IBMSVCFlashCopy flashCopy = ibmSvcProv.getFlashCopy(client, source.getPrimaryKey(), flashCopyId);

		// A mapping without a start time is reported as stopped abnormally and raised as a
		// creation failure.
		if (flashCopy.getStartTime() == null)
		{
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					  LogMessages.GMCV_FLASHCOPY_CREATION_FAILED,
					  new Object[] { fcName, "FlashCopy was stopped abnormally" });
			throw new GlobalMirrorCVFlashCopyCreationException(msg);
		}

		return flashCopy;
	}

	/**
	 * Finds or creates the change volume for srcVol. For example, GfcRfe "cv" and volume "db01"
	 * give "cvdb01_GCV". A volume of that exact name already in the pool is returned as is, so
	 * repeated calls reuse it instead of creating another.
	 */
	private IBMSVCVolume checkAndCreateFlashCopyVol(IBMSVCClient client, IBMSVCVolume srcVol, boolean newTarget)
	{
		String flashCopyName = GfcRfe + srcVol.getName() + GFC_POST;
		flashCopyName = flashCopyName.substring(0, Math.min(flashCopyName.length(), MAX_LENGTH));

		IBMSVCVolume[] vols = ibmSvcProv.getVolumes(client, getMdiskGroupId(client, srcVol, newTarget), 0);

		if (vols != null)
		{
			for (IBMSVCVolume vol : vols)
			{
				if (vol.getName().equals(flashCopyName))
				{
					return vol;
				}
			}
		}
		
		// Create new volume if not present
		return createVolume(client, srcVol, flashCopyName, newTarget);
		
	}

	/**
	 * Uses the same name rule as checkAndCreateFlashCopyVol and force-deletes each volume in the
	 * pool with that name; when none matches nothing happens.
	 */
	private void checkAndDeleteFlashCopyVol(IBMSVCClient client, IBMSVCVolume srcVol, boolean newTarget)
	{
		String flashCopyName = GfcRfe + srcVol.getName() + GFC_POST;
		flashCopyName = flashCopyName.substring(0, Math.min(flashCopyName.length(), MAX_LENGTH));

		IBMSVCVolume[] vols = ibmSvcProv.getVolumes(client, getMdiskGroupId(client, srcVol, newTarget), 0);

		if (vols != null)
		{
			for (IBMSVCVolume vol : vols)
			{
				if (vol.getName().equals(flashCopyName))
				{
					deleteVolume(client, vol);
				}
			}
		}
	}
	
	/**
	 * Builds the source change volume first, then the destination one, each in its own volume's
	 * pool. A failure on either side is rethrown with "Source" or "Destination" in the message; if
	 * the destination side fails, the source change volume stays in place.
	 */
	private void createGMCVFlashCopyVolumes(String srcVolId,
										String dstVolId)
	{
		try
		{
			IBMSVCVolume srcVol = ibmSvcProv.getVolume(srcSession, srcVolId);
			logger.info("i/o group of source volume (id)::: " + srcVol.getIoGroupId() + " (name) ::: "
					+ srcVol.getIoGroupName());
			this.srcGMCVVolume = checkAndCreateFlashCopyVol(srcSession, srcVol, false);
		}
		catch (Exception e)
		{
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					  LogMessages.GMCV_VOLUME_CREATION_FAILED,
					  new Object[] { "Source", e.getMessage() });
			throw new GlobalMirrorCVFlashCopyCreationException(msg);
		}

		try
		{
			IBMSVCVolume dstVol = ibmSvcProv.getVolume(dstSession, dstVolId);
			logger.info("i/o group of source volume (id)::: " + dstVol.getIoGroupId() + " (name) ::: "
					+ dstVol.getIoGroupName());
			this.dstGMCVVolume = checkAndCreateFlashCopyVol(dstSession, dstVol, false);
		}
		catch (Exception e)
		{
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					  LogMessages.GMCV_VOLUME_CREATION_FAILED,
					  new Object[] { "Destination", e.getMessage() });
			throw new GlobalMirrorCVFlashCopyCreationException(msg);
		}
	}
	
	/**
	 * Looks volumes up by the replica's source and destination UUIDs; failures on either side are
	 * only logged, so the caller always continues to its next step.
	 */
	private void deleteGMCVFlashCopyVolumes()
	{
		try
		{
			IBMSVCVolume srcVol = ibmSvcProv.getVolume(srcSession, replica.getSourceVolumeUUID());
			checkAndDeleteFlashCopyVol(srcSession, srcVol, false);
		}
		catch (Exception e)
		{
			logger.error("Deletetion of GMCV Source volume failed " + e.getMessage());
		}
		
		try
		{
			IBMSVCVolume dstVol = ibmSvcProv.getVolume(dstSession, replica.getDestinationVolumeUUID());
			checkAndDeleteFlashCopyVol(dstSession, dstVol, false);
		}
		catch (Exception e)
		{
			logger.error("Deletetion of GMCV Destination volume failed " + e.getMessage());
		}
	}
	
	/**
	 * Only checks that the source system lists a partnership whose key equals the destination
	 * system's key, returning at the first match; an empty or null list ends in the exception
	 * below.
	 */
	private void createPartnership()
	{
		IBMSVCMirrorPartnership[] partners = ibmSvcProv.getMirrorPartnerships(srcSession);
		
		if ((partners != null) && (partners.length > 0))
		{
			for (IBMSVCMirrorPartnership partner : partners)
			{
				if (partner.getPrimaryKey().equals(dstSession.getSystemInfo().getPrimaryKey()))
				{
					return;
				}
			}
		}
		
		// The partnership is not created here; it has to exist already.
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				  LogMessages.GMCV_PARTNERSHIP_NOT_EXISTS,
				  new Object[] { replica.getSourceNode(), replica.getDestinationNode() });
		throw new GlobalMirrorPartnershipNotExistsException(msg);
	}

	/**
	 * Creates the relationship on the source system with the source volume as master, the
	 * destination volume as aux and the destination node as cluster, in multi cycling mode with
	 * global set; any failure is rethrown as GlobalMirrorCVCreationException.
	 */
	private IBMSVCMirror createGlobalMirrorCV()
	{
		try
		{
			IBMSVCMirrorCreateParam param = new IBMSVCMirrorCreateParam();
			param.setMaster(replica.getSourceVolumeUUID());
			param.setAux(replica.getDestinationVolumeUUID());
			param.setCluster(replica.getDestinationNodeUUID());
			// The consistency group is set only when the replica already holds its id.
			if (replica.getConsistencyGrpId()!=null) {
				param.setConsistgrp(replica.getConsistencyGrpId());
			}
			param.setCyclingmode("multi");
			param.setGlobal(true);
			
			String id = ibmSvcProv.createMirror(srcSession, param);
			
			return ibmSvcProv.getMirrorWithIbmId(srcSession, id);
		}
		catch (Exception e)
		{
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					  LogMessages.GMCV_CREATION_FAILED,
					  new Object[] { e.getMessage() });
			throw new GlobalMirrorCVCreationException(msg);
		}
	}
	
	/**
	 * Creates the group on the source system with the destination node as remote cluster and
	 * stores the new key in the replica, which later lookups by group id depend on.
	 */
	private IBMSVCRCConsistGroup createConsistencyGroup()
	{
		IBMSVCRCConsistGroup grp = null;
		try
		{
			IBMSVCRCConsistGroupCreateParam param = new IBMSVCRCConsistGroupCreateParam();
			param.setName(replica.getConsistencyGrpName());
			param.setClusterIdOrName(replica.getDestinationNodeUUID());
			grp = ibmSvcProv.createRCConsistGroup(srcSession, param, null);
			replica.setConsistencyGrpId(grp.getPrimaryKey());
		}
		catch (Exception e)
		{
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					  LogMessages.GMCG_CREATION_FAILED,
					  new Object[] { replica.getConsistencyGrpName(), e.getMessage() });
			throw new GlobalMirrorCVCreationException(msg);
		}
		
		return grp;
	}
	
	/**
	 * Needs consistencyGrp to be loaded; action only feeds the failure message, which is raised as
	 * GlobalMirrorCVFlashCopyCreationException.
	 */
	private void setConsistencyGroupCyclePeriod(int value, String action)
	{
		try
		{
			IBMSVCRCConsistGroupChangeParam param = new IBMSVCRCConsistGroupChangeParam();
			param.setCyclePeriodSeconds(value);
			ibmSvcProv.changeRCConsistGroup(srcSession, consistencyGrp.getPrimaryKey(), param, null);
		}
		catch (Exception e)
		{
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					  LogMessages.GMCV_FLASHCOPY_SETCYCLE_FAILED,
					  new Object[] { value, action, e.getMessage() });
			throw new GlobalMirrorCVFlashCopyCreationException(msg);
		}
	}
	
	/**
	 * Applies three settings in order: the master change volume when the mirror has none, the
	 * cycle period when the replica has no group id, and the aux change volume when missing. Each
	 * failure throws, so a caller sees at most the first failure.
	 */
	private void setGMCVProperties(IBMSVCMirror mirror)
	{				
		if (isMasterChangeVolumeAvailable(mirror) == false)
		{
			try
			{
				//
				// Set change volume for source:
				//
				IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
				param.setMasterChange(srcGMCVVolume.getName());
				ibmSvcProv.changeMirror(srcSession, mirror.getPrimaryKey(), param);
			}		
			catch (Exception e)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_SETCV_FAILED,
						  new Object[] { "(MasterChange) " + replica.getSourceVolume() + ":" + replica.getDestinationVolume(), e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}		
			
		}
		
		if (replica.getConsistencyGrpId()==null) {
			try
			{
				//
				// Set cycle period:
				//
				IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
				param.setCyclePeriodSeconds(replica.getCyclePeriodInSeconds());
				ibmSvcProv.changeMirror(srcSession, mirror.getPrimaryKey(), param);
			}
			catch (Exception e)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_SETCV_FAILED,
						  new Object[] { "(CyclePeriod) " + replica.getSourceVolume() + ":" + replica.getDestinationVolume(), e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}			
		}

		if (isAuxChangeVolumeAvailable(mirror) == false)
		{
			try
			{
				//
				// Set change volume for target:
				//
				IBMSVCMirror[] targetMirrors = ibmSvcProv.getMirrors(dstSession);
				// The aux side is changed through the destination session on the destination's
				// listing of the relationship, matched by name; when no name matches, nothing is
				// set and no error is raised.
				for (IBMSVCMirror tm : targetMirrors)
				{
					if (tm.getName().equals(mirror.getName()))
					{
						IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
						param.setAuxChange(dstGMCVVolume.getName());
						ibmSvcProv.changeMirror(dstSession, tm.getPrimaryKey(), param);
					}
				}
			}			
			catch (Exception e)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_SETCV_FAILED,
						  new Object[] { "(AuxChange) " + replica.getSourceVolume() + ":" + replica.getDestinationVolume(), e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}
	
		}
	}
	
	/**
	 * With groups enabled only the group is created and read back, so mirror stays null and the
	 * final populateReplicaData(mirror) returns at once. Otherwise the partnership is checked,
	 * change volumes are created or reused and the relationship is made. If creating it fails, the
	 * change volumes are removed; if setting its properties fails, the relationship is deleted but
	 * the change volumes stay.
	 */
	public ReplicationInfo createReplica()
	{
		IBMSVCMirror mirror = null;
		if (replica.isConsistencyGrpEnabled()) {
			consistencyGrp = createConsistencyGroup();
			populateReplicaData();
		} else {
			createPartnership();
			createGMCVFlashCopyVolumes(replica.getSourceVolumeUUID(),
								       replica.getDestinationVolumeUUID());
			
			try
			{
				mirror = createGlobalMirrorCV();
			}
			catch (GlobalMirrorCVCreationException e)
			{
				logger.info("Error createing GM: "+e.getMessage());
				deleteGMCVFlashCopyVolumes();
				throw e;
			}
			
			try
			{
				setGMCVProperties(mirror);
			}
			catch (GlobalMirrorCVFlashCopyCreationException e)
			{
				ibmSvcProv.deleteMirror(srcSession, mirror.getPrimaryKey(), null);
				throw e;
			}
		}
		populateReplicaData(mirror);
		return replica;
	}
	
	/**
	 * Caches the mirror for later getMirrorInfo calls and copies its freeze time, status, progress
	 * and state into the replica; a null mirror changes nothing.
	 */
	private void populateReplicaData(IBMSVCMirror mirror)
    {
       if (mirror == null)
        {
       return;
        }

        this.ibmMirror = mirror;

       if (mirror.getFreezeTime() != null && mirror.getFreezeTime().length() > 0)
        {
            System.out.println("FreezeTime =" + mirror.getFreezeTime());
            System.out.println("Relationship=" + mirror.getMasterVdiskName() + "==>" + mirror.getAuxClusterName());

            // The freeze time text is read as "yyyy/MM/dd/HH/mm/ss" in the replica's time zone,
            // else the zone of its start time, else the JVM's default zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");

            if (replica.getTimezone() != null)
            {
                TimeZone tz = TimeZone.getTimeZone(replica.getTimezone());
                dateFormat.setTimeZone(tz);

                logger.info("Setting the correct time zone to servers time zone :::: " + replica.getTimezone());
            }
            else if (replica.getStartTime() != null)
            {
                dateFormat.setTimeZone(replica.getStartTime().getTimeZone());

            logger.info("Setting the correct time zone to servers time zone ::::");
            }

            dateFormat.setLenient(true);

            // Starts at the current time, so a freeze time that fails to parse is recorded as now.
            Date freezeTime = new Date ();

            try
            {
                freezeTime = dateFormat.parse(mirror.getFreezeTime());

                System.out.println("FRZ:" + freezeTime.getTime());
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            replica.setFreezeTime(freezeTime.getTime());
        }
        else
        {
            logger.info("FreezeTime is empty.");
        }

        replica.setStatus(mirror.getStatus());

        // Missing progress is stored as 0.
        if (mirror.getProgress() != null)
        {
            replica.setTransferProgress(mirror.getProgress().longValue());
        }
        else
        {
            replica.setTransferProgress(0L);
        }

        replica.setState(mirror.getState());

        logger.info("Replica data populated.");
    }

    /**
     * Group counterpart of populateReplicaData(mirror): the same freeze-time parsing and
     * fallbacks, plus the group's name, but no transfer progress; a null group changes nothing.
     */
    private void populateReplicaData()
    {
       if (consistencyGrp == null)
        {
       return;
        }

       if (consistencyGrp.getFreezeTime() != null && consistencyGrp.getFreezeTime().length() > 0)
        {
            System.out.println("FreezeTime =" + consistencyGrp.getFreezeTime());
            System.out.println("Relationship===>" + consistencyGrp.getAuxClusterName());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");

            if (replica.getTimezone() != null)
            {
                TimeZone tz = TimeZone.getTimeZone(replica.getTimezone());
                dateFormat.setTimeZone(tz);

                logger.info("Setting the correct time zone to servers time zone :::: " + replica.getTimezone());
            }
            else if (replica.getStartTime() != null)
            {
                dateFormat.setTimeZone(replica.getStartTime().getTimeZone());

            logger.info("Setting the correct time zone to servers time zone ::::");
            }

            dateFormat.setLenient(true);

            Date freezeTime = new Date ();

            try
            {
                freezeTime = dateFormat.parse(consistencyGrp.getFreezeTime());

                System.out.println("FRZ:" + freezeTime.getTime());
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            replica.setFreezeTime(freezeTime.getTime());
        }
        else
        {
            logger.info("FreezeTime is empty for RC consistency group.");
        }

        replica.setConsistencyGrpName(consistencyGrp.getName());
        replica.setStatus(consistencyGrp.getStatus());
        replica.setState(consistencyGrp.getState());

        logger.info("Replica data populated for consistency group.");
    }
	
	/**
	 * With a cached mirror it returns a fresh copy by key. Otherwise it scans the source system's
	 * mirrors for the first whose master name, aux name and aux cluster id match the replica; with
	 * no match it logs and returns null.
	 */
	private IBMSVCMirror getMirrorInfo()
	{
		if (ibmMirror != null)
		{
			return ibmSvcProv.getMirror(srcSession, ibmMirror.getPrimaryKey());
		}
		
		IBMSVCMirror[] gms = ibmSvcProv.getMirrors(srcSession);
		
		for (IBMSVCMirror gm : gms)
		{
			if (replica.getSourceVolume().equals(gm.getMasterVdiskName())
				&& replica.getDestinationVolume().equals(gm.getAuxVdiskName())
				&& replica.getDestinationNodeUUID().equals(gm.getAuxClusterId()))
			{
				return gm; 
			}
		}
		LogUtil.jobLog(logger,
			   messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.MIRROR_NOT_FOUND,
					   new Object[] { replica.getSourceVolume(), replica.getDestinationVolume(), replica.getDestinationNodeUUID() }));
		return null;
	}
	
	/**
	 * Lists the source mirrors whose group id equals groupId; a null or empty id gives an empty
	 * list.
	 */
	private List<IBMSVCMirror> getMirrorsForConsistencyGroup(String groupId)
	{
		List<IBMSVCMirror> result = new ArrayList<IBMSVCMirror>();
		IBMSVCMirror[] gms = ibmSvcProv.getMirrors(srcSession);

		if ((groupId != null) && !groupId.isEmpty()) {
			for (IBMSVCMirror gm : gms)
			{
				if (groupId.equals(gm.getConsistencyGroupId()))
				{
					result.add(gm);
				}
			}
		}
		return result;
	}

	/**
	 * Refreshes the replica from the system: the group by the replica's group id, or the matched
	 * mirror fetched again by its key, then populated.
	 */
	public ReplicationInfo getReplica()
	{
		logger.info("Replica consistency group enabled: "+replica.isConsistencyGrpEnabled());
		if (replica.isConsistencyGrpEnabled()) {
			logger.info("Get RC consistency group: "+replica.getConsistencyGrpId());
			consistencyGrp = ibmSvcProv.getRCConsistGroup(srcSession, replica.getConsistencyGrpId(), null);
			populateReplicaData();
		} else {
			IBMSVCMirror mirror = getMirrorInfo();
			
			if (mirror == null)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FIND_FAILED);
				throw new GlobalMirrorCVFindException(msg);
			}
			logger.info("Get mirror: "+mirror.getPrimaryKey());
			mirror = ibmSvcProv.getMirror(srcSession, mirror.getPrimaryKey());
			populateReplicaData(mirror);
		}
		
		return replica;
	}
	
	/**
	 * With groups enabled the group is force-deleted only when this instance already holds it from
	 * an earlier call. Otherwise the relationship is stopped (failures only logged), its change
	 * volumes are deleted, and then the relationship itself.
	 */
	public void deleteReplicata()
	{
		if (replica.isConsistencyGrpEnabled()) {
			if (consistencyGrp != null) {
				IBMSVCRCConsistGroupDeleteParam param = new IBMSVCRCConsistGroupDeleteParam();
				param.setForce(true);
				ibmSvcProv.deleteRCConsistGroup(srcSession, replica.getConsistencyGrpId(), param, null);
			}
		} else {
			IBMSVCMirror mirror = getMirrorInfo();
			
			if (mirror == null)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FIND_FAILED);
				throw new GlobalMirrorCVFindException(msg);
			}
			
			try
			{
				stopMirror(mirror);
			}
			catch (Exception e)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_STOP_FAILED,
						  new Object[] { "Delete Replica", e.getMessage() });
				logger.error(msg);
			}
			
			deleteGMCVFlashCopyVolumes();
			ibmSvcProv.deleteMirror(srcSession, mirror.getPrimaryKey(), null);
		}
	}
	
	/**
     * Starts the consistency group.
     */
    private void startConsistencyGroup() {
        // Loads the group by the replica's id when not cached; a start failure is logged with the
        // group name and rethrown to the caller.
        if (consistencyGrp==null) {
        	consistencyGrp = ibmSvcProv.getRCConsistGroup(srcSession, replica.getConsistencyGrpId(), null);
		}
        try
        {
        	IBMSVCRCConsistGroupStartParam param = new IBMSVCRCConsistGroupStartParam();
        	ibmSvcProv.startRCConsistGroup(srcSession, consistencyGrp.getPrimaryKey(), param, null);
        }
        catch (Exception e)
        {
        	logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
						   LogMessages.START_CC_FAILED,
						   new Object[] { replica.getSourceNode(), consistencyGrp.getName(), e.getMessage() }) );
        throw e;
        }
    }

    /**
     * Stops the consistency group.
     */
    private void stopConsistencyGroup() {
        
        if (consistencyGrp==null) {
        	consistencyGrp = ibmSvcProv.getRCConsistGroup(srcSession, replica.getConsistencyGrpId(), null);
		}

        try
        {
        	 IBMSVCRCConsistGroupStopParam param = new IBMSVCRCConsistGroupStopParam();
        	 ibmSvcProv.stopRCConsistGroup(srcSession, consistencyGrp.getPrimaryKey(), param, null);
        	 checkConsistencyGroupStopped();
        }
        catch (Exception e)
        {
        	logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
						   LogMessages.STOP_CC_FAILED,
						   new Object[] { replica.getSourceNode(), consistencyGrp.getName(), e.getMessage() }) );
        	// Stop errors are only logged, e.g. when the group is already stopped.
        }
    }

    /**
     * Polls every 20 seconds until the group's state contains "topped", which matches both
     * "stopped" and "Stopped". There is no retry limit, and an interrupt is logged and the loop
     * goes on.
     */
    public void checkConsistencyGroupStopped()
    {
    	consistencyGrp = ibmSvcProv.getRCConsistGroup(srcSession, replica.getConsistencyGrpId(),null);
    		
    	while (!consistencyGrp.getState().contains("topped"))
        {
            try
            {
                Thread.sleep(20000); 
            }
            catch (InterruptedException e)
            {
                logger.info("Sleep interrupted in the thread...");
            }

            logger.info("Waiting for CG to be stopped. Current state:" + consistencyGrp.getState() );
            consistencyGrp = ibmSvcProv.getRCConsistGroup(srcSession, replica.getConsistencyGrpId(), null);
       }
    }

	/**
	 * Only swaps the record; the sessions taken from the old record in the constructor stay in
	 * use.
	 */
	public ReplicationInfo updateReplicataInfo(ReplicationInfo replica)
	{
		this.replica = replica;
		return replica;
	}
	
	/**
	 * Sets the cycle period of a single relationship through the source session; action only feeds
	 * the failure message.
	 */
	private void setCyclePeriod(String mirrorId, int value, String action)
	{
		try
		{
			//
			// Set cycle period:
			//
			IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
			param.setCyclePeriodSeconds(value);
			ibmSvcProv.changeMirror(srcSession, mirrorId, param);
		}
		catch (Exception e)
		{
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					  LogMessages.GMCV_FLASHCOPY_SETCYCLE_FAILED,
					  new Object[] { value, action, e.getMessage() });
			throw new GlobalMirrorCVFlashCopyCreationException(msg);
		}		
	}

    /**
     * Prepares consistency group for update operation.
     */
    private void updateConsistencyGroupPrepare() {

        // Reloads the group, then records the source system's time and time zone in the replica so
        // the freeze-time parse uses that zone. After a five-second wait it stops the group and
        // waits, sets the cycle period (one day when the replica has none) and repopulates.
        consistencyGrp = ibmSvcProv.getRCConsistGroup(srcSession, replica.getConsistencyGrpId(),null);
        Calendar calendar = ibmSvcProv.getSystemTime(srcSession);

        replica.setStartTime(calendar);

        String timezone = ibmSvcProv.getSystemTimeZone(srcSession);
        logger.info("IBMSVC timezone: " + timezone);
        replica.setTimezone(timezone);

        waitFor5Sec();

        stopConsistencyGroup();

        setConsistencyGroupCyclePeriod(getCyclePeriodInSeconds(replica), "Setting Cycle Period");

        populateReplicaData();
    }
    
    /**
     * For example, a replica value of 300 gives 300; a null value gives 86400.
     */
    private int getCyclePeriodInSeconds(ReplicationInfo replica)
    {
    	// Default cycle period: one day.
    	Integer groupCyclePeriod = 86400;
		if (replica.getCyclePeriodInSeconds() != null)
		{
			groupCyclePeriod = replica.getCyclePeriodInSeconds();
		}
		
		return groupCyclePeriod;
    }

    /**
     * Starts consistency group for update operation.
     */
    private void updateConsistencyGroupStart() {

        // Starts the group, loading it first if needed, then refreshes the replica from the cached
        // group.
        startConsistencyGroup();

        populateReplicaData();
    }
	
	/**
	 * With groups enabled the group is prepared and then started. Otherwise, with no replica group
	 * id, the relationship is stopped, its cycle period is set, change volumes are ensured and it
	 * is started again. With a group id and a mirror outside any group, the mirror is stopped, the
	 * group is stopped, the mirror is moved into the group and the group is started. A mirror
	 * already in a group is only repopulated.
	 */
	public ReplicationInfo updateReplica()
	{
		logger.info("updating replica ...");
		if (replica.isConsistencyGrpEnabled()) {
			logger.info("Prepare replica for CG replication");
			updateConsistencyGroupPrepare();
			logger.info("Start replica for CG replication");
			updateConsistencyGroupStart();
			LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.STARTED_CC,
						  new Object[] { replica.getSourceNode(), consistencyGrp.getName(), replica.getPolicyName() }) );
			return replica;
		}
		IBMSVCMirror mirror = getMirrorInfo();
		
		if (replica.getConsistencyGrpId() == null)
		{
			//
			// Stop mirror here:
			//
			
			try
			{
				// System time and zone are taken before stopping, so populateReplicaData can parse
				// the freeze time in the system's zone.
				Calendar startTime = ibmSvcProv.getSystemTime(srcSession);
	            replica.setStartTime(startTime);
	
	            String timezone = ibmSvcProv.getSystemTimeZone(srcSession);
	            logger.info("IBMSVC timezone: " + timezone);
	            replica.setTimezone(timezone);

	            logger.info("Setting start time for replication :::");

	            waitFor5Sec();
	            
	            logger.info("Stopping mirror...");
				stopMirror(mirror);
			}
			catch (Exception e)
			{
	            logger.info("Error :::" + e);
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_STOP_FAILED,
						  new Object[] { "Begin Update", e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}
			
			setCyclePeriod(mirror.getPrimaryKey(), getCyclePeriodInSeconds(replica), "Setting Cycle Period");
			
			recreateCVsIfNeeded(mirror);
			// 
			// Start mirror here:
			//
			try
			{
				IBMSVCMirrorStartParam param = new IBMSVCMirrorStartParam();
				ibmSvcProv.startMirror(srcSession, mirror.getPrimaryKey(), param);
			}
			catch (Exception e)
			{
				// On a failed start, the period is reset to the replica's own value rather than
				// the one-day default.
				setCyclePeriod(mirror.getPrimaryKey(), replica.getCyclePeriodInSeconds(), "Resetting Cycle Period");
				
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_START_FAILED,
						  new Object[] { "Finish Update", e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}
		} else if (mirror.getConsistencyGroupId() == null) {
			//
			// Stop mirror here:
			//
			try
			{
				stopMirror(mirror);
			} catch (Exception e)
			{
	            logger.info("Error :::" + e);
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_STOP_FAILED,
						  new Object[] { "update cg", e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}
			stopConsistencyGroup();
			IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
			param.setConsistGrp(replica.getConsistencyGrpId());
			ibmSvcProv.changeMirror(srcSession, mirror.getPrimaryKey(), param);
			startConsistencyGroup();
		}
		populateReplicaData(mirror);
		
		return replica;
	}
	
	/**
	 * True only for a non-null mirror with a non-empty master change-volume name.
	 */
	private boolean isMasterChangeVolumeAvailable(IBMSVCMirror mirror)
	{
		if (mirror == null ||
			mirror.getMasterChangeVdiskName() == null ||
			mirror.getMasterChangeVdiskName().isEmpty() )
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * True only for a non-null mirror with a non-empty aux change-volume name.
	 */
	private boolean isAuxChangeVolumeAvailable(IBMSVCMirror mirror)
	{
		if (mirror == null ||
			mirror.getAuxChangeVdiskName() == null ||
			mirror.getAuxChangeVdiskName().isEmpty() )
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * An interrupt is logged and the wait simply ends early.
	 */
	private void waitFor5Sec()
	{
		 try
         {
             Thread.sleep(5000);
         }
         catch (InterruptedException e)
         {
            logger.info("Sleep interrupted in the thread...");
         }	
	}
	
	/**
	 * With groups enabled the group is reloaded, stopped and waited on; otherwise the matched
	 * relationship is stopped, and stop errors are turned into
	 * GlobalMirrorCVFlashCopyCreationException.
	 */
	public void abortTransfer(boolean checkOnly, boolean clearCheckpoint)
	{
		if (replica.isConsistencyGrpEnabled()) {
			consistencyGrp = ibmSvcProv.getRCConsistGroup(srcSession, replica.getConsistencyGrpId(), null);
			stopConsistencyGroup();
		} else {
		
			IBMSVCMirror mirror = getMirrorInfo();
			
			try
			{
				stopMirror(mirror);
			}
			catch (Exception e)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_STOP_FAILED,
						  new Object[] { "Abort", e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}
		}
	}

	public ReplicationInfo initializeReplica()
	{
		// Initializing runs exactly the updateReplica path.
		return updateReplica();
	}
	
	private String getTargetFlashCopyName(IBMSVCVolume vol)
	{
		String targetName = null;
		// The name is the replica's destination flash copy prefix, or GfcFcPrefix without one, then
		// a 15-character local timestamp, then the volume name, cut to 63 characters. With a
		// 5-character GfcFcPrefix, for example, a volume name longer than 43 characters is
		// truncated.
		String dateTime = new LocalDateTime().toString(DateTimeFormat.forPattern("yyyyMMdd_HHmmss"));
		
		// A non-null per-replica prefix takes precedence over the injected GfcFcPrefix.
		if (replica.getDestinationFlashCopyPrefix() != null)
		{
			targetName = replica.getDestinationFlashCopyPrefix() + dateTime + vol.getName();
		}
		else
		{
			targetName = GfcFcPrefix + dateTime + vol.getName();
		}
		
		return targetName.substring(0, Math.min(targetName.length(), MAX_LENGTH));
	}
	
	/**
	 * With groups enabled the group is stopped, given the replica's cycle period and restarted.
	 * Otherwise a relationship outside any group is stopped and its period set. Then a new volume
	 * is made on the destination system and the destination volume is flash-copied into it, and
	 * the mapping id is stored. Only a relationship outside any group is started again afterwards.
	 */
	public ReplicationInfo doneReplication()
	{
		if (replica.isConsistencyGrpEnabled()) {
			doneConsistencyGroup();
			return replica;
		}
		
		IBMSVCMirror mirror = getMirrorInfo();
		
		if (replica.getConsistencyGrpId() == null)
		{
			try
			{
				stopMirror(mirror);
			}
			catch (Exception e)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_STOP_FAILED,
						  new Object[] { "Begin Update", e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}
			
			setCyclePeriod(mirror.getPrimaryKey(), replica.getCyclePeriodInSeconds(), "Setting Cycle Period");
		}
		//
		// Create flashcopy:
		//
		IBMSVCVolume dstVol = ibmSvcProv.getVolume(dstSession, replica.getDestinationVolumeUUID());
		
		String flashCopyName = getTargetFlashCopyName(dstVol);
		
		// A replica that names a target pool gets its snapshot volume placed in that pool; without
		// one, the destination volume's own pool is used.
		boolean createNewTarget = false;
		// The user wants to create a new target volume
		if (replica.getDestinationFlashCopyTargetId() != null)
		{
			createNewTarget = true;
		}
		IBMSVCVolume dstFCVol = createVolume(dstSession, dstVol, flashCopyName, createNewTarget);
		// newTarget is passed as false here, so only the volume's placement depends on
		// createNewTarget.
		IBMSVCFlashCopy fc = createFlashCopy(dstSession, dstVol, dstFCVol, false);
		
		replica.setDestinationFlashCopyId(fc.getPrimaryKey());
		
		if (replica.getConsistencyGrpId() == null)
		{
			//
			// Start mirror here:
			//
			try
			{
				IBMSVCMirrorStartParam param = new IBMSVCMirrorStartParam();
				ibmSvcProv.startMirror(srcSession, mirror.getPrimaryKey(), param);
			}
			catch (Exception e)
			{
				setCyclePeriod(mirror.getPrimaryKey(), replica.getCyclePeriodInSeconds(), "Resetting Cycle Period");
				
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_START_FAILED,
						  new Object[] { "Finish Update", e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}			
		}
		populateReplicaData(mirror);
		
		return replica;
	}

    /**
     * Stops the consistency group, resets its cycle period and starts it again.
     */
    private void doneConsistencyGroup() {

        //
        // Stopping consistency group.
        //
        stopConsistencyGroup();

        //
        // Setting cycle for consistency group.
        //
        setConsistencyGroupCyclePeriod(replica.getCyclePeriodInSeconds(), "Setting Cycle Period(Done Consistency Group)");

        //
        // Starting consistency group.
        //
        startConsistencyGroup();

    }

	/**
	 * Sends the stop through the source session and then polls by the system's own mirror id until
	 * stopped. All errors are logged here and not rethrown.
	 */
	private void stopMirror(IBMSVCMirror mirror)
	{
	   logger.info("Stopping the mirror......");
	   try
	   {
	        IBMSVCMirrorStopParam param = new IBMSVCMirrorStopParam();
	        ibmSvcProv.stopMirror(srcSession, mirror.getPrimaryKey(), param);
	        checkMirrorStopped(mirror.getIbmSvcMirrorId());
	   }
	   catch (Exception e)
	   {
	      logger.info("error ::" +e);
	      logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
				   LogMessages.STOP_MIRROR_FAILED,
				   new Object[] { replica.getSourceNode(), mirror.getName(), e.getMessage() }) );
	   }
	}

	/**
	 * First half of updateReplica: for groups the group is stopped and given its cycle period. A
	 * relationship outside any group is stopped and given its period. A mirror outside the
	 * replica's group is stopped and moved into the stopped group. Nothing is started again.
	 */
	public ReplicationInfo prepareReplica()
	{
		if (replica.isConsistencyGrpEnabled()) {
			updateConsistencyGroupPrepare();
			LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.STARTED_CC,
						  new Object[] { replica.getSourceNode(), consistencyGrp.getName(), replica.getPolicyName() }) );
			return replica;
		}
		IBMSVCMirror mirror = getMirrorInfo();
		
		if (replica.getConsistencyGrpId() == null)
		{
			try
			{
				Calendar startTime = ibmSvcProv.getSystemTime(srcSession);
	            replica.setStartTime(startTime);
	
	            String timezone = ibmSvcProv.getSystemTimeZone(srcSession);
	            logger.info("IBMSVC timezone: " + timezone);
	            replica.setTimezone(timezone);
	
	            waitFor5Sec();
				
				stopMirror(mirror);
			}
			catch (Exception e)
			{
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_STOP_FAILED,
						  new Object[] { "Begin Update", e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}
			
			setCyclePeriod(mirror.getPrimaryKey(), getCyclePeriodInSeconds(replica), "Setting Cycle Period");
		} else {
			if (mirror.getConsistencyGroupId() == null) {
				try
				{
					stopMirror(mirror);
				} catch (Exception e)
				{
					String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
							  LogMessages.GMCV_FLASHCOPY_STOP_FAILED,
							  new Object[] { "update cg", e.getMessage() });
					throw new GlobalMirrorCVFlashCopyCreationException(msg);
				}
				stopConsistencyGroup();
				IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
				param.setConsistGrp(replica.getConsistencyGrpId());
				ibmSvcProv.changeMirror(srcSession, mirror.getPrimaryKey(), param);
			}
		}
		populateReplicaData(mirror);
		
		return replica;
	}

	/**
	 * With groups enabled, change volumes are ensured for every member mirror before the group is
	 * started. Otherwise they are ensured for the matched mirror, which is then started on its own
	 * or via the replica's group.
	 */
	public ReplicationInfo startReplica()
	{	
		if (replica.isConsistencyGrpEnabled()) {
			List<IBMSVCMirror> mirrors = getMirrorsForConsistencyGroup(replica.getConsistencyGrpId());
			for (IBMSVCMirror m : mirrors) {
				recreateCVsIfNeeded(m);
			}
			updateConsistencyGroupStart();
			LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.STARTED_CC,
						  new Object[] { replica.getSourceNode(), consistencyGrp.getName(), replica.getPolicyName() }) );
			return replica;
		}
		IBMSVCMirror mirror = getMirrorInfo();
		
		recreateCVsIfNeeded(mirror);
		
		if (replica.getConsistencyGrpId() == null)
		{
			try
			{
				IBMSVCMirrorStartParam param = new IBMSVCMirrorStartParam();
				ibmSvcProv.startMirror(srcSession, mirror.getPrimaryKey(), param);
			}
			catch (Exception e)
			{
				setCyclePeriod(mirror.getPrimaryKey(), replica.getCyclePeriodInSeconds(), "Resetting Cycle Period");
				
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						  LogMessages.GMCV_FLASHCOPY_START_FAILED,
						  new Object[] { "Finish Update", e.getMessage() });
				throw new GlobalMirrorCVFlashCopyCreationException(msg);
			}
		} else {
			// The replica's group is started here when the mirror is not yet a member of a group
			// or already belongs to the replica's group.
			if (mirror.getConsistencyGroupId() == null
				|| replica.getConsistencyGrpId().equals(mirror.getConsistencyGroupId())) {
				startConsistencyGroup();
			}
		}
		populateReplicaData(mirror);
		return replica;
	}
	
	/**
	 * When both change-volume names are empty the mirror is refetched, since the given object may
	 * come from a listing. If either is still missing, both change volumes are created or reused
	 * for the mirror's own master and aux volume ids and then set; a failure while setting is
	 * logged only.
	 */
	private void recreateCVsIfNeeded(IBMSVCMirror mirror) {
		logger.info("verify if GM has both CVs");
		if ((mirror.getMasterChangeVdiskName() == null || mirror.getMasterChangeVdiskName().isEmpty())
			&& (mirror.getAuxChangeVdiskName() == null || mirror.getAuxChangeVdiskName().isEmpty()) ) {
			mirror = ibmSvcProv.getMirror(srcSession, mirror.getPrimaryKey());
		}
		//
		// Check if change volumes exists:
		//
		if (isMasterChangeVolumeAvailable(mirror) == false || isAuxChangeVolumeAvailable(mirror) == false)
		{
			createGMCVFlashCopyVolumes(mirror.getMasterVdiskId(),
								   mirror.getAuxVdiskId());
			try
			{
				setGMCVProperties(mirror);
			}
			catch (GlobalMirrorCVFlashCopyCreationException e)
			{
				logger.info("Changed volumes already set.");
			}
		}
	}
	
	public void checkMirrorStopped(String ibmMirrorId)
    {
		// Polls by the system's own mirror id every 20 seconds until the state contains "topped";
		// there is no retry limit, and interrupts are logged and ignored.
		IBMSVCMirror mirror = ibmSvcProv.getMirrorWithIbmId(srcSession, ibmMirrorId);
		
		while (!mirror.getState().contains("topped"))
        {
            try
            {
                Thread.sleep(20000); 
            }
            catch (InterruptedException e)
            {
                logger.info("Sleep interrupted in the thread...");
            }

            mirror = ibmSvcProv.getMirrorWithIbmId(srcSession, ibmMirrorId);
			logger.info("Waiting for CG to be stopped. Current state:" + mirror.getState() );
       }
	}
	
	/**
	 * Gets cleanrate.
	 * 
	 * @return the clean rate.
	 */
	private String getCleanRateFromConfig()
	{
		logger.info("Global mirror clean rate: " + globalMirrorCleanRate);
		// Holds the property value unless init replaced it from preferences.
		return String.valueOf(globalMirrorCleanRate);
	}
	
	/**
	 * Gets copyrate.
	 * 
	 * @return the copy rate.
	 */
	private String getCopyRateFromConfig()
	{
		logger.info("Global mirror copy rate: " + globalMirrorCopyRate);
		// Holds the property value unless init replaced it from preferences.
		return String.valueOf(globalMirrorCopyRate);
	}

	public void setGfcFcPrefix(String gfcFcPrefix)
	{
		// Replaces the injected prefix used by getTargetFlashCopyName when the replica has no
		// prefix of its own.
		GfcFcPrefix = gfcFcPrefix;
	}

	public String getGfcFcPrefix()
	{
		return GfcFcPrefix;
	}

	public void setGfcRfe(String gfcRfe)
	{
		// Replaces the injected prefix used in change-volume names; volumes named under an earlier
		// prefix are then no longer found by checkAndCreateFlashCopyVol or
		// checkAndDeleteFlashCopyVol.
		GfcRfe = gfcRfe;
	}

	public String getGfcRfe()
	{
		return GfcRfe;
	}
}
