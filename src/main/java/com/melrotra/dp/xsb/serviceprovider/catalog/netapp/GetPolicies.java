/*
 * Copies storage policies from the NetappProvider into the catalog through
 * NetappCatalogProviderContext, fetching them in pages of up to MAX_OBJ. catalogProviderObject
 * first publishes an in-progress status through CatalogStatusUpdater. It then loops
 * fetch-then-persist until a page comes back null, empty or short. Finally it logs counts and
 * timings, publishes a completed status with the count, and adds the figures to objStats. Time
 * spent in the provider API and time spent persisting are measured separately around each call.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves policies from ONTAP
 *
 */

public class GetPolicies implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetPolicies.class);
	
	private static final String PROVIDER_OBJECT_NAME = "Policies";
	/**
	 * Page size requested from the provider, and also the stop test, since a page of any other
	 * length ends the loop. For 1100 policies the pages are 512, 512 and 76, so three fetches run.
	 * For exactly 1024, a third fetch is still made and ends the loop by returning null or an
	 * empty array.
	 */
	private static final int MAX_OBJ = 512;
	
	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	
	/**
	 * Created once per instance and returned by every call of catalogProviderObject, so repeated
	 * calls hand back the same object.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	
	public GetPolicies(NetappProvider provider, NetappSession session, 
			NetappCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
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
		
		// The same request object is passed to every fetch below, so any paging position it keeps
		// carries over from one page to the next.
		NetappProvCtx req = new NetappProvCtx(netappSession);
		req.setCount(MAX_OBJ);
		// Extended info is requested on every page, since the flag stays set on the reused
		// request.
		req.setExtendedInfo(true);
		
		long apiTime = 0;
		long catTime = 0;
		double nPolicies = 0;
		
		long apistartTime = System.currentTimeMillis();

		NetappPolicy[] policies = netappProvider.getNetappPolicies(req);
		
		apiTime += (System.currentTimeMillis() - apistartTime);

		// Counted before the loop so that a null first page adds zero and skips the loop entirely.
		nPolicies += policies == null ? 0 : policies.length;
		while(policies != null && policies.length > 0) 
		{
			long catTimeStart = System.currentTimeMillis();
			// The provider id comes from the session, which must be a NetappSessionImpl or the
			// cast throws ClassCastException.
			netappCatProvider.persistProviderObjects(
					(CatalogProviderId) ((NetappSessionImpl)this.netappSession).getCatProvId(),
					(DTOProviderBase[])policies);
			catTime += (System.currentTimeMillis() - catTimeStart);
		
			// a short page means there are no more policies to fetch
			if(policies.length != MAX_OBJ)
				break;
			apistartTime = System.currentTimeMillis();
			policies = netappProvider.getNetappPolicies(req);
			apiTime += (System.currentTimeMillis() - apistartTime);
			
			// A null or empty page here adds nothing and ends the loop at its condition.
			nPolicies += policies == null ? 0 : policies.length;
		}
		
		// Log arguments are the object name, the session host, the policy count, and API and
		// persist milliseconds, in the order CATALOG_STATS expects.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.CATALOG_STATS,
				new Object[] {PROVIDER_OBJECT_NAME,
						((NetappSessionImpl)this.netappSession).getHostName(), 
						nPolicies, apiTime, catTime}));

		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {nPolicies});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();		
		
		// The totals for this run are added to objStats rather than assigned.
		objStats.addApiTime(apiTime);
		objStats.addPersistTime(catTime);
		objStats.addObjectCount(nPolicies);
		return Arrays.asList(objStats);
	}

	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
