/*
 * Gathers, through a session-bound catalog cache, every object a recovery job needs and registers
 * it in the shared job context: the site, destination mappings, the policy sources with their
 * snapshot copies, target and source VMs, datastores, virtual disks, networks, recovery points,
 * target hosts or clusters and vCenters. The public run(vnajc, statusUpdater) stores the context
 * and drives a fixed sequence of load methods, each reading fields filled by earlier ones
 * (sources, allSources, catalogCopies, policyMappings, esxHostSet, the host-to-datastore maps,
 * vCenterUri). Each loaded object is also put into dependents, which is handed to DependencyGraph
 * before verify() marks VMs and datastores whose host cannot take them as failed dependencies. The
 * session opened at the start is deleted in a finally block, and the context is flagged as loaded
 * only when the whole sequence completes.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.CatalogCache;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.DependencyGraph;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.PolicySpecTypes;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.Site;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.SourceEnumertator;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean a fresh instance, so the per-job collections
 * below start empty for every job instead of being shared between jobs.
 */
@Component("RECOVERY_VMWARE_loadCatalogDataStep")
@Scope(value = "prototype")
public class LoadCatalogDataStep
		extends VMwareNetAppJobStep
{
	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(LoadCatalogDataStep.class);
	/**
	 * Used to open the catalog session at the start of the private run() and to delete it in that
	 * method's finally block.
	 */
	@Autowired
	private AuthService authService;
	/**
	 * Set by the private run() and passed to the CatalogCache; it stays null if session creation
	 * throws, and the finally block hands whatever value it holds to deleteSession.
	 */
	private SessionIdentifier sessionId;

	/**
	 * Maximum number of VMs for a delayed cluster rescan.
	 */
	@Autowired
	@Value("${recovery.vmware.maxvmsfordelayedclusterrescan}")
	private Integer maxVMsForDelayedClusterRescan;

	/**
	 * The job context.
	 */
	protected VMwareNetAppJobContext vnajc;
	/**
	 * Saved by the public run() and passed to the step message manager, which reports progress
	 * through it.
	 */
	private RecoveryStatusUpdater statusUpdater;
	/**
	 * Created at the start of the private run(); the load methods log progress through it, so the
	 * public and protected ones also expect run() to have created it first.
	 */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	/** The loaded sources. */
	private List<VMwareNetAppJobContext.Source> sources = new ArrayList<>();
	/** The loaded sources and their secondary sources. */
	private List<VMwareNetAppJobContext.Source> allSources = new ArrayList<>();
	/** The vCenter used for the recovery. */
	private String vCenterUri = null;
	/**
	 * The vCenter of the remote target host.
	 */
	private String remoteVCenterUri = null;
	/** The loaded copies. */
	private Map<String, Catalog.Copy> catalogCopies = new HashMap<>();
	/** The policy mappings. */
	private PolicyMappings policyMappings = new PolicyMappings();
	/**
	 * Every VM, datastore, disk, vApp, raw volume and snapshot built here is added, and run()
	 * copies the set into a list for DependencyGraph. Being a set, adding the same object twice
	 * records it once, as decided by its equals and hashCode.
	 */
	protected Set<VMwareNetAppJobContext.Dependent> dependents = new HashSet<>();

	/**
	 * The catalog cache.
	 */
	protected CatalogCache cache;
	/**
	 * target ESX host keys, datastore URI set. To find the proper ESX host for a
	 * datastore when multiple ESX hosts claim the datastore.
	 */
	private Map<String, Set<String>> targetHostKeyDatastoreUris = new HashMap<>();
	/**
	 * source ESX host keys, datastore URI set. To find the proper ESX host for a
	 * datastore when multiple ESX hosts claim the datastore.
	 */
	private Map<String, Set<String>> sourceHostKeyDatastoreUris = new HashMap<>();
	/**
	 * Per-datastore index used by loadTargetVD: datastore link to a map of vVol id to storage
	 * volume, so a datastore's storage volumes are fetched and indexed only the first time one of
	 * its vVol disks is loaded.
	 */
	private Map<String, Map<String, Catalog.StorageVolume>> vVolMap = new HashMap<>();

	/**
	 * Compared ignoring case by checkIfIntersystemsDatabaseRestoreIsValid; both start as empty
	 * strings, so that check only rejects a job after code has set them to differing values.
	 */
	protected String sourceApplicationSubtype = new String();
	protected String targetApplicationSubtype = new String();

	/**
	 * Host names of the loaded VMs, filled by getHostOfVm during loadVMs and passed to each
	 * Datastore that loadCatalogDS builds; datastores loaded as sources in loadSources are built
	 * before loadVMs has added any name.
	 */
	private Set<String> esxHostSet = new HashSet<String>();

	/**
	 * Identifies this step to the status message manager and in the messages built from it.
	 */
	@Override
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_LOADCATALOG;
	}

	protected RecoveryStatusUpdater getStatusUpdater()
	{
		return statusUpdater;
	}

	/**
	 * Valid only after the private run() has created the message manager.
	 */
	protected String getStepName()
	{
		return recoveryStepStatusMsgMgr.getStepName();
	}

	/**
	 * Entry point called with the job context. The catalog flag is set on the context before the
	 * guard, and the load sequence runs only while the context is not yet marked loaded, so a
	 * second call on a context that finished loading changes nothing but that flag.
	 */
	@Override
	public void run(VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
	{
		this.vnajc = vnajc;
		this.statusUpdater = statusUpdater;
		vnajc.setCatalog(true);
		if (!vnajc.isCatalogLoaded()) {
			run();
		}
	}

	private void run()
	{
		// A new message manager per run, built from the context's status style and message source,
		// so progress and end-of-step messages go through the updater saved by the public run().
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		try {
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			// Opens a session for the job's user; the cache created next issues all catalog reads
			// under it.
			sessionId = Util.createSession(authService, vnajc.getUserId(), vnajc.getBaseMessageSource());
			cache = new CatalogCache(sessionId, vnajc.getBaseMessageSource());

			// Must precede loadSources, which reads the site from the context to filter version
			// and copy URIs.
			loadSite();
			// Load mappings
			loadMappings();
			// Fills sources, allSources and catalogCopies and throws when no source is usable;
			// every later step iterates these lists.
			loadSources();
			// Runs before loadVMs because loadVMs skips loading source VMs once this call has
			// disabled revert on the context.
			verifyProductionOnSameSiteAsTargetForRevert(getTargetVCenter());
			// Load VM
			loadVMs();
			// Ordered after loadVMs so esxHostSet holds the hosts of the loaded VMs when new
			// datastores are built, and before loadRecoveryPoints, which looks up volumes
			// registered in the context.
			loadDatastores();
			loadVDisks();
			loadNetworks();
			loadRecoveryPoints();
			// loadTarget may set vCenterUri and remoteVCenterUri, which loadVSphere reads next;
			// without an explicit target, vCenterUri comes only from verifySource.
			loadTarget();
			loadVSphere();

			checkIfIntersystemsDatabaseRestoreIsValid();

			// Set up dependencies
			DependencyGraph.setDependencies(vnajc, new ArrayList<>(dependents), new ArrayList<>());
			// Runs after dependents was handed to DependencyGraph as a list copy with an empty
			// second list; it records VMs and datastores whose target host cannot take them as
			// failed dependencies instead of throwing.
			verify();

			vnajc.setMaxVMsForDelayedClusterRescan(maxVMsForDelayedClusterRescan);

			// Reached only when every step above returned normally; an exception leaves the flag
			// false, so a later call to the public run() loads again.
			vnajc.setCatalogLoaded(true);
			// The count is the number of primary sources, without the secondary sources kept in
			// allSources.
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(sources.size());
		}
		finally {
			// Delete the session
			Util.deleteSession(authService, sessionId);
			// Runs after success and after any exception, so the final count can reflect a partly
			// filled sources list.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(sources.size());
		}
	}

	/**
	 * Rejects a restore between differing subtypes, compared ignoring case: "X" and "x" pass, "X"
	 * and "Y" throw. A null on either side skips the check.
	 */
	private void checkIfIntersystemsDatabaseRestoreIsValid()
	{
		if (sourceApplicationSubtype != null &&
				targetApplicationSubtype != null &&
				false == (sourceApplicationSubtype.equalsIgnoreCase(targetApplicationSubtype))) {
			String errMsg = ("Cannot restore source of type (" +
					"Intersystems " + sourceApplicationSubtype + " Database" +
					") to target of type (" +
					"Intersystems " + targetApplicationSubtype + " Database"
					+ ")");
			LogUtil.jobLogError(logger, errMsg);
			// The message is wrapped in a plain Throwable that becomes the cause of the job
			// exception.
			throw new RecoveryJobException(new Throwable(errMsg));
		}
	}

	/**
	 * Loads the policy's Site.
	 */
	private void loadSite()
	{
		// The href comes from the first subpolicy's source copy site; with no source, copy or
		// site, the context's site is left as it was and no progress message is posted.
		String href = null;
		PolicySpecTypes.SubPolicySource source = getSubPolicySource();
		if (source != null) {
			PolicySpecTypes.SubPolicySource.Copy copy = source.getCopy();
			if (copy != null && copy.getSite() != null)
				href = copy.getSite().getHref();
		}

		if (href != null) {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_SITE));
			// The catalog site is wrapped in the common Site type, whose id and name loadSources
			// and loadCopy read.
			Catalog.Site catalogSite = cache.getCatalogObject(href, Catalog.Site.class);
			vnajc.setSite(new Site(catalogSite));
		}
	}

	/**
	 * Gets the policy subpolicy source. For VMware NetApp, this gets the first
	 * element of the list.
	 *
	 * @return the policy subpolicy source.
	 */
	protected PolicySpecTypes.SubPolicySource getSubPolicySource()
	{
		// Only the first subpolicy is consulted; get(0) assumes the policy has at least one.
		return vnajc.getPolicy().getSubpolicy().get(0).getSource();
	}

	/**
	 * Loads the destination resource mappings
	 */
	public void loadMappings()
	{
		// Without a policy no mapping is loaded and policyMappings keeps its defaults.
		if (vnajc.getPolicy() == null) {
			return;
		}
		// Only the first subpolicy's destination is read; a null destination leaves every mapping
		// type unloaded.
		PolicySpec.Subpolicy.Destination dest = vnajc.getPolicy().getSubpolicy().get(0).getDestination();
		if (dest != null){
			loadNetworkMappings(dest);
		    loadRrpDatastoreMappings(dest);
		    loadSubnetMappings(dest);
		}
	}

	/**
	 * Each key of the network map is a catalog network href, resolved through the cache and stored
	 * with its destination entry in policyMappings' network mapping.
	 */
	private void loadNetworkMappings(PolicySpec.Subpolicy.Destination dest)
	{
		Map<String, PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork> map = null;
		PolicySpec.Subpolicy.Destination.mapVirtualNetwork mapNetworks = dest.getmapVirtualNetwork();
		if (mapNetworks != null) {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NETWORK_MAPPINGS));
			map = mapNetworks.getVirtualNetworkmappings();
		}

		if (map != null) {
			PolicyMappings.Network network = policyMappings.getNetwork();
			for (Map.Entry<String, PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork> entry : map.entrySet()) {
				Catalog.Network catalogNetwork = cache.getCatalogObject(entry.getKey(), Catalog.Network.class);
				network.addNetwork(new Network(catalogNetwork), entry.getValue());
			}
		}
	}

	private void loadSubnetMappings(PolicySpec.Subpolicy.Destination dest)
	{
		// Defaults to true and is written into policyMappings even when the destination has no
		// subnet map, so the VM targets built later see system-defined subnets unless the policy
		// says otherwise.
		boolean systemDefined = true;
		Map<String, PolicySpec.Subpolicy.Destination.DestinationSubnet> map = null;
		PolicySpec.Subpolicy.Destination.mapSubnet mapSubnets = dest.getmapSubnet();
		if (mapSubnets != null) {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_SUBNET_MAPPINGS));
			map = mapSubnets.getSubnetmappings();
			systemDefined = mapSubnets.isSystemDefined();
		}

		policyMappings.getSubnet().setSystemDefinedSubnet(systemDefined);

		if (map != null) {
			PolicyMappings.Subnet subnet = policyMappings.getSubnet();
			for (Map.Entry<String, PolicySpec.Subpolicy.Destination.DestinationSubnet> entry : map.entrySet()) {
				// Subnet keys are used as they are to build Subnet objects, with no catalog
				// lookup, unlike network and datastore keys.
				subnet.addSubnet(new Subnet(entry.getKey()), entry.getValue());
			}
		}
	}

	/**
	 * Destination-wide RRP datastore mapping: each key is a datastore href resolved through the
	 * cache, and the datastore's cluster, when it has one, is stored with it for PolicyMappings to
	 * use when loadCatalogDS later asks for RRP targets.
	 */
	private void loadRrpDatastoreMappings(PolicySpec.Subpolicy.Destination dest)
	{
		Map<String, String> map = null;
		PolicySpec.Subpolicy.Destination.mapRRPDatastore rrpMappings = dest.getmapRRPdatastore();
		if (rrpMappings != null)
			map = rrpMappings.getRRPdatastoreMappings();

		if (map != null) {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(
					vnajc.getMessageSource()
							.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DATASTORE_MAPPINGS));
			PolicyMappings.Datastore rrpDatastore = policyMappings.getRrpDatastore();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				Catalog.Datastore catalogDatastore = cache.getCatalogObject(entry.getKey(), Catalog.Datastore.class);
				String nameDatastore = null;
				if ((null != catalogDatastore) && (null != catalogDatastore.getProperties())) {
					nameDatastore = catalogDatastore.getProperties().getName();
				}
				String logMsg = String.format(
						"loadRrpDatastoreMappings() - Loading datastore cluster for RRP datastore (%s) at URI (%s).",
						(null != nameDatastore) ? nameDatastore : "null",
								(null != entry.getKey()) ? entry.getKey() : "null");
				logger.info(logMsg);
				Catalog.DatastoreCluster catalogDatastoreCluster = getDatastoreCluster(catalogDatastore);
				rrpDatastore.addDatastore(catalogDatastore, catalogDatastoreCluster, entry.getValue());
			}
		}
	}

	/**
	 * Per-VM variant called from loadCatalogVM with the RRP map of one destination VM; entries are
	 * recorded under that VM's source URI rather than destination-wide.
	 */
	private void loadRrpDatastoreMappings(String vmUri, Map<String, String> map)
	{
		PolicyMappings.Datastore rrpDatastore = policyMappings.getRrpDatastore();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			Catalog.Datastore catalogDatastore = cache.getCatalogObject(entry.getKey(), Catalog.Datastore.class);
			String nameDatastore = null;
			if ((null != catalogDatastore) && (null != catalogDatastore.getProperties())) {
				nameDatastore = catalogDatastore.getProperties().getName();
			}
			String logMsg = String.format(
					"loadRrpDatastoreMappings2() - Loading datastore cluster for RRP datastore (%s) at URI (%s).",
					(null != nameDatastore) ? nameDatastore : "null",
							(null != entry.getKey()) ? entry.getKey() : "null");
			logger.info(logMsg);
			Catalog.DatastoreCluster catalogDatastoreCluster = getDatastoreCluster(catalogDatastore);
			rrpDatastore.addDatastore(vmUri, catalogDatastore, catalogDatastoreCluster, entry.getValue());
		}
	}

	/**
	 * Shared failure path for a source that could not be loaded: without continue-on-error the job
	 * stops with a RecoveryJobException; otherwise the task is marked PARTIAL and the caller moves
	 * on to the next source.
	 */
	private void handleSourceLoadFailure()
	{
		if (!vnajc.isContinueOnError()) {
			throw new RecoveryJobException();
		}
		vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
	}

	/**
	 * Enumerates the policy sources, loads them from the catalog and stores them
	 * in the job context. This also loads the snapshot copies of each source.
	 */
	public void loadSources()
	{
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ENUMERATING_SOURCES));

		// A missing site gives a null siteId, which turns off the site filter below.
		Site site = vnajc.getSite();
		String siteId = site != null ? site.getId() : null;

		SourceEnumertator se = newSourceEnumertator(siteId);
		// Each enumerated source carries its policy source and an optional vApp href passed on to
		// loadSource.
		List<SourceEnumertator.Source> enumSources = se.enumSources(getPolicySources());

		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_SOURCES));

		// An indexed loop because the index becomes each source's order.
		for (int i = 0; i < enumSources.size(); i++) {
			SourceEnumertator.Source enumSource = enumSources.get(i);
			PolicySpecTypes.Source policySource = enumSource.getPolicySource();
			PolicySpecTypes.Version policyVersion = policySource.getVersion();
			String href;
			// The version href is chosen by precedence: no version gives null; a non-empty site id
			// adds a site filter and ignores the copy priority; otherwise a non-empty latest-copy
			// priority adds a copy filter; else the plain version href is used. Example: site "s1"
			// with priority "vault" yields only the site filter.
			PolicySpecTypes.Copy copy = policyVersion != null ? policyVersion.getCopy() : null;
			if (policyVersion == null) {
				href = null;
			} else if (siteId != null && !siteId.isEmpty()) {
				href = Util.addSiteFilter(policyVersion.getHref(), siteId);
			} else if (copy != null && copy.getlatestcopyPriority() != null
					&& !copy.getlatestcopyPriority().isEmpty()) {
				href = Util.addIbmCopyFilter(policyVersion.getHref(), copy.getlatestcopyPriority());
			} else {
				href = policyVersion.getHref();
			}

			// The source query parameters are appended whichever branch chose the href.
			href = Util.addQueryParameters(href, vnajc.getSourceQueryParameters());

			if (href != null && policyVersion != null) {
				LogUtil.jobLog(logger, "Using URI (" + href + ") for policy version (" + policyVersion.getHref() + ").");
			}

			VMwareNetAppJobContext.Source source;
			// LoadSourceException is handled without a message of its own; RecoveryJobException
			// and any other exception first log the source's metadata name, or its href when it
			// has no name. All three clear source and call handleSourceLoadFailure, so one bad
			// source either stops the job or marks it partial.
			try {
				source = loadSource(href, policySource, enumSource.getvAppHref());
			} catch (LoadSourceException e) {
				source = null;
				handleSourceLoadFailure();
			} catch (RecoveryJobException e) {
				String sourceName = policySource.getMetadata() != null && policySource.getMetadata().getName() != null ? policySource.getMetadata().getName() : policySource.getHref();
				LogUtil.jobLogError(logger, vnajc.getBaseMessageSource().getMessage(XSBEnv.getLogLocale(), com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages.ERROR_FAILED_TO_LOAD_SOURCE, new Object[] { sourceName }));
				source = null;
				handleSourceLoadFailure();
			} catch (Exception e) {
				String sourceName = policySource.getMetadata() != null && policySource.getMetadata().getName() != null ? policySource.getMetadata().getName() : policySource.getHref();
				LogUtil.jobLogError(logger, vnajc.getBaseMessageSource().getMessage(XSBEnv.getLogLocale(), com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages.ERROR_FAILED_TO_LOAD_SOURCE, new Object[] { sourceName }));
				e.printStackTrace();
				source = null;
				handleSourceLoadFailure();
			}

			// A null source, from a tolerated failure, a folder or an unlisted resource type, is
			// skipped with no further message.
			if (source != null) {
				source.setOrder(i);
				// Called before copies are loaded and outside the try, so a vCenter mismatch
				// between sources stops the job even when continue-on-error is set.
				verifySource(source);
				// The primary source and each of its secondary sources must all get copies, using
				// the same policy copy selector; the loop stops at the first one that fails.
				List<VMwareNetAppJobContext.Source> secondarySources = new ArrayList<>();
				secondarySources.add(source);
				secondarySources.addAll(source.getSecondarySources(vnajc));
				boolean isLoadCopyFailed = false;
				for (VMwareNetAppJobContext.Source secondarySource : secondarySources) {
					if (!loadCopy(secondarySource, site, copy)) {
						isLoadCopyFailed = true;
						break;
					}
				}
				if (isLoadCopyFailed) {
					String logMsg = String.format(
							"Failed to load snapshot copy for source (%s) with uri (%s) from site (%s) copy uri (%s).",
							(null!= source.getName()) ? source.getName() : "",
									(null!= source.getUri()) ? source.getUri() : "",
											(null != site && null!= site.getName()) ? site.getName() : "",
													(null!= source.getCopiesUri()) ? source.getCopiesUri() : "");
					// Without continue-on-error a missing copy ends the job; with it, the source
					// is removed from the context, the task is marked PARTIAL and neither it nor
					// its secondaries are kept.
					if (!vnajc.isContinueOnError()) {
						LogUtil.jobLogError(logger, logMsg);
						throw new RecoveryJobException();
					}
					LogUtil.jobLogWarn(logger, logMsg);
					source.remove(null, vnajc);
					vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
				} else {
					// sources holds primary sources only; allSources also holds their secondaries,
					// which loadRecoveryPoints and getCatalogCopies iterate.
					sources.add(source);
					allSources.addAll(secondarySources);
				}
			}
		}

		// Reached when every source failed or none was enumerated.
		if (sources.isEmpty()) {
			LogUtil.jobLogError(logger, vnajc.getBaseMessageSource().getMessage(XSBEnv.getLogLocale(), com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages.ERROR_NO_ITEMS_RECOVERABLE));
			throw new VMwareNetAppJobException(RecoveryJobException.Reason.NO_SOURCES);
		}
	}

	/**
	 * Creates a new SourceEnumertator.
	 *
	 * @param siteId the site ID.
	 *
	 * @return the new SourceEnumertator.
	 */
	protected SourceEnumertator newSourceEnumertator(String siteId)
	{
		// Overridable factory; this class builds the enumerator over the same cache and site id.
		return new VMwareNetAppSourceEnumertator(cache, siteId);
	}

	/**
	 * Gets the policy list of sources.
	 *
	 * @return the policy list of sources.
	 */
	protected List<PolicySpecTypes.Source> getPolicySources()
	{
		return vnajc.getPolicy().getSource();
	}

	/**
	 * Loads a source from the catalog and creates an entry in the
	 * VMwareNetAppJobContext.
	 *
	 * @param href the source href.
	 * @param policySource the policy source to load.
	 * @param vAppHref the source vApp resource href if the source is
	 *                 from a vApp.
	 *
	 * @return the loaded source.
	 */
	protected VMwareNetAppJobContext.Source loadSource(String href, PolicySpecTypes.Source policySource, String vAppHref)
	{
		// Dispatches on the resource type ignoring case. Each branch registers what it loaded in
		// the context and returns the context entry; a folder or any unlisted type returns null.
		String type = policySource.getResourceType();
		String sourceHref = policySource.getHref();

		VMwareNetAppJobContext.Source source = null;

		if ("vm".equalsIgnoreCase(type)) {
			VM vm = loadCatalogVM(href, sourceHref, vAppHref);
			source = vnajc.addVM(vm);
			if (null != vm) {
				String logMsg = String.format(
						"%s: Loaded source VM (%s) with UUID (%s) and Instance ID (%s).",
						(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
								(null != vm.getName()) ? vm.getName() : "",
										(null != vm.getUuid()) ? vm.getUuid() : "",
												(null != vm.getInsatnceUuid()) ? vm.getInsatnceUuid() : "");
				LogUtil.jobLog(logger, logMsg);
				logMsg = String.format(
						"Loaded source VM (%s) with UUID (%s) and Instance ID (%s) from URI (%s).",
						(null != vm.getName()) ? vm.getName() : "null",
								(null != vm.getUuid()) ? vm.getUuid() : "null",
										(null != vm.getInsatnceUuid()) ? vm.getInsatnceUuid() : "null",
												(null != href) ? href : "null");
				logger.info(logMsg);
			}
		} else if ("datastore".equalsIgnoreCase(type)) {
			Datastore ds = loadCatalogDS(new CatalogObjectInfo(href), sourceHref, null);
			source = vnajc.addDatastore(ds);
			if (null != ds) {
				String logMsg = String.format("%s: Loaded source datastore (%s).",
						(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
								(null != ds.getName()) ? ds.getName() : "");
				LogUtil.jobLog(logger, logMsg);
				logMsg = String.format(
						"Loaded source datastore (%s) from URI (%s).",
						(null != ds.getName()) ? ds.getName() : "null",
								(null != href) ? href : "null");
				logger.info(logMsg);
			}
		} else if ("vdisk".equalsIgnoreCase(type)) {
			VmDisk vmdk = loadCatalogVD(href, sourceHref);
			String uuid = null;
			// A vVol-backed disk comes back as a RawVolume and is registered as one; only a Vmdk
			// supplies a UUID for the log lines.
			if (vmdk instanceof Vmdk) {
				source = vnajc.addVmdk((Vmdk)vmdk);
				uuid = ((Vmdk)vmdk).getUuid();
			} else {
				source = vnajc.addRawVolume((RawVolume)vmdk);
			}
			if (null != vmdk) {
				String logMsg = String.format("%s: Loaded source vDisk (%s) with UUID (%s).",
						(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
								(null != vmdk.getName()) ? vmdk.getName() : "",
										(null != uuid) ? uuid : "");
				LogUtil.jobLog(logger, logMsg);
				logMsg = String.format(
						"Loaded source vDisk (%s) with UUID (%s) from URI (%s).",
						(null != vmdk.getName()) ? vmdk.getName() : "null",
								(null != uuid) ? uuid : "null",
										(null != href) ? href : "null");
				logger.info(logMsg);
			}
		} else if ("vapp".equalsIgnoreCase(type)) {
			VApp vapp = loadCatalogVApp(href, sourceHref, vAppHref);
			source = vnajc.addVApp(vapp);
			if (null != vapp) {
				String logMsg = String.format("%s: Loaded source vApp (%s).",
						(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
								(null != vapp.getName()) ? vapp.getName() : "");
				LogUtil.jobLog(logger, logMsg);
				logMsg = String.format(
						"Loaded source vApp (%s) from URI (%s).",
						(null != vapp.getName()) ? vapp.getName() : "null",
								(null != href) ? href : "null");
				logger.info(logMsg);
			}

		} else if ("folder".equalsIgnoreCase(type)) {
			// folder sources are not loaded
		} else if ("volume".equalsIgnoreCase(type) || "lun".equalsIgnoreCase(type) || "filesystem".equalsIgnoreCase(type)) {
			// volume, LUN or file system source
			RawVolume vol = loadCatalogVolume(href, sourceHref);
			// vol is null when the destination vDisk mapping names no target VM, in which case
			// loadCatalogVolume has only logged an error.
			source = vnajc.addRawVolume(vol);
			if (null != vol) {
				String logMsg = String.format("%s: Loaded source volume (%s).",
						(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
								(null != vol.getName()) ? vol.getName() : "");
				LogUtil.jobLog(logger, logMsg);
				logMsg = String.format(
						"Loaded source volume (%s) from URI (%s).",
						(null != vol.getName()) ? vol.getName() : "null",
								(null != href) ? href : "null");
				logger.info(logMsg);
			}
		}
		return source;
	}

	/**
	 * Load snapshot copy from site and copyUri.
	 *
	 * @return true if load successful, false otherwise.
	 */
	private boolean loadCopy(VMwareNetAppJobContext.Source source, Site site, PolicySpecTypes.Copy copy)
	{

		// Picks the catalog copies a source may be restored from and records their self links in
		// the source and in catalogCopies. Cases by precedence: an explicit copy href; a copy
		// selector with a copies URI, filtered by latest-copy priority; a site with a copies URI,
		// filtered by site; a copies URI alone. Returns false only when a searching branch finds
		// nothing; when no case applies it returns true and sets no copy URIs.
		boolean ret = true;
		String warnMsg = "";
		List<Catalog.Copy> catalogCopyList = new ArrayList<>();
		String copiesUri = source.getCopiesUri();
		// The explicit copy is taken as it is, with no subpolicy-type check, and ret stays true.
		if (copy != null && copy.getHref() != null) {
			catalogCopyList.add(cache.getCatalogObject(copy.getHref(), Catalog.Copy.class));
		} else if (copy != null && copiesUri != null) {
			Catalog.Copies catalogCopies = cache.getCatalogObject(copiesUri, Catalog.Copies.class);
			if ((null == catalogCopies.getCopies()) || (catalogCopies.getCopies().isEmpty())) {
				warnMsg = String.format(
						"No snapshot copies found for URL=(%s).",
						(null != copiesUri) ? copiesUri : "null");
				logger.info(warnMsg);
			}
			// A null copies list is iterated as empty, so it falls through to the empty-result
			// error below.
			for (Catalog.Copy catalogCopy : (null != catalogCopies.getCopies()) ? catalogCopies.getCopies() : new ArrayList<Catalog.Copy>()) {
				// The priority picks subpolicy types: "primary" accepts SNAPSHOT, SAFEGUARD,
				// VMCOPY and OFFLOAD; "vault" accepts VAULT; "mirror" accepts MIRROR and
				// REPLICATION. Catalog order is kept; for example "vault" over [SNAPSHOT a, VAULT
				// b] keeps only b.
				if ("primary".equalsIgnoreCase(copy.getlatestcopyPriority())
						&& ("SNAPSHOT".equalsIgnoreCase(catalogCopy.getSubPolicyType())
						|| "SAFEGUARD".equalsIgnoreCase(catalogCopy.getSubPolicyType()))) {
					catalogCopyList.add(catalogCopy);
				}
				if ("primary".equalsIgnoreCase(copy.getlatestcopyPriority())
						&& "VMCOPY".equalsIgnoreCase(catalogCopy.getSubPolicyType())){
					catalogCopyList.add(catalogCopy);
				}
				if ("primary".equalsIgnoreCase(copy.getlatestcopyPriority())
						&& "OFFLOAD".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					warnMsg = String.format("Primary Snapshot copy (%s) is offloaded.",
							(null != catalogCopy.getId()) ? catalogCopy.getId() : "null");
					LogUtil.jobLog(logger, warnMsg);
					catalogCopyList.add(catalogCopy);
				}
				if ("vault".equalsIgnoreCase(copy.getlatestcopyPriority())
						&& "VAULT".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					catalogCopyList.add(catalogCopy);

				}
				if ("mirror".equalsIgnoreCase(copy.getlatestcopyPriority())
						&& "MIRROR".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					catalogCopyList.add(catalogCopy);
				}
				if ("mirror".equalsIgnoreCase(copy.getlatestcopyPriority())
						&& "REPLICATION".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					catalogCopyList.add(catalogCopy);
				}

			}

			if (catalogCopyList.isEmpty()) {
				// Posts an error naming the priority, the source and the copies version, then
				// returns false so loadSources drops the source or stops the job.
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADCATALODATA_NO_COPY_TYPE, copy.getlatestcopyPriority(), source.getName(), catalogCopies.getLinks().getVersion());
				ret = false;
			}

		} else if (site != null && copiesUri != null) {
			String copiesUriSite = Util.addSiteFilter(copiesUri, site.getId());

			Catalog.Copies catalogCopies = cache.getCatalogObject(copiesUriSite, Catalog.Copies.class);
			List<Catalog.Copy> primaryCatalogCopyList = new ArrayList<>();
			List<Catalog.Copy> offloadCatalogCopyList = new ArrayList<>();
			List<Catalog.Copy> vaultCatalogCopyList = new ArrayList<>();
			List<Catalog.Copy> mirrorCatalogCopyList = new ArrayList<>();
			if ((null == catalogCopies.getCopies()) || (catalogCopies.getCopies().isEmpty())) {
				warnMsg = String.format(
						"No snapshot copies found for site=(%s), URL=(%s).",
						(null != site.getName()) ? site.getName() : "null",
								(null != copiesUriSite) ? copiesUriSite : "null");
				logger.info(warnMsg);
			}
			for (Catalog.Copy catalogCopy : (null != catalogCopies.getCopies()) ? catalogCopies.getCopies() : new ArrayList<Catalog.Copy>()) {

				if ("SNAPSHOT".equalsIgnoreCase(catalogCopy.getSubPolicyType())
						|| "SAFEGUARD".equalsIgnoreCase(catalogCopy.getSubPolicyType())){
					primaryCatalogCopyList.add(catalogCopy);
				}
				if ("VMCOPY".equalsIgnoreCase(catalogCopy.getSubPolicyType())){
					primaryCatalogCopyList.add(catalogCopy);
				}
				if ("OFFLOAD".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					warnMsg = String.format("Snapshot copy (%s) is offloaded.",
							(null != catalogCopy.getId()) ? catalogCopy.getId() : "null");
					LogUtil.jobLog(logger, warnMsg);
					offloadCatalogCopyList.add(catalogCopy);
				}
				if ("VAULT".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					vaultCatalogCopyList.add(catalogCopy);
				}
				if ("MIRROR".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					mirrorCatalogCopyList.add(catalogCopy);
				}
				if ("REPLICATION".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					mirrorCatalogCopyList.add(catalogCopy);
				}

			}
			// This grouping becomes the source's copy URI order, which getCatalogCopies follows
			// when it collects copies for a snapshot.
			catalogCopyList.addAll(vaultCatalogCopyList);
			catalogCopyList.addAll(mirrorCatalogCopyList);
			catalogCopyList.addAll(offloadCatalogCopyList);
			catalogCopyList.addAll(primaryCatalogCopyList);

			if (catalogCopyList.isEmpty()) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADCATALODATA_NO_COPY_SITE, site.getName(), source.getName(), catalogCopies.getLinks().getVersion());
				ret = false;
			}
		} else if (copiesUri != null) {
			Catalog.Copies catalogCopies = cache.getCatalogObject(copiesUri, Catalog.Copies.class);
			if ((null == catalogCopies.getCopies()) || (catalogCopies.getCopies().isEmpty())) {
				warnMsg = String.format(
						"No snapshot copies found for URL=(%s).",
						(null != copiesUri) ? copiesUri : "null");
				logger.info(warnMsg);
			}
			for (Catalog.Copy catalogCopy : (null != catalogCopies.getCopies()) ? catalogCopies.getCopies() : new ArrayList<Catalog.Copy>()) {
				if ("SNAPSHOT".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					catalogCopyList.add(catalogCopy);
					break;
				}
				if ("OFFLOAD".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
					warnMsg = String.format("Snapshot copy (%s) is offloaded.",
							(null != catalogCopy.getId()) ? catalogCopy.getId() : "null");
					LogUtil.jobLog(logger, warnMsg);
					catalogCopyList.add(catalogCopy);
					break;
				}
			}
			if (catalogCopyList.isEmpty()) {
				// The error names the priority as "primary", the only kind this branch looks for.
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADCATALODATA_NO_COPY_TYPE, "primary", source.getName(), catalogCopies.getLinks().getVersion());
				ret = false;
			}
		}
		// The chosen copies are indexed by self link. Here catalogCopies is the field, since the
		// branch-local variables of that name are out of scope; getCatalogCopies resolves source
		// copy URIs through it.
		if (!catalogCopyList.isEmpty()) {
			List<String> copyUris = new ArrayList<>(catalogCopyList.size());
			for (Catalog.Copy catalogCopy : catalogCopyList) {
				String copyHref = catalogCopy.getLinks().getSelf();
				copyUris.add(copyHref);
				catalogCopies.put(copyHref, catalogCopy);
			}
			source.setCopyUris(copyUris);
		}
		return ret;
	}

	/**
	 * Loads a target VM from the catalog and creates a VM instance.
	 *
	 * @param href the target VM href.
	 *
	 * @return the VM instance.
	 */
	protected VM loadTargetVM(String href)
	{
		// Loads a target VM without adding datastore keys to its host's entry.
		return loadTargetVM(href, null);
	}

	/**
	 * Loads a target VM from the catalog and creates a VM instance.
	 *
	 * @param href the target VM href.
	 * @param datastoreUris the datastore URIs to associate with the VM's host.
	 *
	 * @return the VM instance.
	 */
	public VM loadTargetVM(String href, List<CatalogObjectInfo> datastoreUris)
	{
		// Loads a VM that recovery will act on, records its host's datastore keys, wraps it with
		// its datacenter and adds it to dependents; it does not add the VM to the context, which
		// the callers in loadVMs do.
		Catalog.TargetVM targetVM = cache.getCatalogObject(href, Catalog.TargetVM.class);
		Catalog.Datacenter datacenter = null;
		String logMsg = "";
		// When the self link contains "time=0" in any case, the VM is read again from the live
		// inventory href built from its vSphere id and config UUID, and the log records that href
		// instead of the given one.
		if (targetVM.getLinks().getSelf().toLowerCase().contains("time=0")) {
			String liveHref = "http://localhost:8082/api/vsphere/" + targetVM.getVsphereId() + "/vm/" + targetVM.getConfig().getUuid();
			targetVM = cache.getCatalogObject(liveHref, Catalog.TargetVM.class);
			if (null != targetVM) {
				logMsg = String.format(
						"Loaded live VM (%s) with UUID (%s) and Instance ID (%s) from URI (%s).",
						((null != targetVM.getConfig()) && (null != targetVM.getConfig().getName())) ? targetVM.getConfig().getName() : "null",
								((null != targetVM.getConfig()) && (null != targetVM.getConfig().getUuid())) ? targetVM.getConfig().getUuid() : "null",
										((null != targetVM.getConfig()) && (null != targetVM.getConfig().getInstanceUuid())) ? targetVM.getConfig().getInstanceUuid() : "null",
												(null != liveHref) ? liveHref : "null");
				logger.info(logMsg);
			}
		} else {
			if (null != targetVM) {
				logMsg = String.format(
						"Loaded VM (%s) with UUID (%s) and Instance ID (%s) from URI (%s).",
						((null != targetVM.getConfig()) && (null != targetVM.getConfig().getName())) ? targetVM.getConfig().getName() : "null",
								((null != targetVM.getConfig()) && (null != targetVM.getConfig().getUuid())) ? targetVM.getConfig().getUuid() : "null",
										((null != targetVM.getConfig()) && (null != targetVM.getConfig().getInstanceUuid())) ? targetVM.getConfig().getInstanceUuid() : "null",
												(null != href) ? href : "null");
				logger.info(logMsg);
			}
		}
		try {
			// The datacenter is optional: any lookup failure leaves it null and the VM is built
			// anyway.
			datacenter = cache.getCatalogObject(targetVM.getLinks().getDatacenter(), Catalog.Datacenter.class);
		} catch (Exception e) {
			// Can be null
		}

		// Called with the VM as finally read, so its current host decides the key.
		addTargetHostKeyDatastoreUris(targetVM, datastoreUris);

		VM vm = new VM(targetVM, datacenter);
		dependents.add(vm);

		return vm;
	}

	/**
	 * Records, under the VM's host name, the key URIs of the given datastores;
	 * setDatastoreHostByTarget reads this map. Entries accumulate: a VM on h1 with d1 and d2, then
	 * another on h1 with d3, leave h1 mapped to {d1, d2, d3}. A host gets an empty set when
	 * datastoreUris is null, and a VM without a resolvable host name adds nothing.
	 */
	protected void addTargetHostKeyDatastoreUris(Catalog.TargetVM targetVM, List<CatalogObjectInfo> datastoreUris)
	{
		String hostKey = getVmHostKey(targetVM);
		if (hostKey != null && !hostKey.isEmpty()) {
			Set<String> hostDatastoreUris = targetHostKeyDatastoreUris.get(hostKey);
			if (hostDatastoreUris == null) {
				hostDatastoreUris = new HashSet<String>();
				targetHostKeyDatastoreUris.put(hostKey, hostDatastoreUris);
			}
			if (hostDatastoreUris != null && datastoreUris != null) {
				for (CatalogObjectInfo datastoreUri : datastoreUris) {
					hostDatastoreUris.add(datastoreUri.getKeyUri());
				}
			}
		}
	}

	/**
	 * Same accumulation as addTargetHostKeyDatastoreUris, but into the source-side map.
	 */
	protected void addSourceHostKeyDatastoreUris(Catalog.TargetVM targetVM, List<CatalogObjectInfo> datastoreUris)
	{
		String hostKey = getVmHostKey(targetVM);
		if (hostKey != null && !hostKey.isEmpty()) {
			Set<String> hostDatastoreUris = sourceHostKeyDatastoreUris.get(hostKey);
			if (hostDatastoreUris == null) {
				hostDatastoreUris = new HashSet<String>();
				sourceHostKeyDatastoreUris.put(hostKey, hostDatastoreUris);
			}
			if (hostDatastoreUris != null && datastoreUris != null) {
				for (CatalogObjectInfo datastoreUri : datastoreUris) {
					hostDatastoreUris.add(datastoreUri.getKeyUri());
				}
			}
		}
	}

	/**
	 * The key is the host's catalog name, not its URI, matching the EsxHost.getName() lookup in
	 * setDatastoreHostByTarget. Returns null when the host or its name is missing.
	 */
	private String getVmHostKey(Catalog.TargetVM targetVM)
	{
		String hostHref = targetVM.getLinks().getHost();
		Catalog.Host host = cache.getCatalogObject(hostHref, Catalog.Host.class);
		if (host != null && host.getName() != null) {
			return host.getName();
		}
		return null;
	}

	/**
	 * True when a datastore whose name appears in the VM's path name has type NFS; with no path
	 * name, true only when the VM has exactly one datastore and it is NFS. Example: path "[ds1]
	 * vm/vm.vmx" with ds1 of type NFS gives true. Any exception on the way yields false.
	 */
	protected boolean isTargetVMOnNFSDS(Catalog.TargetVM targetVM)
	{
		boolean bResult = false;
		if (null != targetVM) {
			Catalog.TargetVMDatastores catalogDSs = null;
			try {
				String vmPathName = targetVM.getConfig().getFiles().getVmPathName();
				catalogDSs = cache.getCatalogObject(targetVM.getLinks().getDatastores(),
						Catalog.TargetVMDatastores.class);
				if (null != catalogDSs) {
					if (null != vmPathName) {
						for (Catalog.TargetDatastore ds : catalogDSs.getDatastores()) {
							if ((vmPathName.contains(ds.getName())) && (ds.getType().equalsIgnoreCase("NFS"))) {
								bResult = true;
							}
						}
					} else if (catalogDSs.getDatastores().size() == 1) {
						Catalog.TargetDatastore ds = catalogDSs.getDatastores().get(0);
						if (ds.getType().equalsIgnoreCase("NFS")) {
							bResult = true;
						}
					}
				}
			} catch (Exception e) {
				//can be null
			}
		}
		return bResult;
	}

	/**
	 * Only warns in the job log when the scan reports threats; loading continues either way.
	 */
	private void checkThreat(Catalog.SecurityScanInfo scanInfo, String resType, String name)
	{
		if (scanInfo != null && scanInfo.isThreatsDetected()) {
			String msg = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.WARN_THREATS_DETECTED,
					new Object[] { resType, name});
			LogUtil.jobLogWarn(logger, msg);
		}
	}

	private void checkThreat(Catalog.VM vm)
	{
		Catalog.SecurityScanInfo scanInfo = vm.getSecurityScanInfo();
		checkThreat(scanInfo, "vm", vm.getProperties().getName());
	}

	/**
	 * Loads a VM from the catalog and creates a vm instance.
	 *
	 * @param href the VM href.
	 * @param sourceHref the catalog VM href.
	 * @param vAppHref the catalog VApp href.
	 *
	 * @return the vm instance.
	 */
	private VM loadCatalogVM(String href, String sourceHref, String vAppHref)
	{
		// Reads the source VM and, through its links, its datastore, vDisk, snapshot and vNIC
		// versions before building the VM and its target.
		Catalog.VM catalogVM = cache.getCatalogObject(href, Catalog.VM.class);

		checkThreat(catalogVM);

		Catalog.DatastoreVersions catalogDSs =
				cache.getCatalogObject(catalogVM.getLinks().getDatastores(), Catalog.DatastoreVersions.class);
		Catalog.VDiskVersions catalogVDs =
				cache.getCatalogObject(catalogVM.getLinks().getVDisks(), Catalog.VDiskVersions.class);
		Catalog.VMSnapshotVersions catalogVMSnaps =
				cache.getCatalogObject(catalogVM.getLinks().getSnapshots(), Catalog.VMSnapshotVersions.class);

		Catalog.VNicVersions catalogVNics =
				cache.getCatalogObject(catalogVM.getLinks().getVNics(), Catalog.VNicVersions.class);

		// Networks seen on the VM's vNICs are registered in the context, keyed by network URI; a
		// network already there is not read again.
		for (Catalog.VNic vnic : catalogVNics.getVNics()) {
			String networkUri = vnic.getLinks().getNetwork();
			if (vnajc.getNetwork(networkUri) == null) {
				Catalog.Network catalogNetwork = cache.getCatalogObject(networkUri, Catalog.Network.class);
				vnajc.addNetwork(new Network(catalogNetwork));
			}
		}

		// Only the first snapshot version is kept; an empty list gives null.
		Catalog.VMSnapshot catalogVMSnap =
				!catalogVMSnaps.getVMSnapshots().isEmpty() ? catalogVMSnaps.getVMSnapshots().get(0) : null;
		// A VM with no cataloged datastores is still loaded; only a warning is logged.
		if ((null == catalogDSs) ||
				(null == catalogDSs.getDatastores()) ||
				(catalogDSs.getDatastores().isEmpty())) {
			String vmName = (null != catalogVM) && (null != catalogVM.getProperties())? catalogVM.getProperties().getName() : "";
			String datasoresLink = (null != catalogVM) && (null != catalogVM.getLinks())? catalogVM.getLinks().getDatastores() : "";
			String warnMsg = String.format("VM (%s) at href (%s) with datastores link (%s) returned no cataloged datastores.",
					(null != vmName) ? vmName : "",
							(null != href) ? href : "",
									(null != datasoresLink) ? datasoresLink : "");
			LogUtil.jobLogWarn(logger, warnMsg);
		}
		VM vm = new VM(sourceHref, catalogVM, vAppHref, catalogDSs, catalogVDs, catalogVMSnap);
		PolicySpec.Subpolicy.Destination.DestinationVM destVM = null;

		// The per-VM destination entry is looked up by the VM's source URI in the first
		// subpolicy's VM map.
		PolicySpec.Subpolicy.Destination dest = vnajc.getPolicy().getSubpolicy().get(0).getDestination();
		if (dest != null) {
			PolicySpec.Subpolicy.Destination.mapVM vmMapping = dest.getmapVM();
			if (vmMapping != null && vmMapping.getVms() != null) {
				destVM = vmMapping.getVms().get(vm.getSourceUri());
			}
		}

		Catalog.ResourcePool catalogRP = null;
		String vmFolderPath = null;
		Map<String, PolicySpec.Subpolicy.Destination.DestinationNIC> destNics = null;

		// Per-VM settings come first: folder path, resource pool, RRP datastore map and NIC
		// mappings. The RRP map is loaded into policyMappings here, before this VM's target is
		// built.
		if (destVM != null) {
			if (destVM.getVmFolderPath() != null)
				vmFolderPath = destVM.getVmFolderPath();
			if (destVM.getResourcepool() != null) {
				catalogRP = cache.getCatalogObject(destVM.getResourcepool(), Catalog.ResourcePool.class);
			}
			if (destVM.getmapRRPDatastore() != null) {
				loadRrpDatastoreMappings(vm.getSourceUri(), destVM.getmapRRPDatastore());
			}
			if (destVM.getmapNic() != null) {
				destNics = destVM.getmapNic().getNICmappings();
			}
		}

		// Destination-wide settings fill what the per-VM entry left unset: the folder path, and
		// the resource pool stored under the empty key of mapResourcePool.
		if (dest != null) {
			if (vmFolderPath == null && dest.getVmFolderPath() != null) {
				vmFolderPath = dest.getVmFolderPath();
			}
			if (catalogRP == null && dest.getmapResourcePool() != null
					&& dest.getmapResourcePool().containsKey("")) {
				catalogRP = cache.getCatalogObject(dest.getmapResourcePool().get(""), Catalog.ResourcePool.class);
			}
		}

		// One leading slash is dropped: "/dc1/vms" becomes "dc1/vms".
		if (vmFolderPath != null && vmFolderPath.startsWith("/")) {
			vmFolderPath = vmFolderPath.substring(1);
		}

		// The target combines the per-VM mapping, pool, folder, vNICs and NIC map with the shared
		// network and subnet mappings filled by loadMappings.
		vm.setTarget(new VM.Target(vnajc,vm, destVM, catalogRP, vmFolderPath, catalogVNics, destNics,
				policyMappings.getNetwork(), policyMappings.getSubnet()));

		// In test mode the target is adjusted for the VM after it is built.
		if (vnajc.isTestMode()) {
			vm.getTarget().setTestMode(vm);
		}

		dependents.add(vm);

		return vm;
	}

	private void checkThreat(Catalog.Datastore ds)
	{
		checkThreat(ds.getSecurityScanInfo(), "datastore", ds.getProperties().getName());
	}

	/**
	 * Loads a Datastore from the catalog and creates a Datastore instance.
	 *
	 * @param datastoreUri the Datastore URI info.
	 * @param sourceHref the source datastore href.
	 * @param protectionMethod the protection method of the source, or null.
	 *
	 * @return the Datastore instance.
	 */
	private Datastore loadCatalogDS(CatalogObjectInfo datastoreUri, String sourceHref, VMwareNetAppJobContext.Source.ProtectionMethod protectionMethod)
	{
		// Builds a Datastore with its storage volumes and destination mapping; the lookup and key
		// URIs come from datastoreUri, and sourceHref is null when called from loadDatastores.
		Catalog.Datastore catalogDS = cache.getCatalogObject(datastoreUri.getUri(), Catalog.Datastore.class);

		checkThreat(catalogDS);

		Catalog.Datastore catalogDestDs = null;
		// For CBT-protected sources the datastore must link a destination datastore, otherwise an
		// error is posted and the job stops; that destination then supplies the volumes.
		if (protectionMethod != null) {
			if (protectionMethod == VMwareNetAppJobContext.Source.ProtectionMethod.CBT) {
				String destDsUri = catalogDS.getLinks().getDestinationDatastore();
				if (destDsUri == null) {
					recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADCATALODATA_NO_DEST_DS, catalogDS.getProperties().getName());
					throw new VMwareNetAppJobException();
				}
				catalogDestDs = cache.getCatalogObject(destDsUri, Catalog.Datastore.class);
			}
		}

		// Volumes come from the destination datastore when one was loaded, else from the datastore
		// itself.
		Catalog.Datastore catalogUsedDs = catalogDestDs != null ? catalogDestDs : catalogDS;
		List<Catalog.Volume> catalogVolumes = new ArrayList<Catalog.Volume>();

		// Volumes from every storage link present are merged into one list in this fixed order; an
		// absent link adds nothing.
		if (catalogUsedDs.getLinks().getNetAppVolumes() != null)
		{
			catalogVolumes.addAll(cache.getCatalogObject(
					catalogUsedDs.getLinks().getNetAppVolumes(),
					Catalog.NetAppVolumes.class).getChildren());
		}

		if (catalogUsedDs.getLinks().getIbmVolumes() != null)
		{
			catalogVolumes.addAll(cache.getCatalogObject(
					catalogUsedDs.getLinks().getIbmVolumes(),
					Catalog.IbmVolumes.class).getChildren());
		}

		if (catalogUsedDs.getLinks().getIbm2Volumes() != null)
		{
			catalogVolumes.addAll(cache.getCatalogObject(
					catalogUsedDs.getLinks().getIbm2Volumes(),
					Catalog.Ibm2Volumes.class).getChildren());
		}

		if (catalogUsedDs.getLinks().getEmcVnxLuns() != null)
		{
			catalogVolumes.addAll(cache.getCatalogObject(
					catalogUsedDs.getLinks().getEmcVnxLuns(),
					Catalog.EmcVnxLuns.class).getChildren());
		}

		if (catalogUsedDs.getLinks().getEmcVnxFileSystems() != null)
		{
			catalogVolumes.addAll(cache.getCatalogObject(
					catalogUsedDs.getLinks().getEmcVnxFileSystems(),
					Catalog.EmcVnxFileSystems.class).getChildren());
		}

		if (catalogUsedDs.getLinks().getCloudVolumes() != null) {
			catalogVolumes.addAll(cache.getCatalogObject(
					catalogUsedDs.getLinks().getCloudVolumes(),
					Catalog.CloudVolumes.class).getChildren());
		}

		if (catalogUsedDs.getLinks().getStorageVolumes() != null) {
			catalogVolumes.addAll(cache.getCatalogObject(
					catalogUsedDs.getLinks().getStorageVolumes(),
					Catalog.StorageVolumes.class).getChildren());
		}

		// Built from the original catalog datastore, with the destination passed separately, and
		// with the shared esxHostSet.
		Datastore ds = new Datastore(datastoreUri, sourceHref, catalogDS, null, catalogVolumes, catalogDestDs, esxHostSet);
		if (null != ds) {
			String logMsg = String.format("Loaded datastore (%s) from URI (%s).",
					(null != ds.getName()) ? ds.getName() : "null",
							(null != datastoreUri && null != datastoreUri.getUri()) ? datastoreUri.getUri() : "null");
			logger.info(logMsg);
		}

		PolicySpec.Subpolicy.Destination.DestinationDatastore destDS = null;
		PolicySpec policy = vnajc.getPolicy();
		PolicySpec.Subpolicy.Destination dest = null;
		if (policy != null) {
			dest = policy.getSubpolicy().get(0).getDestination();
		}
		if (dest != null) {
			PolicySpec.Subpolicy.Destination.mapDatastore mapDS = dest.getmapDatastore();
			if (mapDS != null && mapDS.getDatastoremappings() != null) {
				// The destination datastore mapping is keyed by the datastore's source URI.
				destDS = mapDS.getDatastoremappings().get(ds.getSourceUri());
				if (null != destDS) {
					String logMsg = String.format("Loaded destination datastore (%s).",
							(null != destDS.getName()) ? destDS.getName() : "null");
					logger.info(logMsg);
				}
			}
		}

		Map<String, Catalog.LiveDatastore> catalogRrpDS = null;
		String nameDatastore = null;
		if ((null != catalogDS) && (null != catalogDS.getProperties())) {
			nameDatastore  = catalogDS.getProperties().getName();
		}
		String logMsg = String.format(
				"loadCatalogDS() - Loading datastore cluster for datastore (%s) at URI (%s).",
				(null != nameDatastore) ? nameDatastore : "null",
						(null != datastoreUri.getUri()) ? datastoreUri.getUri() : "null");
		logger.info(logMsg);
		// The datastore's cluster, when it has one, is given to the RRP mappings; each resulting
		// href is resolved to a live datastore, and catalogRrpDS stays null when no RRP target
		// applies.
		Catalog.DatastoreCluster catalogDatastoreCluster = getDatastoreCluster(catalogDS);
		Map<String, String> vmRrpDsMap = policyMappings.getRrpDatastore().getTarget(ds, catalogDatastoreCluster);
		if (vmRrpDsMap != null && !vmRrpDsMap.isEmpty()) {
			catalogRrpDS = new HashMap<>();
			for (Map.Entry<String, String> vmRrpDs : vmRrpDsMap.entrySet()) {
				catalogRrpDS.put(
						vmRrpDs.getKey(),
						cache.getCatalogObject(vmRrpDs.getValue(), Catalog.LiveDatastore.class));
			}
		}

		ds.setTarget(new Datastore.Target(ds, destDS, catalogRrpDS));

		dependents.add(ds);

		return ds;
	}

	/**
	 * Returns the first child of the datastore's cluster link, or null when the datastore is not
	 * in a cluster or the cluster list is empty.
	 */
	private Catalog.DatastoreCluster getDatastoreCluster(Catalog.Datastore datastore)
	{
		Catalog.DatastoreCluster datastoreCluster = null;
		// If datastore is in a cluster, get datastore cluster info to find mapping
		if (datastore.isInDatastoreCluster()) {
			String hrefDatastoreCluster = null;
			String nameDatastore = null;

			if ((null != datastore) && (null != datastore.getLinks())) {
				hrefDatastoreCluster = datastore.getLinks().getClusterDatastore();
			}
			if ((null != datastore) && (null != datastore.getProperties())) {
				nameDatastore  = datastore.getProperties().getName();
			}
			String logMsg = String.format(
					"Loading datastore cluster for datastore (%s) from cluster datastore URI (%s).",
					(null != nameDatastore) ? nameDatastore : "null",
							(null != hrefDatastoreCluster) ? hrefDatastoreCluster : "null");
			logger.info(logMsg);
			Catalog.DatastoreClusters datastoreClusters =
					cache.getCatalogObject(hrefDatastoreCluster, Catalog.DatastoreClusters.class);
			if (!datastoreClusters.getChildren().isEmpty()) {
				datastoreCluster = datastoreClusters.getChildren().get(0);
			}
		}
		return datastoreCluster;
	}

	/**
	 * Loads a target VDisk/VMDK from the catalog and creates a vdisk instance.
	 *
	 * @param vdiskUri the target vdisk uri to load from.
	 *
	 * @return the vdisk instance.
	 */
	private VmDisk loadTargetVD(CatalogObjectInfo vdiskUri)
	{
		// Loads a disk referenced by a source. A disk with a vVol id becomes a RawVolume paired
		// with its datastore's matching storage volume; others become a Vmdk tied to their owning
		// VMs. Returns null when the datastore or its storage volumes cannot be read, and
		// loadVDisks then skips the disk.
		String logMsg = "";
		Catalog.VDisk catalogVD = cache.getCatalogObject(vdiskUri.getUri(), Catalog.VDisk.class);
		if ((null != catalogVD) && (null != catalogVD.getProperties()) && (null != vdiskUri)) {
			logMsg = String.format(
					"Loaded target VMDK (%s) catalog entry from URI (%s).",
					(null != catalogVD.getProperties().getName()) ? catalogVD.getProperties().getName() : "",
							(null != vdiskUri.getUri()) ? vdiskUri.getUri() : "");
			logger.info(logMsg);
		}
		String vVolId = catalogVD.getProperties().getvVolId();
		if (vVolId != null && !vVolId.isEmpty()) {
			String dsLink = catalogVD.getLinks().getDatastore();
			// The first vVol disk on a datastore builds that datastore's index and later disks
			// reuse it. A datastore without a storage-volumes link gets no index, so it is read
			// again for the next disk, which also returns null.
			Map<String, Catalog.StorageVolume> dsVVolMap = vVolMap.get(dsLink);
			if (dsVVolMap == null) {
				Catalog.Datastore ds = cache.getCatalogObject(dsLink, Catalog.Datastore.class);
				if (ds == null)
					return null;
				String storageVolumeLinks = ds.getLinks().getStorageVolumes();
				if (storageVolumeLinks != null) {
					Catalog.StorageVolumes volumes = cache.getCatalogObject(ds.getLinks().getStorageVolumes(),
							Catalog.StorageVolumes.class);
					if (volumes == null || volumes.getChildren() == null) {
						return null; // error
					}
					dsVVolMap = new HashMap<>();
					vVolMap.put(dsLink, dsVVolMap);
					for (Catalog.StorageVolume volume : volumes.getChildren()) {
						String vvol_id = volume.getVVolId();
						if (vvol_id != null && !vvol_id.isEmpty()) {
							dsVVolMap.put(vvol_id, volume);
						}
					}
				}
			}
			if (dsVVolMap == null)
				return null;
			// A vVol id missing from the index leaves vol null; the RawVolume is still built and
			// added.
			Catalog.StorageVolume vol = dsVVolMap.get(vVolId);
			RawVolume rawVolume = new RawVolume(vdiskUri.getUri(), catalogVD, vol);

			dependents.add(rawVolume);

			return rawVolume;
		}

		// For a plain disk, its owning VMs are read from its vms link; the first becomes the
		// source VM and every VM's self link is recorded.
		Vmdk vd = new Vmdk(vdiskUri, null, catalogVD, null);

		Catalog.VMVersions catalogVMs =
				cache.getCatalogObject(catalogVD.getLinks().getVMs(), Catalog.VMVersions.class);

		try {
			// An empty or missing VM list throws here, and the catch logs details and fails the
			// job.
			Catalog.VM catalogVm = catalogVMs.getVMs().get(0);
			vd.setSourceVm(catalogVm);
			if ((null != catalogVMs) && (null != catalogVMs.getVMs())) {
				List<String> vmUris = new ArrayList<>();
				for (Catalog.VM vm : catalogVMs.getVMs()) {
					if (null != vm.getLinks()) {
						vmUris.add(vm.getLinks().getSelf());
					}
				}
				vd.setVmUris(vmUris);
			}
			if ((null != catalogVMs) && (null != vd) && (null != catalogVD.getLinks())) {
				logMsg = String.format(
						"Loaded VMs owning target VMDK (%s) from VMDK 'vms' link URI (%s). VMs: ",
						(null != vd.getName()) ? vd.getName() : "",
								(null != catalogVD.getLinks().getVMs()) ? catalogVD.getLinks().getVMs() : "");
				logger.info(logMsg);
				logger.info("--");
				if (null != catalogVMs.getVMs()) {
					for (Catalog.VM logVm : catalogVMs.getVMs()) {
						logMsg = String.format(
								" (%s)",
								((null == logVm.getProperties()) || (null == logVm.getProperties().getName())) ? "" : logVm.getProperties().getName());
						logger.info(logMsg);
					}
				}
				logger.info("--");
			}
		} catch (Exception e) {
			String warnMsg = "";
			String vmdkTxt = "VMDK";
			// Temporary disk URIs are called log backup target VMDKs in the messages.
			if (vdiskUri.isTemporary()) {
				vmdkTxt = "log backup target VMDK";
			}
			String errMsg = String.format(
					"Catalog is missing VM info for %s Name=(%s), UUID=(%s). Check system log for dump of VMDK info.",
					vmdkTxt,
					vd.getName(),
					vd.getUuid());
			LogUtil.jobLogError(logger, errMsg);
			if (null != catalogVMs) {
				warnMsg = String.format(
						"The %s with URI=(%s) contains 'vms' link with URI=(%s) that returns no VM information.",
						vmdkTxt,
						vdiskUri.getUri(),
						catalogVD.getLinks().getVMs());
				LogUtil.jobLogError(logger, warnMsg);
			}
			// The disk and VM catalog entries are dumped as JSON to the system log before failing.
			String catalogVDString = Util.jsonPrettyStringFromObject(catalogVD);
			warnMsg = String.format("Dump load of VMDK catalog info from URL=(%s)\n%s", vdiskUri.getUri(), catalogVDString);
			logger.info(warnMsg);
			if (null != catalogVMs) {
				String catalogVMsString = Util.jsonPrettyStringFromObject(catalogVMs);
				warnMsg = String.format("Dump load of VMDK VMs catalog info from URL=(%s)\n%s", catalogVD.getLinks().getVMs(), catalogVMsString);
				logger.info(warnMsg);
			} else {
				warnMsg = String.format("Dump load of VMDK VMs catalog info from URL=(%s) returned null", catalogVD.getLinks().getVMs());
				logger.info(warnMsg);
			}
			throw new VMwareNetAppJobException(new RuntimeException(errMsg));
		}

		// The target is built without a destination mapping.
		vd.setTarget(new Vmdk.Target(vd, null));

		dependents.add(vd);

		return vd;
	}

	private void checkThreat(Catalog.VDisk disk)
	{
		checkThreat(disk.getSecurityScanInfo(), "vdisk", disk.getProperties().getName());
	}

	/**
	 * Loads a VDisk/VMDK from the catalog and creates a vdisk instance.
	 *
	 * @param href the vdisk href to load from.
	 * @param sourceHref the source vdisk href.
	 *
	 * @return the vdisk instance.
	 */
	private VmDisk loadCatalogVD(String href, String sourceHref)
	{
		// Loads a disk that is itself a policy source. The vVol branch scans its datastore's
		// storage volumes for the disk's vVol id; the other branch builds a Vmdk with its owning
		// VMs and destination mapping.
		String logMsg = "";
		Catalog.VDisk catalogVD = cache.getCatalogObject(href, Catalog.VDisk.class);
		checkThreat(catalogVD);
		Catalog.VMVersions catalogVMs =
				cache.getCatalogObject(catalogVD.getLinks().getVMs(), Catalog.VMVersions.class);
		if ((null != catalogVD) && (null != catalogVD.getProperties()) && (null != href)) {
			logMsg = String.format(
					"Loaded VMDK (%s) catalog entry from URI (%s).",
					(null != catalogVD.getProperties().getName()) ? catalogVD.getProperties().getName() : "",
							(null != href) ? href : "");
			logger.info(logMsg);
		}
		String vVolId = catalogVD.getProperties().getvVolId();
		if (vVolId != null && !vVolId.isEmpty()) {
			Catalog.Datastore ds = cache.getCatalogObject(catalogVD.getLinks().getDatastore(), Catalog.Datastore.class);
			if (ds == null)
				return null;
			RawVolume rawVolume = null;
			String storageVolumeLinks = ds.getLinks().getStorageVolumes();
			if (storageVolumeLinks != null) {
				Catalog.StorageVolumes volumes = cache.getCatalogObject(ds.getLinks().getStorageVolumes(),
						Catalog.StorageVolumes.class);
				if (volumes != null && volumes.getChildren() != null) {
					for (Catalog.StorageVolume volume : volumes.getChildren()) {
						// The first matching storage volume wins. Each owning VM's self link is
						// collected and the host URI is set once per VM, so the last VM's host
						// remains: VMs v1 on h1 and v2 on h2 leave h2.
						if (vVolId.equals(volume.getVVolId())) {
							rawVolume = new RawVolume(sourceHref, catalogVD, volume);

							List<String> vmUris = new ArrayList<String>();
							if (catalogVMs != null) {
								for (Catalog.VM catalogVM : catalogVMs.getVMs()) {
									String vmUri = catalogVM.getLinks().getSelf();
									vmUris.add(vmUri);
									rawVolume.setHostUri(catalogVM.getLinks().getHost());
								}
							}
							rawVolume.setSourceVmUris(vmUris);

							// Target VMs come from the destination vDisk mapping when it names
							// one; otherwise the owning VMs are reused.
							PolicySpec.Subpolicy.Destination.DestinationVDISK destVD = getDestVDisk(sourceHref);
							if (destVD != null && destVD.getTargetVm() != null) {
								List<String> targetVmUris = Arrays.asList(destVD.getTargetVm().getHref());
								rawVolume.setTargetVmUris(targetVmUris);
							} else {
								rawVolume.setTargetVmUris(vmUris);
							}

							dependents.add(rawVolume);
							break;
						}
					}
				}
			}
			// Null when the vVol id matches no storage volume or the datastore has no
			// storage-volumes link.
			return rawVolume;
		}

		Vmdk vd = new Vmdk(sourceHref, catalogVD, catalogVMs);
		if ((null != catalogVMs) && (null != vd) && (null != catalogVD.getLinks())) {
			logMsg = String.format(
					"Loaded VMs owning VMDK (%s) from VMDK 'vms' link URI (%s). VMs: ",
					(null != vd.getName()) ? vd.getName() : "",
							(null != catalogVD.getLinks().getVMs()) ? catalogVD.getLinks().getVMs() : "");
			logger.info(logMsg);
			logger.info("--");
			if (null != catalogVMs.getVMs()) {
				for (Catalog.VM logVm : catalogVMs.getVMs()) {
					logMsg = String.format(
							" (%s)",
							((null == logVm.getProperties()) || (null == logVm.getProperties().getName())) ? "" : logVm.getProperties().getName());
					logger.info(logMsg);
				}
			}
			logger.info("--");
		}

		// A disk reporting isFcm() is refused: the error is logged, then with continue-on-error
		// the task is marked PARTIAL and null returned, otherwise the job stops.
		if (href != null && !href.isEmpty() && vd.isFcm()) {
			LogUtil.jobLogError(logger,
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_IA_VDISK_FCM, new Object[] { vd.getName() }));
			if (vnajc.isContinueOnError()) {
				vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
				return null;
			} else {
				throw new VMwareNetAppJobException();
			}
		}

		// The mapping is keyed by the disk's source URI.
		PolicySpec.Subpolicy.Destination.DestinationVDISK destVD = getDestVDisk(vd.getSourceUri());

		vd.setTarget(new Vmdk.Target(vd, catalogVD, destVD));

		dependents.add(vd);

		return vd;
	}

	/**
	 * Loads a vApp from the catalog and creates a vApp instance.
	 *
	 * @param href the vApp href.
	 * @param sourceHref the source vApp href.
	 * @param vAppHref the parent vApp href.
	 *
	 * @return the vApp instance.
	 */
	private VApp loadCatalogVApp(String href, String sourceHref, String vAppHref)
	{
		// The vApp gets a target with no destination mapping.
		Catalog.VApp catalogVApp = cache.getCatalogObject(href, Catalog.VApp.class);

		VApp vapp = new VApp(sourceHref, catalogVApp, vAppHref);

		vapp.setTarget(new VApp.Target(vapp));

		dependents.add(vapp);

		return vapp;
	}

	/**
	 * Gets the policy destination vDisk mapping for a source URI.
	 *
	 * @param sourceUri the source URI.
	 * @return the destination vDisk mapping, or null.
	 */
	private PolicySpec.Subpolicy.Destination.DestinationVDISK getDestVDisk(String sourceUri)
	{
		// Returns null when there is no policy, no destination, no vDisk map or no entry for the
		// URI; used for disks and raw volumes alike.
		PolicySpec.Subpolicy.Destination.DestinationVDISK destVD = null;

		PolicySpec policy = vnajc.getPolicy();
		PolicySpec.Subpolicy.Destination dest = null;
		if (policy != null) {
			dest = policy.getSubpolicy().get(0).getDestination();
		}
		if (dest != null) {
			PolicySpec.Subpolicy.Destination.mapVDISK mapVD = dest.getmapVDISK();
			if (mapVD != null && mapVD.getVDISKmappings() != null) {
				destVD = mapVD.getVDISKmappings().get(sourceUri);
			}
		}

		return destVD;
	}

	/**
	 * The href is read twice: first as a generic storage object to learn the concrete version
	 * class, then as that class. The volume is loaded only when its destination mapping names a
	 * target VM.
	 */
	private RawVolume loadCatalogVolume(String href, String sourceHref)
	{
		Catalog.StorageObject storageType =
				cache.getCatalogObject(href, Catalog.StorageObject.class);
		Catalog.VolumeVersion catalogVolVer =
				cache.getCatalogObject(href, storageType.getVolumeVersionClass());

		PolicySpec.Subpolicy.Destination.DestinationVDISK dest = getDestVDisk(sourceHref);
		if (dest != null && dest.getTargetVm() != null) {
			RawVolume rawVolume = new RawVolume(catalogVolVer, sourceHref, dest);
			dependents.add(rawVolume);
			return rawVolume;
		} else {
			LogUtil.jobLogError(logger,
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_NO_VOLUME_VM_TARGET, new Object[] { catalogVolVer.getName() }));
		}

		return null;
	}

	/**
	 * Without an explicit target, all sources must share one vCenter URI, compared ignoring case,
	 * and the first source sets it. Example: "vc1" then "VC1" pass, then "vc2" posts an error and
	 * stops the job. A source without a URI is not compared, and while vCenterUri is still null
	 * the next source sets it.
	 */
	private void verifySource(VMwareNetAppJobContext.Source source)
	{
		if (!vnajc.isTargetSpecified()) {
			if (vCenterUri == null) {
				vCenterUri = source.getVCenterUri();
			} else if (source.getVCenterUri() != null && !source.getVCenterUri().equalsIgnoreCase(vCenterUri)) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADCATALODATA_VCENTER_MULTIPLE_DEST);
				throw new VMwareNetAppJobException();
			}
		}
	}

	private void loadVMs()
	{
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_VMS));

		// VM sources only contribute their host name. Other sources have their target VM URIs
		// resolved: VMs already in the context are reused, others loaded and added, and the list
		// is rewritten with each VM's own URI.
		for (VMwareNetAppJobContext.Source source : sources) {
			if (source instanceof VM) {
				getHostOfVm((VM)source);
			} else {
				List<String> updatedVmUris = new ArrayList<String>();
				for (String vmUri : source.getTargetVmUris()) {
					VM vm = vnajc.getVM(vmUri);
					if (vm != null) {
						updatedVmUris.add(vmUri);
					} else {
						vm = loadTargetVM(vmUri, source.getDatastoreUris());
						vnajc.addVM(vm);
						updatedVmUris.add(vm.getUri());
					}
					if (null != vm) {
						String logMsg = String.format(
								"%s: Loaded VM (%s) with UUID (%s) and Instance ID (%s).",
								(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
										(null != vm.getName()) ? vm.getName() : "null",
												(null != vm.getUuid()) ? vm.getUuid() : "null",
														(null != vm.getInsatnceUuid()) ? vm.getInsatnceUuid() : "null");
						LogUtil.jobLog(logger, logMsg);
						getHostOfVm(vm);
					}
				}
				source.setTargetVmUris(updatedVmUris);

				// Source VMs are also loaded, added and marked as sources, but only while revert
				// is still enabled on the context.
				if (!vnajc.isRevertDisabled()) {
					List<String> updatedSourceVmUris = new ArrayList<String>();
					for (String vmUri : source.getSourceVmUris()) {
						VM vm = vnajc.getVM(vmUri);
						if (vm != null) {
							updatedSourceVmUris.add(vmUri);
						} else {
							vm = loadTargetVM(vmUri, source.getDatastoreUris());
							vnajc.addVM(vm);
							updatedSourceVmUris.add(vm.getUri());
						}
						if (null != vm) {
							vm.setSource(true);
							String logMsg = String.format(
									"%s: Loaded source VM (%s) with UUID (%s) and Instance ID (%s).",
									(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
											(null != vm.getName()) ? vm.getName() : "null",
													(null != vm.getUuid()) ? vm.getUuid() : "null",
															(null != vm.getInsatnceUuid()) ? vm.getInsatnceUuid() : "null");
							LogUtil.jobLog(logger, logMsg);
							getHostOfVm(vm);
						}
					}
					source.setSourceVmUris(updatedSourceVmUris);
				}
			}
		}
	}

	/**
	 * Adds the VM's host name to esxHostSet, taking the name on the VM or else the name of the
	 * host read from its URI; lookup failures are ignored and add nothing.
	 */
	private void getHostOfVm(VM vm)
	{
		String hostName = vm.getEsxHostName();
		if (hostName != null) {

			if (!esxHostSet.contains(hostName)) {
				esxHostSet.add(hostName);
			}
		} else {
			String hostUri = vm.getEsxHostUri();
			Catalog.Host host = null;
			if (hostUri != null) {
				try {
					host = cache.getCatalogObject(hostUri, Catalog.Host.class);
				} catch (Exception e) {
					//ignore
				}
			}
			if (host != null) {
				hostName = host.getName();
				if (!esxHostSet.contains(hostName)) {
					esxHostSet.add(hostName);
				}
			}
		}
	}

	/**
	 * For each source's datastore keys, a datastore already registered with that key and
	 * protection method is reused; otherwise it is loaded with no source href and added.
	 */
	private void loadDatastores()
	{
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DATASTORES));

		for (VMwareNetAppJobContext.Source source : sources) {
			for (CatalogObjectInfo datastoreUri : source.getDatastoreUris()) {
				Datastore ds = vnajc.getDatastore(datastoreUri.getKeyUri(), source.getProtectionMethod());
				if (null == ds) {
					ds = loadCatalogDS(datastoreUri, null, source.getProtectionMethod());
					vnajc.addDatastore(ds);
				}
				if (null != ds) {
					String logMsg = String.format(
							"%s: Loaded datastore (%s).",
							(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
									(null != ds.getName()) ? ds.getName() : "null");
					LogUtil.jobLog(logger, logMsg);
				}
			}
		}
	}
	/**
	 * For each source's disk keys, an existing Vmdk or RawVolume is reused; otherwise loadTargetVD
	 * loads it, a null result is skipped and the new disk is registered. A new RawVolume takes its
	 * host from the source VM, or from the first source VM URI when that VM is in the context.
	 */
	private void loadVDisks()
	{
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_VDISKS));

		for (VMwareNetAppJobContext.Source source : sources) {
			for (CatalogObjectInfo vdiskUri : source.getVDiskUris()) {
				String diskId = null;
				VmDisk vmdk = vnajc.getVmdk(vdiskUri.getKeyUri());
				if (null == vmdk) {
					vmdk = vnajc.getRawVolume(vdiskUri.getKeyUri());
					if(vmdk == null)
						vmdk = loadTargetVD(vdiskUri);
					if (vmdk == null)
						continue;
					if (vmdk instanceof Vmdk) {
						vnajc.addVmdk((Vmdk)vmdk);
						diskId = ((Vmdk)vmdk).getUuid();
					} else if (vmdk instanceof RawVolume) {
						if (source instanceof VM) {
							((RawVolume)vmdk).setHostUri(((VM)source).getEsxHostUri());
						} else {
							List<String> srcVmUris = source.getSourceVmUris();
							if (srcVmUris != null && !srcVmUris.isEmpty()) {
								VM srcVm = vnajc.getVM(srcVmUris.get(0));
								// A source VM not in the job keeps the host set when the volume was loaded.
								if (srcVm != null) {
									((RawVolume)vmdk).setHostUri(srcVm.getEsxHostUri());
								}
							}
						}
						vnajc.addRawVolume((RawVolume)vmdk);
						// diskId is set only for newly loaded disks, so the log line shows "null"
						// for reused ones.
						diskId = ((RawVolume)vmdk).getDiskId();
					}
				}
				if (null != vmdk) {
					String logMsg = String.format(
							"%s: Loaded vDisk (%s) with UUID (%s).",
							(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
									(null != vmdk.getName()) ? vmdk.getName() : "null",
											diskId);
					LogUtil.jobLog(logger, logMsg);
				}
			}
		}
	}

	/**
	 * Networks missing from the context are loaded, added, and the source's reference is rewritten
	 * to the network's own URI; networks already present are only logged.
	 */
	private void loadNetworks()
	{
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NETWORKS));

		for (VMwareNetAppJobContext.Source source : sources) {
			for (String networkUri : source.getNetworkUris()) {
				Network network = vnajc.getNetwork(networkUri);
				if (null == network) {
					Catalog.Network catalogNetwork =
							cache.getCatalogObject(networkUri, Catalog.Network.class);
					network = new Network(catalogNetwork);
					vnajc.addNetwork(network);
					source.updateNetworkUri(networkUri, network.getUri());
					if (null != catalogNetwork) {
						String logMsg = String.format(
								"Loaded network (%s) from URI (%s).",
								(null != catalogNetwork.getName()) ? catalogNetwork.getName() : "null",
										(null != networkUri) ? networkUri : "null");
						logger.info(logMsg);
					}
				}
				if (null != network) {
					String logMsg = String.format(
							"%s: Loaded network (%s) with switch UUID (%s).",
							(null != recoveryStepStatusMsgMgr.getStepName())?recoveryStepStatusMsgMgr.getStepName(): "",
									(null != network.getName()) ? network.getName() : "null",
											(null != network.getSwitchUuid()) ? network.getSwitchUuid() : "null");
					LogUtil.jobLog(logger, logMsg);
				}
			}
		}
	}

	/**
	 * Builds one RecoveryPoint per distinct recovery point id among allSources, holding the
	 * snapshots whose volumes the job loaded and the copies matched to them. Temporary recovery
	 * points are built separately and merged at the end; sources with neither a temporary point
	 * nor a copies URI are skipped.
	 */
	private void loadRecoveryPoints()
	{
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_RECOVERY_POINTS));

		List<RecoveryPoint> tempRps = new ArrayList<RecoveryPoint>();
		// Sources whose recovery point URIs share the same recovery point ID are grouped
		// under the first such URI, so they are matched with the same loaded recovery point.
		Map<String, Set<VMwareNetAppJobContext.Source>> sourceMap = new HashMap<String, Set<VMwareNetAppJobContext.Source>>();
		Map<String, String> existRpMap = new HashMap<String, String>();
		for (VMwareNetAppJobContext.Source source : allSources) {
			if (source.isTemporaryRecoveryPoint()) {
				tempRps.add(getTemporaryRecoveryPoint(source));
			} else if (source.getCopiesUri() != null) {
				String rpUri = source.getRecoveryPointUri();
				// The catalog is later read once per group, using the group's first URI.
				String rpId = RecoveryPoint.getRecoveryPointIdFromUri(rpUri);

				if (existRpMap.containsKey(rpId)) {
					rpUri = existRpMap.get(rpId);
				} else {
					existRpMap.put(rpId, rpUri);
				}
				Set<VMwareNetAppJobContext.Source> srcSet = sourceMap.get(rpUri);
				if (srcSet == null) {
					srcSet = new HashSet<VMwareNetAppJobContext.Source>();
					sourceMap.put(rpUri, srcSet);
				}
				srcSet.add(source);
			}
		}

		for (Map.Entry<String, Set<VMwareNetAppJobContext.Source>> entry : sourceMap.entrySet()) {
			String rpUri = entry.getKey();
			Set<VMwareNetAppJobContext.Source> sourceSet = entry.getValue();

			Catalog.RecoveryPoint catalogRP =
					cache.getCatalogObject(rpUri, Catalog.RecoveryPoint.class);
			List<Catalog.Snapshot> catalogSnapshots = new ArrayList<Catalog.Snapshot>();

			// Snapshots from every storage family link present are merged into one list.
			if (catalogRP.getLinks().getNetappSnapshots() != null) {
				catalogSnapshots.addAll(cache.getCatalogObject(
						catalogRP.getLinks().getNetappSnapshots(),
						Catalog.NetappSnapshots.class).getChildren());
			}

			if (catalogRP.getLinks().getIbmFlashCopies() != null) {
				catalogSnapshots.addAll(cache.getCatalogObject(
						catalogRP.getLinks().getIbmFlashCopies(),
						Catalog.IbmFlashCopies.class).getChildren());
			}

			if (catalogRP.getLinks().getEmcVnxSnapshots() != null) {
				catalogSnapshots.addAll(cache.getCatalogObject(
						catalogRP.getLinks().getEmcVnxSnapshots(),
						Catalog.EmcVnxSnapshots.class).getChildren());
			}

			if (catalogRP.getLinks().getIbm2volumeSnapshots() != null) {
				catalogSnapshots.addAll(cache.getCatalogObject(
						catalogRP.getLinks().getIbm2volumeSnapshots(),
						Catalog.IbmSnapshots.class).getChildren());
			}

			if (catalogRP.getLinks().getStorageSnapshots() != null) {
				catalogSnapshots.addAll(cache.getCatalogObject(
						catalogRP.getLinks().getStorageSnapshots(),
						Catalog.StorageSnapshots.class).getChildren());
			}

			List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();

			String logMsg = "";
			Map<String, RecoveryPoint.Snapshot> vvolSnapshotMap = new HashMap<String, RecoveryPoint.Snapshot>();
			for (Catalog.Snapshot catalogSnapshot : catalogSnapshots) {
				String volumeId = catalogSnapshot.getVolumeId();
				logMsg = String.format(
						"Loading info for volume (%s) with id (%s) for snapshot (%s) from %s storage (%s) for recoverypoint (%s).",
						(null != catalogSnapshot.getVolumeName()) ? catalogSnapshot.getVolumeName() : "null",
								(null != volumeId) ? volumeId : "null",
										(null != catalogSnapshot.getName()) ? catalogSnapshot.getName() : "null",
												(null != catalogSnapshot.getStorageType()) ? catalogSnapshot.getStorageType() : "null",
														(null != catalogSnapshot.getStorageId()) ? catalogSnapshot.getStorageId() : "null",
																(null != rpUri) ? rpUri : "null");
				logger.info(logMsg);
				// The lookup key is the recovery point URI, storage id, storage type and volume
				// id.
				Volume volume = vnajc.getVolumeByVolumeId(rpUri, catalogSnapshot.getStorageId(),
						catalogSnapshot.getStorageType(), volumeId);
				if (volume == null) {
					// No loaded volume for this snapshot; skip it.
					logMsg = String.format(
							"Info for volume (%s) with id (%s) for snapshot (%s) from %s storage (%s) for recoverypoint (%s) was not loaded. Perhaps this volume snapshot is not needed.",
							(null != catalogSnapshot.getVolumeName()) ? catalogSnapshot.getVolumeName() : "null",
									(null != volumeId) ? volumeId : "null",
											(null != catalogSnapshot.getName()) ? catalogSnapshot.getName() : "null",
													(null != catalogSnapshot.getStorageType()) ? catalogSnapshot.getStorageType() : "null",
															(null != catalogSnapshot.getStorageId()) ? catalogSnapshot.getStorageId() : "null",
																	(null != rpUri) ? rpUri : "null");
					logger.warn(logMsg);
					continue;
				}

				RecoveryPoint.Snapshot snapshot = new RecoveryPoint.Snapshot(catalogSnapshot, volume);
				// A second catalog snapshot of the same volume on the same storage is dropped; see
				// isExistingSnapshot.
				if (isExistingSnapshot(snapshots, snapshot)) {
					continue;
				}

				// Only copies whose mappings match this snapshot's volume and storage server are
				// returned.
				List<Catalog.Copy> catalogCopyList = getCatalogCopies(rpUri, snapshot, catalogSnapshot);

				logMsg = String.format("Load copies for snapshot (%s) of volume (%s) to be considered first as possible targets for recovery.",
						(null != catalogSnapshot.getName())?catalogSnapshot.getName(): "",
								(null != volume.getName())?volume.getName():"");
				LogUtil.jobLog(logger, logMsg);
				// Two passes so every non-offloaded copy becomes a possible target before any
				// offloaded one; offloaded copies are appended last and flag the context as using
				// an offload snapshot. Example: copies [OFFLOAD a, SNAPSHOT b] give targets [b,
				// a].
				for(Catalog.Copy copyCopy : catalogCopyList)
				{
					if("OFFLOAD".equalsIgnoreCase(copyCopy.getSubPolicyType())) {
						logMsg = String.format("Initially skip offloaded snapshot (%s) copy (%s) for volume (%s).",
								(null != catalogSnapshot.getName())?catalogSnapshot.getName(): "",
										(null != copyCopy.getId())?copyCopy.getId(): "",
												(null != volume.getName())?volume.getName():"");
						logger.info(logMsg);
					} else {
						snapshot.addPossibleTarget(new RecoveryPoint.Snapshot.Target(snapshot,
								catalogSnapshot, copyCopy, vnajc.getMessageSource()));
					}
				}
				for (Catalog.Copy copyCopy : catalogCopyList) {
					if ("OFFLOAD".equalsIgnoreCase(copyCopy.getSubPolicyType())) {
						logMsg = String.format("Adding offloaded snapshot (%s) copy (%s) of volume (%s).",
								(null != catalogSnapshot.getName()) ? catalogSnapshot.getName() : "",
										(null != copyCopy.getId()) ? copyCopy.getId() : "null",
												(null != volume.getName()) ? volume.getName() : "");
						logger.info(logMsg);
						snapshot.addPossibleTarget(new RecoveryPoint.Snapshot.Target(snapshot,
								catalogSnapshot, copyCopy, vnajc.getMessageSource()));
						vnajc.setOffloadSnapshotUsed(true);
					}
				}
				// A snapshot with no matching copy has no target and is dropped.
				if (snapshot.getPossibleTargets().isEmpty()) {
					continue;
				}

				String vVolId = volume.getvVolId();
				// vVol snapshots are held back by vVol id and kept only when a source of this
				// group owns that vVol, directly as a RawVolume or through a disk key registered
				// as a RawVolume; other snapshots are kept at once.
				if (vVolId != null) {
					vvolSnapshotMap.put(vVolId, snapshot);
				} else {
					snapshots.add(snapshot);
					dependents.add(snapshot);
				}
			}

			if (!vvolSnapshotMap.isEmpty()) {
				for (VMwareNetAppJobContext.Source source : sourceSet) {
					if (source instanceof RawVolume) {
						String vVolId = ((RawVolume)source).getVolume().getvVolId();
						if (vVolId != null && vvolSnapshotMap.containsKey(vVolId)) {
							RecoveryPoint.Snapshot snapshot = vvolSnapshotMap.get(vVolId);
							snapshots.add(snapshot);
							dependents.add(snapshot);
						}
					} else {
						List<CatalogObjectInfo> vdiskUris = source.getVDiskUris();
						if (vdiskUris != null) {
							for (CatalogObjectInfo vdiskUri : vdiskUris) {
								RawVolume rawVol = vnajc.getRawVolume(vdiskUri.getKeyUri());
								if (rawVol == null) continue;
								String vVolId = rawVol.getVolume().getvVolId();
								if (vVolId != null && vvolSnapshotMap.containsKey(vVolId)) {
									RecoveryPoint.Snapshot snapshot = vvolSnapshotMap.get(vVolId);
									snapshots.add(snapshot);
									dependents.add(snapshot);
								}
							}
						}
					}
				}
			}

			// Built with the group's first URI and the kept snapshots; the group's sources are
			// then logged under it.
			RecoveryPoint rp = new RecoveryPoint(rpUri, catalogRP, snapshots);
			vnajc.addRecoveryPoint(rp);
			LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RECOVERY_POINT_SOURCES, new Object[] { catalogRP.getId() }));
			for (VMwareNetAppJobContext.Source logSource : sourceSet) {
				String msg = "--name (" + logSource.getName() + ") uri (" + logSource.getUri() + ") ";
				LogUtil.jobLog(logger, msg);
			}
		}

		combineTemporaryRecoveryPoints(tempRps);
	}

	/**
	 * A duplicate has the same volume id, storage id and storage type, and storage server ids that
	 * are not both set and different. Example: null and "s1" count as a duplicate; "s1" and "s2"
	 * do not.
	 */
	private boolean isExistingSnapshot(List<RecoveryPoint.Snapshot> snapshots, RecoveryPoint.Snapshot snapshot)
	{
		for (RecoveryPoint.Snapshot existingSnapshot : snapshots) {
			if (existingSnapshot.getVolumeId().equals(snapshot.getVolumeId()) && existingSnapshot.getStorageId().equals(snapshot.getStorageId()) && existingSnapshot.getStorageType().equals(snapshot.getStorageType())) {
				String existingStorageServerId = existingSnapshot.getStorageServerId();
				String storageServerId = snapshot.getStorageServerId();
				if (!(existingStorageServerId != null && storageServerId != null && !existingStorageServerId.equals(storageServerId)))
					return true;
			}
		}
		return false;
	}

	/**
	 * Builds a recovery point for a temporary source with one snapshot per temporary volume, each
	 * carrying one temporary SNAPSHOT target. Snapshot ids join the recovery point URI, storage id
	 * and storage volume id with slashes; BLOCK becomes VMFS, FILE becomes NFS, other types leave
	 * the type unset.
	 */
	private RecoveryPoint getTemporaryRecoveryPoint(VMwareNetAppJobContext.Source source)
	{
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();

		for (Volume volume : source.getTemporaryVolumes(vnajc)) {
			RecoveryPoint.Snapshot snapshot = new RecoveryPoint.Snapshot(source.getRecoveryPointUri() + "/" + volume.getStorageId() + "/" + volume.getStorageVolumeId());
			snapshot.setName(null);
			snapshot.setVolumeName(volume.getName());
			snapshot.setVolumeId(volume.getStorageVolumeId());
			snapshot.setStorageType(volume.getStorageType());
			snapshot.setStorageVolumeType(volume.getStorageVolumeType());
			snapshot.setStorageId(volume.getStorageId());
			snapshot.setStorageServerId(volume.getStorageServerId());

			switch (volume.getType()) {
			case BLOCK:
				snapshot.setType(RecoveryPoint.Snapshot.Type.VMFS);
				break;
			case FILE:
				snapshot.setType(RecoveryPoint.Snapshot.Type.NFS);
				break;
			default:
				break;
			}

			RecoveryPoint.Snapshot.Target target = new RecoveryPoint.Snapshot.Target();
			target.setName(snapshot.getName());
			target.setVersionId(null);
			target.setVolumeName(snapshot.getVolumeName());
			target.setVolumeId(snapshot.getVolumeId());
			target.setStorageId(snapshot.getStorageId());
			target.setStorageServerId(snapshot.getStorageServerId());
			target.setCopyType(vnajc.getMessageSource(), "SNAPSHOT");
			target.setStorageType(snapshot.getStorageType());
			target.setStorageVolumeType(snapshot.getStorageVolumeType());
			target.setTemporary(true);
			snapshot.addPossibleTarget(target);

			snapshots.add(snapshot);
		}

		RecoveryPoint rp = new RecoveryPoint(source.getRecoveryPointUri());
		rp.setUuid(source.getRecoveryPointUri());
		rp.setSnapshots(snapshots);
		rp.setTemporary(true);

		return rp;
	}

	/**
	 * The first temporary point absorbs the others: a later snapshot is added unless one with the
	 * same volume and storage server is already present. The merged point's snapshots go into
	 * dependents and the point is registered; an empty list registers nothing.
	 */
	private void combineTemporaryRecoveryPoints(List<RecoveryPoint> tempRps)
	{
		RecoveryPoint rp = null;
		for (RecoveryPoint tempRp : tempRps) {
			if (rp == null) {
				rp = tempRp;
				continue;
			}
			for (RecoveryPoint.Snapshot tempSnapshot : tempRp.getSnapshots()) {
				boolean isFound = false;
				for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
					if (Util.isSameVolume(
							snapshot.getVolumeName(),
							snapshot.getVolumeId(),
							tempSnapshot.getVolumeName(),
							tempSnapshot.getVolumeId())
							&& Util.isSameStorageServer(
									snapshot.getStorageId(),
									snapshot.getStorageServerId(),
									tempSnapshot.getStorageId(),
									tempSnapshot.getStorageServerId())) {
						isFound = true;
						break;
					}
				}
				if (!isFound) rp.getSnapshots().add(tempSnapshot);
			}
		}
		if (rp != null) {
			for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
				dependents.add(snapshot);
			}
			vnajc.addRecoveryPoint(rp);
		}
	}

	/**
	 * Get catalog copies of a recovery point and add to a list, except for those
	 * that doesn't have a mapping that matches the source of the given snapshot.
	 * The returned copies are used to create possible targets for the snapshot.
	 *
	 * @param rp the recovery point URI.
	 * @param snapshot the snapshot to create possible targets for.
	 * @param catalogSnapshot the catalog snapshot.
	 * @return the list of catalog copies.
	 */
	List<Catalog.Copy> getCatalogCopies(String rp, RecoveryPoint.Snapshot snapshot, Catalog.Snapshot catalogSnapshot)
	{
		// Looks only at sources sharing this recovery point's id, resolving their copy URIs
		// through catalogCopies; a copy is kept once per copy id when any mapping names this
		// snapshot's volume on the same storage server. Order follows allSources, then each
		// source's copy URIs. The failure error is logged only when the instance is exactly this
		// class.
		List<Catalog.Copy> catalogCopyList = new ArrayList<Catalog.Copy>();
		Set<String> catalogCopyIds = new HashSet<String>();
		String rpId = RecoveryPoint.getRecoveryPointIdFromUri(rp);
		String logMsg = String.format(
				"Loading RecoveryPoint (%s) snapshot (%s) copy for volume (%s, %s) on storage (%s, %s).",
				(null != rpId) ? rpId : "null",
						(null != snapshot.getName()) ? snapshot.getName() : "null",
								(null != snapshot.getVolumeName()) ? snapshot.getVolumeName() : "null",
										(null != snapshot.getVolumeId()) ? snapshot.getVolumeId() : "null",
												(null != snapshot.getStorageId()) ? snapshot.getStorageId() : "null",
														(null != snapshot.getStorageServerId()) ? snapshot.getStorageServerId() : "null");
		logger.info(logMsg);
		for (VMwareNetAppJobContext.Source source : allSources) {
			String sourceRpId = RecoveryPoint.getRecoveryPointIdFromUri(source.getRecoveryPointUri());
			if (!sourceRpId.equals(rpId)) {
				logMsg = String.format(
						"Recoverypoint (%s) is not for source (%s, %s).",
						(null != rpId) ? rpId : "null",
								(null != source.getName()) ? source.getName() : "null",
										(null != sourceRpId) ? sourceRpId : "null");
				logger.info(logMsg);
				continue;
			}
			List<String> copyUris = source.getCopyUris();
			if (copyUris == null || copyUris.isEmpty()) {
				continue;
			}
			for (String copyUri : copyUris) {
				Catalog.Copy catalogCopy = catalogCopies.get(copyUri);
				// A copy already kept for an earlier source is not checked again.
				if (catalogCopyIds.contains(catalogCopy.getId())) {
					logMsg = String.format(
							"Recoverypoint (%s) copy (%s) already loaded and matched with source (%s).",
							(null != rpId) ? rpId : "null",
									(null != catalogCopy.getId()) ? catalogCopy.getId() : "null",
											(null != source.getName()) ? source.getName() : "null");
					logger.info(logMsg);
					continue;
				}
				if (catalogCopy != null) {
					// The first matching mapping adds the copy and ends the scan of its mappings;
					// other mappings are only logged.
					for (Catalog.Copy.Mapping mapping : catalogCopy.getMappings()) {
						Catalog.Copy.Mapping.MappingItem mappingSource = mapping.getSource();
						if (Util.isSameVolume(mappingSource.getVolumeName(),
								mappingSource.getVolumePk(),
								snapshot.getVolumeName(),
								snapshot.getVolumeId())) {
							if (Util.isSameStorageServer(mappingSource.getNodeId(),
									catalogSnapshot.getStorageServerId(mappingSource),
									snapshot.getStorageId(),
									snapshot.getStorageServerId())) {
								catalogCopyList.add(catalogCopy);
								catalogCopyIds.add(catalogCopy.getId());
								logMsg = String.format(
										"Recoverypoint (%s) copy (%s) is for source (%s) volume (%s, %s).",
										(null != rpId) ? rpId : "null",
												(null != catalogCopy.getId()) ? catalogCopy.getId() : "null",
														(null != source.getName()) ? source.getName() : "null",
																(null != mappingSource.getVolumeName()) ? mappingSource.getVolumeName() : "null",
																		(null != mappingSource.getVolumePk()) ? mappingSource.getVolumePk() : "null");
								logger.info(logMsg);
								break;
							} else {
								logMsg = String.format(
										"Recoverypoint (%s) copy (%s) is not source (%s) storage (%s, %s).",
										(null != rpId) ? rpId : "null",
												(null != catalogCopy.getId()) ? catalogCopy.getId() : "null",
														(null != source.getName()) ? source.getName() : "null",
																(null != mappingSource.getNodeId()) ? mappingSource.getNodeId() : "null",
																		(null != catalogSnapshot.getStorageServerId(mappingSource)) ? catalogSnapshot.getStorageServerId(mappingSource) : "null");
								logger.info(logMsg);
							}
						} else {
							logMsg = String.format(
									"Recoverypoint (%s) copy (%s) is not source (%s) volume (%s, %s).",
									(null != rpId) ? rpId : "null",
											(null != catalogCopy.getId()) ? catalogCopy.getId() : "null",
													(null != source.getName()) ? source.getName() : "null",
															(null != mappingSource.getVolumeName()) ? mappingSource.getVolumeName() : "null",
																	(null != mappingSource.getVolumePk()) ? mappingSource.getVolumePk() : "null");
							logger.info(logMsg);
						}
					}
				}
			}
		}
		if (catalogCopyList.size() > 0) {
			logMsg = String.format(
					"Loaded and matched RecoveryPoint (%s) snapshot (%s) copy for volume (%s, %s) on storage (%s, %s).",
					(null != rpId) ? rpId : "null",
							(null != snapshot.getName()) ? snapshot.getName() : "null",
									(null != snapshot.getVolumeName()) ? snapshot.getVolumeName() : "null",
											(null != snapshot.getVolumeId()) ? snapshot.getVolumeId() : "null",
													(null != snapshot.getStorageId()) ? snapshot.getStorageId() : "null",
															(null != snapshot.getStorageServerId()) ? snapshot.getStorageServerId() : "null");
			LogUtil.jobLog(logger, logMsg);
		} else if (this.getClass().equals(LoadCatalogDataStep.class)) {
			logMsg = String.format(
					"Failed to load and match RecoveryPoint (%s) snapshot (%s) copy for volume (%s, %s) on storage (%s, %s).",
					(null != rpId) ? rpId : "null",
							(null != snapshot.getName()) ? snapshot.getName() : "null",
									(null != snapshot.getVolumeName()) ? snapshot.getVolumeName() : "null",
											(null != snapshot.getVolumeId()) ? snapshot.getVolumeId() : "null",
													(null != snapshot.getStorageId()) ? snapshot.getStorageId() : "null",
															(null != snapshot.getStorageServerId()) ? snapshot.getStorageServerId() : "null");
			LogUtil.jobLogError(logger, logMsg);
		}
		return catalogCopyList;
	}

	/**
	 * Posts the loading-targets progress message; needs the message manager created by run().
	 */
	public void setMessageForLoadTarget() {
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_TARGETS));
	}

	/**
	 * Null when there is no policy or no explicit target; otherwise the vCenter of the first
	 * subpolicy's destination host or cluster.
	 */
	public String getTargetVCenter()
	{
		String targetVCenter = null;

		if (vnajc.getPolicy() == null)
			return null;

		if (vnajc.isTargetSpecified()) {
			PolicySpec.Subpolicy.Destination dest = vnajc.getPolicy().getSubpolicy().get(0).getDestination();
			PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
			targetVCenter = getTargetEsxVCenter(target.getResourceType(), target.getHref());
		}
		return targetVCenter;
	}

	/**
	 * For a host, its vCenter URI; for a cluster the value is overwritten per member host, so the
	 * last host's URI is returned. Other types, or a cluster with no hosts, return null.
	 */
	protected String getTargetEsxVCenter(String type, String href)
	{
		String targetVCenter = null;

		if (type.equalsIgnoreCase("host")) {
			Catalog.Host catalogHost = cache.getCatalogObject(href, Catalog.Host.class);
			EsxHost esxHost = new EsxHost(catalogHost);
			if (null != esxHost) {
				targetVCenter = esxHost.getVCenterUri();
			}
		} else if (type.equalsIgnoreCase("cluster")) {
			Catalog.Cluster catalogCluster = cache.getCatalogObject(href, Catalog.Cluster.class);

			Catalog.Hosts hosts = cache.getCatalogObject(catalogCluster.getLinks().getHosts(), Catalog.Hosts.class);

			for (Catalog.Host host : hosts.getHosts()) {
				EsxHost esxHost = new EsxHost(host);
				if (null != esxHost) {
					targetVCenter = esxHost.getVCenterUri();
				}
			}
		}
		return targetVCenter;
	}

	public List<VMwareNetAppJobContext.Source> getSources()
	{
		return sources;
	}

	/**
	 * Disables revert when production is not on the target vCenter. prodVCenterUri is taken from
	 * the first source that has one and then from each source VM as it is checked, and the first
	 * mismatch disables revert and ends the check. A null target leaves revert untouched.
	 */
	public void verifyProductionOnSameSiteAsTargetForRevert(String targetVCenterUir)
	{

		//check to see if ALL of the production(sources) is on the same VC as the Target VC, if not then do not allow revert.
		if (targetVCenterUir != null) {
			String prodVCenterUri = null;
			for (VMwareNetAppJobContext.Source source : sources){
				if (prodVCenterUri == null)
					prodVCenterUri = source.getVCenterUri();
				if (prodVCenterUri != null && !prodVCenterUri.equalsIgnoreCase(targetVCenterUir)) {
					String logMsg = String.format(
							"Disabling revert action. Recovery is to vCenter (%s) but the production resources are on vCenter (%s). Revert is not supported after recovery is performed to a vCenter different from the production vCenter.",
							(null != targetVCenterUir) ? targetVCenterUir : "null",
									(null != prodVCenterUri) ? prodVCenterUri : "null");
					LogUtil.jobLog(logger, logMsg);
					vnajc.setRevertDisabled(true);
					return;
				}

				for (String vmUri : source.getSourceVmUris()) {
					VM vm = vnajc.getVM(vmUri);
					if (null == vm) {
						// VMs loaded here are not added to the context, so loadVMs loads them
						// again while revert stays enabled.
						vm = loadTargetVM(vmUri, source.getDatastoreUris());
					}
					if (null != vm) {
						prodVCenterUri = vm.getVCenterUri();
					}
					if (prodVCenterUri != null && !prodVCenterUri.equalsIgnoreCase(targetVCenterUir)) {
						String logMsg = String.format(
								"Disabling revert action. Recovery is to vCenter (%s) but the production resources are on vCenter (%s). Revert is not supported after recovery is to a vCenter different from the production vCenter.",
								(null != targetVCenterUir) ? targetVCenterUir : "null",
										(null != prodVCenterUri) ? prodVCenterUri : "null");
						logger.info(logMsg);
						vnajc.setRevertDisabled(true);
						break;
					}
				}
				if (vnajc.isRevertDisabled()) {
					return;
				}
			}
		}
	}

	/**
	 * Loads the target resource, which can be an ESX host or cluster,
	 * and adds the target resource to the vmware job context.
	 */
	protected void loadTarget()
	{
		// Loads the first subpolicy's destination target; in LDIV mode the proxy target is loaded
		// after it with isProxy true, and that second call sets vApp hosts and vCenterUri.
		if (vnajc.isTargetSpecified()) {
			setMessageForLoadTarget();
			PolicySpec.Subpolicy.Destination dest = vnajc.getPolicy().getSubpolicy().get(0).getDestination();
			PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
			loadTargetEsx(target.getResourceType(), target.getHref());

			if(vnajc.isLDIV()){
				PolicySpec.Subpolicy.Destination.Target proxytarget = dest.getProxyTarget();
				loadTargetEsx(proxytarget.getResourceType(), proxytarget.getHref(), true);
			}
		}
	}

	protected void loadTargetEsx(String type, String href)
	{
		loadTargetEsx(type, href, false);
	}

	/*
	 * Loads an ESX host or ESX cluster into the VMware jobcontext.
	 * If the target is a cluster, all the hosts within the cluster
	 * are added to the job context, but one of the hosts is marked
	 * as the "primary" host.
	 */
	protected void loadTargetEsx(String type, String href, boolean isProxy)
	{
		// A host target becomes the primary host; for a cluster each member host is added, the
		// first listed is primary and the cluster records member URIs. In LDIV mode the non-proxy
		// call marks its host remote and sets remoteVCenterUri, while the proxy call, or any call
		// outside LDIV, points vApps at the host and sets vCenterUri. Unlisted types change
		// nothing.
		EsxHost primaryHost = null;

		if (type.equalsIgnoreCase("host")) {
			Catalog.Host catalogHost = cache.getCatalogObject(href, Catalog.Host.class);
			EsxHost host = new EsxHost(catalogHost);
			host.setPrimary(true);
			vnajc.addEsxHost(host);
			primaryHost = host;
		} else if (type.equalsIgnoreCase("cluster")) {
			Catalog.Cluster catalogCluster = cache.getCatalogObject(href, Catalog.Cluster.class);
			EsxCluster esxCluster = new EsxCluster(catalogCluster);

			Catalog.Hosts hosts = cache.getCatalogObject(catalogCluster.getLinks().getHosts(), Catalog.Hosts.class);

			for (Catalog.Host host : hosts.getHosts()) {
				EsxHost esxHost = new EsxHost(host);
				if (primaryHost == null) {
					esxHost.setPrimary(true);
					primaryHost = esxHost;
				}
				vnajc.addEsxHost(esxHost);
				esxCluster.addClusterHostUri(esxHost.getUri());
			}
			vnajc.addEsxCluster(esxCluster);
		}

		if (primaryHost != null) {
			// Every volume-backed object in the context gets the primary host's URI together with
			// the proxy flag of this call.
			for (VMwareNetAppJobContext.VolumeBacked vol : vnajc.getVolumes()) {
				vol.setTargetEsxHostUri(primaryHost.getUri(), isProxy, false);
			}
		}

		if(primaryHost != null){
			if((vnajc.isLDIV() && isProxy) || (!vnajc.isLDIV())){
				for (VApp vApp : vnajc.getVApps()) {
					vApp.getTarget().setEsxHostUri(primaryHost.getUri());
				}

				vCenterUri = primaryHost.getVCenterUri();
			}
		}

		if(primaryHost != null && vnajc.isLDIV() && !isProxy){
			primaryHost.setRemote(true);
			remoteVCenterUri = primaryHost.getVCenterUri();

		}
	}

	/**
	 * Does nothing without a vCenter URI; an unreadable vCenter is logged and also skips adding
	 * the remote vCenter.
	 */
	private void loadVSphere()
	{
		if (vCenterUri == null) return;

		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_VCENTERS));

		Catalog.VCenter catalogVCenter = cache.getCatalogObject(vCenterUri, Catalog.VCenter.class);
		if (null == catalogVCenter) {
			String errMsg = String.format(
					"Error loading vCenter inventory information at URI=(%s).",
					vCenterUri);
			logger.info(errMsg);
			return;
		}
		VCenter vCenter = new VCenter(catalogVCenter);
		vnajc.addVCenter(vCenter);

		// With no explicit target, hosts come from the vCenter's inventory. Hosts not yet in the
		// context are added and indexed by name, a later host replacing an earlier one of the same
		// name. Datastores then get hosts from the target host map first and by host name after;
		// raw volumes mark their hosts primary.
		if (!vnajc.isTargetSpecified()) {
			Catalog.Hosts hosts = cache.getCatalogObject(catalogVCenter.getLinks().getHosts(), Catalog.Hosts.class);
			if (null == hosts) {
				String errMsg = String.format(
						"Error loading ESX hosts inventory for vCenter=(%s).",
						(null != catalogVCenter.getName())?catalogVCenter.getName(): "null");
				logger.info(errMsg);
				return;
			}
			// An empty host list is logged and the steps below run with no hosts.
			if ((null == hosts.getHosts()) || (hosts.getHosts().isEmpty())) {
				String errMsg = String.format(
						"No ESX hosts inventory found for vCenter=(%s).",
						(null != catalogVCenter.getName())?catalogVCenter.getName(): "null");
				logger.info(errMsg);
			}

			Map<String, EsxHost> esxHosts = new HashMap<String, EsxHost>();
			for (Catalog.Host host : hosts.getHosts()) {
				EsxHost esxHost = new EsxHost(host);
				if (vnajc.getEsxHost(esxHost.getUri()) == null) {
					vnajc.addEsxHost(esxHost);
					esxHosts.put(esxHost.getName(), esxHost);
				}
			}
			for (EsxHost esxHost : esxHosts.values()) {
				setDatastoreHostByTarget(esxHost);
				setRawVolumeHost(esxHost);
			}
			setDatastoreHost(esxHosts);

			// Each vApp takes the host of its first child VM's target.
			for (VApp vApp : vnajc.getVApps()) {
				List<VM> vms = vApp.getChildVMs(vnajc);
				if (!vms.isEmpty()) {
					vApp.getTarget().setEsxHostUri(vms.get(0).getTarget().getEsxHost(vnajc).getUri());
				}
			}
		}

		// The remote vCenter is added last and flagged remote.
		if (remoteVCenterUri != null) {

			Catalog.VCenter catalogRemoteVCenter = cache.getCatalogObject(
					remoteVCenterUri,
					Catalog.VCenter.class);
			VCenter remoteVCenter = new VCenter(catalogRemoteVCenter);
			remoteVCenter.setRemote(true);
			vnajc.addVCenter(remoteVCenter);
		}
	}

	/**
	 * Assigns a still unassigned datastore to this host when the host's name maps to the
	 * datastore's URI in targetHostKeyDatastoreUris, and marks the host primary.
	 */
	private void setDatastoreHostByTarget(EsxHost esxHost)
	{
		for (Datastore ds : vnajc.getDatastores()) {
			if (ds.getTarget().getEsxHostUri() != null) continue;
			Set<String> datastoreUris = targetHostKeyDatastoreUris.get(esxHost.getName());
			if (datastoreUris != null && datastoreUris.contains(ds.getUri())) {
				ds.getTarget().setEsxHostUri(esxHost.getUri());
				esxHost.setPrimary(true);
			}
		}
	}

	/**
	 * For a still unassigned datastore, the host is found by the datastore's host name, else by
	 * the first name in its possible host set, in that set's iteration order, that esxHosts
	 * contains. A match assigns the host and marks it primary.
	 */
	private void setDatastoreHost(Map<String, EsxHost> esxHosts)
	{
		for (Datastore ds : vnajc.getDatastores()) {
			if (ds.getTarget().getEsxHostUri() != null) continue;
			String hostName = ds.getEsxHostName();
			EsxHost esxHost = esxHosts.get(hostName);
			if (esxHost == null) {
				Set<String> possibleHostSet = ds.getPossibleEsxHostSet();
				if (possibleHostSet != null) {
					for (String pobssibleName: possibleHostSet) {
						if (esxHosts.containsKey(pobssibleName)) {
							esxHost = esxHosts.get(pobssibleName);
							break;
						}
					}
				}
			}
			if (esxHost != null) {
				ds.getTarget().setEsxHostUri(esxHost.getUri());
				esxHost.setPrimary(true);
				String errMsg = String.format(
						"Datastore (%s) on host name (%s) matches ESX host name. ESX Host inventory URI=(%s).",
						(null != ds.getName())?ds.getName(): "null",
								(null != ds.getEsxHostName())?ds.getEsxHostName(): "null",
										(null != esxHost.getUri())?esxHost.getUri(): "null");
				logger.info(errMsg);
			}
		}
	}

	/**
	 * Marks the host primary when any raw volume's host URI equals its URI ignoring case; the
	 * volume itself is not changed.
	 */
	private void setRawVolumeHost(EsxHost esxHost)
	{
		for (RawVolume rv : vnajc.getRawVolumes()) {
			if (rv.getHostUri().equalsIgnoreCase(esxHost.getUri())) {
				esxHost.setPrimary(true);
			}
		}
	}

	/**
	 * VM checks run before datastore checks; problems become failed dependencies rather than
	 * exceptions.
	 */
	protected void verify()
	{
		checkVmHost();
		checkDatastoreHost();
	}

	/**
	 * A VM whose target host reports it cannot support the VM is logged with both names and
	 * versions and failed as a dependency; VMs without a target or host are passed over.
	 */
	private void checkVmHost()
	{
		for (VM vm : vnajc.getVMs()) {
			VM.Target target = vm.getTarget();
			if (target != null) {
				EsxHost host = target.getEsxHost(vnajc);
				if (host != null && !host.supports(vm)) {
					LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_INCOMPATIBLE_VM,
							new Object[] { vm.getName(), vm.getVersion(), host.getName(),
									host.getVersion() }));
					vnajc.setDependencyFailed(vm, new VMwareNetAppJobException());
				}
			}
		}
	}

	/**
	 * Only VMFS datastores are checked. A missing host is logged with each host URI involved and
	 * reported with a message chosen by whether a target was specified; an unsupported datastore
	 * is reported with versions. Either way the datastore fails as a dependency.
	 */
	private void checkDatastoreHost()
	{
		for (Datastore ds : vnajc.getDatastores()) {
			if (!ds.isVmfs()) continue;
			Datastore.Target target = ds.getTarget();
			if (target != null) {
				EsxHost host = target.getEsxHost(vnajc);
				if (host == null) {
					String errMsg = String.format(
							"Error getting ESX host inventory info for Datastore (%s) on host name (%s). EsxURI=(%s), ProxyEsxURI=(%s), sourceEsxURI=(%s).",
							(null != ds.getName())?ds.getName(): "null",
									(null != ds.getEsxHostName())?ds.getEsxHostName(): "null",
											(null != target.getEsxHostUri())?target.getEsxHostUri(): "null",
													(null != target.getProxyEsxHostUri())?target.getProxyEsxHostUri(): "null",
															(null != ds.getEsxHostUri())?ds.getEsxHostUri(): "null");
					logger.info(errMsg);
					if (vnajc.isTargetSpecified()) {
						LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
								LogMessages.ERROR_NO_HOST_FOR_DATASTORE,
								new Object[] { ds.getName() }));
					} else {
						LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
								LogMessages.ERROR_ORIGINAL_HOST_CLUSTER_NOT_FOUND,
								new Object[] { ds.getName() }));
					}
					vnajc.setDependencyFailed(ds, new VMwareNetAppJobException());
				} else if (!host.supports(ds)) {
					LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_INCOMPATIBLE_DATASTORE,
							new Object[] { ds.getName(), ds.getVersion(), host.getName(),
									host.getVersion() }));
					vnajc.setDependencyFailed(ds, new VMwareNetAppJobException());
				}
			}
		}
	}
}
