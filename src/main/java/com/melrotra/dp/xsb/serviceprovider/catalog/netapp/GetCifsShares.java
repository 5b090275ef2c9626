/*
 * Catalogs CIFS shares page by page. The request asks for MAX_OBJ shares at a time with extended
 * info, and each returned page is persisted before the next is fetched. API time and persist time
 * are summed over all pages. Together with the running share count they are logged, reported as a
 * completed status and added into the instance's CatalogingStats. The same request object is
 * passed to every fetch.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCifsShares implements GetProviderObjects {
	private static  final Logger logger = LoggerFactory.getLogger(GetCifsShares.class);
	private static final String PROVIDER_OBJECT_NAME = "CifsShares";
	/**
	 * Page size set on the request, and also the length that decides whether another page is
	 * fetched.
	 */
	private static final int MAX_OBJ = 128;
	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider ;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	public GetCifsShares(NetappProvider provider, 
						 NetappSession session,
						 NetappCatalogProviderContext catProv,
						 EnumMessageSource msg,
						 CatalogStatusUpdater statusUpdater) {
		this.netappProvider = provider;
		this.netappSession = session ;
		this.netappCatProvider = catProv ;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}
	@Override
	public List<CatalogingStats> catalogProviderObject() {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(getProviderObjectName(), status);			
		statusUpdater.sendStatusUpdate();
		// Built once and reused for the first fetch and every follow-up fetch below.
		NetappProvCtx req = new NetappProvCtx(netappSession);
		req.setCount(MAX_OBJ);
		req.setExtendedInfo(true);
		long apiTime = 0;
		long catTime = 0;
		double nCifsShares = 0;
		long apistartTime = System.currentTimeMillis();
		NetappCifsShare[] cifsShares = netappProvider.getCifsShareList(req);
		apiTime += (System.currentTimeMillis() - apistartTime);
		// A null first result leaves the count at zero and skips the loop, so nothing is persisted
		// and catTime stays 0.
		if (cifsShares != null) {
			nCifsShares += cifsShares.length;
		}
		// fetch further pages while the last one came back full
		while (cifsShares != null && cifsShares.length > 0){
			long catTimeStart = System.currentTimeMillis();
			netappCatProvider.persistProviderObjects((CatalogProviderId)((NetappSessionImpl)netappSession).getCatProvId(),
					(DTOProviderBase[])cifsShares);
			catTime += (System.currentTimeMillis() - catTimeStart);
			// For example, 300 shares arriving as pages of 128, 128 and 44: the two full pages
			// each trigger another fetch, and the 44-share page is persisted and then ends the
			// loop, giving nCifsShares 300. With exactly 256 shares, a third fetch happens, and a
			// null or empty result ends the loop through the while condition.
			if(cifsShares.length == MAX_OBJ){
				apistartTime = System.currentTimeMillis();
				cifsShares = netappProvider.getCifsShareList(req);
				apiTime += (System.currentTimeMillis() - apistartTime);
				if (cifsShares != null) {
					nCifsShares+=cifsShares.length;
				}
			} else{
				break;
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[]{"CifsShare", ((NetappSessionImpl)netappSession).getHostName(), 
				nCifsShares,apiTime, catTime}));
		// The count is passed to the message as a double.
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{nCifsShares});			
		statusUpdater.setStatus(getProviderObjectName(), status);			
		statusUpdater.sendStatusUpdate();
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nCifsShares);
		return Arrays.asList(objStats);
		
	}

	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	
}
