/*
 * Runs replication for a storage array through the injected provider bean, using the source and
 * destination sessions taken from the ReplicationInfo given to the constructor. Most operations
 * first locate the array-side replication, either refetching the cached emcMirror by id or
 * scanning the source's replications for one whose name equals the replica name. They then act on
 * it through the source session and copy its transfer figures back into the same ReplicationInfo,
 * which they return. updateReplica switches the replication to manual sync (-1) and polls until
 * any running transfer ends before it asks for a sync. doneReplication restores periodic sync from
 * the replica's cycle period.
 */
package com.melrotra.dp.xsb.serviceprovider.replication.impl.emcvnx.replication;

import com.melrotra.dp.xsb.emcvnxprovider.EMCVNXProvider;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClient;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXStorageResourceReplicationCreateParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXStorageResourceReplicationModifyParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSystemInfo;
import com.melrotra.dp.xsb.emcvnxprovider.type.ObjectReferenceWithId;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.EMCLunReplicationCreationException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.EMCRemoteReplicaNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.GlobalMirrorCVFlashCopyCreationException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.ReplicationFindException;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationProvider;
import com.melrotra.dp.xsb.serviceprovider.replication.impl.common.ReplicationConstants;
import com.melrotra.dp.xsb.serviceprovider.replication.impl.messages.LogMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the replica, sessions and emcMirror cache
 * are never shared between replications.
 */
@Component(ReplicationConstants.REPLICATION_EMCVNX_REPLICATION)
@Scope("prototype")
public class Replication implements ReplicationProvider {

	private final static Logger logger = LoggerFactory.getLogger(Replication.class.getSimpleName());

	@Autowired
	private EMCVNXProvider emcVnxProv;

	@Autowired
	private EnumMessageSource messageSource;
	private EMCVNXClient dstSession = null;
	private EMCVNXClient srcSession = null;
	private ReplicationInfo replica = null;
	/**
	 * Cache of the array-side replication; null until createReplica succeeds or a lookup finds it
	 * by name.
	 */
	private EMCVNXStorageResourceReplication emcMirror = null;

	/**
	 * The connections are cast to the client type, so a ReplicationInfo carrying other connection
	 * types fails here with a ClassCastException.
	 */
	Replication(ReplicationInfo replica) {
		this.replica = replica;
		this.dstSession = (EMCVNXClient) replica.getDestinationConnection();
		this.srcSession = (EMCVNXClient) replica.getSourceConnection();
	}

	@Override
	public void setMessages(EnumMessageSource msg) {
		this.messageSource = msg;
	}

