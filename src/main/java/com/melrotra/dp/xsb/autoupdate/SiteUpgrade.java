/*
 * Assigns the default site id to every vSphere registration that lacks one, once per install,
 * guarded by a global config flag. upgrade is the only public entry point. It checks the flag,
 * runs the assignment through assignDefaultSiteToRegistrations, then sets and saves the flag.
 * Unlike the step classes, this class does not extend AbstractAutoUpdateStep, so it runs only when
 * upgrade is called on it directly.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteUpgrade {

    /**
     * Logger to log information.
     */
    private static final Logger logger = LoggerFactory.getLogger(SiteUpgrade.class);

    /**
     * Site id given to registrations whose siteId is null, empty or only whitespace.
     */
    private static final String DEFAULT_SITEID = "1000";

    @Autowired
    private ProductConfigDAO productConfigDAO;
    @Autowired
    private VsphereDAO vsphereDAO;

    /**
     * Wraps each provider type's assignment with start and finish logging; vSphere is the only
     * provider handled here.
     */
    private void assignDefaultSiteToRegistrations() {
        logger.info("Upgrading resource provider registrations to assign to default site");

        //VSPHERE
        assignDefaultSiteToVsphereRegistrations();

        logger.info("Upgrading resource provider registrations to assign to default site ... done");
    }

    private void assignDefaultSiteToVsphereRegistrations() {
        List<VsphereDTO> dtolist = vsphereDAO.listAll();
        for (VsphereDTO dto : dtolist) {
            String siteId = dto.getSiteId();
            // Trimming makes blank values count as unset. For example, "  " gets "1000", while
            // "2000" is kept as is.
            if (siteId == null || siteId.trim().isEmpty()) {
                //siteId is not set for this registration; set it to default siteid
                String id = dto.getId().toString();
                String name = dto.getName();
                siteId = DEFAULT_SITEID;
                dto.setSiteId(siteId);
                logger.info("siteId for vsphere registration id/name " + id + "/" + name + " has been set to " + DEFAULT_SITEID);
            }
            // Called for every registration, including ones whose siteId was already set and left
            // unchanged.
            vsphereDAO.update(dto);
        }
    }

    public void upgrade() {
        logger.info("Checking if resource provider registrations need to be upgraded to assign to default site...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();

        // Once the flag is saved as true, later calls only log and do no registration work.
        if (globalConfig.sitesDefaultsiteUpgraded()) {
            logger.info("Resource provider registrations are already upgraded to assign to default site");
        } else {
            assignDefaultSiteToRegistrations();
            globalConfig.setSitesDefaultsiteUpgraded(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        }
    }
}
