package com.melrotra.dp.xsb.serviceprovider.recovery.common.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Site;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.SiteRepository;

/** Holds the job's site, saved as a {@link ContextSite}; none until one is set. */
public class ContextSiteRepository implements SiteRepository {

	private Site site;

	public ContextSiteRepository() {
	}

	public ContextSiteRepository(ContextSite context) {
		this.site = ContextUtil.getObject(context);
	}

	public ContextSite getContext() {
		return ContextUtil.getContextObject(site, ContextSite.class);
	}

	@Override
	public Site getSite() {
		return site;
	}

	@Override
	public void setSite(Site site) {
		this.site = site;
	}
}
