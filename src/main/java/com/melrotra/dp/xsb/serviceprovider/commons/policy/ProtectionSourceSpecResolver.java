/*
 * Resolves a policy's source selection into the storage servers and volumes to protect, through
 * two paths: local storage through a StorageSession, and registered NetApp systems through
 * NetAppUtil and NetappProvider. Each selection entry is a map read by its "href", "resourceType",
 * "include" and "id" keys; a missing "include" counts as included. The storage path runs once per
 * instance: server entries fill storageMap, then volume entries fill the included and excluded
 * volume maps, and getStorageVolumes filters a node's volume list against those maps. The NetApp
 * path re-reads the selection on each query, and both paths record unresolved hrefs in
 * failedToResolveSourceSelection.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.restclient.util.UrlConversionException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Component("protectionSourceSpecResolver")
@Scope("prototype")
public class ProtectionSourceSpecResolver {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionSourceSpecResolver.class.getSimpleName());

	@Autowired
	protected EnumMessageSource messageSource;

	@Autowired
	protected StorageSessionFactory storageSessionFactory;

	/**
	 * Optional bean, left null when none is registered; only the NetApp methods use it, as does
	 * netappProvider below.
	 */
	@Autowired(required = false)
	protected NetAppUtil netAppUtil;

	@Autowired(required = false)
	protected NetappProvider netappProvider;

	/**
	 * Cache for getNetappNodes: null until its first call, then returned as is, so later calls do
	 * not re-query the systems or re-record failures.
	 */
	private List<NetAppProviderNode> netappNodes;

	/**
	 * The selection entries, each cast to a map at use; the constructor stores the given list
	 * itself.
	 */
	private final List<Object> sourceSelection;

	/**
	 * Maps an href that could not be resolved to the reason; a later failure for the same href
	 * overwrites the earlier reason.
	 */
	protected final Map<String, String> failedToResolveSourceSelection = new HashMap<String, String>();
	/**
	 * Keyed by the owning node's getId(), each list holding StorageVolume objects; excludedVolumes
	 * has the same shape and includedVolumesNew holds the catalog objects of the included ones.
	 */
	protected final Map<String, List<Object>> includedVolumes = new HashMap<String, List<Object>>();
	protected final Map<String, List<Object>> excludedVolumes = new HashMap<String, List<Object>>();

	private final Map<String, List<String>> includedVserverVolumes = new HashMap<String, List<String>>();
	private final Map<String, List<String>> excludedVserverVolumes = new HashMap<String, List<String>>();

	/**
	 * Storage servers keyed by the id taken from an href (or by provider node id), filled by
	 * server selection and reused as a cache when volumes are looked up.
	 */
	protected final Map<String, StorageServer> storageMap = new HashMap<String, StorageServer>();

	//new ones
	protected final Map<String, List<PluginStorageCatalogVolume>> includedVolumesNew = new HashMap<String, List<PluginStorageCatalogVolume>>();
	//      Node/vserver id      Volume ID

	protected String platSessionId;

	/**
	 * Makes processStorageServerSelectionList a one-time step per instance.
	 */
	private boolean processedSelections = false;

	protected UserContext userContext;

	//what to do with the exceptions?????
	private URI convertToURI(final String hRef) {
		try {
			final String localhostHref = HttpUtil.convertToLocalhostUrl(hRef).toString();

			return new URI(HttpUtil.replaceHttpsWithHttp(localhostHref));
		} catch (final URISyntaxException | UrlConversionException e) {
			return null;
		}
	}

	/**
	 * Returns null when the map has no "href" key; a non-String value fails the cast.
	 */
	public String getHref(final Map<String, Object> obj) {
		return (String) obj.get("href");
	}


	public String getHrefFromLinks(final Map<String, Object> links, final String name) {
		// Returns null when no link of that name exists; a present link must itself be a map.
		final Map<String, Object> link = ((Map<String, Object>) links.get(name));
		if (link != null) {
			return getHref(link);
		}
		return null;
	}

	//get the corresponding StorageServer Object
	public StorageServer getStorageInfo(final String nodeUrl) {
		StorageServer storageServer = null;
		try {
			// Opens a new storage session on each call and caches the result in storageMap; any
			// failure is only logged, so callers see null rather than an exception.
			final StorageSession storageSession = storageSessionFactory.getStorageSession(userContext);
			storageServer = storageSession.getStorageServer(getStorageId(nodeUrl), null);
			storageMap.put(getStorageId(nodeUrl), storageServer);
		} catch (final Exception e) {
			logger.error("Failed to get the storage info: (" + nodeUrl + ") Reason=" + e.getMessage());
		}
		return storageServer;
	}

	//get the corresponding StorageServer Object
	public StorageServer getStorageInfo(final String providerNodeId, final String storageType) {
		StorageServer storageServer = null;
		try {
			final StorageSession storageSession = storageSessionFactory.getStorageSession(userContext);
			// Looks the server up by storageType but stores it under providerNodeId, so later
			// lookups by that id find it.
			storageServer = storageSession.getStorageServer(storageType, null);
			storageMap.put(providerNodeId, storageServer);
		} catch (final Exception e) {
			logger.error("Failed to get the storage info: storageId(" + providerNodeId + ") Reason=" + e.getMessage());
		}
		return storageServer;
	}

	//get the corresponding StorageVolume Object
	public StorageVolume getStorageVolumeInfo(final String volUrl, final String volumeId) {
		StorageVolume storageVolume = null;
		try {
			// Reuses a server already resolved for the same id and fetches and caches it only on a
			// miss; any failure, including a missing server, is logged and gives null.
			StorageServer storageServer = storageMap.get(getStorageId(volUrl));
			if (storageServer == null) {
				final StorageSession storageSession = storageSessionFactory.getStorageSession(userContext);
				storageServer = storageSession.getStorageServer(getStorageId(volUrl), null);
				storageMap.put(getStorageId(volUrl), storageServer);
			}

			storageVolume = storageServer.getVolume(volumeId, null);
		} catch (final Exception e) {
			logger.error("Failed to get the storage volume: (" + volUrl + ") Reason=" + e.getMessage());
		}
		return storageVolume;
	}

	// Sample href path followed by split
	// <empty string>/swagger/pm/localnodes/<storage id element>/volumes/98698e20-115b-11e9-9512-00505682159a
	protected String getStorageId(final String url) throws MalformedURLException {
		final String path = new URL(url).getPath();
		final String[] pathComps = path.split("/");
		// Index 0 is the empty string before the leading slash, so for a path "/p1/p2/p3/p4" this
		// returns "p3"; a path with fewer than three segments throws
		// ArrayIndexOutOfBoundsException.
		return pathComps[3];
	}

	/**
	 * Same split as getStorageId but one element earlier: "/p1/p2/p3/p4" gives "p2".
	 */
	protected String getStorageType(final String url) throws MalformedURLException {
		final String path = new URL(url).getPath();
		final String[] pathComps = path.split("/");
		return pathComps[2];
	}

	//populate the storageMap...
	//sample href path followed by split
	//<empty string>/swagger/pm/localnodes/<storage id element>/volumes/98698e20-115b-11e9-9512-00505682159a
	private void processStorageServerSelection() {

		// A filled map means the servers are already resolved, so the selection is not walked
		// again.
		if (storageMap.size() > 0) {
			return;
		}

		for (final Object srcObj : sourceSelection) {
			final Map<String, Object> source = (Map<String, Object>) srcObj;
			final String resourceType = (String) source.get("resourceType");
			final String href = (String) source.get("href");


			boolean include = true;
			if (source.get("include") != null) {
				include = (Boolean) source.get("include");
			}

			// Every entry whose type is not "volume" is treated as a server and resolved into
			// storageMap.
			if (!resourceType.equalsIgnoreCase("volume")) {
				if (include) {
					try {
						getStorageInfo(href);
					} catch (final Exception e) {
						failedToResolveSourceSelection.put(href, e.getMessage());
					}
				} else {
					// An excluded server entry is rejected outright, which aborts the whole
					// resolution with InvalidPolicyDefinitionException.
					final String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_INVALID_POLICY_DEFN) + "node is excluded in the selection list";
					throw new InvalidPolicyDefinitionException(message);
				}
			}
		}
	}

	//FIXME - should probably populate into the storage map, so only have to iterate through the info once
	private void processStorageVolumeSelection() {
		// Skips the walk when either map already holds entries from an earlier run.
		if (includedVolumes.size() > 0 || excludedVolumes.size() > 0) {
			return;
		}
		for (final Object srcObj : sourceSelection) {
			final Map<String, Object> source = (Map<String, Object>) srcObj;
			final String resourceType = (String) source.get("resourceType");
			final String href = (String) source.get("href");

			boolean include = true;
			if (source.get("include") != null) {
				include = (Boolean) source.get("include");
			}

			if (resourceType.equalsIgnoreCase("volume")) {

				final String id = (String) source.get("id"); //FIXME: is this what we want??

				StorageVolume volumeInfo = null;

				try {
					volumeInfo = getStorageVolumeInfo(href, id);
				} catch (final Exception e) {
					failedToResolveSourceSelection.put(href, e.getMessage());
					continue;
				}

				//Get the corresponding Node
				final StorageServer node = getStorageInfo(href);
				// The volume and its node must both resolve; otherwise the href is recorded as
				// failed and the entry is skipped rather than filed under an unknown node.
				if (volumeInfo == null || node == null) {
					failedToResolveSourceSelection.put(href, "Failed to resolve the selected volume");
					continue;
				}

				List<Object> list = null; //old objects
				List<PluginStorageCatalogVolume> catalogList = null;

				// Lists are fetched per node so several volume entries under one node accumulate
				// in one list; an excluded entry gets a fresh catalog list that is never stored.
				if (include) {
					list = includedVolumes.get(node.getId());
					catalogList = includedVolumesNew.get(node.getId());
				} else {
					list = excludedVolumes.get(node.getId());
				}

				if (list == null) {
					list = new ArrayList<>();
				}

				if (catalogList == null) {
					catalogList = new ArrayList<>();
				}

				list.add(volumeInfo);
				catalogList.add(volumeInfo.getCatalogObject());

				if (include) {
					includedVolumes.put(node.getId(), list);
					includedVolumesNew.put(node.getId(), catalogList);
				} else {
					excludedVolumes.put(node.getId(), list);
				}
			}
		}
	}

	/**
	 * Server selection must run before volume selection so that volume lookups find their servers
	 * already cached in storageMap.
	 */
	public void processStorageServerSelectionList() {
		if (!processedSelections) {
			processStorageServerSelection();
			processStorageVolumeSelection();
			processedSelections = true;
		}
	}

	/**
	 * Returns the live map, which later resolution calls keep adding to.
	 */
	public Map<String, String> getFailedSourceSelections() {
		return failedToResolveSourceSelection;
	}


	/**
	 * Triggers resolution first, then returns one catalog object per server in storageMap, in
	 * hash-map order.
	 */
	public List<PluginStorageCatalogServer> getStorageNodes() {
		processStorageServerSelectionList();

		final List<PluginStorageCatalogServer> nodes = new ArrayList<>();

		for (final Map.Entry<String, StorageServer> entry : storageMap.entrySet()) {
			nodes.add(entry.getValue().getCatalogObject());
		}

		return nodes;
	}

	/**
	 * Drops from the list, in place, each volume whose id matches an excluded volume of the same
	 * node; names are collected but only ids are compared.
	 */
	private void removeExclStorageVolumes(final StorageServer node, final List<StorageVolume> volumes) {
		if (excludedVolumes.size() > 0) {
			List<Object> eVolumes = null;
			eVolumes = excludedVolumes.get(node.getId());

			if ((eVolumes != null) && (eVolumes.size() > 0)) {
				final Map<String, String> elist = new HashMap<String, String>();
				for (final Object eVol : eVolumes) {
					elist.put(((StorageVolume) eVol).getId(), ((StorageVolume) eVol).getName());
				}
				final Iterator<StorageVolume> volItr = volumes.iterator();
				while (volItr.hasNext()) {
					final StorageVolume vol = volItr.next();
					if (elist.containsKey(vol.getId())) {
						volItr.remove();
					}
				}
			}
		}
	}

	/**
	 * Keeps only the node's included volumes, in place; when the node has no included volumes
	 * listed, the list is left whole. Example: volumes A, B, C with A included gives [A]; with
	 * only B excluded, the earlier step gives [A, C] and this one leaves it.
	 */
	private void removeNonIncludedStorageVolumes(final StorageServer node, final List<StorageVolume> volumes) {
		if (includedVolumes.size() > 0) {
			List<Object> iVolumes = null;
			iVolumes = includedVolumes.get(node.getId());

			if ((iVolumes != null) && (iVolumes.size() > 0)) {
				final Map<String, String> ilist = new HashMap<String, String>();
				for (final Object iVol : iVolumes) {
					ilist.put(((StorageVolume) iVol).getId(), ((StorageVolume) iVol).getName());
				}
				final Iterator<StorageVolume> volItr = volumes.iterator();
				while (volItr.hasNext()) {
					final StorageVolume vol = volItr.next();
					if (!ilist.containsKey(vol.getId())) {
						volItr.remove();
					}
				}
			}
		}

	}

	/**
	 * Fetches all volumes of the node, then applies exclusion followed by inclusion filtering.
	 */
	public List<StorageVolume> getStorageVolumes(final StorageServer node)
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		processStorageServerSelectionList();

		final List<StorageVolume> volumes = new ArrayList<StorageVolume>();
		// A node whose id is not a key of storageMap gets an empty list, not its full volume list.
		if (storageMap.containsKey(node.getId())) {

			volumes.addAll(Arrays.asList(node.getVolumes(null)));

			//see if we can filter out the excluded volumes
			if (volumes.size() == 0) {
				return volumes;
			}

			//is any of the subset of the volumes excluded from backup?
			removeExclStorageVolumes(node, volumes);

			//remove non-included volumes
			removeNonIncludedStorageVolumes(node, volumes);

		}
		return volumes;
	}

	/**
	 * Created per policy (prototype scope), so the maps and caches above belong to one selection
	 * only.
	 */
	public ProtectionSourceSpecResolver(final List<Object> spec, final String sessionId,
			final UserContext userContext) {
		this.sourceSelection = spec;
		this.platSessionId = sessionId;
		this.userContext = userContext;
	}

	/**
	 * Replaces the injected message source used for the excluded-server error.
	 */
	public void setMessages(final EnumMessageSource msgRes) {
		this.messageSource = msgRes;
	}


	/**
	 * Holds no cleanup; the NetApp sessions are already destroyed within the methods that open
	 * them.
	 */
	@PreDestroy
	public void releaseResources() {
	}

	/**
	 * The registered NetApp systems that the selection names (an href ".../api/netapp/{id}", or one
	 * below it for a vserver or volume), each once. A system that cannot be had is a failed source.
	 */
	public List<NetAppProviderNode> getNetappNodes() {
		// Several entries below one system (system, vserver, volume hrefs) collapse to one node
		// because they share the system href used as the key.
		if (netappNodes != null) {
			return netappNodes;
		}
		netappNodes = new ArrayList<NetAppProviderNode>();
		final Map<String, NetAppProviderNode> byId = new HashMap<String, NetAppProviderNode>();
		for (final Object srcObj : sourceSelection) {
			final String href = (String) ((Map<String, Object>) srcObj).get("href");
			try {
				final String nodeHref = getNetappNodeHref(href);
				// Fetches each distinct system once; an href that fails to parse or resolve is
				// logged, recorded and skipped while the rest continue.
				if (!byId.containsKey(nodeHref)) {
					final NetAppProviderNode node = netAppUtil.getNetApp(userContext, nodeHref).getNode();
					byId.put(nodeHref, node);
					netappNodes.add(node);
				}
			} catch (final Exception e) {
				logger.error("Failed to get the NetApp system: (" + href + ") Reason=" + e.getMessage());
				failedToResolveSourceSelection.put(href, e.getMessage());
			}
		}
		return netappNodes;
	}

	/**
	 * The vservers of a cluster that the selection covers: all of them when the system itself is
	 * included, else those named and those holding a named volume; excluded vservers are left out.
	 */
	public List<NetappVserver> getVservers(final NetAppProviderNode node) {
		final List<NetappVserver> vservers = new ArrayList<NetappVserver>();
		// Only a system typed "Cluster" has vservers here; any other type yields an empty list
		// without opening a session.
		if (!"Cluster".equalsIgnoreCase(node.getType())) {
			return vservers;
		}
		final NetappSession session = netappProvider.CreateSession(getSessionReq(node, null));
		try {
			final NetappProvCtx ctx = new NetappProvCtx(session);
			// The vservers of the volumes named by the system's own volume href (".../{id}/volume/{volumeId}").
			final Set<String> holding = new HashSet<String>();
			// Collects the vserver names of volumes whose own volume href is included, so a
			// vserver holding a selected volume counts even when it is not named.
			for (final NetappVolume volume : netappProvider.getVolumes(ctx)) {
				if (isIncluded(node, "volume", volume.getPrimaryKey(), volume.getName())) {
					holding.add(volume.getVserver());
				}
			}
			for (final NetappVserver vserver : netappProvider.getVservers(ctx)) {
				final String id = vserver.getPrimaryKey();
				// Exclusion wins over selection: a vserver excluded by id or name is dropped even
				// when the whole system is included.
				if ((isSelected(node, "vserver", id, vserver.getName()) || holding.contains(vserver.getName()))
						&& !isExcluded(node, "vserver", id, vserver.getName())) {
					vservers.add(vserver);
				}
			}
		} finally {
			// The session is destroyed even when a provider call throws.
			netappProvider.DestroySession(session);
		}
		return vservers;
	}

	/**
	 * The volumes of a system (of one vserver on a cluster) that the selection covers, the
	 * excluded ones left out.
	 */
	public List<NetappVolume> getNetappVolumes(final NetAppProviderNode node, final NetappVserver vserver) {
		final List<NetappVolume> volumes = new ArrayList<NetappVolume>();
		final NetappSession session = netappProvider.CreateSession(getSessionReq(node, vserver));
		try {
			final NetappProvCtx ctx = new NetappProvCtx(session);
			// A null vserver lists every volume of the system; otherwise only those of the named
			// vserver.
			final NetappVolume[] all = vserver == null ? netappProvider.getVolumes(ctx)
					: netappProvider.getVolumesByVserver(ctx, vserver.getName());
			// Computed once before the loop: including the system, or this vserver, selects all
			// its volumes, leaving only per-volume exclusions to apply.
			final boolean whole = isIncluded(node, null, null, null)
					|| (vserver != null && isIncluded(node, "vserver", vserver.getPrimaryKey(), vserver.getName()));
			for (final NetappVolume volume : all) {
				final String id = volume.getPrimaryKey();
				// Example: with the system included and volume 9 excluded, every volume but 9 is
				// returned; with nothing broad included, only volumes named by id or name are.
				if ((whole || isIncluded(node, "volume", id, volume.getName())) && !isExcluded(node, "volume", id, volume.getName())) {
					volumes.add(volume);
				}
			}
		} finally {
			netappProvider.DestroySession(session);
		}
		return volumes;
	}

	private NetappSessionReq getSessionReq(final NetAppProviderNode node, final NetappVserver vserver) {
		final NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());
		if (vserver != null) {
			sessionReq.setVserver(vserver.getName());
		}
		final Map<String, String> opts = new HashMap<String, String>();
		// NO_SSL is the inverse of the node's SSL flag, e.g. a node with SSL on sends "false";
		// both options are sent as strings.
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		sessionReq.setOptions(opts);
		return sessionReq;
	}

	// ".../api/netapp/{id}/vserver/{vserverId}/volume/{volumeId}" gives ".../api/netapp/{id}"
	private String getNetappNodeHref(final String href) throws MalformedURLException {
		final String path = new URL(href).getPath();
		final int at = path.indexOf("/netapp/");
		if (at < 0) {
			throw new MalformedURLException("not a NetApp system: " + href);
		}
		// With no slash after the id the whole path is kept, so a system href maps to itself.
		final int end = path.indexOf('/', at + "/netapp/".length());
		// The scheme, host and port are taken from the href's text up to where the path begins.
		return href.substring(0, href.indexOf(path)) + (end < 0 ? path : path.substring(0, end));
	}

	// The kind of a NetApp source: null for the system itself, else "vserver" or "volume" (the
	// last kind its href names), with its id the href's last element.
	private boolean matches(final NetAppProviderNode node, final Map<String, Object> source, final String kind,
			final String id, final String name) throws MalformedURLException {
		final String href = (String) source.get("href");
		// Checks the system first: "/api/netapp/17" does not end with "/7", so the slash keeps one
		// system from matching another whose id only ends the same.
		if (!getNetappNodeHref(href).endsWith("/" + node.getId())) {
			return false;
		}
		final String[] comps = new URL(href).getPath().split("/");
		// For ".../netapp/7/vserver/3/volume/9" the kind is "volume" and the id "9"; for
		// ".../netapp/7" the element before the id is "netapp", so the kind is null.
		final String srcKind = comps[comps.length - 2].equalsIgnoreCase("netapp") ? null : comps[comps.length - 2];
		final String srcId = comps[comps.length - 1];
		// A null kind asks whether the entry names the system itself.
		if (kind == null) {
			return srcKind == null;
		}
		// "vserverOfVolume" matches a volume href that sits under a vserver, comparing that
		// vserver's element: in the example above, element "3" against the given id or name.
		if ("vserverOfVolume".equals(kind) && "volume".equalsIgnoreCase(srcKind) && comps.length > 4
				&& "vserver".equalsIgnoreCase(comps[comps.length - 4])) {
			return comps[comps.length - 3].equals(id) || comps[comps.length - 3].equals(name);
		}
		// Otherwise the kinds must match and the last element must equal the id or the name, or
		// the id must equal the entry's own "id" value.
		return kind.equalsIgnoreCase(srcKind) && (srcId.equals(id) || srcId.equals(name) || id != null && id.equals(source.get("id")));
	}

	private boolean inSelection(final NetAppProviderNode node, final String kind, final String id, final String name,
			final boolean include) {
		for (final Object srcObj : sourceSelection) {
			final Map<String, Object> source = (Map<String, Object>) srcObj;
			// A missing "include" counts as true, so only entries explicitly set false can
			// exclude.
			final boolean srcInclude = source.get("include") == null || (Boolean) source.get("include");
			try {
				// Returns on the first entry of the wanted polarity that matches; entries of the
				// other polarity are never tested.
				if (srcInclude == include && matches(node, source, kind, id, name)) {
					return true;
				}
			} catch (final MalformedURLException e) {
				// An unparsable href is recorded as failed and skipped, so it neither includes nor
				// excludes anything.
				failedToResolveSourceSelection.put((String) source.get("href"), e.getMessage());
			}
		}
		return false;
	}

	private boolean isIncluded(final NetAppProviderNode node, final String kind, final String id, final String name) {
		return inSelection(node, kind, id, name, true);
	}

	private boolean isExcluded(final NetAppProviderNode node, final String kind, final String id, final String name) {
		return inSelection(node, kind, id, name, false);
	}

	// A vserver is selected when the system, the vserver or one of its volumes is included.
	private boolean isSelected(final NetAppProviderNode node, final String kind, final String id, final String name) {
		// Checked broadest first: the whole system, then the vserver itself, then any included
		// volume href under that vserver.
		return isIncluded(node, null, null, null) || isIncluded(node, kind, id, name)
				|| isIncluded(node, "vserverOfVolume", id, name);
	}

}
