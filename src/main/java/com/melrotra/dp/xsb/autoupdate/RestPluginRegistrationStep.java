/*
 * Registers the storage REST plugin with the local storage API once, on a background thread.
 * register reads the global config and, only when its plugin-registered flag is false, queues a
 * task. That task logs in as the native admin, POSTs the plugin href and deletes the session
 * again. A 2xx answer, or a server error whose body names ConflictingPluginAlreadyExistsException,
 * counts as registered and sets the flag on the config object read at the start. Any other outcome
 * is logged and leaves the flag unchanged.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpServerErrorException;

/**
 * REST plugin registration upgrade step.
 */
@Component
public class RestPluginRegistrationStep {
    /** The REST plugin HTTP URL. */
    private static final String NIMBLE_PLUGIN_HREF = "http://localhost:5002";
    
    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(RestPluginRegistrationStep.class);

    /** The single thread executor running the registration in the background. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    @Autowired
    private ProductConfigDAO productConfigDao;
    @Autowired
    private AuthService authService;
    
    
    /**
     * Executes the registration step.
     */
    public void register() {
    	// The background task captures this config instance and sets the flag on this same object;
    	// register itself returns as soon as the task is queued.
    	final GlobalConfigDTO config = productConfigDao.getGlobalConfig();
    	boolean pluginRegistered = config.isNimbleStoragePluginRegistered();
    	if (!pluginRegistered) {
    		// The single-thread executor runs queued tasks one after another, so each call to
    		// register made while the flag is still false queues its own registration, and these
    		// run in sequence.
    		executor.submit(new Runnable() {
	    		@Override
    			public void run() {
	    			boolean nimblePluginRegistered = registerNimbleStoragePlugin();
	    			if (nimblePluginRegistered) {
	    				config.setNimbleStoragePluginRegistered(true);
	    			}
	    		}
    		});
    	}
    }

    /**
     * Registers Nimble storage REST plugin if not already registered.
     * 
     * @return true if already registered or registration was completed successfully.
     */
    private boolean registerNimbleStoragePlugin() {
        logger.info("Registering Nimble REST storage plugin...");
    	// Starts true because the conflict branch below never assigns it, so an already-registered
    	// plugin is reported as success.
    	boolean result = true;
        // Login happens before the try, so if it throws, the finally block is not reached and no
        // session is deleted.
        final SessionIdentifier sessionId = authService.loginAsNativeAdminUser();

        try {
            result = sendHttpRegistrationRequest(sessionId);
        }
        catch (HttpServerErrorException e) {
            try {
                // Check if the error is because plugin is already registered.
                final ObjectMapper mapper = new ObjectMapper();
                // The server error body is read as a ControllerErrorMessage; a body that does not
                // map to that type lands in the catch below and counts as a real failure.
                final ControllerErrorMessage errorMessage = mapper.readValue(e.getResponseBodyAsString(), ControllerErrorMessage.class);
                // The id is null-checked first, so an error body without an id is treated as a
                // failure rather than a conflict.
                if (errorMessage.getId() != null && errorMessage.getId().equals("ConflictingPluginAlreadyExistsException")) {
                    logger.warn("Nimble REST plugin already registered...skipping registration.");
                }
                else {
                    logServerError(e);
                    result = false;
                }
            }
            catch (Exception parseException) {
                logServerError(e);
                result = false;
            }
        }
        catch (Exception e) {
            // Handle unexpected exceptions.
            logger.error("Error occurred while registering Nimble REST storage plugin.", e);
            // Any other exception from building or sending the request counts as failure.
            result = false;
        }
        finally {
        	// Runs on every outcome of the try, so the admin session opened above is released even
        	// when registration fails.
        	authService.deleteSession(sessionId);
        }

        return result;
    }

    /**
     * Sends HTTP registration request.
     * 
     * @param sessionId client session identifier 
     * @return true if request succeeded.
     */
    private boolean sendHttpRegistrationRequest(final SessionIdentifier sessionId) {
        boolean result = false;
        final String href = "http://localhost:8082/api/storage/restplugin";
        final RestPluginRegistrationRequest requestBody = new RestPluginRegistrationRequest(NIMBLE_PLUGIN_HREF);
        final HttpEntity<RestPluginRegistrationRequest> request = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId.getID());
        final CustomRestTemplate template = new CustomRestTemplate();

        // The raw Map response type accepts any JSON object body, which is only used for logging
        // below.
        final ResponseEntity<Map> response = template.exchange(href, HttpMethod.POST, request, Map.class);

        // series() gives the hundreds class of the status: 200 or 201 maps to SUCCESSFUL, while a
        // 302 that comes back without an exception is logged below and yields false.
        if (response.getStatusCode().series().equals(HttpStatus.Series.SUCCESSFUL)) {
            result = true;
        }
        else {
            final Map<?, ?> body = (Map<?, ?>) response.getBody();
            final HttpStatus status = response.getStatusCode();
            logger.error("Error occurred while sending HTTP request to register Nimble REST storage plugin (response [status code: " + status +
                    ", body: " + body + "])");
        }

        return result;
    }

    /**
     * Logs HTTP server error raised by REST plugin registration (request).
     * 
     * @param e exception to log.
     */
    private static void logServerError(HttpServerErrorException e) {
        logger.error("Server-side error occurred while registering Nimble REST storage plugin (response body: " + e.getResponseBodyAsString() +
                ")", e);
    }

    /**
     * REST storage plugin registration request.
     */
    private static final class RestPluginRegistrationRequest {
        
        private String href;
    
        public RestPluginRegistrationRequest(final String href) {
            this.href = href;
        }
        
        public String getHref() {
            return href;
        }

        public void setHref(final String href) {
            this.href = href;
        }
        
    }
}
