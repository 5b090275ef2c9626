/*
 * Resolves each unresolved Resolvable to a storage volume and server, first from storage catalog
 * LUNs and then, for what remains, from live controller queries. Catalog LUNs of the entries'
 * vendors are matched by serial or UUID. Matches are grouped per storage id, server id and type,
 * and each group's server is looked up in a fresh storage session to fetch the volumes. Vendors
 * still unresolved are then used as storage types to list every server's LUNs with volumes, and
 * the entries are matched again. resolveVolumes runs init first, which stores the task context and
 * publishes the catalog provider contexts into its job session context.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLunGetParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.util.Resolvable;
import com.melrotra.dp.xsb.serviceprovider.common.storage.util.StorageCatalogProviderContext;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Helper class to resolve storage volumes and servers for resolvables
 *
 */
@Component
@Scope("prototype")
public class LunToVolumeResolverHelper {

  /**
   * Built once per helper instance on the first init and reused by later calls; each init stores
   * it again into the current job session context under "catalogStorageProvider".
   */
  private StorageCatalogProviderContext storageCatalogProvider;
  

  /**
   * Built and published the same way as the storage provider, under the key in
   * CATALOG_HYPERVISOR_PROVIDER; within this class it is only created and published.
   */
  private HypervisorCatalogProviderContext hypervisorCatalogProvider;

  /**
   * Set by init; supplies the run-as user for storage sessions and the job session context for the
   * providers.
   */
  private TaskContext taskContext;
  private final String CATALOG_HYPERVISOR_PROVIDER = "catalogHypervisorProvider";

  private final static Logger logger = LoggerFactory.getLogger(LunToVolumeResolverHelper.class);
  
  @Autowired
  private CatalogFactory catalogFactory;
  
  @Autowired
  private StorageSessionFactory storageSessionFactory;
  
  /**
   * Must run before any resolving step, since the catalog lookups and storage sessions read
   * taskContext and the provider fields.
   */
  private void init(TaskContext taskContext) {
    this.taskContext = taskContext;
    createCatalogStorageProvider();
    createCatalogHypervisorProvider();
  }

  private void createCatalogStorageProvider() {
    if (storageCatalogProvider == null) {
      storageCatalogProvider =
          new StorageCatalogProviderContext(
              catalogFactory.getCatalog("storage",null).connect(null),
              taskContext.getJobsessionContext());
    }
    taskContext.getJobsessionContext().setProperty("catalogStorageProvider",
        storageCatalogProvider);
  }

  private void createCatalogHypervisorProvider() {
    if (hypervisorCatalogProvider == null) {
      hypervisorCatalogProvider =
          new HypervisorCatalogProviderContext(
              catalogFactory.getCatalog("hypervisor",null).connect(null),
              taskContext.getJobsessionContext(), null);
    }
    taskContext.getJobsessionContext().setProperty(CATALOG_HYPERVISOR_PROVIDER,
        hypervisorCatalogProvider);
  }

  /**
   * Collects the lowercased vendor of every entry not yet resolved, so case variants share one
   * catalog query; an empty or fully resolved list gives an empty set.
   */
  private Set<String> getVendors(List<Resolvable> resolvables) {
    Set<String> vendors = new HashSet<String>();
    for(Resolvable resolvable: resolvables) {
      if (resolvable.isResolved() == false)
        vendors.add(resolvable.getVendor().toLowerCase());
    }
    return vendors;
  }



