package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.cloud.CloudProviderFactory;
import com.melrotra.dp.xsb.cloud.CloudType;
import com.melrotra.dp.xsb.cloud.Region;
import com.melrotra.dp.xsb.cloud.Service;
import com.melrotra.dp.xsb.cloud.Storage;
import com.melrotra.dp.xsb.cloud.types.CloudAuthException;
import com.melrotra.dp.xsb.cloud.types.CloudContainer;
import com.melrotra.dp.xsb.cloud.types.ContainerProtectionConfiguration;
import com.melrotra.dp.xsb.deploy.winrm.WinRMUtils;
import com.melrotra.dp.xsb.resource.association.AssociationObjectWrapper;
import com.melrotra.dp.xsb.resource.association.option.AssociableOptionsFactory;
import com.melrotra.dp.xsb.resource.association.resource.AssociableResource;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageObject;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StoragePool;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicaPartner;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseInfo;
import com.melrotra.dp.xsb.ssh.SshUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.association.ResourceRelationship;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.ObjectMappingUtil;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.certificate.CertificateService;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Protection Service- Common protection utils
 *
 */
@Component("commonProtectionUtils")
@Scope("prototype")
public class CommonProtectionUtils {

    /**
     * Every REST helper below logs in as the given user through this service and deletes that
     * session in a finally block, so no session outlives the call.
     */
    @Autowired
    private AuthService authService;
    
    /**
     * Supplies the secret that getIdentityKey puts on the fetched key. The secret is looked up by
     * the key's id, not taken from the REST response.
     */
    @Autowired
    private IdentityKeyMisc identityKeyMisc;

    /**
     * Resolves LogMessages enums into text for the log locale, where a message string is logged or
     * thrown directly.
     */
    @Autowired
    private EnumMessageSource messageSource;

	/**
	 * Used by checkUpdateProtection to link a "COS" storage provider to the running job session
	 * before any connection attempt.
	 */
	@Autowired
	private ResourceRelationship resourceRelationship;

	/**
	 * Builds cloud storage clients from a provider type name, access and secret keys, and an
	 * options map with hostname, port, ssl and endpoint entries.
	 */
	@Autowired
    private CloudProviderFactory providerFactory;

    /**
     * Opens storage sessions for the job's run-as user. Every method here that opens one closes it
     * in a finally block.
     */
    @Autowired
    private StorageSessionFactory storageSessionFactory;

    /**
     * Hands out catalog providers by name. "recovery" is the one most methods read; the bulk
     * flagging methods also open a second catalog named by the caller.
     */
    @Autowired
    private CatalogFactory catalogFactory;

    /**
     * Page size for the bulk catalog scans and batch size for the pk IN updates. For example, 100
     * means pages of 100 records and update calls of at most 100 keys. Injected from the property
     * and possibly replaced in init.
     */
    @Autowired
	@Value("${protection.protectionprovider.updatecount}")
    private int updateCount;

    /**
     * Preference source read in init for updateCount, and in checkUpdateProtection for the
     * connection retry count and wait time.
     */
    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;
    
    /**
     * Factory behind getJobSessionStatsUpdater, which only delegates to it.
     */
    @Autowired 
    private JobSessionStatsUpdaterFactory jobSessionStatsUpdaterFactory;

	/**
	 * Prints SLA profile differences from the recovery catalog in printAssociationDiff.
	 */
	@Autowired
	private AssosicationDiffUtils assosicationDiffUtils;
	
	@Autowired
	StorageProfileDAO storageProfileDAO;
	
    /**
     * Checked in getCertificate: the session must hold certificate edit permission before the
     * certificate body is fetched.
     */
    @Autowired
	private CertificateService certificateService;
    
    /**
     * Receives the host key options that fetchAndSaveTOFUInCatalog builds for a single resource.
     */
    @Autowired
	private HypervisorResourceAssociationManager hypervisorResourceAssociationManagerImpl;

    /**
     * Created on first need by createRecoveryCatalogProvider and then kept, so it stays bound to
     * the job session context of that first call. The bean is prototype scoped, so each injected
     * instance holds its own.
     */
    private ProtectionCatalogProviderContext recoveryCatalogProviderContext;

    private static final Logger logger = LoggerFactory.getLogger(CommonProtectionUtils.class);

	/**
	 * Keys looked up in the custom properties JSON. Jackson's get is case-sensitive, so each name
	 * must match the file's key exactly.
	 */
	private static String APPLY_EXCLUSIONS_FOR_REPLICATION = "applyExclusionForReplications";

	private static String APPLY_SLA_SELECTIONS_FOR_REPLICATION = "applySLaSelectionsForReplications";

	private static String APPLY_CATALOG_BASED_REPLICATION_RESOLVE_FILTER = "applyCatalogBasedReplicationResolveFilter";

	private static String FILE_CATALOG_THREAD_COUNT = "fileCatalogThreadCount";

	private static String MAINTENCE_THREAD_COUNT = "mainteanceThreadCount";

	private static String ENABLE_FILE_CATALOG_THREAD_CONTROL= "enableFileCatalogThreadControl";

    /**
     * Compared case-insensitively with the OS type in fetchTOFUsettings; any other value takes the
     * SSH path.
     */
    private static String OS_TYPE_WINDOWS = "windows";
    /**
     * These three option names hold the host key, its fingerprint and its key type on the
     * association options written by fetchAndSaveTOFUInCatalog.
     */
    private static String KEY="key";
    private static String KEYFINGERPRINT="keyFingerprint";
    private static String KEY_TYPE="keyType";