	/**
	 * Returns null for replication within one node; otherwise returns the id of the first remote
	 * system seen from the source whose serial number equals the destination system's serial.
	 */
	private String getRemoteRelationshipId() {

		// If source and destination nodes are the same, then it is replication on the
		// same machine
		if (replica.getSourceNode().equals(replica.getDestinationNode())) {
			return null;
		}

		EMCVNXSystemInfo dstSystemInfo = emcVnxProv.getSystemInfo(dstSession);

		EMCVNXRemoteSystem remoteSystems[] = emcVnxProv.getRemoteSystems(srcSession);

		for (EMCVNXRemoteSystem system : remoteSystems) {
			if (system.getSerialNumber().equals(dstSystemInfo.getSerialNumber())) {
				return system.getRemoteSystemId();
			}
		}

		messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_RELATIONSHIP_DOESNOT_EXISTS,
				new Object[] { replica.getSourceNode(), replica.getDestinationNode() });
		// No matching remote system means the two arrays are not linked;
		// createLunReplicaRelationship turns this into a creation failure.
		throw new EMCRemoteReplicaNotFoundException("Replication relationship does not exists");
	}

	@SuppressWarnings("unused")
	private String createRelationShip() {
		return null;
	}

	/**
	 * Any exception here, including the remote-system lookup failure, is rethrown as
	 * EMCLunReplicationCreationException carrying the localized message.
	 */
	private EMCVNXStorageResourceReplication createLunReplicaRelationship() {

		try {
			EMCVNXStorageResourceReplicationCreateParam param = new EMCVNXStorageResourceReplicationCreateParam();

			String id = getRemoteRelationshipId();

			// Without a remote system reference the replication is created within the source
			// system.
			if (id != null) {

				ObjectReferenceWithId remoteSystemId = new ObjectReferenceWithId();
				remoteSystemId.setId(id);

				param.setRemoteSystem(remoteSystemId);
			}
			param.setDstStorageResourceId(replica.getDestinationStorageResourcePk());
			// -1 puts the new replication in manual sync mode, the same value updateReplica checks
			// and sets for manual replication.
			param.setMaxTimeOutOfSync(-1);
			param.setName(replica.getName());

			ObjectReferenceWithId srcStorageResource = new ObjectReferenceWithId();
			srcStorageResource.setId(replica.getSourceStorageResourceId());
			param.setSrcStorageResource(srcStorageResource);

			return emcVnxProv.createStorageResourceReplication(srcSession, param);

		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.EMC_LUN_REPLICATION_CREATION_FAILED, new Object[] { e.getMessage() });

			throw new EMCLunReplicationCreationException(msg);
		}
	}

	@Override
	public ReplicationInfo createReplica() {

		// Stored so later getReplica calls refetch by id instead of searching by name.
		emcMirror = createLunReplicaRelationship();

		populateReplicaData();

		return replica;
	}

	/**
	 * Copies six transfer fields and the sync state's enum name; does nothing when no replication
	 * is cached.
	 */
	private void populateReplicaData() {
		if (emcMirror == null) {
			return;
		}

		replica.setTransferSize(emcMirror.getCurrentTransferSize());
		replica.setTransferProgress(emcMirror.getSyncProgress());
		replica.setTransferEstRemainTime(emcMirror.getCurrentTransferEstRemainTime());
		replica.setTransferRemain(emcMirror.getCurrentTransferRemain());
		replica.setState(emcMirror.getSyncState().name());
		replica.setTransferRate(emcMirror.getCurrentTransferRate());
	}

	@Override
	public ReplicationInfo prepareReplica() {
		return null;
	}

	@Override
	public ReplicationInfo startReplica() {
		return null;
	}

	@Override
	public ReplicationInfo getReplica() {

		// After a name lookup the replication is fetched a second time by id, so the copied
		// figures always come from a direct fetch.
		if (emcMirror == null) {
			emcMirror = getMirrorInfo();
			if (emcMirror == null) {
				throw new ReplicationFindException(
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICA_FIND_FAILED));
			}
		}
		emcMirror = emcVnxProv.getStorageResourceReplication(srcSession, emcMirror.getReplicationId());
		populateReplicaData();
		return replica;
	}

	/**
	 * A cached replication is always refetched; otherwise the first name match wins, and null is
	 * returned only after logging the source and destination volumes.
	 */
	private EMCVNXStorageResourceReplication getMirrorInfo() {
		if (emcMirror != null) {
			return emcVnxProv.getStorageResourceReplication(srcSession, emcMirror.getReplicationId());
		}

		EMCVNXStorageResourceReplication[] mirrors = emcVnxProv.getStorageResourceReplications(srcSession);

		for (EMCVNXStorageResourceReplication mirror : mirrors) {
			if (replica.getName().equals(mirror.getName())) {
				return mirror;
			}
		}

		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.MIRROR_NOT_FOUND,
				new Object[] { replica.getSourceVolume(), replica.getDestinationVolume(),
						replica.getDestinationNodeUUID() }));

		return null;
	}

	@Override
	public void deleteReplicata() {
		// A delete failure is logged with both volume@node pairs and then rethrown unchanged.
		EMCVNXStorageResourceReplication mirror = getMirrorInfo();
		if (mirror == null) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICA_FIND_FAILED);

			throw new ReplicationFindException(msg);
		}
		try {
			emcVnxProv.deleteStorageResourceReplication(srcSession, mirror.getReplicationId());
		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_REPLICA_FAILED,
					new Object[] { replica.getSourceVolume() + "@" + replica.getSourceNode(),
							replica.getDestinationVolume() + "@" + replica.getDestinationNode(), e.getMessage() });

			logger.error(msg);

			throw e;
		}
	}

	@Override
	public ReplicationInfo updateReplica() {
		emcMirror = getMirrorInfo();
		if (emcMirror == null) {
			throw new ReplicationFindException(
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICA_FIND_FAILED));
		}
		// Any value other than -1 means periodic sync is active, so it is switched to manual and
		// any running transfer is awaited before the explicit sync.
		if (emcMirror.getMaxTimeOutOfSync() != -1) {
			setReplicationSync(emcMirror.getPrimaryKey(), -1, "Setting Manual Replication");
			// This polling reassigns emcMirror through getReplica, so the figures copied at the
			// end come from the last poll taken before the sync call.
			waitForTransferToFinish();
		}

		// A sync failure is logged, not thrown; the caller still gets the replica back.
		try {
			emcVnxProv.syncStorageResourceReplication(srcSession, emcMirror.getReplicationId());
		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UPDATE_REPLICA_FAILED,
					new Object[] { replica.getSourceVolume() + "@" + replica.getSourceNode(),
							replica.getDestinationVolume() + "@" + replica.getDestinationNode(), e.getMessage() });

			logger.error(msg);

			// A null or -1 cycle period means there is no periodic schedule to restore.
			if (replica.getCyclePeriodInSeconds() != null && replica.getCyclePeriodInSeconds() != -1) {
				setReplicationSync(emcMirror.getPrimaryKey(), replica.getCyclePeriodInSeconds(),
						"Setting Automatic Replication");
			}
		}

		populateReplicaData();

		return replica;
	}

	@Override
	public ReplicationInfo updateReplicataInfo(ReplicationInfo replica) {
		// Only the replica is replaced; the cached emcMirror and both sessions are kept.
		this.replica = replica;
		return null;
	}

	@Override
	public void abortTransfer(boolean checkOnly, boolean clearCheckpoint) {
		emcMirror = getMirrorInfo();

		try {

			// A pause failure is logged only, and the figures are still copied afterwards.
			emcVnxProv.pauseStorageResourceReplication(srcSession, emcMirror.getReplicationId());

		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PAUSE_REPLICA_FAILED,
					new Object[] { replica.getSourceVolume() + "@" + replica.getSourceNode(),
							replica.getDestinationVolume() + "@" + replica.getDestinationNode(), e.getMessage() });

			logger.error(msg);
		}
		populateReplicaData();
	}

	@Override
	public ReplicationInfo initializeReplica() {
		// Initialization is the same manual sync that updateReplica performs.
		return updateReplica();
	}

	@Override
	public ReplicationInfo doneReplication() {
		emcMirror = getMirrorInfo();
		if (emcMirror == null) {
			throw new ReplicationFindException(
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICA_FIND_FAILED));
		}
		// Sends the cycle period in seconds; setReplicationSync turns it into minutes, for example
		// 900 becomes 15.
		if (replica.getCyclePeriodInSeconds() != null && replica.getCyclePeriodInSeconds() != -1) {
			setReplicationSync(emcMirror.getPrimaryKey(), replica.getCyclePeriodInSeconds(),
					"Setting Automatic Replication");
		}
		populateReplicaData();
		return replica;
	}

	/**
	 * value is in seconds and is sent in whole minutes, at least one, when above 0: 3600 becomes
	 * 60, 90 becomes 1 and 30 becomes 1. Values of 0 or less, including -1, are sent unchanged.
	 */
	private void setReplicationSync(String replicationId, int value, String action) {
		logger.info("Repl: +(" + action + "):" + value);
		try {
			EMCVNXStorageResourceReplicationModifyParam param = new EMCVNXStorageResourceReplicationModifyParam();

			if (value > 0) {
				param.setMaxTimeOutOfSync(Math.max(1, value / 60));
			} else {
				param.setMaxTimeOutOfSync(value);
			}

			// Callers pass the replication's primary key here, not the replication id used by the
			// sync, pause and delete calls.
			emcVnxProv.modifyStorageResourceReplication(srcSession, replicationId, param);

		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_SET_RPO_FAILED,
					new Object[] { value, action, e.getMessage() });

			// Any failure, including one raised while building the parameter, becomes this
			// exception type with the value, action and cause message.
			throw new GlobalMirrorCVFlashCopyCreationException(msg);
		}
	}

	/**
	 * Each pass calls getReplica, which refetches the replication and refreshes the replica's
	 * transfer fields before they are read, then waits 10 seconds before the next pass.
	 */
	private void waitForTransferToFinish() {
		while (true) {
			getReplica();
			long transferRemain = replica.getTransferRemain();
			long transferProgress = replica.getTransferProgress();
			long transferRate = replica.getTransferRate();
			String transferState = replica.getState();

			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICA_STATUS,
					new Object[] { replica.getSourceNode(), replica.getSourceVolume(), replica.getDestinationNode(),
							replica.getDestinationVolume(), transferState, transferProgress, transferRemain,
							transferRate }));

			// Any one condition ends the wait: progress 40 with 0 remaining stops, as does state
			// Idle at any progress.
			if (transferProgress == 100 || transferRemain == 0 || transferState.equals("Idle")) {
				break;
			}

			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
