/*
 * Runs an auto-update step after a catalog restore, which is signalled by a lock file on disk.
 * When a lock file is found, it copies the restore options (a JSON object) into a processing file.
 * It then starts a background shell command that restores the JOBLOG collection from either a
 * remote host or a cloud staging folder. In the calling thread it either holds all scheduled jobs
 * (test mode) or starts the Maintenance job through the local REST API. The processing file is
 * deleted only after the background restore succeeds, so a failed restore is retried on the next
 * run, and each REST call logs in as the native admin and deletes that session in a finally block.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBAlert;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.io.XSBFileStreamIO;
import com.melrotra.dp.xsb.commons.utility.ShellUtility;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Spring bean overriding executeStep of AbstractAutoUpdateStep; the REST calls use the injected
 * AuthService, alerts go through NotificationDAO, and clone removal uses StorageSessionFactory.
 */
@Component
public class PostRestore extends AbstractAutoUpdateStep {
    private static final Logger logger = LoggerFactory.getLogger(PostRestore.class);
    /**
     * Relative paths appended to the local endpoint on port 8082.
     */
    private static final String PATH = "api/endeavour/job";
    private static final String JOB_HOLD = "api/endeavour/job/control?action=hold";
    /**
     * Present only until the options have been copied out by updateLockFile; its presence marks
     * the first run after a restore.
     */
    private static final String LOCK_FILE = "/data/log/catalogrestore.lock";
    /**
     * Holds the copied options and survives until the job log restore succeeds, so its presence
     * alone means a retry.
     */
    private static final String LOCK_FILE_PROCESSING = "/data/log/catalogrestore.lock.processing";
    /**
     * Passed to the managedb scripts through --log.
     */
    private static final String LOGFILE = "/data/log/catalogprotection/managedb-catalogrestore-joblog.log";

    @Autowired
    private AuthService authService;

    @Autowired
    private NotificationDAO notificationDAO;

    @Autowired
    private StorageSessionFactory storageSessionFactory;

    /**
     * Returns at once when neither lock file exists; any exception in this thread is logged at
     * info level and swallowed, so the step does not throw. The job log restore runs on its own
     * thread and may still be running when this method returns.
     */
    @Override
    public void executeStep() {
	String jobsURL = "http" + "://" + "localhost"+":8082/" + PATH;
        if (!detectPostRestoreLock()){
            return;
        }
        logger.info("Detected catalog restore lock file");
        try {
            // Read before recoverlog(), because recoverlog() moves the options out of LOCK_FILE
            // and deletes it. On a later run where only the processing file is left, the mode is
            // read from that file.
            boolean testMode = Files.exists(Paths.get(LOCK_FILE)) ? isTestMode("/data/log/catalogrestore.lock") : isTestMode(LOCK_FILE_PROCESSING);

            // recoverlog only submits the shell command and returns, so holding or starting jobs
            // below happens while the log restore is still in progress.
            recoverlog();
            if (testMode) {
                logger.info("Detected test mode for restore. Holding future run of all scheduled jobs");
                holdAllJobs();
            }
            else {
                // Queries the job list filtered by name=Maintenance; a null body logs a message,
                // while an empty job list does nothing.
                JobsObject jobsObject = getRequiredJob(getMaintenanceURI(jobsURL));
                if (jobsObject != null) {
                    if (!jobsObject.getJobs().isEmpty()) {
                        String linkToInvoke = (String) ((Map<?, ?>) jobsObject.getJobs().get(0).getLinks().get("start")).get("href");
                        logger.info("Starting Maintenance job since catalog restore was detected ");
                        startJob(linkToInvoke);
                    }
                } else {
                    logger.info(" Failed to find Maintenance job ");
                }
            }
        }
        catch (Exception e) {
            logger.info("  ", e);
        }

    }

    /**
     * Checks both files so that a run interrupted after the options were moved, or a failed
     * background restore, is still picked up later.
     */
    private boolean detectPostRestoreLock() {
        return Files.exists(Paths.get(LOCK_FILE))||Files.exists(Paths.get(LOCK_FILE_PROCESSING));
    }

    /**
     * A missing file is not an error for deleteIfExists; an IOException is logged and not
     * rethrown.
     */
    private void deletePostRestoreLock(String file) {
        try {
            Files.deleteIfExists(Paths.get(file));
        } catch (IOException e) {
            logger.error("Failed to delete catalog restore lock file ", e);
            e.printStackTrace();
        }
    }

