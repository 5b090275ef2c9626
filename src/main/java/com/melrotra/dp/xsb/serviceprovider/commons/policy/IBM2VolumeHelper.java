package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.ibmsvc2provider.IBMSVC2Provider;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Client;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2ClientParam;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Volume;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshotListParam;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This is a helper class to support operations on each of the volumes of the IBM service provider.
 */
public class IBM2VolumeHelper {
	
	/**
	 * Snapshot labels take priority over the name, but the name is checked only when the snapshot
	 * has no protection info. If protection info exists and no label matches, a matching name does
	 * not count.
	 */
	private static final Logger logger = LoggerFactory.getLogger(IBM2VolumeHelper.class.getSimpleName());
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private IBMSVC2Provider ibmSvc2Provider;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	private ProtectionCatalogProviderContext vCatProvider = null;
	
	private final IBM2ProviderNode node;
	private final IBMSVC2Volume volume;
	
	private IBMSVC2Client client = null;
	/**
	 * Starts true and becomes false only when the node's own client is reused. The destroy step
	 * then leaves that shared connection open for its owner.
	 */
	private boolean connectionCreated = true;
	
	/**
	 * Set the message source.
	 * @param msgRes Message resource
	 */
	public void setMessages(EnumMessageSource msgRes) {
		messageSource = msgRes;
	}
	
	/**
	 * Set the IBMSVC2Provider object and create the client session.
	 * @param ibmSvc2Provider The IBMSVC2Provider object
	 */
	public void setIBMSVC2Provider(IBMSVC2Provider ibmSvc2Provider) {
		// A client this helper opened before, on construction or an earlier call, is closed
		// first so the new one does not replace it while it is still open.
		destroyIBM2Session();
		this.ibmSvc2Provider = ibmSvc2Provider;
		// Opening the session needs the provider, so it happens as soon as the provider is set.
		// The node must already be set, which the constructor ensures.
		createIBM2Session();
	}
	
