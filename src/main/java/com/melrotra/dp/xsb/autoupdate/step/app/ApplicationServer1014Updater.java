/*
 * Moves application servers from a set of application types to a single applicationType, once per
 * installation. On the first run it takes one element of applicationTypes for each server that
 * lacks applicationType, empties the set and saves the server. It then raises the
 * applicationTypePopulated flag in the global config.
 */
package com.melrotra.dp.xsb.autoupdate.step.app;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationServer1014Updater extends AbstractAutoUpdateStep{

	private static final Logger logger = LoggerFactory.getLogger(ApplicationServer1014Updater.class);

	@Autowired
	private ApplicationServerDAO appServerDAO;
	@Autowired
	private ProductConfigDAO productConfigDAO;
	
	@Override
	public void executeStep() {
		logger.info("Checking if appServer collection upgrade is required...");
		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		if (globalConfig.isApplicationTypePopulated()) {
			logger.info("AppServer applicationType has already been populated");
		} else {
			logger.info("Populating the applicationType field for all application servers...");
			List<ApplicationServerDTO> appServers = appServerDAO.listAll();
			for(ApplicationServerDTO appServer: appServers) {
				// Servers that already have an applicationType, or whose set is empty, are left as
				// they are; e.g. a null type with set {A} becomes type A with an empty set. With
				// several entries, the one kept depends on the set's iteration order.
				if(appServer.getApplicationType() == null && !appServer.getApplicationTypes().isEmpty()) {
					//Set the variable in applicationType and clear applicationTypes
					//(Just using an iterator is fine, because we already
					//confirmed that this set has got at least one item).
					appServer.setApplicationType(appServer.getApplicationTypes().iterator().next());
					appServer.setApplicationTypes(Collections.emptySet());
					appServerDAO.update(appServer);
				}
			}
			globalConfig.setApplicationTypePopulated(true);
		}
		// Runs in both branches, so the config is written back even when nothing changed.
		productConfigDAO.updateGlobalConfig(globalConfig);
	}
}
