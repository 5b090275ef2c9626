/*
 * Catalogs network interfaces in one provider call on a plain request, with no count or extended
 * info set. The returned array is persisted under the session's catalog provider id. The count and
 * timings are logged. They are added into the instance's CatalogingStats before the completed
 * status is sent, so the stats are updated even if sending fails. Repeated calls add to the same
 * totals.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNetInterfaces implements GetProviderObjects {
	private static  final Logger logger = LoggerFactory.getLogger(GetNetInterfaces.class);
	private static final String PROVIDER_OBJECT_NAME = "NetInterfaces";
	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	/**
	 * Shared across calls, so the returned totals include every earlier run on this instance.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	public GetNetInterfaces(NetappProvider provider,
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
		long apistartTime = System.currentTimeMillis();
		// The request carries only the session; nothing else is set on it.
		NetappNetInterface[] ifs = netappProvider.getNetInterfaces(new NetappProvCtx(netappSession));
		long apiEndTime = System.currentTimeMillis();
		netappCatProvider.persistProviderObjects((CatalogProviderId)((NetappSessionImpl)netappSession).getCatProvId(),
				(DTOProviderBase[])(Object)ifs);
		long persistEndTime = System.currentTimeMillis();
		long apiTime = (apiEndTime  - apistartTime) ;
		// Measured from the API end timestamp. For example, start 500, apiEnd 520 and persistEnd
		// 600 give apiTime 20 and persistTime 80.
		long persistTime = (persistEndTime  - apiEndTime) ;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[]{"NetInterfaces", ((NetappSessionImpl)netappSession).getHostName(), (ifs != null) ? ifs.length : 0,
				apiTime, persistTime}));
		// A null array counts as zero interfaces in both the log arguments and the stats.
		double count = (ifs != null  )  ?  ifs.length :0;
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{count});			
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(persistTime);
		objStats.addObjectCount(count);
		statusUpdater.setStatus(getProviderObjectName(), status);			
		statusUpdater.sendStatusUpdate();
		// The returned one-element list refers to the shared stats object.
		return Arrays.asList(objStats);
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	
}
