/*
 * Copies protocol objects from the NetappProvider into the catalog with a single fetch rather than
 * a paging loop. catalogProviderObject sends an in-progress status through CatalogStatusUpdater
 * and requests up to MAX_OBJ items with extended info. It persists the result when it is not null,
 * then logs the count and timings, sends a completed status with the count, and adds the figures
 * to objStats.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves protocols from ONTAP
 *
 */

public class GetProtocols implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetProtocols.class);
	
	private static final String PROVIDER_OBJECT_NAME = "Protocols";
	/**
	 * Sent as the request count, but only one fetch is made, so whatever the provider returns for
	 * this count is all that gets catalogued.
	 */
	private static final int MAX_OBJ = 512;
	
	private NetappProvider netappProvider ;
	private NetappSession netappSession ;
	private NetappCatalogProviderContext netappCatProvider ;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	
	/**
	 * Created once per instance and returned by each call, so repeated calls return the same
	 * object.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);


	public GetProtocols(NetappProvider provider, NetappSession session, 
					  NetappCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater){
		this.netappProvider = provider;
		this.netappSession = session;	
		this.netappCatProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}	
	

	@Override
	public List<CatalogingStats> catalogProviderObject()
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();		
		
		NetappProvCtx req = new NetappProvCtx(netappSession);
		req.setCount(MAX_OBJ);
		req.setExtendedInfo(true);
		
		long apiTime = 0;
		long catTime = 0;
		double nProtocols = 0;
		
		
		long apistartTime = System.currentTimeMillis();

		// Only this call is timed, and its duration becomes apiTime.
		NetappProtocol[] nfsList = netappProvider.getNetappProtocols(req);
		
		apiTime += (System.currentTimeMillis() - apistartTime);

		// A null result leaves nProtocols at 0 and persists nothing. An empty array is still
		// handed to persistProviderObjects and adds zero to the count.
		if((nfsList != null) ) {
			nProtocols += nfsList.length;	
			// The cast requires the session to be a NetappSessionImpl, and the array to be
			// castable to DTOProviderBase[] at run time.
			netappCatProvider.persistProviderObjects(
											(CatalogProviderId) ((NetappSessionImpl)this.netappSession).getCatProvId(),
											(DTOProviderBase[])nfsList);
		}
		
		// catTime is never changed from its start value, so the persist time logged and recorded
		// for protocols is always 0.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.CATALOG_STATS,
				new Object[] {PROVIDER_OBJECT_NAME,
								((NetappSessionImpl)this.netappSession).getHostName(), 
								nProtocols,
								apiTime,
								catTime}));
		
		// The completed status carries the count as a double, the same value that goes to
		// objStats.
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {nProtocols});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();		
		
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nProtocols);
		return Arrays.asList(objStats);
	}

	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
