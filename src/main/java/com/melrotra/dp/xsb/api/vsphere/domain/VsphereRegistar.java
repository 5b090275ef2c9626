/*
 * Registers, edits, reads, lists and deregisters vSphere servers on top of VsphereStore, with
 * permission checks through the rbac helper. Create and update share one sequence: resolve the
 * site and defaults, then log in to the server to confirm it answers and to learn its unique id
 * and extra info. They then refuse a unique id held by another registration, encrypt the password
 * and write. Create, update and read decrypt the password on what they return, but listAll does
 * not. All collaborators arrive through setters and must be set before use.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutorFactory;
import com.melrotra.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.melrotra.dp.xsb.api.commons.job.AddToCatJob;
import com.melrotra.dp.xsb.api.vsphere.messages.LogMessages;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBConstants;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAboutInfo;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

public class VsphereRegistar {
	
	private static final Logger logger = LoggerFactory.getLogger(VsphereRegistar.class);

	private VsphereStore vsphereStore;
	private VsphereConnect vsphereConnect;
	private VsphereAssociation vsphereAssociation;
	private AuthorizationLib authorizationLib;
	private RestTemplate restTemplate;
	private AuthService authService;
	private SiteDAO siteDAO;
	private EnumMessageSource logMessages;
	/**
	 * Set through setRbac. Create, update, read, delete, listAll and the verify methods call it.
	 */
	private VsphereRbac rbac;
	/**
	 * Used only by addUserDomainToKerberosRealm. Create and both update paths therefore need it
	 * whenever the app credentials ask for it.
	 */
	private RemoteExecutorFactory remoteExecutorFactory;
	private VsphereUtils vsphereUtils; 
	/**
	 * Log-message locale, read once when the class is initialized.
	 */
	private final static Locale LOCALE = XSBEnv.getLogLocale();

	public void verifySite(String siteId) {
		vsphereStore.verifySite(siteId);
	}

	public String getDefaultSiteId() {
		return vsphereStore.getDefaultSiteId();
	}

	public Vsphere create(VsphereCreateParams vsphereCreateParams) {
		// When the default site is used, it is written back into the params, so the register
		// check, the new record and the caller's params all see it.
		if (vsphereCreateParams.getSiteId() != null) {
			// verify that the site exists
			vsphereStore.verifySite(vsphereCreateParams.getSiteId());
		} else {
			// site id is not provided, take the default site
			vsphereCreateParams.setSiteId(vsphereStore.getDefaultSiteId());
		}
		// The register permission is checked against the resolved site, so this must come after
		// the default is filled in.
		rbac.assertRegisterPermission(vsphereCreateParams.getSiteId());
		Vsphere vsphere = vsphereUtils.fillVsphereByVsphereCreateParams(vsphereCreateParams);
		// Without an explicit choice, SSL is on. This must come before fillVspherePortNumber,
		// which unboxes the flag: for example, a null flag and port 0 become true and
		// XSBConstants.HTTPS_DEFAULT_PORT.
		if (vsphere.getSslConnection() == null) {
			vsphere.setSslConnection(true);
		}
		vsphere.setSiteId(vsphereCreateParams.getSiteId());
		vsphere.setAppCredentials(vsphereCreateParams.getAppCredentials());
		fillVspherePortNumber(vsphere);
		// Logs in with the plaintext password before it is encrypted. A failed login or a
		// duplicate unique id throws here, before anything is stored.
		connectVerifyRetrieveMoreInfo(vsphere);
		// The store receives the encrypted password, and the returned copy is decrypted so the
		// caller sees plaintext.
		vsphereStore.encryptPassword(vsphere);
		Vsphere vsphereAdded = vsphereStore.create(vsphere);
		vsphereStore.decryptPassword(vsphereAdded);
		// If ownership cannot be granted, the record just created is deleted again and the error
		// is rethrown wrapped in XSBException. The catalog step below then never runs.
		try {
			rbac.giveOwnershipPermissions(vsphereAdded);
		} catch (Exception e) {
			vsphereStore.delete(vsphereAdded.getId());
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}
		// The catalog job runs under a native admin session, and the finally block deletes that
		// session even when addNode throws.
		if (vsphereCreateParams.getAddToCatJob()) {
			/* Add vsphere to catalog */
			SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
			try {
				AddToCatJob.addNode(vsphereAdded, restTemplate, admSessionId.getID(), siteDAO,
						vsphereCreateParams.getStartCatalog());
			} finally {
				authService.deleteSession(admSessionId);
			}
		}
		addUserDomainToKerberosRealm(vsphereAdded);
		return vsphereAdded;
	}

	public Vsphere update(VsphereCreateParams vsphereCreateParams, String vsphereId, Boolean upgradeIdentity) {
		// The identity-upgrade path replaces only the user link and stores it. It skips the login,
		// the duplicate check and the other field merges of the main path.
		if (upgradeIdentity != null && upgradeIdentity == true) {
			Vsphere vsphereTmp = vsphereStore.read(vsphereId);
			vsphereTmp.setUser(vsphereCreateParams.getUser());
			vsphereStore.update(vsphereTmp);
			// Re-reads the stored record so the result reflects what was written, then decrypts
			// its password.
			Vsphere vsphereUpdated = vsphereStore.read(vsphereId);
			vsphereStore.decryptPassword(vsphereUpdated);
			addUserDomainToKerberosRealm(vsphereUpdated);
			return vsphereUpdated;
		}

		Vsphere vsphereTmp = vsphereStore.read(vsphereId);
		// Edit permission is checked on the stored record before any field changes.
		rbac.assertPermission(vsphereTmp, "vmware.edit");
		// The id is set so that checkForDuplicateNodes skips this record itself when it scans for
		// the same unique id.
		vsphereTmp.setId(vsphereId);

		// Name, host, comment, SSL flag, site and user each change only when the params give a
		// non-null value, and the port changes only when the value is non-zero.
		if (vsphereCreateParams.getName() != null)
			vsphereTmp.setName(vsphereCreateParams.getName());

		if (vsphereCreateParams.getHostAddress() != null)
			vsphereTmp.setHostAddress(vsphereCreateParams.getHostAddress());

		if (vsphereCreateParams.getComment() != null)
			vsphereTmp.setComment(vsphereCreateParams.getComment());

		if (vsphereCreateParams.getPortNumber() != 0)
			vsphereTmp.setPortNumber(vsphereCreateParams.getPortNumber());

		if (vsphereCreateParams.getSslConnection() != null)
			// we can change connection mode from encrypted(SSL) to simple
			// and vice-versa
			vsphereTmp.setSslConnection(vsphereCreateParams.getSslConnection());

		if (vsphereCreateParams.getSiteId() != null) {
			vsphereStore.verifySite(vsphereCreateParams.getSiteId());
			vsphereTmp.setSiteId(vsphereCreateParams.getSiteId());
		}

		if (vsphereCreateParams.getUser() != null) {
			vsphereTmp.setUser(vsphereCreateParams.getUser());
		}
		
		// Always replaced, so params without app credentials clear the stored ones.
		vsphereTmp.setAppCredentials(vsphereCreateParams.getAppCredentials());

		fillVspherePortNumber(vsphereTmp);
		// The stored password is encrypted. It is decrypted for the login and encrypted again
		// before the write, so the update stores the encrypted form.
		vsphereStore.decryptPassword(vsphereTmp);
		// Runs against the merged values, so a changed host must log in and must pass the
		// duplicate check before it is stored.
		connectVerifyRetrieveMoreInfo(vsphereTmp);
		vsphereStore.encryptPassword(vsphereTmp);
		vsphereStore.update(vsphereTmp);
		Vsphere vsphereUpdated = vsphereStore.read(vsphereId);
		vsphereStore.decryptPassword(vsphereUpdated);
		addUserDomainToKerberosRealm(vsphereUpdated);
		return vsphereUpdated;
	}

	public Vsphere read(String vsphereId) {
		return read(vsphereId, new String[] {"vmware.view", "system.limitedview"});
	}

	public Vsphere read(String vsphereId, String[] permissions) {
		Vsphere vsphere = vsphereStore.read(vsphereId);
		// A null array skips the permission check.
		if (permissions != null) { 
			rbac.assertPermission(vsphere, permissions);
		}
		vsphereStore.decryptPassword(vsphere);
		return vsphere;
	}
	
	/**
	 * Same as read, but with no permission assertion.
	 */
	public Vsphere readVsphereInstanceForResourcePools(String vsphereId) {
		Vsphere vsphere = vsphereStore.read(vsphereId);
		vsphereStore.decryptPassword(vsphere);
		return vsphere;
	}

	public void delete(String vsphereId) {
		// read asserts view permission first, so a caller without it fails there, before the
		// deregister check.
		Vsphere vsphere = read(vsphereId);
		rbac.assertPermission(vsphere, "vmware.deregister");
		// Any vertex that uses this vSphere blocks deregistration. With two users, for example,
		// the count 2 is logged and the exception names the vSphere; with none, the record is
		// deleted.
		List<AssocVertex> users = vsphereAssociation.getAssociationUsedBy(vsphere);
		if (users.size() > 0) {
			logger.info(logMessages.getMessage(LOCALE, LogMessages.VS_IN_USE, new Object[]{users.size()}));
			throw new XSBProviderCannotBeDeregisteredInUseException(new String[] { vsphere.getName() });
		}
		vsphereStore.delete(vsphereId);
	}

	public List<Vsphere> listAll() {
		List<Vsphere> vspheres = new ArrayList<Vsphere>();
		// Keeps only the vSpheres the caller may view. No decryptPassword runs here, unlike in
		// read.
		for (Vsphere vsphere : vsphereStore.listAll()) {
			if (rbac.hasPermission(vsphere, new String[] {"system.limitedview", "vmware.view"})) {
				vspheres.add(vsphere);
			}
		}
		return vspheres;
	}

	private void connectVerifyRetrieveMoreInfo(Vsphere vsphere) {
		VsphereClient vClient = vsphereConnect.login(vsphere);
		// A null client from login means the login failed, and the exception carries the host
		// address as its parameter.
		if (vClient == null) {
			VsphereLoginException ex = new VsphereLoginException("");
			String[] params = { vsphere.getHostAddress() };
			ex.setParams(params);
			throw ex;
		}
		// The about info, unique id and extra info are all taken before logout, and logout runs
		// before the duplicate check, so the session is closed even when that check throws.
		VsphereAboutInfo aboutInfo = vsphereConnect.getVsphereAboutInfo(vClient);
		String uniqueId = vsphereConnect.generateUuid(aboutInfo, vsphere.getHostAddress());
		Map<String, String> additionalInfo = vsphereConnect.getAdditionalInfo(aboutInfo);
		vsphereConnect.logout(vClient, vsphere);
		checkForDuplicateNodes(vsphere, uniqueId);
		vsphere.setUniqueId(uniqueId);

		// Starts from the properties the store returns for this vSphere, or an empty set if there
		// are none. It sets only "additional_info" and then serializes the whole set into
		// propertiesJson.
		ResourceProperties resProperties = vsphereStore.getPropertiesAsObject(vsphere);
		if (resProperties == null) {
			resProperties = new ResourceProperties();
		}
		resProperties.setProperty("additional_info", additionalInfo);
		vsphere.setPropertiesJson(resProperties.serializeAsJSON());
	}

	// same host name or IP address with different name should not be registered
	private void checkForDuplicateNodes(Vsphere vsphere, String uniqueID) {
		String vsphereId = vsphere.getId();
		List<Vsphere> vspheres = vsphereStore.listAll();
		for (Vsphere vsphereDb : vspheres) {
			// A new registration, with a null id, clashes with any stored record that has the same
			// unique id, while an existing one skips its own id. The comparison ignores case, so
			// "ABC" and "abc" clash, and stored records with no unique id never clash.
			if (((vsphereId == null) || (!(vsphereDb.getId().equals(vsphereId)))) && ((vsphereDb.getUniqueId() != null)
					&& (vsphereDb.getUniqueId().toLowerCase().equals(uniqueID.toLowerCase())))) {
				VsphereDuplicateHostException ex = new VsphereDuplicateHostException("");
				String[] params = { vsphere.getName() };
				ex.setParams(params);
				throw ex;
			}

		}
	}

	private void fillVspherePortNumber(Vsphere vsphere) {
		// Port 0 means unset: it becomes XSBConstants.HTTPS_DEFAULT_PORT with SSL, or
		// HTTP_DEFAULT_PORT without it. A non-zero port is left alone.
		if (vsphere.getPortNumber() == 0) {
			if (vsphere.getSslConnection()) {
				vsphere.setPortNumber(XSBConstants.HTTPS_DEFAULT_PORT);
			} else {
				vsphere.setPortNumber(XSBConstants.HTTP_DEFAULT_PORT);
			}
		}
	}

	/**
	 * Reads the stored record and asserts "vmware.edit" on it, the same permission that the write
	 * and admin checks below use.
	 */
	public void verifyDeletePermission(String vsphereId) {
		Vsphere vsphere = vsphereStore.read(vsphereId);
		rbac.assertPermission(vsphere, "vmware.edit");
	}

	public void verifyReadPermission(String vsphereId) {
		Vsphere vsphere = vsphereStore.read(vsphereId);
		rbac.assertPermission(vsphere, new String[] {"vmware.view", "system.limitedview"});
	}

	public void verifyWritePermission(String vsphereId) {
		Vsphere vsphere = vsphereStore.read(vsphereId);
		rbac.assertPermission(vsphere, "vmware.edit");
	}

	public void verifyAdminPermission(String vsphereId) {
		Vsphere vsphere = vsphereStore.read(vsphereId);
		rbac.assertPermission(vsphere, "vmware.edit");
	}

	public VsphereRbac getRbac() {
		return rbac;
	}

	public void setRbac(VsphereRbac rbac) {
		this.rbac = rbac;
	}

	public RemoteExecutorFactory getRemoteExecutorFactory() {
		return remoteExecutorFactory;
	}

	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	public EnumMessageSource getLogMessages() {
		return logMessages;
	}

	public void setLogMessages(EnumMessageSource logMessages) {
		this.logMessages = logMessages;
	}

	public SiteDAO getSiteDAO() {
		return siteDAO;
	}

	public void setSiteDAO(SiteDAO siteDAO) {
		this.siteDAO = siteDAO;
	}

	public AuthService getAuthService() {
		return authService;
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

	public VsphereAssociation getVsphereAssociation() {
		return vsphereAssociation;
	}

	public void setVsphereAssociation(VsphereAssociation vsphereAssociation) {
		this.vsphereAssociation = vsphereAssociation;
	}

	public VsphereConnect getVsphereConnect() {
		return vsphereConnect;
	}

	public void setVsphereConnect(VsphereConnect vsphereConnect) {
		this.vsphereConnect = vsphereConnect;
	}

	public VsphereStore getVsphereStore() {
		return vsphereStore;
	}

	public void setVsphereStore(VsphereStore vsphereStore) {
		this.vsphereStore = vsphereStore;
	}

	private void addUserDomainToKerberosRealm(Vsphere vsphere) {
		Map<String, Object> cred = vsphere.getAppCredentials() == null ? new HashMap<String, Object>() : vsphere.getAppCredentials();
		// Acts only when the "useVsphereCredentials" entry is a Boolean true. A missing map is
		// treated as empty, and a missing key or a String "true" does nothing. When it acts, the
		// vSphere's username goes to the remote executor factory.
		if (cred.get("useVsphereCredentials") instanceof Boolean && (boolean) cred.get("useVsphereCredentials")) {
			remoteExecutorFactory.addUserDomainToKerberosRealm(vsphere.getUsername());
		}
	}

	public VsphereUtils getVsphereUtils() {
		return vsphereUtils;
	}

	public void setVsphereUtils(VsphereUtils vsphereUtils) {
		this.vsphereUtils = vsphereUtils;
	}

}
