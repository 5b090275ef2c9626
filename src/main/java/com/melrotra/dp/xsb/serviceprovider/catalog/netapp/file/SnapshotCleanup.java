/*
 * Deletes storage snapshots recorded in catalog documents once the job session that created them
 * is no longer live, then drops those documents from the catalog. remove cleans one job and
 * removeAll cleans every job found among the documents. Both store the user, task context and
 * catalog context in fields, and every later helper reads those fields, so the fields must be set
 * before cleanUpSnapsAndDocs runs. Each snapshot is deleted through its own provider session,
 * built from node details fetched over REST plus stored credentials, and the session is destroyed
 * afterwards.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappObjectNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobSessions;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFileSnapshotsCreated;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each lookup a fresh instance, which matters because each run keeps its
 * per-run context in instance fields.
 */
@Component(value = "spNetappfileSnapshotCleanup")
@Scope(value = "prototype")
public class SnapshotCleanup
{
    private static final Logger logger = LoggerFactory.getLogger(SnapshotCleanup.class.getSimpleName());

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private PolicyUtils policyUtils;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private NetappProvider netappProvider;

    @Autowired
    private AuthService authService;

    @Autowired
    private NetappMisc netappMisc;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private Association association;

    /**
     * These stay null until remove or removeAll assigns them, and they are shared by all the
     * helpers below for the rest of the run.
     */
    private NetappCatalogProviderContext catSnapCreatedProv;
    private UserContext userId;
    private TaskContext taskContext;

    public void remove(NetappCatalogProviderContext catSnapCreatedProv, String jobId, UserContext userId, TaskContext taskContext)
    {
        this.userId = userId;
        this.taskContext = taskContext;
        this.catSnapCreatedProv = catSnapCreatedProv;
        cleanUpSnapsAndDocs(jobId);
    }

    /**
     * Unlike remove, this builds its own catalog context from the "netapp" catalog with a new
     * NetappTaskInfo instead of taking one from the caller.
     */
    public void removeAll(UserContext userId, TaskContext taskContext)
    {
        this.userId = userId;
        this.taskContext = taskContext;
        this.catSnapCreatedProv = new NetappCatalogProviderContext(
                (NetappCatalogProvider)catalogFactory.getCatalog("netapp", null).connect(null),
                new NetappTaskInfo(),
                association);
        cleanUpSnapsAndDocsAll();
    }

    // Iterates of all snapshots docs, group them by job id and do rest of the cleanup
    private void cleanUpSnapsAndDocsAll()
    {
        // The set removes duplicate job ids, so three documents from job A and one from job B give
        // exactly two cleanup passes.
        Set<String> jobIds = new HashSet<>();

        for (NetappFileSnapshotsCreated sc : getSnapCreatedDocs(null))
            jobIds.add(sc.getJobId());

        for (String jobId : jobIds)
            cleanUpSnapsAndDocs(jobId);
    }

    /**
     * A null jobId returns every cataloged snapshot document, and any other value returns only
     * that job's documents.
     */
    private List<NetappFileSnapshotsCreated> getSnapCreatedDocs(String jobId)
    {
        if (jobId == null)
            return (List<NetappFileSnapshotsCreated>)catSnapCreatedProv.getCatalogedInstances(new NetappFileSnapshotsCreated());
        else
            return (List<NetappFileSnapshotsCreated>)catSnapCreatedProv.getCatalogedInstancesForaJob(new NetappFileSnapshotsCreated(), jobId);
    }

    private void cleanUpSnapsAndDocs(String jobId)
    {
        // Sessions are fetched once per job and looked up by session id for every document in the
        // loop.
        Map<String,JobSessions.JobSession> jobSessions = getJobSessionsMap(jobId);
        Set<String> snapPKs = new HashSet<>();

        for (NetappFileSnapshotsCreated doc : getSnapCreatedDocs(jobId))
        {
            // A cancel stops the loop early, but the keys gathered so far are still deleted below.
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
                break;

            // A key is kept only when removeSnapshot reports success, so the document for a failed
            // delete stays in the catalog for a later run.
            if (isJobSessionInActive(doc.getSessionId().toString(), jobSessions))
                if (removeSnapshot(doc))
                    snapPKs.add(doc.getPrimaryKey());
        }

        // One call removes all collected documents, and the set may be empty when nothing
        // qualified.
        catSnapCreatedProv.deleteDocs(new NetappFileSnapshotsCreated(), snapPKs);
    }

