/*
 * Catalogs ESX hosts for one vSphere session, optionally narrowed to the hosts named in a policy.
 * It publishes an in-progress status and builds node info from the session context, persisting
 * that info only when the API type contains "VirtualCenter". It then fetches the hosts into the
 * vHosts field, filters them if asked, and persists the result. Afterwards it publishes a
 * completed status with the count and returns one stats entry. Any exception in the node-info or
 * host-fetch step is logged and flags the task as partial, and vHosts keeps whatever it last held.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereNodeImpl;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmwareVsphereHostsCatalog implements VmwareObjects {
  
  private static final Logger logger = LoggerFactory.getLogger(VmwareVsphereHostsCatalog.class);
  private static final String PROVIDER_OBJECT_NAME = "ESX Hosts";
  private VsphereClient vClient;
  private VmwareCatalogProviderContext vCatProvider;
  private EnumMessageSource messageSource;
  private VsphereSession session;
  private CatalogStatusUpdater statusUpdater;
  
  /**
   * Starts empty so a failure before the first fetch leaves nothing to persist. It is reassigned
   * only in getAndFilterESXHosts and exposed through getvHosts.
   */
  private VsphereHost[] vHosts = new VsphereHost[0];
  
  /**
   * Read only when filterESX is true, in which case it must be non-null; an empty list then
   * filters out every host.
   */
  private List<PolicySpec.HostSpec> hostSpecs = null;
  private boolean filterESX = false;
  private TaskContext taskContext = null;
  
  public VmwareVsphereHostsCatalog(VsphereClient client, VsphereSession session, VmwareCatalogProviderContext catProv, 
          EnumMessageSource msg, CatalogStatusUpdater statusUpdater, List<PolicySpec.HostSpec> hostSpecs, boolean filterESXHosts){
    vClient = client;
    this.session = session;
    this.vCatProvider = catProv;
    this.messageSource = msg;
    this.statusUpdater = statusUpdater;
    this.hostSpecs = hostSpecs;
    this.filterESX = filterESXHosts;
    this.taskContext = statusUpdater.getTaskContext();
  }
  
  /**
   * Replaces vHosts with every host from the client, then, when filtering is on, keeps only the
   * hosts whose name equals some spec's node name ignoring case, in fetch order. Example: fetched
   * esx1, ESX2, esx3 with specs [esx2] leave just ESX2.
   */
  private void getAndFilterESXHosts(VsphereProvCtx ctx){
    vHosts = vClient.getVsphereHosts(ctx);
    if(filterESX){
      List<VsphereHost> esxList = new ArrayList<VsphereHost>();
      for(VsphereHost host : vHosts){
        for(PolicySpec.HostSpec hostSpec : hostSpecs){
          if(host.getName().equalsIgnoreCase(hostSpec.getNodeName())){
            esxList.add(host);
            // Stops scanning specs once one matches, so a host named by two specs is still added
            // only once.
            break;
          }
        }
      }
      vHosts = esxList.toArray(new VsphereHost[esxList.size()]);
    }
  }
  
  @Override
  public List<CatalogingStats> catalogProviderObject() {
    
    VsphereProvCtx ctx = new VsphereProvCtx(session);
    ctx.setExtendedInfo(true);
    
    String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
    statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
    statusUpdater.sendStatusUpdate();

    long apistartTime = System.currentTimeMillis();
    try{

      // Node info comes from the same context as the host fetch; it is wrapped in a one-element
      // array because persistProviderObjects takes an array.
      final VsphereNodeImpl vNodeImpl = new VsphereNodeImpl(ctx);
      final VsphereNodeInfo[] vNodeInfo = new VsphereNodeInfo[1];
      vNodeInfo[0] = vNodeImpl.getNodeInfo();

      // node info is persisted only when connected to a vCenter
      if (vNodeImpl.getNodeInfo().getInfo().getApiType().contains("VirtualCenter"))
         this.vCatProvider.persistProviderObjects((CatalogProviderId)((VsphereSessionImpl)session).getCatProvId(), vNodeInfo);

      // Runs after the node-info step, so an exception there skips the host fetch entirely.
      getAndFilterESXHosts(ctx);
    }catch(Exception e){
      logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_VHOSTS, ((VsphereSessionImpl)session).getHostName(),e.getMessage()));
      logger.error("TO REMOVE: ", e);
      this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
    }
    
    // Spans node-info retrieval, its persistence when it happens, and the host fetch with its
    // filtering.
    long apiTime = System.currentTimeMillis() - apistartTime;
    
    String host = "";
    String esxServer ="";
    double nObjects = 0;
    long catTime = 0;
    
    // Persists only a non-empty result; after filtering that is the matched hosts, so the count
    // reflects the filter.
    if(getvHosts() != null && getvHosts().length > 0){
      // Only the first host's value is used, and only for the stats log line.
      host = getvHosts()[0].getHost();
      nObjects = getvHosts().length;
      
      long catTimeStart = System.currentTimeMillis();
      this.vCatProvider.persistProviderObjects((CatalogProviderId)((VsphereSessionImpl)session).getCatProvId(), getvHosts());
      catTime += System.currentTimeMillis() - catTimeStart;
    }    
    status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, nObjects );
    statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
    statusUpdater.sendStatusUpdate();

    CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
    objStats.addApiTime(apiTime);
    objStats.addPersistTime(catTime);
    objStats.addObjectCount(nObjects);

    logger.info(messageSource.getMessage(
            XSBEnv.getLogLocale(), 
            LogMessages.CATALOG_STATS, 
            "VmwareVsphereHosts",
            host,
            nObjects,
            apiTime,
            catTime,
            esxServer ));

    return Arrays.asList(objStats);
  }

  @Override
  public String getProviderObjectName() {
    return PROVIDER_OBJECT_NAME;
  }
  /**
   * Returns the held array itself rather than a copy, reflecting the most recent fetch and filter.
   */
  public VsphereHost[] getvHosts() {
    return vHosts;
  }

}
