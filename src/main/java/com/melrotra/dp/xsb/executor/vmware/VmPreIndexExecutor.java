package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutor;
import com.melrotra.dp.xsb.executor.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.DatastoreDAO;
import com.melrotra.dp.xsb.persistence.dao.EntityNameUtil;
import com.melrotra.dp.xsb.persistence.dao.FileDetailDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDatastoreRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.FileDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.Selection;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class goes through the disk files of a VM in pre-index mode.
 * For each disk file found on a known datastore, it tags the matching file records with the
 * VM, datastore and virtual server ids.
 */
@Component(value="vmGuestPreIndex")
@Scope(value="prototype")
public class VmPreIndexExecutor implements ChunkExecutor {
    private final static Logger logger = LoggerFactory.getLogger(VmPreIndexExecutor.class);

    @Autowired
    private NodeDAO nodeDAO;
    @Autowired
    private FileDetailDAO fileDAO;
	@Autowired
	private DatastoreDAO datastoreDAO;
    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private EntityNameUtil entityNameUtil;

    //Sort variable, containing all vmdk files, associated with VM.
    private LinkedList<String> vmdks;
    /**
     * Key of the disk path list inside the node's "node_info" property map.
     */
    private static final String DISK_FILE_PROPERTY = "diskFiles";
    private NodeDTO vmDTO;

    /**
     * Loads the VM node here because next() and process() both depend on vmDTO.
     */
    public void beforeExecution(JobParameters params, JobTaskContext context) {
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_PREINDEX, new Object[]{params.getJobId().toString(),
                                                                                                             params.getTaskId().toString(),
                                                                                                             entityNameUtil.formatVmName(params.getNode())}));
        Long vmNodeId = params.getNode();
        vmDTO = nodeDAO.read(vmNodeId);
    }

    /**
     * The first call builds the disk queue from the VM node's properties. If "node_info" or its
     * disk list is absent, the queue is empty and the first call returns null.
     */
    public Object next() {
        if(vmdks == null) {
            //do one time setup. This is a list of all disks for this VM.
            vmdks = new LinkedList<String>();
            ResourceProperties properties = ResourceProperties.deserializeFromJSONString( vmDTO.getProperties() );
            // Unchecked casts; a property of a different shape fails with ClassCastException on
            // use.
            Map<String, Object> props = (Map<String, Object>) properties.getProperty("node_info");
            if(props != null) {
                List<String> diskFiles = (List<String>) props.get(DISK_FILE_PROPERTY);
                if(diskFiles != null) {
                    vmdks.addAll(diskFiles);
                }
            }
        }
        return vmdks.poll();
    }

    public Object process(Object item) {
        String vmdkPath = (String) item;
        //parse this path into datastoreName, folder, vmdk.
        String[] resultArray = VmwareDiscoverUtility.parseVMGuestFilePath(vmdkPath);
        // The parse result is read positionally as datastore name, folder and disk file name.
        String datastoreName = resultArray[0];
        String folder = resultArray[1];
        String vmdk = resultArray[2];
        Long 	storageNodeID 		= null;
        Long    storageVolumeID     = null;
        DatastoreDTO dsDTO = null;
        String storageVolumePath = null;
		try {
			// The lookup is scoped to the VM's host node and the datastore name; only the first
			// match is used.
			List<DatastoreDTO>  dtoList = datastoreDAO.listDatastoresForVinode(vmDTO.getVmHostNodeId(), datastoreName);
			if (dtoList.size() > 0) {
				dsDTO	      = dtoList.get(0);
				// A datastore with no storage node is treated the same as no datastore.
				if (dsDTO.getStgNodeId() != null) {
					storageNodeID   = dsDTO.getStgNodeId();
					storageVolumeID = dsDTO.getStgVolumeId();
                    storageVolumePath = dsDTO.getStgVolumePath();
				}
			}
		}
		catch (XSBDatastoreRecordDoesNotExistException e) {
			//no datastore found; continue
		}
        // A disk on an unknown datastore, or one without storage, is skipped.
        if(storageNodeID == null) {
            return null;  //not processing any further; no failure is logged in this case.
        }
        FileSearchCriteria searchCriteria = new FileSearchCriteria();
        //set exact phrase for vmdk name
        searchCriteria.setExactPhrase(vmdk);
        //set parent path.
        searchCriteria.setParentPath(VmwareDiscoverUtility.generatePathForSearch(storageVolumePath, folder));
        //create selection array, continue with just 1 selection, by volume id.
        List<Selection> selections = new ArrayList<Selection>(1);
        //set the volume_id item into volumeDTO
        VolumeDTO volDTO = new VolumeDTO();
        volDTO.setVolumeId(storageVolumeID);
        Selection sel = new Selection("volumeId", volDTO);
        selections.add(sel);
        //every thing done for search criteria, set it up.
        searchCriteria.setSelectionList(selections);
        //now do full search call.
        List<FileSearchDTO> matches = fileDAO.executeSearch(searchCriteria, 0L);
        if(!matches.isEmpty()) {
            // Assumes every search result is a FileDetailDTO; any other type fails here.
            for(FileDetailDTO fileMatch : (List<FileDetailDTO>) (List) matches) {
                fileMatch.updateVirtualMachineId(vmDTO.getId());
                fileMatch.updateDataStoreId(dsDTO.getDatastoreId());
                // Gives the same value for every match, but the host node is read again on each
                // iteration.
                fileMatch.updateVirtualServerId(getVirtualServerID(vmDTO.getVmHostNodeId(),vmDTO.getNodeName()));
                // Writes each match back by its UUID, one record at a time.
                fileDAO.update(prepareUUIDCriterial(fileMatch.getUUID()), fileMatch);
            }
        }

        // in all cases, return null, since there is nothing to be passed to consume().
        return null;
    }

    /**
     * This routine will get the vserver ID for the host parent node.
     */
    private Long getVirtualServerID(long hostNodeID, String vmName) {
        // Returns the host node's parent link, which for hosts created by VmHostDiscoverExecutor
        // is the vCenter node id. On any failure it logs and returns null, and the file update
        // still goes ahead.
        Long vServerID = null;
        try {
            NodeDTO   hostNode  = nodeDAO.read(hostNodeID);
            vServerID = hostNode.getVmHostNodeId();
        }
        catch (Exception e) {
            //log and continue
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VCENTER_FOR_VM_FAILED, new Object[]{vmName}), e);
        }
        return vServerID;
    }


    public List<JobParameters> consume(Object item) {
        return Collections.emptyList();  //No further tasks for this executor; always, return empty.
    }

    public void afterExecution(JobParameters params, XSBStatus status) {
    }

    /**
     * Builds criteria that select the single record whose "_id" equals the given UUID.
     */
    private FileSearchCriteria prepareUUIDCriterial(String uuid)  {
        FileDetailDTO dto = new FileDetailDTO();
        dto.setUUID(uuid);
        List<Selection> selections = new ArrayList<Selection>(1);
        Selection sel = new Selection("_id", dto);
        selections.add(sel);
        FileSearchCriteria searchCriteria = new FileSearchCriteria();
        searchCriteria.setSelectionList(selections);
        return searchCriteria;
    }
}
