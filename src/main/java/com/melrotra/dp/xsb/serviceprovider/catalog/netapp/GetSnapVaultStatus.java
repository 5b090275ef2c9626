/*
 * Catalogs SnapVault relationships from one storage session in batches of up to MAX_OBJ,
 * persisting each batch under the session's catalog provider id as soon as it arrives. The work
 * starts with an in-progress status update and ends with a completed one. It then logs a summary
 * of count and timing and returns the same CatalogingStats instance, whose values are overwritten
 * on each call.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvault;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSnapVaultStatus implements GetProviderObjects {
	private static final Logger logger = LoggerFactory
			.getLogger(GetSnapVaultStatus.class);

	private static final String PROVIDER_OBJECT_NAME = "SnapVault";
	/**
	 * Batch size requested from the provider, and also the threshold that decides whether another
	 * batch is fetched.
	 */
	private static final int MAX_OBJ = 512;

	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	/**
	 * Created once per instance; catalogProviderObject sets its values rather than adding to them,
	 * so it holds only the latest run.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);

	public GetSnapVaultStatus(NetappProvider provider,
			NetappSession session, NetappCatalogProviderContext cat,
			EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.netappProvider = provider;
		this.netappSession = session;
		this.netappCatProvider = cat;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}

	public java.util.List<CatalogingStats> catalogProviderObject() {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_IN_PROGRESS);

		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		NetappProvCtx req = new NetappProvCtx(netappSession);
		req.setCount(MAX_OBJ);
		req.setExtendedInfo(true);
		NetappSnapvault[] svs;
		// apiTime sums only the provider call durations and catTime only the persist durations, so
		// time spent on status updates and logging is in neither.
		long apiTime = 0;
		long catTime = 0;
		double nSvs = 0;
		long catTimeStart;
		long apistartTime = System.currentTimeMillis();
		svs = netappProvider.getSnapvaults(req);
		apiTime += System.currentTimeMillis() - apistartTime;
		nSvs += svs == null ? 0 : svs.length;
		// Batches of 512, 512 and 100 give three persist calls and nSvs of 1124. A null or empty
		// batch ends the loop without being persisted, and every further fetch reuses the same
		// req.
		while (svs != null && svs.length > 0) {
			catTimeStart = System.currentTimeMillis();
			netappCatProvider.persistProviderObjects(
					(CatalogProviderId) ((NetappSessionImpl) netappSession).getCatProvId(),
					(DTOProviderBase[]) svs);

			catTime += System.currentTimeMillis() - catTimeStart;

			// only a full page can be followed by another one
			if (svs.length != MAX_OBJ) {
				break;
			}

			apistartTime = System.currentTimeMillis();
			svs = netappProvider.getSnapvaults(req);
			apiTime += System.currentTimeMillis() - apistartTime;
			nSvs += svs == null ? 0 : svs.length;
		}
		
		// Logged once after all batches, with the summed count and times.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS, PROVIDER_OBJECT_NAME,
				((NetappSessionImpl) netappSession).getHostName(), nSvs, apiTime, catTime));

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT, nSvs);

		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		objStats.setApiTime(apiTime);
		objStats.setPersistTime(catTime);
		objStats.setObjectCount(nSvs);
		return Arrays.asList(objStats);
	}

	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;

	}
}
