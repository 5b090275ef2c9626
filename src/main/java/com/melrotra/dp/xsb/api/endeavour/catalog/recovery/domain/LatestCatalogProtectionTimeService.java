/*
 * Caches the newest restore point time, in epoch milliseconds, across all catalog restore sources.
 * A scheduled refresh rescans with a five-minute fixed delay, and the getter scans at once while
 * the cached value is still 0.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain;

import com.melrotra.dp.xsb.catalog.restore.domain.RestorePoint;
import com.melrotra.dp.xsb.catalog.restore.domain.RestorePointSource;
import com.melrotra.dp.xsb.catalog.restore.service.CatalogRestoreService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class LatestCatalogProtectionTimeService {

    private static final Logger logger = LoggerFactory.getLogger( LatestCatalogProtectionTimeService.class );

    @Autowired
    private CatalogRestoreService catalogRestoreService;

    // Refresh every five minutes.
    private static  final int CACHE_REFRESH_INTERVAL = 300 * 1000;

    // Latest catalog protection time
    private long latestProtectionTime;



    /**
     * A value of 0 means no scan has found a restore point yet; if none exist, every call rescans
     * and returns 0.
     */
    public long getLatestCatalogProtectionTimeInfo() {
        if( latestProtectionTime == 0 ) {
            refreshLatestProtectionTime();
        }
        return latestProtectionTime;
    }

    @Scheduled(fixedDelay = CACHE_REFRESH_INTERVAL)
    public synchronized void refreshLatestProtectionTime() {
        logger.info( "Refreshing latest catalog protection time" );

        try {
            latestProtectionTime = getLatestProtectionTimeFromCatalogRestoreService();
            logger.info( "Catalog protection time cache updated: " + latestProtectionTime );
        } catch (Exception e) {
            logger.info( "Error refreshing latestProtectionTime cache", e );
        }
    }

    /**
     * One failing source is logged and skipped, so the others still count; for example, points at
     * 1000 and 5000 in one source and a failing second source give 5000.
     */
    private long getLatestProtectionTimeFromCatalogRestoreService() {
        long lpt = 0l;
        List<RestorePointSource> sources = catalogRestoreService.findAllSources();
        for (RestorePointSource source : sources) {
            try {
                List<RestorePoint> restorePoints = source.findAllRestorePoints();
                for (RestorePoint restorePoint : restorePoints) {
                    if (restorePoint.getDate().toInstant().toEpochMilli() > lpt) {
                        //then we have found a more recent protection time, save it
                        lpt = restorePoint.getDate().toInstant().toEpochMilli();
                    }
                }
            } catch (Exception e) {
                logger.info( "Error checking catalog restore points for source " + source.getName(), e );
            }
        }
        return lpt;
    }
}
