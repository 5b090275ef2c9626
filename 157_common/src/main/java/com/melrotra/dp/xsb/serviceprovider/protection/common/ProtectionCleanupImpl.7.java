package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.application.CloudRegistration;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.catalogic.ecx.serviceprovider.common.storage.exception.URLCreationFailedException;
import com.catalogic.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.catalogic.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.catalogic.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.catalogic.ecx.serviceprovider.helper.application.cal.ExpireBackupInput;
import com.catalogic.ecx.serviceprovider.helper.application.cal.ExpireBackupOutput;
import com.catalogic.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.catalogic.ecx.serviceprovider.helper.application.cal.Utils;
import com.catalogic.ecx.serviceprovider.helper.application.type.AppServer;
import com.catalogic.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.JobInfo;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup its own instance, so the per-run fields below (task context,
 * policy, catalog context) are never shared between jobs.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {

    private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);
    private TaskContext taskContext;
    private Policies.Policy policy;
    private ProtectionCatalogProviderContext recoveryCatalogProviderContext;

    @Autowired
    private AuthService authService;

    @Autowired
    ApplicationUtils applicationUtils;

    @Autowired
    private ApplicationProtectionHelper applicationProtectionHelper;


    private CatalogCondense catCondense = new CatalogCondense();


    /**
     * Collects the catalog volumes of the expired sessions and compares them with the storage
     * servers for deletion. Sessions without any catalog volumes are expired from the catalog.
     * @param allExpiryTimeReachedSessions sessions whose expiry time has been reached
     */
    @Override
    public void compareAndRemoveVolumesForAllExpiredSessions(List<Long> allExpiryTimeReachedSessions,
                                                              List<StorageServer> servers, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
        Set<StorageCatalogVolume> catalogVolumes = new HashSet<StorageCatalogVolume>();
        logger.info("Get all volumes from catalog for policy " + this.policy.getName());
        // This call sits outside the try block, so a failure while loading catalog volumes reaches
        // the caller instead of being logged here. The map is keyed by job session id.
        final Map<Long, Set<StorageCatalogVolume>> expiredCatalogVolumes = this.getAllStorageCatalogVolumesForJob(2000000);
        logger.info("Got all volumes from catalog for policy " + this.policy.getName());
        try {
            // The first exception thrown for any session ends the whole loop and skips
            // compareAndDeleteVolume. The catch below only logs it at info level.
            allExpiryTimeReachedSessions.stream().forEach(s -> {
                Set<StorageCatalogVolume> expiredVolumesForSessions = expiredCatalogVolumes.get(s);
                // A session with no catalog volumes has nothing on storage to compare, so it is
                // expired from the catalog right away. Its volumes are never collected.
                if(expiredVolumesForSessions == null || expiredVolumesForSessions.isEmpty()) {
                    this.expireJobSessionFromCatalog(s);
                }else {
                    // Volumes from all sessions go into one HashSet, so a volume shared by several
                    // sessions is compared and deleted only once.
                    catalogVolumes.addAll(expiredVolumesForSessions);
                }
            });

            this.compareAndDeleteVolume(catalogVolumes, servers, false, doesAllSessionQualifyExipration, orphanSnapshots);

        }catch(Exception e) {
            logger.info("Error occured during cleanup of volumes" + e);
        }
        logger.info("compareAndRemoveVolumesForAllExpiredSessions verification end");
    }

    @Override
    public List<StorageCatalogVolume> findAndExpireSessionWithNoVolumes(List<Long> allExpiryTimeReachedSessions, List<StorageServer> servers) {
        return null;
    }

    private URI getUriFromUriString(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return uri;
    }

    /**
     * Each call opens its own login session, and the finally block closes it even when the GET or
     * the URI parsing throws.
     */
    private CloudRegistration getCloudRegistration(String uriString, UserContext userContext) {
        SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            // The request is always sent over plain http, even when the registration URL uses
            // https.
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<CloudRegistration> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
                    CloudRegistration.class);
            CloudRegistration cloudRegistration = response.getBody();
            return cloudRegistration;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    @Override
    public Long[] condenseExpiredObjectStorageBackups(Long[] deletedJobSessions, String subPolicyType) {

        // Every id in deletedJobSessions is passed through, and the same ids are filtered again
        // before returning.
        List<Long> deletedSessions = Arrays.asList(deletedJobSessions);
        List<String> sessions = deletedSessions.stream()
                .map(session -> session.toString())
                .collect(Collectors.toList());
        logger.info("Object storage backup cleanup deletedSessions [" + String.join(", ", sessions) + "]");
        // Sessions with at least one object storage backup are claimed by this method. They are
        // left out of the returned array whether or not their expiration later succeeds.
        Set<Long> sessionsWithObjectStorageBackups = new HashSet<>();
        Collection<DatabaseInfo> dbInfos = deletedSessions.stream()
                .flatMap(id -> {
                    List<DatabaseInfo> dbs = getObjectStorageBackupsForSession(id, subPolicyType);
                    if (dbs.size() > 0) {
                        sessionsWithObjectStorageBackups.add(id);
                    }
                    return dbs.stream();
                })
                .collect(Collectors.toList());
        if (dbInfos.size() <= 0) {
            logger.info("No object storage backups to delete for policy [" + this.policy.getName() + "]");
            // The input array is returned unchanged when no session has an object storage backup.
            return deletedJobSessions;
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                null,
                LogMessages.EXPIRE_BACKUP_CLEANUP_START.toString(),
                new Object[]{this.policy.getName()});
        // Grouping by database primary key yields one input entry per database, with one expired
        // backup for each session. For example, one database backed up in sessions 11 and 12 gives
        // one entry with two expired backups.
        Collection<List<DatabaseInfo>> dbsPartitioned = dbInfos.stream().filter(db -> db.getProtectionInfo().getObjectStorageInfo() != null)
                .collect(Collectors.groupingBy(DatabaseInfo::getPrimaryKey)).values();
        Map<String, List<DatabaseInputInfo>> instDbInfos = dbsPartitioned.stream().filter(dbList -> dbList.size() > 0)
                .map(dbList -> {
                    // The first record supplies the name, instance and subtype, so all records of
                    // one database are taken to share them.
                    DatabaseInfo database = dbList.get(0);
                    DatabaseInputInfo info = new DatabaseInputInfo(database.getName(), database.getPrimaryKey());
                    info.setInstanceId(database.getInstancePk());
                    info.setSubType(database.getSubType());
                    // toMap throws IllegalStateException if two metadata records share a session
                    // id. A session with no metadata gets an empty BackupMetaData.
                    Map<Long, BackupMetaData> metaDatas = getBackupMetadatasForDatabase(database, deletedSessions).stream()
                            .collect(Collectors.toMap(BackupMetaData::getSessionId, Function.identity()));
                    List<DatabaseInputInfo.ExpiredBackup> expiredBackups = dbList.stream().map(db -> {
                        DatabaseInputInfo.ExpiredBackup eb = new DatabaseInputInfo.ExpiredBackup();
                        eb.setBackupId(db.getSessionId().toString());
                        BackupMetaData md = metaDatas.getOrDefault(db.getSessionId(), new BackupMetaData());
                        eb.setAppMetadata(md.getMetadata());
                        DatabaseInputInfo.BackupDestination bd = new DatabaseInputInfo.BackupDestination();
                        String url = db.getProtectionInfo().getObjectStorageInfo().getCloudRegistrationUrl();
                        // For now the credential holds only the cloud registration URL. It is
                        // swapped for the resolved credentials once the app server is known.
                        ApplicationCredentials.Credentials cred = new ApplicationCredentials.Credentials(url, null, null);
                        bd.setCredential(cred);
                        String encPhraseUrl = db.getProtectionInfo().getObjectStorageInfo().getEncPassPhraseUrl();
                        if (encPhraseUrl != null) {
                            ApplicationCredentials.Credentials encCred = new ApplicationCredentials.Credentials(encPhraseUrl, null, null);
                            bd.setEncryptionCredential(encCred);
                        }
                        bd.setDestinationType("CLOUD_SERVICE");
                        bd.setCloudServiceUrl(db.getProtectionInfo().getObjectStorageInfo().getCloudServiceUrl());
                        bd.setBucket(db.getProtectionInfo().getObjectStorageInfo().getBucket());
                        bd.setCloudServiceType(db.getProtectionInfo().getObjectStorageInfo().getCloudServiceType());
                        bd.setCloudServiceInterface(db.getProtectionInfo().getObjectStorageInfo().getCloudServiceInterface());
                        eb.setBackupDestination(bd);
                        return eb;
                    }).collect(Collectors.toList());
                    info.setExpiredBackups(expiredBackups);
                    return info;
                })
                .collect(Collectors.groupingBy(DatabaseInputInfo::getInstanceId));

        List<InstanceInfo> instInfos = getDbInstances(instDbInfos.keySet());
        // Only the first app server of each instance is used, and get(0) throws if the list is
        // empty. When several instances share a server, the merge keeps the first entry, so each
        // server is handled once.
        Map<String, AppServerVmInfo> appServers = instInfos.stream()
                .map(inst -> inst.getAppServerVmInfos().get(0))
                .collect(Collectors.toMap(AppServerVmInfo::getAppServerId,
                        Function.identity(),
                        (existing, replacement) -> existing));

        logger.info("Object storage backup expiration for appservers [" + String.join(",", appServers.keySet()) + "]");
        this.catCondense.setCatalogProviderContext(recoveryCatalogProviderContext);
        for (Map.Entry<String, AppServerVmInfo> entry : appServers.entrySet()) {
            // Each app server is handled in its own try. A failure is logged as a job warning and
            // the loop moves on to the next server.
            try {
                logger.info("Object storage backup expiration start for [" + entry.getKey() + "]");
                List<InstanceInputInfo> serverInstances = instInfos.stream()
                        .filter(inst -> Objects.equals(inst.getAppServerVmInfos().get(0).getAppServerId(), entry.getKey()))
                        .map(inst -> {
                            InstanceInputInfo inputInst = new InstanceInputInfo(inst.getApplicationType(), inst.getName(),
                                    inst.getPrimaryKey(),
                                    instDbInfos.getOrDefault(inst.getPrimaryKey(), new ArrayList<>()));
                            if (inst.getFolders() != null) {
                                ArrayList<InstanceInputInfo.RelatedFolder> relatedFolders = new ArrayList<>();
                                inst.getFolders().forEach((folder) -> {
                                    InstanceInputInfo.RelatedFolder relatedFolder = new InstanceInputInfo.RelatedFolder();
                                    relatedFolder.setName(folder.getName());
                                    relatedFolder.setSubType(folder.getSubType());
                                    relatedFolder.setPrimaryKey(folder.getPrimaryKey());
                                    relatedFolder.setDiscoveryMetadata(folder.getMetadata());
                                    relatedFolders.add(relatedFolder);
                                });
                                inputInst.setRelatedFolders(relatedFolders);
                            }
                            return inputInst;
                        })
                        .collect(Collectors.toList());
                String url = "http://localhost:8082/api/appserver/" + entry.getKey();
                String sessionId = applicationUtils.getUserSessionId(taskContext);
                AppServer appServer = applicationUtils.getAppServer(url, sessionId);
                if (appServer == null) {
                    throw new Exception("AppServer with ID [" + entry.getKey() + "] does not exist or could not be retrieved during expire backup.");
                }
                // This counts how many expired backups use each registration URL, and the count is
                // passed on when resolving credentials. For example, three backups sharing one URL
                // give a count of 3. Null URLs are dropped here, so they are never looked up.
                Map<String, Long> urls = serverInstances.stream()
                        .flatMap(i -> i.getDatabases().stream())
                        .flatMap(d -> d.getExpiredBackups().stream())
                        .map(eb -> eb.getBackupDestination().getCredential().getUrl())
                        .filter(eb -> eb != null)
                        .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
                // One REST lookup is made for each distinct registration URL, not for each backup.
                Map<String, CloudRegistration> registrationSet = urls.keySet().stream()
                        .collect(Collectors.toMap(Function.identity(),
                                u -> getCloudRegistration(u, taskContext.getJobsessionContext().getRunAsUserContext())));
                Map<String, ApplicationCredentials.Credentials> credSet = registrationSet.entrySet().stream()
                        .collect(Collectors.toMap(pair -> pair.getKey(),
                                pair -> {
                                    String u = pair.getKey();
                                    CloudRegistration cr = pair.getValue();
                                    return applicationUtils.getCredentialsFromHref(cr.getAccesskey().getHref(),
                                            appServer,
                                            taskContext,
                                            urls.get(u).intValue());
                                }));
                // A certificate is attached only when the registration has a certificate with an
                // href.
                Map<String, DatabaseInputInfo.Certificate> certificateSet = registrationSet.entrySet().stream()
                        .filter(pair -> pair.getValue().getProperties().getCertificate() != null)
                        .filter(pair -> pair.getValue().getProperties().getCertificate().getHref() != null)
                        .collect(Collectors.toMap(pair -> pair.getKey(),
                                pair -> {
                                    DatabaseInputInfo.Certificate cert = new DatabaseInputInfo.Certificate();
                                    cert.setUrl(pair.getValue().getProperties().getCertificate().getHref());
                                    cert.setSessionId(applicationUtils.getUserSessionId(taskContext));
                                    return cert;
                                }));
                for (InstanceInputInfo i : serverInstances) {
                    for (DatabaseInputInfo d : i.getDatabases()) {
                        for (DatabaseInputInfo.ExpiredBackup eb : d.getExpiredBackups()) {
                            DatabaseInputInfo.BackupDestination bd = eb.getBackupDestination();
                            ApplicationCredentials.Credentials cred = bd.getCredential();
                            // A URL that was not resolved keeps its placeholder credential. The
                            // certificate lookup uses the original URL, because the resolved
                            // credential may carry a different one.
                            bd.setCredential(credSet.getOrDefault(cred.getUrl(), cred));
                            if (certificateSet.containsKey(cred.getUrl())) {
                                bd.setCertificate(certificateSet.get(cred.getUrl()));
                            }
                            ApplicationCredentials.Credentials encCred = bd.getEncryptionCredential();
                            if (encCred != null) {
                                // Encryption credentials are resolved once for each backup, with a
                                // count of 1, and are not deduplicated by URL.
                                encCred = applicationUtils.getCredentialsFromHref(encCred.getUrl(), appServer, taskContext, 1);
                                bd.setEncryptionCredential(encCred);
                            }
                        }
                    }
                }
                applicationUtils.getConnectionParameters(appServer, null, sessionId);
                ExpireBackupInput input = new ExpireBackupInput();
                String jobId = taskContext.getJobsessionContext().getJobId();
                String jobName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
                String jobType = taskContext.getJobsessionContext().getPolicySnapshot().getType();
                String startTimeUtc = taskContext.getJobsessionContext().getSessionId().toString();
                JobInfo jobInfo = new JobInfo(jobId, jobName, jobType, startTimeUtc);
                input.setJobInfo(jobInfo);
                input.setAzureRegistrationInfo(Utils.getAzureRegistrationInfo(appServer));
                input.setInstances(serverInstances);
                logger.info("Expiring backups on [" + appServer.getHostAddress() + "]");
                LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                        null,
                        LogMessages.EXPIRE_BACKUP_POLICY.toString(),
                        new Object[]{appServer.getHostAddress(), this.policy.getName()});
                ExpireBackupOutput result = applicationProtectionHelper.expireBackups(appServer, input, taskContext);
                logger.info("Expire backups on server completed with success [" + result.isIssuccess() + "] and partial [" + result.isPartial() + "]");
                // Only backups the server reports as successfully expired count here, so a partial
                // result still cleans up its successful backups. The backup id is the session id
                // string set when the input was built.
                List<String> removedDatabaseIds = result.getInstances().stream()
                        .flatMap(i -> i.getDatabases().stream())
                        .flatMap(d -> d.getExpirationResults().stream())
                        .filter(er -> er.isIssuccess())
                        .map(er -> er.getBackupId())
                        .collect(Collectors.toList());
                // The catalog entries are removed in this order: database metadata, then the
                // recovery point if one exists, then the job session.
                dbInfos.stream().filter(db -> removedDatabaseIds.contains(db.getSessionId().toString())).forEach(db -> {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                            null,
                            LogMessages.EXPIRE_BACKUP_LOGICALLY_DELETED_POLICY.toString(),
                            new Object[]{db.getSessionId(), this.policy.getName()});
                    this.catCondense.deleteDatabaseMetadatas(db.getSessionId(), db.getProtectionInfo().getSubPolicyName());
                    RecoveryPoint rp = this.catCondense.getRecoveryPoint(db.getProtectionInfo().getRecoveryPoint());
                    if (rp != null) {
                        this.catCondense.deleteRecoveryPoint(rp);
                    }
                    this.expireJobSessionFromCatalog(db.getSessionId());
                    logger.info("Successfully removed application snapshot [" + db.getSessionId() + "] from catalog");

                });
                logger.info("Expire backups completed for [" + entry.getKey() + "]");
            } catch (Exception e) {
                logger.info("Exception encountered while expiring backups for [" + entry.getValue().getAppServerName() + "] Exception: " + e.toString());
                logger.info("Stack trace: ", e);
                LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                        null,
                        LogMessages.EXCEPTION_EXPIRE_BACKUP.toString(),
                        new Object[]{entry.getValue().getAppServerName(), e.getMessage()});
            }
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                null,
                LogMessages.EXPIRE_BACKUP_CLEANUP_END.toString(),
                new Object[]{this.policy.getName()});
        // The result holds only the sessions that had no object storage backup, in their original
        // order.
        return deletedSessions.stream()
                .filter(s -> !sessionsWithObjectStorageBackups.contains(s))
                .collect(Collectors.toList())
                .toArray(new Long[0]);
    }

}
