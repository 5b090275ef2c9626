/*
 * Catalogs the vSphere datacenters reachable through one session. It reports an in-progress
 * status, fetches the datacenters, persists them under the session's catalog provider id, reports
 * a completed status with the count, and returns timing and count statistics. A failed fetch does
 * not abort the run: it is logged, the shared task context is flagged as partial, and the method
 * still finishes with a count of zero. The session must be a VsphereSessionImpl, because it is
 * cast to one for both the host name and the provider id.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmwareDataCentersCatalog implements VmwareObjects
{
	private static final Logger logger = LoggerFactory.getLogger(VmwareDataCentersCatalog.class);
	private static final String PROVIDER_OBJECT_NAME = "Datacenters";
	
	private VsphereClient vClient;
	private VmwareCatalogProviderContext vCatProvider;
	private EnumMessageSource messageSource;
	private VsphereSession session;
	private CatalogStatusUpdater statusUpdater;
	private TaskContext taskContext;

	public VmwareDataCentersCatalog(VsphereClient client, VsphereSession session, VmwareCatalogProviderContext catProv, EnumMessageSource msg, 
			CatalogStatusUpdater statusUpdater)
	{
		this.vClient = client;
		this.session = session;
		this.vCatProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
		// The task context is taken from the status updater, so the updater must be non-null here;
		// the partial-status flag set later is written to this shared context.
		this.taskContext = this.statusUpdater.getTaskContext();
	}

	@Override
	public List<CatalogingStats> catalogProviderObject()
	{
		VsphereProvCtx ctx = new VsphereProvCtx(session);
		ctx.setExtendedInfo(true);
		
		String status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		
		// Starts as an empty array so that a failed fetch leaves nothing to persist; a null result
		// from the client is also handled by the check below.
		VsphereDatacenter[] vdc = new VsphereDatacenter[0];
		
		long apistartTime = System.currentTimeMillis();
		try {
			vdc = vClient.getDataCenters(ctx);
		} catch(Exception e) {
			logger.error(this.messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.CATALOG_DATACENTERS, new Object[] {((VsphereSessionImpl)session).getHostName(), e.getMessage()}));
			// The failure is recorded on the task context instead of being rethrown, so this
			// method still sends the completed status and returns its statistics.
			this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
		}
		long apiTime = System.currentTimeMillis() - apistartTime;

		String host="";
		String esxServer="";
		double nObjects = 0.0;
		long catTime = 0;
		
		// Persisting runs only for a non-empty result. For example, three datacenters give
		// nObjects 3.0 and a host taken from the first one, while an empty or failed fetch leaves
		// host empty, nObjects 0.0 and catTime 0.
		if(vdc!=null && vdc.length>0){
			host = vdc[0].getHost();
			nObjects = vdc.length;
			long catTimeStart = System.currentTimeMillis();

			vCatProvider.persistProviderObjects((CatalogProviderId)((VsphereSessionImpl)session).getCatProvId(),vdc);

			catTime += (System.currentTimeMillis() - catTimeStart);
		}
		
		status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{nObjects});
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		
		CatalogingStats objStats = new CatalogingStats(this.getProviderObjectName());
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nObjects);
		// esxServer is never assigned for datacenters, so the statistics line always logs it as an
		// empty string.
		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
				new Object[]{"VmwareDataCenters",host, nObjects, apiTime, catTime, esxServer}));
        return Arrays.asList(objStats);

	}

	@Override
	public String getProviderObjectName()
	{
		return PROVIDER_OBJECT_NAME;
	}

}
