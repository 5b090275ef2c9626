/*
 * Purges a volume's file catalog and snapshot records, or removes replica records whose name
 * matches no node. For a live volume, purge sorts its snapshots oldest first. It then drops
 * logically deleted partial snapshots from the oldest end and logically deleted ones from the
 * newest end, together with their catalog records. Finally it folds each remaining deleted
 * snapshot's records into the next newer snapshot before removing it. The merge picks one of two
 * paging strategies by comparing record counts, and both strategies use the shared snapshot-id,
 * UUID and file-name criteria builders to query and rewrite the catalog. The three purge passes
 * must run in that order on the sorted list, since the first two shrink the list the third walks.
 */
package com.melrotra.dp.xsb.executor.purge.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.purge.PurgeExecutor;
import com.melrotra.dp.xsb.executor.purge.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.EntityNameUtil;
import com.melrotra.dp.xsb.persistence.dao.FileDetailDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.ReplicaDAO;
import com.melrotra.dp.xsb.persistence.dao.SnapshotDAO;
import com.melrotra.dp.xsb.persistence.dao.VolumeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.FileDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.ReplicaDTO;
import com.melrotra.dp.xsb.persistence.dto.Selection;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDTO;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NetAppPurgeExecutor implements PurgeExecutor {

	private static final Logger		logger	=	LoggerFactory.getLogger(NetAppPurgeExecutor.class);

	/**
	 * Slack added to the active snapshot's record count when choosing a merge direction. With 100
	 * active records, up to 199 deleted records are moved forward, while 200 or more switch to
	 * deleting duplicates instead.
	 */
	private static final long		DELTA	=	100;
	
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private VolumeDAO volumeDAO;
	@Autowired
	private SnapshotDAO snapshotDAO;
	@Autowired
	private FileDetailDAO		catalogDAO;

	@Autowired
	private NodeDAO nodeDAO;
	
	@Autowired
	private ReplicaDAO replicaDAO;
	
	@Autowired
	private EntityNameUtil entityNameUtil;
	
	/**
	 * Always returns an empty list. A request carrying the orphaned-relationship parameter, with
	 * any non-null value, does only that cleanup. Otherwise the volume named in the parameters is
	 * purged, and a volume id with no record ends the call quietly.
	 */
	public List<JobParameters> purge(JobParameters sbParams) {

		if(sbParams.getParameter("PurgeOrphanedRelationships") != null) {
			
			removeOrphanedRelationships();
			return Collections.emptyList();
		}
		else {
			
			Long volID=	sbParams.getVolume();
			
			VolumeDTO volume = null;

			try {

				volume =	volumeDAO.read(volID);
			}
			catch(XSBRecordDoesNotExistException xdne) {

				return Collections.emptyList();
			}

			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.PURGE_VOLUME, sbParams.getJobId().toString(), sbParams.getTaskId().toString(),entityNameUtil.formatNodeName(volume.getNodeId()), entityNameUtil.formatVolumeName(volID)));
															 
			boolean volDeleted=	volume.isLogicalDelete();

			// A logically deleted volume loses all its catalog records and its own record at once,
			// without its snapshots being visited.
			if(volDeleted)
					deleteVolume(volume);
			else {

				List<SnapshotDetailDTO> snapshots =	snapshotDAO.listSnapshotsForVolume(volID);

				// The purge passes depend on oldest-first order, so the two ends of the list hold
				// the oldest and newest snapshots.
				sortSnapshots(snapshots);

				purgeSnapshots(volID, snapshots);
			}                

			return Collections.emptyList();
		}
	}

	private void purgeSnapshots(Long volID, List<SnapshotDetailDTO> snapshots) {

		purgePartialSnapshots(snapshots);

		purgeLatestSnapshots(snapshots);

		purgeEalierSnapshots(snapshots);
	}

	/**
	 * Each logically deleted snapshot other than the last has its records merged into the next
	 * newer one. Its own record is then deleted without a catalog wipe, since its records were
	 * already moved or removed. A run of deleted snapshots cascades: records of entry 0 land in
	 * entry 1, which then passes them on to entry 2.
	 */
	private void purgeEalierSnapshots(List<SnapshotDetailDTO> snapshots) {

		for(int x=0; x < (snapshots.size()-1); x++) {

			SnapshotDetailDTO snapshot1=	snapshots.get(x);

			if(snapshot1.isLogicalDelete()) {
				
				SnapshotDetailDTO snapshot2=	snapshots.get(x+1);
	
				mergeSnapshots(snapshot1, snapshot2);
	
				deleteSnapshot(snapshot1.getSnapshotId(), false);
			}
		}
	}

	/**
	 * Chooses how to fold the deleted snapshot's records into the active one. An empty deleted
	 * snapshot needs nothing, and an empty active one takes every record by a bulk snapshot id
	 * change. Otherwise the roughly smaller side, with DELTA favouring moving forward, is the one
	 * paged through record by record.
	 */
	private void mergeSnapshots(final SnapshotDetailDTO deletedSnap, final SnapshotDetailDTO activeSnap)	{

		long actSnapRecordCnt=	countRecordsBySnapId(activeSnap.getSnapshotId());

		long delSnapRecordCnt=	countRecordsBySnapId(deletedSnap.getSnapshotId());

		if(delSnapRecordCnt== 0) //empty entries for this snapshot
			return;
		else if (actSnapRecordCnt== 0) {  // no entries in the active snapshot, move all records over
			
			updateSnapshotIds(deletedSnap.getSnapshotId(),  activeSnap.getSnapshotId());
			
			return;
		}

		//check which snapshot owns major amount of files
		if(delSnapRecordCnt < (actSnapRecordCnt+ DELTA)) 
			mergeSnapshotsOld2New(deletedSnap, activeSnap);  //move records from deleted snapshots
		else 
			mergeSnapshotsNew2Old(deletedSnap, activeSnap);  //delete records from deleted snapshots
	}

	/**
	 * Pages through the deleted snapshot's records and moves each file that has no entry with the
	 * same path and name in the active snapshot. Files already present there are left behind and
	 * wiped by the final delete.
	 */
	private void mergeSnapshotsOld2New(final SnapshotDetailDTO deletedSnap, final SnapshotDetailDTO activeSnap) {

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.MERGE_UP, entityNameUtil.formatSnapshotName(deletedSnap.getSnapshotId()), entityNameUtil.formatSnapshotName(activeSnap.getSnapshotId())));

		FileSearchCriteria searchCriteria		=	prepareSnapIdCriterial(deletedSnap.getSnapshotId());

		long startPos=0; //updates records 
		
		while(true) {

			List<FileSearchDTO>	resultSet=	catalogDAO.executeSearch(searchCriteria, startPos);

			if(resultSet.isEmpty())
				break;

			int moved=	0;

			for(FileSearchDTO file : resultSet) {

				if(findFile(activeSnap.getSnapshotId(), file) == null) {  // if this file is missing from new snapshot..move it
			
					file.updateSnapshotId(activeSnap.getSnapshotId());

					catalogDAO.update(prepareUUIDCriterial(file.getUUID()), file);

					moved++;
				}
			}

			// Moved records no longer match the deleted snapshot's criteria, so the later ones
			// shift down; advancing only by the records left in place avoids skipping any. For a
			// page of 50 with 10 moved, startPos grows by 40.
			startPos=	startPos + resultSet.size() - moved;
		}

		catalogDAO.delete(prepareSnapIdCriterial(deletedSnap.getSnapshotId()));  //delete the remaining duplicat entries
	}

	/**
	 * Rewrites the snapshot id on every catalog record matching oldId, using a detail object that
	 * carries only the new id.
	 */
	private void updateSnapshotIds(Long oldId, Long newId)	{
		
		FileDetailDTO update=	new FileDetailDTO();
		
		update.updateSnapshotId(newId);
		
		catalogDAO.update(prepareSnapIdCriterial(oldId), update);
	}

	/**
	 * Pages through the active snapshot and deletes each matching entry from the deleted snapshot.
	 * This leaves only files unique to the deleted snapshot, which the bulk move at the end then
	 * reassigns.
	 */
	private void mergeSnapshotsNew2Old(final SnapshotDetailDTO deletedSnap, final SnapshotDetailDTO activeSnap)	{

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.MERGE_DOWN, entityNameUtil.formatSnapshotName(deletedSnap.getSnapshotId()),entityNameUtil.formatSnapshotName(activeSnap.getSnapshotId())));
		
		FileSearchCriteria searchCriteria=	prepareSnapIdCriterial(activeSnap.getSnapshotId());

		long startPos=0;
		
		while(true)  {

			List<FileSearchDTO>	resultSet=	catalogDAO.executeSearch(searchCriteria, startPos);

			if(resultSet.isEmpty())
				break;

			for(FileSearchDTO file : resultSet) {

				FileDetailDTO inDeletedSnapDTO	=	findFile(deletedSnap.getSnapshotId(), file);

				if(inDeletedSnapDTO != null) // this entry is also in deleted snap- we need to delete it
					catalogDAO.delete(inDeletedSnapDTO.getUUID());
			}

			// Deletions touch only the deleted snapshot's records, so the active snapshot's pages
			// keep their positions and the offset advances by the full page size.
			startPos+=	resultSet.size();
		}
		
		updateSnapshotIds(deletedSnap.getSnapshotId(), activeSnap.getSnapshotId()); //move remaining unique records from deleted snapshot
	}
	
	/**
	 * Looks up a file in the given snapshot by parent path and exact file name. Returns the first
	 * match, or null when the search gives no results or null.
	 */
	private FileDetailDTO findFile(final Long snapshotId, final FileDetailDTO query) {

		FileSearchCriteria criteria 			=	prepareFileCriterial(snapshotId, query);
		
		List<FileSearchDTO> results				=	catalogDAO.executeSearch(criteria,0);
		
		if(results != null && results.isEmpty() == false)
			return results.get(0);
		else
			return null;
	}

	private long countRecordsBySnapId(final Long snapId) {

		return	catalogDAO.getSearchResultsCount(prepareSnapIdCriterial(snapId));
	}

	/**
	 * Criteria selecting one catalog record by its UUID under the _id field, used to update a
	 * single moved record.
	 */
	private FileSearchCriteria prepareUUIDCriterial(String uuid) {

		FileDetailDTO			dto					=	new FileDetailDTO();

		dto.setUUID(uuid);

		List<Selection>			selections			=	new ArrayList<Selection>(1);

		Selection				sel					=	new Selection("_id", dto);

		selections.add(sel);

		FileSearchCriteria searchCriteria	=	new FileSearchCriteria();

		searchCriteria.setSelectionList(selections);

		return searchCriteria;
	}

	private FileSearchCriteria prepareSnapIdCriterial(Long snapId) {

		SnapshotDTO				sDTO				=	new SnapshotDTO();
		sDTO.setSnapshotId(snapId);

		List<Selection>			selections			=	new ArrayList<Selection>(1);
		Selection				sel					=	new Selection("snapshotId", sDTO);
		selections.add(sel);

		FileSearchCriteria searchCriteria	=	new FileSearchCriteria();

		searchCriteria.setSelectionList(selections);

		return searchCriteria;
	}

	private FileSearchCriteria prepareVolumeIdCriterial(Long volID) {

		VolumeDTO				volDTO				=	new VolumeDTO();
		volDTO.setVolumeId(volID);

		List<Selection>			selections			=	new ArrayList<Selection>(1);
		Selection				sel					=	new Selection("volumeId", volDTO);
		selections.add(sel);

		FileSearchCriteria searchCriteria	=	new FileSearchCriteria();

		searchCriteria.setSelectionList(selections);

		return searchCriteria;
	}

	/**
	 * Narrows the snapshot criteria to the query file's parent path and name, so findFile can spot
	 * the same file in another snapshot.
	 */
	private FileSearchCriteria prepareFileCriterial(final Long snapId, FileDetailDTO file) {

		FileSearchCriteria searchCriteria	=	prepareSnapIdCriterial(snapId);

		searchCriteria.setParentPath(file.getParentPath());
		
		searchCriteria.setExactPhrase(file.getFileName());

		return searchCriteria;
	}
	//snapshots are sorted.. 
	private void purgePartialSnapshots(List<SnapshotDetailDTO> snapshots) {

		// Strips snapshots from the oldest end while each is both logically deleted and PARTIAL,
		// wiping their catalog records too; the first one failing either test stops the pass.
		// Removing them from the list keeps the later passes from visiting them.
		while(snapshots.isEmpty() == false) {

			SnapshotDetailDTO dto=	snapshots.get(0);

			if(dto.isLogicalDelete() == false || dto.getStatus().equals(XSBStatus.PARTIAL) == false)
				break;
			else {// this snapshot is partial, logically deleted

				deleteSnapshot(dto.getSnapshotId(), true);

				snapshots.remove(0);
			}
		}          
	}
	//snapshots are sorted.. 
	private void purgeLatestSnapshots(List<SnapshotDetailDTO> snapshots) {

		// Strips every logically deleted snapshot from the newest end along with its catalog
		// records, since no newer snapshot exists to merge into. After this the last entry, if
		// any, is not logically deleted.
		while(snapshots.isEmpty() == false && snapshots.get(snapshots.size()-1).isLogicalDelete() == true) { //delete all logically deleted snapshots from the newest end

			deleteSnapshot(snapshots.get(snapshots.size()-1).getSnapshotId(), true);

			snapshots.remove(snapshots.size()-1);
		}          
	}


	/**
	 * deleteCatalog is false only after a merge has already moved or removed the snapshot's
	 * records.
	 */
	private void deleteSnapshot(Long snapId, boolean deleteCatalog) {

		if(deleteCatalog)
			catalogDAO.delete(prepareSnapIdCriterial(snapId));

		snapshotDAO.delete(snapId);
	}

	private void deleteVolume(VolumeDTO volume) {

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.PURGE_WHOLE_VOLUME,entityNameUtil.formatVolumeName(volume.getVolumeId()),entityNameUtil.formatNodeName(volume.getNodeId())));

		// Catalog records are removed by volume id before the volume record itself.
		catalogDAO.delete(prepareVolumeIdCriterial(volume.getVolumeId()));
		
		volumeDAO.delete(volume.getVolumeId());
	}
	
	
	/**
	 * Orders snapshots by create date ascending; it is declared over SnapshotDTO and applied to
	 * the detail list.
	 */
	private static class SSComparator 	implements Comparator<SnapshotDTO>, Serializable {

		private static final long	serialVersionUID	= 1L;

		@Override
		public int compare(SnapshotDTO left, SnapshotDTO right) {

			return left.getCreateDate().compareTo(right.getCreateDate());
		}
		
	}
	
	private void sortSnapshots(List<SnapshotDetailDTO> snapshots) {
		
		Collections.sort(snapshots, new SSComparator());
	}

	/**
	 * Deletes each replica whose name is not the string form of any node id. With no nodes every
	 * replica is deleted, and with no replicas the node list is never read.
	 */
	private void removeOrphanedRelationships() {
		
		List<ReplicaDTO> dbReplicaList	=	replicaDAO.listAll();

		if(dbReplicaList.isEmpty())
			return;
		
		List<NodeDTO> dbNodeList	=	nodeDAO.listAll();

		// Node ids are held as strings so they compare directly with replica names.
		Set<String> dbNodeIdList	=	new HashSet<String>(dbNodeList.size());

		for(NodeDTO nodeDTO : dbNodeList) {
			dbNodeIdList.add(nodeDTO.getId().toString());
		}

		for(ReplicaDTO replicaDTO : dbReplicaList) {

			if(dbNodeList.isEmpty()) //0 nodes, 0 sub-replicas
				replicaDAO.delete(replicaDTO.getId());
			else if(dbNodeIdList.contains(replicaDTO.getName()) == false)
				replicaDAO.delete(replicaDTO.getId());
		}
	}

}