    Map<String,JobSessions.JobSession> getJobSessionsMap(String jobId)
    {
        Map<String,JobSessions.JobSession> jsm = new HashMap<>();

        for (JobSessions.JobSession jobSession : policyUtils.getJobSessions(jobId, userId))
            jsm.put(jobSession.getSessionId(), jobSession);

        return jsm;
    }

    /**
     * Returns true only when the id is present, maps to a non-null session and that session's
     * status is not live. An id with no matching session gives false, so its snapshot is kept.
     */
    boolean isJobSessionInActive(String sessionId, Map<String, JobSessions.JobSession> jobSessions)
    {
        if (jobSessions.containsKey(sessionId) &&
                jobSessions.get(sessionId) != null &&
                !new JobsessionStatus().isLiveJobStatus(jobSessions.get(sessionId).getStatus()))
            return true;
        else
            return false;
    }

    /**
     * Returns true when the delete succeeds or the snapshot no longer exists, since in both cases
     * the document can go. Any other exception is logged and gives false.
     */
    private boolean removeSnapshot(NetappFileSnapshotsCreated snapshot)
    {
        NetappSession session = null;

        try
        {
            session = createNetappSession(snapshot.getProviderNodeId(), snapshot.getVserverName());
            NetappProvCtx req = new NetappProvCtx(session);
            req.setVserver(snapshot.getVserverName());
            req.setVolume(snapshot.getVolumeName());
            req.setSnapShotName(snapshot.getSnapshotName());
            return netappProvider.deleteSnapshot(req);
        }
        catch (NetappObjectNotFoundException e)
        {
            logger.info(snapshot.getSnapshotName() + " snapshot not found for cleanup");
            return true;
        }
        catch (Exception e)
        {
            logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.SNAPSHOT_CLEANUP_FAILED,
                    new Object[]{snapshot.getSnapshotName(),
                            snapshot.getNodeName(),
                            snapshot.getVserverName(),
                            snapshot.getVolumeName(),
                            e.getMessage()}));
            return false;
        }
        finally
        {
            // The session is destroyed on every path once it has been created, including the
            // not-found and failure paths.
            if (session != null)
                session.DestroySession();
        }
    }

    /**
     * NO_SSL holds the inverse of the node's SSL flag, so a node with SSL on sends "false".
     */
    private NetappSession createNetappSession(String nodeId, String vserverName)
    {
        NetappSessionReq sessionReq = new NetappSessionReq();
        NetAppProviderNode node = getNetappNode(nodeId, userId);
        sessionReq.setHost(node.getHostAddress());
        sessionReq.setUser(node.getUsername());
        sessionReq.setPassword(node.getPassword());
        sessionReq.setLogicalHost(node.getName());
        sessionReq.setVserver(vserverName);
        Map<String, String> opts = new HashMap<>();
        opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
        opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
        opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), "300");
        sessionReq.setOptions(opts);
        return netappProvider.CreateSession(sessionReq);
    }

    /**
     * Logs in as the user only to get a session id for the REST call, then fills in the username
     * and password that NetappMisc stores under the node's id.
     */
    private NetAppProviderNode getNetappNode(String nodeId, UserContext userId)
    {
        SessionIdentifier sessionId = authService.loginAsUser(userId);

        try
        {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            String uri = HttpUtil.replaceHttpsWithHttp("http://localhost:8082/api/netapp/" + nodeId);
            ResponseEntity<NetAppProviderNode> response = restTemplate.exchange(uri, HttpMethod.GET, request, NetAppProviderNode.class);
            NetAppProviderNode netappNode = response.getBody();
            Credential credential = netappMisc.getCredential(netappNode.getId());
            netappNode.setUsername(credential.getUsername());
            netappNode.setPassword(credential.getPassword());
            return netappNode;
        }
        finally
        {
            // The login session is deleted even when the REST call or the credential lookup
            // throws.
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Package-private so code in this package can swap in a different PolicyUtils.
     */
    void setPolicyUtils(PolicyUtils policyUtils)
    {
        this.policyUtils = policyUtils;
    }

}
