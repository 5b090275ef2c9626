/*
 * Serves vSphere inventory queries by forwarding each call to one of several Spring-injected
 * helper beans, split by object kind: session, VMs, datacenters, datastores, folders, vApps and
 * networks, plus a catalog REST client for version lookups. Operations this provider does not back
 * take one of three forms: list queries that return the shared immutable empty list, calls that
 * throw VsphereAPINotFoundException through the private notSupportedException helper, and a few
 * that simply return null or false. The overloads taking an includeGuestInfo flag ignore it and
 * call their flagless form, so they get the same outcome as that form, whether it delegates,
 * returns an empty list or throws. The class keeps no state of its own beyond the injected
 * collaborators, and the VsphereClient that most queries take comes from openSession, which the
 * session helper serves.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereAPINotFoundException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAboutInfo;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreFile;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRespool;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRestoreDisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereTask;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManager;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Acts as a thin dispatcher with no caching, translation or try/catch, so results and exceptions
 * from the helper beans reach the caller unchanged.
 */
public class VsphereProviderImpl implements VsphereProvider {

   /**
    * Field injection means these collaborators are set only when the instance is created by the
    * Spring container; an instance built with new leaves them null, and any delegating method
    * would then fail with a NullPointerException.
    */
   @Autowired
   private VsphereProviderSession vsphereProviderSession;

   /**
    * Backs the VM, virtual disk, virtual NIC, VM network and VM content queries, including the
    * session-id based getVMsAssociated and getVdiskAssociated.
    */
   @Autowired
   private VsphereProviderVm vsphereProviderVm;

   /**
    * Used only by getDatacenters and getDatacenterById; the other datacenter lookups in this class
    * either return empty lists or throw.
    */
   @Autowired
   private VsphereProviderDatacenter vsphereProviderDatacenter;

   /**
    * Serves datastore listing, lookup by id, per-VM datastores, datastores of a datastore cluster,
    * datastore clusters and the session-id based association query.
    */
   @Autowired
   private VsphereProviderDatastore vsphereProviderDatastore;

   /**
    * Handles lookups keyed by folder id: the folder itself, its contents, its datastores and its
    * VMs; getFolderDatacentersById does not reach it and throws instead.
    */
   @Autowired
   private VsphereProviderFolder vsphereProviderFolder;

   /**
    * Supplies vApp listing, lookup, sub-entities, child VMs and child vApps; vApp contents,
    * datastores and resource pools are answered with empty lists without consulting it.
    */
   @Autowired
   private VsphereProviderVapp vsphereProviderVapp;

   /**
    * Answers network listing, lookup by id and the session-id based association query.
    */
   @Autowired
   private VsphereProviderNetwork vsphereProviderNetwork;

