/*
 * Discovers the virtual machine guests of one VMware host and reconciles them with the catalog.
 * next() loads the host's guests on its first call and queues them, and at the same time works out
 * which stored guest nodes the host no longer reports. process() upserts each guest node, then
 * replaces its snapshot, datastore-link and virtual-disk records with what the host reports.
 * consume() turns each stored node into one follow-up index job, and afterExecution() deletes the
 * stale guests. beforeExecution() must run first because every later step reads the task context
 * it stores.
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
import com.melrotra.dp.xsb.persistence.dao.DatastoreDAO;
import com.melrotra.dp.xsb.persistence.dao.FileDetailDAO;
import com.melrotra.dp.xsb.persistence.dao.LunDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.VdiskDAO;
import com.melrotra.dp.xsb.persistence.dao.VsnapshotDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.Selection;
import com.melrotra.dp.xsb.persistence.dto.VdiskDTO;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.VsnapshotDTO;
import com.melrotra.dp.xsb.val.VMDatastore;
import com.melrotra.dp.xsb.val.VMDisk;
import com.melrotra.dp.xsb.val.VMGuest;
import com.melrotra.dp.xsb.val.VMSnapshot;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each job run its own instance, so the guest queue and deletion lists below
 * are never shared between runs.
 */
@Component("vmGuestDiscover")
@Scope("prototype")
public class VmGuestDiscoverExecutor implements ChunkExecutor
{
	private final static Logger logger = LoggerFactory.getLogger(VmGuestDiscoverExecutor.class);

	@Autowired
	private NodeDAO nodeDAO;

	@Autowired
	private VsnapshotDAO snapshotDAO;

	@Autowired 
	private VdiskDAO vdiskDAO;

	@Autowired
	private LunDAO lunDAO;

	@Autowired 
	private DatastoreDAO datastoreDAO;

	@Autowired 
	private FileDetailDAO fileDAO;

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Follow-up instance id: the parent instance id, ".vm" and the guest's node id, e.g. "job42"
	 * and node 7 give "job42.vm7".
	 */
	private static final String VM_INSTANCE_FMT = "%s.vm%d";
	private static final String INDEX_TASK_NAME = "basicOneStepJob";
	private static final String PROPERTY_GUEST_DISK_INFO = "disk_info";

	/**
	 * Set by beforeExecution(); its host and host node are read by next(), addVmToDB() and the
	 * delete helpers.
	 */
	private VmwareDiscoverContext taskContext = null;
	private JobParameters jobparams;
	/**
	 * Null until the first next() call, which fills it; each later call removes one guest from the
	 * front.
	 */
	private LinkedList<VMGuest> vmGuests;

	/**
	 * Stored guest nodes of this host whose UUID the host no longer reports; computed once in
	 * next() and deleted only in afterExecution().
	 */
	private List<Object> nodesForDeletion;
	/**
	 * Rebuilt for each guest inside process(), so each list only ever holds records of the guest
	 * being processed.
	 */
	private List<Object> snapshotsForDeletion;
	private List<Object> datastoreLinkDeletion;
	private List<Object> vmDisksForDeletion;

	/**
	 * Name used when a guest's plain name is already taken by another node, e.g. "web" and UUID
	 * "abc-1" give "web (abc-1)".
	 */
	private static final String RENAMED_VMGUEST_NAME = "{0} ({1})";

	@Override
	public void beforeExecution(JobParameters params, JobTaskContext context)
	{
		// The cast fails with ClassCastException unless the scheduler passes a
		// VmwareDiscoverContext.
		taskContext = (VmwareDiscoverContext) context;
		jobparams = params;
	}

	@Override
	public Object next()
	{
		// The null check makes the host query and the stale-node diff run only once per instance,
		// on the first call.
		if (vmGuests == null)
		{
			// Get all the VM guests from the host
			Map<String, String> opts = Collections.<String, String>emptyMap();
			VMGuest[] vms = taskContext.getVmHost().getVMGuests(opts);
			vmGuests = new LinkedList<VMGuest>(Arrays.<VMGuest>asList(vms));

			// Guests are matched by UUID, not name, so a renamed guest is not treated as stale.
			String[] vmNames = getVMHostIDs(vms);
			nodesForDeletion = VmwareDiscoverUtility.getObjectDiffBasedOnName(
				getNodeKeyValueForComparison(nodeDAO.listVmsForHost(taskContext.getNodeDTO().getNodeId())), 
								vmNames);
		}

		// Returns null once the queue is empty, which is the value the chunk loop gets after the
		// last guest.
		return vmGuests.poll();
	}

