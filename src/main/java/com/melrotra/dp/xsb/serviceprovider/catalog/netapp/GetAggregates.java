/*
 * Catalogs a storage system's aggregates in one provider call. It first reports an in-progress
 * status, then fetches the aggregates, persists them under the session's catalog provider id, and
 * logs the counts and timings. It then reports a completed status with the count. The fetch and
 * the persist are timed separately and added into a CatalogingStats held by the instance, so a
 * second call to catalogProviderObject adds to the first run's totals.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAggregates  implements GetProviderObjects {
	private static  final Logger logger = LoggerFactory.getLogger(GetAggregates.class);
	private static final String PROVIDER_OBJECT_NAME = "Aggregate";
	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	/**
	 * Built once per instance, so its totals grow over repeated calls instead of resetting.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	public GetAggregates(NetappProvider provider,
			             NetappSession session,
			             NetappCatalogProviderContext catProv,
			             EnumMessageSource msg,
			             CatalogStatusUpdater statusUpdater){
		this.netappProvider = provider;
		this.netappSession = session ;
		this.netappCatProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
		
	}
	@Override
	public List<CatalogingStats> catalogProviderObject() {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		// The status entry is keyed by the provider object name and sent right away, before the
		// fetch and persist start.
		statusUpdater.setStatus(getProviderObjectName(), status);			
		statusUpdater.sendStatusUpdate();
		long apistartTime = System.currentTimeMillis();
		NetappAggregate[] aggrs = netappProvider.getAggregates(new NetappProvCtx(netappSession));
		long apiEndTime = System.currentTimeMillis();
		// The session must be a NetappSessionImpl or the cast throws. The array cast succeeds at
		// run time only if the array's actual type is assignable to DTOProviderBase[]; a null
		// array passes the cast and is handed on as null.
		netappCatProvider.persistProviderObjects((CatalogProviderId)((NetappSessionImpl)netappSession).getCatProvId(),
				(DTOProviderBase[])(Object)aggrs);
		long persistEndTime = System.currentTimeMillis();
		long apiTime = (apiEndTime  - apistartTime) ;
		// Persist time starts at the API end timestamp. For example, start 1000, apiEnd 1400 and
		// persistEnd 1650 give apiTime 400 and persistTime 250.
		long persistTime = (persistEndTime  - apiEndTime) ;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[]{"Aggregates", ((NetappSessionImpl)netappSession).getHostName(), (aggrs != null) ? aggrs.length : 0,
				apiTime, persistTime}));
		// A null array counts as zero aggregates, here and in the log arguments above.
		double count = (aggrs != null  )  ?  aggrs.length :0;
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{count});			
		statusUpdater.setStatus(getProviderObjectName(), status);			
		statusUpdater.sendStatusUpdate();
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(persistTime);
		objStats.addObjectCount(count);
		// Returns a one-element list that refers to the shared stats object, so a later call also
		// changes what an earlier returned list shows.
		return Arrays.asList(objStats);
	}
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	
}
