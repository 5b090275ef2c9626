/*
 * Persists snapshot records through the generic document base class, adding one rule of its own. A
 * snapshot is created only when its volume id is present and volumeDAO.read succeeds for that id.
 * Update, read, delete and listing pass straight to the base class, with "entityId" as the id
 * field for id-based calls.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.SnapshotDAO;
import com.melrotra.dp.xsb.persistence.dao.VolumeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDTO;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDetailDTO;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SnapshotDAOImpl extends DBEntityDAOImpl<SnapshotDTO> implements SnapshotDAO {

	/**
	 * Used only for the volume existence check run before create.
	 */
	@Autowired
	private VolumeDAO volumeDAO;

	public SnapshotDAOImpl() {
		super();
		this.myDTO = DTOType.SNAPSHOT;
	}

	@Override
	public List<String> getColumnNames() {
		return super.getColumnNames(this.myDTO.name());
	}

	/**
	 * Turns every failure into an XSBDAOException tagged with the SNAPSHOT type. A null id raises
	 * a plain Exception that lands in the generic branch, so its message is that exception's
	 * toString. A missing volume gives "Volume does not exist" with the original as cause. Any
	 * other failure from the read is wrapped with its toString.
	 */
	private void checkVolumeExists(Long volumeId) {
		try {
			if (volumeId == null) {
				throw new Exception("Volume ID is missing"); //$NON-NLS-1$
			}
			// The returned volume is discarded; only whether the read throws matters.
			volumeDAO.read(volumeId);
		} catch (XSBRecordDoesNotExistException e) {
			// This catch must stay ahead of the generic one, or a missing volume would get only
			// the generic toString message.
			XSBDAOException x =
					new XSBDAOException("Volume does not exist", e); //$NON-NLS-1$
			x.setType(this.myDTO);
			throw x;
		} catch (Exception e) {
			XSBDAOException x =
					new XSBDAOException(e.toString(), e);
			x.setType(this.myDTO);
			throw x;
		}
	}

	@Override
	public Long create(SnapshotDTO domainObj) {
		// The check runs before the insert, so no snapshot document is written for a missing or
		// null volume.
		this.checkVolumeExists(domainObj.getVolumeId());
		return this.createWithLongId(domainObj);
	}

	@Override
	public void update(SnapshotDTO domainObj) {
		this.updateExistingDocument(domainObj);
	}

	@Override
	public SnapshotDTO read(Long id) {
		// The id is matched against the "entityId" field.
		return super.readByDocumentId(id,"entityId");
	}

	@Override
	public SnapshotDTO readByName(String name) {
		return super.readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		super.deleteByDocumentId(id,"entityId");
	}

	@Override
	public void deleteByName(String name) {
		super.deleteByDocumentName(name);		
	}

	@Override
	public List<SnapshotDTO> listAll() {
		return super.listAllDocuments();
	}

	@Override
	public Boolean hasDeletedSnapshots() {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public Long upsert(SnapshotDTO snapshotDTO) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public Boolean containVolSnapshotIndex(Long volumeId, String snapshotName) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public Long getObjectCount() {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public List<SnapshotDetailDTO> listSnapshotsForVolume(Long volumeId) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public SnapshotDetailDTO getSnapshotForVolume(Long volumeId, String snapshotNameOrId) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public List<SnapshotDetailDTO> listSnapshotsForReplicaOfVolume(Long volumeId) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public List<SnapshotDetailDTO> listSnapshotsForReplicaOfVolumeQtree(Long volumeReplicaId, Long qtreeReplicaId) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public List<SnapshotDetailDTO> listSnapshotsForVolume(Long volumeId, Date startDate, Date endDate) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public List<SnapshotDetailDTO> listSnapshotsForReplicaOfVolume(Long volumeReplicaId, Date startDate, Date endDate) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public List<SnapshotDetailDTO> listSnapshotsForReplica(Long volumeReplicaId) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public SnapshotDetailDTO getSnapshotForVolume(Long volumeId, Date snapshotTakenTime) {
		// not present in MongoDB implementation
		return null;
	}

	@Override
	public List<SnapshotDetailDTO> listSnapshotsForReplicaOfVolumeQtree(Long volumeReplicaId, Long qtreeReplicaId,
			Date startDate, Date endDate) {
		// not present in MongoDB implementation
		return null;
	}

}
