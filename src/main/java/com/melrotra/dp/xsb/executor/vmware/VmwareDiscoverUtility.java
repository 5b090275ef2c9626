/*
 * Static helpers for VMware discovery that find map values whose keys are not in a name list,
 * split a guest file path of the form "[datastore] folder/file" into three parts, and build
 * slash-prefixed search paths. Two methods use the same pattern with DatastoreDAO: read the stored
 * name for a datastore key, and call the create method only when that name is absent or differs
 * ignoring case. getUniqueNameForVMDatastore picks an identifier for a datastore, falling back
 * from UUID to storage host and path, or to name and type. The class holds no state, and every
 * method is static.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.persistence.dao.DatastoreDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBVmDatastoreRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.DatastoreLunDTO;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO;
import com.melrotra.dp.xsb.val.VMDatastore;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VmwareDiscoverUtility {

    public static final String DS_END_CHARACTER = "]";
    public static final String PATH_SEPARATOR = "/";

    /**
     * Positions in the three-element array returned by parseVMGuestFilePath.
     */
    public static final int DATASTORE_INDEX = 0;
    public static final int FOLDER_INDEX = 1;
    public static final int FILE_INDEX = 2;
    
    /**
     * MessageFormat pattern that joins name and type, so "ds1" and "VMFS" become "ds1-VMFS".
     */
    public static final String DATASTORE_NAME_TYPE_PATTERN = "{0}-{1}";

    private VmwareDiscoverUtility() {
    }

    /**
     * Returns the values whose keys are not in keyToCompareWith. A null or empty map, or a null
     * array, gives an empty list, and an empty array gives all values. For example {a:1, b:2} with
     * ["a"] gives [2].
     */
    public static List<Object> getObjectDiffBasedOnName(Map<String, Object> srcList,
            String[] keyToCompareWith) {
        List<Object> unMatchedList = new ArrayList<>();
        if (srcList != null && keyToCompareWith != null && !srcList.isEmpty()) {

            if (keyToCompareWith.length > 0) {
                Set<String> nameSet = new HashSet<>();
                for (String name : keyToCompareWith) {
                    nameSet.add(name);
                }
                
                for (Map.Entry<String, Object> entry : srcList.entrySet()) {
                    if (!nameSet.contains(entry.getKey())) {
                        unMatchedList.add(entry.getValue());
                    }
                }
                return unMatchedList;
            } else
                return new ArrayList<>(srcList.values());
        }
        return unMatchedList;
    }

    //[ds_name] folder_path/file_name
    public static String[] parseVMGuestFilePath(String path) {
        
        // Each slot stays null when its part cannot be found. "[ds1] vm/vm.vmx" gives "ds1", "vm"
        // and "vm.vmx", and a path with "]" but no "/" fills only the datastore slot.
        String[] stArray = new String[3];
        if(path != null){
            int dsEndChar = path.indexOf(DS_END_CHARACTER);
            if(dsEndChar != -1){
                // Starts at index 1 to skip the character before the name, the opening bracket in
                // the expected form.
                stArray[DATASTORE_INDEX] = 
                        path.substring(1, dsEndChar);
                        
                int pathSep = path.lastIndexOf(PATH_SEPARATOR);
                if( pathSep != -1){
                    stArray[FILE_INDEX] = path.substring(pathSep + 1).trim();
                    // The folder is the trimmed text between "]" and the last "/", so "[ds1]
                    // a/b/c.vmdk" gives "a/b".
                    stArray[FOLDER_INDEX] = path.substring(dsEndChar + 1, pathSep).trim();
                }
            }
        }
        
        return stArray;
    }
    
    /**
     * Null or blank input gives "/". Any other input is trimmed and given a leading "/" if it
     * lacks one, so " vol" becomes "/vol".
     */
    private static String constructPathForSearch(String path){
        StringBuilder stBuilder = new StringBuilder();
        if(path == null)
            stBuilder.append(PATH_SEPARATOR);
        else{
            String pathObj = path.trim();
            if(!pathObj.isEmpty()){
                if(pathObj.startsWith(PATH_SEPARATOR))
                    stBuilder.append(pathObj);
                else{
                    stBuilder.append(PATH_SEPARATOR);
                    stBuilder.append(pathObj);
                }
            }
            else
                stBuilder.append(PATH_SEPARATOR);
        }
        return stBuilder.toString();
    }
    
    public static String generatePathForSearch(String storageVolumePath, String folderPath){
        String initialPath = constructPathForSearch(storageVolumePath);
        // When the volume path reduces to "/", only the folder path is used, which avoids a "//"
        // prefix. ("/vol", "vm") gives "/vol/vm", and (null, "vm") gives "/vm".
        if(initialPath.equalsIgnoreCase(PATH_SEPARATOR))
            return constructPathForSearch(folderPath);
        return initialPath + constructPathForSearch(folderPath);
    }
    
    public static void mapVINodeToDatastore(DatastoreDAO datastoreDAO, 
            String dsName, Long nodeID, Long dsID){
        
        System.out.println("Mapping " + dsName + " " + nodeID + " " + dsID);
        
        VmDatastoreDTO.VmDatastoreKey dsKey = new VmDatastoreDTO.VmDatastoreKey();
        dsKey.setDatastoreId(dsID);
        dsKey.setNodeId(nodeID);
        String nameFromDB;
        try {
            // dsName must be non-null, because equalsIgnoreCase is called on it.
            nameFromDB = datastoreDAO.getVinodeDatastoreName(dsKey);
            if(dsName.equalsIgnoreCase(nameFromDB))
                return;
        } catch (XSBVmDatastoreRecordDoesNotExistException ex) {
            //Ignore exception;
        }
        
        VmDatastoreDTO vmDsDTO = new VmDatastoreDTO();
        vmDsDTO.setDatastoreId(dsID);
        vmDsDTO.setName(dsName);
        vmDsDTO.setNodeId(nodeID);
        datastoreDAO.createVinodeDatastore(vmDsDTO);
    }
    
    /**
     * Same pattern as mapVINodeToDatastore, keyed by datastore and LUN ids. dsLunName must be
     * non-null.
     */
    public static void mapDataStoreToLun(DatastoreDAO datastoreDAO, 
            String dsLunName, Long lunID, Long dsID){
        
        DatastoreLunDTO.DatastoreLunKey dsKey = new DatastoreLunDTO.DatastoreLunKey();
        dsKey.setDatastoreId(dsID);
        dsKey.setLunId(lunID);
        String dataStoreLunNamefromDB;
        try {
            dataStoreLunNamefromDB = datastoreDAO.getDatastoreLunName(dsKey);
            if (dsLunName.equalsIgnoreCase(dataStoreLunNamefromDB)) {
                return;
            }
        } catch (XSBVmDatastoreRecordDoesNotExistException ex) {
            //Ignore exception;
        }
        
        DatastoreLunDTO dataStoreLunDTO = new DatastoreLunDTO();
        dataStoreLunDTO.setDatastoreId(dsID);
        dataStoreLunDTO.setDatastoreLunName(dsLunName);
        dataStoreLunDTO.setLunId(lunID);
        datastoreDAO.createDatastoreLun(dataStoreLunDTO);
    }
    
    public static String getUniqueNameForVMDatastore(VMDatastore vmDatastore){
        String uniqueName = vmDatastore.getUUID();
        // The fallbacks apply only when the UUID is null or empty. The type must then be non-null,
        // or equalsIgnoreCase throws.
        if(uniqueName == null || uniqueName.isEmpty()){
            // NAS datastores join host and path with no separator. For example "h1" and "/exp"
            // give "h1/exp".
            if(vmDatastore.getType().equalsIgnoreCase(DatastoreDTO.DatastoreType.NAS.name()))
                uniqueName = vmDatastore.getStorageHost()+vmDatastore.getStoragePath();
            else
                uniqueName = MessageFormat.format(DATASTORE_NAME_TYPE_PATTERN, 
                        vmDatastore.getName(), vmDatastore.getType());
        }
        return uniqueName;
    }
}
