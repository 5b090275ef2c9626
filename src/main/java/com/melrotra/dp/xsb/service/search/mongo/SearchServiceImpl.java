/*
 * Serves file search and storage-inventory lookups by turning requests into DAO calls and wrapping
 * failures in the service's own exceptions. A file search is validated, duplicated, given a regex
 * pattern and a selection list, and then handed to a prototype SearchResultSet bean that is built
 * with the DAOs. File-version history reuses that search for one node and volume, orders the hits
 * by mtime, turns them into time ranges and attaches snapshots for each range. The remaining
 * methods are mostly single DAO reads or lists, plus object counts summed per platform type. The
 * DAO setters and setApplicationContext must run before any method here is called.
 */
package com.melrotra.dp.xsb.service.search.mongo;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dao.DatastoreDAO;
import com.melrotra.dp.xsb.persistence.dao.FileDetailDAO;
import com.melrotra.dp.xsb.persistence.dao.LunDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.QtreeDAO;
import com.melrotra.dp.xsb.persistence.dao.ReplicaDAO;
import com.melrotra.dp.xsb.persistence.dao.SnapshotDAO;
import com.melrotra.dp.xsb.persistence.dao.StoragePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.VdiskDAO;
import com.melrotra.dp.xsb.persistence.dao.VolumeDAO;
import com.melrotra.dp.xsb.persistence.dao.VsnapshotDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDatastoreRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBSnapshotRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBVolumeRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.FileDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.FileVersion;
import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.QtreeDTO;
import com.melrotra.dp.xsb.persistence.dto.Selection;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDTO;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.VdiskDTO;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;
import com.melrotra.dp.xsb.persistence.dto.VsnapshotDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.search.SearchResultSet;
import com.melrotra.dp.xsb.service.search.SearchService;
import com.melrotra.dp.xsb.service.search.mongo.messages.LogMessages;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean its own instance.
 */
@Component("searchService")
@Scope("prototype")
public class SearchServiceImpl extends XSBBaseServiceImpl implements SearchService, ApplicationContextAware {
	/**
	 * Bean name that executeSearch looks up in the application context to build each result set.
	 */
	private static final String SEARCH_RESULT_BEAN = "searchResultSet";
	private static final Logger logger = LoggerFactory.getLogger(SearchServiceImpl.class);

	/**
	 * Patterns equal to one of the three wildcard constants below mean "match everything", and
	 * processWildcardString clears them to an empty pattern.
	 */
	private static final String SIGN_STAR = "*";
	private static final String SIGN_STAR_DOT_STAR = "*.*";
	private static final String SIGN_QUESTION = "?";

	/**
	 * Type names that getTotalObjectCount matches with case-sensitive equals; the last two are
	 * counted only inside the VMWARE branch.
	 */
	private static final String NODE_TYPE_NETAAP = "NETAPP";
	private static final String NODE_TYPE_VMWARE = "VMWARE";
	private static final String NODE_TYPE_ESXHOST = "ESXHOST";
	private static final String NODE_TYPE_VMGUEST = "VMGUEST";

	private MessageSource messageResource;
	private NodeDAO nodeDAO;
	private StoragePoolDAO storagePoolDAO;
	private VolumeDAO volumeDAO;
	private SnapshotDAO snapshotDAO;
	private QtreeDAO qtreeDAO;
	private ReplicaDAO replicaDAO;
	private DatastoreDAO datastoreDAO;
	private FileDetailDAO fileDetailDAO;
	private VsnapshotDAO vsnapshotDAO;
	private VdiskDAO vdiskDAO;
	private LunDAO lunDAO;

	/**
	 * Set by Spring through setApplicationContext; executeSearch needs it to create result sets.
	 */
	private ApplicationContext appCtx;

	/**
	 * Chunk size given to the internal search that getFileInfoFromDB runs for file versions.
	 */
	private int defaultChunkSize = 1000;

