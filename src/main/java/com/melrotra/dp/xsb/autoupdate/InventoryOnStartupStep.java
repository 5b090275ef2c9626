/*
 * Starts three inventory jobs on startup, looking up each job's id by its key through the DAO and
 * sending a start request to the local REST API. Each job gets its own admin session, which is
 * always deleted afterwards. A missing key or a failed request is logged as a warning, and the
 * remaining jobs still run.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

@Component
public class InventoryOnStartupStep extends AbstractAutoUpdateStep
{

    private static final Logger logger = LoggerFactory.getLogger(InventoryOnStartupStep.class);

    @Autowired
    private AuthService authService;

    @Autowired
    private  EndeavourJobDAO dao;


    @Override
    public void executeStep()
    {

        // The three jobs are started one after another in this order; a failure on one does not
        // stop the next.
        runJobWithKey("default storage server inventory");
        runJobWithKey("default hypervisor inventory");
        runJobWithKey("application server inventory");
    }

    private void runJobWithKey(String key) {
        // An empty result means no stored job has this key, so nothing is sent.
        Optional<String> id = getIdForJobWithKey(key);

        if (id.isPresent()) {
            startJob(id.get(), key);

        } else {
            logger.warn("Cannot start job: No job found with key '" + key + "'");
        }
    }

    private Optional<String> getIdForJobWithKey(String key)
    {
        // Stored keys are trimmed before an exact, case-sensitive match, but the argument is not;
        // the first match wins and its numeric id is turned into a String for the URL.
        return dao.listAll().stream()
                .filter(job -> job.getJobKey().trim().equals(key))
                .map(DTOBase::getId)
                .map(String::valueOf)
                .findFirst();

    }




    private void startJob(String id, String key)
    {




        // A fresh native-admin session is opened for each job, so every request carries its own
        // session id.
        SessionIdentifier sessionId = authService.loginAsNativeAdminUser();

        try {

            HttpEntity<Map<?,?>> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            // For id 7 the URL ends in job/7?action=start.
            String href = HttpUtil.replaceHttpsWithHttp("http://localhost:8082/api/endeavour/job/"+id+"?action=start");
            // Any exception from building the URI or from the POST is caught below, so one
            // unreachable job only logs a warning.
            new CustomRestTemplate().exchange(toUri(href), HttpMethod.POST, request, JobsObject.class);

        } catch (Exception e) {

            logger.warn("Skipping job: Could not start job with key '"+key+"' due to error: "+e.getClass().getName()+": "+e.getMessage());

        } finally {
            // The session is deleted on both success and failure, so no login is left open per
            // job.
            authService.deleteSession(sessionId);
        }

    }


    private URI toUri(String uriString) {

        try {
            return new URI(uriString);
        } catch (URISyntaxException e) {
            // The checked URISyntaxException is wrapped here; because toUri is only called inside
            // startJob's try, that catch block still handles it.
            throw new URLCreationFailedException("URL creation failed", e);
        }
    }





}
