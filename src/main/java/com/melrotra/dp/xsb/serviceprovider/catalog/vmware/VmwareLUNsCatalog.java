/*
 * Catalogs the logical units of one ESX host, following the same steps as the other catalogers:
 * set an in-progress status, fetch, persist under the session's catalog provider id, report the
 * count, and return one statistics entry. It also stores a map from each LUN's canonical name to
 * its vendor in the task property LUN_STORAGE_VENDORS. A fetch failure is logged against the ESX
 * host name and marks the task as partial.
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
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;
import com.vmware.vim25.mo.HostSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to catalog logical units for a single ESX host
 *
 */
public class VmwareLUNsCatalog implements VmwareObjects {
    private static final Logger logger = LoggerFactory.getLogger(VmwareLUNsCatalog.class);
    private static final String PROVIDER_OBJECT_NAME = "LUNs";

    private VsphereClient vClient;
    private VmwareCatalogProviderContext vCatProvider;
    private EnumMessageSource messageSource;
    private VsphereSession session;
    private HostSystem esxHost;
    private CatalogStatusUpdater statusUpdater;
    private TaskContext taskContext;

    public VmwareLUNsCatalog(VsphereClient client, VsphereSession session, 
            VmwareCatalogProviderContext catProv, EnumMessageSource msg, HostSystem host, CatalogStatusUpdater statusUpdater){
        this.vClient = client;
        this.session = session;
        this.vCatProvider = catProv;
        this.messageSource = msg;
        this.esxHost = host;
        this.statusUpdater = statusUpdater;
        this.taskContext = statusUpdater.getTaskContext();
    }


    @Override
    public List<CatalogingStats> catalogProviderObject() {
        VsphereProvCtx ctx = new VsphereProvCtx(session);
        ctx.setExtendedInfo(true);

        // Starts as null, so after a failed fetch createLUNStorageVendorList returns early and
        // LUN_STORAGE_VENDORS is not set.
        VsphereLUN[] vLUNS = null;
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);

        statusUpdater.setStatus(VmwareLUNsCatalog.PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();

        long apistartTime = System.currentTimeMillis();
        try{
            vLUNS = vClient.getLUNs(ctx, esxHost);
        } catch (Exception e){
            logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_LUNS, 
                    new Object[] {esxHost.getName(), e.getMessage()}));
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }
        long apiTime = (System.currentTimeMillis() - apistartTime);

        String host = "";
        String esxServer = "";
        double nObjects = 0;
        long catTime = 0;
        if (vLUNS != null && vLUNS.length > 0) {
            host = vLUNS[0].getHost();
            // Host and ESX server names come from the first LUN only; when there are no LUNs both
            // stay empty in the log.
            esxServer = vLUNS[0].getEsxServer();
            nObjects = vLUNS.length;
            long catTimeStart = System.currentTimeMillis();
            // Requires the catalog provider id to be already set on the session, and the LUN array
            // to be assignable to DTOProviderBase[].
            vCatProvider.persistProviderObjects((CatalogProviderId)((VsphereSessionImpl)session).getCatProvId(), (DTOProviderBase[])vLUNS);
            catTime = System.currentTimeMillis() - catTimeStart;
        }
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{nObjects});
        statusUpdater.setStatus(VmwareLUNsCatalog.PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        
        CatalogingStats objStats = new CatalogingStats(VmwareLUNsCatalog.PROVIDER_OBJECT_NAME);
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nObjects);
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] {
		        "VmwareLUN", host, nObjects, apiTime, catTime, esxServer}));
        
		// Runs even after a fetch failure; the null check inside handles that case.
		createLUNStorageVendorList(vLUNS);

        return Arrays.asList(objStats);
    }
    
    /**
     * With duplicate canonical names, the vendor of the later LUN replaces the earlier one. An
     * empty array still stores an empty map, replacing any earlier value of the property.
     */
    private void createLUNStorageVendorList(VsphereLUN[] vLUNs) {
    	if (vLUNs == null) return;
    	
    	Map<String, String> lunStorarageVendors = new HashMap<String, String>();
    	for (VsphereLUN lun : vLUNs) {
    		lunStorarageVendors.put(lun.getInfo().getCanonicalName(), lun.getInfo().getVendor());
    	}
    	statusUpdater.getTaskContext().setProperty("LUN_STORAGE_VENDORS", lunStorarageVendors);
    }

    @Override
    public String getProviderObjectName() {
        return VmwareLUNsCatalog.PROVIDER_OBJECT_NAME;
    }

}