  /**
   * Matches each unresolved entry against the catalog LUNs, records the LUN on it and groups it
   * under its LUN's storage id, server id and type. Then, per group, it fetches that storage
   * type's servers and, on the servers whose ids match, sets each entry's volume and server. A
   * matched entry is marked resolved already in the first loop, so the later vendor scan leaves it
   * out of the live pass.
   */
  private void resolveUsingHLOs(Collection<StorageCatalogLun> luns,
      Map<StorageServerInfo, Set<Resolvable>> storageServersAndResolvables, List<Resolvable> resolvables) {

    for(Resolvable resolvable: resolvables) {
      if (resolvable.isResolved()) {
        continue;
      }
      for(StorageCatalogLun lun: luns) {
        // Serial LUN ids compare to the serial ignoring case; other id types match when the
        // lowercased UUID contains the lowercased id, e.g. UUID "6000ABC123" contains LUN id
        // "abc123".
        if (lun.getLunIdType().equals(StorageLun.LunIdType.SERIAL)) {
          if (lun.getStorageLunId().equalsIgnoreCase(resolvable.getSerial())) {
            resolvable.setResolved(true);
          }
        } else {
          if (resolvable.getUUID().toLowerCase().contains(lun.getStorageLunId().toLowerCase())) {
            resolvable.setResolved(true);
          }
        }
        if (resolvable.isResolved()) {
          resolvable.setStorageCatalogLun(lun);
          StorageServerInfo storageInfo = new StorageServerInfo(lun.getStorageId(), lun.getStorageServerId(), lun.getStorageType());
          addToStorageServersAndResolvable(storageServersAndResolvables, storageInfo, resolvable);
          // The first matching LUN wins; later LUNs in the collection are not tried for this
          // entry.
          break;
        }
      }
    }
    List<StorageServer> storageServers = null;
    StorageSession session = null;
    
    // Each group gets its own session, closed in finally; nulling it there keeps a failure to open
    // the next session from closing the old one a second time.
    for(Map.Entry<StorageServerInfo, Set<Resolvable>> serverLunsEntry : storageServersAndResolvables.entrySet()) {
      try {
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        session = storageSessionFactory.getStorageSession(userContext);
        storageServers = session.getServersByStorageType(serverLunsEntry.getKey().getStorageType());
        // Logs and skips this group, then goes on with the next group.
        if (storageServers == null || storageServers.isEmpty()) {
          LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_CONTROLLERS.toString(),
              new Object[] {serverLunsEntry.getKey().getStorageType()});
          continue;
        }
        // A server applies only when both its storage id and its server id equal the group's,
        // ignoring case.
        for (StorageServer storageServer : storageServers) {
          if (storageServer.getStorageId().equalsIgnoreCase(serverLunsEntry.getKey().getStorageId()) &&
              storageServer.getStorageServerId().equalsIgnoreCase(serverLunsEntry.getKey().getStorageServerId())) {
            Set<Resolvable> resolvableEntries = serverLunsEntry.getValue();
            for (Resolvable resolvable : resolvableEntries) {
              StorageVolume volume = storageServer.getVolume(resolvable.getLun().getStorageVolumeId(), null);
              resolvable.setResolved(true);
              resolvable.setVolume(volume);
              resolvable.setServer(storageServer);
            }
          }
        }
      } catch (Exception e) {
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_STORAGES_REASON.toString(),
            new Object[] {serverLunsEntry.getKey().getStorageType(), e.getLocalizedMessage()});
      } finally {
        if (session != null) {
          session.close();
          session = null;
        }
      }
    }
  }


  /**
   * Matches each unresolved entry against the live LUNs with the same serial or UUID rule as the
   * catalog pass, and takes the volume from the matching LUN itself. Servers come in HashMap
   * order, so when several servers hold a matching LUN, which one wins is not fixed.
   */
  private void resolveUsingLive(Map<StorageServer, Set<StorageLun>> storageServersAndLuns, List<Resolvable> resolvables) {

    for(Resolvable resolvable: resolvables) {

      if(resolvable.isResolved()) {
        continue;
      }
      for(Map.Entry<StorageServer, Set<StorageLun>> serverLunsEntry : storageServersAndLuns.entrySet()) {
        StorageServer storageServer = serverLunsEntry.getKey();
        Set<StorageLun> storageLuns = serverLunsEntry.getValue();
        for(StorageLun lun : storageLuns) {
          if (lun.getLunIdType().equals(StorageLun.LunIdType.SERIAL)) {
            if (lun.getLunId().equalsIgnoreCase(resolvable.getSerial())) {
              resolvable.setResolved(true);
            }
          } else {
            if (resolvable.getUUID().toLowerCase().contains(lun.getLunId().toLowerCase())) {
              resolvable.setResolved(true);
            }
          }
          if(resolvable.isResolved()) {
            resolvable.setVolume(lun.getVolume());
            resolvable.setServer(storageServer);
            break;
          }
        }
        // stop at the first matching server so later servers don't overwrite the match
        if(resolvable.isResolved()) {
          break;
        }
      }
    }
  }
  /**
   * Get all LUN information from all storage controllers of the given storage type
   * @param storageServersAndLuns
   * @param subPolicySubType
   */
  private void getStorageServersAndLuns(Map<StorageServer, Set<StorageLun>> storageServersAndLuns, 
      String subPolicySubType) {

    List<StorageServer> storageServers = null;
    StorageSession session = null;
    // A failed session or server lookup is only logged; the empty check below then ends the method
    // and leaves the map unchanged.
    try {
      UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
      session = storageSessionFactory.getStorageSession(userContext);
      storageServers = session.getServersByStorageType(subPolicySubType);
    } catch (Exception e) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_STORAGES_REASON.toString(),
          new Object[] {subPolicySubType, e.getLocalizedMessage()});
    }
    if (storageServers == null || storageServers.isEmpty()) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_CONTROLLERS.toString(),
          new Object[] {subPolicySubType});
      return;
    }
    // The type passed in is a vendor name from resolveVolumes, so every controller of that storage
    // type is scanned and all its LUNs are added, not just ones linked to entries.
    for (StorageServer storageServer : storageServers) {

      StorageLun storageLuns[] = null;
      // Volumes are requested with the LUNs: a resolved one takes its LUN's volume.
      StorageLunGetParams params = new StorageLunGetParams();
      params.setWithVolumes(true);
      try {
          storageLuns = storageServer.getLuns(params);
      } catch (Exception e) {
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
            LogMessages.FAILED_GET_LUNS_STORAGE_SERVER_IGNORE_MESSAGE_RESOURCE_POLICY_USE.toString(),
            new Object[] {subPolicySubType, storageServer.getName(), e.getLocalizedMessage()});
        // A server whose LUN listing throws is skipped; the remaining servers are still gathered.
        continue;
      }
      if (storageLuns == null || storageLuns.length == 0) {
        this.logger.info("There are no storageLuns for storage controller");
        continue;
      }
      for (StorageLun storageLun : storageLuns) {
        this.logger.info("LUN information:" + storageLun.getNaaId()); 
        addToStorageServersAndLuns(storageServersAndLuns, storageServer, storageLun);
      }
    }
    session.close();
  }

  /**
   * Gets or creates the server's LUN set; as a HashSet it keeps one copy of LUNs that are equal.
   */
  private void addToStorageServersAndLuns(Map<StorageServer, Set<StorageLun>> storageServersAndLuns, StorageServer storageServer, StorageLun storageLun) {
    Set<StorageLun> storageLuns = storageServersAndLuns.get(storageServer);
    if (storageLuns == null) {
      storageLuns = new HashSet<>();
      storageServersAndLuns.put(storageServer, storageLuns);
    }
    storageLuns.add(storageLun);
  }
  /**
   * public method that will be used by caller to resolve volumes and storage servers for the resolvables
   * @param taskContext
   * @param resolvables
   */
  public void resolveVolumes (TaskContext taskContext,  List<Resolvable> resolvables) {

    // init must come first: the vendor lookups below use the storage catalog provider it sets up.
    init(taskContext);
    Map<StorageServer, Set<StorageLun>> storageServersAndLuns = new HashMap<>();
    Map<StorageServerInfo, Set<Resolvable>> storageServersAndResolvables = new HashMap<>();
    Collection<StorageCatalogLun> luns = new ArrayList<>();

    // from the storage catalog get all luns of the vendors of unresolved resolvables
    Set<String> vendors = getVendors(resolvables);
    for(String vendor: vendors) {
      // A vendor for which the catalog returns null adds nothing and simply leaves its entries for
      // the live pass.
      Collection<StorageCatalogLun> vendorLuns = storageCatalogProvider.getStorageLuns(vendor);
      if(vendorLuns != null)
        luns.addAll(vendorLuns);
    }
    resolveUsingHLOs(luns, storageServersAndResolvables, resolvables);
    // Recomputed after the catalog pass: only vendors of entries still unresolved go on to the
    // live pass, and when none remain no controller is queried.
    Set<String> UnresolvedVendors = getVendors(resolvables);

    // Fall back to live information from the storage controllers for what the HLOs did not resolve.
    if(UnresolvedVendors.size() > 0) {
      LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
          LogMessages.RESOLVING_STORAGES_DIRECTLY_STORAGE_CONTROLLERS.toString(), new Object[0]);
      for(String vendor: UnresolvedVendors) {
        getStorageServersAndLuns(storageServersAndLuns,vendor);
      }
      resolveUsingLive(storageServersAndLuns, resolvables);
    }
  }
  
  /**
   * Map key for grouping catalog matches by storage id, server id and storage type; equality and
   * hash both use the three fields concatenated in that order, so they stay consistent.
   */
  class StorageServerInfo {
    private String storageId;
    private String storageServerId;
    private String storageType;
    
    StorageServerInfo(String storageId,String storageServerId,String storageType) {
      this.storageId = storageId;
      this.storageServerId = storageServerId;
      this.storageType = storageType;
    }
    
    public String getStorageId() {
      return storageId;
    }

    public void setStorageId(String storageId) {
      this.storageId = storageId;
    }

    public String getStorageServerId() {
      return storageServerId;
    }

    public void setStorageServerId(String storageServerId) {
      this.storageServerId = storageServerId;
    }

    public String getStorageType() {
      return storageType;
    }

    public void setStorageType(String storageType) {
      this.storageType = storageType;
    }

    /**
     * For ids "s1" and "srv2" with type "x" the key is "s1srv2x", and an equal instance builds the
     * same string and so the same hash.
     */
    @Override
    public int hashCode() {
      String key = getStorageId() + getStorageServerId() + getStorageType();
      return key.hashCode();
    }
    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof StorageServerInfo)) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      StorageServerInfo rhs = (StorageServerInfo) obj;
      String rhskey = rhs.getStorageId() + rhs.getStorageServerId() + rhs.getStorageType();
      String key = getStorageId() + getStorageServerId() + getStorageType();
      return key.equals(rhskey);
    }
  }
  
  private void addToStorageServersAndLuns(Map<StorageServerInfo, Set<StorageCatalogLun>> storageServersAndLuns, 
      StorageServerInfo storageServer, StorageCatalogLun storageLun) {
    Set<StorageCatalogLun> storageLuns = storageServersAndLuns.get(storageServer);
    if (storageLuns == null) {
      storageLuns = new HashSet<>();
      storageServersAndLuns.put(storageServer, storageLuns);
    }
    storageLuns.add(storageLun);
  }
  
  /**
   * Gets or creates the group's entry set and adds the entry; a Resolvable already in the set is
   * kept once.
   */
  private void addToStorageServersAndResolvable(Map<StorageServerInfo, Set<Resolvable>> storageServersAndLuns, 
      StorageServerInfo storageServer, Resolvable storageLun) {
    Set<Resolvable> storageLuns = storageServersAndLuns.get(storageServer);
    if (storageLuns == null) {
      storageLuns = new HashSet<>();
      storageServersAndLuns.put(storageServer, storageLuns);
    }
    storageLuns.add(storageLun);
  }
}