	/**
	 * Set the catalog factory for catalog operations.
	 * @param catalogFactory The catalog factory object
	 */
	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}
	
	/**
	 * Perform snapshot matching based on the list of snapshot prefixes.
	 * This assumes the snapshot name or any of its tagged label will have such prefix if
	 * CDM has created the snapshot.  As such simply comparing the snapshot name to the list
	 * of prefixes for query purpose should be sufficient.
	 * 
	 * @param snapshot The snapshot object to be compared
	 * @param prefixes The list of snapshot prefixes
	 * @return True if there is a match for any of the prefix. False otherwise
	 */
	private boolean matchBySnapshotPrefix(IBMSVC2VolumeSnapshot snapshot, final Set<String> prefixes) {
		// Null prefixes match nothing, so the method returns false without touching the snapshot.
		if (prefixes!=null)
			// For each of the prefix, let's verify if this is a prefix for any of the CDM snapshot.
			for (String prefix : prefixes) {
				
				// Get the snapshot label list, this is the priority when match a snapshot prefix as we tagged
				// the snapshots as labels
				ProtectionInfo pInfo = snapshot.getProtectionInfo();
				if (pInfo!=null) {
					// Find if the label happen to starts with any of the prefix, if so, we found it
					List<String> labels = pInfo.getSnapLabels();
					if (labels != null)
					for (String label : labels) {
						if (label.startsWith(prefix)) {
							return true;
						}
					}
				}
				else {
					// All CDM initiated snapshots will have the correct prefix, so we're using the snapshot name 
					// to compare to prefix to further screen the live / catalog fetched copies.
					String name = snapshot.getName();
					if (name.startsWith(prefix)) {
						return true;
					}
				}
			}
		
		return false;
	}

	/**
	 * Perform consistency group matching based on the list of snapshot prefixes.
	 * 
	 * @param name Name of the consistency group
	 * @param prefixes The list of prefixes pattern to be matched
	 * @return True if the consistency group's name matching any of the prefix pattern
	 */
	private boolean matchByConsistencyGroupPrefix(String name, List<String> prefixes) {
		if (prefixes!=null) {
			for (String prefix : prefixes) {
				if (name.startsWith(prefix)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * This method will determine which cataloged snapshots are no longer in storage
	 * @return A list of cataloged snapshots which are not in the storage system
	 */
	public List<IBMSVC2VolumeSnapshot> getSnapshotsNotInStorage(List<String> snapPrefixes, String subPolicyName, String jobId) {
		// Get snapshots for this volume from the live system
		List<String> liveSnapshotNames = new ArrayList<String>();
		for (IBMSVC2VolumeSnapshot snap : getLiveSnapshots(snapPrefixes)) {
			liveSnapshotNames.add(snap.getName());
		}
		
		// The live query runs first so the catalog result can be compared against a complete list
		// of live names.
		createCatalogSession();
		
		// Get snapshots from the catalog, make sure they match the subPolicy and job id
		// and compare them against the live snapshots by name
		List<IBMSVC2VolumeSnapshot> snapshotsNotInStorage = new ArrayList<IBMSVC2VolumeSnapshot>();
		List<String> snapshotNames = new ArrayList<String>();
		for (IBMSVC2VolumeSnapshot snap : getCatalogedSnapshots(null, new HashSet<String>(snapPrefixes), subPolicyName, jobId)) {
			
			// The live system does not have this name, we should add this cataloged copy
			// to the cleanup list as it is not in the storage system, thus we shall not feed it to the
			// condense mechanism.
			if (!liveSnapshotNames.contains(snap.getName())) {
				snapshotsNotInStorage.add(snap);
				snapshotNames.add(snap.getName());
			}
		}
		
		// Names are joined with commas. An empty result logs an empty list.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.VOLUMESNAPSHOTS_NOT_IN_STORAGE,
				new Object[]{volume.getHost(), volume.getName(), StringUtils.join(snapshotNames.iterator(), ",")}));
		
		return snapshotsNotInStorage;
	}
	
	/**
	 * This method will determine which cataloged consistency groups are no longer in storage
	 * @param snapPrefixes The list of snapshot prefix to compare against
	 * @param subPolicyName SubPolicy name associated with the filtering mechanism
	 * @param jobId Job ID to support filtering
	 * @return A list of cataloged consistency groups not found in storage
	 */
	public List<IBMSVC2EmulatedConsistGroup> getConsistencyGroupNotInStorage(List<String> snapPrefixes, String subPolicyName, String jobId) {
		return getConsistencyGroupNotInStorage(snapPrefixes, subPolicyName, jobId, false);
	}
	
	
	/**
	 * This method will determine which cataloged consistency groups are no longer in storage
	 * @param snapPrefixes The list of snapshot prefix to compare against
	 * @param subPolicyName SubPolicy name associated with the filtering mechanism
	 * @param jobId Job ID to support filtering
	 * @param isSafeGuarded Indicates if the subpolicy is of snapshot safeguarded type
	 * @return A list of cataloged consistency groups not found in storage
	 */
	public List<IBMSVC2EmulatedConsistGroup> getConsistencyGroupNotInStorage(List<String> snapPrefixes, String subPolicyName, String jobId, boolean isSafeGuarded) {
		
		// Get consistency groups from the live system
		List<String> liveNames = new ArrayList<String>();
		for (IBMSVC2EmulatedConsistGroup grp : getLiveConsistencyGroups(snapPrefixes)) {
			liveNames.add(grp.getName());
		}
		
		createCatalogSession();
		
		// Get consistency groups from the catalog, make sure they match the subPolicy and job id
		// and compare them against the live groups by name
		List<IBMSVC2EmulatedConsistGroup> grpNotInStorage = new ArrayList<IBMSVC2EmulatedConsistGroup>();
		List<String> names = new ArrayList<String>();
		for (IBMSVC2EmulatedConsistGroup grp : getCatalogedConsistencyGroups(snapPrefixes, subPolicyName, jobId)) {
			
			// The live system does not have this consistency group name, we should add this cataloged copy
			// to the cleanup list as it is not in the storage system, thus we shall not feed it to the
			// condense mechanism.
			if (!liveNames.contains(grp.getName())) {
				grpNotInStorage.add(grp);
				names.add(grp.getName());
			}
		}
		
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CC_NOT_IN_STORAGE,
				new Object[]{node.getName(), 
				StringUtils.join(names.iterator(), ",")}));
		
		return grpNotInStorage;
	}
	
	/**
	 * Get all the cataloged consistency groups for the job and sub policy
	 * @param subPolicyName sub policy name
	 * @param jobId job ID
	 * @return consistency groups
	 */
	public List<IBMSVC2EmulatedConsistGroup> getEmulatedConsistencyGroups(String subPolicyName, String jobId) {	
		return getCatalogedConsistencyGroups(jobId, subPolicyName);		
	}
	
	
	
	/**
	 * Delete the records of the given snapshots from the catalog.
	 * 
	 * @param snapshots The snapshots to be removed from the catalog
	 */
	public void condenseSnapshotsFromCatalog(List<IBMSVC2VolumeSnapshot> snapshots) {
		List<String> snapshotNames = new ArrayList<String>();
		for (IBMSVC2VolumeSnapshot snap : snapshots) {
			snapshotNames.add(snap.getName());
		}
		
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.VOLUMESNAPSHOT_CATALOG_CONDENSE,
				new Object[]{volume.getHost(),
				volume.getName(),
				StringUtils.join(snapshotNames.iterator(), ",")}));
		
		// Relies on a catalog context already created by an earlier catalog call on this helper,
		// since this method does not create one.
		vCatProvider.deleteVolumeSnapshots(snapshots);
	}
	
	/**
	 * Get all the snapshot copies for this volume in the catalog matching the specified prefixes.
	 * 
	 * @param mirrorLabel Mirror label (not used)
	 * @param snapPrefixes The prefix to be matched
	 * @param subPolicyName Sub policy name
	 * @param jobId Job ID
	 * 
	 * @return A list of matched snapshots from the catalog.
	 */
	public List<IBMSVC2VolumeSnapshot> getCatalogedSnapshots(String mirrorLabel, Set<String> snapPrefixes, String subPolicyName, String jobId) {
		
		// Perform lazy loading of the catalog provider context.
		createCatalogSession();
		
		// Get volume snapshot's list for the catalogged volume key.
		// If none are found, look for ones with the storage provider ID
		List<IBMSVC2VolumeSnapshot> snapshots = vCatProvider.getVolumeSnapshots(volume.getPrimaryKey(), volume.getHost(), jobId, subPolicyName);
		// Snapshots are looked up by the catalog primary key first. Only when that finds nothing
		// are they looked up by the storage volume ID.
		if (snapshots.size() < 1) {
			snapshots = vCatProvider.getVolumeSnapshots(volume.getIbmSvc2VolumeId(), volume.getHost(), jobId, subPolicyName);
		}
		List<IBMSVC2VolumeSnapshot> matchingSnapshots = new ArrayList<>();
		for(IBMSVC2VolumeSnapshot snapshot : snapshots) {
			if(matchBySnapshotPrefix(snapshot, snapPrefixes)) {
				matchingSnapshots.add(snapshot);
			}
		}
		return matchingSnapshots;
	}

	private List<IBMSVC2EmulatedConsistGroup> getCatalogedConsistencyGroups(String jobId,
			String subPolicyName) {
		// Perform lazy loading of the catalog provider context.
		createCatalogSession();
		// Both filters must match exactly: job ID and the sub policy name held in protection info.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		// One page only: offset 0, at most 2048 groups, base collection only. Groups beyond that
		// are not returned.
		return (List<IBMSVC2EmulatedConsistGroup>) vCatProvider.query(new IBMSVC2EmulatedConsistGroup(), filterString, 
				null, 0, 2048, FilterCriteria.CollectionCriteria.BASEONLY.name());
	}
	
	/**
	 * Get all the consistency groups in the catalog matching the specified prefixes.
	 * 
	 * @param snapPrefixes The prefix to be matched
	 * @param subPolicyName Sub policy name
	 * @param jobId Job ID
	 * 
	 * @return A list of consistency groups matched from the catalog
	 */
	public List<IBMSVC2EmulatedConsistGroup> getCatalogedConsistencyGroups(List<String> snapPrefixes, String subPolicyName, String jobId) {

		List<IBMSVC2EmulatedConsistGroup> grps = getCatalogedConsistencyGroups(jobId, subPolicyName);

		// Keep only the groups matching the prefixes
		List<IBMSVC2EmulatedConsistGroup> matchedCopies = new ArrayList<>();
		for (IBMSVC2EmulatedConsistGroup grp : grps) {
			if (matchByConsistencyGroupPrefix(grp.getName(), snapPrefixes)) {
				matchedCopies.add(grp);
			}
		}
		
		return matchedCopies;
	}
	
	/**
	 * Get all the snapshot labels for a given jobId and subpolicy name
	 * 
	 * @param jobId Job ID
	 * @param subpolicyName Sub policy name
	 * 
	 * @return Set of snapshot labels
	 */
	public Set<String> getCatalogedSnapshotLabels(String jobId, String subpolicyName) {
		// Perform lazy loading of the catalog provider context.
		createCatalogSession();
		
		Set<String> labels = new HashSet<>();
		// Get volume snapshot's list for the storage provider volume ID.
		List<IBMSVC2VolumeSnapshot> snapshots = vCatProvider.getVolumeSnapshots(volume.getIbmSvc2VolumeId(),volume.getHost());
		for(IBMSVC2VolumeSnapshot snapshot : snapshots) {
			// jobId and subpolicyName must not be null. Snapshots without protection info or
			// labels add nothing.
			if(jobId.equals(snapshot.getJobId()) && snapshot.getProtectionInfo() != null &&
					subpolicyName.equals(snapshot.getProtectionInfo().getSubPolicyName()) &&
					snapshot.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(snapshot.getProtectionInfo().getSnapLabels());
			}
		}
		return labels;
	}
	
	/**
	 * Construct the IBM Helper for each volume
	 * 
	 * @param node    The node information
	 * @param volume  The volume information
	 */
	public IBM2VolumeHelper(IBM2ProviderNode node, IBMSVC2Volume volume) {
		// Only node and volume are set here. The provider, catalog factory and message source come
		// later, by injection or the setters, before any query runs.
		this.node = node;
		this.volume = volume;
	}
	
	/**
	 * Lazily create the catalog provider context
	 */
	private void createCatalogSession() {
		if (vCatProvider == null)    {
			// Built once and cached for the life of the helper. Every catalog method calls this
			// first, except condenseSnapshotsFromCatalog.
			vCatProvider = new ProtectionCatalogProviderContext( (RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null), null, messageSource);
		}
	}
	
	
	/**
	 * Query the live snapshots on SVC for matching snapshot prefixes.
	 * 
	 * @param prefixes The list of snapshot prefixes
	 * 
	 * @return A list of snapshots matching the pattern
	 */
	public List<IBMSVC2VolumeSnapshot> getLiveSnapshots(List<String> prefixes) {
		String volumeId = volume.getIbmSvc2VolumeId();
		IBMSVC2VolumeSnapshotListParam param = new IBMSVC2VolumeSnapshotListParam();
		
		IBMSVC2VolumeSnapshot[] snapshots = ibmSvc2Provider.getVolumeSnapshots(client, param, volumeId);
		List<IBMSVC2VolumeSnapshot> matchedSnapshots = new ArrayList<IBMSVC2VolumeSnapshot>();

		List<String> snapshotNames = new ArrayList<String>();
		for (IBMSVC2VolumeSnapshot snapshot : snapshots) {
			if(matchBySnapshotPrefix(snapshot, new HashSet<String>(prefixes))) {
				matchedSnapshots.add(snapshot);
				snapshotNames.add(snapshot.getName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STORAGE_SNAPSHOTS,
				new Object[]{node.getName(), 
				volume.getName(), 
				StringUtils.join(snapshotNames.iterator(), ",")}));
		return matchedSnapshots;
	}
	
	/**
	 * Query the live consistency groups.
	 * 
	 * @param prefixes The snapshot prefixes
	 * 
	 * @return A list of groups matching the pattern
	 */
	public List<IBMSVC2EmulatedConsistGroup> getLiveConsistencyGroups(List<String> prefixes) {
		// Fetches every emulated group on the system, not just this volume's. The prefix filter
		// narrows it, and null prefixes give an empty list.
		IBMSVC2EmulatedConsistGroup[] grps = ibmSvc2Provider.getEmulatedConsistGroups(client);
		List<IBMSVC2EmulatedConsistGroup> matchedCopies = new ArrayList<>();
		List<String> names = new ArrayList<String>();
		for (IBMSVC2EmulatedConsistGroup grp : grps) {
			if(matchByConsistencyGroupPrefix(grp.getName(), prefixes)) {
				matchedCopies.add(grp);
				names.add(grp.getName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CONSISTENCY_GROUPS,
				new Object[]{node.getName(), 
				StringUtils.join(names.iterator(), ",")}));
		return matchedCopies;
	}
	
	
	/**
	 * Create an IBM client session, reusing the node's client if it has one.
	 */
	@PostConstruct
	private void createIBM2Session() {
		// The node's existing client is reused so each volume helper on the same node does not
		// open its own connection.
		if (node.getClient()!=null) {
			client = node.getClient();
			connectionCreated = false;
		}
		else  {
			IBMSVC2ClientParam param = 
					new IBMSVC2ClientParam(node.getHostAddress(), node.getUsername(), node.getPassword());
			client = ibmSvc2Provider.createConnection(param);
		}
	}
	
	/**
	 * Destroy the IBM client session.
	 */
	@PreDestroy
	private void destroyIBM2Session() {
		if (client!=null) {
			// Only a connection this helper opened through createConnection is destroyed. A client
			// borrowed from the node stays open.
			if (connectionCreated) {
				ibmSvc2Provider.destroyConnection(client);
			}
			// Clearing the reference makes a second destroy call a no-op.
			client = null;
		}
	}
}