    /**
     * Replaces the preference source. If called after the bean is initialized, only the later
     * reads in checkUpdateProtection see the new factory, because updateCount was already settled
     * by init.
     */
    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
       
    }
    
    /**
     * Runs once after injection. A non-null Integer preference replaces the injected updateCount,
     * and a missing preference keeps it. Any failure, including a value of another type failing
     * the cast, is swallowed, so the bean continues with the injected value.
     */
    @PostConstruct
    private void init() {
    	try {
    	Integer value = (Integer)preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.updatecount");
        if (value != null)
             updateCount = value;
        }catch(Exception e) {
    		//ignore, not critical
    	}
    }
    /**
     * Idempotent: only the first call builds the context, from the "recovery" catalog and this
     * task's job session context. Later calls return at once even for another task, so the context
     * stays tied to the first job session.
     */
    private void createRecoveryCatalogProvider(TaskContext taskContext) {
        if(recoveryCatalogProviderContext!=null) {
            return;
        }
        recoveryCatalogProviderContext = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null)
        .connect(null), taskContext.getJobsessionContext(), messageSource);        
    }
    
	/**
	 * Same lazy creation, taking a job session context instead of a task. Both overloads fill the
	 * same field, so whichever runs first decides the context.
	 */
	private void createRecoveryCatalogProvider(JobsessionContext jobsessionContext) {
       if(recoveryCatalogProviderContext!=null) { return; }

		recoveryCatalogProviderContext = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null)
     	   .connect(null), jobsessionContext, messageSource);		
	}

    /**
     * Returns a short, lowercase, alphanumeric host label for bucket names, taken from the first
     * non-empty output line of "/bin/hostname -A". Example: output "Web-01.corp other" becomes
     * "Web-01.corp", then "Web-01", then "Web01", then "web01". A failure to run the command or
     * read its output is logged as a warning and gives an empty string.
     */
    private String getHostname() {
	    ProcessBuilder procesbuilder = new ProcessBuilder("/bin/hostname","-A"); 
	    // Standard error is merged into standard output, so a single reader drains both streams.
	    procesbuilder.redirectErrorStream(true);
	    Process process = null;
	    try {
      	
	      process = procesbuilder.start();
	      InputStream is = process.getInputStream();
	      InputStreamReader isr = new InputStreamReader(is);
	      BufferedReader br = new BufferedReader(isr);
	      
	      String line = "";
	      String name ="";
	      // Stops at the first non-empty line. If there is none, name stays empty and the method
	      // returns an empty string.
	      while ((line = br.readLine()) != null) {
	               if(!line.isEmpty()) {
	            	   name = line;
	            	   break;
	               }
	      }
	     
	      String hostname = name.trim();
			// The -A option can print several names separated by spaces; only the first is kept.
			if(hostname.contains(" ")) {
		    	String[] tmp = hostname.split(" ");
		    	hostname = tmp[0];
		    }
	
		    
		    // Keeps the label before the first dot, dropping any domain part.
		    if(hostname.contains(".")){
		    	String[] tmp = hostname.split("\\.");
		    	hostname = tmp[0];
		    }
		    
		   // Removes every character that is not an ASCII letter or digit, so the result can go
		   // straight into the bucket name built by checkUpdateBucket.
		   String host =  hostname.replaceAll("[^A-Za-z0-9]", "");
		   
		   logger.info("bucket hostname "+host);
		    return host.toLowerCase();
			
		} catch (IOException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,LogMessages.UNABLE_GET_HOSTNAME.toString(), new Object[] { e.getMessage() });
			return "";
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,LogMessages.UNABLE_GET_HOSTNAME.toString(), new Object[] { e.getMessage() });
			return "";
		}
  }
    /**
     * Builds a copy spec for a replication sub-policy from the policy helper: destination href,
     * resource type and id from the target map, the destination options, and the sub-policy
     * source. Retention comes from the options' retention map. A retention entry that is not a map
     * throws InvalidPolicyDefinitionException, but a map with no usable count leaves retentionInfo
     * null. getRetentionInfo throws in that case instead.
     */
    public static CopySpec getReplicationSpec(ProtectionJobHelper policyHelper, String replicationSubPolicy) {
        CopySpec replicationSpec = new CopySpec();

        Map<String, Object> replicationSubPolicyTarget = policyHelper.getDestinationTarget(replicationSubPolicy);
        replicationSpec.setDestinationUrl((String) replicationSubPolicyTarget.get("href"));
        replicationSpec.setDestinationResourceType((String) replicationSubPolicyTarget.get("resourceType"));
        replicationSpec.setDestinationResourceId((String) replicationSubPolicyTarget.get("id"));

        Map<String, Object> destinationOptions = policyHelper.getDestinationOptions(replicationSubPolicy);
        replicationSpec.setDestinationOptions(destinationOptions); 
        replicationSpec.setSource(policyHelper.getSubPolicySource(replicationSubPolicy));
        Object objRetentionOptions = destinationOptions.get("retention");
        if (!(objRetentionOptions instanceof Map)) {
            throw new InvalidPolicyDefinitionException("Invalid retention options");
        }
        RetentionInfo retentionInfo = null;
        Map<String, Object> retentionOptions = (Map<String, Object>)objRetentionOptions;
        Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
        Object objAgeDays = retentionOptions.get("age");
         // numsnapshots wins over age when both are present. Only an Integer counts for
         // numsnapshots; a Double snapshot count is ignored and the age checks run instead.
         if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
             int numOfSnapshots = ((Integer) objNumOfSnapshots).intValue();
             retentionInfo = new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);
         } else if (objAgeDays != null && objAgeDays instanceof Integer) {
            int ageDays = ((Integer) objAgeDays).intValue();
            retentionInfo = new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, ageDays);
        } else if (objAgeDays != null && objAgeDays instanceof Double) {
            Double ageDays = ((Double) objAgeDays);
            int iAgeDays = ageDays.intValue();
            retentionInfo = new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, iAgeDays);
        }

        // May be null; createCopyJob then falls back to the source retention for the destination.
        replicationSpec.setRetentionInfo(retentionInfo);
   
        return replicationSpec;
    }

    /**
     * Returns provided cloud provider or sites
     *
     * @param uriString
     * @param userId
     * @return
     */
    public CloudProvider getCloudProvider(String uriString, UserContext userId) {
        // Fetches the cloud provider resource over http, after the scheme rewrite, under a session
        // logged in as the given user. The provider is marked WORM protected exactly when its
        // properties carry a protection configuration. Any failure becomes an XSBException naming
        // the URI, and the session is deleted in the finally block.
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);

            ResponseEntity<CloudProvider> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, CloudProvider.class);
            CloudProvider provider = response.getBody();
            if (provider.getProperties().getProtectionConfiguration() != null) {
                provider.setWormProtected(true);
            } else {
                provider.setWormProtected(false);
            }
            return provider;
        } catch (Exception e) {
        	String msg="";
        	if(e.getMessage()!=null) {
        		msg = e.getMessage();
        	}
        	// Every occurrence of the text "null" is removed from the message, e.g. "value is
        	// null" becomes "value is ".
        	msg = msg.replace("null", "");
            throw new XSBException("Unable to get provider " + uriString + ". Error:" +msg);
        } finally {
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Reads the certificate resource, checks that the session may edit certificates, then follows
     * the resource's edit link to fetch the certificate body. The body fetch runs under its own
     * separate session through getCertificateBody. There is no catch here, so permission and
     * missing-link errors reach the caller after this session is deleted.
     */
    public String getCertificate(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);

            ResponseEntity<Certificate> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, Certificate.class);
            Certificate provider = response.getBody();
            String certBody = "";
            // The permission check comes after the first GET but before the body is fetched, so a
            // user without permission never receives the certificate text.
            if (!certificateService.sessionHasPermission(sessionId)) {
                throw new XSBException("User associated with this policy does not have permission to Edit Certificate");
            }
            
        	String certURL = provider.getLinks().getEdit().getHref();
        	// An edit link without an href is reported as an error instead of being requested.
        	if(certURL==null) {
                throw new XSBException("CertURL is null");
        	}
        	certBody = getCertificateBody(certURL, userId);
  
            return certBody;
        } finally {
            authService.deleteSession(sessionId);
        }
    }
    /**
     * Decodes the bytes as UTF-8 line by line and appends the platform line separator after every
     * line, including the last. Example: the bytes for "A\r\nB" become "A", separator, "B",
     * separator. A null array fails in the ByteArrayInputStream constructor; getCertificateBody
     * catches that and returns an empty string.
     */
    private String convertByte2String(byte[] stream) { 
    	
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(stream); 
			BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
		    StringBuilder sb = new StringBuilder();
		    String line = br.readLine();
		    while (line != null) {
		        sb.append(line);
		        sb.append(System.lineSeparator());
		        line = br.readLine();
		    }
		    return sb.toString();
		    
		} catch (IOException e) {
		   throw new XSBException("IO Exception "+e.getMessage());
		} 
	}
    /**
     * Downloads the raw certificate bytes at the given URI under a new user session and converts
     * them to text. A conversion failure is swallowed and yields an empty string, while request
     * failures propagate. The session is deleted either way.
     */
    public String getCertificateBody(String uriString, UserContext userId) {
    	SessionIdentifier sessionId = authService.loginAsUser(userId);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		uriString = HttpUtil.replaceHttpsWithHttp(uriString);
    		URI uri = getUriFromUriString(uriString);
    		
    		ResponseEntity<byte[]> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, byte[].class);
    		String pem = "";
    		try {
    		 pem = convertByte2String(response.getBody() );
    		}catch(Exception e) {
    			
    		}
    		return pem;
    		
    	} finally {
    		authService.deleteSession(sessionId);
    	}
    }
    /**
     * Turns a syntax error into URLCreationFailedException. Callers that catch Exception rewrap it
     * in their own XSBException.
     */
    private URI getUriFromUriString(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        }  catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return uri;
    }
    
    /**
     * Returns identity key
     *
     * @param uriString
     * @param userId
     * @return
     */
    public IdentityKey getIdentityKey(String uriString, UserContext userId) {
        // Fetches an identity key resource under a user session and overwrites its secret with the
        // one identityKeyMisc returns for the key's id, so the caller gets the access and secret
        // pair that the cloud helpers pass to the provider factory. Failures become XSBException
        // with the URI and cause message, and the session is deleted in the finally block.
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);

            ResponseEntity<IdentityKey> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, IdentityKey.class);
            IdentityKey provider = response.getBody();
            provider.setSecret(identityKeyMisc.getSecret(provider.getId()));
            return provider;
        } catch (Exception e) {
            throw new XSBException("Unable to get identity key " + uriString + ". Error:" + e.getMessage());
        } finally {
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Writes a bucket name back into a provider registration. It PUTs
     * {"properties":{"bucket":name}} for partner type cloud, or
     * {"properties":{"archiveBucket":name}} for archive, matched case-insensitively; any other
     * type sends an empty properties object. A non-200 status throws. Every exception is logged as
     * a job error and rethrown, and the session is deleted in finally.
     */
    public <T> void updateCloudProvider(String url, String bucketName, String partnerType, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            ObjectNode propertiesObj = new ObjectMapper().createObjectNode();
            ObjectNode bucketObj = new ObjectMapper().createObjectNode();
            if(partnerType.equalsIgnoreCase("cloud") ){ 
            	bucketObj.put("bucket", bucketName);
            }      
            if(partnerType.equalsIgnoreCase("archive") ){ 
            	bucketObj.put("archiveBucket", bucketName);
            }
            
            propertiesObj.put("properties", bucketObj);

            // The URL is used as given, without the https-to-http rewrite the GET helpers apply.
            ResponseEntity<JsonNode> response =new CustomRestTemplate().exchange(url, HttpMethod.PUT, HttpUtil.getHttpRequestWithHeaders(propertiesObj, sessionId.getID()), JsonNode.class);
            logger.info("response "+response.getBody());
            if (!response.getStatusCode().equals(HttpStatus.OK)) {
                throw new XSBException("Unable to update provider registration. Status code " + response.getStatusCode().toString());
            }
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_UPDATE_CLOUD_PROVIDER.toString(), new Object[] { e.getMessage() });
            throw e;
        } finally {
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Returns the bucket configured for the partner type and creates one only when none is set. A
     * new bucket is named "spp-", then the host label from getHostname, a dash and the current
     * epoch milliseconds; e.g. host "web01" and millis 12345 give "spp-web01-12345". The container
     * is created through a client built from the provider's hostname, port, ssl and derived
     * endpoint, then the name is saved on the registration at the copy spec's destination URL. Any
     * failure is wrapped in XSBException.
     */
    public String checkUpdateBucket(String partnerType, CopySpec copySpec,
            CloudProvider provider, IdentityKey key, UserContext userContext) {

        try {

        	String bucketName = getBucketName(provider, partnerType);
            if(bucketName==null || bucketName.isEmpty()) {
               
                String hostName = this.getHostname();
            	// If getHostname fails it returns an empty string, which gives names like
            	// "spp--12345".
            	bucketName = "spp-"+hostName+"-"+Long.toString(System.currentTimeMillis());
        		Map<String, String> xOpts = new HashMap<String, String>();
        		String hostname = provider.getProperties().getHostname();
        		xOpts.put("hostname", hostname);
        		xOpts.put("port",String.valueOf(provider.getProperties().getPort()) );
        		xOpts.put("ssl",String.valueOf(provider.getProperties().isSsl()) );
        		String endPoint = getEndPointFromProperties(provider.getProperties());
        		xOpts.put("endpoint", endPoint);
        		
            
        		com.melrotra.dp.xsb.cloud.CloudProvider cloudProvider = providerFactory.getCloudProvider( 
                        provider.getProvider().toUpperCase(), key.getAccess(), key.getSecret(), 
                        xOpts);
            
        		// The container list is fetched to log existing names; it does not affect the
        		// creation below.
        		List<CloudContainer> cloudContainers = cloudProvider.getCloudStorage(endPoint).getContainerList(false);
            
        		for (CloudContainer container : cloudContainers) {
            		logger.info("Container " + container.getName());
        		}
            
        		// The name is recorded on the registration only after the container exists.
        		cloudProvider.getCloudStorage(endPoint).createContainer(bucketName, null);
        		updateCloudProvider(copySpec.getDestinationUrl(), bucketName, partnerType, userContext);

            }
            return bucketName;
        } catch (Exception e1) {
            throw new XSBException("Unable to get bucket information. Error: " + e1.getMessage());
        }
    }

    /**
     * Reports whether the provider's main bucket, never the archive bucket, has lifecycle rules.
     * The client type is the uppercased provider name, except that "COS" is mapped to a different
     * fixed factory name. Storage is looked up by region when the provider has one and by the
     * given endpoint otherwise. A missing bucket name gives false, and so does any failure, which
     * is logged at info level.
     */
    public boolean hasLifecycleConfigurationRules(CloudProvider provider, IdentityKey key, String endPoint){
    	
    	String bucketName = provider.getProperties().getBucket();
    	try {
    		
    		if(bucketName==null || bucketName.isEmpty()) {
    			logger.info("Unable to determine bucket name. No life cycle configuration available");
    			return false;
    		}
    		String hostName = this.getHostname();
    		Map<String, String> xOpts = new HashMap<String, String>();
    		String hostname = provider.getProperties().getHostname();
    		xOpts.put("hostname", hostname);
    		xOpts.put("port",String.valueOf(provider.getProperties().getPort()) );
    		xOpts.put("ssl",String.valueOf(provider.getProperties().isSsl()) );
    		String providerName="";
    		if(provider.getProvider().equalsIgnoreCase("COS")) {
    			providerName = "MINIO";
    		}else {
    			providerName = provider.getProvider().toUpperCase();
    		}
    		xOpts.put("endpoint", endPoint);
    		com.melrotra.dp.xsb.cloud.CloudProvider cloudProvider = providerFactory.getCloudProvider( 
    				providerName, key.getAccess(), key.getSecret(), 
    				xOpts);
    		
    		boolean hasLifeCycleRules = false;
    		if(provider.getProperties().getRegion()!=null) {
    			hasLifeCycleRules = cloudProvider.getCloudStorage(provider.getProperties().getRegion()).hasLifeCycleProtecionPoliciesForCloudContainer(bucketName,false);
    		}else {
    			hasLifeCycleRules = cloudProvider.getCloudStorage(endPoint).hasLifeCycleProtecionPoliciesForCloudContainer(bucketName,false);
    		}
    		
    			// Detected rules are reported as a job warning; their absence is logged at info
    			// level only.
    			if(hasLifeCycleRules) {
    			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.LIFE_CYCLE_CONFIGURATION_RULES_DETECTED_BUCKET.toString(), new Object[]{bucketName});
    			} else {
    				logger.info("Cloud container life cycle configuration rules are not detected for container "+bucketName);
    			}
    			return hasLifeCycleRules;
      	}catch(Exception e) {
      		
      		logger.info("Unable to get Life cycle configuration rule for container "+bucketName +" reason "+e);
      		return false;
      	}
    }
    
    /**
     * Logs the full stack trace of e at info level.
     */
    protected void printError(Exception e) {
		Writer stack = new StringWriter();
		e.printStackTrace(new PrintWriter(stack)); 
		logger.info(stack.toString());
	}

	/**
	 * Builds the storage client for "COS" providers under a fixed factory name, using the
	 * provider's access and secret keys. Authentication failures are rethrown as
	 * CloudAuthException so checkUpdateProtection can retry them. Every other failure becomes
	 * XSBException, which ends that retry loop by propagating.
	 */
	private com.melrotra.dp.xsb.cloud.CloudProvider getMinioCloudProvider(CloudProvider provider,
				IdentityKey key, Map<String, String> xOpts)  {

		com.melrotra.dp.xsb.cloud.CloudProvider clProvider = null;
		try {
			clProvider = providerFactory.getCloudProvider("MINIO", key.getAccess(),
					key.getSecret(), xOpts);
		} catch(CloudAuthException authException) {
			logger.info(" Not able to access cloud provider " + provider.getProperties().getEndpoint()+"reason "+authException);
			throw new CloudAuthException("Unable to get cloud provider for cloud "+provider.getProperties().getEndpoint()+" reason:"+authException.getMessage());
		}
		catch(Exception e) {
			logger.info(" Unable to get Cloud provider for cloud " + provider.getProperties().getEndpoint()+"reason "+e);
			throw new XSBException("Unable to get cloud provider for cloud "+provider.getProperties().getEndpoint()+" reason:"+e.getMessage());
			
		}
		return clProvider;
	}

    /**
     * Acts only for providers of type "COS"; other types return without doing anything. It links
     * the provider to the job session, connects with retries, and reads the bucket's container
     * protection settings. When a default retention above zero is set, it stores the settings on
     * the copy spec and PUTs them as properties.protectionConfiguration to the destination URL.
     * createCopyJob later uses that default retention as the destination retention age.
     */
    public void checkUpdateProtection(String partnerType, CopySpec copySpec,
            CloudProvider provider, IdentityKey key, UserContext userContext, TaskContext taskContext) {

		if(provider.getProvider().equalsIgnoreCase("COS")) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_VAULT_PROTECTIONCONFIGURATION.toString(), new Object[]{provider.getProperties().getBucket() });
			Map<String, String> xOpts = new HashMap<String, String>();
			xOpts.put("endpoint", provider.getProperties().getEndpoint());
			
			com.melrotra.dp.xsb.cloud.CloudProvider cloudProvider = null;
			
			Integer waitCount =   (Integer)preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.cos.connectionwaitcount");
			Integer waitTimeout = (Integer)preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.cos.connectionwait.timeout");
			logger.info(" Loop count :"+waitCount+"  Wait timeout setting (ms) :"+waitTimeout);
			int loopCount = -1;
			// The relationship is recorded before any connection attempt, so it exists even when
			// all attempts fail.
			resourceRelationship.addRelationship(provider.getId(), 
					ResourceRelationship.ResourceType.STORAGE_COS, Long.toString(taskContext.getJobsessionContext().getSessionId()), ResourceRelationship.ResourceType.JOB_SESSION);
			
			// loopCount starts at -1, so waitCount 3 allows four attempts. Each authentication
			// failure raises the count and then waits, including after the last attempt. Example:
			// failures at loopCount -1, 0, 1 and 2 raise it to 3; 3 > 3 is false, so the loop ends
			// with no client.
			while(waitCount > loopCount) {
				try {
					cloudProvider = getMinioCloudProvider(provider, key, xOpts);
					break;
				} catch(CloudAuthException authException) {
				  loopCount++;	
                  waitForCosToBeAvailable (waitTimeout,taskContext) ;
                  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "RETRYING", new Object[] { provider.getProperties().getEndpoint(),loopCount,waitCount });
				}
			}
			
			// Reached when every attempt failed authentication.
			if(null == cloudProvider) {
				throw new XSBException("Failed to communicate with COS Server "+provider.getProperties().getEndpoint());
			}
			Storage storage = cloudProvider.getCloudStorage(provider.getProperties().getEndpoint());
			ContainerProtectionConfiguration protectionConfig = null;
			protectionConfig = storage.getContainerProtection(getBucketName(provider, partnerType));
			// Settings are adopted only with a default retention above zero. A zero or missing
			// default leaves both the copy spec and the registration untouched.
			if(protectionConfig!=null && protectionConfig.getDefaultRetention()!=null && protectionConfig.getDefaultRetention()>0) {
				copySpec.setProtectionConfig(protectionConfig);
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_VAULT_PROTECTIONINFO.toString(), new Object[]{provider.getProperties().getBucket(), protectionConfig.getDefaultRetention() });
				logger.info("default retention "+protectionConfig.getDefaultRetention());
				// The registration update uses its own user session, which is deleted in finally
				// even when the PUT fails.
				SessionIdentifier sessionId = authService.loginAsUser(userContext);
				try {
				ObjectNode propertiesObj = new ObjectMapper().createObjectNode();
				ObjectNode protectionConfiguration = new ObjectMapper().createObjectNode();
                ObjectNode config = new ObjectMapper().createObjectNode();
                config.put("defaultRetention",protectionConfig.getDefaultRetention());
                config.put("maximumRetention",protectionConfig.getMaximumRetention());
                config.put("minimumRetention",protectionConfig.getMinimumRetention());
                protectionConfiguration.put("protectionConfiguration",config);
                propertiesObj.put("properties", protectionConfiguration);
                ResponseEntity<JsonNode> response =new CustomRestTemplate().exchange(copySpec.getDestinationUrl(), HttpMethod.PUT, HttpUtil.getHttpRequestWithHeaders(propertiesObj, sessionId.getID()), JsonNode.class);
                if (!response.getStatusCode().equals(HttpStatus.OK)) {
                    throw new XSBException("Unable to update provider registration. Status code " + response.getStatusCode().toString());
                }
				} finally {
					authService.deleteSession(sessionId);
				}
			}

		}
	}

   /**
    * Resolves the storage endpoint in order of precedence. A region is turned into that region's
    * "S3" endpoint; otherwise an explicit endpoint is used as is; otherwise one is built from
    * hostname, port and ssl. The result, which can be null, is also stored on the provider object.
    */
   public  String getEndPoint(CopySpec copySpec, CloudProvider provider, IdentityKey key) {
		String endPoint = "";
		if(provider.getProperties().getRegion()!=null) {
			endPoint = getEndPointFromRegion(copySpec, provider, key);
		} else if(provider.getProperties().getEndpoint()!=null) {
			endPoint = provider.getProperties().getEndpoint();
		} else {
			
			endPoint = getEndPointFromProperties(provider.getProperties());
		}
		provider.setEndpoint(endPoint);
		return endPoint;
	}

	/**
	 * Throws when the job has a stop request, so a cancel ends the "COS" retry loop at the next
	 * wait instead of after all retries. An interrupt during the sleep is caught and printed,
	 * which cuts that wait short.
	 */
	private void waitForCosToBeAvailable(int timeinMillisec, TaskContext taskContext) {
		if(JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
			throw new XSBException("Job Cancel request received ");
		}
		try {
			logger.info(" Wait for COS to be available :"+timeinMillisec);
			Thread.sleep(timeinMillisec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		
	}

	private String getEndPointFromProperties(CloudProvider.Properties properties) {
		
		String endPoint = null;
		if(properties == null) {
			return endPoint;
		}
	    String hostname = properties.getHostname();
	    Integer port =   properties.getPort();
	    Boolean ssl = properties.isSsl();
	    StringBuilder strBuilder = new StringBuilder();
	    if (ssl != null && ssl) {
	        strBuilder.append("https://");
	    } else if (ssl != null && !ssl){
	        strBuilder.append("http://");
	    } else {
	        strBuilder.append("https://");
	    }
	    if (hostname != null && port != null) {
	        strBuilder.append(hostname);
	        strBuilder.append(":");
	        strBuilder.append(port);
	        endPoint = strBuilder.toString();
	    }
	    return endPoint;
	}

	/**
	 * Finds the provider's region by system name, case-insensitively, in the region list for the
	 * AWS cloud type. It returns that region's "S3" service endpoint with one trailing slash
	 * removed. The client is built with an empty options map. No matching region gives null; any
	 * failure becomes XSBException.
	 */
	public String getEndPointFromRegion( CopySpec copySpec, CloudProvider provider, IdentityKey key) {
		try {
			
			
	        Map<String, String> xOpts = new HashMap<String, String>();
	        com.melrotra.dp.xsb.cloud.CloudProvider cloudProvider = providerFactory.getCloudProvider(provider.getProvider().toUpperCase(), key.getAccess(), key.getSecret(), xOpts);
	        List<Region> regions = cloudProvider.getRegionList(CloudType.AWS);
	        for (Region region : regions) {
	            if (region.getSystemName().equalsIgnoreCase(provider.getProperties().getRegion())) {
	        	   Service service = region.getService("S3");
	        	   String endPoint = service.getEndPoint();
		           if(endPoint!=null && endPoint.endsWith("/")) {
		        	   endPoint = endPoint.substring(0,endPoint.length()-1);
		           }
		           return endPoint;
	            }
	        }
	        return null;
		} catch (Exception e1) {
            throw new XSBException("Unable to get region information. Error: " + e1.getMessage());
		}
	}

    /**
     * Fills a per-volume replication record from the source volume info, the destination server
     * and optional offload provider info. The file system type is "ntfs" for LUN volumes and "nfs"
     * for everything else. The partnerId argument is set first and replaced by the provider's
     * partner id whenever provider info is given.
     */
    public StorageReplicationJobInfo.VolumeReplicationInfo createVolumeReplicationInfo(String storageType,
            StorageServer storageServer, StorageVolumeInfo storageVolumeInfo, OffloadProviderInfo providerInfo, boolean base, Set<StorageCatalogSnapshot> snapshotsToOffload, String partnerId) {

        StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = new StorageReplicationJobInfo.VolumeReplicationInfo();
       
        String fsType = "LUN".equals(storageVolumeInfo.getStorageVolume().getStorageVolumeType()) ? "ntfs"
                : "nfs";
        volumeReplicationInfo.setSrcStorageServerId(storageVolumeInfo.getStorageVolume().getStorageServerId());
        volumeReplicationInfo.setSrcStorageId(storageVolumeInfo.getStorageVolume().getStorageId());
        volumeReplicationInfo.setDstStorageServerId(storageServer.getStorageServerId());
        volumeReplicationInfo.setDstStorageId(storageServer.getStorageId());
        volumeReplicationInfo.setVolumeId(storageVolumeInfo.getStorageVolume().getId());
        volumeReplicationInfo.setVolumeName(storageVolumeInfo.getStorageVolume().getName());
        volumeReplicationInfo.setBackupStorageId(storageVolumeInfo.getBackupStorageId());
        volumeReplicationInfo.setBackupStorageVolumeId(storageVolumeInfo.getBackupStorageVolumeId());
        volumeReplicationInfo.setStorageType(storageType);
        volumeReplicationInfo.setBase(base);
        volumeReplicationInfo.setFsType(fsType);
        volumeReplicationInfo.setCatalogSnapshotToOffload(snapshotsToOffload);
        volumeReplicationInfo.setPartnerId(partnerId);
        if(providerInfo!=null){
            volumeReplicationInfo.setProviderId(providerInfo.getProviderId());
            volumeReplicationInfo.setPartnerId(providerInfo.getPartnerId());
            volumeReplicationInfo.setProviderURL(providerInfo.getUrl());
            volumeReplicationInfo.setProviderName(providerInfo.getProvider());
            volumeReplicationInfo.setProviderType(providerInfo.getType());
            volumeReplicationInfo.setProviderLogicalName(providerInfo.getLogicalName());
            volumeReplicationInfo.setProviderBucket(providerInfo.getBucket());
            volumeReplicationInfo.setProviderEndPoint(providerInfo.getEndPoint());
        }
        return volumeReplicationInfo;
    }

    /**
     * Uses live storage to decide whether a VM's volumes still need replicating. It takes the VM's
     * newest successful backup in this job and, for each distinct storage volume in its protection
     * info, asks the source storage which snapshots are not yet on target storage targetId; these
     * are merged into the offload map per volume. Volumes with nothing missing are recorded in the
     * nothing-to-replicate map against that backup, and the result is true when at least one
     * volume had nothing missing. A null map argument is replaced by a local one, so the caller
     * sees no entries.
     */
    public boolean checkLatestSnapshotReplicatedForVmFromLive(HypervisorVirtualMachineDTO vm, String jobId, String targetId,
     String destSiteId, String cloudProviderId, String policyName, String source, 
       String jobSubPolicyType, ProtectionCatalogProviderContext protectionCatalogProvider,
        Map<String, HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap, TaskContext taskContext, Map<String, Set<StorageCatalogSnapshot>> volumeToStorageCatalogSnapshotsToOffload) {

        List<HypervisorVirtualMachineDTO> vmDTOs = getSuccessfullBackedVms(vm, jobId, 1, protectionCatalogProvider);
        if (vmDTOs == null || vmDTOs.isEmpty()) {
            return false;
        }
        HypervisorVirtualMachineDTO successVmBackup = vmDTOs.get(0);
        if (successVmBackup == null) {
            return false;
        }
        if (volumeToVmNothingToReplicateMap == null) {
            volumeToVmNothingToReplicateMap = new HashMap<String, HypervisorVirtualMachineDTO>();
        }

        List<String> replicationSubPolicyTypes = new ArrayList<String>();
        replicationSubPolicyTypes.add("REPLICATION");

        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
        Long sessionId = successVmBackup.getSessionId();
        Set<String> volumeSet = new HashSet<>();
        ProtectionInfo.StorageSnapshotInfo[] snapshotInfos = successVmBackup.getProtectionInfo().getStorageSnapshots();
        // A backup with no storage snapshots returns false.
        if (snapshotInfos.length > 0) {
            boolean checkLatestSnapshotReplicatedForVm = false;
            for (ProtectionInfo.StorageSnapshotInfo snapshotInfo : snapshotInfos) {
                List<StorageCatalogSnapshot> snapshotProtectedToReplicate = null;
                if (snapshotInfo.getSnapshotVersionId() != null && "REPLICATION".equalsIgnoreCase(source)) {
                    // A volume already handled for this backup is skipped, so a volume with
                    // several snapshot entries is diffed once.
                    if(!volumeSet.add(snapshotInfo.getStorageVolumeId())) {
                        continue;
                    }
                    snapshotProtectedToReplicate = getSnapshotDiffToReplicate(snapshotInfo.getStorageVolumeId(), snapshotInfo.getStorageId(), targetId,
                     snapshotInfo.getStorageType(), taskContext);
                     // The offload map is only written to when it is non-null (see addSnapshotToMap).
                     addSnapshotToMap(volumeToStorageCatalogSnapshotsToOffload, snapshotInfo.getStorageVolumeId(),  snapshotProtectedToReplicate);
                         
                } else {
                    if(!volumeSet.add(snapshotInfo.getStorageVolumeId())) {
                        continue;
                    }
                    snapshotProtectedToReplicate = getSnapshotDiffToReplicate(snapshotInfo.getStorageVolumeId(), snapshotInfo.getStorageId(), targetId,
                     snapshotInfo.getStorageType(), taskContext);
                     addSnapshotToMap(volumeToStorageCatalogSnapshotsToOffload, snapshotInfo.getStorageVolumeId(),  snapshotProtectedToReplicate);
                }
                // An empty diff means the target already holds everything the source would send
                // for this volume.
                if (snapshotProtectedToReplicate != null && snapshotProtectedToReplicate.size() > 0) {
                    logger.info("snapshot found to replicate for source volumeId " + snapshotInfo.getStorageVolumeId()
                            + " snapshotVersionId " + snapshotInfo.getSnapshotVersionId() + " source storage "
                            + snapshotInfo.getStorageId() + " policyName " + policyName + " JobId " + jobId + "sessionId " + sessionId);
                } else {
                    logger.info("Target snapshot already replicated found for SnapshotVersionid :: "
                     + snapshotInfo.getSnapshotVersionId() + " policy " + policyName+"sessionId " + sessionId);
                    volumeToVmNothingToReplicateMap.put(snapshotInfo.getStorageVolumeId(), vmDTOs.get(0));
                    checkLatestSnapshotReplicatedForVm = true;
                }
            }
            return checkLatestSnapshotReplicatedForVm;
        }
        return false;
    }

    /**
     * Adds each non-null snapshot to the set kept for srcVolPk and creates that set on first use.
     * A null map is left untouched.
     */
    private void addSnapshotToMap(Map<String, Set<StorageCatalogSnapshot>> volumeToStorageCatalogSnapshotsToOffload,
     String srcVolPk, List<StorageCatalogSnapshot> snapshotProtectedToReplicate) {
     
      // The sets are HashSets, so a snapshot already collected for the volume, as judged by
      // StorageCatalogSnapshot equality, is not added twice. The list must not be null;
      // getSnapshotDiffToReplicate returns an empty list rather than null.
      snapshotProtectedToReplicate.stream()
      .filter(s -> s !=null)
    .forEach( s -> {   
                        if (volumeToStorageCatalogSnapshotsToOffload != null) {
                            if (volumeToStorageCatalogSnapshotsToOffload.get(srcVolPk) != null) {
                                Set<StorageCatalogSnapshot> snapshotsToOffloadForVol = volumeToStorageCatalogSnapshotsToOffload.get(srcVolPk);
                                snapshotsToOffloadForVol.add(s);
                            } else {           
                                Set<StorageCatalogSnapshot> setOfSnapsForVol = new HashSet<>();                             
                                setOfSnapsForVol.add(s);   
                                volumeToStorageCatalogSnapshotsToOffload.put(srcVolPk,setOfSnapsForVol);
                          
                            }
                        }
                    });

        
    }

    /**
     * Catalog-based counterpart of the live check. For each snapshot entry of the VM's newest
     * successful backup, it looks for one replicated snapshot on targetStorageId with the same
     * snapshot version, site, cloud provider and policy. With a version id and source
     * "REPLICATION" the original sub-policy type must be REPLICATION; otherwise it must be VMCOPY
     * or BACKUP. It returns true when any entry has such a copy and records those volumes in the
     * nothing-to-replicate map. Repeated volumes are not skipped here.
     */
    public boolean checkLatestSnapshotReplicatedForVm(HypervisorVirtualMachineDTO vm, String jobId, String targetStorageId,
     String destSiteId, String cloudProviderId, String policyName, String source, 
     String jobSubPolicyType, ProtectionCatalogProviderContext protectionCatalogProvider,
        Map<String, HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap) {

        List<HypervisorVirtualMachineDTO> vmDTOs = getSuccessfullBackedVms(vm, jobId, 1, protectionCatalogProvider);
        if (vmDTOs == null || vmDTOs.isEmpty()) {
            return false;
        }
        HypervisorVirtualMachineDTO successVmBackup = vmDTOs.get(0);
        if (successVmBackup == null) {
            return false;
        }
        if (volumeToVmNothingToReplicateMap == null) {
            volumeToVmNothingToReplicateMap = new HashMap<String, HypervisorVirtualMachineDTO>();
        }

        List<String> replicationSubPolicyTypes = new ArrayList<String>();
        replicationSubPolicyTypes.add("REPLICATION");

        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
        Long sessionId = successVmBackup.getSessionId();

        ProtectionInfo.StorageSnapshotInfo[] snapshotInfos = successVmBackup.getProtectionInfo().getStorageSnapshots();
        if (snapshotInfos.length > 0) {
            boolean checkLatestSnapshotReplicatedForVm = false;
            for (ProtectionInfo.StorageSnapshotInfo snapshotInfo : snapshotInfos) {
                List<StorageCatalogSnapshot> snapshotProtectedOnTarget = null;
                if (snapshotInfo.getSnapshotVersionId() != null && "REPLICATION".equalsIgnoreCase(source)) {
                    snapshotProtectedOnTarget = getReplicatedSnapshots(jobId, jobSubPolicyType, replicationSubPolicyTypes, null,
                           snapshotInfo.getSnapshotVersionId(), targetStorageId, destSiteId, cloudProviderId, policyName, 1, protectionCatalogProvider);
                } else {
                    snapshotProtectedOnTarget = getReplicatedSnapshots(jobId, jobSubPolicyType, backupSubPolicyTypes, null,
                            snapshotInfo.getSnapshotVersionId(), targetStorageId, destSiteId, cloudProviderId, policyName, 1, protectionCatalogProvider);
                }
                if (snapshotProtectedOnTarget != null && snapshotProtectedOnTarget.size() > 0) {
                    logger.info("Target snapshot found for SnapshotVersionid :: " + snapshotInfo.getSnapshotVersionId()
                    + " policy " + policyName+"sessionId " + sessionId);
                    volumeToVmNothingToReplicateMap.put(snapshotInfo.getStorageVolumeId(), vmDTOs.get(0));
                    checkLatestSnapshotReplicatedForVm = true;
                } else {
                    logger.info("No target snapshot found for source volumeId " + snapshotInfo.getStorageVolumeId()
                            + " snapshotVersionId " + snapshotInfo.getSnapshotVersionId() + " source storage "
                            + snapshotInfo.getStorageId() + " policyName " + policyName + " JobId " + jobId
                            + "sessionId " + sessionId);
                }
            }
            return checkLatestSnapshotReplicatedForVm;
        }
        return false;
    }

    /**
     * Queries the version collection for this VM's backups in the job with sub-policy type VMCOPY
     * or BACKUP, newest session first, returning at most dataCount records. A null VM or primary
     * key gives null rather than an empty list. The sort argument is the toString of a one-map
     * list whose values carry their own quotes, producing text such as [{property="sessionId",
     * direction="DESC"}]; key order follows HashMap iteration.
     */
    public List<HypervisorVirtualMachineDTO> getSuccessfullBackedVms(HypervisorVirtualMachineDTO vm, String jobId, int dataCount, ProtectionCatalogProviderContext protectionCatalogProvider) {
        Long lastSuccessBackupSessionId = null;
        if (vm == null || vm.getPrimaryKey() == null) {
            logger.info("No vm or vm key found, parameter missing");
            return null;
        }
        String vmPK = vm.getPrimaryKey();

        List<ApiFilterUtils.FilterSpec> filterSpecs = null;

        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "IN", backupSubPolicyTypes);
        ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", vmPK);
        List<Object> sortList = new ArrayList<Object>();
        Map<String, Object> sort = new HashMap<String, Object>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<HypervisorVirtualMachineDTO> successVmBackups = protectionCatalogProvider.query(new HypervisorVirtualMachineDTO(), filterString,
                 sortList.toString(), 0, dataCount, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

        return successVmBackups;
    }

    /**
     * Same query as getSuccessfullBackedVms but for a database record, with the same null result
     * for a missing database or key.
     */
    public List<DatabaseInfo> getSuccessfullBackedDBs(DatabaseInfo db, String jobId, int dataCount,  ProtectionCatalogProviderContext protectionCatalogProvider) {
        
        Long lastSuccessBackupSessionId = null;
        if (db == null || db.getPrimaryKey() == null) {
            logger.info("No vm or vm key found, parameter missing");
            return null;
        }
        String dbPK = db.getPrimaryKey();

        List<ApiFilterUtils.FilterSpec> filterSpecs = null;

        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "IN", backupSubPolicyTypes);
        ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", dbPK);
        List<Object> sortList = new ArrayList<Object>();
        Map<String, Object> sort = new HashMap<String, Object>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<DatabaseInfo> successDbBackups = protectionCatalogProvider.query(new DatabaseInfo(), filterString,
                 sortList.toString(), 0, dataCount, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

        return successDbBackups;
    }
    
    /**
     * A null database is only logged. The query helper then returns null and this method returns
     * null through the no-backup branch. Otherwise it returns the session id of the newest
     * successful backup.
     */
    public Long getLastSuccessfulDBSesssionId(DatabaseInfo db, String jobId, String source, ProtectionCatalogProviderContext protectionCatalogProvider) {
        Long lastSuccessBackupSessionId = null;
        if (db == null) {
            logger.info("DB is null");
        }
        List<DatabaseInfo> successVmBackups = getSuccessfullBackedDBs(db, jobId, 1, protectionCatalogProvider);
        if (successVmBackups != null && successVmBackups.size() > 0) {
            lastSuccessBackupSessionId = successVmBackups.get(0).getSessionId();
            return lastSuccessBackupSessionId;
        } else {
            LogUtil.jobLog(logger, "No Successfull DB backups found for the vm " + (db != null ? db.getName() : null));
            return null;
        }
    }

    /**
     * Same as the database variant: a null VM is only logged and ends in the null result,
     * otherwise the newest successful backup's session id is returned.
     */
    public Long getLastSuccessfulVmSesssionId(HypervisorVirtualMachineDTO vm, String jobId, String source, ProtectionCatalogProviderContext protectionCatalogProvider) {
        Long lastSuccessBackupSessionId = null;
        if (vm == null) {
            logger.info("Vm is null");
        }
        List<HypervisorVirtualMachineDTO> successVmBackups = getSuccessfullBackedVms(vm, jobId, 1, protectionCatalogProvider);
        if (successVmBackups != null && successVmBackups.size() > 0) {
            lastSuccessBackupSessionId = successVmBackups.get(0).getSessionId();
            return lastSuccessBackupSessionId;
        } else {
            LogUtil.jobLog(logger, "No Successfull Vm backups found for the vm " + (vm != null ? vm.getName() : null));
            return null;
        }
    }

    
    /**
     * Get recovery collection catalog snapshots for a VM, if they have been protected in previous session.
     * 
     * @param vm
     * @param jobId
     * @return
     */
    public List<StorageCatalogSnapshot> getStorageCatalogSnapshotToOffloadForVm(HypervisorVirtualMachineDTO vm, String jobId, String source, ProtectionCatalogProviderContext protectionCatalogProvider) {
        // Chains two lookups: the VM's newest successful backup session, then that session's
        // VMCOPY or BACKUP catalog snapshots, base collection first. Only one snapshot is returned
        // here, against 8192 for databases. If no session is found the session filter is dropped,
        // so the newest matching snapshot of the whole job comes back.
        Long lastSuccessBackupSessionId = getLastSuccessfulVmSesssionId(vm, jobId, source, protectionCatalogProvider);
        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
        List<StorageCatalogSnapshot> lastSuccessBackupSnapshots = getCatalogSnapshots(jobId, backupSubPolicyTypes,
                lastSuccessBackupSessionId, null, null, null, 1, protectionCatalogProvider);

        return lastSuccessBackupSnapshots;
    }

    /**
     * Get recovery collection catalog snapshots for a DB, if they have been protected in previous session.
     * 
     * @param db
     * @param jobId
     * @return
     */
    public List<StorageCatalogSnapshot> getStorageCatalogSnapshotToOffloadForDB(DatabaseInfo db, String jobId, String source, ProtectionCatalogProviderContext protectionCatalogProvider) {
        // Database variant: returns up to 8192 snapshots of the last successful session. When no
        // session is found, the session filter is dropped in the same way.
        Long lastSuccessBackupSessionId = getLastSuccessfulDBSesssionId(db, jobId, source, protectionCatalogProvider);
        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
        List<StorageCatalogSnapshot> lastSuccessBackupSnapshots = getCatalogSnapshots(jobId, backupSubPolicyTypes,
                lastSuccessBackupSessionId, null, null, null, 8192, protectionCatalogProvider);

        return lastSuccessBackupSnapshots;
    }

    /**
     * Get snapshot catalog snapshots for a DB, if they have been protected on a destination site, for a policy and if they have. been Protected on source
     * 
     * @param db
     * @param jobId
     * @return
     */
    public List<StorageCatalogSnapshot> getStorageCatalogSnapshotToOffloadForDBFromSource(DatabaseInfo db, String jobId, String targetStorageId,
         String policyName, String source, ProtectionCatalogProviderContext protectionCatalogProvider) {
        // Walks up to 4096 successful database backups, newest first. It returns the snapshots of
        // the first backup whose every snapshot version is found among the protected catalog
        // snapshots on targetStorageId for the policy. Backups with no snapshot entries are passed
        // over, and a backup is abandoned at its first missing version. With no qualifying backup
        // the result is an empty list rather than null, unlike the VM variant.
        List<StorageCatalogSnapshot> snapshotToBeOffloadedForDB = new ArrayList<StorageCatalogSnapshot>();

        List<String> replicationSubPolicyTypes = new ArrayList<String>();
        replicationSubPolicyTypes.add("REPLICATION");
        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
        List<DatabaseInfo> successDBBackups = getSuccessfullBackedDBs(db, jobId, 4096, protectionCatalogProvider);
        if (successDBBackups != null && successDBBackups.size() > 0) {
            for (DatabaseInfo successDBBackup : successDBBackups) {
                Long sessionId = successDBBackup.getSessionId();

                ProtectionInfo.StorageSnapshotInfo[] snapshotInfos = successDBBackup.getProtectionInfo().getStorageSnapshots();
                Set<StorageCatalogSnapshot> snapshotToBeOffloded = new HashSet<StorageCatalogSnapshot>();
                if (snapshotInfos.length > 0) {
                    boolean isSnapFoundForAllbackupSnaps = true;
                    logger.info("Snapshot Infos for DB " + successDBBackup.getName() + " count : " + snapshotInfos.length + " for backup sessionId "
                            + sessionId);

                    for (ProtectionInfo.StorageSnapshotInfo snapshotInfo : snapshotInfos) {
                        List<StorageCatalogSnapshot> snapshotProtectedOnSource = null;
                        // With a version id and source "REPLICATION" the match is against
                        // REPLICATION snapshots, otherwise against VMCOPY or BACKUP ones. Each
                        // lookup fetches at most one record.
                        if (snapshotInfo.getSnapshotVersionId() != null && "REPLICATION".equalsIgnoreCase(source)) {
                            snapshotProtectedOnSource = getCatalogSnapshots(jobId, replicationSubPolicyTypes, null,
                            snapshotInfo.getSnapshotVersionId(), targetStorageId, policyName, 1, protectionCatalogProvider);
                        } else {
                            snapshotProtectedOnSource = getCatalogSnapshots(jobId, backupSubPolicyTypes, null,
                            snapshotInfo.getSnapshotVersionId(), targetStorageId, policyName, 1, protectionCatalogProvider);
                        }
                        if (snapshotProtectedOnSource != null && snapshotProtectedOnSource.size() > 0) {
                            logger.info("Backed up snapshot found for SnapshotVersionid :: " + snapshotInfo.getSnapshotVersionId()
                            + " policy " + policyName);
                            snapshotToBeOffloded.addAll(snapshotProtectedOnSource);

                        } else {
                            isSnapFoundForAllbackupSnaps = false;
                            logger.info("No backed up snapshot found for source volumeId " + snapshotInfo.getStorageVolumeId()
                                    + " snapshotVersionId " + snapshotInfo.getSnapshotVersionId() + " source storage "
                                    + snapshotInfo.getStorageId());
                            // The partial set is dropped along with the flag, so snapshots of an
                            // incomplete backup are never returned.
                            snapshotToBeOffloded = null;
                            break;
                        }
                    }
                    if (isSnapFoundForAllbackupSnaps) {
                        // The set collapses duplicates when two versions resolve to the same
                        // catalog snapshot.
                        snapshotToBeOffloadedForDB = new ArrayList<StorageCatalogSnapshot>(snapshotToBeOffloded);
                        return snapshotToBeOffloadedForDB;
                    }
                }
            }
            return snapshotToBeOffloadedForDB;
        } else {
            LogUtil.jobLogWarn(logger, "No successfully replicated  Vm backup found for db" + db.getName());
            return snapshotToBeOffloadedForDB;
        }
    }

    /**
     * Get snapshot catalog snapshots for a VM, if they have been protected on a destination site, for a policy and if they have. been Protected on source
     * 
     * @param vm
     * @param jobId
     * @return
     */
    public List<StorageCatalogSnapshot> getStorageCatalogSnapshotToOffloadForVmFromSource(HypervisorVirtualMachineDTO vm, String jobId, String targetStorageId,
         String policyName, String source, ProtectionCatalogProviderContext protectionCatalogProvider) {
        // Same walk for a VM over all its successful backups (limit Integer.MAX_VALUE), except
        // that the result stays null when no backup qualifies or none exist.
        List<StorageCatalogSnapshot> snapshotToBeOffloadedForVm = null;

        List<String> replicationSubPolicyTypes = new ArrayList<String>();
        replicationSubPolicyTypes.add("REPLICATION");
        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
        List<HypervisorVirtualMachineDTO> successVmBackups = getSuccessfullBackedVms(vm, jobId, Integer.MAX_VALUE, protectionCatalogProvider);
        if (successVmBackups != null && successVmBackups.size() > 0) {
            for (HypervisorVirtualMachineDTO successVmBackup : successVmBackups) {
                Long sessionId = successVmBackup.getSessionId();

                ProtectionInfo.StorageSnapshotInfo[] snapshotInfos = successVmBackup.getProtectionInfo().getStorageSnapshots();
                Set<StorageCatalogSnapshot> snapshotToBeOffloded = new HashSet<StorageCatalogSnapshot>();
                if (snapshotInfos.length > 0) {
                    boolean isSnapFoundForAllbackupSnaps = true;
                    logger.info("Snapshot Infos for VM " + successVmBackup.getName() + " count : " + snapshotInfos.length + " for backup sessionId "
                            + sessionId);

                    for (ProtectionInfo.StorageSnapshotInfo snapshotInfo : snapshotInfos) {
                        List<StorageCatalogSnapshot> snapshotProtectedOnSource = null;
                        if (snapshotInfo.getSnapshotVersionId() != null && "REPLICATION".equalsIgnoreCase(source)) {
                            snapshotProtectedOnSource = getCatalogSnapshots(jobId, replicationSubPolicyTypes, null,
                            snapshotInfo.getSnapshotVersionId(), targetStorageId, policyName, 1, protectionCatalogProvider);
                        } else {
                            snapshotProtectedOnSource = getCatalogSnapshots(jobId, backupSubPolicyTypes, null,
                            snapshotInfo.getSnapshotVersionId(), targetStorageId, policyName, 1, protectionCatalogProvider);
                        }
                        if (snapshotProtectedOnSource != null && snapshotProtectedOnSource.size() > 0) {
                            logger.info("Backed up Vm snapshot found for SnapshotVersionid :: " + snapshotInfo.getSnapshotVersionId()
                             + " policy " + policyName);
                            snapshotToBeOffloded.addAll(snapshotProtectedOnSource);
                        } else {

                            isSnapFoundForAllbackupSnaps = false;
                            logger.info("No backed up VM snapshot found for source volumeId " + snapshotInfo.getStorageVolumeId()
                                    + " snapshotVersionId " + snapshotInfo.getSnapshotVersionId() + " source storage "
                                    + snapshotInfo.getStorageId() + " policyName " + policyName + " JobId " + jobId);
                            snapshotToBeOffloded = null;
                            break;
                        }
                    }
                    if (isSnapFoundForAllbackupSnaps) {
                        snapshotToBeOffloadedForVm = new ArrayList<StorageCatalogSnapshot>(snapshotToBeOffloded);
                        return snapshotToBeOffloadedForVm;
                    }

                }
            }
            return snapshotToBeOffloadedForVm;
        } else {
            LogUtil.jobLogWarn(logger, "No successfully replicated  Vm backup found for Vm" + vm.getName());
            return snapshotToBeOffloadedForVm;
        }
    }

    /**
     * Get recovery collection catalog snapshots that have been catalogs and protected for a policy for the last successful backup session.
     * 
     * @param jobId
     * @param subPolicyTypes
     * @param jobSession
     * @param snapshotVersionId
     * @param storageId
     * @param policyName
     * @return
     */
    public List<StorageCatalogSnapshot> getCatalogSnapshots(String jobId, List<String> subPolicyTypes, Long jobSession, 
        String snapshotVersionId, String storageId, String policyName, int dataCount, ProtectionCatalogProviderContext protectionCatalogProvider) {

        // Builds an AND filter from jobId plus whichever of sub-policy types, session, storage,
        // snapshot version and policy name are non-null. It then asks the base collection for up
        // to dataCount records, newest session first. An empty or failed base query falls back to
        // the version collection with the same filter; failures of either query are only logged,
        // and the result can be null. Example: jobSession 42 and storageId "s1" add only sessionId
        // = 42 and storageId = s1 to the jobId filter.
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        if (subPolicyTypes != null && subPolicyTypes.size() > 0) {
            ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "IN", subPolicyTypes);
        }
        if (jobSession != null) {
            ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", jobSession);
        }
        if (storageId != null) {
            ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageId);
        }
        if (snapshotVersionId != null) {
            ApiFilterUtils.addFilterSpec(filterSpecs, "snapshotVersionId", "=", snapshotVersionId);
        }
        if (policyName != null) {
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
        }

        List<Object> sortList = new ArrayList<Object>();
        Map<String, Object> sort = new HashMap<String, Object>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        logger.info("filter string to get catalog snapshots " + filterString);
        List<StorageCatalogSnapshot> catalogSnapshots = null;
        try {
            catalogSnapshots = protectionCatalogProvider.query(new StorageCatalogSnapshot(), filterString,
              sortList.toString(), 0, dataCount, FilterCriteria.CollectionCriteria.BASEONLY.name());
        } catch (Exception e) {
            logger.info("problem getting storage catalog snapshot " + e);
        }
        if (catalogSnapshots == null || catalogSnapshots.isEmpty()) {
            logger.info("Fall back to version collections ");
            try {
                catalogSnapshots = protectionCatalogProvider.query(new StorageCatalogSnapshot(), filterString,
                sortList.toString(), 0, dataCount, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
            } catch (Exception e) {
                logger.info("problem getting storage catalog snapshot " + e);
            }
        }
        if (catalogSnapshots == null || catalogSnapshots.size() == 0) {
            logger.info("No snapshot were found for last success backup session Id " + jobSession + " in recovery storage catalog snapshot collections.");
        }
        return catalogSnapshots;
    }

    /**
     * Create a replication job for a given replication spec
     *
     * @param policyHelper              Policy helper
     * @param backupSubPolicyName       Backup sub-policy name
     * @param replicationSubPolicyName  Replication sub-policy name
     * @param backupSubPolicyType       Backup sub-policy type
     * @param copySubPolicyName         Copy sub-policy name
     * @param copySubPolicyId           Copy sub-policy ID
     * @param copySpec                  Replication spec
     * @param listVolumeReplicationInfo Volume replication job info list
     */
    public StorageReplicationJobInfo createCopyJob(ProtectionJobHelper policyHelper, String backupSubPolicyName, String replicationSubPolicyName,
            String backupSubPolicyType, 
            String copySubPolicyName, String copySubPolicyId, CopySpec copySpec,
            List<StorageReplicationJobInfo.VolumeReplicationInfo> listVolumeReplicationInfo) {

        // Builds the copy job for a copy sub-policy: source retention, destination retention,
        // sub-policy ids and names, and the volume list. A missing backup sub-policy name is
        // logged as a job error and thrown before anything else.
        if (backupSubPolicyName == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.UNABLE_DETERMINE_BACKUP_POLICY_NAME_RECOVERY_CANNOT_PROCEED_JOB.toString(), new Object[] {});
            throw new XSBException("Unable to determine backup policy name. Please ensure that the backup job has been run successfully");
        }

        StorageReplicationJobInfo replicationJobInfo = new StorageReplicationJobInfo();
        int ageInDays = 0;
        int numInstances = 0;
        RetentionInfo retentionInfo = null;
    
        // For a replication-sourced copy, the replication sub-policy's retention is tried first
        // and any failure is logged; the backup sub-policy is the fallback. Every other source
        // reads the backup sub-policy directly. Either way, an invalid backup retention throws out
        // of this method.
        if(copySpec.getSource()!=null && copySpec.getSource().equalsIgnoreCase("replication")) {
            try{
                logger.info("Calculating retetention using replication as retention source");
                retentionInfo = getRetentionInfo(policyHelper, replicationSubPolicyName);
            }catch(Exception e) {
                logger.info("Unable to read retention info from "+replicationSubPolicyName+". Error "+e.getMessage());
            }
            if(retentionInfo==null) {
                logger.info("Calculating retetention using backup as retention source");
                retentionInfo = getRetentionInfo(policyHelper, backupSubPolicyName);
                if (retentionInfo == null) {
                    throw new XSBException("Unable to get retention info for " + backupSubPolicyName);
                }
            }
        }else {
            logger.info("Calculating retetention using backup as retention source");
            retentionInfo = getRetentionInfo(policyHelper, backupSubPolicyName);
            if (retentionInfo == null) {
                throw new XSBException("Unable to get retention info for " + backupSubPolicyName);
            }
        }
        // The count goes into exactly one slot: a snapshot count becomes instances with age 0, and
        // a day count becomes age with instances 0. Example: numsnapshots 5 gives Retention(0, 5).
        if (retentionInfo.getRetentionType() == RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS) {
            numInstances = retentionInfo.getRetentionCount();
        } else {
            ageInDays = retentionInfo.getRetentionCount();
        }

        replicationJobInfo.setSourceRetention(new StorageReplicationJobInfo.Retention(ageInDays, numInstances));
        replicationJobInfo.setSubPolicyId(copySubPolicyId);
        replicationJobInfo.setBackupSubPolicyName(backupSubPolicyName);
        replicationJobInfo.setReplicationSource(copySpec.getSource());
        replicationJobInfo.setBackupSubPolicyType(backupSubPolicyType);
        int count = 0;
        String retentionType = "days";
        // Destination retention precedence: first a vault default retention set by
        // checkUpdateProtection, e.g. 30 gives Retention(30, 0); then the copy spec's own
        // retention; then the source retention. A protection config without a default retention
        // throws.
        if (copySpec.getProtectionConfig() != null) {
            Long defaultRetention = copySpec.getProtectionConfig().getDefaultRetention();
            if (defaultRetention != null) {
                replicationJobInfo.setDestinationRetention(new StorageReplicationJobInfo.Retention(defaultRetention.intValue(), 0));
            } else {
                throw new XSBException("Unable to get vault retention info for " + backupSubPolicyName);
            }
        } else {
            if (copySpec.getRetentionInfo() == null) {
                replicationJobInfo.setDestinationRetention(new StorageReplicationJobInfo.Retention(ageInDays, numInstances));
            } else {
                RetentionInfo destRetention = copySpec.getRetentionInfo();
                int destAgeInDays = 0;
                int destNumInstances = 0;
                if (destRetention.getRetentionType() == RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS) {
                    destNumInstances = destRetention.getRetentionCount();
                } else {
                    destAgeInDays = destRetention.getRetentionCount();
                }
                replicationJobInfo.setDestinationRetention(new StorageReplicationJobInfo.Retention(destAgeInDays, destNumInstances));
            }
        }
        // The logged summary prefers instances: any positive instance count is reported as
        // instances, otherwise the age in days. So Retention(0, 5) logs 5 instances and
        // Retention(30, 0) logs 30 days.
        if (replicationJobInfo.getDestinationRetention().getInstances() > 0) {
            retentionType = "instances";
            count = replicationJobInfo.getDestinationRetention().getInstances();
        } else {
            retentionType = "days";
            count = replicationJobInfo.getDestinationRetention().getAge();
        }

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_RETENTION_INFO.toString(), new Object[] { count, retentionType });
        replicationJobInfo.setVolumeReplicationInfo(listVolumeReplicationInfo);
        replicationJobInfo.setSubPolicyName(copySubPolicyName);
        return replicationJobInfo;
    }

    /**
     * Reads retention for a sub-policy by name. It throws InvalidPolicyDefinitionException when
     * the options, the retention map or a usable count is missing. A name starting with the backup
     * prefix tested below is first rewritten to start with "VM Replication0" and keeps its tail,
     * so that prefix plus "1" becomes "VM Replication01". numsnapshots must be an Integer; age may
     * be an Integer or a Double, the latter truncated.
     */
    public static RetentionInfo getRetentionInfo(ProtectionJobHelper policyHelper, String snapshotPolicyName) {
        if (snapshotPolicyName.startsWith("VADP Backup")) {
            snapshotPolicyName = snapshotPolicyName.replace("VADP Backup", "VM Replication0");
        }


        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        if (subPolicyOptions == null) {
            throw new InvalidPolicyDefinitionException("Unable to get policy options " + snapshotPolicyName);
        }
        Object objRetentionOptions = subPolicyOptions.get("retention");
        if (!(objRetentionOptions instanceof Map)) {
            throw new InvalidPolicyDefinitionException("Invalid retention options");
        }
        Map<String, Object> retentionOptions = (Map<String, Object>) objRetentionOptions;
        Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
        Object objAgeDays = retentionOptions.get("age");
        if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
            int numOfSnapshots = ((Integer) objNumOfSnapshots).intValue();
            return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);
        } else if (objAgeDays != null && objAgeDays instanceof Integer) {
            int ageDays = ((Integer) objAgeDays).intValue();
            return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, ageDays);
        } else if (objAgeDays != null && objAgeDays instanceof Double) {
            Double ageDays = ((Double) objAgeDays);
            int iAgeDays = ageDays.intValue();
            return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, iAgeDays);
        }
        throw new InvalidPolicyDefinitionException("Invalid retention options");
    }

    /**
     * Get the storage server for the given storage controller
     *
     * @param taskContext        Task context
     * @param storageControllerInfo Storage controller info
     */
    private StorageServer getStorageServer(TaskContext taskContext, StorageControllerInfo storageControllerInfo) throws StorageException {
        // Finds the server for a controller by listing servers of its storage type and matching
        // each server's storage server id, case-insensitively, against the controller's storage
        // id. Type "cloud" is looked up as "vsnap". No match throws RetrievalFailedException, and
        // a null controller gives null. The session is closed in finally.
        if (storageControllerInfo == null) {
            return null;
        }
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        StorageSession session = storageSessionFactory.getStorageSession(userContext);
        try {
            String storageType = null;
            if(storageControllerInfo.getStorageType().equalsIgnoreCase("cloud") ) {
                storageType = "vsnap";
            } else {
                storageType = storageControllerInfo.getStorageType();
            }
            List<StorageServer> servers = session.getServersByStorageType(storageType);
            String id = storageControllerInfo.getStorageId();
            for (StorageServer server : servers) {
            	
               
                if (server.getStorageServerId().equalsIgnoreCase(storageControllerInfo.getStorageId())) {
                    return server;
                }
            }
            throw new RetrievalFailedException("Could not find storage with ID: " + id + " type: " + storageType);
        } finally {
            session.close();
        }
    }

    /**
     * Deletes the volume-level replication entries with this replication id and type from both the
     * base and version collections of the recovery catalog. It creates the shared recovery context
     * if needed, which binds it to this task's job session when this is the first use.
     */
    private void deleteCatalogVolumeReplicationId( TaskContext taskContext, StorageCatalogReplication storageCatalogReplication) {
        //create a provider context.
        createRecoveryCatalogProvider(taskContext);
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("replicationId", "=", storageCatalogReplication.getReplicationId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "volume");
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationType", "=", storageCatalogReplication.getReplicationType());
       
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        //delete replication volume partner
        recoveryCatalogProviderContext.delete(new StorageCatalogReplication(), filterString, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        
    }
    /**
     * Remove vsnap volume relationship
     *
     * @param taskContext               Task context
     * @param storageCatalogReplication Replication relationship
     */
    public void removeStorageVolumeRelationship(TaskContext taskContext, StorageCatalogReplication storageCatalogReplication) {
        // Tears down a replication relationship. It resolves the source and target servers, with
        // lookup failures only logged, destroys the replication on the source volume, and deletes
        // the matching catalog entries only after that destroy succeeds. Without a source server
        // nothing is removed. A missing source volume, connection or lookup errors and delete
        // failures are logged and leave the catalog entries in place. The target server is used
        // only in log output.
        if (storageCatalogReplication == null) {
            return;
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVING_RELATIONSHIP.toString(),
                new Object[] { storageCatalogReplication.getName() });
        StorageServer srcServer= null;
        
        StorageServer dstServer= null;
        StorageControllerInfo srcController = new StorageControllerInfo(storageCatalogReplication.getSourceStorageId(),storageCatalogReplication.getSourceStoragerServerId(), storageCatalogReplication.getStorageType());
       
            try {
               srcServer = getStorageServer(taskContext, srcController);
            } catch (StorageException e) {
              //ignore all issues
                logger.info("Failed to get source server on Storage replication "+ storageCatalogReplication.getName()+" reson "+e );
            }
        StorageControllerInfo dstController = new StorageControllerInfo(storageCatalogReplication.getTargetStorageId(), storageCatalogReplication.getTargetStorageServerId(), storageCatalogReplication.getStorageType());
            try {
                 dstServer = getStorageServer(taskContext, dstController);
            } catch (StorageException e) {
               //ignore all issues
                logger.info("Failed to get source server on Storage replication "+ storageCatalogReplication.getName()+" reson "+e );
            }
       
       if(srcServer==null) {
           logger.info("Remove storageCatalog replication entry as src or dst server missing for policy");
       }
       if(dstServer ==null ) {
        logger.info("Destination server missing for storage replication "+ storageCatalogReplication.getName() );
       }
       if(srcServer !=null) {
        StorageVolume volume = null;
        try {
            StorageVolumeParams params = null;
            volume = srcServer.getVolume(storageCatalogReplication.getSourceObjectId(), params);

            volume.destroyStorageReplicationOnVolume(storageCatalogReplication.getReplicationId(),
                     storageCatalogReplication.getReplicationType());
            
            deleteCatalogVolumeReplicationId( taskContext,  storageCatalogReplication);
        } catch (StorageVolumeNotFoundException e) {
          //ignore all issues
            logger.info("SourceVolume for replication "+storageCatalogReplication.getName()+" not found , relationship invalid "+ e );
        } catch (StorageConnectionException | StorageVolumeGetException e) {
            logger.info("Failed to get target volume  for replication " +e);
        }
        catch (StorageReplicationDeleteException e) {
            logger.info("Failed to destory replication relationship " +  e);
        }
       }
    }

    /**
     * Resolves a server by using the same id as both storage id and server id: the storage first,
     * then its server. Lookup and connection failures are logged as job errors and give null. The
     * session is closed in finally.
     */
    protected StorageServer getStorageServer(TaskContext taskContext, String sourceStorageId) {
        StorageServer storageServer = null;
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        StorageSession session = storageSessionFactory.getStorageSession(userContext);
         try {
             com.melrotra.dp.xsb.serviceprovider.common.storage.Storage storage = session.getStorage(sourceStorageId);
             storageServer = storage.getStorageServer(sourceStorageId);
         } catch (RetrievalFailedException | StorageNotFoundException | StorageConnectionException e ) {
         LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(), new Object[] { (e.getMessage()) });
        } finally {
             session.close();
         }
         return storageServer;
    }
    /**
     * Check if storage is registered
     *
     * @param taskContext Task context
     * @param storageId   Storage ID
     * @return Returns true if storage is registered, false if the storage is not registered
     * 
     */
    public boolean isStorageRegistered(TaskContext taskContext, String storageId, String site, List<? extends StorageObject> regsiteredStoragesForJob) {
        
        // Answers only from the given list: true when any entry's storage id equals storageId
        // exactly. The site argument is not consulted and no storage session is opened here. An
        // empty list gives false.
        String storageType = "Vsnap";
        StorageSession session = null;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINDING_STORAGESERVERS_TYPE, new Object[] { storageType }));
        try {
           for(StorageObject object : regsiteredStoragesForJob) {
               if(object.getStorageId().equals(storageId)) {
                   return true;
               }
           }
           return false;
        } catch (RetrievalFailedException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(), new Object[] { e.getMessage() });
            return false;
        } finally {
            if(session!=null) {
                session.close();
            }
        }
    }
    
    /**
     * With a site id, both the storage id and the entry's site id must match exactly. A null site
     * id falls back to the storage-only check.
     */
    public boolean isStorageRegisteredForSite(TaskContext taskContext, String storageId, String siteId, List<? extends StorageObject> regsiteredStoragesForJob) {
        if(siteId==null) {
            return isStorageRegistered(taskContext, storageId, null, regsiteredStoragesForJob);
        }
        String storageType = "Vsnap";
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINDING_STORAGESERVERS_TYPE, new Object[] { storageType }));
        try {
           for( StorageObject object : regsiteredStoragesForJob) {
               if(object.getStorageId().equals(storageId) && siteId.equals(object.getSiteId())) {
                   return true;
               }
           }
           return false;

        } catch (RetrievalFailedException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(), new Object[] { e.getMessage() });
            return false;
        } 
    }
    
    /**
     * Check data relationship is a valid replication.
     *
     * @param taskContext         Task context
     * @param replicationVolume   Volume relationship
     * @param copyType            Copy type
     * @param copySpec            Copy spec
     * @param serverPartnersMap   Map of server replication partners
     * @param isPartnerMsgMap     Partner Message map to check if have already logged a message for this partner
     * @return Returns the relationship if this is a valid replication, null if it is invalid and therefore needs to be replaced
     * @throws StorageConnectionException
     */
    public StorageCatalogReplication validateReplicationData(TaskContext taskContext, StorageCatalogReplication replicationVolume, String copyType,CopySpec copySpec,boolean rebase, 
    		List<? extends StorageObject> registeredStorages, List<StorageServer> servers, Map<String, StorageReplicaPartner[]> serverPartnersMap, Map<String, String> isPartnerMsgMap) throws StorageConnectionException {
     
        // Delegates with a fresh, empty network cache, so target interfaces are fetched again on
        // every call through this overload.
        Map<String, StorageNetInterface[]> serverNetworkMap = new HashMap<String, StorageNetInterface[]>();
        return validateReplicationData(taskContext, replicationVolume, copyType, copySpec,rebase, registeredStorages, servers, serverPartnersMap, serverNetworkMap, isPartnerMsgMap);
    }

    /**
     * Decides whether an existing catalog replication relationship can be reused, checking in this
     * order. A VSNAP copy to a SITE whose target server is on another site is removed. A requested
     * rebase of a CLOUD or ARCHIVE copy is removed. A target server missing from servers is
     * removed if its storage is no longer registered; otherwise StorageConnectionException is
     * thrown. A missing source server, a missing partner list or a StorageException gives null.
     * The relationship is returned when source and target share a name for cloud or archive
     * copies, or when the target is a replica partner of the source.
     */
    public StorageCatalogReplication validateReplicationData(TaskContext taskContext, StorageCatalogReplication replicationVolume, String copyType,
    		CopySpec copySpec,boolean rebase, List<? extends StorageObject> registeredStorages, List<StorageServer> servers, Map<String, StorageReplicaPartner[]> serverPartnersMap, Map<String, StorageNetInterface[]> serverNetworkMap, Map<String, String> isPartnerMsgMap) throws StorageConnectionException {
        final String STORAGE_CLOUD = "cloud";
        if (replicationVolume == null) {
            return null;
        }
        StorageServer srcStorageServer = getStorageServerById(servers, replicationVolume.getStorageId());
        StorageServer targetStorageServer = getStorageServerById(servers, replicationVolume.getTargetStorageId());
        
        if(targetStorageServer!=null ) {
	        // The site check applies only when the target server was found. The resource id on the
	        // policy is compared with the server's site id case-insensitively.
	        if(copyType.equalsIgnoreCase("VSNAP") && copySpec.getDestinationResourceType().equalsIgnoreCase("SITE")) {
	        	if(!copySpec.getDestinationResourceId().equalsIgnoreCase(targetStorageServer.getSiteId())) {
	        		// Site id onthe policy has changed, remove old relationship 
	                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SITE_CHANGED_TARGET_VOLUME_REMOVING_OLD_RELATIONSHIP_REBASING_VOLUME.toString(),
	                        new Object[] { replicationVolume.getTargetObjectName() });
	        		removeStorageVolumeRelationship(taskContext,  replicationVolume );
	        		return null;
	        	}  	
            }
        }
        // A rebase of a CLOUD or ARCHIVE copy removes the relationship and returns null, so a new
        // one is set up.
        if(rebase && (copyType.equalsIgnoreCase("CLOUD")|| copyType.equalsIgnoreCase("ARCHIVE"))) {
        	LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REBASE_REQUESTED_REMOVING_OLD_RELATIONSHIP_REBASING_VOLUME.toString(),
                    new Object[] { replicationVolume.getName() });
        	removeStorageVolumeRelationship(taskContext,replicationVolume );
        	return null;
        	
        	
        }
        if (targetStorageServer == null) {
        	
            // A target whose storage is still registered but missing from servers is treated as
            // unreachable, and the job gets an error instead of a rebase.
            if (!isStorageRegistered(taskContext, replicationVolume.getTargetStorageId(), copySpec.getDestinationResourceId(), registeredStorages)) {
                // Target vsnap no longer available, remove old relationship and
                // carry out fresh replication
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TARGET_VSNAP_LONGER_AVAILABLE_VOLUME_REMOVING_OLD_RELATIONSHIP_REBASING_VOLUME.toString(),
                        new Object[] { replicationVolume.getName() });
                removeStorageVolumeRelationship(taskContext,replicationVolume );
                return null;
            }
            String targetStorage = String.format("%s (%s)", replicationVolume.getTargetStorageId(), replicationVolume.getName());
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_ACCESS_TARGET_STORAGE_SERVER.toString(),
                    new Object[] { targetStorage });
            throw new StorageConnectionException(messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.UNABLE_ACCESS_TARGET_STORAGE_SERVER, new Object[] { targetStorage }));

        }
       
        try {
        	
            if (srcStorageServer == null) {
                return null;
            }
            StorageReplicaPartner[] partners = serverPartnersMap.get(srcStorageServer.getStorageServerId());
            // getReplicaPartners returns an empty array on failure, so a failed listing passes
            // this null check and ends as not a partner. Null here means the source server id was
            // never put in the map.
            if (partners == null) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                        LogMessages.UNABLE_GET_PARTNERS_SERVER.toString(), new Object[] { srcStorageServer.getName() });
                return null;
            }
            // These copy types are compared in exact lowercase here, unlike the case-insensitive
            // checks above. A cloud or archive copy whose source and target servers share a name
            // is kept without a partner check.
            if(( copyType.equals("cloud") || copyType.equals("archive")) && 
            		srcStorageServer.getName().equals(targetStorageServer.getName())) {
            	
            	return replicationVolume;
            }
            // A target that is not a partner is only logged, and the method falls through to null.
            if (!isPartner(partners, targetStorageServer, serverNetworkMap, isPartnerMsgMap)) {
            	logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SERVER_REPLICATION_SERVER,
                        new Object[] { targetStorageServer.getName() }));
            }else {
            	return replicationVolume;
            }

        } catch (StorageException e) {
        }
        return null;
    }

    private boolean isIP(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            if (ip.endsWith(".")) {
                return false;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Uses the partner address as is when it is a dotted quad and resolves it by DNS otherwise. An
     * unknown host propagates to isPartner.
     */
    protected String getPartnerIP(StorageReplicaPartner partner) throws UnknownHostException {
        String partnerIP;
        if (!isIP(partner.getAddress())) {
            partnerIP = getIPfromDNS(partner.getAddress());
        } else {
            partnerIP = partner.getAddress();
        }
        return partnerIP;
    }

    /**
     * InetAddress.getByName returns a single address, so only that address of a multi-address name
     * takes part in the comparison.
     */
    private String getIPfromDNS(String dns) throws UnknownHostException {
        InetAddress inetHost = InetAddress.getByName(dns);
        return inetHost.getHostAddress();
    }

    /**
     * A server is a partner when some partner address, resolved to an IP, equals one of the
     * server's interface IPs in a case-insensitive string compare. Interfaces come from the cache
     * map and are fetched once per server key. A partner whose name cannot be resolved is skipped,
     * with a warning logged once per partner key as tracked in isPartnerMsgMap; a null message map
     * means no warning at all.
     */
    protected boolean isPartner(StorageReplicaPartner[] partners, StorageServer server,
            Map<String, StorageNetInterface[]> serverNetworkMap, Map<String, String> isPartnerMsgMap) {
        for (StorageReplicaPartner partner : partners) {
            try {
                String partnerIP = getPartnerIP(partner);
                StorageNetInterface[] networks = getServerNetworks(serverNetworkMap, server);
                for (StorageNetInterface netInterface : networks) {
                    if (partnerIP.equalsIgnoreCase(netInterface.getIpAddress())) {
                        return true;
                    }
                }
            } catch (UnknownHostException e) {
                if (isPartnerMsgMap != null && !isPartnerMsgMap.containsKey(partner.getKey())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                            LogMessages.UNABLE_GET_IP_ADDRESS.toString(),
                            new Object[] { (e.getMessage() + ".Make sure partner " + partner.getKey() + "on Vsnap "+server.getHostname()+" is available."), e });
                    isPartnerMsgMap.put(partner.getKey(), LogMessages.UNABLE_GET_IP_ADDRESS.toString());
                }
            }
        }
        return false;
    }
    
    /**
     * Destroy Log Snapshots
     * 
     * @param snapshots
     * @return
     */
    
    public static List<StorageSnapshot> destroyLogLatestSnasphots(Collection<StorageSnapshot> snapshots) {
    	// Destroys only snapshots whose names start with "spp_log". It returns those whose destroy
    	// failed with connection, destroy, pending or locked errors. A clone-present error is
    	// ignored, so that snapshot is neither destroyed nor reported as failed.
    	List<StorageSnapshot> failedSnapshots = new ArrayList<>();
    	logger.info("Destroying Log snapshots");
	   	for (StorageSnapshot snapshot : snapshots) {
	   		
	   		if(snapshot.getName().startsWith("spp_log")) {
	    		
	    	    	try {
	    	    		
	    				logger.info("Destroying Log snapshot name "+snapshot.getName());
	    				snapshot.destroy();
	    	    	} catch (StorageConnectionException | StorageSnapshotDestroyException | StorageSnapshotPendingException
							| StorageSnapshotLockedException e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_DESTROY_SNAPSHOT, new Object[] { snapshot.getName() });
						failedSnapshots.add(snapshot);
			        } catch(StorageSnapshotDeleteClonePresentException  e) {
			        	//Ignore clone present error
			        }
	    		}
	    	}    
	    	return failedSnapshots;
	 }
    
       /**
        * Sets the given values on every base-collection record whose pk is in keys, in one update
        * call. Failures, including a dtoClass without an accessible no-arg constructor, are logged
        * as job errors and not rethrown. The batch loops also call this with an empty key list
        * when the key count is an exact multiple of updateCount.
        */
       private <T extends DTOProviderBase> void  updateBaseCollection(Collection<String> keys, Class<T> dtoClass, DTOCatalogProvider  catalogProvider, Map<String, Object> valueToSet) {


    	try {
			logger.info("Updating base collection "+keys.size());
		  
			String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "IN", keys));

			catalogProvider.update(dtoClass.newInstance(), jsonFilterData, valueToSet,
					FilterCriteria.CollectionCriteria.BASEONLY.name());
			
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_GET_UPDATE_QUERY_MONGO.toString(), new Object[] { dtoClass.getSimpleName(), e });

		}
    	
    }
     
    /**
     * Linear scan with a case-insensitive primary key compare; an empty collection gives false.
     */
    private<T extends DTOProviderBase> boolean existsInList(Collection<T> dtoList, String key) {
     
      boolean exists = false;
      for(DTOProviderBase dto: dtoList) {
        if(dto.getPrimaryKey().equalsIgnoreCase(key)) {
          exists=true;
          break;
        }
      }
      return exists;
    }
    /**
     * Returns the keys that have no record in the given catalog's base collection. The lookup
     * fetches at most updateCount records, which matches the page size of
     * updateDeletedRecoveryObjects, the caller that passes these keys. If the query fails, an
     * empty list is returned, so nothing is reported as deleted.
     */
    private<T extends DTOProviderBase> Collection<String> getDeletedObjects(Collection<String> keys, Class<T> dtoClass, DTOCatalogProvider  catalogProvider) {
        
        Collection<String> keyList = new ArrayList<String>();
 
	   	
	   	try {
		  
			String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "IN", keys));
			List<T> dtoList = catalogProvider.query(dtoClass.newInstance(), jsonFilterData, null, 0, updateCount, FilterCriteria.CollectionCriteria.BASEONLY.name());
			for(String key : keys) {
			  if(!existsInList(dtoList, key))
				keyList.add(key);
		    }
			logger.info("Deleted object size "+keyList.size());
			
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_GET_UPDATE_QUERY_MONGO.toString(), new Object[] { dtoClass.getSimpleName(), e });

		}

    	
    	return keyList;
        
    }
    
	/**
	 * Reads one page (skip, dataCount) of base-collection records and returns their primary keys.
	 * Instantiation errors give an empty list, while query errors propagate.
	 */
	private <T extends DTOProviderBase> Collection<String>  getObjectsKeys(Class<T> dtoClass, DTOCatalogProvider  provider, String filterData, int skip, int dataCount) {

		Collection<String> keyList = new ArrayList<String>();
		try {
			
			List<T> dtoList = provider.query(dtoClass.newInstance(), filterData, null, skip, dataCount,
					FilterCriteria.CollectionCriteria.BASEONLY.name());
			for (DTOProviderBase dto : dtoList) {
		          keyList.add(dto.getPrimaryKey());
			}
		} catch (InstantiationException | IllegalAccessException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.UNABLE_GET_PROTECTED_OBJECTS.toString(), new Object[] { dtoClass.getName() });
		}
		return keyList;
    	
    }
	
	/**
	 * Same page read as getObjectsKeys, but returns the records themselves.
	 */
	private <T extends DTOProviderBase> Collection<T>  getDTOObjects(Class<T> dtoClass, DTOCatalogProvider  provider, String filterData, int skip, int dataCount) {

		Collection<T> objectList = new ArrayList<T>();
		try {
			
			List<T> dtoList = provider.query(dtoClass.newInstance(), filterData, null, skip, dataCount,
					FilterCriteria.CollectionCriteria.BASEONLY.name());
			for (T dto : dtoList) {
		          objectList.add(dto);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.UNABLE_GET_PROTECTED_OBJECTS.toString(), new Object[] { dtoClass.getName() });
		}
		return objectList;
    	
    }
    
    /**
     * Update protected objects
     * 
     * @param dtoClass
     * @param catalog
     */
        public <T extends DTOProviderBase> void updateProtectedHLOObjects(Class<T> dtoClass, String catalog) {
    	
	    	// Pages through every recovery-catalog base record that has a pk and marks each key
	    	// protected and not failed in the named catalog. Example with 250 records and
	    	// updateCount 100: index 0 and index 100 read full pages and advance; then 250 - 200 =
	    	// 50 is at most 100, so the last page is read and the loop stops. The loop is capped
	    	// at 10001 iterations. With zero records, the first pass reads an empty page and
	    	// issues an empty update.
	    	DTOCatalogProvider  recoveryCatalogProvider = catalogFactory.getCatalog("recovery", null)
			.connect(null);
			DTOCatalogProvider  hloCatalogProvider = catalogFactory.getCatalog(catalog, null)
			.connect(null);
	    	
	    	
	    	try {
	    		String filterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "EXISTS", true));
	    	    Long iTotalRecords = recoveryCatalogProvider.getTotalRecords(dtoClass.newInstance(), filterData, null);
	    	    int iterCount = 0;
	    		int iRecordIndex = 0;
	    		int querySize = updateCount;
	    		do{
	    			logger.info("Updating protected objects. Query size "+querySize +". Index "+iRecordIndex +"Total records "+iTotalRecords );
	    		  if((iTotalRecords -iRecordIndex) <= querySize) {
	    			  Collection<String> keyList = getObjectsKeys(dtoClass, recoveryCatalogProvider, filterData, iRecordIndex , querySize);
					  upateHLOProtection(keyList, dtoClass, hloCatalogProvider);
					  break;
	    		  } else
	    		  {
	    			  Collection<String> keyList = getObjectsKeys(dtoClass, recoveryCatalogProvider, filterData, iRecordIndex , querySize);
					    upateHLOProtection(keyList, dtoClass, hloCatalogProvider);
	    		     iRecordIndex = iRecordIndex + querySize;
	    		  }
	    		}while((++iterCount) <=10000);
				
			
			} catch (InstantiationException | IllegalAccessException e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.UNABLE_UPDATE_PROTECTED_OBJECTS.toString(), new Object[] { dtoClass.getName() });
			}
    	
    }
    
    /**
     * Marks the keys protected and not failed, in batches of updateCount. Example with 250 keys
     * and updateCount 100: two updates of 100 fire inside the loop, and the remaining 50 go in the
     * final call.
     */
    public <T extends DTOProviderBase> void upateHLOProtection(Collection<String> keys, Class<T> dtoClass, DTOCatalogProvider  catalogProvider) {
        
        Collection<String> keyList = new ArrayList<String>();
		 
	   	int updateSize = updateCount;
	   	
	   	int iCount = 0;
        Map<String, Object> valueToSet = new HashMap<String, Object>();
        valueToSet.put("isProtected", true);
        valueToSet.put("isFailed", false);
	   	
        for(String key : keys) {
        	
           keyList.add(key);
           iCount++;
           if(iCount>=updateSize) {
        	   iCount =0;
        	   updateBaseCollection(keyList, dtoClass, catalogProvider, valueToSet);
        	   keyList.clear();
           } 
           
        }
   
        updateBaseCollection(keyList, dtoClass, catalogProvider, valueToSet);
        
    }
    
    /**
     * Same batching as upateHLOProtection with the opposite flags: isProtected false and isFailed
     * true.
     */
    public <T extends DTOProviderBase> void upateFailedHLOProtection(Collection<String> keys, Class<T> dtoClass, DTOCatalogProvider  catalogProvider) {


	   	Collection<String> keyList = new ArrayList<String>();
		 
	   	int updateSize = updateCount;
	   	
	   	int iCount = 0;
       Map<String, Object> valueToSet = new HashMap<String, Object>();

       valueToSet.put("isProtected",false);
       valueToSet.put("isFailed",true);
 	   	
       for(String key : keys) {
       	
          keyList.add(key);
          iCount++;
          if(iCount>=updateSize) {
       	   iCount =0;
       	   updateBaseCollection(keyList, dtoClass, catalogProvider, valueToSet);
       	   keyList.clear();
          } 
          
       }
  
       updateBaseCollection(keyList, dtoClass, catalogProvider, valueToSet);
        
        
    }
    /**
     * Same batching, setting inHLO to false. Its caller passes the recovery catalog here, not the
     * named one.
     */
    public <T extends DTOProviderBase> void updateRecoveryDeletedObjects(Collection<String> keys, Class<T> dtoClass, DTOCatalogProvider  catalogProvider) {
        
        Collection<String> keyList = new ArrayList<String>();
		 
	   	int updateSize = updateCount;
	   	
	   	int iCount = 0;
        Map<String, Object> valueToSet = new HashMap<String, Object>();
        valueToSet.put("inHLO", false);
 	   	
        for(String key : keys) {
        	
           keyList.add(key);
           iCount++;
           if(iCount>=updateSize) {
        	   iCount =0;
        	   updateBaseCollection(keyList, dtoClass, catalogProvider, valueToSet);
        	   keyList.clear();
           } 
           
        }
   
        updateBaseCollection(keyList, dtoClass, catalogProvider, valueToSet);
        
    }
    
    /**
     * Pages through recovery-catalog records like updateProtectedHLOObjects. For each page it
     * finds the keys missing from the named catalog and sets inHLO false on those keys in the
     * recovery catalog. Records still present in the named catalog are left as they are; none is
     * set back to true here.
     */
    public <T extends DTOProviderBase> void updateDeletedRecoveryObjects(Class<T> dtoClass, String catalog) {
   
    	Collection<String> protectedObjects = new ArrayList<String>();

	   	DTOCatalogProvider recoveryCatalogProvider = catalogFactory.getCatalog("recovery", null)
		.connect(null);
	   	DTOCatalogProvider hloCatalogProvider = catalogFactory.getCatalog(catalog, null)
		.connect(null);
    	
    	try {
			
			String filterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "EXISTS", true));
			Long iTotalRecords = recoveryCatalogProvider.getTotalRecords(dtoClass.newInstance(), filterData, null);
			int iterCount = 0;
			int iRecordIndex = 0;

			int querySize = updateCount;
			do {
				logger.info("Updating recovery objects. Query size " + querySize + ". Index " + iRecordIndex
						+ ". Total records " + iTotalRecords);
				if ((iTotalRecords - iRecordIndex) <= querySize) {
					Collection<String> keyList = getObjectsKeys(dtoClass, recoveryCatalogProvider, filterData, iRecordIndex,
							querySize);
					 protectedObjects = getDeletedObjects(keyList, dtoClass,hloCatalogProvider);
					updateRecoveryDeletedObjects(protectedObjects, dtoClass, recoveryCatalogProvider);
					break;
				} else {
					Collection<String> keyList = getObjectsKeys(dtoClass, recoveryCatalogProvider, filterData, iRecordIndex,
							querySize);
					 protectedObjects = getDeletedObjects(keyList, dtoClass, hloCatalogProvider);
					updateRecoveryDeletedObjects(protectedObjects, dtoClass, recoveryCatalogProvider);
					iRecordIndex = iRecordIndex + querySize;
				}
			} while ((++iterCount) <= 10000);

		} catch (InstantiationException | IllegalAccessException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.UNABLE_GET_PROTECTED_RECOVERY_OBJECTS.toString(), new Object[] { dtoClass.getName() });
		}

    	

        
    }

   /**
    * Condenses a stack trace to a method name. It takes the first trace line containing either of
    * two package markers, strips two package prefixes, cuts at the first "(" and keeps what
    * follows the last dot. Example: a frame "at <prefix>a.B.run(B.java:10)" becomes "run", giving
    * "Unable to determine value in the method : run". With no marked line the method name is
    * empty. Any failure inside returns a fixed fallback message.
    */
   private String getSPPError(Exception e) {
		try {
			Writer stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			String[] lines = stack.toString().split("\n");
			if (lines == null || lines.length == 0) {
				logger.info("NO stack trace found" + e);
				return null;
			}
			String sppLine = "";
			for (String line : lines) {
				if (line.contains("melrotra")) {
					sppLine = line;
					break;
				} else if (line.contains("catalogic")) {
					sppLine = line;
					break;
				}
			}
			logger.info(stack.toString());
			String strippedMessage = "";
			strippedMessage = sppLine.replace("com.melrotra.dp.xsb.", "...");
			strippedMessage = strippedMessage.replace("com.melrotra.dp.", "...");
			int lineNbr = strippedMessage.indexOf("(");
			// The text is trimmed to the method name only when "(" is past index 0; a marked line
			// without one is used whole after the prefix replacement.
			if (lineNbr > 0) {
				strippedMessage = strippedMessage.substring(0, strippedMessage.indexOf("("));
				int lastIndex = strippedMessage.lastIndexOf(".");
				int length = strippedMessage.length();
				if (length > lastIndex) {
					strippedMessage = strippedMessage.substring(lastIndex + 1);
				}
			}
			StringBuffer eMsg = new StringBuffer();
			eMsg.append("Unable to determine value in the method : ");
			eMsg.append(strippedMessage);
			return eMsg.toString();
		} catch (Exception e1) {
			logger.info(LogUtil.getMessage(null, LogMessages.ERROR_RETRIEVEING_EXCEPTION,
					new Object[] { e1.getMessage() }));
			return "Unrecoverable error encountered";
		}
	}

	/**
	 * Logs a job error whose text names the copy type, server and volume when given, then the
	 * cause. A NullPointerException contributes only the condensed method name from getSPPError.
	 * Any other exception has its full stack logged at info level and its message appended.
	 * printStackTrace only adds one more info line with the message and exception; the final job
	 * log call takes msg and params in both cases.
	 */
	public void printErrorDetails(Enum msg, String copyType, String serverName, String volumeName, Exception e,
			Boolean printStackTrace, Object... params) {

		StringBuffer message = new StringBuffer(" Error occurred.");
		if (copyType != null)
			message.append("Copy Type " + copyType);
		if (serverName != null)
			message.append(" Server " + serverName + ".");
		if (volumeName != null)
			message.append(" Volume " + volumeName + ".");

		if (e instanceof NullPointerException) {
			String errorMsg = getSPPError(e);
			if(errorMsg!=null) {
			message.append(errorMsg);
		}

		}  else {
			Writer stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			logger.info(stack.toString());
			if (e.getMessage() != null)
				message.append(e.getMessage());
		}
		if (printStackTrace)
			logger.info(message.toString() + "reason " + e);

		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, message.toString(), msg.toString(), params);
	}
	
	/**
     * Get SLA partner type from sub policy type
     * 
     * @param swfInfo
     * @return
     */
    public String getSLAPartnerType(SWFPolicyInfo swfInfo) {
    	// Precedence is cloud offload, then archive offload, then common storage replication
    	// ("vsnap"); none of these gives null.
    	if (swfInfo.isSppOffloadBackup()) {
          return "cloud";
        } else if (swfInfo.isSppArchiveOffloadBackup()) {
          return "archive";
        } else if (swfInfo.isCommonStorageReplicationBackup()) {
          return "vsnap";
        }else {
        
          return null;
        }
    }
    
    /**
     * Get bucket/arcive bucket name from partner type
     * 
     * @param provider
     * @param partnerType
     * @return
     */
    public String getBucketName(CloudProvider provider, String partnerType) {

        // Case-insensitive: "cloud" reads the bucket and "archive" reads the archive bucket. Any
        // other type gives null, which checkUpdateBucket treats like a missing bucket.
        if (partnerType.equalsIgnoreCase("cloud")) {
          
          return provider.getProperties().getBucket();
        } else if (partnerType.equalsIgnoreCase("archive")) {
          return provider.getProperties().getArchiveBucket();
        } else {
          return null;
        }
        
      } 
    
    /**
     * Get lastest stotage catalog partner record for given cloud provider
     * 
     * @param protectionCatalogProvider
     * @param jobId
     * @param partnerType
     * @return
     */
    public  StorageCatalogPartner getLastestStorageCatalogPartner(ProtectionCatalogProviderContext  protectionCatalogProvider,
     String jobId, String partnerType) {
        
        // Returns the job's newest catalog partner record of this type from the version
        // collection, or null when there is none.
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        ApiFilterUtils.addFilterSpec(filterSpecs, "partnerType", "=", partnerType);
        
        List<Object> sortList = new ArrayList<Object>();
        Map<String, Object> sort = new HashMap<String, Object>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);
        
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<StorageCatalogPartner> dbs = protectionCatalogProvider.query(new StorageCatalogPartner(), filterString, 
            sortList.toString(), 0, 1,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (dbs != null && dbs.size() > 0) {
            return dbs.get(0);
        }
        
        return null;
    }
    
    
    /**
     * 
     * Get lastest replication recoord for a give repliication code
     * 
     * @param protectionCatalogProvider
     * @param jobId
     * @param sourceStorageId
     * @param sourceStorageServerId
     * @param sourceObjectId
     * @param replicationType
     * @return
     */
    public  StorageCatalogReplication getLastestStorageCatalogReplication(ProtectionCatalogProviderContext  protectionCatalogProvider,
     String jobId, String sourceStorageId, String sourceStorageServerId, String sourceObjectId, String replicationType) {
        
        // Returns the job's newest volume replication record matching the source storage, server,
        // object and replication type, read from the version collection, or null.
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "volume");
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStorageId", "=", sourceStorageId);       
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStoragerServerId", "=", sourceStorageServerId); 
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceObjectId", "=", sourceObjectId); 
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationType", "=", replicationType);
        
        List<Object> sortList = new ArrayList<Object>();
        Map<String, Object> sort = new HashMap<String, Object>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);
        
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<StorageCatalogReplication> dbs = protectionCatalogProvider.query(new StorageCatalogReplication(), filterString, 
            sortList.toString(), 0, 1,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (dbs != null && dbs.size() > 0) {
            return dbs.get(0);
        }
        
        return null;
    }

  /**
   * Counts one named resource into the job's statistics. For each entry whose resource type
   * matches, the name is added and one of failed, success or skipped is incremented, checked in
   * that order. The updated list is then written to the execution result, the task status and the
   * job session context.
   */
  public void setJobStatsForTheProtectionPolicy(TaskStatusUpdater statusUpdater,JobStatsParam jobStatsParam){

    JobsessionContext jobSessionContext = statusUpdater.getTaskContext().getJobsessionContext();  
    ExecutionResult results = statusUpdater.getExecutionResult(); 
    Map<String, Object> properties = results.getProperties();
    Object statsObj = properties.get("statistics");
    List<com.melrotra.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics> statistics = null;
    // With no statistics in the result a new empty list is used. No entry matches in it, so
    // nothing is counted, but the empty list is still written back.
    if(statsObj!=null){
       statistics = (List<JobSessionResourceStatistics>)statsObj;
    } else {
      statistics = new ArrayList<JobSessionResourceStatistics>();
    }
    Map<String, Object> tmp = new HashMap<>();
    tmp.put("statistics", statistics);
     
    Iterator<JobSessionResourceStatistics> it = statistics.iterator();
    while(it.hasNext()){
      JobSessionResourceStatistics jobSessionResourceStats = it.next();
      if(jobSessionResourceStats.getResourceType()!=null && jobSessionResourceStats.getResourceType().equals(jobStatsParam.getResourceType())){
        List<String> names = jobSessionResourceStats.getNames();
        // A name already recorded returns at once, so no counter changes and nothing is written
        // back, including for entries not yet visited.
        if (names.contains(jobStatsParam.getNames())) {
           logger.info("VM is already part of job resullt stats");
           return;
        } else {
          jobSessionResourceStats.getNames().add(jobStatsParam.getNames());
        }

        if(jobStatsParam.isFailed() ) {
           jobSessionResourceStats.setFailed(jobSessionResourceStats.getFailed()+1);
          
        } else if (jobStatsParam.isSuccess() ){
          
           jobSessionResourceStats.setSuccess(jobSessionResourceStats.getSuccess()+1);
  
        }
        else if (jobStatsParam.isSkipped()) {
          
           jobSessionResourceStats.setSkipped(jobSessionResourceStats.getSkipped()+1);
            
        
        }
      }
    }


    properties.put("statistics", statistics);
    statusUpdater.setStatus("statistics",statistics);
    results.setProperties(properties);
    jobSessionContext.update(results);
    logger.info("job Context/ value of session context is "+jobSessionContext.getProperties().get("JOB_STATISTICS"));
    
  }

  public  JobSessionStatsUpdater getJobSessionStatsUpdater(TaskStatusUpdater statusUpdater) {
    return jobSessionStatsUpdaterFactory.getJobSessionStatsUpdater(statusUpdater);
  }

  /**
   * Sets the total on every statistics entry of the matching resource type. With no entries at all
   * it creates one vm entry holding the given total, failed set to failedVMsNotExist, and zero
   * success and skipped. failedVMsNotExist is ignored when entries exist. The list is saved to the
   * result, the job session context and the task status.
   */
  public void setTotalResourceJobStatForTheProtectionPolicy(TaskStatusUpdater statusUpdater,JobStatsParam jobStatsParam, int failedVMsNotExist){

    JobsessionContext jobSessionContext = statusUpdater.getTaskContext().getJobsessionContext();  
    ExecutionResult results = statusUpdater.getExecutionResult(); 
    Map<String, Object> properties = results.getProperties();
    Object statsObj = properties.get("statistics");
    List<com.melrotra.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics> statistics = null;
    if(statsObj!=null){
       statistics = (List<JobSessionResourceStatistics>)statsObj;
    } else {
      statistics = new ArrayList<JobSessionResourceStatistics>();
    }
    Map<String, Object> tmp = new HashMap<>();
    // statistics is never null at this point; the size check alone chooses between updating and
    // creating.
    if (statistics != null && statistics.size() > 0) {

    Iterator<JobSessionResourceStatistics> it = statistics.iterator();
    while(it.hasNext()){
      JobSessionResourceStatistics jobSessionResourceStats = it.next();
      if(jobSessionResourceStats.getResourceType()!=null && jobSessionResourceStats.getResourceType().equals(jobStatsParam.getResourceType())){
      
          jobSessionResourceStats.setTotal(jobStatsParam.getTotal());
      } 
    }
    } else {
      statistics = new ArrayList<JobSessionResourceStatistics>();
      JobSessionResourceStatistics totalStats = new JobSessionResourceStatistics();
      totalStats.setResourceType(JobSessionResourceStatistics.ResourceType.vm);
      totalStats.setNames(new ArrayList<String>());
      totalStats.setFailed(failedVMsNotExist);

      totalStats.setSkipped(0);

      totalStats.setSuccess(0);

      totalStats.setTotal(jobStatsParam.getTotal());
      statistics.add(totalStats);

    }
    properties.put("statistics", statistics);
    results.setProperties(properties);
    jobSessionContext.update(results);

    statusUpdater.setStatus("statistics",statistics);
    logger.info("job Context/ value of session context is "+jobSessionContext.getProperties().get("statistics"));
    
  }
  
    /**
     * Live diff looked up by ids. A null volume, storage or target id gives an empty list. Each id
     * serves as both the storage id and the server id of its controller, and getStorageServer maps
     * type "cloud" to "vsnap" servers and throws when a server is missing.
     */
    public List<StorageCatalogSnapshot> getSnapshotDiffToReplicate(String volumeId, String storageId, String targetStorageId, 
    String storageType, TaskContext taskContext) {
    	if(volumeId==null || storageId==null || targetStorageId==null ) {
            logger.info("Invalid replication params "+volumeId +" : "+storageId +" : "+targetStorageId +" : "+storageType);
	         return Collections.emptyList();
        }
        StorageControllerInfo srcController = new StorageControllerInfo(storageId, storageId,
                       storageType);
    
        StorageControllerInfo targetController = new StorageControllerInfo(targetStorageId, targetStorageId,
                       storageType);
    	
        StorageServer server = getStorageServer(taskContext, srcController);
        StorageServer targetServer = getStorageServer(taskContext, targetController);	
    	StorageVolume volume = server.getVolume(volumeId, null);
    			
    	return getSnapshotDiffToReplicate(server, targetServer, volume);
    	
    }
    
  
  

    /**
     * Catalog-only diff for one volume. Source snapshots are this job's VMCOPY or BACKUP catalog
     * entries for the volume on its storage. Target snapshots are REPLICATION entries on the
     * target storage whose primary volume key is the volume id. Each list is newest first and
     * capped at 200*1024 = 204800 records. No source entries gives an empty list, and no target
     * entries gives all source entries.
     */
    public List<StorageCatalogSnapshot> getSnapshotDiffToReplicateFromCatalog(StorageServer server, StorageServer targetServer, StorageVolume volume,
     TaskContext taskContext, ProtectionCatalogProviderContext protectionCatalogProvider) {

    	List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        List<String> backupSubPolicyTypes = new ArrayList<String>();
        backupSubPolicyTypes.add("VMCOPY");
        backupSubPolicyTypes.add("BACKUP");
    	filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());
        ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "IN", backupSubPolicyTypes);
        ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", volume.getId());
        ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", volume.getStorageId());
    	List<Object> sortList = new ArrayList<Object>();
        Map<String, Object> sort = new HashMap<String, Object>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);
    	String filterString = ApiFilterUtils.getFilterString(filterSpecs);

    	List<StorageCatalogSnapshot> sourceCatalogSnapshots = protectionCatalogProvider.query(new StorageCatalogSnapshot(), filterString, 
        sortList.toString(), 0, 200*1024,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
    	 if(sourceCatalogSnapshots==null || sourceCatalogSnapshots.size()==0) {
    		 return Collections.emptyList();
    	 }
    	 
    	 List<ApiFilterUtils.FilterSpec> filterSpecsRep = null;
         List<String> replicationSubPolicyTypes = new ArrayList<String>();
         replicationSubPolicyTypes.add("REPLICATION");

         filterSpecsRep = ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());
         ApiFilterUtils.addFilterSpec(filterSpecsRep, "protectionInfo.subPolicyType", "IN", replicationSubPolicyTypes);
         ApiFilterUtils.addFilterSpec(filterSpecsRep, "protectionInfo.primaryVolumeInfo.primaryKey", "=", volume.getId());
         ApiFilterUtils.addFilterSpec(filterSpecsRep, "storageId", "=", targetServer.getStorageId());

         String filterStringRep = ApiFilterUtils.getFilterString(filterSpecsRep);

         List<StorageCatalogSnapshot> targetRepCatalogSnapshots = protectionCatalogProvider.query(new StorageCatalogSnapshot(), filterStringRep, 
            sortList.toString(), 0, 200*1024,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
         if(targetRepCatalogSnapshots == null || targetRepCatalogSnapshots.isEmpty()) {
            return sourceCatalogSnapshots;
         }
         // When the newest source and newest target versions match, the volume counts as up to
         // date and nothing is returned, even if older source versions are absent on the target.
         // Otherwise the result is every source snapshot whose version id is not on the target;
         // e.g. source v3, v2, v1 against target v2, v1 gives v3.
         if(sourceCatalogSnapshots.get(0).getSnapshotVersionId().equalsIgnoreCase(targetRepCatalogSnapshots.get(0).getSnapshotVersionId())) {
             return Collections.emptyList();
         }
         Set<String> targetRepCatalogSnapKeys = targetRepCatalogSnapshots.stream()
         .filter(t -> t!=null)
         .map(t -> t.getSnapshotVersionId())
         .collect(Collectors.toSet());
        List<StorageCatalogSnapshot> sourceSnapshotsToReplicate = sourceCatalogSnapshots.stream()
         .filter( s -> s!= null)
         .filter (s -> !targetRepCatalogSnapKeys.contains(s.getSnapshotVersionId()))
         .collect(Collectors.toList());
         return sourceSnapshotsToReplicate;
  


    }

    /**
     * Asks the source volume which snapshots still need sending to the target server. It then
     * re-reads each one from the source server by id and converts it to catalog form, keeping the
     * storage's order. Any null argument gives an empty list.
     */
    public List<StorageCatalogSnapshot> getSnapshotDiffToReplicate(StorageServer server, StorageServer targetServer, StorageVolume volume) {
    	if(server==null || targetServer==null || volume==null ) {
    		logger.info("Invalid replication params");
	         return Collections.emptyList();
    	}
    	List<StorageSnapshot> storageSnapshots = volume.getSnapshotsToReplicate(targetServer,null);
    	
    	List<StorageCatalogSnapshot> catalogSnapshots = new ArrayList<StorageCatalogSnapshot>();
    	
    	for(StorageSnapshot storageSnap :  storageSnapshots) {
    		StorageSnapshot snapshot = server.getSnapshot(storageSnap.getId(), null);
    		StorageCatalogSnapshot catalogSnapshot = ObjectMappingUtil.convert(snapshot.getCatalogObject(), StorageCatalogSnapshot.class);
    		catalogSnapshots.add(catalogSnapshot);
    	}
    	return catalogSnapshots;
    			
    	
    }
    
  /**
   * Picks the session id used as the lower bound for replication. Replicate-all with a non-null
   * job id returns 0. Otherwise type "REPLICATION" is looked up as "vsnap", and the job's newest
   * replication catalog record gives the last session, or 0 if there is none. Session ids are
   * compared with the clock in milliseconds.
   */
  public Long getReplicationFilterSessionId(String jobId, String replicationType, ProtectionCatalogProviderContext  protectionCatalogProvider, boolean replicateLast45dD, boolean replicatAllPrefernce) {


    
    List<ApiFilterUtils.FilterSpec> filterSpecs = null;

    String partnerType = replicationType;
    if(jobId!=null && replicatAllPrefernce ) {
      logger.info("Replicate All true");
      return 0L;
    }
    logger.info("Replication type ::: "+replicationType);
    if("REPLICATION".equalsIgnoreCase(replicationType) ) {
      partnerType="vsnap";
    }
    filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationType", "=", partnerType);
    List<Object> sortList = new ArrayList<Object>();
    Map<String, Object> sort = new HashMap<String, Object>();
    sort.put("property", "\"sessionId\"");
    sort.put("direction", "\"DESC\"");
    sortList.add(sort);

    String filterString = ApiFilterUtils.getFilterString(filterSpecs);

    List<StorageCatalogReplication> dbs = protectionCatalogProvider.query(new StorageCatalogReplication(), 
    filterString, sortList.toString(), 0, 1,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
    Long lastRepSession = null;
    // 45 days is 45*24*60*60*1000 = 3,888,000,000 ms. One more millisecond is subtracted, so the
    // cutoff is now minus 3,888,000,001 ms. The long literal keeps the product from overflowing
    // int.
    Long timeBeforeLast45 = System.currentTimeMillis()-(45L*24*60*60*1000+1);
    if(dbs!=null && dbs.size()>0) {
         lastRepSession = dbs.get(0).getSessionId(); 
    } else {
      lastRepSession=0L;
    }
   logger.info("last rep ::: "+lastRepSession+" timeBeforeLast45 ::: "+timeBeforeLast45);
    // With the 45-day option, a last session older than the cutoff, including 0 for none, returns
    // 0, and a newer one returns the cutoff itself rather than the session id. Without the option
    // the last session id is returned as is.
    if(replicateLast45dD) {
      if(lastRepSession == null ) {
        return 0L;
      }
      if(lastRepSession < timeBeforeLast45 ) {
        return 0L;
      }

      return timeBeforeLast45;
    }    
   
    return lastRepSession;
  }

  /**
   * Returns the job's catalog versions of one hypervisor volume, newest first and at most 4096.
   * Only those with a session id strictly greater than sessionId are kept, so equal sessions are
   * excluded.
   */
  public List<HypervisorVolumeDTO> getHypervisorVolumesAfterLastSession(String hypervisorVolumePk, Long sessionId, TaskContext taskContext,  
    ProtectionCatalogProviderContext  protectionCatalogProvider) {
    List<ApiFilterUtils.FilterSpec> filterSpecs = null;
    filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", hypervisorVolumePk);
    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    List<Object> sortList = new ArrayList<Object>();
    Map<String, Object> sort = new HashMap<String, Object>();
    sort.put("property", "\"sessionId\"");
    sort.put("direction", "\"DESC\"");
    sortList.add(sort);
    List<HypervisorVolumeDTO> volumes = protectionCatalogProvider.query(new HypervisorVolumeDTO(), filterString, 
          sortList.toString(), 0, 4*1024,FilterCriteria.CollectionCriteria.VERSIONONLY.name());

   List<HypervisorVolumeDTO> filteredVols = volumes.stream()
   .filter(v -> v !=null)
   .filter(v -> v.getSessionId() > sessionId )
   .collect(Collectors.toList());
   return filteredVols;
  }

  
  /**
   * Get all storage servers for given type
   * 
   * @param storageType
   * @param taskContext
   * @return
   */
  public List<StorageServer> getAllStorageServersForType(String storageType, TaskContext taskContext){
    // Lists servers of one storage type under a fresh session that is closed in finally. A null or
    // empty result is only logged. A RetrievalFailedException is logged and gives null.
    List<StorageServer> servers = null;
    UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
    StorageSession session = storageSessionFactory.getStorageSession(userContext);
    try {
        servers = session.getServersByStorageType(storageType);
        if(servers!=null && !servers.isEmpty()) {
          return servers;
        } else {
          logger.info("No Storage Server found ");
          return servers;
        }

        
    } catch (RetrievalFailedException e) {
      logger.info("Unable to get storage server type "+storageType +"reason "+e);
      return servers;
    }
    finally {
        session.close();
    }

  }
  
  
  /**
   * Get all storage servers for given types
   * 
   * @param storageTypes
   * @param taskContext
   * @return
   */
  public List<StorageServer> getAllStorageServersForTypes(List<String> storageTypes, TaskContext taskContext){
    // Collects the available servers of every storage whose type is in storageTypes into one list.
    // On success the list is never null but may be empty. A RetrievalFailedException gives null.
    // The session is closed in finally.
    List<StorageServer> servers = null;
    UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
    StorageSession session = storageSessionFactory.getStorageSession(userContext);
    try {
        List<com.melrotra.dp.xsb.serviceprovider.common.storage.Storage> storages = session.getStorages(new StorageTypesFilter(storageTypes));
        List<StorageServer> collectServers = new LinkedList<>();
        storages.stream().forEach(storage -> collectServers.addAll(storage.getAvailableStorageServers()));
        servers = collectServers;
        if(servers!=null && !servers.isEmpty()) {
          return servers;
        } else {
          logger.info("No Storage Server found ");
          return servers;
        }

        
    } catch (RetrievalFailedException e) {
      logger.info("Unable to get storage server type "+storageTypes +"reason "+e);
      return servers;
    }
    finally {
        session.close();
    }

  }

  /**
   * Matches on storage id, not storage server id, case-insensitively, and returns the first hit. A
   * null list or id gives null.
   */
  public StorageServer getStorageServerById(List<StorageServer> storageServers, String storageId) {

    if(storageServers==null || storageId==null) {
      return null;
    }
    for(StorageServer server: storageServers) {
      if(server.getStorageId()!=null && server.getStorageId().equalsIgnoreCase(storageId)) {
       return server;
      }
    }
    return null;
  }

  /**
   * Maps each non-null server's storage server id to its replica partners, which is an empty array
   * when listing fails. Two servers with the same id make Collectors.toMap throw
   * IllegalStateException.
   */
  public Map<String, StorageReplicaPartner[]> getServerPartnersMap( List<StorageServer> servers ) {

    Map<String, StorageReplicaPartner[]> serverPartnersMap = servers.stream()
    .filter(s -> s!=null)
    .collect(Collectors.toMap(s -> s.getStorageServerId(), s -> getReplicaPartners(s)));
    return serverPartnersMap;

  }

  /**
   * Listing failures are logged with the stack and turned into an empty array, so one bad server
   * does not stop getServerPartnersMap.
   */
  public static StorageReplicaPartner[] getReplicaPartners(StorageServer server) {
    try {
        return server.getReplicaPartners(null);
    } catch (Exception e) {
        logger.info("Failed to get partners for: " + server.getName(),e);
    }
    return new StorageReplicaPartner[0];
}

  /**
   * Get hypervisor volumes of the job, latest session first
   * 
   * @param taskContext
   * @param protectionCatalogProvider
   * @return
   */
  public List<HypervisorVolumeDTO> getHypervisorVolumesLatestFirst(TaskContext taskContext,  ProtectionCatalogProviderContext  protectionCatalogProvider) {
    
    // Returns up to 4096 hypervisor volume versions of the job, newest session first.
    List<ApiFilterUtils.FilterSpec> filterSpecs = null;
    
    filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());
   
    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    List<Object> sortList = new ArrayList<Object>();
    Map<String, Object> sort = new HashMap<String, Object>();
    sort.put("property", "\"sessionId\"");
    sort.put("direction", "\"DESC\"");
    sortList.add(sort);

    List<HypervisorVolumeDTO> volumes = protectionCatalogProvider.query(new HypervisorVolumeDTO(), filterString, 
           sortList.toString(), 0, 4*1024,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
    return volumes;
  
        
  
    
  }
  
  /**
   * Get hypervisor volume from recovery catalog 
   * 
   * @param hypervisorVolumePk
   * @param taskContext
   * @param protectionCatalogProvider
   * @return
   */
  public HypervisorVolumeDTO getHypervisorVolumeFromRecoveryCatalog(String hypervisorVolumePk, TaskContext taskContext,  
  ProtectionCatalogProviderContext  protectionCatalogProvider) {
    // Returns the newest catalog version of one hypervisor volume in the job, or null.
    List<ApiFilterUtils.FilterSpec> filterSpecs = null;
    filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", hypervisorVolumePk);
    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    List<Object> sortList = new ArrayList<Object>();
    Map<String, Object> sort = new HashMap<String, Object>();
    sort.put("property", "\"sessionId\"");
    sort.put("direction", "\"DESC\"");
    sortList.add(sort);
    List<HypervisorVolumeDTO> volumes = protectionCatalogProvider.query(new HypervisorVolumeDTO(), filterString, 
         sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
   if(volumes!=null && !volumes.isEmpty()){
    return volumes.get(0);
   }
   return null;
  }
  
  

  /**
   * Get the custom properties file. A file under repository/usr takes precedence over the one bundled on the classpath.
   * 
   * @return File with the custom properties, or null if none is found
   */
	private File getCustomPropertiesFile() {

		// deployed files will shadow local defaults
		String packageName = this.getClass().getPackage().getName();
		// The relative path resolves against the process working directory; e.g. package a.b gives
		// repository/usr/a.b.customProperties.json.
		String SOURCE_TEMPLATE_JSON_PATH = "repository/usr/" + packageName + ".customProperties.json";
		String filepath = SOURCE_TEMPLATE_JSON_PATH;
		File f = new File(filepath);
		if (f.exists()) {
			logger.info("Using custom properties file {}", filepath);
			return f;
		}

		logger.info("Using jar custom properties file");
		ClassLoader classLoader = this.getClass().getClassLoader();
		// Falls back to a classpath resource, using its URL path as a file path. That path exists
		// only when the resource is a plain file on disk; a resource inside a jar does not pass
		// the exists check, and null is returned.
		URL resUrl = classLoader.getResource("customProperties.json");
		if (resUrl == null) {
			return null;
		}

		File classFile = new File(resUrl.getPath());
		if (classFile.exists()) {
			logger.debug("Using custom properties file {}", filepath);
			return classFile;
		}

		logger.debug("No suitable properties file found");
		return null;

	}
    /**
     * Reads a boolean flag from the custom properties file. A missing file, a missing key and any
     * read error all give false, the first two through the catch. booleanValue is true only for a
     * JSON boolean true, so the string "true" counts as false here, unlike in
     * isCustomBooleanPropertyEnabled.
     */
    public boolean getBooleanCustomProperties(String name) {
		 ObjectMapper mapper = new ObjectMapper();

	    try {
	    	File classFile = getCustomPropertiesFile();
	    	
	        JsonNode request = null;
	        if (!classFile.exists()) {
	            return false;
	        }
	        request = mapper.readValue(classFile, JsonNode.class);
	        

	        if (request == null) {
	            return false;
	        }

	        return request.get(name).booleanValue();
	    } catch (Exception e) {
	        logger.info("Error deserializing {}", e.getMessage());
	    }
	   return false;
  }
  /**
   * Returns the server's interfaces from the cache, fetching and storing them on first use per
   * server key. A failed fetch is cached as an empty array, so it is not retried while the map is
   * in use. A null server or map gives an empty array that is not cached.
   */
  public StorageNetInterface[] getServerNetworks(Map<String, StorageNetInterface[]> map, StorageServer server) {
    if (server != null && map != null) {
        String serverKey = server.getKey();
        StorageNetInterface[] networks = map.get(serverKey);
        if (networks != null) {
            return networks;
        } else {
            try {
                networks = server.getNetInterfaces();
            } catch (Exception e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMINE_INTERFACES.toString(),
                        new Object[] { e.getMessage() });
                networks = new StorageNetInterface[0];
            }
            map.put(serverKey, networks);
            return networks;
        }
    }
    return new StorageNetInterface[0];
}


    /**
     * Same caching for storage pools. StoragePoolGetException and StorageConnectionException are
     * caught, and a failure or null result is cached as an empty array.
     */
    public StoragePool[] getStoragePools(Map<String, StoragePool[]> map, StorageServer server) {

        if (server != null && map != null) {

            String serverKey = server.getKey();
            StoragePool[] storagePools = map.get(serverKey);
            if (storagePools != null) {
                return storagePools;
            } else {
                try {
                    storagePools = server.getStoragePools();
                } catch (StoragePoolGetException | StorageConnectionException e) {
                     LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGEPOOLS,
                        new Object[] { server.getName() });
                }
                if (storagePools == null) {
                    storagePools = new StoragePool[0];
                }
                map.put(serverKey, storagePools);
                return storagePools;
            }
        }
        return new StoragePool[0];

    }

    /**
     * List replica partners
     *
     * @param map Map of partners
     * @param server Server to list partners for
     * @return Returns list of server replica partners
     */
    public StorageReplicaPartner[] listReplicaPartners(Map<String, StorageReplicaPartner[]> map, StorageServer server) {
      
        // Same caching for replica partners, keyed by the server's key, whereas
        // getServerPartnersMap keys by storage server id. A null or failed listing is logged as a
        // job error and cached as an empty array.
        if (server != null && map != null) {
            String serverKey = server.getKey();
            StorageReplicaPartner[] partners = map.get(serverKey);
            if (partners != null) {
                return partners;
            } else {
                try {
                    partners = server.getReplicaPartners(null);
          
                    if (partners == null) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                               LogMessages.UNABLE_GET_PARTNERS_SERVER, new Object[] { server.getName() });
                    }
                } catch (StorageException e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                            LogMessages.STORAGE_EXCEPTION, new Object[] { e.getMessage() });
                }
                if (partners == null) {
                    partners = new StorageReplicaPartner[0];
               
                }
                map.put(serverKey,  partners);
                return partners;
            }
        }
        return new StorageReplicaPartner[0];
      
       
    }
  
  /**
   * Joins the strings with " ," and removes the trailing pair. Example: {"a","b"} builds "a ,b ,"
   * and returns "a ,b", in the set's iteration order. An empty set gives null.
   */
  public String messageFormat(Set<String> msgStrSet) {
	
	  if(msgStrSet.size()>0) {
		 
		  
		  StringBuilder strBuilder = new StringBuilder();
		  msgStrSet.stream().forEach( s -> {strBuilder.append(s); strBuilder.append(" ,"); });
		  return strBuilder.substring(0,strBuilder.length() -2);
	  }
	return null;
  }
  
  /**
   * Creates the shared recovery context if needed, bound to jobContext when this is the first use,
   * and prints SLA profile differences from it.
   */
  public void printAssociationDiff(JobsessionContext jobContext) {
    
    createRecoveryCatalogProvider(jobContext);
    assosicationDiffUtils.printSLAProfileDiffs(recoveryCatalogProviderContext);
  }

  	/**
  	 * These flags read the custom properties file on every call, so a changed file is seen by the
  	 * next call.
  	 */
  	public boolean isApplyExclusionEnabled() {
		return isCustomBooleanPropertyEnabled(APPLY_EXCLUSIONS_FOR_REPLICATION);
	}

	public boolean isApplySLaSelectionsEnabled() {
		return isCustomBooleanPropertyEnabled(APPLY_SLA_SELECTIONS_FOR_REPLICATION);
	}

	public boolean isCatalogBasedReplicationResolveFilterEnabled() {
		return isCustomBooleanPropertyEnabled(APPLY_CATALOG_BASED_REPLICATION_RESOLVE_FILTER);
	}

	public boolean isFileCatalogThreadControlEnabled() {
		return isCustomBooleanPropertyEnabled(ENABLE_FILE_CATALOG_THREAD_CONTROL);
	}

	 /**
	  * A null property, a missing file, key or value, and any read error all give false. asBoolean
	  * is lenient: a JSON true, the text "true" and a non-zero number all count as true.
	  */
	 public boolean isCustomBooleanPropertyEnabled(String property) {
		 
		 if(property ==null) {
			 return false;
		 }
		 ObjectMapper mapper = new ObjectMapper();

	    try {
	    	File classFile = getCustomPropertiesFile();
	    	
	        JsonNode request = null;
	        if (!classFile.exists()) {
	            return false;
	        }
	        request = mapper.readValue(classFile, JsonNode.class);
	        

	        if (request == null) {
	            return false;
	        }

	        JsonNode value = request.get(property);
	        if (value == null) {
	        	return false;
	        }

	        return value.asBoolean();
	    } catch (Exception e) {
	        logger.info(property+"- Error deserializing {}", e.getMessage());
	    }
	    return false;
	  }
	 
	 /**
	  * Pages through RecoveryPointError records in the recovery catalog like the other bulk scans.
	  * For each page it collects the error keys and loads all dtoClass records with those keys
	  * from the recovery catalog. It drops keys whose error is older than a protected record of
	  * the same key, then marks the remaining keys failed and not protected in the named catalog.
	  * The record count is taken for RecoveryPointError, not for dtoClass.
	  */
	 public <T extends DTOProviderBase> void updateFailedHLOObjects(Class<T> dtoClass, String catalog) {
	    	
	    	DTOCatalogProvider  recoveryCatalogProvider = catalogFactory.getCatalog("recovery", null).connect(null);
	    	DTOCatalogProvider  hloCatalogProvider = catalogFactory.getCatalog(catalog, null).connect(null);
	    	
	    	
	    	try {
	    		String filterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "EXISTS", true));
	    	    Long iTotalRecords = recoveryCatalogProvider.getTotalRecords(RecoveryPointError.class.newInstance(), filterData, null);
	    	    int iterCount = 0;
	    		int iRecordIndex = 0;
	    		int querySize = updateCount;
	    		do{
	    			
	    			logger.info("Updating rpe objects. Query size "+querySize +". Index "+iRecordIndex +"Total records "+iTotalRecords );
	    		  if((iTotalRecords -iRecordIndex) <= querySize) {
	    			  Collection<RecoveryPointError> failedObjects = getDTOObjects(RecoveryPointError.class, recoveryCatalogProvider, filterData, iRecordIndex , querySize);
	    			  Set<String> rpePks = failedObjects.stream().map(dto -> dto.getPrimaryKey()).collect(Collectors.toSet());
	    			  String rpePkFilter = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "IN", rpePks));
	    			  // This lookup has no record limit, unlike the page read of errors above it.
	    			  Collection<T> protectedObjects = getDTOObjects(dtoClass, recoveryCatalogProvider, rpePkFilter, 0 , Integer.MAX_VALUE);
	    			  Set<String> failedPks = findPksToMarkFailed(failedObjects, protectedObjects, rpePks);
	    			  upateFailedHLOProtection(failedPks, dtoClass, hloCatalogProvider);
					  break;
	    		  } else
	    		  {
	    			  Collection<RecoveryPointError> failedObjects = getDTOObjects(RecoveryPointError.class, recoveryCatalogProvider, filterData, iRecordIndex , querySize);
	    			  Set<String> rpePks = failedObjects.stream().map(dto -> dto.getPrimaryKey()).collect(Collectors.toSet());
	    			  String rpePkFilter = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "IN", rpePks));
	    			  Collection<T> protectedObjects = getDTOObjects(dtoClass, recoveryCatalogProvider, rpePkFilter, 0 , Integer.MAX_VALUE);
	    			  Set<String> failedPks = findPksToMarkFailed(failedObjects, protectedObjects, rpePks);
	    			  upateFailedHLOProtection(failedPks, dtoClass, hloCatalogProvider);
	    		      iRecordIndex = iRecordIndex + querySize;
	    		  }
	    		}while((++iterCount) <=10000);
				
			
			} catch (InstantiationException | IllegalAccessException e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.UNABLE_UPDATE_PROTECTED_OBJECTS.toString(), new Object[] { dtoClass.getName() });
				logger.info("error", e);
			}
    	
	 }

	/**
	 * Changes the passed key set in place and also returns it. Each error is compared with every
	 * protected record, so the work grows with errors times records.
	 */
	private <T extends DTOProviderBase> Set<String> findPksToMarkFailed(Collection<RecoveryPointError> failedObjects, Collection<T> protectedObjects, Set<String> failedPks) {
		// an error older than a protected session of the same object is not marked failed;
		// the remaining keys are marked failed
		for (RecoveryPointError rpe : failedObjects) {
			for (DTOProviderBase po : protectedObjects) {
				if (rpe.getPrimaryKey().equals(po.getPrimaryKey())) {
					// Only strictly older errors are dropped: error session 100 against protected
					// session 200 removes the key, while an equal session or error session 300
					// keeps it.
					if (rpe.getSessionId() < po.getSessionId()) {
						failedPks.remove(rpe.getPrimaryKey());
					}
				}
			}
		}
		return failedPks;
	}

	/**
	 * remove any entries either from base or version that match the volume primary key
	 * and sessionId
	 * 
	 * @param obj
	 * @param hVolume
	 * @param recoveryCatalogProviderContext
	 */
	public void removeHypervisorVolumeCatalog(DTOProviderBase obj, HypervisorVolumeDTO hVolume,
			ProtectionCatalogProviderContext recoveryCatalogProviderContext) {
		// Deletes base and version catalog entries that match both the volume's pk and its session
		// id; obj selects the record type the delete targets.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=",
				hVolume.getPrimaryKey());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", hVolume.getSessionId());
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

	}
	
	/**
	 * Replicated-snapshot lookup, like getCatalogSnapshots with three differences: subPolicyType
	 * is matched exactly, the source types filter protectionInfo.originalSubPolicyType, and
	 * destination site and offload provider can be added. The base collection is queried first
	 * with the version collection as fallback, and the result can be null.
	 */
	public List<StorageCatalogSnapshot> getReplicatedSnapshots(String jobId, String subPolicyType, List<String> sourceSubPolicyTypes, Long jobSession, 
     String snapshotVersionId, String storageId, String destSiteId, String cloudProviderId, String policyName,  int dataCount, ProtectionCatalogProviderContext protectionCatalogProvider) {

    List<ApiFilterUtils.FilterSpec> filterSpecs = null;
    filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
    if (subPolicyType != null ) {
        ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", subPolicyType);
    }
    if (sourceSubPolicyTypes != null && sourceSubPolicyTypes.size() > 0) {
        ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.originalSubPolicyType", "IN", sourceSubPolicyTypes);
    }
    if (jobSession != null) {
        ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", jobSession);
    }
    if (storageId != null) {
        ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageId);
    }
    if (destSiteId != null) {
        ApiFilterUtils.addFilterSpec(filterSpecs, "siteId", "=", destSiteId);
    }
    if (cloudProviderId != null) {
        ApiFilterUtils.addFilterSpec(filterSpecs, "offloadProviderId", "=", cloudProviderId);
    }
    if (snapshotVersionId != null) {
        ApiFilterUtils.addFilterSpec(filterSpecs, "snapshotVersionId", "=", snapshotVersionId);
    }
    if (policyName != null) {
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
    }

    List<Object> sortList = new ArrayList<Object>();
    Map<String, Object> sort = new HashMap<String, Object>();
    sort.put("property", "\"sessionId\"");
    sort.put("direction", "\"DESC\"");
    sortList.add(sort);

    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    logger.info("filter string to get catalog snapshots " + filterString);
    List<StorageCatalogSnapshot> catalogSnapshots = null;
    try {
        catalogSnapshots = protectionCatalogProvider.query(new StorageCatalogSnapshot(), filterString,
          sortList.toString(), 0, dataCount, FilterCriteria.CollectionCriteria.BASEONLY.name());
    } catch (Exception e) {
        logger.info("problem getting storage catalog snapshot " + e);
    }
    if (catalogSnapshots == null || catalogSnapshots.isEmpty()) {
        logger.info("Fall back to version collections ");
        try {
            catalogSnapshots = protectionCatalogProvider.query(new StorageCatalogSnapshot(), filterString,
            sortList.toString(), 0, dataCount, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        } catch (Exception e) {
            logger.info("problem getting storage catalog snapshot " + e);
        }
    }
    if (catalogSnapshots == null || catalogSnapshots.size() == 0) {
        logger.info("No snapshot were found for last success backup session Id " + jobSession + " in recovery storage catalog snapshot collections.");
    }
    return catalogSnapshots;
    }

    /**
     * Returns the job's newest replication session id for a type, where "REPLICATION" and "vsnap"
     * both mean "vsnap", or 0 when there is none.
     */
    public Long getLatestReplicaSessionId(String jobId, String replicationType,
        ProtectionCatalogProviderContext   protectionCatalogProvider) {
      List<ApiFilterUtils.FilterSpec> filterSpecs = null;
      String partnerType = replicationType;
      if("REPLICATION".equalsIgnoreCase(replicationType)  ||  
         "vsnap".equalsIgnoreCase(replicationType)          ) {
            partnerType="vsnap";
      }
      filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
      filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationType", "=", partnerType);
      List<Object> sortList = new ArrayList<Object>();
      Map<String, Object> sort = new HashMap<String, Object>();
      sort.put("property", "\"sessionId\"");
      sort.put("direction", "\"DESC\"");
      sortList.add(sort);
      String filterString = ApiFilterUtils.getFilterString(filterSpecs);
      List<StorageCatalogReplication> dbs = protectionCatalogProvider.query(new StorageCatalogReplication(), 
      filterString, sortList.toString(), 0, 1,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
      if(dbs == null || dbs.size() ==0) {
         return 0L;
         }
       return dbs.get(0).getSessionId();
    }

    /**
     * Limit taken from the fileCatalogThreadCount key, 5 by default.
     */
    public int getFileCatalogThreadCount() {
	
		int fileCatalogThreadCount = getThreadCount(FILE_CATALOG_THREAD_COUNT);
		logger.info("File cataloging thread count limit set to ::: "+fileCatalogThreadCount);
		return fileCatalogThreadCount;
	}

    public int getMainteanceThreadCount() {
    	int mainteanceThreadCount = getThreadCount(MAINTENCE_THREAD_COUNT);
		logger.info("File mainteance thread count limit set to ::: "+mainteanceThreadCount);
		return mainteanceThreadCount;
	}

	/**
	 * Reads an integer from the custom properties file. It returns 5 when the file or key is
	 * missing, when the value is 0 or non-numeric, or when reading fails. asInt also parses
	 * numeric text, so "8" gives 8; negative values are returned unchanged.
	 */
	public int getThreadCount(String customPropertyKey) {
		 
		 int threadCount = 5;
		 ObjectMapper mapper = new ObjectMapper();

        try {
	    	File classFile = getCustomPropertiesFile();
	    	
	        JsonNode request = null;
	        if (!classFile.exists()) {
	            return threadCount;
	        }
	        request = mapper.readValue(classFile, JsonNode.class);
	        

	        if (request == null) {
	            return threadCount;
	        }

	        int value = request.get(customPropertyKey).asInt();
	        if (value == 0 ) {
				return threadCount;
			}

	        return value;
	    } catch (Exception e) {
	        logger.info("Error deserializing (get File Catalog Thread Count) , using default value. reason {}", e.getMessage());
	    }
	    return threadCount;
	}

	/**
	 * Fetches a machine's host key and saves it as association options on one resource. The key,
	 * fingerprint and key type are put into the wrapper's options map. The resource id is the text
	 * after the last colon of the wrapper DTO's metadata path, e.g. "a:b:vm7" gives "vm7", and a
	 * path without a colon is used whole. The metaDataPath and href arguments are not used; the
	 * resource href is set empty. A null wrapper or no key returns without changes.
	 */
	public void fetchAndSaveTOFUInCatalog(String metaDataPath, String osType, AssociationObjectWrapper vmAssocWrappers, String href, String hostAddress,int port){
		if (vmAssocWrappers == null)
			return;

		SshUtils.ServerHostKey sshHostKey= fetchTOFUsettings(osType, hostAddress, port);
		if(sshHostKey==null){
			return;
		}
		Map<String, Object> originalOptions = vmAssocWrappers.getOptions();
		ObjectMapper objectMapper = new ObjectMapper();
		String metadataPath = vmAssocWrappers.getDtoObject().getMetadataPath();

		originalOptions.put(KEY,sshHostKey.getKey());
		originalOptions.put(KEYFINGERPRINT,sshHostKey.getKeyFingerprint());
		originalOptions.put(KEY_TYPE, sshHostKey.getType());

		List<AssociableResource> vmDTOs=new ArrayList<AssociableResource>();
		logger.info("TOFU settings fetched");
		int index= metadataPath.lastIndexOf(":");
		String id= metadataPath.substring(index+1);
		AssociableResource res=new AssociableResource();
		res.setHref("");
		res.setId(id);
		res.setMetadataPath(metadataPath);
		res.setDto(vmAssocWrappers.getDtoObject());
		vmDTOs.add(res);

		hypervisorResourceAssociationManagerImpl.associateOptions(vmDTOs, AssociableOptionsFactory.from(originalOptions), null);
		logger.info("TOFU settings updated");
	}

	/**
	 * Windows hosts are read over WinRM and must use port 5986, the standard WinRM HTTPS port; any
	 * other port throws XSBNotSupportedException. The certificate, its fingerprint and its type
	 * are packed into an SSH host key object. Every other OS type reads the SSH host key at the
	 * given host and port.
	 */
	private SshUtils.ServerHostKey fetchTOFUsettings(String osType, String hostAddress, int port){
		SshUtils.ServerHostKey sshHostKey = null;
		if (osType.equalsIgnoreCase(OS_TYPE_WINDOWS)) {
			if(  port!=5986 ) {
				throw new XSBNotSupportedException("TOFU not supported for port "+port+" Please change global pref port settings for Windows server");
				}else {
					WinRMUtils.WinRMCertificateInfo info = WinRMUtils.getCertificateThumbprint(hostAddress);
				
					sshHostKey=new SshUtils.ServerHostKey();
					 sshHostKey.setKey(info.getCertificate());
					 sshHostKey.setKeyFingerprint(info.getCertificateFingerprint());
					 sshHostKey.setType(info.getType());
					 
				}
		} else {
			 sshHostKey = SshUtils.getKey(hostAddress,port);
			}
		return sshHostKey;
	}

}
