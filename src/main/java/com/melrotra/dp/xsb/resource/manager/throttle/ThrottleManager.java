/*
 * Finds the storages of a site and, for each one, posts the updatethrottle action to this server's
 * own REST API on localhost. A single session, opened only once the site has at least one storage,
 * serves all the calls. The first failing call ends the loop, so storages later in the DAO's order
 * are left untouched.
 */
package com.melrotra.dp.xsb.resource.manager.throttle;

import com.melrotra.dp.xsb.api.site.exception.UpdateThrottleException;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Tells every storage of a site to take up the site's throttle settings, through the storage API's
 * "updatethrottle" action, signed in as the native admin user.
 */
@Component
public class ThrottleManager {

    private static final Logger logger = LoggerFactory.getLogger(ThrottleManager.class);

    @Autowired
    private StorageDAO storageDAO;

    @Autowired
    private AuthService authService;

    @Value("${server.port}")
    private String serverPort;

    public void updateBySiteId(String siteId) {
        RestClient restClient = new RestClient();
        restClient.setRootUrl("http://localhost:" + serverPort);
        restClient.setEntryPoint("/api");
        String sessionId = null;
        for (StorageCommonDTO storage : storageDAO.findAllBySiteId(siteId)) {
            // Login happens lazily on the first storage, so a site with no storages causes no
            // login and no request.
            if (sessionId == null) {
                sessionId = authService.loginAsNativeAdminUser().getID();
            }
            logger.info("Update throttle of storage " + storage.getStorageId() + " of site " + siteId);
            try {
                // Sends a null body and discards the reply. RestClient wraps every failure in a
                // runtime exception, and that exception is rethrown here as
                // UpdateThrottleException.
                restClient.postRemote(null, "/storage/" + storage.getStorageId() + "?action=updatethrottle", sessionId, Object.class);
            } catch (RuntimeException e) {
                throw new UpdateThrottleException(e);
            }
        }
    }
}
