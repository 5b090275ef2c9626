package com.melrotra.dp.xsb.service.search;

import com.melrotra.dp.xsb.persistence.dto.DatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.FileDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileVersion;
import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.QtreeDTO;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDTO;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.VdiskDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;
import com.melrotra.dp.xsb.persistence.dto.VsnapshotDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;

import javax.validation.Valid;

public interface SearchService extends XSBBaseService {
    /**
     * Executes search and constructs a searchresultset
     *
     * @param searchCriteria A valid search criteria
     * @return A valid SearchResultSet
     */
    SearchResultSet executeSearch(@Valid FileSearchCriteria searchCriteria);

    /**
     * Takes no criteria, so this count cannot depend on any search. The match count of one search
     * comes from SearchResultSet.getTotalEntries instead. Unlike getTotalObjectCount, it takes no
     * type argument.
     */
    long getTotalFileCount();

    /**
     * Get versions of the file
     *
     * @param fileDetailDTO A valid file detail object
     * @return list of versions of the file
     */
    List<FileVersion> getFileVersions(FileDetailDTO fileDetailDTO);

    /**
     * Get all the indexed nodes
     *
     * @return NodeDTO List
     */
    List<NodeDTO> listIndexedNodes();

    /**
     * Get the volumes indexed for a node
     *
     * @param nodeId
     * @return VolumeDTO List
     */
    List<VolumeDTO> listIndexedVolumesForNode(Long nodeId);

    /**
     * Get the volumes for a node
     *
     * @param nodeId
     * @return VolumeDTO List
     */
    List<VolumeDTO> listVolumesForNode(Long nodeId);


    /**
     * Get the Snapshot details
     *
     * @param snapshotId
     * @return SnapshotDTO
     */
    SnapshotDTO getSnapshot(Long snapshotId);

    /**
     * Get the Qtree details
     *
     * @param qtreeId
     * @return QtreeDTO
     */
    QtreeDTO getQtree(Long qtreeId);

    /**
     * Get the Volume details
     *
     * @param volumeId
     * @return VolumeDTO
     */
    VolumeDTO getVolume(Long volumeId);

    /**
     * Gets the datastore details
     *
     * @param datastoreId
     * @return DatastoreDTO
     */
    DatastoreDTO getDatastore(Long datastoreId);

    /**
     * Gets the lun details
     *
     * @param lunId
     * @return LunDTO
     */
    LunDTO getLun(Long lunId);

    /**
     * Gets the datastores for a particular node
     *
     * @param id
     * @return DatastoreDTO List
     */
    List<DatastoreDTO> listDatastoresForNode(Long id);

    /**
     * Gets all the datastores
     *
     * @return DatastoreDTO List
     */
    List<DatastoreDTO> listDatastores();

    /**
     * Get all the snapshot which is vsnap created on the target
     *
     * @return VsnapshotDTO List
     */
    List<VsnapshotDTO> listVsnapshotsForNode(Long nodeId);

    /**
     * Get all the snapshots of a volume
     *
     * @return SnapshotDetailDTO List
     */
    List<SnapshotDetailDTO> listSnapshotsForVolume(Long volumeId);

    /**
     * Returns the list of child nodes
     *
     * @param nodeId
     */
    List<NodeDTO> listChildNodes(Long nodeId);


    /**
     * Returns the list of the VM's on the datastore
     *
     * @param dsId
     */
    List<NodeDTO> listVmsForDatastore(Long dsId);

    /**
     * Returns the list of the vdisks of the given Vm
     *
     * @param vmId
     */
    List<VdiskDTO> listVdisksForVm(Long vmId);

    /**
     * Gets the node details
     *
     * @param nodeId
     */
    NodeDTO getNode(Long nodeId);

    /**
     * Gets the luns of a datastore
     *
     * @param datastoreId
     */
    List<LunDTO> listLunsForDatastore(Long datastoreId);

    /**
     * Counts the objects of the given type
     *
     * @param type
     */
    long getTotalObjectCount(String type);

}
