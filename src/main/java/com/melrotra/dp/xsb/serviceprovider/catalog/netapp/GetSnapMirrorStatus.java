/*
 * Catalogs SnapMirror relationships with one fetch from the NetappProvider and one persistence
 * call, with no paging or count limit. catalogProviderObject sends an in-progress status and
 * requests extended info. It splits the elapsed time at a single apiEndTime mark into API time and
 * persist time. It then logs the count and times, sends a completed status, and adds the figures
 * to objStats.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSnapMirrorStatus implements GetProviderObjects
{
	private static final Logger logger = LoggerFactory.getLogger(GetSnapMirrorStatus.class);
	
	private static final String PROVIDER_OBJECT_NAME = "SnapMirror";

	private NetappProvider netappProvider = null;
	private NetappSession netappSession = null;
	private NetappCatalogProviderContext netappCatProvider = null; 
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	/**
	 * Created once per instance and returned by each call, so repeated calls return the same
	 * object.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	
	public GetSnapMirrorStatus(NetappProvider provider, NetappSession session, 
			NetappCatalogProviderContext cat, EnumMessageSource msg, CatalogStatusUpdater statusUpdater)
	{
		netappProvider = provider;
		netappSession = session;
		netappCatProvider = cat;
		messageSource = msg;
		this.statusUpdater = statusUpdater;
	}	

	@Override
	public List<CatalogingStats> catalogProviderObject() {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		
		// The timer starts before the request is built, so request setup counts toward API time.
		final long apistartTime = System.currentTimeMillis();
		
		NetappProvCtx req = new NetappProvCtx(netappSession);
		// The request is given the same session that was passed to its constructor.
		req.setSession(netappSession);
		req.setExtendedInfo(true);
		NetappSnapmirror[] snapmirrors = netappProvider.getSnapmirrors(req);

		final long apiEndTime = System.currentTimeMillis();		
		
		// Persists whatever the fetch returned, with no null or empty check here. The cast goes
		// through Object, so it is checked only at run time and throws ClassCastException if the
		// array is not a DTOProviderBase array.
		netappCatProvider.persistProviderObjects(
				(CatalogProviderId) ((NetappSessionImpl)this.netappSession).getCatProvId(),
				(DTOProviderBase[]) (Object) snapmirrors);
		
		final long persistEndTime = System.currentTimeMillis();
		
		long apiTime = (apiEndTime - apistartTime);
		// Persist time runs from the end of the fetch to the end of persistence, so it also covers
		// the provider id lookup on the session.
		long persistTime = (persistEndTime - apiEndTime); 
		
		// The count is computed inline here as an int, while the status and stats below use the
		// same value as a double.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] {PROVIDER_OBJECT_NAME,
								((NetappSessionImpl)this.netappSession).getHostName(), 
								(snapmirrors != null) ? snapmirrors.length : 0,
								apiTime,
								persistTime}));

		// A null result counts as 0 for the status and stats.
		double countSnapmirrors = (snapmirrors != null) ? snapmirrors.length : 0;
		 
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {countSnapmirrors});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		
		// Totals are added onto the objStats field, which is returned in a one-element list.
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(persistTime);
		objStats.addObjectCount(countSnapmirrors);
		return Arrays.asList(objStats);
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
