/*
 * Copies quota objects from the NetappProvider into the catalog in pages of up to MAX_OBJ. A page
 * whose length differs from MAX_OBJ is taken as the last one. catalogProviderObject sends an
 * in-progress status, loops fetch-then-persist while timing the API and persistence separately,
 * then logs the totals. It then sends a completed status with the count and adds the figures to
 * objStats.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappQuota;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves quota from appliance
 *
 */

public class GetQuotas implements GetProviderObjects{

	private static final Logger logger = LoggerFactory.getLogger(GetQuotas.class);
	
	private NetappProvider netappProvider = null;
	private NetappSession netappSession = null;
	private NetappCatalogProviderContext netappCatProvider = null;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	
	
	private static final String PROVIDER_OBJECT_NAME = "Quota";
	/**
	 * Quotas are fetched 128 at a time. For 300 quotas the pages are 128, 128 and 44, so three
	 * fetches run and the 44-item page stops the loop. For exactly 256, a third fetch is made to
	 * find the end.
	 */
	private static final int MAX_OBJ = 128;
	
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	
	public GetQuotas(NetappProvider provider, NetappSession session, 
			   NetappCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater){
		this.netappProvider = provider;
		this.netappSession = session;	
		this.netappCatProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}
	
	@Override
	public List<CatalogingStats> catalogProviderObject() {
		
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		
		// The same ctx is reused for every fetch, so any paging position it keeps carries over.
		// Unlike the other paged catalogers here, extended info is not requested.
		NetappProvCtx ctx = new NetappProvCtx(netappSession);
		ctx.setCount(MAX_OBJ);
		
		long apistartTime = System.currentTimeMillis();
		NetappQuota[] quotas = netappProvider.getQuotas(ctx);
		// Starts apiTime with the first fetch, and each later fetch adds to it.
		long apiTime = (System.currentTimeMillis() - apistartTime);
		
		// A null first page counts as 0 and the loop does not run.
		double itemsCount = (quotas != null) ? quotas.length : 0;
		long catTime = 0;
		while(quotas != null && quotas.length > 0) {
			long catTimeStart = System.currentTimeMillis();
			// Only the persistence call is timed into catTime. The session must be a
			// NetappSessionImpl for the cast to succeed.
			netappCatProvider.persistProviderObjects(
					(CatalogProviderId) ((NetappSessionImpl)this.netappSession).getCatProvId(),
					(DTOProviderBase[])quotas);
			catTime += (System.currentTimeMillis() - catTimeStart);
						
			// a short page means there are no more quotas to fetch
			if(quotas.length != MAX_OBJ)
				break;
			
			apistartTime = System.currentTimeMillis();
			quotas = netappProvider.getQuotas(ctx);
			apiTime += (System.currentTimeMillis() - apistartTime);
			// Each further page's length is added before the loop condition checks it, so an empty
			// last page adds zero.
			itemsCount += quotas.length;
		}
		
		// The log label is "Quotas", while the status and stats use PROVIDER_OBJECT_NAME, which is
		// "Quota".
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] {"Quotas",
								((NetappSessionImpl)this.netappSession).getHostName(), 
								itemsCount,
								apiTime,
								catTime}));

		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {itemsCount});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		// Totals are added onto the objStats field created with the instance, which is returned in
		// a one-element list.
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(itemsCount);
		return Arrays.asList(objStats);
	}

	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}	
}
