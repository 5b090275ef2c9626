/*
 * Registers, updates, reads and deletes Hyper-V host records held in HypervStore. Before a create
 * or update is saved, the record gets a site and a default WS-Management port. A live login
 * through HypervConnect then fetches the host's virtualization version and product UUID. The UUID
 * is checked against stored records to reject a host registered twice. Passwords are encrypted
 * just before storage and decrypted on records handed back, so login works with the plain
 * password.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervComputerSystemProduct;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HypervRegistar {
	private static final Logger logger = LoggerFactory.getLogger(HypervRegistar.class);
	/**
	 * Default WS-Management ports used when no port is given: 5985 for HTTP, 5986 for HTTPS.
	 */
	private static final int HTTP_DEFAULT_WSMAN_PORT = 5985;
	private static final int HTTPS_DEFAULT_WSMAN_PORT = 5986;
	
	@Autowired
	private HypervStore hypervStore;

	@Autowired
	private HypervConnect hypervConnect;

	@Autowired
	private AuthorizationLib authorizationLib;

	@Autowired
	private EnumMessageSource logMessages;

	private static final Locale LOCALE = XSBEnv.getLogLocale();

	// fill default port if port number is not specified
	public Hyperv create(Hyperv hyperv) {
		if (hyperv.getSiteId() != null) {
			hypervStore.verifySite(hyperv.getSiteId());
		} else {
			hyperv.setSiteId(hypervStore.getDefaultSiteId());
		}
		// SSL must be non-null before fillHypervPortNumber, which unboxes it to choose the default
		// port.
		if (hyperv.getSslConnection() == null) {
			hyperv.setSslConnection(false);
		}
		fillHypervPortNumber(hyperv);
		// Order matters here: the port must be filled before login, and login needs the plain
		// password, so encryption comes after.
		connectVerifyRetrieveMoreInfo(hyperv);
		encryptPassword(hyperv);
		Hyperv hypervAdded = hypervStore.create(hyperv);
		//return with non encrypted password
		decryptPassword(hypervAdded);
		return hypervAdded;
	}

	// fill default port if port number is not specified
	public Hyperv update(Hyperv hyperv, String hypervId) {
		// The stored record is the base, and only non-null request fields overwrite it; for the
		// port, 0 means keep the stored value.
		Hyperv hypervTmp = hypervStore.read(hypervId);
		hypervTmp.setId(hypervId);
		if (hyperv.getName() != null) {
			hypervTmp.setName(hyperv.getName());
		}
		if (hyperv.getUsername() != null) {
			hypervTmp.setUsername(hyperv.getUsername());
		}
		if (hyperv.getPassword() != null) {
			hypervTmp.setPassword(hyperv.getPassword());
		}
		if (hyperv.getHostAddress() != null) {
			hypervTmp.setHostAddress(hyperv.getHostAddress());
		}
		if (hyperv.getComment() != null) {
			hypervTmp.setComment(hyperv.getComment());
		}
		if (hyperv.getPortNumber() != 0) {
			hypervTmp.setPortNumber(hyperv.getPortNumber());
		}
		if (hyperv.getSslConnection() != null) {
			hypervTmp.setSslConnection(hyperv.getSslConnection());
		}
		if (hyperv.getAuthScheme() != null) {
			hypervTmp.setAuthScheme(hyperv.getAuthScheme());
		}
		if (hyperv.getVersion() != null) {
			hypervTmp.setVersion(hyperv.getVersion());
		}
		if (hyperv.getSiteId() != null) {
			hypervStore.verifySite(hyperv.getSiteId());
			hypervTmp.setSiteId(hyperv.getSiteId());
		}
		fillHypervPortNumber(hypervTmp);
		// password is encypted because it is read from DB
		// and will be updated in DB 
		if (hyperv.getPassword() == null) {
			//so we update, decrypt
			decryptPassword(hypervTmp);
		}
		// A password in the request is plain text and replaces the stored cipher; otherwise the
		// stored one was decrypted above, so login gets plain text either way.
		connectVerifyRetrieveMoreInfo(hypervTmp);
		encryptPassword(hypervTmp);
		hypervStore.update(hypervTmp);
		// The record is read back from the store rather than returned from hypervTmp, so the
		// caller sees what was saved.
		Hyperv hypervUpdated = hypervStore.read(hypervId);
		decryptPassword(hypervUpdated);
		return hypervUpdated;
	}

	public Hyperv read(String hypervId) {
		Hyperv hyperv = hypervStore.read(hypervId);
		decryptPassword(hyperv);
		return hyperv;
	}

	public void delete(String hypervId) {
		hypervStore.delete(hypervId);
	}

	public List<Hyperv> listAll() {
		return hypervStore.listAll();
	}

	// when a hyperv is registered we verify with unique id whether the node exists on db.
	private void connectVerifyRetrieveMoreInfo(Hyperv hyperv) {
		// A null client becomes a HypervLoginException whose only param is the host address.
		HypervClient vClient = hypervConnect.login(hyperv);
		if (vClient == null) {
			HypervLoginException ex = new HypervLoginException("");
			String[] params = {hyperv.getHostAddress()};
			ex.setParams(params);
			throw ex;
		}

		String version = hypervConnect.getVirtualizationVersion(vClient);
		hyperv.setVersion(version);

		HypervComputerSystemProduct product = hypervConnect.getComputerSystemProduct(vClient);
		String uniqueId = product.getUuid();
		// Logout comes before the duplicate check, and uniqueId is set only once that check
		// passes.
		hypervConnect.logout(vClient, hyperv);
		checkForDuplicateNodes(hyperv, uniqueId);
		hyperv.setUniqueId(uniqueId);
	}

	private void checkForDuplicateNodes(Hyperv hyperv, String uniqueID) {
		String hypervId = hyperv.getId();
		List<Hyperv> hypervs = hypervStore.listAll();
		for (Hyperv hypervDb : hypervs) {
			// On update the record's own stored copy is skipped, while on create the id is null
			// and every stored record is compared. Example: a stored record with UUID U and a new
			// host reporting U throws, with the new name as param.
			if (hypervId != null && hypervDb.getId().equals(hypervId)) {
				continue;
			}
			// we have an old node on db.
			if (hypervDb.getUniqueId() != null && hypervDb.getUniqueId().equals(uniqueID)) {
				HypervDuplicateHostException ex = new HypervDuplicateHostException("");
				String[] params = {hyperv.getName()};
				ex.setParams(params);
				throw ex;
			}
		}
	}


	private void encryptPassword(Hyperv hyperv) {
		// Whatever PasswordUtils leaves in the resource properties is serialized back into
		// propertiesJson, so the stored JSON travels with the cipher.
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(hyperv.getPropertiesJson());
		String encryptedPassword = PasswordUtils.encryptPassword(hyperv.getPassword(), resProps);
		hyperv.setPassword(encryptedPassword);
		hyperv.setPropertiesJson(resProps.serializeAsJSON());
	}


	private void decryptPassword(Hyperv hyperv) {
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(hyperv.getPropertiesJson());
		String decryptedPassword = PasswordUtils.decryptPassword(hyperv.getPassword(), resProps);
		hyperv.setPassword(decryptedPassword);
		hyperv.setPropertiesJson(resProps.serializeAsJSON());
	}


	private void fillHypervPortNumber(Hyperv hyperv) {
		// Applies only when the port is 0: SSL true gives 5986, false gives 5985.
		if (hyperv.getPortNumber() == 0) {
			if (hyperv.getSslConnection()) {
				hyperv.setPortNumber(HTTPS_DEFAULT_WSMAN_PORT);
			} else {
				hyperv.setPortNumber(HTTP_DEFAULT_WSMAN_PORT);
			}
		}
	}


	/**
	 * Both permission checks only call read, so they succeed or fail as hypervStore.read does for
	 * the id.
	 */
	public void verifyReadPermission(String hypervId) {
		read(hypervId);
	}


	public void verifyAdminPermission(String hypervId) {
		read(hypervId);
	}
	
}
