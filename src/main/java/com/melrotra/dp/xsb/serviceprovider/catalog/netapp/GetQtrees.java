/*
 * Pages through qtrees from the NetappProvider and persists each page into the catalog. The loop
 * ends when a fetch returns null or an empty array, or when the request carries no tag after a
 * page. Around the loop, catalogProviderObject sends in-progress and completed statuses through
 * CatalogStatusUpdater. It logs the count with separate API and persist timings and adds the
 * totals to objStats.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalog qtrees from ontap
 *
 */

public class GetQtrees implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetQtrees.class);
	
	private NetappProvider netappProvider = null;
	private NetappSession netappSession = null;
	private NetappCatalogProviderContext netappCatProvider = null;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	
	private static final String PROVIDER_OBJECT_NAME = "Qtree";
	/**
	 * Page size only. Unlike the policy and quota loops, the end of the data is found from the
	 * request's tag, not by comparing a page's length with this value.
	 */
	private static final int MAX_OBJ = 512;
	
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	
	public GetQtrees(NetappProvider provider, NetappSession session, 
			NetappCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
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
		
		// getTag is read on this same object after each page, so the request must stay the same
		// instance throughout the loop for the tag check to see the latest fetch.
		NetappProvCtx req = new NetappProvCtx(netappSession);
		req.setCount(MAX_OBJ);
		req.setExtendedInfo(true);
		
		long apiTime = 0;
		long catTime = 0;
		double nQtrees = 0;
		
		long apistartTime = System.currentTimeMillis();

		NetappQTree[] qtrees = netappProvider.getQTrees(req);
		
		apiTime += (System.currentTimeMillis() - apistartTime);

		// A null first page adds zero to the count and skips the loop, so nothing is persisted.
		nQtrees += qtrees == null ? 0 : qtrees.length;
		while(qtrees != null && qtrees.length > 0) {

			long catTimeStart = System.currentTimeMillis();
			// Requires the session to be a NetappSessionImpl, which supplies the catalog provider
			// id.
			netappCatProvider.persistProviderObjects(
					(CatalogProviderId) ((NetappSessionImpl)this.netappSession).getCatProvId(),
					(DTOProviderBase[])qtrees);
			catTime += (System.currentTimeMillis() - catTimeStart);

			// no tag left means the last page has been fetched
			if(req.getTag() == null)
				break;

			apistartTime = System.currentTimeMillis();
			qtrees = netappProvider.getQTrees(req);							
			apiTime += (System.currentTimeMillis() - apistartTime);
			// A null or empty page here contributes zero and ends the loop at its condition, even
			// if a tag is still present.
			nQtrees += qtrees == null ? 0 : qtrees.length;
		}
		
		// The log uses the label "Qtrees", while the status and stats use PROVIDER_OBJECT_NAME,
		// which is "Qtree".
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.CATALOG_STATS,
				new Object[] {"Qtrees",
						((NetappSessionImpl)this.netappSession).getHostName(), 
						nQtrees, apiTime, catTime}));

		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {nQtrees});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();		
			
		// Totals from this run are added onto the shared objStats field, which is then returned in
		// a one-element list.
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nQtrees);
		return Arrays.asList(objStats);
	}

	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}	
}