	public SearchServiceImpl(SessionManager sessionManager, ExceptionTranslator excTranslator) {
		super();

		initialize(sessionManager, excTranslator);
	}

	public SearchServiceImpl(SessionManager sessionManager) {
		super();

		initialize(sessionManager);
	}

	@Override
	public SearchResultSet executeSearch(FileSearchCriteria searchCriteria) {
		// Logged with the log locale, while the user-facing failure message below uses the user
		// locale.
		logger.info(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_RECEIVED_SEARCH_REQUEST.name(), null,
				getLocaleForLog()));

		// pre-validate
		FileSearchCriteria inputSrchCriteria = null;
		// A null criteria is logged and rejected here, before duplicate() would be called on it.
		if (searchCriteria == null) {
			String message = messageResource.getMessage(
					LogMessages.SVC_SEARCH_MONGO_FAILED_DUE_TO_INVALID_SEARCH_CRITERIA.name(), null, getUserLocale());
			logger.info(message);
			throw new XSBException(message);
		}

		// update
		inputSrchCriteria = getUpdatedFileSearchCriteria(searchCriteria);

		// The extra arguments are handed to Spring to create the prototype result-set bean, so
		// that bean runs the actual query with the updated criteria, user locale and these five
		// DAOs.
		return (SearchResultSet) appCtx.getBean(SEARCH_RESULT_BEAN, inputSrchCriteria, getUserLocale(), nodeDAO,
				volumeDAO, snapshotDAO, qtreeDAO, datastoreDAO);
	}

	@Autowired
	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	@Autowired
	public void setNodeDAO(NodeDAO nodeDAO) {
		this.nodeDAO = nodeDAO;
	}

	@Autowired
	public void setFileDetailDAO(FileDetailDAO fileDetailDAO) {
		this.fileDetailDAO = fileDetailDAO;
	}
	
	@Autowired
	public void setStoragePoolDAO(StoragePoolDAO storagePoolDAO) {
		this.storagePoolDAO = storagePoolDAO;
	}

	@Autowired
	public void setVolumeDAO(VolumeDAO volumeDAO) {
		this.volumeDAO = volumeDAO;
	}

	@Autowired
	public void setSnapshotDAO(SnapshotDAO snapshotDAO) {
		this.snapshotDAO = snapshotDAO;
	}

	@Autowired
	public void setQtreeDAO(QtreeDAO qtreeDAO) {
		this.qtreeDAO = qtreeDAO;
	}

	@Autowired
	public void setReplicaDAO(ReplicaDAO replicaDAO) {
		this.replicaDAO = replicaDAO;
	}

	@Autowired
	public void setDatastoreDAO(DatastoreDAO datastoreDAO) {
		this.datastoreDAO = datastoreDAO;
	}

	@Autowired
	public void setVsnapshotDAO(VsnapshotDAO vsnapshotDAO) {
		this.vsnapshotDAO = vsnapshotDAO;
	}

	@Autowired
	public void setVdiskDAO(VdiskDAO vdiskDAO) {
		this.vdiskDAO = vdiskDAO;
	}

	@Autowired
	public void setLunDAO(LunDAO lunDAO) {
		this.lunDAO = lunDAO;
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) {
		appCtx = ctx;
	}

	// Converts the wildcard pattern to a regex; a pattern with a leading
	// wildcard is reversed first and the criteria is marked as reversed.
	private void processWildcardString(FileSearchCriteria criteria) {
		// Null and empty patterns return early, so the reverse flag is left as it was.
		String wildcardString = criteria.getMatchesPattern();
		if (null == wildcardString)
			return;
		// The length check runs before trim, so an all-blank pattern passes it, trims to "" and
		// falls through to the last branch with reverse false.
		if (wildcardString.length() == 0)
			return;
		String wc = wildcardString.trim();
		// A bare "*", "?" or "*.*" is cleared to an empty pattern instead of being converted to a
		// regex.
		if ((wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(SIGN_STAR_DOT_STAR)))
			criteria.setMatchesPattern("");
		else if (wc.startsWith(SIGN_STAR) || wc.startsWith(SIGN_QUESTION)) {
			String reverse = new StringBuilder(wc).reverse().toString();
			criteria.setMatchesPattern(wildcardToRegex(reverse));
			criteria.setReverse(true);
		} else {
			// Example: "report*" keeps its order, is converted directly and sets reverse to false.
			criteria.setMatchesPattern(wildcardToRegex(wc));
			criteria.setReverse(false);
		}
	}

	/**
	 * Works on the duplicate, then rewrites the pattern and the selection list on that copy;
	 * executeSearch passes the result to the result-set bean.
	 */
	private FileSearchCriteria getUpdatedFileSearchCriteria(FileSearchCriteria fileSrch) {
		FileSearchCriteria criteria = null;
		try {
			// A CloneNotSupportedException is only logged here, and criteria stays null
			// afterwards.
			criteria = fileSrch.duplicate();
		} catch (CloneNotSupportedException e) {
			logger.error(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_UNKNOWN.name(), null,
					getLocaleForLog()), e.getStackTrace());
		}
		// The wildcard step must run on the copy before it is handed to the result set, because
		// the result set receives a regex, not the raw wildcard.
		processWildcardString(criteria);
		criteria.setSelectionList(updateNodeVolumeListInFileSearchCriteria(criteria));
		return criteria;
	}

	/**
	 * Returns a new list: the given selection list unchanged if it has entries, otherwise one
	 * "nodeId" selection for each node name that resolves.
	 */
	private List<Selection> updateNodeVolumeListInFileSearchCriteria(FileSearchCriteria fileSrch) {
		// convert volume/node id to selection list in FileSearchCriteria
		List<Selection> nList = fileSrch.getSelectionList();
		List<Selection> selList = new ArrayList<Selection>();

		// A null selection list counts as empty, so both cases build selections from the node
		// names.
		int n = nList == null ? 0 : nList.size();
		if (n < 1) {
			// No selection list given: build it from the node names
			List<String> nodeNames = fileSrch.getNodeNames();
			for (String nodeName : nodeNames) {
				NodeDTO nodeDTO = null;
				try {
					// Each name is resolved with its own read; a name with no record is logged
					// with the user locale and skipped. Example: names ["a","b"] where only "a"
					// exists give one selection.
					nodeDTO = nodeDAO.readByName(nodeName);
					Selection node = new Selection("nodeId", nodeDTO);
					selList.add(node);
				} catch (XSBRecordDoesNotExistException e) {
					logger.error(
							messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_INVALID_NODE_NAME_IN_DTO.name(),
									new Object[] { nodeName }, getUserLocale()), e.getStackTrace());
					// ignoring execption and continuing
				}
			}
		} else
			// Selection list given: use it as is
			selList.addAll(nList);
		return selList;
	}

	/**
	 * Public static delegate to StringUtils, so other code can apply the same conversion that
	 * processWildcardString uses.
	 */
	public static String wildcardToRegex(String wildcardString) {
		return StringUtils.wildcardToRegex(wildcardString);
	}

	@Override
	public List<FileVersion> getFileVersions(FileDetailDTO fileSearchDTO) {
		try {
			logger.info(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_RECEIVED_FILEVERSION_REQUEST.name(),
					new Object[] { fileSearchDTO.getFileName() }, getLocaleForLog()));

			List<FileSearchDTO> fileList = getFileInfoFromDB(fileSearchDTO);

			// Sorting must happen before building ranges, because each range ends at the mtime of
			// the next entry in the list.
			fileList = getSortedTheFileDetailsList(fileList);

			List<FileVersion> fileVersionResult = populateSearchFileResultRange(fileList);

			// One "now" is taken before the loop, so every open-ended range queries snapshots up
			// to the same instant.
			Date currentEndTime = Calendar.getInstance().getTime();
			for (FileVersion fileVersion : fileVersionResult) {

				// get snapshot list
				Date endTime = fileVersion.getEndTime() == null ? currentEndTime : fileVersion.getEndTime();
				Date startTime = fileVersion.getStartTime();

				// Get snapshots for source volume
				Long dtoVolID = fileVersion.getFileDetailDTO().getVolumeId();
				fileVersion.setSnapshots(snapshotDAO.listSnapshotsForVolume(dtoVolID, startTime, endTime));

				// Get snapshots for replicated volume level
				List<SnapshotDetailDTO> replicatedList = snapshotDAO.listSnapshotsForReplicaOfVolume(dtoVolID, startTime, endTime);

				// Get snapshots for replicated Qtree level
				List<SnapshotDetailDTO> qTreeSnapshotList = null;
				// Without a qtree id the qtree list stays null, and only the volume-level replica
				// snapshots are merged.
				if (fileVersion.getFileDetailDTO().getQtreeId() != null) {
					qTreeSnapshotList = getSnapshotsForReplicatedQtree(dtoVolID, fileVersion.getFileDetailDTO().getQtreeId(), startTime, endTime);
				}

				List<SnapshotDetailDTO> mergedList = new ArrayList<SnapshotDetailDTO>();
				if(replicatedList != null){
					mergedList.addAll(replicatedList);
				}
				if(qTreeSnapshotList != null){
					mergedList.addAll(qTreeSnapshotList);
				}
				fileVersion.setReplicatedSnapshots(mergedList);
			}

			logger.info(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_RETURNED_FILEVERSION_RESULTS.name(),
					new Object[] { fileSearchDTO.getFileName(), fileVersionResult.size() }, getLocaleForLog()));
			return fileVersionResult;
		}
		// If some Exception found throw
		catch (Exception e) {
			throw excTranslator.createUsermodeException(e, new Object[] { fileSearchDTO.getFileName() });
		}
	}
	
	/**
	 * Gets snapshots for replicated qtree, or null if the lookup fails
	 */
	private List<SnapshotDetailDTO> getSnapshotsForReplicatedQtree(Long volID, Long qTreeID, Date startDate, Date endDate) {
		try {
			return snapshotDAO.listSnapshotsForReplicaOfVolumeQtree(volID, qTreeID,startDate, endDate);
		} catch (Exception e) {
			logger.error("", e);
		}

		return null;
	}

	/**
	 * Sorting using TreeSet
	 */
	private List<FileSearchDTO> getSortedTheFileDetailsList(final List<FileSearchDTO> fileList) {
		if (fileList != null && !fileList.isEmpty()) {

			// Sorting the list by comparing modificationTime(mTime) field
			Set<FileSearchDTO> fileSet = new TreeSet<FileSearchDTO>(new Comparator<FileSearchDTO>() {

				@Override
				public int compare(FileSearchDTO dtoObj1, FileSearchDTO dtoObj2) {
					return (dtoObj1.getMtime().compareTo(dtoObj2.getMtime()));
				}
			});

			fileSet.addAll(fileList);
			return new ArrayList<FileSearchDTO>(fileSet);
		}
		// default return passed fileList if it is empty and null
		return fileList;
	}

	/**
	 * Builds and runs a search that is narrowed to the file's single node and volume: a nodeId
	 * selection whose sub-selection is the volumeId, plus the parent path and file name as the
	 * pattern.
	 */
	private List<FileSearchDTO> getFileInfoFromDB(final FileDetailDTO fileSearchDTO) {
		List<Long> nodeList = new ArrayList<Long>();
		List<Long> volList = new ArrayList<Long>();
		nodeList.add(fileSearchDTO.getNodeId());
		volList.add(fileSearchDTO.getVolumeId());

		FileSearchCriteria fileSrchCriteria = new FileSearchCriteria();
		fileSrchCriteria.setParentPath(fileSearchDTO.getParentPath());
		// The file name goes through executeSearch, so it is subject to the same wildcard
		// processing as user patterns; a name such as "*.log" would be treated as a wildcard.
		fileSrchCriteria.setMatchesPattern(fileSearchDTO.getFileName());
		fileSrchCriteria.setNodes(nodeList);

		List<Selection>  volselectionList = new ArrayList<Selection>();
		VolumeDTO volDTO = new VolumeDTO();
		volDTO.setId(fileSearchDTO.getVolumeId());
		volselectionList.add(new Selection("volumeId", volDTO));

		NodeDTO nodeDTO = new NodeDTO();
		nodeDTO.setId(fileSearchDTO.getNodeId());
		List<Selection> nodeselectionList = new ArrayList<Selection>();
		Selection nodeSel = new Selection("nodeId", nodeDTO);
		// The volume selection is nested under the node selection, so the search is limited to
		// that volume on that node.
		nodeSel.setSubselections(volselectionList, true);
		nodeselectionList.add(nodeSel);
		fileSrchCriteria.setSelectionList(nodeselectionList);

		fileSrchCriteria.setVolumes(volList);
		fileSrchCriteria.setChunkSize(defaultChunkSize);
		// Runs through the public executeSearch, which duplicates the criteria and wraps it in a
		// new result set.
		SearchResultSet resultSet = executeSearch(fileSrchCriteria);
		// Only the first page returned by nextPage is used to build the versions.
		return resultSet.nextPage();
	}

	/**
	 * populate SearchFileResult Ranges based on mtime
	 *
	 * @param searchDTOList
	 *            as ordered date
	 * @return
	 */
	private List<FileVersion> populateSearchFileResultRange(final List<FileSearchDTO> searchDTOList) {
		List<FileVersion> rangeList = new ArrayList<FileVersion>();
		final int iTotalLen = searchDTOList.size();
		for (int i = 0; i < iTotalLen; i++) {
			final FileSearchDTO searchDTO = searchDTOList.get(i);

			// Don't add Delete deta to File Range list
			if (!(FileDetailDTO.ChangeType.DELETE.name().equalsIgnoreCase(searchDTO.getChangeType()))) {
				FileVersion rangeObj = new FileVersion();
				rangeObj.setFileDetailDTO(searchDTO);
				rangeObj.setStartTime(searchDTO.getMtime());

				// The last entry always gets a null end time, which getFileVersions treats as the
				// current time.
				if (iTotalLen != i + 1
						&& !FileDetailDTO.ChangeType.DELETE.equals(searchDTOList.get(i + 1).getChangeType()))
					rangeObj.setEndTime(searchDTOList.get(i + 1).getMtime());
				else
					// Latest Date can be taken as current date
					rangeObj.setEndTime(null);
				rangeList.add(rangeObj);
			}
		}
		return rangeList;
	}

	@Override
	public List<NodeDTO> listIndexedNodes() {
		List<NodeDTO> nodeList = new ArrayList<NodeDTO>();
		try {
			List<NodeDTO> nList = nodeDAO.listAll();
			for (NodeDTO node : nList) {
				Long nodeId = node.getNodeId();
				// Child nodes are fetched for every node, even when the volume check alone would
				// admit it, and a failure there also aborts the whole listing.
				List<NodeDTO> cList = listChildNodes(nodeId);
				if (volumeDAO.isNodeVolumeIndexed(nodeId) || (cList.size() > 0)) {
					nodeList.add(node);
				}
			}
			return nodeList;
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_INDEXED_NODES.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public List<VolumeDTO> listIndexedVolumesForNode(Long nodeId) {
		try {
			List<VolumeDTO> volList = volumeDAO.listVolumesForNode(nodeId);
			List<VolumeDTO> retList = new ArrayList<VolumeDTO>(volList.size());
			for (VolumeDTO v : volList) {
				if (v.getLastIndex() != null)
					retList.add(v);
			}
			return retList;
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_INDEXED_VOLUMES.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public List<VolumeDTO> listVolumesForNode(Long nodeId) {
		try {
			List<VolumeDTO> volList = volumeDAO.listVolumesForNode(nodeId);
			List<VolumeDTO> retList = new ArrayList<VolumeDTO>(volList.size());
			for (VolumeDTO v : volList) {
				retList.add(v);
			}
			return retList;
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_INDEXED_VOLUMES.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public SnapshotDTO getSnapshot(Long id) {
		SnapshotDTO snapshotDTO = null;
		try {
			snapshotDTO = snapshotDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			throw excTranslator.createUsermodeException(new XSBSnapshotRecordDoesNotExistException(messageResource
					.getMessage(LogMessages.SVC_SEARCH_CANNOT_GET_SNAPSHOT.name(), new Object[] { id }, getLocaleForLog()), e));
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return snapshotDTO;
	}

	@Override
	public QtreeDTO getQtree(Long id) {
		QtreeDTO qtreeDTO = null;
		try {
			qtreeDTO = qtreeDAO.read(id);
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return qtreeDTO;
	}

	@Override
	public VolumeDTO getVolume(Long id) {
		VolumeDTO volumeDTO = null;
		try {
			volumeDTO = volumeDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			throw excTranslator.createUsermodeException(new XSBVolumeRecordDoesNotExistException(messageResource.getMessage(
					LogMessages.SVC_SEARCH_CANNOT_GET_VOLUME.name(), new Object[] { id }, getLocaleForLog()), e));
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return volumeDTO;
	}

	@Override
	public NodeDTO getNode(Long id) {
		NodeDTO nodeDTO = null;
		try {
			nodeDTO = nodeDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			throw excTranslator.createUsermodeException(new XSBVolumeRecordDoesNotExistException(messageResource.getMessage(
					LogMessages.SVC_SEARCH_CANNOT_GET_VOLUME.name(), new Object[] { id }, getLocaleForLog()), e));
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return nodeDTO;
	}

	@Override
	public DatastoreDTO getDatastore(Long id) {
		DatastoreDTO datastoreDTO = null;
		try {
			datastoreDTO = datastoreDAO.read(id);
		} catch (XSBDatastoreRecordDoesNotExistException e) {
			throw excTranslator.createUsermodeException(new XSBDatastoreRecordDoesNotExistException(messageResource.getMessage(
					LogMessages.SVC_SEARCH_CANNOT_GET_DATASTORE.name(), new Object[] { id }, getLocaleForLog()), e));
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return datastoreDTO;
	}

	@Override
	public List<DatastoreDTO> listDatastoresForNode(Long nodeId) {
		try {
			List<VmDatastoreDTO> vmDatastore = datastoreDAO.listVinodeDatastoresForVinode(nodeId);

			List<DatastoreDTO> result = new ArrayList<DatastoreDTO>();
			for (VmDatastoreDTO vmDS : vmDatastore) {
				DatastoreDTO temp = datastoreDAO.read(vmDS.getDatastoreId());
				temp.setDatastoreName(vmDS.getVmDatastoreName());
				result.add(temp);
			}
			return result;
		} catch (XSBRecordDoesNotExistException e) {
			throw excTranslator.createUsermodeException(new XSBVolumeRecordDoesNotExistException(messageResource.getMessage(
					LogMessages.SVC_SEARCH_CANNOT_GET_VOLUME.name(), new Object[] { nodeId }, getLocaleForLog()), e));
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}

	@Override
	public List<DatastoreDTO> listDatastores() {
		try {
			return datastoreDAO.listAll();
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_DATASTORES.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public List<VsnapshotDTO> listVsnapshotsForNode(Long nodeId) {
		try {
			return vsnapshotDAO.listVsnapshotForVmNode(nodeId);
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_NODE_VSNAPSHOTS.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public List<SnapshotDetailDTO> listSnapshotsForVolume(Long volumeId) {
		try {
			return snapshotDAO.listSnapshotsForVolume(volumeId);
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_VOLUME_SNAPSHOTS.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public List<NodeDTO> listChildNodes(Long hostId) {
		try {
			return nodeDAO.listVmsForHost(hostId);
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_HOST_VMS.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public List<NodeDTO> listVmsForDatastore(Long datastoreId) {
		try {
			return datastoreDAO.listVinodesForDatastore(datastoreId);
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_DATASTORE_VMS.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public List<VdiskDTO> listVdisksForVm(Long vmNodeId) {
		try {
			return vdiskDAO.listVdiskForVmNode(vmNodeId);
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_VM_VDISKS.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public LunDTO getLun(Long id) {
		LunDTO lunDTO = null;
		try {
			lunDTO = lunDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			throw excTranslator.createUsermodeException(new XSBVolumeRecordDoesNotExistException(messageResource.getMessage(
					LogMessages.SVC_SEARCH_CANNOT_GET_LUN.name(), new Object[] { id }, getLocaleForLog()), e));
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return lunDTO;
	}

	@Override
	public List<LunDTO> listLunsForDatastore(Long datastoreId) {
		try {
			return datastoreDAO.listLunsForDatastore(datastoreId);
		} catch (Exception e) {
			throw new XSBException(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { LogMessages.SVC_SEARCH_GET_DATASTORE_LUNS.name(), e.getMessage() }, getLocaleForLog()), e);
		}
	}

	@Override
	public long getTotalFileCount() {
		long totalCount = 0;

		try {
			totalCount = fileDetailDAO.getTotalFileCount();
		} catch (Exception e) {
			logger.error(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_FAILED_TO_GET_TOTAL_FILE_COUNT.name(), null,
					XSBEnv.getLogLocale()), e.getStackTrace());
		}

		logger.info(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_RETURNED_TOTAL_FILE_COUNT.name(),
				new Object[] { totalCount }, XSBEnv.getLogLocale()));

		return totalCount;
	}

	@Override
	public long getTotalObjectCount(String objectType) {
		if ((objectType == null) || (objectType.isEmpty())) {
			throw new XSBInvalidParameterException(messageResource.getMessage(
					LogMessages.SVC_SEARCH_MONGO_RETURNED_TOTAL_FILE_COUNT.name(), null, XSBEnv.getLogLocale()));
		}

		long totalObjectCount = 0;

		// The NETAAP branch counts nodes of that type plus the totals from the storage-pool,
		// volume, snapshot, qtree and replica DAOs.
		if (objectType.equals(NODE_TYPE_NETAAP)) {
			long count = nodeDAO.getNodeCountByType(objectType);
			totalObjectCount += count;
			
			count = storagePoolDAO.getObjectCount();
			totalObjectCount += count;

			count = volumeDAO.getObjectCount();
			totalObjectCount += count;

			count = snapshotDAO.getObjectCount();
			totalObjectCount += count;

			count = qtreeDAO.getObjectCount();
			totalObjectCount += count;

			count = replicaDAO.getObjectCount();
			totalObjectCount += count;
		} else if (objectType.equals(NODE_TYPE_VMWARE)) {
			long count = nodeDAO.getNodeCountByType(objectType);
			totalObjectCount += count;

			count = nodeDAO.getNodeCountByType(NODE_TYPE_ESXHOST);
			totalObjectCount += count;

			count = nodeDAO.getNodeCountByType(NODE_TYPE_VMGUEST);
			totalObjectCount += count;

			count = datastoreDAO.getObjectCount();
			totalObjectCount += count;

			count = lunDAO.getObjectCount();
			totalObjectCount += count;

			count = vdiskDAO.getObjectCount();
			totalObjectCount += count;

			count = vsnapshotDAO.getObjectCount();
			totalObjectCount += count;
		}

		// DAO exceptions raised in the branches are not caught here and reach the caller
		// unchanged.
		return totalObjectCount;
	}
}
