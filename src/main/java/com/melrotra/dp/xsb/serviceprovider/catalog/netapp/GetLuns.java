/*
 * Catalogs LUNs with a single provider call that asks for extended info. The whole returned array
 * is persisted under the session's catalog provider id. The fetch and persist times are logged
 * with the count and reported as a completed status under the object name. They are then added
 * into a CatalogingStats kept by the instance, so repeated calls on the same object add up instead
 * of starting from zero.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLuns implements GetProviderObjects {
	private static  final Logger logger = LoggerFactory.getLogger(GetLuns.class);
	private static final String PROVIDER_OBJECT_NAME = "Lun";
	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	/**
	 * One instance for the lifetime of this object, so its totals grow over repeated calls.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	public GetLuns(NetappProvider provider,
			       NetappSession session, 
			       NetappCatalogProviderContext catProv,
			       EnumMessageSource msg,
			       CatalogStatusUpdater statusUpdater){
		this.netappProvider = provider;
		this.netappSession = session;
		this.netappCatProvider = catProv ;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}
	
	@Override
	public List<CatalogingStats> catalogProviderObject() {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(getProviderObjectName(), status);			
		statusUpdater.sendStatusUpdate();
		NetappProvCtx ctx = new NetappProvCtx(netappSession);
		// Only extended info is set here; no count is put on the request.
		ctx.setExtendedInfo(true);
		long apistartTime = System.currentTimeMillis();
		NetappLun[] luns = netappProvider.getLuns(ctx);
		long apiEndTime = System.currentTimeMillis();
		netappCatProvider.persistProviderObjects((CatalogProviderId)((NetappSessionImpl)netappSession).getCatProvId(),
				(DTOProviderBase[])(Object)luns);
		long persistEndTime = System.currentTimeMillis();
		long apiTime = (apiEndTime  - apistartTime) ;
		// Both spans share apiEndTime. For example, start 2000, apiEnd 2300 and persistEnd 2350
		// give apiTime 300 and persistTime 50.
		long persistTime = (persistEndTime  - apiEndTime) ;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[]{"Luns", ((NetappSessionImpl)netappSession).getHostName(), (luns != null) ? luns.length : 0,
				apiTime, persistTime}));
		// A null array counts as zero LUNs in both the log arguments and the stats.
		double count = (luns != null  )  ?  luns.length :0;
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{count});			
		statusUpdater.setStatus(getProviderObjectName(), status);			
		statusUpdater.sendStatusUpdate();
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(persistTime);
		objStats.addObjectCount(count);
		// The returned list refers to the shared stats object rather than a snapshot of it.
		return Arrays.asList(objStats);
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	
}
