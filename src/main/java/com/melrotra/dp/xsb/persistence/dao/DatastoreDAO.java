/*
 * Declares Long-keyed DatastoreDTO access, plus operations on two link records: VmDatastoreDTO,
 * which ties a node to a datastore, and DatastoreLunDTO, which ties a datastore to a LUN. Creating
 * a link from its DTO returns a key object, and callers pass that key back to delete the link or
 * to look up its name. The list methods return one side of a link given the id of the other side.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.DatastoreLunDTO;
import com.melrotra.dp.xsb.persistence.dto.DatastoreLunDTO.DatastoreLunKey;
import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO.VmDatastoreKey;

import java.util.List;

public interface DatastoreDAO extends GenericDAO<Long, DatastoreDTO> {
    
    public List<VmDatastoreDTO> listVinodeDatastoresForVinode(final Long vmNodeId);
    
    public List<NodeDTO> listVinodesForDatastore(final Long dataStoreId);
    
    /**
     * The returned key is the handle later passed to deleteVinodeDatastore and
     * getVinodeDatastoreName.
     */
    public VmDatastoreKey createVinodeDatastore(final VmDatastoreDTO vmDatastoreDTO);    
    
    public void deleteVinodeDatastore(final VmDatastoreKey vmDatastoreKey);
    
    // Constrained by the searchByDataStoreName string
    public List<DatastoreDTO> listDatastoresForVinode(final Long vmNodeId, final String searchByDataStoreName);
    
    /**
     * Records an iSCSI volume id and a LUN id against one datastore in a single call.
     */
    public void setStorageInfo(final Long dataStoreId, final Long iscsiVolumeId, final Long lunId);
    
    /**
     * Lists the datastores for the given LUN.
     * 
     * @param lunId
     */
    public List<DatastoreDTO> listDatastoresForLun(final Long lunId);
    
    /**
     * Retrieves a list of LunDTOs with datastore relationship.
     * 
     * @param dataStoreId
     * @return 
     */
    public List<LunDTO> listLunsForDatastore(final Long dataStoreId);
    
    public void deleteDatastoreLun(final DatastoreLunKey datastoreLunKey);    
  
    /**
     * The returned key is the handle later passed to deleteDatastoreLun and getDatastoreLunName.
     */
    public DatastoreLunKey createDatastoreLun(final DatastoreLunDTO datastoreLunDTO);
    
    public String getVinodeDatastoreName(final VmDatastoreKey vmDatastoreKey);
    
    public String getDatastoreLunName(final DatastoreLunKey datastoreLunKey);   
    
    // count objects
    public Long getObjectCount();
}
