/*
 * Works out which sites hold copies of catalog volumes, by mapping each copy's destination node id
 * to a site id through the caller's nodeSiteMap. getCopySitesAssociated loads volumes per
 * associated arg and gathers their snapshot ids. It loads the copies of those snapshots and builds
 * a site-to-snapshot-ids map, then scores each site and attaches the scores to the site objects
 * returned by the site client. getVersionCopySites only collects the destination sites of one
 * object's copies and filters the site list to them. The only state is the injected collaborators.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.melrotra.dp.xsb.netappprovider.type.NetappAssociatedArgs;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopy;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopySite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class NetappCatalogCopySiteImpl {

    @Autowired
    private NetappCatalogRestClient catalogRestClient;

    @Autowired
    private NetappCatalogVolumeImpl netappCatalogVolumeImpl;

    @Autowired
    private NetappCatalogVersionCopyImpl netappCatalogVersionCopyImpl;

    @Autowired
    private NetappSiteRestClient netappSiteRestClient;

    /**
     * nodeSiteMap is keyed by node id as text, the form String.valueOf gives for
     * destination.getNodeId(). Each returned site carries the percentage of volumes it fully holds
     * and the set of args with at least one fully held volume.
     */
    public List<VersionCopySite> getCopySitesAssociated(String clientSessionId, NetappAssociatedArgs[] args,
        Map<String, String> nodeSiteMap)
    {
        // An empty args array returns before any remote call; a null array throws
        // NullPointerException here.
        if (args.length <= 0)
            return Collections.emptyList();

        List<NetappVolume> volumes = new ArrayList();

        Map<NetappAssociatedArgs, List<NetappVolume>> associateCataObj = new HashMap<>();

        // Each arg is queried on its own so its volumes can be checked per site later. A volume
        // shared by two args therefore appears twice in volumes.
        for (NetappAssociatedArgs arg : args) {
            List<NetappVolume> catObjsForAssociateArg = netappCatalogVolumeImpl.getVolumesAssociated(clientSessionId, new
                NetappAssociatedArgs[] {arg});
            associateCataObj.put(arg, catObjsForAssociateArg);
            volumes.addAll(catObjsForAssociateArg);
        }

        List<String> snapshotIds = new ArrayList();
        for (NetappVolume vol : volumes) {
            if (vol.getProtectionInfo() != null) {
                String[] objSnapshotIds = vol.getProtectionInfo().getSnapshotIds();
                for (String objSnapshotId : objSnapshotIds) {
                    // List.contains keeps first-seen order while dropping repeats; each check is a
                    // linear scan.
                    if (!snapshotIds.contains(objSnapshotId))
                        snapshotIds.add(objSnapshotId);
                }
            }
        }

        // The uuid set is the denominator of the percentage, so a volume listed under several args
        // counts once.
        Set<String> uniqueObjs = new HashSet();
        for (NetappVolume vol : volumes) {
            uniqueObjs.add(vol.getUuid());
        }

        List<VersionCopy> copies = netappCatalogVersionCopyImpl.getVersionCopiesIncludingPartial(clientSessionId, snapshotIds);
        Map<String, Set<String>> siteIdToSnapshotIds = new HashMap();
        for (VersionCopy copy : copies) {
            String destinationSiteId = null;

            List<Object> copyMappings = copy.getMappings();
            if (copyMappings != null) {
                for (Object copyMapping : copyMappings) {
                    // Every mapping is cast to CopyInfo; a mapping of any other type throws
                    // ClassCastException.
                    NetappCatalogVersionCopyImpl.CopyInfo copyInfo = (NetappCatalogVersionCopyImpl.CopyInfo)copyMapping;
                    if (copyInfo != null) {
                        NetappCatalogVersionCopyImpl.NetappVolumeInfo destination = copyInfo.getDestination();
                        String snapshotId = copyInfo.getSnapshotVersionUuid();

                        if (destination != null && snapshotId != null) {
                            // Destinations whose node is missing from nodeSiteMap are skipped, so
                            // such copies add no site.
                            destinationSiteId = nodeSiteMap.get(String.valueOf(destination.getNodeId()));

                            if (destinationSiteId != null) {
                                Set<String> siteSnapshotIds;

                                if (siteIdToSnapshotIds.containsKey(destinationSiteId))
                                    siteSnapshotIds = siteIdToSnapshotIds.get(destinationSiteId);
                                else
                                    siteSnapshotIds = new HashSet();

                                siteSnapshotIds.add(snapshotId);
                                // The put only matters for a newly created set; an existing set is
                                // already in the map.
                                siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotIds);
                            }
                        }
                    }
                }
            }
        }

        // The keys are fixed into an array so index i lines up across percentOfObjsInSite,
        // associateResources and the final matching loop.
        String[] siteIds = siteIdToSnapshotIds.keySet().toArray(new String[siteIdToSnapshotIds.size()]);
        Integer[] percentOfObjsInSite = new Integer[siteIds.length];
        for (int i=0; i<siteIds.length; i++) {
            int numberOfObjsInSite = 0;

            Set<String> objsAlreadyCounted = new HashSet();
            for (NetappVolume vol : volumes) {
                if (vol.getProtectionInfo() == null)
                    continue;
                String[] objSnapshotIds = vol.getProtectionInfo().getSnapshotIds();
                Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);

                // A volume counts for a site only if every one of its snapshot ids reached that
                // site. A volume with an empty snapshot array passes for every site.
                boolean siteHasObj = true;
                for (String objSnapshotId: objSnapshotIds) {
                    if (!siteSnapIds.contains(objSnapshotId)) {
                        siteHasObj = false;
                        break;
                    }
                }

                // objsAlreadyCounted stops a volume listed under two args from being counted twice
                // in one site.
                if (siteHasObj && !objsAlreadyCounted.contains(vol.getUuid())) {
                    numberOfObjsInSite++;
                    objsAlreadyCounted.add(vol.getUuid());
                }
            }
            // Integer division truncates: 2 of 3 unique volumes gives 200 / 3 = 66. Volumes with
            // null protection info count in the denominator but never in the numerator. An empty
            // uuid set here would throw ArithmeticException.
            percentOfObjsInSite[i] = (int)(numberOfObjsInSite * 100.0) / uniqueObjs.size();
        }

        ArrayList<Set<NetappAssociatedArgs>> associateResources = new ArrayList(siteIds.length);
        for (int i=0; i<siteIds.length; i++) {
            Set<NetappAssociatedArgs> associatedArgsInSite = new HashSet();
            //For each associated args check if site has any of its volumes
            for (NetappAssociatedArgs associatedArg : associateCataObj.keySet()) {
                // The set is only tested for emptiness, so one fully held volume is enough to list
                // the arg for this site.
                Set<NetappVolume> catObjsInSite = new HashSet();
                for (NetappVolume catalogApp : associateCataObj.get(associatedArg)) {
                    if (catalogApp.getProtectionInfo() == null)
                        continue;
                    String[] objSnapshotIds = catalogApp.getProtectionInfo().getSnapshotIds();
                    Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);

                    boolean siteHasObj = true;
                    for (String objSnapshotId: objSnapshotIds) {
                        if (!siteSnapIds.contains(objSnapshotId)) {
                            siteHasObj = false;
                            break;
                        }
                    }

                    if (siteHasObj)
                        catObjsInSite.add(catalogApp);
                }
                if (!catObjsInSite.isEmpty()) {
                    associatedArgsInSite.add(associatedArg);
                }
            }
            associateResources.add(associatedArgsInSite);
        }

        // Sites from the client that hold no copies are dropped, and mapped site ids the client
        // does not return yield nothing. Matching site objects are changed in place and keep the
        // client's order.
        List<VersionCopySite> sites = netappSiteRestClient.getSites(clientSessionId);
        List<VersionCopySite> copySites = new ArrayList<>();
        for (VersionCopySite site : sites) {
            String siteId = site.getId();
            for (int i=0; i<siteIds.length; i++) {
                if (siteIds[i].equals(siteId)){
                    site.setPercentVolumes(percentOfObjsInSite[i]);
                    site.setAssociateArgsInSite(associateResources.get(i));
                    copySites.add(site);
                }
            }
        }

        return copySites;
    }

    /**
     * Only destinations are checked here, so a site is listed when it holds any copy of id; no
     * percentages or args are set.
     */
    public List<VersionCopySite> getVersionCopySites(String sessionId, String type, String id,
                                                            Map<String, String> nodeSiteMap)
    {
        List<VersionCopy> copies = netappCatalogVersionCopyImpl.getVersionCopies(sessionId, id, null);
        Set<String> siteIdsSet = new HashSet();
        for (VersionCopy copy : copies) {
            String destinationSiteId = null;

            List<Object> copyMappings = copy.getMappings();
            if (copyMappings != null) {
                for (Object copyMapping : copyMappings) {
                    NetappCatalogVersionCopyImpl.CopyInfo copyInfo = (NetappCatalogVersionCopyImpl.CopyInfo)copyMapping;
                    if (copyInfo != null) {
                        NetappCatalogVersionCopyImpl.NetappVolumeInfo destination = copyInfo.getDestination();
                        if (destination != null) {
                            destinationSiteId = nodeSiteMap.get(String.valueOf(destination.getNodeId()));

                            if (destinationSiteId != null)  //skip any mapping with no valid destination
                                siteIdsSet.add(destinationSiteId);
                        }
                    }
                }
            }
        }

        // The result keeps the client's site order and holds only sites seen as a copy
        // destination.
        List<VersionCopySite> sites = netappSiteRestClient.getSites(sessionId);
        List<VersionCopySite> copySites = new ArrayList<>();
        for (VersionCopySite site : sites) {
            if (siteIdsSet.contains(site.getId()))
                copySites.add(site);
        }


        return copySites;
    }

}