    /**
     * Parses the whole file as a JSON object into a Map; any failure, such as a missing file or
     * malformed JSON, returns null, so callers must check for null.
     */
    private Map<String, ?> getOptions(String lockFile) {
        try {
            File f = new File(lockFile);
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(f, Map.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The deletion of LOCK_FILE sits outside the try, so it happens whether or not the processing
     * file was written.
     */
    public void updateLockFile () {
        try {
            Map<?, ?> options = getOptions("/data/log/catalogrestore.lock");
            XSBFileStreamIO output = new XSBFileStreamIO();
            OutputStream outStream = output.createOutputStream("/data/log/catalogrestore.lock.processing");
            ObjectMapper mapper = new ObjectMapper();
            String metaData = mapper.writeValueAsString(options);
            outStream.write(metaData.getBytes(), 0, metaData.length());
            outStream.flush();
            outStream.close();
        }
        catch (Exception e) {

        }
        deletePostRestoreLock(LOCK_FILE);
    }

    /**
     * True only when the file exists, parses, and its "mode" equals "test" ignoring case;
     * {"mode":"TEST"} gives true, while {"mode":"full"} or no mode gives false.
     */
    private boolean isTestMode (String lockFile) {
        if (Files.exists(Paths.get(lockFile))) {
            Map<?, ?> options = getOptions(lockFile);
            if (options != null) {
                return ((options.get("mode")!= null) ? ((String) options.get("mode")).equalsIgnoreCase("test") : false);
            }
        }
        return false;
    }

    /**
     * Reads the options from the processing file, so it must run before that file is deleted;
     * returns true on every path shown.
     */
    private boolean removeCloneVolume() {
        boolean result = true;
        Map<?, ?> options = getOptions(LOCK_FILE_PROCESSING);
        String remoteHost = (String) options.get("REMOTE_HOST");
        // Without REMOTE_HOST there is no clone to remove, e.g. after a cloud restore.
        if (remoteHost == null) {
            return result;
        }
        String destVolume = (String) options.get("DESTINATION_PATH");
        StorageSession session = storageSessionFactory.getStorageSession(null);
        List<Storage> storageList = session.getStorages();
        String[] tokens = remoteHost.split("@");
        for (Storage s: storageList) {
            String host = s.getHostAddress();
            logger.info("Storage host = "+host+" token = "+tokens[1]);
            // Both the storage and each of its servers must match that host, ignoring case, before
            // the DESTINATION_PATH share is destroyed.
            if (host.equalsIgnoreCase(tokens[1])) {
                for (StorageServer srv: s.getAvailableStorageServers()) {
                    try {
                        logger.info("Storage server = "+srv.getHostAddress()+ " id = "+srv.getId()+" Volume id = "+destVolume);
                        if (srv.getHostAddress().equalsIgnoreCase(tokens[1])) {
                            logger.info("Deleting the clone volume "+destVolume);
                            srv.destroyVolumeShare(destVolume,true,false);
                        }
                    }
                    catch (Exception ex) {
                        logger.info("Caught exception: "+ex.toString());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Makes sure the options are in the processing file, builds the restore command from them, and
     * runs it once on a new single-thread executor.
     */
    private void recoverlog() {
        if (detectPostRestoreLock()) {
            // Captured before updateLockFile deletes LOCK_FILE, because it later chooses the
            // command variant.
            boolean initialRun = Files.exists(Paths.get(LOCK_FILE));
            if (initialRun) {
                updateLockFile();
            }
            // If the processing file cannot be parsed, no command is run and the lock stays for
            // the next run.
            Map<?, ?> options = getOptions(LOCK_FILE_PROCESSING);
            if (options != null) {
                final ExecutorService executorService = Executors.newSingleThreadExecutor();
                final String[] restoreLogCmd;
                String[] prefixCmd = null;
                String cloudEndpoint = (String) options.get("CLOUD_ENDPOINT");
                logger.info("Recovering job log as part of post catalog restore operation from "+(String) options.get("REMOTE_HOST")+" path "+(String) options.get("DESTINATION_PATH"));
                // The cloud branch is chosen only for a non-null, non-empty CLOUD_ENDPOINT; its
                // command passes the staging folder as the restore directory and always adds
                // --mongo-skip-drop true.
                if ((cloudEndpoint != null) && (!cloudEndpoint.isEmpty())) {
                    String cloudapikey = (String) options.get("CLOUD_APIKEY");
                    String cloudapisecret = (String) options.get("CLOUD_APISECRET");
                    String provider = (String) options.get("CLOUD_PROVIDER");
                    String bucket = (String) options.get("CLOUD_BUCKET");
                    String storageAccountId = (String) options.get("CLOUD_UID");
                    String slaposition = (String) options.get("CLOUD_SLANAME");
                    String timestamp = (String) options.get("CLOUD_TIMESTAMP");
                    String stagingFolder = (String) options.get("CLOUD_STAGINGFOLDER");

                    prefixCmd = new String[]{
                            "/opt/ECX/tools/scripts/cloudvenv/bin/python3",
                            "-u",
                            "/opt/ECX/tools/scripts/managedb-cloud.pyc",
                            "--mode",
                            "collectionrestore",
                            "--mongo-skip-drop",
                            "true",
                            "--collection-name",
                            "JOBLOG",
                            "--restore-dir",
                            stagingFolder,
                            "--log",
                            LOGFILE
                    };

                } else {
                    // For a remote restore only retry runs add --mongo-skip-drop true; the first
                    // run (LOCK_FILE present) leaves it out, and a later run with only the
                    // processing file left includes it.
                    prefixCmd =  (!initialRun) ? new String[]{
                            "python", "-u", "/opt/ECX/tools/scripts/managedb.pyc", "-v", "--mode", "collectionrestore",
                            "--mongo-skip-drop", "true", "--restore-dir",
                            (String) options.get("DESTINATION_PATH"),
                            "--remotehost", (String) options.get("REMOTE_HOST"),
                            "--collection-name", "JOBLOG", "--log",LOGFILE} :
                            new String[]{
                                    "python", "-u", "/opt/ECX/tools/scripts/managedb.pyc", "-v", "--mode", "collectionrestore",
                                    "--restore-dir",(String) options.get("DESTINATION_PATH"),
                                    "--remotehost", (String) options.get("REMOTE_HOST"),
                                    "--collection-name", "JOBLOG", "--log",LOGFILE};
                }
                // Copied into a final variable so the anonymous Runnable can capture it.
                restoreLogCmd = prefixCmd;
                logger.info("Restoring the job log during post restore using command: "+String.join(" ",restoreLogCmd));
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        ShellUtility.ShellCommandResult result = ShellUtility.command(restoreLogCmd, -1);
                        if (!ShellUtility.isRunShellCommandSuccessful(result)) {
                            logger.info("Recovering job log as part of post catalog restore operation  failed : {}", result.toString());
                            // On failure the processing file is kept, so the next executeStep sees
                            // it and retries with the retry form of the command.
                            sendAlertPostRecoveryFailure();
                        }
                        else {
                            logger.info("Recovering job log as part of post catalog restore operation was successful.  Sending alert");
                            sendAlertPostRecovery();
                            // Runs before the processing file is deleted, since removeCloneVolume
                            // reads its options from that file.
                            removeCloneVolume();
                            logger.info(" Deleting the lock file post catalog restore operation");
                            deletePostRestoreLock(LOCK_FILE_PROCESSING);
                        }
                    }
                });
                // shutdown does not cancel the submitted task; it lets it finish and then lets the
                // thread end.
                executorService.shutdown();
            }
        }
    }

    /**
     * Builds an ACTIVE, unique INFO alert in the CATALOG category with its text looked up by key;
     * exceptions are swallowed so the background thread carries on.
     */
    private void sendAlertPostRecoveryFailure() {
        try {
            AlertDTO alertDto = new AlertDTO();
            alertDto.setId(null);
            alertDto.setUUID(null);
            alertDto.setName(XSBAlert.CATALOG_JOBLOG_RESTORE_FAILURE.name());
            alertDto.setCategory(XSBCategory.CATALOG.name());
            alertDto.setThreshold(0L);
            alertDto.setThresholdWarning(0L);
            alertDto.setThresholdError(0L);
            alertDto.setType(XSBMessageType.INFO.name());
            alertDto.setSubType(XSBSubtype.ALERT.name());
            alertDto.setNotificationTime(null);
            alertDto.setStatus(XSBStatus.ACTIVE.name());
            alertDto.setUnique(true);
            String key = "ALERT_CATALOG_JOBLOG_RESTORE_FAILURE";
            String message = LogUtil.getLogMessage(null, key, (Object[])null);
            alertDto.setMessage(message);
            alertDto.setMessageName(key);
            notificationDAO.addAlert(alertDto, true);
        }
        catch (Exception e) {
            
        }
    }

    /**
     * Same fields as the failure alert, but with the success alert name and message key.
     */
    private void sendAlertPostRecovery() {
        try {
            AlertDTO alertDto = new AlertDTO();
            alertDto.setId(null);
            alertDto.setUUID(null);
            alertDto.setName(XSBAlert.CATALOG_JOBLOG_RESTORE.name());
            alertDto.setCategory(XSBCategory.CATALOG.name());
            alertDto.setThreshold(0L);
            alertDto.setThresholdWarning(0L);
            alertDto.setThresholdError(0L);
            alertDto.setType(XSBMessageType.INFO.name());
            alertDto.setSubType(XSBSubtype.ALERT.name());
            alertDto.setNotificationTime(null);
            alertDto.setStatus(XSBStatus.ACTIVE.name());
            alertDto.setUnique(true);
            String key = "ALERT_CATALOG_JOBLOG_RESTORE";
            String message = LogUtil.getLogMessage(null, key, (Object[])null);
            alertDto.setMessage(message);
            alertDto.setMessageName(key);
            notificationDAO.addAlert(alertDto, true);
        }
        catch (Exception e) {
            
        }
    }

    /**
     * Rewrites the href from https to http, then POSTs to it with the admin session headers; the
     * response is ignored, and the session is deleted even if the call throws.
     */
    private void startJob(String hRef) {
        SessionIdentifier sessionIdentifier = authService.loginAsNativeAdminUser();
        try {
            HttpEntity<Map<?, ?>> request = HttpUtil.getHttpRequestWithHeaders(sessionIdentifier.getID());
            hRef = HttpUtil.replaceHttpsWithHttp(hRef);
            URI uri = getUriFromUriString(hRef);
            CustomRestTemplate restTemplate = new CustomRestTemplate();
            restTemplate.exchange(uri, HttpMethod.POST, request, JobsObject.class);
        } finally {
            authService.deleteSession(sessionIdentifier);
        }
    }

    /**
     * Sends a GET with the admin session headers and returns the response body, which may be null;
     * the session is deleted in finally.
     */
    public JobsObject getRequiredJob(URI uri) {
        SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
        try {
            HttpEntity<Map<?, ?>> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            CustomRestTemplate restTemplate = new CustomRestTemplate();
            ResponseEntity<JobsObject> jobsObjectResponseEntity = restTemplate.exchange(uri, HttpMethod.GET, request, JobsObject.class);
            return jobsObjectResponseEntity.getBody();
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * POSTs the hold action to the job control endpoint and discards the response map.
     */
    private void holdAllJobs() {
        String hRef = "http" + "://" + "localhost"+":8082/" + JOB_HOLD;
        SessionIdentifier sessionIdentifier = authService.loginAsNativeAdminUser();
        try {
            HttpEntity<Map<?, ?>> request = HttpUtil.getHttpRequestWithHeaders(sessionIdentifier.getID());
            CustomRestTemplate restTemplate = new CustomRestTemplate();
            restTemplate.exchange(hRef, HttpMethod.POST, request, Map.class);
        } finally {
            authService.deleteSession(sessionIdentifier);
        }
    }

    /**
     * The URISyntaxException is wrapped in URLCreationFailedException, which must be unchecked
     * since the method declares no throws; it reaches executeStep's catch.
     */
    private URI getUriFromUriString(String uri) {
	URI uri1 = null;
	try {
	    uri1 = new URI(uri);
	} catch (URISyntaxException e) {
	    throw new URLCreationFailedException("URL creation failed", e);
	}
	return uri1;
    }

    private URI getMaintenanceURI(String hRef) {
        URI hRef1 = null;
        try {
            hRef1 = new URI("http",null,"localhost",8082, "/api/endeavour/job", "name=Maintenance", null);
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return hRef1;
    }
}