	@Override
	public Object process(Object item)
	{
		VMGuest vm = (VMGuest) item;
		
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ADD_VMGUEST, new Object[]{vm.getName()}));
		
		// first add the vm to DB
		NodeDTO vmDTO;			
		try
		{
			// On a duplicate-record error the upsert is tried once more; a second failure leaves
			// process() and is not caught here.
			vmDTO = addVmToDB(vm);
		}
		catch(XSBDuplicateRecordException e)
		{
			vmDTO = addVmToDB(vm);
	
		}

		// add all snapshot information to DB
		VMSnapshot[] snapshots = vm.getSnapshots();
		
		// Delete the snapshots that were not found
		snapshotsForDeletion = VmwareDiscoverUtility.getObjectDiffBasedOnName(
				getVSnapshotKeyValueForComparison(snapshotDAO.listVsnapshotForVmNode(vmDTO.getNodeId())), 
											getSnapshotNames(snapshots));
		// Stale snapshots are deleted before the reported ones are upserted, and the same
		// delete-then-add order is kept for datastore links and disks below.
		deleteSnapshots();

		// Each snapshot upsert catches its own errors, so one bad snapshot does not stop the rest.
		for(VMSnapshot snapshot : snapshots)
			addSnapshotToDB(snapshot, vmDTO);


		// delete all the datastore relationship with VMGuest in catalog
		VMDatastore[] datastores = vm.getVMDatastores();
		// Delete the datastore mapping that were not found.
		datastoreLinkDeletion = VmwareDiscoverUtility.getObjectDiffBasedOnName(
			getDatastoreKeyValueForComparison(datastoreDAO.listVinodeDatastoresForVinode(vmDTO.getNodeId())), 
											getDatastoreNames(datastores));
		// Links are keyed by the datastore name the guest reports; a stored link whose name is not
		// reported is removed.
		deleteDatastoreRelationship();

		// then update the database for the datastore relationship with VMGuest
		for(VMDatastore ds : datastores)
			linkVMToDatastore(ds,vmDTO);

		// first delete VDisks relationship with VMGuest.
		VMDisk[] disks = vm.getDisks();

		// Delete the vDisks mapping that were not found.
		vmDisksForDeletion = VmwareDiscoverUtility.getObjectDiffBasedOnName(
			getVDiskKeyValueForComparison(vdiskDAO.listVdiskForVmNode(vmDTO.getNodeId())), 
									getVDiskNames(disks));
		// Disk records are matched by disk name within this guest's node.
		deleteVDisks();

		// then update the database for the disk relationship with VMGuest
		for(VMDisk disk : disks)
			addVMDiskToDB(disk,vmDTO);

		// The returned node is what consume() receives, so it must carry the database-assigned
		// node id.
		return vmDTO;
	}
	
	@Override
	public List<JobParameters> consume(Object item)
	{
		NodeDTO vmDTO = (NodeDTO) item;

		// Copies the parent job's parameters, then overrides instance, task, node, volume and
		// executor type so the child runs an index job for this guest alone.
		JobParameters nexttask = new JobParameters(jobparams);
		
		Long vmNodeId = vmDTO.getNodeId();
		String newinstance = String.format(VM_INSTANCE_FMT, jobparams.getInstanceId(), vmNodeId);
		nexttask.setInstanceId(newinstance);
		nexttask.setTaskName(INDEX_TASK_NAME);
		nexttask.setTaskType(JobTaskDTO.JobTaskType.INDEX.name());

		nexttask.setNode(vmNodeId);
		nexttask.setParameter("NodeName", vmDTO.getNodeName());
		// Volume is cleared so the child job covers the whole guest node.
		nexttask.setVolume(null);
		
		nexttask.setExecutorType(VmwareTaskExecutorInstanceFactory.AcceptType.VM_CATALOG.name());

		List<JobParameters> tasks = new ArrayList<JobParameters>(1);
		tasks.add(nexttask);
		
		return tasks;
	}

	/**
	 * Runs once after all guests, so stale guests are removed only after every reported guest has
	 * been stored.
	 */
	@Override
	public void afterExecution(JobParameters params, XSBStatus status)
	{
		// delete all the vms which are not returned by the host
		deleteVms();
	}

	/**
	 * Looks the guest up by UUID; a found node is updated in place and otherwise a new node is
	 * created, so a guest keeps its node id across renames.
	 */
	private NodeDTO addVmToDB(VMGuest vm)
	{
		NodeDTO vmDTO = null;
		boolean createNew = true;

		vmDTO = getNodeHavingUID( vm.getUuid());
		if(vmDTO != null)  // Node with same UID exist
		{
			// VM is already present in the catalog.
			createNew = false;

			// Renames only when the stored name matches neither the current name nor its suffixed
			// form, ignoring case. Stored "web" with current name "web2": if a node "web2" already
			// exists the node becomes "web2 (uuid)", otherwise "web2".
			if(!vmDTO.getNodeName().equalsIgnoreCase(vm.getName()) /* VM name is changed */ 
						&& !vmDTO.getNodeName().equalsIgnoreCase(getFormatedNodeName(vm.getName(), vm.getUuid()) ) /* VM name was already changed */ )
			{
				// Change the VM name in db
				String nodeName = isNodePresentInDB(vm.getName()) ?
									getFormatedNodeName(vm.getName(), vm.getUuid()) : vm.getName();
				vmDTO.setNodeName(nodeName);
			}
		}
		// Guest info is stored as the JSON property "node_info" and overwrites any earlier
		// properties on both paths.
		ResourceProperties properties = new ResourceProperties();
		properties.setProperty("node_info",vm.getGuestInfo());

		if(createNew)
		{
			vmDTO = new NodeDTO();
			String nodeName = isNodePresentInDB(vm.getName()) ?
								getFormatedNodeName(vm.getName(), vm.getUuid()) : vm.getName();
			vmDTO.setNodeName(nodeName);
			vmDTO.setNodeAddress(vm.getName());
			vmDTO.setHostId(vm.getUuid());
			vmDTO.setType("VMGUEST");
			vmDTO.setVmHostNodeId(taskContext.getNodeDTO().getNodeId());
			vmDTO.setAutoAddedEntity(true);

			vmDTO.setProperties(properties.serializeAsJSON());
			Long id = nodeDAO.create(vmDTO);
			// Re-reading by the new id returns the row as stored, including its id.
			vmDTO = nodeDAO.read(id);
		}
		else
		{
			// The host node id is set again on every pass, so a guest reported by this host is
			// recorded under this host.
			vmDTO.setVmHostNodeId(taskContext.getNodeDTO().getNodeId());
			vmDTO.setProperties(properties.serializeAsJSON());
			nodeDAO.update(vmDTO);
		}

		return vmDTO;
	}

	/**
	 * Null or empty input gives an empty array; otherwise names stay in snapshot order. The two
	 * helpers below follow the same rule.
	 */
	private String[] getSnapshotNames(VMSnapshot[] vmSnapshots)
	{
		if(vmSnapshots == null || vmSnapshots.length == 0)
			return new String[0];
		else
		{
			String[] names = new String[vmSnapshots.length];
			for(int i=0; i<vmSnapshots.length ; i++)
			{
				names[i] = vmSnapshots[i].getName();
			}
			return names;
		}
	}

	private String[] getDatastoreNames(VMDatastore[] datastores)
	{
		if(datastores == null || datastores.length == 0)
			return new String[0];
		else
		{
			String[] names = new String[datastores.length];
			for(int i=0; i< datastores.length ; i++)
			{
				names[i] = datastores[i].getName();
			}
			return names;
		}
	}

	private String[] getVDiskNames(VMDisk[] vDisks)
	{
		if(vDisks == null || vDisks.length == 0)
			return new String[0];
		else
		{
			String[] names = new String[vDisks.length];
			for(int i=0; i<vDisks.length; i++)
			{
				names[i] = vDisks[i].getName();
			}
			return names;
		}
	}

	/**
	 * Finds the snapshot by guest node id and name, creating it when missing, then stores the
	 * create time. Any failure is logged and the method returns whatever record it had reached,
	 * possibly null.
	 */
	private VsnapshotDTO addSnapshotToDB(VMSnapshot snapshot, NodeDTO vmDTO)
	{
		logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ADD_VMSNAPSHOT, new Object[]{snapshot.getName(),vmDTO.getName()}));

		VsnapshotDTO ssDTO = null;
		try
		{
			try
			{
				ssDTO = snapshotDAO.getVsnapshotForNode(vmDTO.getNodeId(), snapshot.getName());
			}
			catch(XSBRecordDoesNotExistException e)
			{
				ssDTO = new VsnapshotDTO();
				ssDTO.setName(snapshot.getName());
				ssDTO.setViNodeId(vmDTO.getNodeId());
				Long id = snapshotDAO.create(ssDTO);
				ssDTO = snapshotDAO.read(id);
			}

			// A create time of zero or less is treated as unknown and leaves the stored date
			// unchanged.
			if (snapshot.getCreateUTC()  >0)
			{
				ssDTO.setCreateDate(new Date(snapshot.getCreateUTC()));
				snapshotDAO.update(ssDTO);
			}
		}
		catch(Exception e)
		{
			logger.info("", e);
		}

		return ssDTO;
	}

	/**
	 * Find-or-create by guest node id and disk name, then copies size, time, type and disk info
	 * onto the record and saves it with a single update at the end.
	 */
	private VdiskDTO addVMDiskToDB(VMDisk disk, NodeDTO vmDTO)
	{
		logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ADD_VDISK, new Object[]{disk.getName(), vmDTO.getName()}));

		VdiskDTO vDTO = null;
		try
		{
			vDTO = vdiskDAO.getVdiskForNode(vmDTO.getNodeId(), disk.getName());
		}
		catch(XSBRecordDoesNotExistException e)
		{
			vDTO = new VdiskDTO();
			vDTO.setName(disk.getName());
			vDTO.setViNodeId(vmDTO.getNodeId());
			Long id = vdiskDAO.create(vDTO);
			vDTO = vdiskDAO.read(id);
		}

		// Current and provisioned size are copied as reported; the modified time is only set when
		// positive.
		vDTO.setCurrentSize(disk.getSize());

		if (disk.getModifiedTime() > 0)
			vDTO.setLastModified(new Date(disk.getModifiedTime() ));

		vDTO.setProvisionedSize(disk.getProvisionedSize());
		vDTO.setType(disk.getType());

		// LUN and datastore links are optional: a missing UUID or name skips the lookup, and a
		// failed lookup leaves the field as it was.
		String uuid = disk.getDiskInfo().getLunUUID();
		if(uuid != null)
		{
			try
			{
				LunDTO lunDTO = lunDAO.getLunFromUUID(uuid);
				vDTO.setLunId(lunDTO.getLunId());
			}
			catch(Exception e)
			{
				// This is non critical information, thus should not disturb rest of the activity.
			}
		}

		String dataStoreName = disk.getDiskInfo().getDataStoreName();
		if(dataStoreName != null)
		{
			try
			{
				// Datastores are searched under the host node, not the guest node; when several
				// match, the first is used.
				List<DatastoreDTO> dtoList = datastoreDAO.listDatastoresForVinode(vmDTO.getVmHostNodeId(), dataStoreName);
				if(dtoList.size() >0)
				{
					vDTO.setDatastoreId(dtoList.get(0).getDatastoreId());
				}
			}
			catch(Exception e)
			{
				// This is non critical information, thus should not disturb rest of the activity.
			}
		}


		// The whole disk-info object is serialized under the "disk_info" key, replacing earlier
		// properties.
		ResourceProperties properties = new ResourceProperties();
		properties.setProperty(PROPERTY_GUEST_DISK_INFO, disk.getDiskInfo());
		vDTO.setProperties(properties.serializeAsJSON());

		vdiskDAO.update(vDTO);

		return vDTO;
	}

	/**
	 * Finds the catalog datastore by the unique name built from the reported datastore and links
	 * it to the guest under the reported name; any failure, including a missing datastore, is
	 * logged and only this link is skipped.
	 */
	private void linkVMToDatastore(VMDatastore ds, NodeDTO vmDTO)
	{
		DatastoreDTO dsDTOToMap = null;
		try
		{
			dsDTOToMap = datastoreDAO.readByName(VmwareDiscoverUtility.getUniqueNameForVMDatastore(ds));

			VmwareDiscoverUtility.mapVINodeToDatastore(datastoreDAO, 
						ds.getName(),  vmDTO.getNodeId(), dsDTOToMap.getDatastoreId()); 
		}
		catch(Exception e)
		{
			logger.info("", e);
		}
	}

	/**
	 * Clears the virtual machine id on every file whose search matches the given node id.
	 */
	private void updateVmGuestAssociation(Long id)
	{
		FileSearchCriteria criteria = prepareVmGuestCriteria(id);
		long pos = 0;
		for(;;)
		{
			// The first page is read again until it comes back empty, and each file's virtual
			// machine id is cleared. Cleared files drop out of the search, so the offset stays.
			List<FileSearchDTO> result = fileDAO.executeSearch(criteria, pos);
			if(result.isEmpty())
			{
				break;		
			}
			for(FileSearchDTO file : result)
			{
				file.updateVirtualMachineId(null);
				fileDAO.update(file);			
			}
			pos = 0;
		}
	}

	/**
	 * Builds a search with one selection, "virtualMachineID", holding a node that carries only the
	 * given id.
	 */
	private FileSearchCriteria prepareVmGuestCriteria(Long id)
	{
		NodeDTO dto = new NodeDTO();
		dto.setNodeId(id); 
		List<Selection> selections = new ArrayList<Selection>(1);
		Selection sel = new Selection("virtualMachineID", dto);
		selections.add(sel);
		FileSearchCriteria criteria = new FileSearchCriteria();
		criteria.setSelectionList(selections);

		return criteria;
	}

	/**
	 * Each stale guest is handled in its own try, so one failed delete is logged and the rest
	 * still run.
	 */
	private void deleteVms()
	{
		if(nodesForDeletion == null || nodesForDeletion.size() == 0)
			return;

		for(Object nd : nodesForDeletion)
		{
			NodeDTO nodeDTO = (NodeDTO) nd;
			try
			{
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_VMGUEST, new Object[]{nodeDTO.getNodeName()}) );
				nodeDAO.delete(nodeDTO.getNodeId());
				// File associations are cleared only after the node delete succeeds; if the delete
				// throws, they are left as they were.
				updateVmGuestAssociation(nodeDTO.getId());
			}
			catch(Exception e)
			{
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_FROM_CATALOG_FAILED
															, new Object[]{nodeDTO.getNodeName()}), e);
			}
		}

	}

	/**
	 * Deletes the current guest's stale snapshot records one by one; a failure is logged and the
	 * loop continues.
	 */
	private void deleteSnapshots()
	{
		if(snapshotsForDeletion == null || snapshotsForDeletion.size() ==0)
			return;

		for(Object snapObj : snapshotsForDeletion)
		{
			VsnapshotDTO snap = (VsnapshotDTO) snapObj;
			try
			{
				logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_VMSNAPSHOT, new Object[]{snap.getName(), taskContext.getNodeDTO().getNodeName()}));
				snapshotDAO.delete(snap.getId());
			}
			catch(Exception e)
			{
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_FROM_CATALOG_FAILED, new Object[]{snap.getName()}), e);
			}
		}
	}

	private void deleteDatastoreRelationship()
	{
		if(datastoreLinkDeletion == null || datastoreLinkDeletion.size() ==0)
			return;

		for(Object dtoBase : datastoreLinkDeletion)
		{
			VmDatastoreDTO ds = (VmDatastoreDTO)dtoBase;
			try
			{
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_DATASTORE, new Object[]{ds.getVmDatastoreName()}));
				// A guest-to-datastore link is identified by the pair of datastore id and guest
				// node id.
				VmDatastoreDTO.VmDatastoreKey vmDSKey = new VmDatastoreDTO.VmDatastoreKey();
				vmDSKey.setDatastoreId(ds.getDatastoreId());
				vmDSKey.setNodeId(ds.getNodeId());
				datastoreDAO.deleteVinodeDatastore(vmDSKey);
			}
			catch(Exception e)
			{
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_FROM_CATALOG_FAILED, new Object[]{ds.getDatastoreName()}), e);
			}
		}
	}

	/**
	 * Deletes the current guest's stale disk records one by one, logging each failure and
	 * continuing.
	 */
	private void deleteVDisks()
	{
		if(vmDisksForDeletion == null || vmDisksForDeletion.size() ==0)
			return;

		VdiskDTO vdisk = null;
		for(Object vDiskObj : vmDisksForDeletion)
		{
			vdisk = (VdiskDTO)vDiskObj;

			try
			{
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_VMDISK, new Object[]{vdisk.getName(), taskContext.getNodeDTO().getNodeName()}));
				vdiskDAO.delete(vdisk.getId());
			}
			catch(Exception e)
			{
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_VMDISK_FAILED, new Object[]{vdisk.getName()}), e);
			}
		}
	}

	/**
	 * Returns map which contains host ID and NodeDTO as Key-Value pair.
	 */
	private Map<String, Object> getNodeKeyValueForComparison(List<NodeDTO> nodeDTOs)
	{
		// If two nodes share a host ID, the later one in the list replaces the earlier; the same
		// holds for names in the three maps below.
		Map<String, Object>  nameToObjectMap = new HashMap<String, Object>();
		
		if(null!=nodeDTOs)
		{
			for (NodeDTO nd : nodeDTOs)
				nameToObjectMap.put(nd.getHostId(), nd);
		}

		return nameToObjectMap;
	}

	/**
	 * Null or empty input gives an empty array; otherwise each guest's UUID in order, for matching
	 * against stored host IDs.
	 */
	private String[] getVMHostIDs(VMGuest[] vmObjs)
	{
		if(vmObjs== null || vmObjs.length == 0)
			return new String[0];
		else
		{
			String[] names = new String[vmObjs.length];
			for(int i=0; i< vmObjs.length ; i++)
			{
				names[i] = vmObjs[i].getUuid();
			}
			return names;
		}
	}

	/**
	 * Returns null when no node has this host ID, which addVmToDB() takes as the signal to create
	 * one.
	 */
	private NodeDTO getNodeHavingUID(String uid)
	{
		NodeDTO nd = null;
		try
		{
			nd = nodeDAO.getNodeByHostId(uid);
		}
		catch(XSBRecordDoesNotExistException e)
		{
			// Expected when no node with this UID exists.
		}

		return nd;
	}


	/**
	 * Keys stored snapshots by name, matching the snapshot names read from the host.
	 */
	private Map<String, Object> getVSnapshotKeyValueForComparison(List<VsnapshotDTO> vmObjs)
	{
		Map<String, Object> nameToObjectMap = new HashMap<String, Object>();
		if(null!=vmObjs)
		{
			for (VsnapshotDTO snapshot : vmObjs)
			{
				nameToObjectMap.put(snapshot.getName(), snapshot);
			}
		}
		
		return nameToObjectMap;
	}

	private Map<String, Object> getDatastoreKeyValueForComparison(List<VmDatastoreDTO> vmObjs)
	{
		Map<String, Object> nameToObjectMap = new HashMap<String, Object>();

		if(null!=vmObjs)
		{
			for (VmDatastoreDTO vmDS : vmObjs)
				nameToObjectMap.put(vmDS.getVmDatastoreName(), vmDS);
		}

		return nameToObjectMap;
	}

	private Map<String, Object> getVDiskKeyValueForComparison(List<VdiskDTO> vmObjs)
	{
		Map<String, Object> nameToObjectMap = new HashMap<String, Object>();

		if(null!=vmObjs)
		{
			for (VdiskDTO vdisk : vmObjs)
				nameToObjectMap.put(vdisk.getName(), vdisk);
		}

		return nameToObjectMap;
	}
	
	/**
	 * Builds the suffixed name from the name and UUID using the "{0} ({1})" pattern.
	 */
	private String getFormatedNodeName(String nodeName, String uniqueID)
	{
		return MessageFormat.format(RENAMED_VMGUEST_NAME, new Object[]{nodeName, uniqueID});
	}

	/**
	 * True when any node with this name exists, whatever its type or host; a missing record gives
	 * false and other errors propagate.
	 */
	private boolean isNodePresentInDB(String nodeName)
	{
		try
		{
			nodeDAO.readByName(nodeName);
			return true;
		}
		catch(XSBRecordDoesNotExistException e)
		{
			return false;
		}
	}
}
