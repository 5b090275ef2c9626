/*
 * Catalogs the vApps reachable through one vSphere session and reports progress while doing so. It
 * publishes an in-progress status, fetches the vApps with extended info through the client, and
 * persists them under the session's catalog provider id. It then publishes a completed status with
 * the count and returns a single stats entry with fetch time, persist time and count. A failed
 * fetch is logged and flags the task as partial instead of aborting, so the method still completes
 * and reports zero objects.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmwareVappsCatalog implements VmwareObjects {
  
  private static final Logger logger = LoggerFactory.getLogger(VmwareVappsCatalog.class);
  private static final String PROVIDER_OBJECT_NAME = "vApps";
  private VsphereClient vClient;
  private VmwareCatalogProviderContext vCatProvider;
  private EnumMessageSource messageSource;
  private VsphereSession session;
  private CatalogStatusUpdater statusUpdater;
  private TaskContext taskContext;
  
  public VmwareVappsCatalog(VsphereClient client, VsphereSession session, VmwareCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater){
    vClient = client;
    this.session = session;
    this.vCatProvider = catProv;
    this.messageSource = msg;
    this.statusUpdater = statusUpdater;
    this.taskContext = statusUpdater.getTaskContext();
  }
  @Override
  public List<CatalogingStats> catalogProviderObject() {
    
    VsphereProvCtx ctx = new VsphereProvCtx(session);
    ctx.setExtendedInfo(true);
    
    String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
    statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
    statusUpdater.sendStatusUpdate();
    
    // Starts as an empty array so that when getVapps throws, the length check below sees zero and
    // skips persisting.
    VsphereVapp[] vApps = new VsphereVapp[0];
    // The measured API time includes the time spent in a failed call as well.
    long apistartTime = System.currentTimeMillis();
    try{
      vApps = vClient.getVapps(ctx);
    }catch(Exception e){
      // The cast requires the session to be a VsphereSessionImpl; its host name and the exception
      // message fill the log message.
      logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_VAPPS, ((VsphereSessionImpl)session).getHostName(),e.getMessage()));
      // Marks the shared task context as partial while letting this method go on to report and
      // return stats.
      this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
    }
    long apiTime = System.currentTimeMillis() - apistartTime;
    
    String host = "";
    String esxServer ="";
    double nObjects = 0;
    long catTime = 0;
    
    // Guards against getVapps returning null as well as an empty result; in both cases host stays
    // empty and the count stays 0.
    if(vApps != null && vApps.length > 0){
      // Only the first vApp's host is taken, and it is used just for the stats log line.
      host = vApps[0].getHost();
      nObjects = vApps.length;
      
      long catTimeStart = System.currentTimeMillis();
      this.vCatProvider.persistProviderObjects((CatalogProviderId)((VsphereSessionImpl)session).getCatProvId(), vApps);
      catTime += System.currentTimeMillis() - catTimeStart;
    }
    // The count is formatted into the completed status; for example, 12 fetched vApps give
    // nObjects 12.0, and a failed fetch gives 0.0.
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
            "VmwareVApps",
            host,
            nObjects,
            apiTime,
            catTime,
            esxServer ));
    
    // Returns a single-element list holding the stats for this object type.
    return Arrays.asList(objStats);
  }

  @Override
  public String getProviderObjectName() {
    return PROVIDER_OBJECT_NAME;
  }

}
