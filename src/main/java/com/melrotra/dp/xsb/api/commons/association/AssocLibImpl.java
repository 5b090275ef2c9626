/*
 * Talks to a local association REST service that stores typed vertices and labelled edges between
 * resources, using one shared RestClient that the constructor configures. Every call authenticates
 * with a single admin session ID. That ID is created lazily on first use and replaced whenever the
 * password-change or TOTP-enrollment watcher fires, and both paths synchronize on this object.
 * Callers can run waitForController first so that later vertex and edge calls do not reach a
 * service that is not yet answering. Incoming edges are filtered in this class after all edges of
 * a vertex are fetched.
 */
package com.melrotra.dp.xsb.api.commons.association;

import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.restclient.RestClientResourceNotFoundException;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.authentication.PasswordChangeWatcher;
import com.melrotra.dp.xsb.service.authentication.SuperUserInTotpEnrollmentWatcher;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AssocLibImpl implements AssocLib {

    private static final Logger logger = LoggerFactory.getLogger(AssocLibImpl.class);

    /**
     * Arguments fill the placeholders in this order: server part, type, id.
     */
    private static final String RES_USAGE_URL_FMT = "%s/api/endeavour/association/resource/%s/%s?action=listUsingResources";
    
    private final RestClient restClient;

    private final AuthService authService;

    /**
     * Null until the first request needs it; it is read and written only inside the two
     * synchronized methods below.
     */
    private String sessionID = null;

    /**
     * The constructor configures the shared client and registers both session refresh callbacks,
     * so the object is ready for calls once built; authService must not be null.
     */
    public AssocLibImpl(final RestClient restClient, final AuthService authService) {
        this.restClient = restClient;
        this.authService = Objects.requireNonNull(authService);
        configureRestClient();
        configurePasswordChangeWatcher();
        configureSuperUserInTotpEnrollmentWatcher();
    }

    private void configurePasswordChangeWatcher() {
        final PasswordChangeWatcher watcher = authService.getPasswordChangeWatcher();
        // Without a watcher the cached session ID is never replaced on a password change, and
        // stays until the object is recreated.
        if (watcher != null) {
            watcher.onNativeAdminUserPasswordChanged(this::refreshAdminSessionId);
        } else {
            logger.warn("Password watcher could not be found. Admin session ID will not be updated when the admin password is updated. This could cause authentication issues after the admin password " +
                "is changed without restarting SPP.");
        }
    }

    private void configureSuperUserInTotpEnrollmentWatcher() {
        final SuperUserInTotpEnrollmentWatcher watcher = authService.getSuperUserInTotpEnrollmentWatcher();
        if (watcher != null) {
            watcher.whenInEnrollment(this::refreshAdminSessionId);
        } else {
            logger.warn("Password watcher could not be found. Admin session ID will not be updated when the super user is in the TOTP enrollment state. This could cause authentication issues after " +
                "the admin password is changed without restarting SPP.");
        }
    }

    private void configureRestClient() {
        restClient.setRootUrl("http://localhost:8082");
        restClient.setEntryPoint("/api/endeavour/association");
    }

    /**
     * Logs in only when no session is cached, so repeated calls reuse one ID; it shares the object
     * lock with refreshAdminSessionId, so a caller never reads the ID while it is being replaced.
     */
    private synchronized String getAdminSessionID() {
        if (sessionID == null) {
            sessionID = authService.loginAsNativeAdminUser().getID();
        }
        return sessionID;
    }

    private synchronized String refreshAdminSessionId() {
        logger.info("Notified that native admin password has changed.");
        // Always performs a fresh login, unlike getAdminSessionID, and replaces the cached ID even
        // when one exists.
        sessionID = authService.loginAsNativeAdminUser().getID();
        logger.info("Updated admin session ID after native admin user password changed.");
        return sessionID;
    }

    @Override
    public void waitForController(int numAttempts, int waitSeconds) throws InterruptedException {
        
        // Attempts count from 1; when numAttempts is zero or negative the loop does not run and
        // the method returns without contacting the service.
        int i=1;
        
        while (i <= numAttempts) {
            
            logger.info("waitForController: Attempt #" + i);
            
            try {
                // An empty path requests the entry point itself, and any successful reply counts
                // as ready; only a not-found error is retried, and other exceptions propagate at
                // once.
                restClient.getRemote("", Object.class, getAdminSessionID());
                return;
            } catch (RestClientResourceNotFoundException rnf) {
                
                // No sleep follows the last attempt, so numAttempts 3 and waitSeconds 5 give at
                // most three requests and ten seconds of waiting.
                if (i == numAttempts) {
                    logger.error("waitForController: association controller is not ready, giving up...");
                    throw rnf;
                }
                
                Thread.sleep(waitSeconds*1000);
                
                i++;
            }
        }
    }
   
    
    @Override
    public Vertex createVertex(String type, String id, String name) {
        // These checks run only when the JVM has assertions enabled; otherwise null or empty
        // values go straight into the request.
        assert type != null && !type.isEmpty();
        assert id != null && !id.isEmpty();
        assert name != null && !name.isEmpty();
        
        return restClient.createRemote(new Vertex(type, id, name), "vertex", getAdminSessionID());
    }
    
    @Override
    public Vertex createVertex(Vertex vertex) {

        assert vertex != null;

        return restClient.createRemote(vertex, "vertex", getAdminSessionID());
    }
    
    @Override
    public Vertex createVertex(String type, String id) {
        assert type != null && !type.isEmpty();
        assert id != null && !id.isEmpty();
        
        // The placeholder name "NOTSET" satisfies the three-argument overload's non-empty name
        // check.
        return createVertex(type, id, "NOTSET");
    } 
    
    @Override
    public Edge createEdge(Edge edge) {
        
        assert edge != null;
        
        return restClient.createRemote(edge, "edge", getAdminSessionID());
    }
    
    @Override
    public void deleteVertex(String type, String id) {
        assert type != null && !type.isEmpty();
        assert id != null && !id.isEmpty();
        
        // For example, type "policy" and id "42" give "vertex/policy/42".
        String urlPath = MessageFormat.format("vertex/{0}/{1}", type, id);
        
        restClient.deleteRemote(urlPath, getAdminSessionID());
    }

    @Override
    public void deleteEdge(String outtype, String outid, String intype, String inid, String label) {

        // Nothing is checked here; the five segments are the out vertex type and id, the in vertex
        // type and id, then the label.
        String urlPath = MessageFormat.format("edge/{0}/{1}/{2}/{3}/{4}", outtype, outid, intype, inid, label);

        restClient.deleteRemote(urlPath, getAdminSessionID());
    }

    @Override
    public void deleteAllOutgoingEdges(String outType, String outId) {

        // Get the edges going out of this vertex

        String urlPath = MessageFormat.format("vertex/{0}/{1}/edgeout", outType, outId);

        // One request lists the edges, then one delete request is sent per edge; an empty list
        // deletes nothing.
        EdgesResource edgesRes = restClient.getRemote(urlPath, EdgesResource.class, getAdminSessionID());

        for (Edge e:edgesRes.getEdges()) {

            String label = e.getLabel();

            Vertex inVertex = e.getInVertex();

            // The out side comes from the arguments, while the in side and the label come from
            // each listed edge.
            urlPath = MessageFormat.format("edge/{0}/{1}/{2}/{3}/{4}", outType, outId, inVertex.getType(), inVertex.getResourceId(), label);

            restClient.deleteRemote(urlPath, getAdminSessionID());
        }
    }

    @Override
    public List<Edge> getIncomingEdges(String type, String id) {
        
        String urlPath = MessageFormat.format("vertex/{0}/{1}/edgein", type, id);
        
        EdgesResource edgesRes = restClient.getRemote(urlPath, EdgesResource.class, getAdminSessionID());
        
        return edgesRes.getEdges();
    }   

    @Override
    public List<Edge> getIncomingEdges(String outType, String inType, String inId, String label) {

        // All incoming edges are fetched, and label and out-type filtering happens below rather
        // than in the service.
        String urlPath = MessageFormat.format("vertex/{0}/{1}/edgein", inType, inId);
        
        EdgesResource edgesRes = restClient.getRemote(urlPath, EdgesResource.class, getAdminSessionID());
        
        List<Edge> edges = new ArrayList<>();
        
        for (Edge edge : edgesRes.getEdges()) {
            
            if (!edge.getLabel().equals(label)) {
                continue;
            }
            
            // With label "USES" and outType "vsphere", a USES edge from a policy vertex is skipped
            // and one from a vsphere vertex is kept; with outType null both are kept.
            if (outType != null && !edge.getOutVertex().getType().equals(outType)) {
                continue;
            }
            
            edges.add(edge);
        }
        
        return edges;
        
    }   

    @Override
    public List<Edge> getIncomingEdges(String inType, String inId, String label) {
       
        // A null out type keeps edges that come from vertices of any type.
        return getIncomingEdges(null, inType, inId, label);
        
    } 
    
    @Override
    public <T> T convertIncomingVertexIntoResource(Vertex vertex, Class<T> entityClass) {

        // A separate client with entry point "/api" reads the resource itself rather than the
        // association API and leaves the shared client's settings untouched; the vertex type
        // becomes the path segment, so "policy" and "42" give "/policy/42".
        RestClient restClient = new RestClient();
        restClient.setRootUrl("http://localhost:8082");
        restClient.setEntryPoint("/api");
        
        String urlPath = MessageFormat.format("/{0}/{1}", vertex.getType(), vertex.getResourceId());
            
        return restClient.getRemote(urlPath, entityClass, getAdminSessionID());
    }

    @Override
    public String getUrlToFindResourceUsage(String urlServerPart, String type, String id) {
        // For example, "srv", "policy" and "42" give
        // "srv/api/endeavour/association/resource/policy/42?action=listUsingResources".
        return String.format(RES_USAGE_URL_FMT, urlServerPart, type, id);
    }
}
