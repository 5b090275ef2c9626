package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.NodeIdMapper;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutor;
import com.melrotra.dp.xsb.executor.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.DatastoreDAO;
import com.melrotra.dp.xsb.persistence.dao.LunDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.VolumeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDatastoreLunRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBDatastoreRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBLunRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.DatastoreLunDTO;
import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;
import com.melrotra.dp.xsb.val.VMDatastore;
import com.melrotra.dp.xsb.val.VMLunPartition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Syncs the datastores of one host into the catalog. It is prototype-scoped because it keeps
 * per-run state: the datastore queue, the pending deletions and the node map.
 */
@Component("datastoreDiscover")
@Scope("prototype")
public class DatastoreDiscoverExecutor implements ChunkExecutor
{
	/** logging instance. */
	private static final Logger logger = LoggerFactory.getLogger(DatastoreDiscoverExecutor.class) ;

	/** task context.*/
	private VmwareDiscoverContext taskContext;

    /** The list of vm data stores. */
    private LinkedList<VMDatastore> vmDatastores;

    /** Node Id mapper. */
    private NodeIdMapper nodeIDMapper;

    /** Node data access object. */
	@Autowired
	private NodeDAO nodeDAO;
	
	/** Volume data access object. */
	@Autowired
	private VolumeDAO volDAO;
	
	/** Data store Access object.. */
	@Autowired
	private DatastoreDAO datastoreDAO;
	
    /** message source. */
    @Autowired
    private EnumMessageSource messageSource;

	/** NAS volume starter. */
	private final static String NAS_VOL = "vol/" ;
	private final static String PATH_SEPARATOR = "/" ;


    /** The ds for delete.*/
    private List<Object> dsForDeletion;
    
    /** Lun Data access object. */
    @Autowired
    private LunDAO lunDAO;

    /**
     * public constructor.
     */
    public DatastoreDiscoverExecutor() 
    {
	}
    
