/*
 * Moves servers tagged with the "script" application type from the application server collection
 * into the script server collection, once per install, guarded by a global config flag.
 * executeStep first collects live application servers whose type list contains "script". It
 * converts each with convertAppServerToScriptServer and creates the script server document. It
 * then either strips "script" from the application server or deletes that server when script was
 * its only type. The flag is set only after every candidate has been handled. The global config is
 * saved on every run, whether or not migration happened.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.ScriptServerDAO;
import com.melrotra.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.ScriptServerDTO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Moves script servers from the application server collection to the script server collection.
 */
@Component
public class ScriptServerMigrate extends AbstractAutoUpdateStep {

    @Autowired
    ApplicationServerDAO appServerDAO;

    @Autowired
    ScriptServerDAO scriptServerDAO;

    @Autowired
    private ProductConfigDAO productConfigDAO;



    private static final Logger logger = LoggerFactory.getLogger(ScriptServerMigrate.class);

    @Override
    public void executeStep() {
        logger.info("Checking if subpolicy id upgrade is required...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();

        if (globalConfig.isScriptServerMigrated()) {
            logger.info("ScriptServer have been moved to new collection .");
        } else {
            // Candidates are gathered in a first pass and changed in a second, so no application
            // server document is updated or deleted while the listAll result is still being
            // walked.
            List<ApplicationServerDTO> serverToMigrate = new ArrayList<>();
            logger.info("Moving script server from appserver collection to script server collection");
            for (ApplicationServerDTO appServer : appServerDAO.listAll()) {
                // Skips servers that are logically deleted, have a null type list, or have a type
                // list without "script". Only the rest are migrated.
                if (appServer.isLogicalDelete() || appServer.getApplicationTypes() == null || !appServer.getApplicationTypes().contains("script"))
                    continue;
                else {
                    serverToMigrate.add(appServer);
                }
            }

            for (ApplicationServerDTO appServer : serverToMigrate) {
                ScriptServerDTO scriptServer = convertAppServerToScriptServer(appServer);
                logger.info("Creating document in script server with hostAddress:" + scriptServer.getHostAddress());
                scriptServerDAO.create(scriptServer);
                // A size above one means the server has other roles. For example, ["script","sql"]
                // becomes ["sql"] and is updated in place, while ["script"] alone causes the
                // document to be removed at once with deleteNow.
                if (appServer.getApplicationTypes().size() > 1) { // If appservers have application types other than script
                    logger.info("Updating document in application server with hostAddress:" + appServer.getHostAddress());
                    appServer.getApplicationTypes().remove("script");
                    appServerDAO.update(appServer);
                } else {
                    logger.info("Deleting document in application server with hostAddress:" + appServer.getHostAddress());
                    appServerDAO.deleteNow(appServer.getId());
                }

            }

            // Reached only after the loop completes, so an exception from create, update or delete
            // leaves the flag unset in the saved config.
            globalConfig.setScriptServerMigrated(true);
        }
        // Saved in both branches, so an already-migrated install still writes its unchanged global
        // config.
        productConfigDAO.updateGlobalConfig(globalConfig);

    }

    /**
     * Builds a new script server DTO from the fields both types share: name, host, comment, OS
     * type, key authentication setting, OS key and OS user. The port is copied only when it is
     * non-null and non-zero. For example, 22 is copied, while null (mapped to 0) and 0 both leave
     * the DTO's port unset.
     */
    public ScriptServerDTO convertAppServerToScriptServer(ApplicationServerDTO appServer) {
        ScriptServerDTO dto = new ScriptServerDTO();
        dto.setName(appServer.getName());
        dto.setHostAddress(appServer.getHostAddress());
        int portNumber =  appServer.getPortNumber() != null ? appServer.getPortNumber() : 0;
        if(portNumber != 0) {
            dto.setPortNumber(portNumber);
        }
        dto.setComment(appServer.getComment());
        dto.setOsType(appServer.getOsType());
        dto.setUseKeyAuthentication(appServer.getUseKeyAuthentication());
        dto.setOsKey(appServer.getOsKey());
        dto.setOsUser(appServer.getOsUser());
        return dto;
    }


}
