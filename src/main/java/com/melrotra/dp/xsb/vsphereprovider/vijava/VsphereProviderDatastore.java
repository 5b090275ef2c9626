/*
 * Converts vSphere datastores and storage pods (datastore clusters) into the provider's
 * VsphereDatastore and VsphereDatastoreCluster objects, and resolves them by name, by composite
 * ID, by datacenter, host, cluster, VM or pod. Most list paths fetch summary, host and info in one
 * batched property retrieval through getDatastoresWithPC, attach datacenter name, path and ID,
 * then stamp each datastore with an ID made from the datacenter ID and the encoded datastore URL.
 * Lookups by ID reverse that: parseId splits the ID to find the datacenter, all datastores in that
 * datacenter are rebuilt, and the one whose URL matches is returned. Host, VM and VMDK queries
 * then re-find the live Datastore by name inside the datacenter's datastore folder.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreFile;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreHostMountInfo;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereParentPath;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.vmware.vim25.ArrayOfHostDatastoreBrowserSearchResults;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.FileQuery;
import com.vmware.vim25.FileQueryFlags;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VmDiskFileQuery;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostDatastoreBrowser;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.StoragePod;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderDatastore {

  @Autowired
  private EnumMessageSource messageSource;

  /**
   * Dotted property path passed to the batched property retrieval and used as the key to read the
   * URL back from each returned table.
   */
  private static final String SUMMARY_URL = "summary.url";

  private static final String NAME = "name";

  private static final Logger logger = LoggerFactory.getLogger(VsphereProviderDatastore.class);

  /**
   * Key in the Properties that parseId returns for the datacenter managed object reference value.
   */
  private static final String DATACENTERMORVAL = "DatacenterMorVal";

  /**
   * Key in the Properties that parseId returns for the decoded datastore URL.
   */
  private static final String DATASTOREURL = "DatastoreUrl";

  @Autowired
  private VsphereProviderHost vsphereProviderHost;

  @Autowired
  private VsphereProviderVm vsphereProviderVm;

  /**
   * Reads summary, host mounts and info straight from the live Datastore, one call each, and hands
   * them to the overload that does the mapping; the MOR value stays null when the entity has no
   * MOR.
   */
  private VsphereDatastore buildVsphereDatastore(Datastore datastore, String datacenterName,
                                                 String datacenterPath, String datacenterId) {
    DatastoreSummary dsSummary = datastore.getSummary();
    DatastoreHostMount[] dsHosts = datastore.getHost();
    DatastoreInfo info = datastore.getInfo();
    String morVal = null;
    if (datastore.getMOR() != null) {
      morVal = datastore.getMOR().getVal();
    }
    return buildVsphereDatastore(dsSummary, dsHosts, info, morVal,
        datacenterName, datacenterPath, datacenterId);
  }

  /**
   * Maps already-fetched datastore properties into a VsphereDatastore; a null dsHosts yields an
   * empty mount list rather than null, and a null info leaves the info map unset.
   */
  private VsphereDatastore buildVsphereDatastore(DatastoreSummary dsSummary,
                                                 DatastoreHostMount[] dsHosts, DatastoreInfo info,
                                                 String morVal, String datacenterName,
                                                 String datacenterPath, String datacenterId) {
    VsphereDatastore vsphereDatastore = new VsphereDatastore();
    vsphereDatastore.setName(dsSummary.getName());
    vsphereDatastore.setType(dsSummary.getType());
    vsphereDatastore.setMultipleHostAccess(dsSummary.getMultipleHostAccess());
    vsphereDatastore.setUrl(dsSummary.getUrl());
    vsphereDatastore.setMorVal(morVal);

    List<VsphereDatastoreHostMountInfo> vsphereDatastoreHosts = new ArrayList<>();
    if (dsHosts != null) {
      for (DatastoreHostMount host : dsHosts) {
        VsphereDatastoreHostMountInfo vsphereDatastoreHost = new VsphereDatastoreHostMountInfo();
        HostMountInfo hostMountInfo = host.getMountInfo();
        // If hostMountInfo.accessible is not available, use the datastore summary accessible value.
        if (hostMountInfo.getAccessible() != null) {
          vsphereDatastoreHost.setAccessible(hostMountInfo.getAccessible());
        } else {
          vsphereDatastoreHost.setAccessible(dsSummary.accessible);
        }
        vsphereDatastoreHost.setAccessMode(hostMountInfo.getAccessMode());
        vsphereDatastoreHost.setMounted(hostMountInfo.getMounted());
        vsphereDatastoreHost.setPath(hostMountInfo.getPath());
        vsphereDatastoreHosts.add(vsphereDatastoreHost);
      }
    }

    vsphereDatastore.setDatastoreHostMountInfo(vsphereDatastoreHosts);

    if (info != null) {
      vsphereDatastore.setInfo(VsphereProviderUtils.convertObjectToMap(info));
    }

    vsphereDatastore.setDatacenterName(datacenterName);
    vsphereDatastore.setDatacenterPath(datacenterPath);
    vsphereDatastore.setDatacenterId(datacenterId);
    // The ID is generated only after the datacenter ID and URL are set, because generateId reads
    // both from the object; moving this earlier would build the ID from nulls.
    String id = generateId(vsphereDatastore);
    vsphereDatastore.setId(id);
    return vsphereDatastore;
  }

  /**
   * Lists every datastore under the client's root folder; passing a null datacenter makes each
   * datastore resolve its own datacenter from its parent.
   */
  public List<VsphereDatastore> getDatastores(VsphereClient vClient) {
    Datastore[] datastores =
        VsphereProviderUtils.findDatastoreEntities(VsphereProviderUtils.getRootFolder(vClient));
    return getDatastoresWithPC(datastores, null, vClient.getSystemId(), vClient);
  }

  /**
   * @param datacenter
   *        If provided, will use for all VsphereDatastores.
   *        If NULL, will find the datacenter from the datastore folder for each datastore.
   */
  List<VsphereDatastore> getDatastores(Datastore[] datastores, Datacenter datacenter,
      String systemId) {
    List<VsphereDatastore> vsphereDatastores = new ArrayList<>();
    // Maps a parent folder MOR value to its DatacenterInfo, so datastores sharing a folder resolve
    // the datacenter only once per call.
    Map<String, DatacenterInfo> dcInfoCache = new HashMap<>();
    DatacenterInfo dcInfo = null;

    if (datacenter != null) {
      dcInfo = getDatacenterInfo(datacenter, systemId);
    }

    // Tracks datastore URLs so that duplicates can be logged.
    Set<String> datastoreSet = new HashSet<>();

    int count = 0;
    // Duplicate URLs are still added to the result; they are only logged. With three datastores
    // where two share a URL, the summary log reads "Found 3 datastores, 2 of which has unique
    // url".
    for (Datastore datastore : datastores) {
      if (datacenter == null) {
        // get datacenter from datastore
        ManagedEntity parent = datastore.getParent();
        String parentMorVal = parent.getMOR().getVal();
        if (dcInfoCache.containsKey(parentMorVal)) {
          dcInfo = dcInfoCache.get(parentMorVal);
        } else {
          dcInfo = getDatacenterInfo(datastore, systemId);
          dcInfoCache.put(parentMorVal, dcInfo);
        }
      }

      VsphereDatastore vsphereDatastore = buildVsphereDatastore(datastore, dcInfo.datacenterName,
          dcInfo.datacenterPath, dcInfo.datacenterId);
      vsphereDatastores.add(vsphereDatastore);
      if (!datastoreSet.contains(vsphereDatastore.getUrl())){
        datastoreSet.add(vsphereDatastore.getUrl());
      }
      else {
        logger.info("Url already exists:" +vsphereDatastore.getUrl());
      }
      count++;
    }
    logger.info("Found " + count + " datastores, " + datastoreSet.size()
        + " of which has unique url");
    return vsphereDatastores;
  }

  /**
   * @param datacenter
   *        If provided, will use for all VsphereDatastores.
   *        If NULL, will find the datacenter from the datastore folder for each datastore.
   */
  List<VsphereDatastore> getDatastoresWithPC(Datastore[] datastores, Datacenter datacenter,
      String systemId, VsphereClient vClient) {
    // A null input array gives an immutable empty list, while a null property result below gives a
    // new mutable empty list.
    if (datastores == null) {
      return Collections.emptyList();
    }
    List<VsphereDatastore> vsphereDatastores = new ArrayList<>();
    // Summary, host and info for all datastores are fetched in one batch; the loop reads
    // dsProperties[i] for datastores[i], so the returned array must follow the input order and
    // length.
    Hashtable<String, Object>[] dsProperties =
        VsphereProviderUtils.retrieveProperties(datastores, "Datastore", new String[] {
            "summary", "host", "info" });
    if (dsProperties == null) {
      return vsphereDatastores;
    }

    Map<String, DatacenterInfo> dcInfoCache = new HashMap<>();
    DatacenterInfo dcInfo = null;

    if (datacenter != null) {
      dcInfo = getDatacenterInfo(datacenter, systemId);
    }

    // Tracks datastore URLs so that duplicates can be logged.
    Set<String> datastoreSet = new HashSet<>();

    int count = 0;
    // Entries whose property table or summary is missing are logged and skipped, so the result can
    // be shorter than the input and count covers only built entries.
    for (int i = 0; i < datastores.length; i++) {
      Datastore datastore = datastores[i];
      if (dsProperties[i] == null) {
        logger.info("Failed in retrieving info for datastore " + datastore.getName());
      } else {
        DatastoreSummary summary = (DatastoreSummary) dsProperties[i].get("summary");
        DatastoreInfo info = (DatastoreInfo) dsProperties[i].get("info");

        Object hostObj = dsProperties[i].get("host");
        DatastoreHostMount[] hostMounts = null;
        // The host property may be absent or of another type; hostMounts then stays null and the
        // built datastore gets an empty mount list.
        if (hostObj instanceof DatastoreHostMount[]) {
          hostMounts = (DatastoreHostMount[]) hostObj;
        }

        if (summary == null) {
          logger.info("Failed in retrieving DatastoreSummary for datastore " + datastore.getName());

        } else {
          // When a datacenter was passed in, dcInfo was computed once before the loop and is
          // reused for every datastore.
          if (datacenter == null) {
            // get datacenter from datastore
            ManagedEntity parent = datastore.getParent();
            String parentMorVal = parent.getMOR().getVal();
            if (dcInfoCache.containsKey(parentMorVal)) {
              dcInfo = dcInfoCache.get(parentMorVal);
            } else {
              dcInfo = getDatacenterInfo(datastore, systemId);
              dcInfoCache.put(parentMorVal, dcInfo);
            }
          }
          String morVal = null;
          if (datastore.getMOR() != null) {
            morVal = datastore.getMOR().getVal();
          }
          VsphereDatastore vsphereDatastore =
              buildVsphereDatastore(summary, hostMounts, info, morVal, dcInfo.datacenterName,
                  dcInfo.datacenterPath, dcInfo.datacenterId);
          ManagedEntity datastoreParent = datastore.getParent();
          if (datastoreParent == null) {
            logger
                .info("getDatastoresWithPC -> Failed to locate parent for datastore " + datastore.getName());
          }
          // Only the RBAC path is set on this path; pathToRoot and vsphereId are filled in only by
          // the single-datastore lookups.
          VsphereParentPath vsphereParentPath =
              VsphereProviderUtils.getParentPaths(vClient, datastoreParent);
          vsphereDatastore.setRbacPathToRoot(vsphereParentPath.getRbacParentPath());
          vsphereDatastores.add(vsphereDatastore);
          if (!datastoreSet.contains(vsphereDatastore.getUrl())) {
            datastoreSet.add(vsphereDatastore.getUrl());
          } else {
            logger.info("URL already exists:" + vsphereDatastore.getUrl());
          }
          count++;
        }
      }
    }
    logger.info("Found " + count + " datastores, " + datastoreSet.size()
        + " of which has unique url");
    return vsphereDatastores;
  }

  /**
   * Builds datastores with only the name and ID set.
   */
  List<VsphereDatastore> getDatastoreSummarys(Datastore[] datastores, Datacenter datacenter,
      String systemId) {
    if (datastores == null) {
      return Collections.emptyList();
    }
    // The datacenter is required because its MOR value is the basis of every ID built here.
    if (datacenter == null) {
      throw new XSBException();
    }
    // The datacenter ID comes from the MOR-value overload of VsphereProviderDatacenter.generateId,
    // whereas full builds derive it through getDatacenterInfo from a VsphereDatacenter object.
    String dcId = VsphereProviderDatacenter.generateId(datacenter.getMOR().getVal(), systemId);
    List<VsphereDatastore> vsphereDatastores = new ArrayList<>();
    Hashtable<String, Object>[] dsProperties =
        VsphereProviderUtils.retrieveProperties(datastores, "Datastore", new String[] {
            NAME, SUMMARY_URL });
    if (dsProperties == null) {
      return vsphereDatastores;
    }
    for (int i = 0; i < datastores.length; i++) {
      Datastore datastore = datastores[i];
      if (dsProperties[i] == null) {
        logger.info("Failed in retrieving info for datastore " + datastore.getName());
      } else {
        VsphereDatastore vsphereDatastore = new VsphereDatastore();
        vsphereDatastore.setName(dsProperties[i].get(NAME).toString());
        String url = dsProperties[i].get(SUMMARY_URL).toString();
        vsphereDatastore.setId(generateId(dcId, url));
        vsphereDatastores.add(vsphereDatastore);
      }
    }
    return vsphereDatastores;
  }

  /**
   * Resolves the datacenter from its ID, then returns either name-and-ID summaries or full
   * datastores for it.
   */
  public List<VsphereDatastore> getDatastores(VsphereClient vClient, String datacenterId,
      boolean summary) {
    String datacenterMorVal = VsphereProviderDatacenter.getDatacenterMorValFromId(datacenterId);
    Datacenter datacenter =
        VsphereProviderUtils.getObjEntity(vClient, datacenterMorVal, Datacenter.class);
    Datastore[] datastores = datacenter.getDatastores();

    // The summary path is taken only when a datacenter ID was given; otherwise the full build runs
    // even if summary is true.
    if (summary && datacenterId != null) {
      return getDatastoreSummarys(datastores, datacenter, vClient.getSystemId());
    } else {
      return getDatastoresWithPC(datastores, datacenter, vClient.getSystemId(), vClient);
    }
  }

  /**
   * Finds a datastore by name anywhere under the client and fills the full object plus both parent
   * paths and the vSphere ID; an unknown name raises XSBException.
   */
  public VsphereDatastore getDatastore(VsphereClient vClient, String datastoreName) {
    ManagedEntity me = VsphereProviderUtils.findDatastoreEntity(vClient, datastoreName);
    if (me == null) {
      throw new XSBException("Datastore not found for " + datastoreName);
    }
    Datastore datastore = (Datastore) me;
    // The datacenter is always resolved from the datastore's own parent here, with no cache, since
    // only one datastore is built.
    DatacenterInfo dcInfo = getDatacenterInfo(datastore, vClient.getSystemId());
    VsphereDatastore vsphereDatastore =
        buildVsphereDatastore(datastore, dcInfo.datacenterName, dcInfo.datacenterPath,
            dcInfo.datacenterId);
    if (vsphereDatastore != null) {
      ManagedEntity datastoreParent = datastore.getParent();
      if (datastoreParent == null) {
        logger.info("getDatastore() -> Failed to locate parent for datastore " + datastoreName);
      }
      VsphereParentPath vsphereParentPath =
          VsphereProviderUtils.getParentPaths(vClient, datastoreParent);
      vsphereDatastore.setPathToRoot(vsphereParentPath.getParentPath());
      vsphereDatastore.setRbacPathToRoot(vsphereParentPath.getRbacParentPath());
      vsphereDatastore.setVsphereId(vClient.getVsphereId());
    }
    return vsphereDatastore;
  }

  /**
   * Resolves the datacenter from the datastore ID, then searches that datacenter's datastores for
   * the URL in the ID, raising XSBException when no datastore matches.
   */
  private VsphereDatastore findVsphereDatastoreWtihId(VsphereClient vClient, String datastoreId) {
    String datacenterMorVal = getDatacenterMorValFromId(datastoreId);
    Datacenter datacenter =
        VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient),
            datacenterMorVal, Datacenter.class);
    Datastore[] datastores =
        VsphereProviderUtils.findDatastoreEntities(datacenter.getDatastoreFolder());
    VsphereDatastore vsphereDatastore =
        findVsphereDatastoreWtihId(vClient, datastoreId, datacenter, datastores);
    if (vsphereDatastore == null) {
      throw new XSBException("Datastore not found for ID " + datastoreId);
    }
    return vsphereDatastore;
  }

  /**
   * Builds every datastore in the given array with full properties and returns the first whose URL
   * matches the ID's decoded URL ignoring case, or null when none does; the cost grows with the
   * number of datastores in the datacenter.
   */
  private VsphereDatastore findVsphereDatastoreWtihId(VsphereClient vClient, String datastoreId,
      Datacenter datacenter, Datastore[] datastores) {
    String datastoreUrl = getDatastoreUrlFromId(datastoreId);
    List<VsphereDatastore> vsphereDatastores =
        getDatastoresWithPC(datastores, datacenter, vClient.getSystemId(), vClient);

    VsphereDatastore vsphereDatastore = null;
    for (VsphereDatastore vsphereDs : vsphereDatastores) {
      String dsUrl = vsphereDs.getUrl();
      if (dsUrl != null && dsUrl.equalsIgnoreCase(datastoreUrl)) {
        vsphereDatastore = vsphereDs;
        break;
      }
    }
    return vsphereDatastore;
  }

  /**
   * Resolves the Datacenter entity named inside a datastore ID, failing with XSBException instead
   * of returning null so callers can use the result directly.
   */
  private Datacenter getDatacenterEntityByMorVal(VsphereClient vClient, String datastoreId) {
    String datacenterMorVal = getDatacenterMorValFromId(datastoreId);
    Datacenter datacenter =
        VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient),
            datacenterMorVal, Datacenter.class);
    if (datacenter == null) {
      throw new XSBException("Datacenter not found from datastore ID " + datastoreId);
    }
    return datacenter;
  }

  /**
   * Finds the matching VsphereDatastore, then re-fetches the live Datastore by its MOR value so
   * the parent folder can be read to compute pathToRoot and the RBAC path, and stamps the vSphere
   * ID.
   */
  private VsphereDatastore getVsphereDatastoreObject(VsphereClient vClient, String datastoreId,
      Datacenter datacenter) {
    Datastore[] datastores =
        VsphereProviderUtils.findDatastoreEntities(datacenter.getDatastoreFolder());
    VsphereDatastore vsphereDatastore =
        findVsphereDatastoreWtihId(vClient, datastoreId, datacenter, datastores);
    if (vsphereDatastore == null) {
      throw new XSBException("Datastore not found for ID " + datastoreId);
    }
    Datastore datastore =
        VsphereProviderUtils.findEntityByMorVal(datacenter.getDatastoreFolder(),
            vsphereDatastore.getMorVal(), Datastore.class);
    if (vsphereDatastore != null) {
      ManagedEntity datastoreParent = datastore.getParent();
      if (datastoreParent == null) {
        logger.info("getDatastoreById() -> Failed to locate parent for datastore "
            + vsphereDatastore.getName());
      }
      VsphereParentPath vsphereParentPath =
          VsphereProviderUtils.getParentPaths(vClient, datastoreParent);
      vsphereDatastore.setPathToRoot(vsphereParentPath.getParentPath());
      vsphereDatastore.setRbacPathToRoot(vsphereParentPath.getRbacParentPath());
      vsphereDatastore.setVsphereId(vClient.getVsphereId());
    }
    return vsphereDatastore;
  }

  /**
   * Full datastore lookup by composite ID ("datacenterId*encodedUrl").
   */
  public VsphereDatastore getDatastoreById(VsphereClient vClient, String datastoreId) {
    Datacenter datacenter = getDatacenterEntityByMorVal(vClient, datastoreId);
    return getVsphereDatastoreObject(vClient, datastoreId, datacenter);
  }

  /**
   * Same lookup as getDatastoreById, but returns the resolved Datacenter alongside the datastore
   * so later host, VM and file calls can skip resolving it again.
   */
  public VsphereDatastoreContainer getDatastoreContainerById(VsphereClient vClient,
      String datastoreId) {
    Datacenter datacenter = getDatacenterEntityByMorVal(vClient, datastoreId);
    VsphereDatastore vsphereDatastore = getVsphereDatastoreObject(vClient, datastoreId, datacenter);
    return new VsphereDatastoreContainer(vsphereDatastore, datacenter);
  }

  /**
   * Finds the live datastore by name inside the datacenter's datastore folder and delegates the
   * host mount entries to VsphereProviderHost for conversion.
   */
  private List<VsphereHost> getDatastoreHosts(VsphereClient vClient, Datacenter datacenter,
      String datastoreName) {
    Datastore datastore =
        VsphereProviderUtils.findEntityByName(datacenter.getDatastoreFolder(), datastoreName,
            Datastore.class);
    DatastoreHostMount[] hostMounts = datastore.getHost();
    return vsphereProviderHost.getHosts(vClient, hostMounts);
  }

  /**
   * Resolves the datastore first to learn its name, since the host query looks the live entity up
   * by name; the datacenter is then found again from the same ID.
   */
  public List<VsphereHost> getDatastoreHostsById(VsphereClient vClient, String datastoreId) {
    String datacenterMorVal = getDatacenterMorValFromId(datastoreId);
    VsphereDatastore vspheredatastore = findVsphereDatastoreWtihId(vClient, datastoreId);
    Datacenter datacenter =
        VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient),
            datacenterMorVal, Datacenter.class);
    return getDatastoreHosts(vClient, datacenter, vspheredatastore.getName());
  }

  /**
   * Uses the datacenter and datastore name already held in the container, avoiding the per-ID
   * rebuild of every datastore in the datacenter.
   */
  public List<VsphereHost> getDatastoreHostsByDatastoreContainer(VsphereClient vClient,
      VsphereDatastoreContainer vsphereDatastoreContainer) {
    return getDatastoreHosts(vClient, vsphereDatastoreContainer.getDatacenter(),
        vsphereDatastoreContainer.getVsphereDatastore().getName());
  }

  /**
   * Lists the VMs registered on the named datastore in the given datacenter; includeGuestInfo is
   * passed through to VsphereProviderVm.
   */
  public List<VsphereVm> getDatastoreVms(VsphereClient vClient, Datacenter datacenter,
      String datastoreName, boolean includeGuestInfo) {
    Datastore datastore =
        VsphereProviderUtils.findEntityByName(datacenter.getDatastoreFolder(), datastoreName,
            Datastore.class);
    VirtualMachine[] vms = datastore.getVms();

    return vsphereProviderVm.getVms(vClient, vms, includeGuestInfo);
  }

  /**
   * Resolves the datastore by ID only to get its name, then looks up the datacenter by the MOR
   * value taken from the same ID.
   */
  public List<VsphereVm> getDatastoreVmsById(VsphereClient vClient, String datastoreId,
      boolean includeGuestInfo) {
    VsphereDatastore vsphereDatastore = findVsphereDatastoreWtihId(vClient, datastoreId);
    String datacenterMorVal = getDatacenterMorValFromId(datastoreId);
    Datacenter datacenter =
        VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient),
            datacenterMorVal, Datacenter.class);
    return getDatastoreVms(vClient, datacenter, vsphereDatastore.getName(), includeGuestInfo);
  }

  public List<VsphereVm> getDatastoreVmsByDatastoreContainer(VsphereClient vClient,
      VsphereDatastoreContainer vsphereDatastoreContainer, boolean includeGuestInfo) {
    return getDatastoreVms(vClient, vsphereDatastoreContainer.getDatacenter(),
        vsphereDatastoreContainer.getVsphereDatastore().getName(), includeGuestInfo);
  }

  /**
   * Searches the whole datastore, subfolders included, for virtual disk files and returns one
   * VsphereDatastoreFile per file found, with size, owner, modification time and a path-based ID.
   */
  public List<VsphereDatastoreFile> getDatastoreVmdkFilesById(VsphereClient vClient,
      VsphereDatastoreContainer vsphereDatastoreContainer) {
    List<VsphereDatastoreFile> vsphereDsVmdkFiles = new ArrayList<>();
    String datastoreName = vsphereDatastoreContainer.getVsphereDatastore().getName();
    Datastore datastore =
        VsphereProviderUtils.findEntityByName(
            vsphereDatastoreContainer.getDatacenter().getDatastoreFolder(), datastoreName,
            Datastore.class);
    HostDatastoreBrowser browser = datastore.getBrowser();

    HostDatastoreBrowserSearchSpec hdbss = new HostDatastoreBrowserSearchSpec();
    // VmDiskFileQuery restricts the search to virtual disk files.
    hdbss.setQuery(new FileQuery[] {
      new VmDiskFileQuery()
    });
    // Size and modification time are requested because both are copied into each result; the owner
    // is not requested, so the value read below depends on what the search returns without it.
    FileQueryFlags fqf = new FileQueryFlags();
    fqf.setFileSize(true);
    fqf.setModification(true);
    fqf.setFileOwner(false);
    hdbss.setDetails(fqf);
    hdbss.setSearchCaseInsensitive(false);

    // The bracketed datastore name is the vSphere datastore path for the datastore's root folder,
    // so the subfolder search covers the whole datastore.
    String datastorePath = "[" + datastoreName + "]";

    try {
      // waitForTask blocks until the search task finishes; a non-success result or an unexpected
      // result type leaves the list empty rather than failing.
      Task task = browser.searchDatastoreSubFolders_Task(datastorePath, hdbss);
      if (task.waitForTask() == Task.SUCCESS) {
        TaskInfo taskInfo = task.getTaskInfo();
        Object taskRresult = taskInfo.getResult();
        if (taskRresult instanceof ArrayOfHostDatastoreBrowserSearchResults) {
          HostDatastoreBrowserSearchResults[] results =
              ((ArrayOfHostDatastoreBrowserSearchResults) taskRresult)
                  .getHostDatastoreBrowserSearchResults();

          for (int i = 0; i < results.length; i++) {
            HostDatastoreBrowserSearchResults result = results[i];
            String folderPath = result.getFolderPath();
            FileInfo[] fis = result.getFile();

            // A folder with no matching files has a null file array, which the loop condition
            // skips.
            for (int j = 0; fis != null && j < fis.length; j++) {
              VsphereDatastoreFile file = new VsphereDatastoreFile();
              file.setName(fis[j].getPath());
              file.setPath(folderPath);
              file.setSize(fis[j].getFileSize());
              file.setOwner(fis[j].getOwner());
              file.setModifiedTime(fis[j].getModification().getTimeInMillis());
              // The file ID combines the folder path and file name, so the same disk found under
              // the same folder gets the same ID on each search.
              file.setId(generateVmdkId(folderPath, fis[j]));
              vsphereDsVmdkFiles.add(file);
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure, including task wait errors, is converted into the provider's specific
      // exception type.
      throw VsphereProviderExceptionHandler.createSpecificException(e);
    }
    return vsphereDsVmdkFiles;
  }

  /**
   * Resolves the datacenter that contains the datastore, starting from its parent folder, and
   * derives its info.
   */
  private DatacenterInfo getDatacenterInfo(Datastore datastore, String systemId) {
    ManagedEntity parent = datastore.getParent();
    Datacenter datacenter = VsphereProviderUtils.getDatacenter(parent);
    return getDatacenterInfo(datacenter, systemId);
  }

  /**
   * Collects the name, parent path and ID of a datacenter; a temporary VsphereDatacenter is filled
   * only so VsphereProviderDatacenter.generateId can derive the ID from it together with the
   * system ID.
   */
  private DatacenterInfo getDatacenterInfo(Datacenter datacenter, String systemId) {
    DatacenterInfo dcInfo = new DatacenterInfo();
    // get datacenter info
    String datacenterName = null;
    String datacenterPath = null;
    String datacenterMorVal = null;
    String datacenterId = null;
    datacenterName = datacenter.getName();
    datacenterPath = VsphereProviderUtils.getDatacenterParentPath(datacenter);
    datacenterMorVal = datacenter.getMOR().getVal();
    VsphereDatacenter vsphereDatacenter = new VsphereDatacenter();
    vsphereDatacenter.setName(datacenterName);
    vsphereDatacenter.setDatacenterPath(datacenterPath);
    vsphereDatacenter.setDatacenterMorVal(datacenterMorVal);
    datacenterId = VsphereProviderDatacenter.generateId(vsphereDatacenter, systemId);
    dcInfo.datacenterName = datacenterName;
    dcInfo.datacenterPath = datacenterPath;
    dcInfo.datacenterId = datacenterId;

    return dcInfo;
  }

  /**
   * Public form of the ID rule for callers that have only a datacenter ID and URL, such as the
   * summary listing.
   */
  public static String generateId(String datacenterId, String url) {
    return buildId(datacenterId, url);
  }

  public static String generateId(VsphereDatastore datastore) {
    return buildId(datastore.getDatacenterId(), datastore.getUrl());
  }

  /**
   * Joins the datacenter ID and the encoded URL with '*'; for datacenter ID "dc1" the result is
   * "dc1*" followed by the encoded URL. parseId splits at the first '*', so the datacenter ID must
   * not contain one.
   */
  private static String buildId(String datacenterId, String datastoreUrl) {
    String datastoreUrlEncoded = StringUtils.encodeURL(datastoreUrl);
    return datacenterId + "*" + datastoreUrlEncoded;
  }

  private static String getDatacenterMorValFromId(String datastoreId) {
    return parseId(datastoreId).getProperty(DATACENTERMORVAL);
  }

  private static String getDatastoreUrlFromId(String datastoreId) {
    return parseId(datastoreId).getProperty(DATASTOREURL);
  }

  /**
   * Reverses buildId: an ID with no '*' makes indexOf return -1 and substring throw
   * StringIndexOutOfBoundsException.
   */
  private static Properties parseId(String datastoreId) {
    // id is "<datacenterId>*<url-encoded datastore url>"
    int delimiterIndex = datastoreId.indexOf('*');
    String datacenterId = datastoreId.substring(0, delimiterIndex);
    // The datacenter part is itself parsed by VsphereProviderDatacenter to get the MOR value used
    // to find the entity.
    String datacenterMorVal = VsphereProviderDatacenter.getDatacenterMorValFromId(datacenterId);
    String datastoreUrl = datastoreId.substring(delimiterIndex + 1);
    Properties idProps = new Properties();
    idProps.setProperty(DATACENTERMORVAL, datacenterMorVal);
    idProps.setProperty(DATASTOREURL, StringUtils.decodeURL(datastoreUrl));
    return idProps;
  }

  /**
   * Concatenates the encoded folder path and encoded file path with no separator between them.
   */
  public String generateVmdkId(String folderPath, FileInfo fileInfo) {
    String folderPathUrlEncoded = StringUtils.encodeURL(folderPath);
    String pathUrlEncoded = StringUtils.encodeURL(fileInfo.getPath());
    return folderPathUrlEncoded + pathUrlEncoded;
  }

  /**
   * Holder for the three datacenter values copied onto every datastore; instances are shared
   * through the per-call cache.
   */
  private static class DatacenterInfo {
    String datacenterName;
    String datacenterPath;
    String datacenterId;
  }

  /**
   * Lists the datastores a VM uses; each datastore resolves its own datacenter, and lookup errors
   * are converted to the provider exception.
   */
  public List<VsphereDatastore> getVmDatastoresById(VsphereClient vClient, String vmId) {
    VirtualMachine vm = vsphereProviderVm.findVmById(vClient, vmId);
    Datastore[] datastores = null;
    try {
      datastores = vm.getDatastores();
    } catch (Exception e) {
      throw VsphereProviderExceptionHandler.createSpecificException(e);
    }
    return getDatastoresWithPC(datastores, null, vClient.getSystemId(), vClient);
  }

  public List<VsphereDatastore> getHostDatastoresById(VsphereClient vClient, String hostId,
      boolean summary) {
    // getHostSystemById is expected to return a usable host, since its datastores are read right
    // away.
    HostSystem hostSystem = vsphereProviderHost.getHostSystemById(vClient, hostId);
    return getHostDatastores(vClient, hostSystem, summary);
  }

  public List<VsphereDatastore> getHostDatastoresByHostContainer(VsphereClient vClient,
      VsphereHostContainer vsphereHostContainer, boolean summary) {
    return getHostDatastores(vClient, vsphereHostContainer.getHostSystem(), summary);
  }

  /**
   * The datacenter is resolved once from the host and applied to all its datastores; summary
   * selects the name-and-ID listing instead of the full build.
   */
  private List<VsphereDatastore> getHostDatastores(VsphereClient vClient, HostSystem hostSystem,
      boolean summary) {
    Datastore[] datastores = null;
    try {
      datastores = hostSystem.getDatastores();
    } catch (Exception e) {
      throw VsphereProviderExceptionHandler.createSpecificException(e);
    }
    Datacenter dc = VsphereProviderUtils.getDatacenter(hostSystem);
    if (summary) {
      return getDatastoreSummarys(datastores, dc, vClient.getSystemId());
    } else {
      return getDatastoresWithPC(datastores, dc, vClient.getSystemId(), vClient);
    }
  }

  /**
   * Same as the host listing but for a cluster; the cluster's datacenter is applied to every
   * datastore.
   */
  public List<VsphereDatastore> getClusterDatastoresById(VsphereClient vClient, String clusterId,
      boolean summary) {
    ClusterComputeResource cluster = vsphereProviderHost.findClusterById(vClient, clusterId);
    Datastore[] datastores = null;
    try {
      datastores = cluster.getDatastores();
    } catch (Exception e) {
      throw VsphereProviderExceptionHandler.createSpecificException(e);
    }
    Datacenter dc = VsphereProviderUtils.getDatacenter(cluster);
    if (summary) {
      return getDatastoreSummarys(datastores, dc, vClient.getSystemId());
    } else {
      return getDatastoresWithPC(datastores, dc, vClient.getSystemId(), vClient);
    }
  }

  /**
   * Builds a datastore cluster: the ID is the system ID and the pod MOR value joined by '.', and
   * the parent ID uses the same form; the paths and parent ID stay null when the pod has no
   * parent.
   */
  private VsphereDatastoreCluster buildDS(VsphereClient vClient, StoragePod pod, String systemId) {
    VsphereDatastoreCluster dsc = new VsphereDatastoreCluster();
    ManagedEntity parent = pod.getParent();
    String parentId = null;
    String parentPath = null;
    String rbacParentPath = null;
    if (parent != null) {
      parentId = systemId + '.' + parent.getMOR().getVal();

      VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, parent);
      parentPath = vsphereParentPath.getParentPath();
      rbacParentPath = vsphereParentPath.getRbacParentPath();
      dsc.setPathToRoot(parentPath);
      dsc.setRbacPathToRoot(rbacParentPath);
    }
    dsc.setId(systemId + '.' + pod.getMOR().getVal());
    dsc.setName(pod.getName());
    dsc.setParentFolderId(parentId);
    // The child types are copied into a new ArrayList so the stored list is independent of the
    // array the pod returns.
    dsc.setChildTypes(new ArrayList<>(Arrays.asList(pod.getChildType())));
    ManagedEntity[] childEntities = null;
    try {
      childEntities = pod.getChildEntity();
    } catch (Exception e) {
      throw VsphereProviderExceptionHandler.createSpecificException(e);
    }
    int childEntityTotal = 0;
    if (childEntities != null) {
      childEntityTotal = childEntities.length;
    }
    // The child count is stored as a string; a null child array counts as zero.
    dsc.setChildEntityTotal(String.valueOf(childEntityTotal));

    // Extracts the text after "datacenter:" up to the next '/'. For a path such as
    // "folder:group-d1/datacenter:datacenter-2/folder:group-s5" this gives "datacenter-2"; without
    // a later '/' it takes the rest of the string.
    if (parentPath != null && parentPath.contains("datacenter:")) {
      String datacenterId = parentPath.substring(parentPath.indexOf("datacenter:"));
      if (datacenterId.contains("/")) {
        datacenterId = datacenterId.substring(datacenterId.indexOf(":") + 1,
            datacenterId.indexOf("/"));
      } else {
        datacenterId = datacenterId.substring(datacenterId.indexOf(":") + 1);
      }
      dsc.setDatacenterId(datacenterId);
    }
    dsc.setPodStorageDrsEntry(VsphereProviderUtils.convertObjectToMap(pod.getPodStorageDrsEntry()));
    dsc.setSummary(VsphereProviderUtils.convertObjectToMap(pod.getSummary()));

    return dsc;
  }

  /**
   * A null datacenter ID lists every storage pod the client can see; otherwise only pods under
   * that datacenter's datastore folder are listed.
   */
  public List<VsphereDatastoreCluster> getDatastoreClusters(VsphereClient vClient,
      String datacenterId) {
    ManagedEntity[] mes = null;
    if (datacenterId == null) {
      mes = VsphereProviderUtils.findEntities(vClient, StoragePod.class);
    } else {
      String datacenterMorVal =
          VsphereProviderDatacenter.getDatacenterMorValFromId(datacenterId);
      Datacenter dc =
          VsphereProviderUtils.getObjEntity(vClient, datacenterMorVal, Datacenter.class);
      mes = VsphereProviderUtils.findEntities(dc.getDatastoreFolder(), StoragePod.class);
    }

    List<VsphereDatastoreCluster> drss = new ArrayList<>();

    String systemId = vClient.getSystemId();
    // Each found entity is cast to StoragePod, since the search asked for that type.
    for (ManagedEntity me : mes) {
      drss.add(buildDS(vClient, (StoragePod) me, systemId));
    }
    return drss;
  }

  /**
   * Takes the MOR value after the first '.', matching the ID form built by buildDS; if there is no
   * '.', indexOf gives -1 and the whole string is used as the MOR value.
   */
  public VsphereDatastoreCluster getDatastoreCluster(VsphereClient vClient, String dscId) {
    int idx = dscId.indexOf('.');
    String morVal = dscId.substring(idx + 1);

    StoragePod pod = VsphereProviderUtils.getObjEntity(vClient, morVal, StoragePod.class);
    return buildDS(vClient, pod, vClient.getSystemId());
  }

  /**
   * Returns the datastores inside a storage pod; each resolves its own datacenter from its parent.
   */
  public List<VsphereDatastore> getDatastoresOfDRS(VsphereClient vClient, String dscId) {
    int idx = dscId.indexOf('.');
    String morVal = dscId.substring(idx + 1);

    StoragePod pod = VsphereProviderUtils.getObjEntity(vClient, morVal, StoragePod.class);
    try {
      ManagedEntity[] mes = pod.getChildEntity();
      // Copying into Datastore[] throws ArrayStoreException if any child is not a Datastore; that
      // and any other failure are turned into the provider exception.
      Datastore[] dses = Arrays.copyOf(mes, mes.length, Datastore[].class);
      return getDatastoresWithPC(dses, null, vClient.getSystemId(), vClient);
    } catch (Exception e) {
      throw VsphereProviderExceptionHandler.createSpecificException(e);
    }
  }

}