    /**
     * {@inheritDoc}
     */
	@Override
	public void beforeExecution(JobParameters jobParams, JobTaskContext taskContext)
	{
		// The context must be a VmwareDiscoverContext, or this cast throws ClassCastException.
		this.taskContext = (VmwareDiscoverContext) taskContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object next()
	{
		// This setup runs only on the first call. It purges stale records, builds the queue and
		// builds the address map once. Every later call only polls.
		if (this.vmDatastores == null)
		{
			VMDatastore[] dsArray = taskContext.getVmHost().getDatastores();
			// Picks the catalog links of this node whose datastore name no longer appears on the
			// host. Both sides are keyed by the datastore's VM-visible name.
			dsForDeletion = VmwareDiscoverUtility.getObjectDiffBasedOnName(
					getDatastoreValueForComparison(datastoreDAO.listVinodeDatastoresForVinode(taskContext.getNodeDTO().getNodeId())),
					getDatastoreNames(dsArray)
					);
			//purge datastores which are no longer valid.
			deleteDatastores();

			//purge luns from datastoreLun table which are no longer valid.
			deleteLunsFromDataStoreLunTable();

			// The queue is a copy of the host array, so polling never changes the host object.
			vmDatastores = dsArray == null ? new LinkedList<VMDatastore>() : new LinkedList<VMDatastore>(Arrays.asList(dsArray));
			//Map the node address to the node. Needed for storage identification.
			List<NodeDTO> nodeList = nodeDAO.listNodesByType("NETAPP");
			// Keyed by node address. If two NETAPP nodes share an address, the one listed last
			// wins.
			Map<String, Object> nodeAddrMap = new HashMap<String, Object>();
			for (NodeDTO node : nodeList)
			{
				nodeAddrMap.put(node.getNodeAddress(), node);
				
			}
			nodeIDMapper = new NodeIdMapper(nodeAddrMap);
		}
		// poll returns null once every datastore has been handed out.
		return this.vmDatastores.poll();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object process(Object newObj)
	{
		VMDatastore ds = (VMDatastore) newObj;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.ADD_DATASTORE, new Object[] { ds.getName(), taskContext.getNodeDTO().getName() }));
		DatastoreDTO dsDTO = null;
		// The record is found by unique name and created if absent. After create it is re-read by
		// the generated id, so dsDTO holds the stored values and keys.
		String uniqueName = VmwareDiscoverUtility.getUniqueNameForVMDatastore(ds);
		try
		{
			dsDTO = datastoreDAO.readByName(uniqueName);
		}
		catch (XSBDatastoreRecordDoesNotExistException e)
		{
			dsDTO = new DatastoreDTO();
			//new Datastore
			dsDTO.setDatastoreName(uniqueName);
			dsDTO.setType(ds.getType());
			dsDTO.setStgHostAddress(ds.getStorageHost());
			dsDTO.setStgHostPath(ds.getStoragePath());
			Long id = datastoreDAO.create(dsDTO);
			dsDTO = datastoreDAO.read(id);
		}
		// Only NFS and NAS datastores are matched to a storage node volume. The type test ignores
		// case.
		if ( dsDTO.getType().equalsIgnoreCase(DatastoreDTO.DatastoreType.NFS.name())
				|| dsDTO.getType().equalsIgnoreCase(DatastoreDTO.DatastoreType.NAS.name()))
		{
			//Attempt to get the node of the storage associated with this datastore.
			NodeDTO hostNode = (NodeDTO) nodeIDMapper.nodeIdbyResolvedIP(ds.getStorageHost());
			//Valid node was found. Get the volume id.
			if (hostNode != null)
			{
				String volName = getVolumeNameFromPath(ds.getStoragePath());
				VolumeDTO vDTO = null;
				try
				{
					// A missing volume is not an error. vDTO stays null and the storage node and
					// volume are left unset.
					vDTO = volDAO.getVolumeForNode(hostNode.getNodeId(), volName);
				}
				catch (XSBRecordDoesNotExistException e)
				{
				}
				if (vDTO != null)
				{
					//volume found..
					dsDTO.setStgNodeId(hostNode.getNodeId());
					dsDTO.setStgVolumeId(vDTO.getVolumeId());
					// Persists the storage node and volume ids on their own call, apart from the
					// update below.
					datastoreDAO.setStorageInfo(dsDTO.getId(),
							hostNode.getNodeId(), vDTO.getVolumeId());
					dsDTO.setStgVolumePath(getVolumeFolderFromPath(ds.getStoragePath(), volName));
				}
			}
		}
		
		// Update DatastoreDTO
		dsDTO.setCapacity(ds.getCapacity());
		dsDTO.setFreeSpace(ds.getFreeSpace());
		// The time is set only when it is positive. A zero or negative value keeps the stored
		// time.
		if (ds.getLastUpdated() > 0)
		{
			dsDTO.setLastUpdatedTime(new Date(ds.getLastUpdated()));
		}
		dsDTO.setProvisionedSpace(ds.getProvisionedSpace());
		dsDTO.setUrlPath(ds.getUrl());
		// Host address and path are set again on every pass, so an existing record follows the
		// host's current values.
		dsDTO.setStgHostAddress(ds.getStorageHost());
		dsDTO.setStgHostPath(ds.getStoragePath());
		datastoreDAO.update(dsDTO);
		//Add this datastore to vmnode catalog
		VmwareDiscoverUtility.mapVINodeToDatastore(datastoreDAO, ds.getName(),taskContext.getNodeDTO().getNodeId(), dsDTO.getDatastoreId());
		
		//Update the DataStoreLun table.
		findAndUpdateDataStoreLunId(ds, dsDTO.getDatastoreId());
		
		//Delete Luns from the Lun Table if they do not have any entries in the Datastorelun or Nodelun table
		deleteLunsFromLunTable();
		
		// Nothing is produced for consume, which always returns an empty list.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<JobParameters> consume(Object newObj)
	{
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterExecution(JobParameters jobParams, XSBStatus status)
	{
		//flush delete data-stores
		deleteDatastores();
		// Runs the deletion pass again over the same list; each failure is only logged. Then it
		// hands over to the guest discover step.
		taskContext.setStepExecutorType(VmwareChunkExecutorInstanceFactory.AcceptType.VMGUEST_DISCOVER.name());
	}
	
	/**
	 * Get volume name if possible from the storage path of the data-store.
	 *
	 * @param path the path
	 * @return the volume name from path
	 */
	public String getVolumeNameFromPath(String path)
	{
		// Example: "/vol/vol1/dir/sub" becomes "vol/vol1/dir/sub", then "vol1/dir/sub", then
		// "vol1". "/vol1" gives "vol1". A null path gives null.
		String volumeName = null;
		if (path != null)
		{
			// Only one leading separator is removed.
			volumeName = path.startsWith(PATH_SEPARATOR) ? path.substring(1) : path;
			if (volumeName.startsWith(NAS_VOL))
				volumeName = volumeName.substring(NAS_VOL.length());
			int sepIndex = volumeName.indexOf(PATH_SEPARATOR);
			if (sepIndex > -1)
					volumeName = volumeName.substring(0, sepIndex) ;
		}
		return volumeName;
	}
	
	/**
	 * get the volume folder portion from the path of the datastore.
	 *
	 * @param path the path
	 * @param volName the vol name
	 * @return the volume folder from path
	 */
	public String getVolumeFolderFromPath(String path, String volName)
	{
		// Example: path "/vol/vol1/dir/sub" with volName "vol1" finds "vol1/" at index 5. The
		// folder starts at 10, giving "dir/sub".
		String folder = "";
		if (path != null && volName != null)
		{
			String modifiedVolname =  volName + PATH_SEPARATOR;
			int volIndex  = path.indexOf(modifiedVolname);
			// If "volName/" does not occur, or nothing follows its first occurrence, the result
			// stays "".
			int folderDataPos = volIndex == -1 ? path.length() : volIndex + modifiedVolname.length();
			if (folderDataPos < path.length())
				folder = path.substring(folderDataPos);
		}
		return folder;
	}

	/**
	 * Delete datastores which are no longer valid.
	 */
	private void deleteDatastores()
	{
		// The list is null before the first next() call and empty when nothing is stale.
		if (dsForDeletion == null || dsForDeletion.size() == 0)
			return	;
		for(Object dtoBase : dsForDeletion)
		{
			VmDatastoreDTO ds = (VmDatastoreDTO) dtoBase;
			
			try
			{
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.DELETE_DATASTORE, new Object[] { ds.getVmDatastoreName() }));
				// The key has both the datastore id and the node id, so only this node's link is
				// removed.
				VmDatastoreDTO.VmDatastoreKey vmDSKey=new VmDatastoreDTO.VmDatastoreKey();
				vmDSKey.setDatastoreId(ds.getDatastoreId());
				vmDSKey.setNodeId(ds.getNodeId());
				datastoreDAO.deleteVinodeDatastore(vmDSKey);
			}
			catch(Exception  e)
			{
				// Failures are logged and skipped so the remaining deletions still run.
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.DELETE_FROM_CATALOG_FAILED, new Object[] { ds.getDatastoreName() }), e);
			}
		}
			return;
	}
	
	/**
	 * Get array of datastore names.
	 *
	 * @param ds the VMDatastore objects
	 * @return the datastore names
	 */
	private String[] getDatastoreNames(VMDatastore[] ds)
	{
		// An empty or null input gives null, not an empty array.
		if (ds == null || ds.length == 0)
			return (String[]) null;
		String[] names = new String[ds.length];
		for(int i = 0; i < ds.length; i++)
			names[i] = ds[i].getName();
		return names;
	}
	
	/**
	 * Gets the datastore value for comparison.
	 *
	 * @param dsList listed datastores
	 * @return the datastore value for comparison
	 */
	private Map<String, Object> getDatastoreValueForComparison(List<VmDatastoreDTO> dsList)
	{
		// Duplicate names keep the last entry.
		Map<String, Object> nameToObjectMap = new HashMap<String, Object>();
		if (null != dsList)
		{
			for(VmDatastoreDTO ds : dsList)
			{
				nameToObjectMap.put(ds.getVmDatastoreName(), ds);
				
			}
		}
		return nameToObjectMap;
	}
	
    /**
     * Map Data store To Lun.
     *
     * @param dsLunName the name of the Ds Lun
     * @param lunID the lun ID
     * @param dsID the ds ID
     */
    private void mapDataStoreToLun(String dsLunName , Long lunID, Long dsID)
    {
		// A link is created only when reading the key throws does-not-exist. An existing link
		// keeps its stored name.
		DatastoreLunDTO dataStoreLunDTO = new DatastoreLunDTO ();
		dataStoreLunDTO.setDatastoreId(dsID);
		dataStoreLunDTO.setDatastoreLunName(dsLunName);
		dataStoreLunDTO.setLunId(lunID);					
		DatastoreLunDTO.DatastoreLunKey dsLunKey = new DatastoreLunDTO.DatastoreLunKey();
		dsLunKey.setDatastoreId(dsID);
		dsLunKey.setLunId(lunID);
		try 
        {       
            datastoreDAO.getDatastoreLunName(dsLunKey);    
        }
        catch (XSBDatastoreLunRecordDoesNotExistException e) 
        {                   	
            datastoreDAO.createDatastoreLun(dataStoreLunDTO);
        }
    }
    
    /**
     * finds the lun id of the datastore and map it.
     *
     * @param ds the VMDatastore object
     * @param dsId the datastore id
     */
    private void findAndUpdateDataStoreLunId(VMDatastore ds, Long dsId)
    {
    	VMLunPartition[] dsLuns = ds.getDataStoreLuns();
    	if(dsLuns != null)
    	{
	    	  for(VMLunPartition dsLun : dsLuns)
	          {
	        	   try
	        	   {
		        	   LunDTO lunDTO = lunDAO.getLunFromDeviceName(dsLun.getDeviceName());
		        	   // Example: device "sdb" with partition 1 gives "sdb:1".
		        	   String dataStoreLunName = dsLun.getDeviceName() + ":" + dsLun.getPartitionNumber();
		        	   mapDataStoreToLun(dataStoreLunName,lunDTO.getLunId(), dsId);
	        	   }
	        	   catch(XSBLunRecordDoesNotExistException e)
	        	   {
	        		   // A device with no lun record is logged and skipped. The remaining
	        		   // partitions are still mapped.
	        		   logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
	            				LogMessages.FAILED_FIND_LUN_FOR_DATASTORE,  new Object[] { ds.getName(),dsLun.getDeviceName() }),e);
	        	   }   
	          }
    	}
    }

    /**
     * Deletes the DatastoreLun entries of the datastores which are no longer valid.
     */
    private void deleteLunsFromDataStoreLunTable()
    {
		if (dsForDeletion == null || dsForDeletion.size() == 0)
			return ;
		for(Object dtoBase : dsForDeletion)
		{
			VmDatastoreDTO ds = (VmDatastoreDTO) dtoBase;
			
			// Only the links of stale datastores are removed here; the lun records remain.
			List<LunDTO> dataStoreLuns = datastoreDAO.listLunsForDatastore(ds.getDatastoreId());
			
			for(LunDTO lun : dataStoreLuns)
			{
				DatastoreLunDTO.DatastoreLunKey dsLunKey = new DatastoreLunDTO.DatastoreLunKey();
				dsLunKey.setDatastoreId(ds.getDatastoreId());
				dsLunKey.setLunId(lun.getLunId());
				try
				{
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.DELETE_DATASTORE_FROM_DATASTORELUN, new Object[] 
							{ ds.getVmDatastoreName(), dsLunKey.getDatastoreId(), dsLunKey.getLunId() }));			
					datastoreDAO.deleteDatastoreLun(dsLunKey);
				}
				catch(Exception  e)
				{
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.DELETE_DATASTORE_FROM_DATASTORELUN_FAILED, new Object[] 
							{ ds.getDatastoreName(), dsLunKey.getDatastoreId(), dsLunKey.getLunId() }), e);
				}
			}
		}
    }
    
    /**
     * Returns the luns that no node references. The set removes duplicates by LunDTO equality, and
     * order is not kept.
     */
    private List<LunDTO> getOrphanNodeLuns(List<LunDTO> luns)
    {
		Set<LunDTO> orphanNodeLuns=new HashSet<LunDTO>();
		for (LunDTO lun : luns)
		{
			List<NodeDTO> nodes=lunDAO.listNodesForLun(lun.getLunId());
			if (nodes.size() < 1)
				orphanNodeLuns.add(lun);
		}
	return	new ArrayList<LunDTO>(orphanNodeLuns);         
    }
    
    /**
     * Despite its name, this returns the luns that no datastore references.
     */
    private List<LunDTO> getDatstoreLuns(List<LunDTO> luns)
    {
		Set<LunDTO> orphanDatstoreLuns=new HashSet<LunDTO>();
		for (LunDTO lun : luns)
		{
			List<DatastoreDTO> dataStores=datastoreDAO.listDatastoresForLun(lun.getLunId());
			if (dataStores.size() < 1)
				orphanDatstoreLuns.add(lun);
		}
		return new ArrayList<LunDTO>(orphanDatstoreLuns);
    }
    
    /**
     *	delete Luns from Lun table if they are no longer present in the datastorelun and nodelun table.
     */
    private void deleteLunsFromLunTable()
    {    	
    	 // Runs after each datastore and scans the whole lun table. A lun is deleted only when
    	 // neither a node nor a datastore references it.
    	 List<LunDTO> luns =lunDAO.listAll();
    	 List<LunDTO> orphanNodeLuns=getOrphanNodeLuns(luns);
    	 if(orphanNodeLuns.size() > 0)
    	 {
    		 List<LunDTO> orphanDatstoreLuns=getDatstoreLuns(orphanNodeLuns);
    		 for(LunDTO lunDTO : orphanDatstoreLuns)
    		 {
    			 try
    			 {
					// The log entry is written only after the delete succeeds. A failed delete is
					// logged and the loop goes on.
					lunDAO.delete(lunDTO.getLunId());
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.DELETE_LUN, new Object[] { lunDTO.getName() }));
    			 }
    			 catch(Exception  e)
    			 {
    				 logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
    						 LogMessages.DELETE_LUN_FAILED, new Object[] { lunDTO.getName() }), e);
    			 }
    		 }
    	 }
    }

}
