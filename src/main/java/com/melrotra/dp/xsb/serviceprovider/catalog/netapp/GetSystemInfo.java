/*
 * Catalogs the system information of one storage session in a single provider call with extended
 * info. The returned array is persisted under the session's catalog provider id between an
 * in-progress and a completed status update. The returned CatalogingStats carries an object count
 * of 1 and no timing values.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.Arrays;
import java.util.List;

public class GetSystemInfo implements GetProviderObjects {

	private static final String PROVIDER_OBJECT_NAME = "SystemInfo";

	private NetappProvider netappProvider;
	private NetappSession netappSession;
	private NetappCatalogProviderContext netappCatProvider;
	private CatalogStatusUpdater statusUpdater;
	private EnumMessageSource msgSource;
	/**
	 * One instance per cataloger, returned as a single-element list on each call.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);

	public GetSystemInfo(NetappProvider provider,
			NetappSession session, NetappCatalogProviderContext cat,
			EnumMessageSource msgSource, CatalogStatusUpdater statusUpdater) {
		this.netappProvider = provider;
		this.netappSession = session;
		this.netappCatProvider = cat;
		this.statusUpdater = statusUpdater;
		this.msgSource = msgSource;
	}

	public java.util.List<CatalogingStats> catalogProviderObject() {

		String status = msgSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_IN_PROGRESS);

		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		NetappProvCtx ctx = new NetappProvCtx(netappSession);
		ctx.setExtendedInfo(true);
		// The provider result goes straight into persistence with no null check and no timing,
		// unlike the batched catalogers.
		netappCatProvider.persistProviderObjects(
				(CatalogProviderId) ((NetappSessionImpl) netappSession).getCatProvId(),
				(DTOProviderBase[]) netappProvider.getSystemInfo(ctx));

		// The completed count is the constant 1, whatever the length of the array that was
		// persisted.
		status = msgSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT, 1);

		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		objStats.setObjectCount(1);
		return Arrays.asList(objStats);
	}

	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
