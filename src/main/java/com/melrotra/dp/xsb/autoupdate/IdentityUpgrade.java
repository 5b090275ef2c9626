/*
 * Migrates stored resource credentials into identity users as a one-time upgrade step, then grants
 * access to those users through the security resource pools. executeStep runs two passes, each
 * guarded by a flag in the global config. Each pass logs in as the native admin, stores that
 * session in clientSessionId for every REST call, and waits for the needed API bundles. The main
 * pass turns vSphere, VM credential, SMTP and LDAP secrets into identity users, points each
 * resource at its user, and adds the user to matching pools and pool roles. The second pass
 * re-sends the existing user links of SMTP and LDAP resources.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.DpxDAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dao.SmtpDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dao.VmCredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.PoolEntityDTO;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.persistence.dto.SmtpDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.persistence.dto.VmCredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IdentityUpgrade extends AbstractAutoUpdateStep {

	/**
	 * Separator used when building the REST paths for resource and VM credential updates.
	 */
	private static final char SLASH = '/';
	/**
	 * Query string added to every resource and VM credential update path, so the API receives the
	 * request as an identity upgrade.
	 */
	private static final String UPGRADE_PARM="?upgradeIdentity=true";
	
	/**
	 * Request body for a resource update that carries only the href of the identity user the
	 * resource should use; Jackson-style getters expose just the user field.
	 */
	public class ProviderUseIdentity {
		private ObjWithHref user;

		public ObjWithHref getUser() {
			return user;
		}

		public void setUser(ObjWithHref user) {
			this.user = user;
		}
	}

	/**
	 * Request body sent by PUT to security/resourcepool/{id}, built from a ResourcePoolDTO by
	 * fromDTO.
	 */
	public static class ResourcePool {
		private String name;
		private String description;

		private List<PoolEntity> resources;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public List<PoolEntity> getResources() {
			return resources;
		}

		public void setResources(List<PoolEntity> resources) {
			this.resources = resources;
		}
		
		/**
		 * Copies the pool name, its comment as the description, and each pool entity in order. It
		 * reads the DTO's resource list without a null check, so the DTO must have a list, which
		 * may be empty.
		 */
		public static ResourcePool fromDTO(ResourcePoolDTO dto) {
			ResourcePool resourcePool = new ResourcePool();
			resourcePool.setName(dto.getResourcePoolName());
			resourcePool.setDescription(dto.getComment());
			List<PoolEntity> resources = new ArrayList<PoolEntity>();
			for (PoolEntityDTO poolEntityDTO :dto.getResources()) {
				resources.add(PoolEntity.fromDTO(poolEntityDTO));
			}
			resourcePool.setResources(resources);			
			return resourcePool;
		}		
	}

	/**
	 * One entry of a resource pool: an RBAC path, display metadata, and whether the path is
	 * included in or excluded from the pool; include starts as true.
	 */
	public static class PoolEntity {

		Map<String, String> metadata;
		boolean include = true;
		String path;
		
		public Map<String, String> getMetadata() {
			return metadata;
		}

		public void setMetadata(Map<String, String> metadata) {
			this.metadata = metadata;
		}

		public boolean isInclude() {
			return include;
		}

		public void setInclude(boolean include) {
			this.include = include;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
		
		public static PoolEntity fromDTO(PoolEntityDTO dto) {
			PoolEntity poolEntity = new PoolEntity();
			poolEntity.setPath(dto.getPath());
			poolEntity.setMetadata(dto.getMetadata());
			poolEntity.setInclude(dto.isInclude());
			
			return poolEntity;
		}

	}

	/**
	 * Request body sent by PUT to security/user/{id}; permissions are plain maps built by
	 * convertUserDTO.
	 */
	public static class User {
		private String name;
		private String password;
		private String type;
		private String description;
		private String sourceProvider;
		private String sourceUser;
		private List<Map<String, Object>> permissions;
		private String sourceUserDN;

		public String getSourceUserDN() {
			return sourceUserDN;
		}

		public void setSourceUserDN(String sourceUserDN) {
			this.sourceUserDN = sourceUserDN;
		}

		public List<Map<String, Object>> getPermissions() {
			return permissions;
		}

		public void setPermissions(List<Map<String, Object>> permissions) {
			this.permissions = permissions;
		}

		public String getSourceProvider() {
			return sourceProvider;
		}

		public void setSourceProvider(String sourceProvider) {
			this.sourceProvider = sourceProvider;
		}

		public String getSourceUser() {
			return sourceUser;
		}

		public void setSourceUser(String sourceUser) {
			this.sourceUser = sourceUser;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

	static private final Logger logger = LoggerFactory.getLogger(IdentityUpgrade.class);

	/**
	 * With 60 tries and a 10000 ms pause, each retry loop below waits about 600000 ms, or ten
	 * minutes, before it gives up.
	 */
	private static int MAX_RETRIES = 60;
	private static int RETRY_INTERVAL_TIME = 10000;

	@Autowired
	private VsphereDAO vsphereDAO;

	@Autowired
	private IdentityUserDAO identityUserDAO;

	@Autowired
	private VmCredentialDAO vmCredentialDAO;

	@Autowired
	private LdapDAO ldapDAO;

	@Autowired
	private AuthService authService;

	@Autowired
	private RestClient restClient;

	@Autowired
	private DpxDAO dpxDAO;

	@Autowired
	private ResourcePoolDAO resourcePoolDao;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private RoleDAO roleDAO;
	
	@Autowired
	private SmtpDAO smtpDAO;
	
	@Autowired
	private ProductConfigDAO productConfigDAO;


	/**
	 * Session id shared by all REST calls of a pass. Each pass sets it right after login and
	 * before any wait or update, because every helper reads it from here.
	 */
	private String clientSessionId;

	/**
	 * The {0,number,#} pattern formats ids without grouping separators, so 1234 becomes "1234" and
	 * not "1,234"; site id 3 gives root:0/site:0/site:3/site.all.vmware:3.
	 */
	private static final String VSPHERE_PARENT_PATH_FMT = "root:0/site:0/site:{0,number,#}/site.all.vmware:{0,number,#}";
	private static final String VSPHERE_PATH_FMT = VSPHERE_PARENT_PATH_FMT + "/vmware:{1,number,#}";
	private static final String SMTP_PATH_FMT = "root:0/smtp:0/smtp:{0,number,#}";
	private static final String SMTP_ALL_PATH_FMT = "root:0/smtp:0";
	private static final String LDAP_PATH_FMT = "ldap:0/ldap:{0,number,#}";
	private static final String LDAP_ALL_PATH_FMT = "ldap:0";
	private static final String SITE_PATH_FMT = "root:0/site:0/site:{0,number,#}";
	private static final String ALL_PATH_FMT = "root:0";

	/**
	 * RBAC path of an identity user inside a pool; user 42 gives
	 * root:0/identity:0/identitytype:credential/identitycredential:42.
	 */
	private static final String IDENTITYUSER_PATH_FMT = "root:0/identity:0/identitytype:credential/identitycredential:{0,number,#}";
	/**
	 * Role found or created by createIdentityRole and added to users whose pools now hold a
	 * migrated identity user. Its single permission lets them view identities.
	 */
	private static final String IDENTITY_ROLE_NAME = "IDENTITY READ ONLY";
	private static final String IDENTITY_ROLE_COMMENT = "For upgrade identity";
	private static final String IDENTITY_ROLE_PERMISSION = "identity.view";

	/**
	 * Runs the full pass before the pass for resources without a site. The full pass also sets the
	 * no-site flag, so after it succeeds the second pass only logs and returns.
	 */
	@Override
	public void executeStep() {
		// the REST calls of this step go to the API parts of this server
		restClient.setRootUrl("http://localhost:8082");
		restClient.setEntryPoint("/api");
		upgradeIdentities();
		upgradeNositeIdentities();
	}

	private void upgradeIdentities() {
		logger.info("Checking if identity upgrade is required...");
		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		// The flag makes the pass run once. It is saved only after all four updates return, so a
		// failure leaves it unset and the pass runs again next time.
		if (globalConfig.identityUpgradeDone()) {
			logger.info("Identity upgrade is already done.");
			return;

		}
		logger.info("Upgrading identity user for resources");
		
		
		
		// Log in before waiting, since the bundle probes send this session id.
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		clientSessionId = sessionId.getID();

		try {
			waitForAssociationAPIBundle();
			waitForSecurityAPIBundle();
			logger.info("___Upgrading Vsphere resources...");
			// updateVsphere must run before updateVmCredential, because only updateVsphere waits
			// for the vSphere bundle and the VM credential updates call that API.
			updateVsphere();

			logger.info("___Upgrading VmCredentials...");
			updateVmCredential();

			logger.info("___Upgrading SMTPs...");
			updateSMTP();

			logger.info("___Upgrading LDAP...");
			updateLDAP();

			// Sets both flags together, so a completed full pass also counts as the no-site pass.
			globalConfig.setIdentityUpgradeDone(true);
			globalConfig.setIdentityNositeUpgradeDone(true);
			productConfigDAO.updateGlobalConfig(globalConfig);
			
		} finally {
			// The admin session is deleted even if a step throws.
			authService.deleteSession(sessionId);
		}
	}
	
	private void upgradeNositeIdentities() {
		logger.info("Checking if identity upgrade(for resources without site) is required...");
		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		if (globalConfig.identityNositeUpgradeDone()) {
			logger.info("Identity upgrade for resources without site is already done.");
			return;

		}
		logger.info("Upgrading identity user for resources without site");
		
		
		
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		clientSessionId = sessionId.getID();

		try {
			waitForAssociationAPIBundle();
			waitForSecurityAPIBundle();

			logger.info("___Upgrading SMTPs...");
			// These only re-send the user links that SMTP and LDAP records already hold; no
			// credentials are read or changed here.
			updateSMTPUser();
	
			logger.info("___Upgrading LDAP...");
			updateLDAPUser();
			
			globalConfig.setIdentityNositeUpgradeDone(true);
			productConfigDAO.updateGlobalConfig(globalConfig);			
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	private void waitForAssociationAPIBundle() {
		waitForAPIBundle("association", "Association", "endeavour/association");
	}

	private void waitForSecurityAPIBundle() {
		waitForAPIBundle("security", "Security", "security");
	}

	private void waitForVsphereAPIBundle() {
		waitForAPIBundle("vSphere", "VSphere", "vsphere");
	}

	private void waitForSMTPAPIBundle() {
		waitForAPIBundle("SMTP", "SMTP", "smtp");
	}

	private void waitForLDAPAPIBundle() {
		waitForAPIBundle("LDAP", "LDAP", "ldap");
	}

	/**
	 * Probes the bundle with a GET until one succeeds. Each failure waits RETRY_INTERVAL_TIME and
	 * counts one try, for up to MAX_RETRIES tries. An interrupt ends the wait early. In every case
	 * the method returns normally, so the caller continues whether the bundle came up or not.
	 */
	private void waitForAPIBundle(String name, String nameUpperCase, String path) {
		logger.info(" Waiting for " + name + " bundle to be up ");
		int tries = 0;
		// if a get on the bundle's path returns successfully, we know for sure its
		// up and running..
		while (tries < MAX_RETRIES) {
			try {
				restClient.getRemote(path, JsonNode.class, clientSessionId);
				logger.info(" " + nameUpperCase + " bundle is up.  Total Retries :" + tries);
				return;
			} catch (Exception e) {
				try {
					Thread.sleep(RETRY_INTERVAL_TIME);
					tries++;
				} catch (InterruptedException ex) {
					break;
				}
			}
		}

		// exit anyway
		logger.info(" " + nameUpperCase + " bundle is not up yet.  Total Retries :" + tries);

	}

	/**
	 * PUTs the pool to security/resourcepool/{id} with the same retry rule as the bundle wait.
	 * After 60 failures it stops quietly, and the caller goes on as if the update had worked.
	 */
	private void updateResourcePool(ResourcePool resourcePool, String resourcePoolId) {
		String path = "security/resourcepool/" + resourcePoolId;

		int tries = 0;
		while (tries < MAX_RETRIES) {
			try {
				restClient.updateRemote(resourcePool, path, clientSessionId);
				break;
			} catch (Exception e) {
				try {
					Thread.sleep(RETRY_INTERVAL_TIME);
					tries++;
				} catch (InterruptedException ex) {
					break;
				}
			}
		}
	}

	/**
	 * PUTs the user body to security/user/{id}. It retries like updateResourcePool and also gives
	 * up quietly.
	 */
	private void updateUser(User user, String userId) {
		String path = "security/user/" + userId;

		int tries = 0;
		while (tries < MAX_RETRIES) {
			try {
				restClient.updateRemote(user, path, clientSessionId);
				break;
			} catch (Exception e) {
				try {
					Thread.sleep(RETRY_INTERVAL_TIME);
					tries++;
				} catch (InterruptedException ex) {
					break;
				}
			}
		}
	}

	/**
	 * Resources that already have a user are skipped, which makes this safe to rerun. For each
	 * other resource, only the first PRIMARY credential becomes an identity user. The resource is
	 * pointed at that user, and pools covering the resource or its site receive the user.
	 */
	private void updateVsphere() {
		waitForVsphereAPIBundle();

		for (VsphereDTO dto : this.vsphereDAO.listAll()) {
			if (dto.getUser() != null) {
				continue;
			}
			Long rId = dto.getId();
			List<CredentialDTO> credList = vsphereDAO.getCredentials(rId);
			if (credList.size() > 0) {
				for (CredentialDTO cred : credList) {

					// only upgrade the primary cred
					if (!cred.getCredentialType().equals(CredentialDTO.CredentialType.PRIMARY))
						continue;

					String properties = dto.getProperties();

					// create an identity user first

					ObjWithHref userObj = upgradeUser(properties, dto.getName(), cred);

					logger.info("Update identity for Vspheres " + rId);

					ProviderUseIdentity vsphere = new ProviderUseIdentity();
					vsphere.setUser(userObj);
					updateResource("vsphere", rId, vsphere);

					
					// Reads the new user back through the id at the end of its href, so the pool
					// entry gets the stored id and name.
					updateResourcePool(dto.getSiteId(), "vsphere", dto.getVsphereId(),getUserByUserHref(userObj.getHref()));

					break;
				}

				// all done, wack the primary cred (its now in the user object)
				if (hasPrimary(credList))
					vsphereDAO.deleteCredentials(rId);
			}
		}
	}

	/**
	 * True if any credential in the list has type PRIMARY. The resource's credentials are deleted
	 * only then, so a resource with just non-primary credentials keeps them.
	 */
	private boolean hasPrimary(List<CredentialDTO> credList) {
		for (CredentialDTO cred : credList) {
			if (cred.getCredentialType().equals(CredentialDTO.CredentialType.PRIMARY))
				return true;
		}
		return false;
	}

	/**
	 * Every VM credential without a user becomes its own identity user, named after its vSphere.
	 * The vSphere id is kept as a string, so it is parsed to read the parent. The credential is
	 * updated through the nested vsphere/{id}/vm/{id}/credential/{id} path, and the pools are
	 * those of the parent vSphere.
	 */
	private void updateVmCredential() {
		for (VmCredentialDTO dto : this.vmCredentialDAO.listAll()) {
			if (dto.getUser() != null) {
				continue;
			}

			VsphereDTO vsphereDTO = this.vsphereDAO.read(Long.parseLong(dto.getVsphereId()));
			String properties = dto.getProperties();

			// create an identity user first
			ObjWithHref userObj = upgradeUser(properties, vsphereDTO.getName(), dto);

			logger.info("Update identity for VmCredential " + dto.getId());

			ProviderUseIdentity vmCredential = new ProviderUseIdentity();
			vmCredential.setUser(userObj);

			updateVMCred(dto.getVsphereId(), dto.getVmId(), Long.toString(dto.getId()), vmCredential);
			updateResourcePool(vsphereDTO.getSiteId(), "vsphere", vsphereDTO.getVsphereId(), getUserByUserHref(userObj.getHref()));
		}
	}

	/**
	 * Same flow as updateVsphere, but SMTP has no site, so the pool search passes a null site and
	 * matches only SMTP paths.
	 */
	private void updateSMTP() {
		waitForSMTPAPIBundle();

		for (SmtpDTO dto : this.smtpDAO.listAll()) {
			if (dto.getUser() != null) {
				continue;
			}
			Long rId = dto.getId();
			List<CredentialDTO> credList = smtpDAO.getCredentials(rId);
			if (credList.size() > 0) {
				for (CredentialDTO cred : credList) {

					// only upgrade the primary cred
					if (!cred.getCredentialType().equals(CredentialDTO.CredentialType.PRIMARY))
						continue;

					String properties = dto.getProperties();

					// create an identity user first

					ObjWithHref userObj = upgradeUser(properties, dto.getName(), cred);

					logger.info("Update identity for Smtp " + rId);

					ProviderUseIdentity smtp = new ProviderUseIdentity();
					smtp.setUser(userObj);
					updateResource("smtp", rId, smtp);
					updateResourcePool(null, "smtp", dto.getSmtpId(), getUserByUserHref(userObj.getHref()));
					
					break;
				}

				// all done, wack the primary cred (its now in the user object)
				if (hasPrimary(credList))
					smtpDAO.deleteCredentials(rId);
			}
		}
	}

	/**
	 * LDAP keeps its bind DN and password on the record and has no credential list. Encrypted
	 * passwords need IV, salt and key name, which are copied into ResourceProperties for
	 * decryption. Clear-text passwords go straight to createNewIdentityUser with empty properties.
	 */
	private void updateLDAP() {
		waitForLDAPAPIBundle();

		for (LdapDTO dto : this.ldapDAO.listAll()) {

			if (dto.getUser() != null) {
				continue;
			}
			ObjWithHref userObj = null;

			String user = dto.getBindDn();
			String pass = dto.getBindDnPassword();

			if (user != null && pass != null) {
				if (dto.isPropEncrypted()) {
					String iv = dto.getEncIv();
					String salt = dto.getEncSalt();
					String passName = dto.getEncPassword();

					if (iv != null && salt != null && passName != null) {
						// decrypt and save in new table
						ResourceProperties resProps = new ResourceProperties();
						resProps.setProperty("ENC_SALT", salt);
						resProps.setProperty("ENC_PSSWD", passName);
						resProps.setProperty("ENC_IV", iv);

						userObj = upgradeUser(resProps, dto.getName(), "ldap", user, pass);
					} else {
						logger.warn("Password encryption infomation is not intact");
					}
				} else {
					// the password is stored in the clear: save it as it is in the new table
					userObj = new ObjWithHref();
					userObj.setHref("http://localhost:8082/api/identity/user/"
							+ createNewIdentityUser(new ResourceProperties(), dto.getName(), "ldap", user, pass));
				}
			} else {
				logger.warn("User name or password is missing");
			}

			// no matter what, null out the old columns
			dto.setBindDn(null);
			dto.setBindDnPassword(null);
			dto.setPropEncrypted(null);
			dto.setEncIv(null);
			dto.setEncPassword(null);
			dto.setEncSalt(null);
			this.ldapDAO.update(dto);

			if (userObj != null) {
				ProviderUseIdentity ldap = new ProviderUseIdentity();
				ldap.setUser(userObj);
				updateResource("ldap", dto.getId(), ldap);
				updateResourcePool(null, "ldap", dto.getId(), getUserByUserHref(userObj.getHref()));
			}
		}
	}
	
	/**
	 * Only SMTP records that already hold a user are touched: their existing user link is sent
	 * again with the upgrade parameter. Pools are not changed.
	 */
	private void updateSMTPUser() {
		waitForSMTPAPIBundle();

		for (SmtpDTO dto : this.smtpDAO.listAll()) {
			if (dto.getUser() != null) {

				Long rId = dto.getId();

				logger.info("Update identity for Smtp (no site)" + rId);

				ProviderUseIdentity smtp = new ProviderUseIdentity();
				smtp.setUser(dto.getUser());
				updateResource("smtp", rId, smtp);
			}

				
		}
	}

	private void updateLDAPUser() {
		waitForLDAPAPIBundle();

		for (LdapDTO dto : this.ldapDAO.listAll()) {

			if (dto.getUser() != null) {

				Long rId = dto.getId();

				logger.info("Update identity for ldap (no site)" + rId);

				ProviderUseIdentity ldap = new ProviderUseIdentity();
				ldap.setUser(dto.getUser());
				updateResource("ldap", rId, ldap);
			}
				
		}
	}


	/**
	 * Builds type/id plus the upgrade query, so "smtp" and 5 give smtp/5?upgradeIdentity=true, and
	 * PUTs the body with the usual retry rule.
	 */
	private void updateResource(String type, Long id, Object reqBody) {
			
		String path = type + SLASH + id + UPGRADE_PARM;

		int tries = 0;
		while (tries < MAX_RETRIES) {
			try {

				restClient.updateRemote(reqBody, path, clientSessionId);
				break;

			} catch (Exception e) {

				try {
					Thread.sleep(RETRY_INTERVAL_TIME);
					tries++;

				} catch (InterruptedException ex) {
					break;
				}
			}
		}
	}

	private void updateVMCred(String vsphereId, String vmId, String credId, Object reqBody) {
		
		// For example vsphere/2/vm/17/credential/9?upgradeIdentity=true.
		String path = "vsphere"+ SLASH + vsphereId + SLASH + "vm" + SLASH + vmId + SLASH + "credential" + SLASH + credId + UPGRADE_PARM;

		int tries = 0;
		while (tries < MAX_RETRIES) {
			try {

				restClient.updateRemote(reqBody, path, clientSessionId);
				break;

			} catch (Exception e) {

				try {
					Thread.sleep(RETRY_INTERVAL_TIME);
					tries++;

				} catch (InterruptedException ex) {
					break;
				}
			}
		}
	}

	/**
	 * Takes the user name, stored password and resource type from the credential. The resource's
	 * JSON properties give the encryption settings used to decrypt the password.
	 */
	private ObjWithHref upgradeUser(String properties, String nodeName, CredentialDTO cred) {
		String resType = cred.getResourceType();

		String userName = cred.getUserName();
		String password = cred.getUserPassword();

		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(properties);

		return upgradeUser(resProps, nodeName, resType, userName, password);
	}
	
	private ObjWithHref upgradeUser(ResourceProperties resProps, String nodeName, String resType, String userName, String password) {

		String decryptedPassword = PasswordUtils.decryptPassword(password, resProps);

		Long userId = createNewIdentityUser(resProps, nodeName, resType, userName, decryptedPassword);

		ObjWithHref obj = new ObjWithHref();

		obj.setHref("http://localhost:8082/api/identity/user/" + userId);

		return obj;
	}

	/**
	 * VM credential variant: the password comes from the DTO itself, and the user's type and user
	 * name come from the DTO in createNewIdentityUser.
	 */
	private ObjWithHref upgradeUser(String properties, String vsphereName, VmCredentialDTO dto) {
		String password = dto.getPassword();
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(properties);

		String decryptedPassword = PasswordUtils.decryptPassword(password, resProps);

		Long userId = createNewIdentityUser(resProps, vsphereName, dto, decryptedPassword);

		ObjWithHref obj = new ObjWithHref();

		obj.setHref("http://localhost:8082/api/identity/user/" + userId);

		return obj;
	}

	/**
	 * Stores a system identity with OS type LINUX. Its name is user_node, for example root_vc1. If
	 * that name is already taken (ignoring case), the lowercased resource type is added, giving
	 * root_vc1_vsphere when the type is VSPHERE. A second clash is not checked.
	 */
	private Long createNewIdentityUser(ResourceProperties resProps, String nodeName, String resType, String userName,
			String decryptedPassword) {
		IdentityUserDTO user = new IdentityUserDTO();
		user.setType("system");
		user.setOstype("LINUX");
		user.setUsername(userName);
		String identityName = userName + "_" + nodeName;
		if (isIdentityNameExist(identityName)) {
			user.setName(identityName + '_' + resType.toLowerCase());
		} else {
			user.setName(identityName);
		}
		

		// re-encrypt the password with the properties of the new identity user
		resProps = ResourceProperties.deserializeFromJSONString(user.getProperties());

		String encryptedPassword = PasswordUtils.encryptPassword(decryptedPassword, resProps);

		user.setPassword(encryptedPassword);
		user.setProperties(resProps.serializeAsJSON());

		// done, write and return the new user id
		return identityUserDAO.create(user);
	}

	/**
	 * Same naming rule as the other overload, but the suffix is the VM credential's type, used as
	 * it is without lowercasing.
	 */
	private Long createNewIdentityUser(ResourceProperties resProps, String vsphereName, VmCredentialDTO dto,
			String decryptedPassword) {

		IdentityUserDTO user = new IdentityUserDTO();
		user.setType(dto.getType());
		user.setUsername(dto.getUsername());
		String identityName = dto.getUsername() + "_" + vsphereName;
		if (isIdentityNameExist(identityName)) {
			user.setName(identityName + '_' + dto.getType());
		} else {
			user.setName(identityName);
		}
		

		// re-encrypt the password with the properties of the new identity user
		resProps = ResourceProperties.deserializeFromJSONString(user.getProperties());

		String encryptedPassword = PasswordUtils.encryptPassword(decryptedPassword, resProps);
		user.setPassword(encryptedPassword);

		user.setProperties(resProps.serializeAsJSON());

		// done, write and return the new user id
		return identityUserDAO.create(user);
	}

	/**
	 * Lists every identity user on each call and compares names without regard to case. A user
	 * with a null name would throw here.
	 */
	private boolean isIdentityNameExist(String identityName) {

		boolean retval = false;
		
		List<IdentityUserDTO> identityUsers = identityUserDAO.listAll();
		for (IdentityUserDTO dto : identityUsers) {
			if (dto.getName().equalsIgnoreCase(identityName)) {
				return true;
			}
		}

		return retval;
	}
	
	/**
	 * Finds the pools that cover the resource or its site, adds the identity user to each, then
	 * gives users holding those pools the identity role. Example: site "3", vsphere 7 looks for
	 * root:0/site:0/site:3, root:0/site:0/site:3/site.all.vmware:3 and .../vmware:7. With a null
	 * site (SMTP 5) the site path is null, and root:0/smtp:0 and root:0/smtp:0/smtp:5 are looked
	 * for.
	 */
	void updateResourcePool(String siteId, String resourceType, Long resourceId, IdentityUserDTO identityUserDTO) {
		
		String sitePath = (siteId == null) ? siteId : MessageFormat.format(SITE_PATH_FMT, Long.parseLong(siteId));
		String resourceTypePath = getRbacPath(siteId, resourceType, null);
		String resourceIdPath = getRbacPath(siteId, resourceType, resourceId);	
		Set<ResourcePoolDTO> resourcePools = getResourcePools(sitePath, resourceTypePath, resourceIdPath);
		Set<String> resourcePoolsId =new HashSet<String>();
		for (ResourcePoolDTO resourcePool : resourcePools) {


			List<PoolEntityDTO> poolEntitys = resourcePool.getResources();
			// Adds the new user to the DTO's own list, then rebuilds the request body from it, so
			// the PUT sends all existing entries plus the user entry.
			poolEntitys.add(genMetaData(identityUserDTO));
			resourcePool.setResources(poolEntitys);
			
			updateResourcePool(ResourcePool.fromDTO(resourcePool), Long.toString(resourcePool.getId()));
			resourcePoolsId.add(Long.toString(resourcePool.getId()));
		}
		
		// Pool ids are strings here because PermissionAssignment keeps its pool id as a string;
		// the set also removes duplicates.
		List<UserDTO> userList = userDAO.getUsersByResourcePool( new ArrayList<String>(resourcePoolsId));
		
		
		// Found or created once per call, even when no user needs it.
		RoleDTO roleIdentity = createIdentityRole();
		
		for (UserDTO user : userList) {
			
			List<PermissionAssignment> permissions = user.getPermissions();
			List<PermissionAssignment> updatePermissions = new ArrayList<PermissionAssignment>();
			for (PermissionAssignment permission: permissions) {
				
				// Only pool permissions on one of the updated pools get the role. Every
				// permission, changed or not, is kept in order in the new list.
				if (permission.isPool() && resourcePoolsId.contains(permission.getResourcePoolId())) {
					Set<String> roleIds = permission.getRoleIds();
					roleIds.add(Long.toString(roleIdentity.getId()));
					permission.setRoleIds(roleIds);
				}
				updatePermissions.add(permission);
			}
			user.setPermissions(updatePermissions);
						
			// convertUserDTO sends only pool permissions, so non-pool assignments are left out of
			// this PUT body.
			updateUser(convertUserDTO(user), Long.toString(user.getUserId()));
		}

	}
	
	
	/**
	 * Walks each pool's entries in order and compares paths without regard to case. A matching
	 * include entry adds the pool, and a matching exclude entry removes it. The last matching
	 * entry therefore wins: a site include followed by an exclude of that vSphere leaves the pool
	 * out. Null paths are never matched.
	 */
	private Set<ResourcePoolDTO> getResourcePools(String sitePath, String rbacPathWithSite, String rbacPath) {

		List<ResourcePoolDTO> resourcePools = resourcePoolDao.listAll();
		Set<ResourcePoolDTO> resourcePoolsSet =new HashSet<ResourcePoolDTO>();
		for (ResourcePoolDTO resourcePool : resourcePools) {

			List<PoolEntityDTO> poolEntitys = resourcePool.getResources();

			for (PoolEntityDTO poolEntity : poolEntitys) {
				if (sitePath != null && poolEntity.getPath().equalsIgnoreCase(sitePath)) {
					if (poolEntity.isInclude()) {
						resourcePoolsSet.add(resourcePool);
					} else {
						if (resourcePoolsSet.contains(resourcePool)) {
							resourcePoolsSet.remove(resourcePool);
						}
					}
				}

				if (rbacPathWithSite != null && poolEntity.getPath().equalsIgnoreCase(rbacPathWithSite)) {
					if (poolEntity.isInclude()) {
						resourcePoolsSet.add(resourcePool);
					} else {
						if (resourcePoolsSet.contains(resourcePool)) {
							resourcePoolsSet.remove(resourcePool);
						}
					}
				}

				if (rbacPath != null && poolEntity.getPath().equalsIgnoreCase(rbacPath)) {
					if (poolEntity.isInclude()) {
						resourcePoolsSet.add(resourcePool);
					} else {
						if (resourcePoolsSet.contains(resourcePool)) {
							resourcePoolsSet.remove(resourcePool);
						}
					}
				}
			}
		}
		return resourcePoolsSet;
	}
	
	/**
	 * Maps a resource type and optional id to its RBAC path. vmCredential shares vSphere's paths,
	 * with the id meaning a vSphere id. Both vSphere cases parse siteId, so they need a numeric
	 * site. A type not listed falls back to the root path, root:0.
	 */
	private String getRbacPath(String siteId, String type, Long id) {
		
		if (type == null && id == null && siteId==null) {
			return ALL_PATH_FMT;
		}

		if (type == null && id == null && siteId!=null) {
			return MessageFormat.format(SITE_PATH_FMT, siteId);
		}	
		
		if (type != null) {
			switch (type) {

			case "vmCredential":
			case "vsphere":
				if (id == null) {
					return MessageFormat.format(VSPHERE_PARENT_PATH_FMT, Long.parseLong(siteId));
    			}
				return MessageFormat.format(VSPHERE_PATH_FMT, Long.parseLong(siteId), id);
			
			case "smtp":
				if (id == null) {
					return SMTP_ALL_PATH_FMT;
    			}				
				return MessageFormat.format(SMTP_PATH_FMT, id);

			case "ldap":
				if (id == null) {
					return LDAP_ALL_PATH_FMT;
    			}
				return MessageFormat.format(LDAP_PATH_FMT, id);
				
			case "user":			
				return MessageFormat.format(IDENTITYUSER_PATH_FMT, id);
				
			default:
					return ALL_PATH_FMT;
			}
		}

		return null;
	}	
	
	/**
	 * Builds an include entry for the identity user at its identitycredential path. Its metadata
	 * holds id, name and a display path; user 42 named root_vc1 gives keysandcredentials/All
	 * Credentials:allcredentials/root_vc1:42.
	 */
	private PoolEntityDTO genMetaData(IdentityUserDTO userDTO) {
		PoolEntityDTO userPoolEntityDTO = new PoolEntityDTO();
		userPoolEntityDTO.setPath(getRbacPath(null, "user", userDTO.getId()));
		userPoolEntityDTO.setInclude(true);

		Map<String, String> metadata = new HashMap<String, String>();
		metadata.put("id", Long.toString(userDTO.getId()));
		metadata.put("name", userDTO.getName());
		metadata.put("path", "keysandcredentials/All Credentials:allcredentials/" + userDTO.getName() + ":"
				+ Long.toString(userDTO.getId()));
		userPoolEntityDTO.setMetadata(metadata);
		return userPoolEntityDTO;
		
	}
	
	/**
	 * Takes the text after the last slash and cuts it at '?' if present, so
	 * .../identity/user/42?x=1 yields 42. The text left must parse as a long.
	 */
	private IdentityUserDTO getUserByUserHref(String userHref) {
		
	int index = userHref.lastIndexOf('/');
	String userId = userHref.substring(index+1);	
	index = userId.indexOf('?');
	if (index > 0) {
		userId = userId.substring(0, index);		
	}	
		return identityUserDAO.read(Long.valueOf(userId));
	}
	
	/**
	 * Reuses the role if it exists by name. Otherwise it creates it with the identity view
	 * permission and reads it back to get the stored id.
	 */
	private RoleDTO createIdentityRole() {
		try {
			return roleDAO.readByName(IDENTITY_ROLE_NAME);

		} catch (XSBRecordDoesNotExistException e) {
			// Create
			RoleDTO role = new RoleDTO();
			role.setRoleName(IDENTITY_ROLE_NAME);
			role.setComment(IDENTITY_ROLE_COMMENT);
			role.setPermissionIds(Arrays.asList(IDENTITY_ROLE_PERMISSION));
			Long roleId = roleDAO.create(role);
			return roleDAO.read(roleId);
		}
	}
	
	/**
	 * Copies name, type name and source fields. Only pool permissions become maps holding
	 * permission ids, resource path, pool id and role ids. A null user type or permission list
	 * would throw here.
	 */
	private User convertUserDTO(UserDTO dto) {
		User user = new User();
		
		user.setName(dto.getUserName());
		user.setType(dto.getUserType().name());
		user.setSourceProvider(dto.getSourceProvider());
		user.setSourceUser(dto.getSourceUser());
		user.setSourceUserDN(dto.getSourceUserDN());
		List<PermissionAssignment> permissions = dto.getPermissions();
		List<Map<String, Object>> permissionsList = new ArrayList<Map<String, Object>>();
		for (PermissionAssignment permission: permissions) {
			if(permission.isPool()==true)
			{
				Map<String, Object> userPermission = new HashMap<String, Object>();
				userPermission.put("permissionIds", permission.getPermissionIds());
				userPermission.put("resourcePath", permission.getResourcePath());
				userPermission.put("resourcePoolId", permission.getResourcePoolId());
				userPermission.put("roleIds", permission.getRoleIds());
				permissionsList.add(userPermission);
			}
		}
		user.setPermissions(permissionsList);
		return user;
	}
}
