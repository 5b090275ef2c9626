package com.melrotra.dp.xsb.serviceprovider.recovery.common;

/** The site a recovery job recovers from. */
public interface SiteRepository {

	Site getSite();

	void setSite(Site site);
}
