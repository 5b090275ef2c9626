/*
 * Catalogs the folders of a vSphere session: it marks the Folders status in progress, fetches the
 * folders with extended info, and persists them under the session's catalog provider id. It then
 * reports the completed count and returns a single statistics entry with API time, persist time
 * and object count. A failed fetch is logged and marks the task as partial instead of throwing, so
 * the run continues with zero folders.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to catalog the folders of a vSphere session
 *
 */
public class VmwareFoldersCatalog implements VmwareObjects {
    private static final Logger logger = LoggerFactory.getLogger(VmwareFoldersCatalog.class);
    private static final String PROVIDER_OBJECT_NAME = "Folders";

    private VsphereClient vClient;
    private VmwareCatalogProviderContext vCatProvider;
    private EnumMessageSource messageSource;
    private VsphereSession session;
    private CatalogStatusUpdater statusUpdater;
    private TaskContext taskContext;

    public VmwareFoldersCatalog(VsphereClient client, VsphereSession session, 
            VmwareCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater){
        this.vClient = client;
        this.session = session;
        this.vCatProvider = catProv;
        this.messageSource = msg;
        this.statusUpdater = statusUpdater; 
        // The task context is taken from the status updater, so a fetch failure marks the same
        // task that receives the status updates.
        this.taskContext = statusUpdater.getTaskContext();
    }


    @Override
    public List<CatalogingStats> catalogProviderObject() {
        VsphereProvCtx ctx = new VsphereProvCtx(session);
        ctx.setExtendedInfo(true);
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);

        statusUpdater.setStatus(VmwareFoldersCatalog.PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();

        // Starts as an empty array so that a failed fetch leaves a count of zero.
        VsphereFolder[] vFolders = new VsphereFolder[0];
        
        long apistartTime = System.currentTimeMillis();
        try{
            vFolders = vClient.getFolders(ctx);
        } catch (Exception e){
            logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_FOLDERS, 
                   new Object[] {(((VsphereSessionImpl)session).getHostName()), e.getMessage()}));
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }
        // The measured API time includes the time spent in a call that failed.
        long apiTime = (System.currentTimeMillis() - apistartTime);

        String host = "";
        String esxServer = "";
        double nObjects = 0;
        long catTime = 0;
        
        // Both a null result and an empty array skip persisting, which leaves the count and
        // persist time at 0.
        if (vFolders != null && vFolders.length > 0) {
            // The host logged in the statistics is taken from the first folder only.
            host = vFolders[0].getHost();
            nObjects = vFolders.length;
            long catTimeStart = System.currentTimeMillis();
            // Relies on the chunk executor having set the catalog provider id on the session, and
            // on the folder array being assignable to DTOProviderBase[].
            vCatProvider.persistProviderObjects((CatalogProviderId)((VsphereSessionImpl)session).getCatProvId(), (DTOProviderBase[])vFolders);
            catTime += System.currentTimeMillis() - catTimeStart;
        }
        // The status reports the count as a double, for example 12.0 for twelve folders.
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{nObjects});
       
        statusUpdater.setStatus(VmwareFoldersCatalog.PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        
        CatalogingStats objStats = new CatalogingStats(VmwareFoldersCatalog.PROVIDER_OBJECT_NAME);
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nObjects);
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
		        new Object[]{"VmwareFolders", host, nObjects, apiTime, catTime, esxServer}));
        
		// Returns a fixed single-element list; the chunk executor appends it to its totals.
		return Arrays.asList(objStats);
    }


    @Override
    public String getProviderObjectName() {
        return VmwareFoldersCatalog.PROVIDER_OBJECT_NAME;
    }

}
