/*
 * Catalogs NFS exports with one request that carries a count of MAX_OBJ and asks for extended
 * info. Only one fetch is made, however many exports come back. A non-null result is persisted.
 * The count and the fetch and persist times are logged, reported as a completed status, and added
 * into the instance's CatalogingStats, which keeps growing over repeated calls.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNFSExports implements GetProviderObjects {
	private static  final Logger logger = LoggerFactory.getLogger(GetNFSExports.class);
	private static final String PROVIDER_OBJECT_NAME = "NFSExports";
	/**
	 * Set as the request count for the single fetch below.
	 */
	private static final int MAX_OBJ = 128;
	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider ;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	public GetNFSExports(NetappProvider provider, 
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
		NetappProvCtx req = new NetappProvCtx(netappSession);
		req.setCount(MAX_OBJ);
		req.setExtendedInfo(true);
		long apiTime = 0;
		long catTime = 0;
		double nObjs = 0;
		long apistartTime = System.currentTimeMillis();
		NetappNfsExport[] nfs = netappProvider.getNfsExports(req);
		apiTime += (System.currentTimeMillis() - apistartTime);
		// Persist runs only for a non-null array, so catTime stays 0 and nObjs stays 0 when
		// nothing came back. An empty array is still persisted.
		if(nfs != null){
			nObjs += nfs.length;
			long catTimeStart = System.currentTimeMillis();
			// Throws unless the session is a NetappSessionImpl.
			netappCatProvider.persistProviderObjects((CatalogProviderId)((NetappSessionImpl)netappSession).getCatProvId(),
					(DTOProviderBase[])nfs);
			catTime += (System.currentTimeMillis() - catTimeStart);
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[]{"NFSExports", ((NetappSessionImpl)netappSession).getHostName(), 
				nObjs,apiTime, catTime}));
		// The count is passed to the message as a double.
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{nObjs});			
		statusUpdater.setStatus(getProviderObjectName(), status);			
		statusUpdater.sendStatusUpdate();
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nObjs);
		return Arrays.asList(objStats);
		
	}

	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	
}