   /**
    * Unlike the other collaborators this field has package visibility; only getLatestVersionIds
    * uses it.
    */
   @Autowired
   VsphereCatalogRestClient catalogRestClient;

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereClient openSession(String hostname,
                                    String username, String password,
                                    boolean isSsl, String port,
                                    TrustManager trustManager) {
      // The trustManager argument is dropped here, so the session helper receives only the
      // hostname, credentials, isSsl flag and port.
      return vsphereProviderSession.openSession(hostname, username, password, isSsl, port);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void closeSession(VsphereClient vClient) {
      vsphereProviderSession.closeSession(vClient);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isSessionOpen(VsphereClient vClient) {
      return vsphereProviderSession.isSessionOpen(vClient);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereAboutInfo getAboutInfo(VsphereClient vClient) {
      return vsphereProviderSession.getAboutInfo(vClient);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereVsphere getVsphere(VsphereClient vClient, String vsphereId) {
      // getVsphere and getVsphereFromCatalog go to separate session-helper methods; the caller
      // picks the source by method, and this class applies no fallback from one to the other.
      return vsphereProviderSession.getVsphere(vClient, vsphereId);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereVsphere getVsphereFromCatalog(VsphereClient vClient,
                                      String vsphereId) {
      return vsphereProviderSession.getVsphereFromCatalog(vClient, vsphereId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereHost> getHosts(VsphereClient vClient) {
      // List forms of unbacked queries return the shared immutable empty list, so callers must not
      // add to the result; doing so throws UnsupportedOperationException.
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereHost getHostById(VsphereClient vClient,
                                  String hostId) {
      // Throws VsphereAPINotFoundException from the helper, so callers get an exception, not a
      // null, for this lookup.
      notSupportedException();
      // Never reached, since notSupportedException always throws; the return exists only because
      // the compiler cannot see that a call to that private method never completes normally.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereHostContainer getHostContainerById(VsphereClient vClient,
                                                    String hostId) {
      // Host containers cannot be resolved here; the same throw-then-unreachable-return pattern
      // applies.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereHost getHost(VsphereClient vClient,
                                  String hostName) {
      // Lookup by host name throws in the same way as lookup by id.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getVms(VsphereClient vClient) {
      // getVms and getVmsFromCatalog reach separate helper methods; the includeGuestInfo overload
      // further down routes back to this one.
      return vsphereProviderVm.getVms(vClient);
   }

   @Override
   public List<VsphereVm> getVmsFromCatalog(VsphereClient vClient) {
      return vsphereProviderVm.getVmsFromCatalog(vClient);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getHostVmsById(VsphereClient vClient,
                                         String hostId) {
      // Host-scoped VM lists are empty here, and the host-container, host-name and
      // includeGuestInfo variants all end in these same empty results.
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getHostVmsByHostContainer(VsphereClient vClient,
                                                    VsphereHostContainer vsphereHostContainer) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getHostVmsByName(VsphereClient vClient,
                                                    String hostName) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereVm getVmById(VsphereClient vClient,
                              String vmId) {
      // The vmId string is passed on as-is; any format checking or not-found behaviour belongs to
      // the VM helper.
      return vsphereProviderVm.getVmById(vClient, vmId);
   }

   @Override
   public VsphereVm getVmByIdFromCatalog(VsphereClient vClient,
                              String vmId) {
      // Catalog-backed counterpart of getVmById, sent to its own helper method.
      return vsphereProviderVm.getVmByIdFromCatalog(vClient, vmId);
   }

   /**
    * {@inheritDoc}
    */
   public void detachVdiskFromVm(VsphereClient vClient, // NOSONAR
                                 String vmId,
                                 String vdiskUuid,
                                 boolean independentDiskOnly) {
      // Throws VsphereAPINotFoundException, so no disk is detached whatever independentDiskOnly
      // says.
      notSupportedException();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereDatastore> getVmDatastoresById(VsphereClient vClient,
                                                    String vmUuid) {
      // Per-VM datastores come from the datastore helper, not the VM helper, so a change to how a
      // VM's datastores are found belongs there.
      return vsphereProviderDatastore.getVmDatastoresById(vClient, vmUuid);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereNetwork> getVmNetworksById(VsphereClient vClient,
                                                 String vmId) {
      return vsphereProviderVm.getVmNetworksById(vClient, vmId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVdisk> getVirtualDisks(VsphereClient vClient,
                                             String vmId) {
      // Lists the VM's virtual disks through the VM helper; getVirtualDiskById and
      // getVirtualDiskVmsById below use the same helper keyed by disk id.
      return vsphereProviderVm.getVirtualDisks(vClient, vmId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereVdisk getVirtualDiskById(VsphereClient vClient,
                                          String vdiskId) {
      return vsphereProviderVm.getVirtualDiskById(vClient, vdiskId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getVirtualDiskVmsById(VsphereClient vClient,
                                                String vdiskId) {
      return vsphereProviderVm.getVirtualDiskVmsById(vClient, vdiskId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVnic> getVirtualNics(VsphereClient vClient,
                                           String vmId) {
      return vsphereProviderVm.getVirtualNics(vClient, vmId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereVnic getVirtualNicById(VsphereClient vClient,
                                        String vdiskId) {
      // The id argument goes straight to the helper's NIC lookup unchanged.
      return vsphereProviderVm.getVirtualNicById(vClient, vdiskId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereContent> getVmContentsById(VsphereClient vClient, // NOSONAR
                                                 String vmId) {
      // VM contents are delegated here, whereas vApp, resource pool and cluster contents return
      // empty lists.
      return vsphereProviderVm.getVmContentsById(vClient, vmId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public enableCBTResult enableCBT(VsphereClient vClient, // NOSONAR
                                    String vmId) {
      // CBT cannot be switched on through this provider: the call throws before any result is
      // produced.
      notSupportedException();
      // Unreachable; the enum constant only satisfies the compiler and is never seen by a caller.
      return VsphereProvider.enableCBTResult.CBT_JUST_ENABLED;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public disableCBTResult disableCBT(VsphereClient vClient, // NOSONAR
                                      String vmId) {
      // Disabling CBT throws as well, with an equally unreachable return value.
      notSupportedException();
      return VsphereProvider.disableCBTResult.CBT_JUST_DISABLED;
   }

  /**
    * {@inheritDoc}
    */
   @Override
   public List<Long> queryChangedDiskAreas(VsphereClient vClient, String vmId, VsphereSnapshot snapShot, // NOSONAR
                                           int devKey, long capacity, String lastChangeId) {
      // No changed-area list is ever produced; the call throws before any argument is read.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereSnapshot> getSnapshots(VsphereClient vClient) {
      // All snapshot listings return empty lists, and that feeds the createTime lookup below.
      return Collections.emptyList();
   }

   @Override
   public List<VsphereSnapshot> getVmSnapshotsById(VsphereClient vClient,
                                                   String vmUuid) {
      // Because this returns an empty list, getSnapshot(vClient, vmUuid, createTime) finds nothing
      // in this class.
      return Collections.emptyList();
   }

   @Override
   public VsphereSnapshot getSnapshot(VsphereClient vClient,
                                      String vmUuid,
                                      Calendar createTime) {
      // Calls the overridable getVmSnapshotsById; as defined in this class it yields an empty
      // list, so the loop body does not run and null is returned.
      List<VsphereSnapshot> snapshots = getVmSnapshotsById(vClient, vmUuid);
      for( VsphereSnapshot snapshot : snapshots ) {
         // The long compared with the boxed Long below is unboxed, so this is a numeric
         // comparison, not a reference check; a null create time here, or a null createTime
         // argument, raises NullPointerException.
         Long snapshotCreateTime = snapshot.getCreateTime().getTimeInMillis();
         // Matches at millisecond resolution: a snapshot created at 5000 ms matches a createTime
         // of exactly 5000 ms, while one at 5001 ms is skipped.
         if ( createTime.getTimeInMillis() == snapshotCreateTime ) {
            // The first match in list order wins; later snapshots with the same timestamp are
            // never returned.
            return snapshot;
         }
      }
      // Null means no snapshot has that exact creation time, and it covers the empty-list case.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   public VsphereSnapshot getSnapshotById(VsphereClient vClient, // NOSONAR
                                               String snapId) {
      // Unlike getHostById or getDatacenter, this returns null without throwing, so callers must
      // null-check instead of catching VsphereAPINotFoundException.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereTask createSnapshotA(VsphereClient vClient,
                                      String vmUuid,
                                      String snapshotName,
                                      String description) {
      // No snapshot is requested and no task object is built; the caller receives null, and
      // getAsyncTaskResult here throws in any case.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereTask getAsyncTaskResult(VsphereTask vsphereTask) {
      // Task results cannot be polled through this provider.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereSnapshot getSnapshot(VsphereClient vClient,
                                      String vmUuid,
                                      VsphereTask vTask) {
      // Resolving a snapshot from a task throws, matching the null task that createSnapshotA hands
      // back.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereDatacenter> getDatacenters(VsphereClient vClient) {
      // Datacenter listing is one of the two datacenter calls that reach the helper.
      return vsphereProviderDatacenter.getDatacenters(vClient);
   }

   @Override
   public VsphereDatacenter getDatacenter(VsphereClient vClient, String datacenterName) {
      // Lookup by datacenter name throws, while lookup by id in the next method is delegated.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereDatacenter getDatacenterById(VsphereClient vClient,
                                              String datacenterId) {
      return vsphereProviderDatacenter.getDatacenterById(vClient, datacenterId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereDatacenter getDatacenterByHostId(VsphereClient vClient,
                                                  String hostId) {
      // Mapping a host to its datacenter is not backed and throws.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
    @Override
   public List<VsphereVm> getDatacenterVmsById(VsphereClient vClient,
                                               String datacenterId) {
      // Datacenter-scoped VM, host, network, folder and datastore lists return empty lists here.
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereHost> getDatacenterHostsById(VsphereClient vClient,
                                                   String datacenterId) {
       return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereNetwork> getDatacenterNetworksById(VsphereClient vClient,
                                                         String datacenterId,
                                                         boolean summary) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereDatastore> getDatastores(VsphereClient vClient) {
      // Lists datastores through the helper for the whole client connection.
      return vsphereProviderDatastore.getDatastores(vClient);
   }

   @Override
   public List<VsphereDatastore> getDatastores(VsphereClient vClient,
                                               String datacenterId,
                                               boolean summary) {
      // This overload ignores both the datacenter id and the summary flag and returns an empty
      // list, whereas the single-argument form above queries the helper.
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereDatastore getDatastore(VsphereClient vClient,
                                        String datastoreName) {
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereDatastore getDatastoreById(VsphereClient vClient,
                                            String datastoreId) {
      // Lookup by datastore id is delegated; lookup by name above throws.
      return vsphereProviderDatastore.getDatastoreById(vClient, datastoreId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereHost> getDatastoreHostsById(VsphereClient vClient,
                                                   String datastoreId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereHost> getDatastoreHostsByDatastoreContainer(VsphereClient vClient,
                                                                  VsphereDatastoreContainer vsphereDatastoreContainer) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getDatastoreVmsById(VsphereClient vClient,
                                              String datastoreId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereDatastore> getDatastoresOfDRS(VsphereClient vClient,
                                                    String dscId) {
      // Returns the datastores that belong to the datastore cluster dscId, as resolved by the
      // helper.
      return vsphereProviderDatastore.getDatastoresOfDRS(vClient, dscId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereDatastoreContainer getDatastoreContainerById(VsphereClient vClient,
                                                              String datastoreId) {
      // Datastore containers cannot be resolved here, so container-based queries have nothing to
      // start from.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getDatastoreVmsByDatastoreContainer(VsphereClient vClient,
                                                              VsphereDatastoreContainer vsphereDatastoreContainer) {
      // The container-based VM query throws, and its includeGuestInfo overload below does the
      // same.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereDatastoreCluster> getDatastoreClusters(VsphereClient vClient,
                                                             String datacenterId) {
      // A null datacenterId means no filter and returns every cluster the helper finds; any
      // non-null id, even one naming a real datacenter, gives zero entries.
      if (datacenterId != null)
        return Collections.emptyList();
      else
        return vsphereProviderDatastore.getDatastoreClusters(vClient);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereDatastoreCluster getDatastoreCluster(VsphereClient vClient,
                                                      String dscId) {
      // Single datastore-cluster lookup by id, delegated without checking dscId.
      return vsphereProviderDatastore.getDatastoreCluster(vClient, dscId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereFolder getFolderById(VsphereClient vClient,
                                      String folderId) {
      // Folder lookups by id all go to the folder helper.
      return vsphereProviderFolder.getFolderById(vClient, folderId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereContent> getFolderContentsById(VsphereClient vClient,
                                                     String folderId) {
      return vsphereProviderFolder.getFolderContentsById(vClient, folderId);
   }

   /**
    * {@inheritDoc}
    */
    @Override
   public List<VsphereContent> getDatacenterFoldersById(VsphereClient vClient,
                                                        String datacenterId) {
       // Datacenter folders are not listed through this provider.
       return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereDatastore> getFolderDatastoresById(VsphereClient vClient,
                                                         String folderId) {
      return vsphereProviderFolder.getFolderDatastoresById(vClient, folderId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getFolderVmsById(VsphereClient vClient,
                                           String folderId) {
      return vsphereProviderFolder.getFolderVmsById(vClient, folderId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVapp> getVapps(VsphereClient vClient) {
      // vApp listing and lookup are delegated; contents, datastores and resource pools of a vApp
      // return empty lists.
      return vsphereProviderVapp.getVapps(vClient);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereVapp getVappById(VsphereClient vClient,
                                  String vappId) {
      return vsphereProviderVapp.getVappById(vClient, vappId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereContent> getVappContentsById(VsphereClient vClient,
                                                   String vappId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereContent> getVappSubEntitiesById(VsphereClient vClient,
                                                   String vappId) {
      // Sub-entities come from the helper even though getVappContentsById above returns an empty
      // list.
      return vsphereProviderVapp.getVappSubEntitiesById(vClient, vappId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereDatastore> getVappDatastoresById(VsphereClient vClient,
                                                       String vappId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getVappVmsById(VsphereClient vClient,
                                         String vappId) {
      return vsphereProviderVapp.getVappVmsById(vClient, vappId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVapp> getVappVappsById(VsphereClient vClient,
                                             String vappId) {
      return vsphereProviderVapp.getVappVappsById(vClient, vappId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereRespool> getVappRespoolsById(VsphereClient vClient,
                                                   String vappId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereRespool> getRespools(VsphereClient vClient) {
      // Resource pools cannot be listed or fetched: both calls throw, while the pool-scoped
      // queries that follow return empty lists.
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereRespool getRespoolById(VsphereClient vClient,
                                        String respoolId) {
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereContent> getRespoolContentsById(VsphereClient vClient,
                                                      String respoolId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereDatastore> getRespoolDatastoresById(VsphereClient vClient,
                                                          String respoolId,
                                                          boolean summary) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVm> getRespoolVmsById(VsphereClient vClient,
                                            String respoolId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereRespool> getRespoolRespoolsById(VsphereClient vClient,
                                                      String respoolId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereVapp> getRespoolVappsById(VsphereClient vClient,
                                                String respoolId) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereCluster> getClusters(VsphereClient vClient) {
      // Cluster listing is empty while lookup by id throws, so callers should expect both forms.
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereCluster getClusterById(VsphereClient vClient,
                                        String clusterId) {
      notSupportedException();
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereHost> getClusterHosts(VsphereClient vClient,
                                            String clusterId) {
      return Collections.emptyList();
   }

   @Override
   public List<VsphereDatastoreFile> getDatastoreVmdkFilesByDatastoreContainer(VsphereClient vClient,
                                                                               VsphereDatastoreContainer vsphereDatastoreContainer) {
      return Collections.emptyList();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<VsphereNetwork> getNetworks(VsphereClient vClient) {
      // Network listing and lookup by id are delegated; host, datacenter and cluster network lists
      // return empty lists.
      return vsphereProviderNetwork.getNetworks(vClient);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VsphereNetwork getNetworkById(VsphereClient vClient,
                                        String networkId) {
      return vsphereProviderNetwork.getNetworkById(vClient, networkId);
   }

   /**
    * {@inheritDoc}
    * Not Supported. Returns an empty List
    */
   @Override
   public List<VsphereContent> getClusterContentsById(VsphereClient vClient, String clusterId) {
      // Cluster contents follow the same empty-list pattern as the other cluster queries.
      return Collections.emptyList();
   }

   /*
    * This provider does not support the requested operation.
    */
   private void notSupportedException() {
      // Every unsupported operation that calls this helper gets its exception from here, so
      // changing the type here changes it for all of them at once.
      throw new VsphereAPINotFoundException();
   }

   @Override
   public List<VsphereDatastore> getHostDatastoresById(VsphereClient vClient, String hostId, boolean summary) {
      // The host, datacenter and cluster scoped datastore and network queries in this block ignore
      // their summary flags and return empty lists.
      return Collections.emptyList();
   }

   @Override
   public List<VsphereDatastore> getHostDatastoresByHostContainer(VsphereClient vClient,
                                                                  VsphereHostContainer vsphereHostContainer,
                                                                  boolean summary) {
      return Collections.emptyList();
   }

   @Override
   public List<VsphereNetwork> getHostNetworksById(VsphereClient vClient, String hostId, boolean summary) {
      return Collections.emptyList();
   }

   @Override
   public List<VsphereNetwork> getHostNetworksByHostContainer(VsphereClient vClient,
                                                              VsphereHostContainer vsphereHostContainer,
                                                              boolean summary) {
      return Collections.emptyList();
   }

   @Override
   public List<VsphereDatastore> getDatacenterDatastoresById(VsphereClient vClient, String datacenterId) {
      return Collections.emptyList();
   }

   @Override
   public List<VsphereVm> getClusterVmsById(VsphereClient vClient, String clusterId) {
      return Collections.emptyList();
   }

   @Override
   public List<VsphereDatastore> getClusterDatastoresById(VsphereClient vClient, String clusterId, boolean summary) {
      return Collections.emptyList();
   }

   @Override
   public List<VsphereNetwork> getClusterNetworksById(VsphereClient vClient, String clusterId, boolean summary) {
      return Collections.emptyList();
   }

   @Override
   public List<VsphereVm> getVMsAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
      // The association queries take a client session id string instead of a VsphereClient and
      // pass the args array through untouched; how an empty or null array is handled depends on
      // the helper.
      return vsphereProviderVm.getVMsAssociated( clientSessionId, args);
   }

   @Override
   public List<VsphereDatastore> getDatastoresAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
      return vsphereProviderDatastore.getDatastoresAssociated(clientSessionId, args);
   }

   @Override
   public List<VsphereNetwork> getNetworksAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
      return vsphereProviderNetwork.getNetworksAssociated(clientSessionId, args);
   }

   @Override
   public List<VsphereVdisk> getVdiskAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
      // Vdisk association goes to the VM helper under its getVsphereVdisksAssociated name.
      return vsphereProviderVm.getVsphereVdisksAssociated(clientSessionId, args);
   }
   @Override
   public String[] getLatestVersionIds(String clientSessionId, String type, String[] ids) {
      // Returns whatever array the REST client produces for the given type and ids; nothing here
      // checks that its length or order matches ids.
      return catalogRestClient.getLatestVersionIds( clientSessionId, type, ids);
   }

   @Override
   public VsphereBackupVmResult backupVm(final String timestamp,
                                         final VsphereClient vClient, // NOSONAR
                                         final String vmId,
                                         final VsphereBackupVmResult previousBackup,
                                         final VsphereClient destinationvClient, // NOSONAR
                                         final String destinationVMFolderMoId,
                                         final String destinationResourcePoolMoId,
                                         final String destinationVMName,
                                         final String proxySelection,
                                         final List<Map<String, Object>> vadpProxies,
                                         final Map<String, String> datastores,
                                         final int options, // NOSONAR
                                         final int concurrent, // NOSONAR
                                         final int snapshotRetries, // NOSONAR
                                         final String snapshotName,
                                         VsphereBackupVmUpdater updater) {
      // backupVm performs no backup: it throws before the updater is used, so no progress is
      // reported through it.
      notSupportedException();
      return null;
   }

   @Override
   public boolean restore(String hypervisorSessionId, // NOSONAR
                          long jobSessionId, // NOSONAR
                          VsphereClient vClient, // NOSONAR
                          String vmId, // NOSONAR
                          String vmInstanceUuid,  // NOSONAR
                          final Object vadpProxyInfo, // NOSONAR
                          final java.util.Map<String, VsphereRestoreDisk> disks, // NOSONAR
                          int concurrent, // NOSONAR
                          VsphereBackupVmUpdater updater, // NOSONAR
                          String policyName,  // NOSONAR
                          boolean isVmc,  // NOSONAR
                          ManagedObjectReference vmMor,     // NOSONAR
                          int nfsVersion,  // NOSONAR
                          Storage storage) {
      // Throws UnsupportedOperationException directly rather than through notSupportedException,
      // so a caller catching only VsphereAPINotFoundException for unsupported calls may not catch
      // this one.
      throw new UnsupportedOperationException();
   }

   @Override
   public void copyDatastoreFile(VsphereClient vClient, String datastoreName, String datacenterPath,
                                 String filePath, String destinationFullPath) throws XSBException {
      // No datastore file is copied; the call throws before any path argument is used.
      notSupportedException();
   }

   @Override
   public List<VsphereDatacenter> getFolderDatacentersById(VsphereClient vClient, String folderId) {
      // Datacenters under a folder cannot be listed here; the call throws.
      notSupportedException();
      return null;
   }

   @Override
   public List<VsphereVm> getClusterVmsById(VsphereClient vClient, String clusterId, boolean includeGuestInfo) {
      // The includeGuestInfo flag is dropped and the two-argument form is reused, so the result is
      // the same empty list whatever the flag is.
      return getClusterVmsById(vClient, clusterId);
   }


    @Override
    public List<VsphereVm> getVms(VsphereClient vClient, boolean includeGuestInfo) {
        // Guest info is neither requested nor filtered out; the result is exactly that of
        // getVms(vClient).
        return getVms(vClient);
    }

    @Override
    public List<VsphereVm> getHostVmsByName(VsphereClient vClient, String hostName, boolean includeGuestInfo) {
        return getHostVmsByName(vClient, hostName);
    }

    @Override
    public List<VsphereVm> getHostVmsById(VsphereClient vClient, String hostId, boolean includeGuestInfo) {
        return getHostVmsById(vClient, hostId);
    }

    @Override
    public List<VsphereVm> getHostVmsByHostContainer(VsphereClient vClient, VsphereHostContainer vsphereHostContainer,
                                                     boolean includeGuestInfo) {
        // Delegates to the host-container form, which returns an empty list.
        return getHostVmsByHostContainer(vClient, vsphereHostContainer);
    }

    @Override
    public List<VsphereVm> getDatacenterVmsById(VsphereClient vClient, String datacenterId,boolean includeGuestInfo) {
        return getDatacenterVmsById(vClient, datacenterId);
    }

    @Override
    public List<VsphereVm> getDatastoreVmsById(VsphereClient vClient, String datastoreId, boolean includeGuestInfo) {
        return getDatastoreVmsById(vClient, datastoreId);
    }

    @Override
    public List<VsphereVm> getDatastoreVmsByDatastoreContainer(VsphereClient vClient,
                                                               VsphereDatastoreContainer vsphereDatastoreContainer,
                                                               boolean includeGuestInfo) {
        // Because the two-argument container query throws, this overload throws
        // VsphereAPINotFoundException too.
        return getDatastoreVmsByDatastoreContainer(vClient, vsphereDatastoreContainer);
    }

    @Override
    public List<VsphereVm> getFolderVmsById(VsphereClient vClient, String folderId, boolean includeGuestInfo) {
        // Goes through the flagless form to the folder helper, so folder VMs are returned even
        // though includeGuestInfo is ignored.
        return getFolderVmsById(vClient, folderId);
    }

    @Override
    public List<VsphereVm> getVappVmsById(VsphereClient vClient, String vappId, boolean includeGuestInfo) {
        // Returns the helper's vApp VMs through the flagless overload, regardless of the flag.
        return getVappVmsById(vClient, vappId);
    }

    @Override
    public List<VsphereVm> getRespoolVmsById(VsphereClient vClient, String respoolId, boolean includeGuestInfo) {
        return getRespoolVmsById(vClient, respoolId);
    }

    @Override
    public List<VsphereVm> getVirtualDiskVmsById(VsphereClient vClient, String vdiskId, boolean includeGuestInfo) {
        // Resolves through getVirtualDiskVmsById(vClient, vdiskId) to the VM helper, ignoring
        // includeGuestInfo.
        return getVirtualDiskVmsById(vClient, vdiskId);
    }

    @Override
    public disableCBTResult disableCBT(VirtualMachine vm) {
        // This VirtualMachine-based overload throws like the client-based disableCBT, and its null
        // return is unreachable.
        notSupportedException();
      return null;
    }

   @Override
   public boolean isCBTEnabledOnVM(VirtualMachine vm) {
      // Reports CBT as off for every VM without reading vm or calling the server.
      return false;
   }

    @Override
    public VsphereBackupVmResult backup(String hypervisorSessionId, long jobSessionId, VsphereClient vClient, VsphereBackupVmResult previousBackup, JSONObject candidate, Map<String, String> datastoreNfsInfo, Map<String, List<String>> datastoreNfsInfos, Map<String, String> storageInfo, int options, int concurrent, int snapshotRetries, boolean fallbackToUnquiescedSnapshot, String snapshotName, List<String> excludedVirtualDisks, VsphereBackupVmUpdater updater, String policyName, String vmGroupId, boolean isVmc, ResourceSummaryObserver vmSummaryObserver, String vmKey, String vmUUID, String vmInstanceUuid, String vmName, int nfsVersion, String storageProxyIp, Storage storage) {
        // Unlike backupVm, which throws, this backup entry point returns null without error: no
        // work is done, the updater and observer are never called, and callers must treat null as
        // no result.
        return null;
    }


}
