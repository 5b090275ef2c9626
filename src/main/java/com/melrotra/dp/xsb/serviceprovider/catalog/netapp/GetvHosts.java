/*
 * Catalogs the vFilers and then the vServers of one storage session, each with a single provider
 * call on a shared context limited to MAX_OBJ objects with extended info. Each kind is persisted
 * only when the provider returns a non-null array. Each kind is also timed separately for fetch
 * and persist, logged, and reported through its own in-progress and completed status. The method
 * returns a fresh two-element list with the vFiler stats first and the vServer stats second.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetvHosts implements GetProviderObjects {
	private static final Logger logger = LoggerFactory
			.getLogger(GetvHosts.class);

	private static final String PROVIDER_OBJECT_NAME = "vHosts";
	private static final String PROVIDER_OBJECT_VFILER = "vFiler";
	private static final String PROVIDER_OBJECT_VSERVER = "vServer";
	/**
	 * Count limit set on the request context; unlike the SnapVault cataloger, no further batch is
	 * fetched here.
	 */
	private static final int MAX_OBJ = 512;

	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	public GetvHosts(NetappProvider provider,
			NetappSession session, NetappCatalogProviderContext catProv,
			EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.netappProvider = provider;
		this.netappSession = session;
		this.netappCatProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}

	public java.util.List<CatalogingStats> catalogProviderObject() {

		String status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_IN_PROGRESS);

		statusUpdater.setStatus(PROVIDER_OBJECT_VFILER, status);
		statusUpdater.sendStatusUpdate();

		long totalCount = 0;
		// Stays 0.0 when the provider returns null, so the logged and reported count is zero in
		// that case.
		double itemsCount = 0.0;
		long apiTime;
		long catTime = 0;
		long catTimeStart = 0;
		NetappVfiler[] vfilers;
		// The same ctx serves both the vFiler and the vServer request, so both carry the count
		// limit and the extended-info flag.
		NetappProvCtx ctx = new NetappProvCtx(netappSession);
		ctx.setCount(MAX_OBJ);
		ctx.setExtendedInfo(true);
		long apistartTime = System.currentTimeMillis();
		vfilers = netappProvider.getVfilers(ctx);
		apiTime = System.currentTimeMillis() - apistartTime;

		if (vfilers != null) {
			itemsCount = vfilers.length;
			catTimeStart = System.currentTimeMillis();
			netappCatProvider.persistProviderObjects(
					(CatalogProviderId) ((NetappSessionImpl) netappSession).getCatProvId(),
					(DTOProviderBase[]) vfilers);

			catTime += System.currentTimeMillis() - catTimeStart;

		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS, "vFilers",
				((NetappSessionImpl) netappSession).getHostName(), itemsCount, apiTime,
				catTime));

		// A new list per call, so repeated calls on one instance do not accumulate entries.
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(2);

		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_VFILER);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT, itemsCount);

		statusUpdater.setStatus(PROVIDER_OBJECT_VFILER, status);
		statusUpdater.sendStatusUpdate();

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_IN_PROGRESS);

		statusUpdater.setStatus(PROVIDER_OBJECT_VSERVER, status);
		statusUpdater.sendStatusUpdate();

		// now get the vservers
		apistartTime = System.currentTimeMillis();
		NetappVserver[] vservers = netappProvider.getVservers(ctx);
		apiTime = System.currentTimeMillis() - apistartTime;
		itemsCount = (vservers != null) ? vservers.length : 0;
		// catTime is reset so the vServer persist time is not added to the vFiler figure; apiTime
		// is reassigned rather than summed for the same reason.
		catTime = 0;
		if (vservers != null) {
			catTimeStart = System.currentTimeMillis();
			netappCatProvider.persistProviderObjects(
					(CatalogProviderId) ((NetappSessionImpl) netappSession).getCatProvId(),
					(DTOProviderBase[]) vservers);
			catTime += System.currentTimeMillis() - catTimeStart;
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS, "vServers",
				((NetappSessionImpl) netappSession).getHostName(), itemsCount, apiTime,
				catTime));

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT, itemsCount);

		statusUpdater.setStatus(PROVIDER_OBJECT_VSERVER, status);
		statusUpdater.sendStatusUpdate();

		objStat = new CatalogingStats(PROVIDER_OBJECT_VSERVER);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		return objStats;

	}

	/**
	 * Status updates and stats use the vFiler and vServer names; only this method reports the
	 * combined vHosts name.
	 */
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;

	}

}
