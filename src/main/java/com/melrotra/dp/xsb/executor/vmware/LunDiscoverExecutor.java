/*
 * Discovers the storage LUNs reported by a VMware host and records them against that host's node.
 * beforeExecution supplies the host and node through the context. The first next call removes
 * node-LUN mappings for LUNs the host no longer reports, then queues the host's LUNs, and each
 * later call hands out one of them. process creates or updates each LUN's record and makes sure it
 * is mapped to the node. afterExecution names datastore discovery as the following step.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutor;
import com.melrotra.dp.xsb.executor.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.EntityNameUtil;
import com.melrotra.dp.xsb.persistence.dao.LunDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBLunRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBNodeLunRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeLunDTO;
import com.melrotra.dp.xsb.val.VMLun;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value = "lunDiscover")
@Scope(value = "prototype")
public class LunDiscoverExecutor implements ChunkExecutor
{
    private static final Logger logger = LoggerFactory.getLogger(LunDiscoverExecutor.class);

    /**
     * Set by beforeExecution; next, process and both helpers read the host and node from it, so
     * beforeExecution must run first.
     */
    private VmwareDiscoverContext taskContext;

    /**
     * Null until the first next call fills it, so it also marks that the stale-mapping cleanup has
     * already run once for this instance.
     */
    private LinkedList<VMLun> vmLuns;

    @Autowired
    private LunDAO lunDAO;

    @Autowired
    private EntityNameUtil entityNameUtil;

    @Autowired
    private EnumMessageSource messageSource;

    public void beforeExecution(JobParameters params, JobTaskContext context)
    {
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_DISCOVER, new Object[] { params.getJobId().toString(),
                params.getTaskId().toString(), entityNameUtil.formatNodeName(params.getNode()) }));
        // The cast assumes a VmwareDiscoverContext; any other context type fails here with a
        // ClassCastException.
        taskContext = (VmwareDiscoverContext) context;
    }

    public Object next()
    {
        if (vmLuns == null)
        {
            VMLun[] lunArray = taskContext.getVmHost().getLuns();
            // Pruning runs before any LUN is queued, so stale mappings are gone before process
            // adds or confirms the current ones.
            deleteLunsFromNodeLunTable(lunArray);
            vmLuns = new LinkedList<VMLun>(Arrays.asList(lunArray));
        }
        // poll removes and returns the head; once every LUN has been handed out it returns null on
        // this and every later call.
        return vmLuns.poll();
    }

    public Object process(Object item)
    {
        VMLun lun = (VMLun) item;
        LunDTO lunDTO = null;
        try
        {
            // LUN records are looked up by UUID, which is also what a newly created record gets as
            // its name.
            lunDTO = lunDAO.readByName(lun.getUuid());
        }
        catch (XSBLunRecordDoesNotExistException e)
        {
            lunDTO = new LunDTO();
            lunDTO.setName(lun.getUuid());
            Long recordId = lunDAO.create(lunDTO);
            // Re-reading by the generated id gives the stored record with its LUN id, which the
            // update and the node mapping below need.
            lunDTO = lunDAO.read(recordId);
        }
        lunDTO.setDeviceId(lun.getNumber());
        lunDTO.setMediaType(lun.getType());
        lunDTO.setLunUUID(lun.getUuid());
        lunDTO.setSize(lun.getSize());
        lunDTO.setProtocolType(lun.getTransportType());
        lunDTO.setDeviceName(lun.getCanonicalName());
        lunDTO.setVendorName(lun.getVendor());
        ResourceProperties properties = new ResourceProperties();
        // The raw LUN info is stored as JSON in the record's properties, under the key lun_info.
        properties.setProperty("lun_info", lun.getLunInfo());
        lunDTO.setProperties(properties.serializeAsJSON());
        lunDAO.update(lunDTO);
        mapLunToNode(lunDTO.getLunId(), lun);
        // No item is passed on, and consume likewise yields no follow-up job parameters.
        return null;
    }

    public List<JobParameters> consume(Object item)
    {
        return Collections.emptyList();
    }

    public void afterExecution(JobParameters params, XSBStatus status)
    {
        taskContext.setStepExecutorType(VmwareChunkExecutorInstanceFactory.AcceptType.VMDATASTORE_DISCOVER.name());
    }

    /**
     * Inserts a mapping only when none exists for this LUN and node pair; an existing mapping,
     * including its name, is left unchanged.
     */
    private void mapLunToNode(Long lunId, VMLun lun)
    {
        NodeLunDTO.NodeLunKey nodeLunKey = new NodeLunDTO.NodeLunKey();
        nodeLunKey.setLunId(lunId);
        nodeLunKey.setNodeId(taskContext.getNodeDTO().getNodeId());
        try
        {
            lunDAO.readNodeForLun(nodeLunKey);
        }
        catch (XSBNodeLunRecordDoesNotExistException nle)
        {
            NodeLunDTO nodeLunDTO = new NodeLunDTO();
            nodeLunDTO.setNodeLunId(nodeLunKey);
            nodeLunDTO.setName(lun.getName());
            lunDAO.addNodeForLun(nodeLunDTO);
        }
    }

    private String[] getLunNames(VMLun[] lun)
    {
        // Null or empty input gives null rather than an empty array.
        if (lun == null || lun.length == 0)
        {
            return (String[]) null;
        }
        else
        {
            String[] names = new String[lun.length];
            for (int i = 0; i < lun.length; i++)
            {
                names[i] = lun[i].getUuid();
            }
            return names;
        }
    }

    /**
     * Keys each DTO by LUN UUID, matching getLunNames; a null list gives an empty map, and a
     * repeated UUID keeps the last DTO.
     */
    private Map<String, Object> getLunValueForComparison(List<LunDTO> lunList)
    {
        Map<String, Object> nameToObjectMap = new HashMap<String, Object>();
        if (null != lunList)
        {
            for (LunDTO lun : lunList)
            {
                nameToObjectMap.put(lun.getLunUUID(), lun);
            }
        }
        return nameToObjectMap;
    }

    // Removes node-LUN mappings for LUNs the host no longer reports.
    private void deleteLunsFromNodeLunTable(VMLun[] lunArray)
    {
        List<Object> nonExistingLuns = VmwareDiscoverUtility.getObjectDiffBasedOnName(getLunValueForComparison(lunDAO.listLunsForHostNode(taskContext.getNodeDTO()
                .getNodeId())), getLunNames(lunArray));
        if (nonExistingLuns != null && nonExistingLuns.size() != 0)
        {
            for (Object dtoBase : nonExistingLuns)
            {
                LunDTO lunDTO = (LunDTO) dtoBase;
                NodeLunDTO.NodeLunKey nodeLunKey = new NodeLunDTO.NodeLunKey();
                nodeLunKey.setLunId(lunDTO.getLunId());
                nodeLunKey.setNodeId(taskContext.getNodeDTO().getNodeId());
                try
                {
                    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_LUN_FROM_NODELUN, new Object[] { lunDTO.getName() }));
                    lunDAO.deleteNodeForLun(nodeLunKey);
                }
                catch (Exception e)
                {
                    // A failed delete is only logged, so the remaining stale mappings are still
                    // removed.
                    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_LUN_FROM_NODELUN_FAILED, new Object[] { lunDTO.getName() }),
                            e);
                }
            }
        }
    }

}
