/*
 * Gives every application server an opProperties map, once per installation, guarded by the
 * appServerOpPropertyAdded flag in the global config. Servers without the map get one holding
 * maxConcurrency 10; all servers are then saved and the flag is stored.
 */
package com.melrotra.dp.xsb.autoupdate.step.app;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationServerUpdater extends AbstractAutoUpdateStep{

	private static final Logger logger = LoggerFactory.getLogger(ApplicationServerUpdater.class);

	@Autowired
	ApplicationServerDAO appServerDAO;

	@Autowired
	private ProductConfigDAO productConfigDAO;
	
	@Override
	public void executeStep() {
		logger.info("Checking if appServer collection upgrade is required...");
		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		if (globalConfig.isAppServerOpPropertyAdded()) {
			logger.info("AppServer already contains the field opProperty.");
		} else {
			logger.info("Adding new field opProperty to all appservers in the appserver collection");
			List<ApplicationServerDTO> appServers = appServerDAO.listAll();
			for(ApplicationServerDTO appServer: appServers) {
				logger.info("Updating document in application server with hostAddress:"+appServer.getHostAddress());
				// Existing maps, even ones without maxConcurrency, are kept unchanged; only a null
				// map is replaced by the default.
				if(appServer.getOpProperties() == null) {
					Map<String,Object> opProperties = new HashMap<>();
					opProperties.put("maxConcurrency", 10);
					appServer.setOpProperties(opProperties);
				}
				// Outside the null check, so servers that already had opProperties are written
				// back as well.
				appServerDAO.update(appServer);
			}
			globalConfig.setAppServerOpPropertyAdded(true);
		}
		// Saves the config in both branches; in the skipped branch it is written back unchanged.
		productConfigDAO.updateGlobalConfig(globalConfig);
	}
}
