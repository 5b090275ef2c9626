/*
 * Registers, updates, reads, lists and deregisters NetApp systems, pairing each NetappStore change
 * with NetappRbac checks or grants. Create and update both run connectVerifyRetrieveMoreInfo. That
 * method logs in through NetappConnect, reads the node's unique id, type and extra info, rejects a
 * unique id another stored netapp already holds, and writes those values onto the object before it
 * is saved. Create picks a site, checks register permission on it, settles protocol and port,
 * saves, grants ownership and can start a catalog job. Delete refuses while any association still
 * uses the netapp, and reads and lists filter by view permission.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.melrotra.dp.xsb.api.commons.job.AddToCatJob;
import com.melrotra.dp.xsb.api.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.melrotra.dp.xsb.commons.XSBConstants;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;
import org.springframework.stereotype.Component;

@Component
public class NetappRegistar {

    private static final Logger logger = LoggerFactory.getLogger(NetappRegistar.class);

    @Autowired
    private NetappStore netappStore;

    @Autowired
    private NetappConnect netappConnect;

    @Autowired
    private NetappAssociation netappAssociation;

    @Autowired
    private NetappRbac rbac;

    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private AuthService authService;
    @Autowired
    private SiteDAO siteDAO;

    @Autowired
    private AssocLib assocLib;
    @Autowired
    private EnumMessageSource logMessages;
    private static final Locale LOCALE = XSBEnv.getLogLocale();

    public Netapp create(Netapp netapp) {
	// check for ssl connection
	Boolean sslConnection = netapp.getSslConnection();
	// The port is captured before any change, so the fallback branch can still tell that the
	// caller left it at 0 after it was filled in for the https attempt.
	int portNumber = netapp.getPortNumber();
	// A given site must pass verifySite; otherwise the default site is assigned, and register
	// permission is then checked on whichever site was chosen.
	if (netapp.getSiteId() != null) {
	    netappStore.verifySite(netapp.getSiteId());
	} else {
	    netapp.setSiteId(netappStore.getDefaultSiteId());
	}
	rbac.assertRegisterPermission(netapp.getSiteId());

	// With no protocol given, https is tried first. A port of 0 takes the https default, while a
	// port set by the caller is kept for both attempts.
	if (sslConnection == null) {
	    try {
		if (portNumber == 0) {
		    netapp.setPortNumber(XSBConstants.HTTPS_DEFAULT_PORT);
		    netapp.setSslConnection(true);
		} else {
		    netapp.setSslConnection(true);
		}
		connectVerifyRetrieveMoreInfo(netapp);

	    } catch (NetappLoginException | XSBCommunicationException | XSBCommunicationTimeOutException e) {
		// Only a failed https connection falls back to http; a password refused over https is not sent again.
		if (portNumber == 0) {
		    // The second attempt goes over http, with the http default port when none was given.
		    // If it fails too, its exception leaves create before anything is stored.
		    netapp.setPortNumber(XSBConstants.HTTP_DEFAULT_PORT);
		    netapp.setSslConnection(false);
		} else {
		    netapp.setSslConnection(false);
		}
		connectVerifyRetrieveMoreInfo(netapp);
	    }
	} else {
	    // The protocol was given, so only a port of 0 is replaced by that protocol's default, and
	    // a single connection attempt is made.
	    fillPortNumber(netapp);
	    connectVerifyRetrieveMoreInfo(netapp);
	}

	// should be okay to create NetApp now.
	Netapp netappAdded = netappStore.create(netapp);
	// If the grant fails, the stored netapp is deleted again so no record is left without owner
	// permissions, and the failure is rethrown wrapped in XSBException.
	try {
	    rbac.giveOwnershipPermissions(netappAdded);
        } catch (Exception e) {
            netappStore.delete(netappAdded.getId());
            throw new XSBException("There has been some problem in giving ownership permissions", e);
        }
	
	if (netapp.getAddToCatJob()) {
	    // The catalog job runs under a native admin session, and the finally block deletes that
	    // session even when addNode throws.
	    SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
	    try {
		AddToCatJob.addNode(netappAdded, restTemplate, admSessionId.getID(), siteDAO, netapp.getStartCatalog());
	    } finally {
		authService.deleteSession(admSessionId);
	    }
	}

	return netappAdded;
    }

    public Netapp update(Netapp netapp, String id) {
	return update(netapp, id, false);
    }

    public Netapp update(Netapp netapp, String id, Boolean upgradeIdentity) {
	// An identity upgrade only copies a non-null user and saves it, with no reconnect and no
	// duplicate check.
	if (upgradeIdentity != null && upgradeIdentity) {

	    // for currently mapped netapp resource update its identity
	    Netapp netappTmp = netappStore.read(id);
	    rbac.assertPermission(netappTmp, NetappRbac.PERM_EDIT);
	    if (netapp.getUser() != null) {
		netappTmp.setUser(netapp.getUser());
	    }
	    netappStore.update(netappTmp);
	    return netappStore.read(id);
	} else {

	    // Merges the request onto the stored netapp: a null field or a port of 0 keeps the stored
	    // value.
	    Netapp netappTmp = netappStore.read(id);
	    rbac.assertPermission(netappTmp, NetappRbac.PERM_EDIT);
	    if (netapp.getName() != null) {
		netappTmp.setName(netapp.getName());
	    }
	    if (netapp.getHostAddress() != null) {
		netappTmp.setHostAddress(netapp.getHostAddress());
	    }
	    if (netapp.getComment() != null) {
		netappTmp.setComment(netapp.getComment());
	    }
	    if (netapp.getUser() != null) {
		netappTmp.setUser(netapp.getUser());
	    }
	    if (netapp.getPortNumber() != 0) {
		netappTmp.setPortNumber(netapp.getPortNumber());
	    }
	    if (netapp.getSslConnection() != null) {
		netappTmp.setSslConnection(netapp.getSslConnection());
	    }
	    if (netapp.getSiteId() != null) {
		netappStore.verifySite(netapp.getSiteId());
		netappTmp.setSiteId(netapp.getSiteId());
	    }
	    // The port default and the reconnect run on the merged object, so a changed host, user or
	    // protocol is verified before saving. The stored id lets the duplicate check skip this
	    // netapp itself.
	    fillPortNumber(netappTmp);
	    connectVerifyRetrieveMoreInfo(netappTmp);
	    netappStore.update(netappTmp);
	    // The netapp is read again so the returned object reflects what the store saved.
	    return netappStore.read(id);
	}
    }

    public Netapp read(String id) {
	return read(id, new String[] {NetappRbac.PERM_VIEW});
    }

    public Netapp read(String id, String[] permissions) {
	Netapp netapp = netappStore.read(id);
	// A null or empty permission list skips authorization. Otherwise the first permission held
	// returns the netapp, and if none is held the method throws.
	if (null == permissions || permissions.length == 0) {
	    return netapp;
	}
	for (String permission : permissions) {
	    if (rbac.hasPermission(netapp, permission))
		return netapp;
	}
	throw new XSBAuthorizationException();
    }


    public void delete(String id) {
	// read checks view first, so a caller without view fails there before the deregister check.
	Netapp netapp = read(id);
	rbac.assertPermission(netapp, NetappRbac.PERM_DEREGISTER);
	List<AssocVertex> users = this.netappAssociation.getAssociationUsedBy(netapp);
	// Any association using this netapp blocks deregistration. The count is logged, and the
	// exception carries the netapp's name.
	if (users.size() > 0) {
	    logger.info(logMessages.getMessage(LOCALE, LogMessages.NA_IN_USE, new Object[] {Integer.valueOf(users.size())}));
	    throw new XSBProviderCannotBeDeregisteredInUseException(new String[] { netapp.getName() });
	}

	netappStore.delete(id);
	// The vertex is removed after the store delete. A failure there is only logged, so the netapp
	// stays deregistered.
	try {
	    this.assocLib.deleteVertex("netapp", id);
	} catch (Exception e) {
	    logger.error("There has been some problem in removing vertex for NetApp ONTAP (" + id + "), reason: ", e);
	}
    }


    public List<Netapp> listAll() {
	List<Netapp> netapps = new ArrayList<Netapp>();
	for (Netapp netapp : this.netappStore.listAll(null)) {
	    if (!rbac.hasPermission(netapp, NetappRbac.PERM_VIEW)) {
		continue;
	    }
	    netapps.add(netapp);
	}
	return netapps;
    }

    public List<Netapp> listAllBySite(String siteId, String[] permissions) {
	List<Netapp> netapps = new ArrayList<Netapp>();
	for (Netapp netapp : netappStore.listAll(siteId)) {
	    // A null permission array means no filtering. An empty array keeps nothing, because
	    // hasPermission tries no permission and returns false.
	    if ((null != permissions) && (!rbac.hasPermission(netapp, permissions))) {
		continue;
	    }
	    netapps.add(netapp);
	}
	return netapps;
    }

    public List<Netapp> listAllBySite(String siteId) {
	return listAllBySite(siteId, null);
    }

    private void connectVerifyRetrieveMoreInfo(Netapp netapp) {
	// A null session is treated as a login failure and reported with the host address as its
	// parameter.
	NetappSession naClient = netappConnect.login(netapp);
	if (naClient == null) {
	    NetappLoginException ex = new NetappLoginException("");
	    String[] params = { netapp.getHostAddress() };
	    ex.setParams(params);
	    throw ex;
	}
	NetappNodeInfo systemInfo = netappConnect.getNetappSystemInfo(naClient);
	String uniqueId = netappConnect.getUniqueId(systemInfo);
	Map<String, String> additionalInfo = netappConnect.getAdditionalInfo(naClient, systemInfo);
	// Logout comes before the duplicate check, so the session is closed even when that check
	// throws.
	netappConnect.logout(naClient, netapp);

	checkForDuplicateNodes(netapp, uniqueId);

	netapp.setUniqueId(uniqueId);
	// Existing properties are kept and only the additional_info key is replaced, then the whole
	// set is stored back as JSON.
	ResourceProperties resProperties = netappStore.getPropertiesAsObject(netapp);
	if (resProperties == null) {
	    resProperties = new ResourceProperties();
	}
	resProperties.setProperty("additional_info", additionalInfo);
	// Store additional info into netapp resource properties
	netapp.setPropertiesJson(resProperties.serializeAsJSON());
	netapp.setType(systemInfo.getNodeType());
    }

    private void checkForDuplicateNodes(Netapp netapp, String uniqueID) {
	String netappId = netapp.getId();

	List<Netapp> netapps = this.netappStore.listAll(null);
	// On create the id is null, so every stored netapp is compared. On update the netapp's own
	// record is skipped.
	for (Netapp netappDb : netapps) {
	    // Skip the netapp itself (for update case)
	    if ((netappId != null) && (netappDb.getId().equals(netappId))) {
		continue;
	    }
	    // Use the unique ID to find duplicates
	    if ((netappDb.getUniqueId() == null) || (!netappDb.getUniqueId().equals(uniqueID))) {
		continue;
	    }
	    // The first stored netapp with the same unique id aborts the operation, and the message
	    // names the netapp being saved, not the existing one.
	    NetappDuplicateHostException ex = new NetappDuplicateHostException("");
	    String[] params = { netapp.getName() };
	    ex.setParams(params);
	    throw ex;
	}
    }

    private void fillPortNumber(Netapp netapp) {
	// Only a port of 0 is replaced, with the default chosen from the ssl flag, which must already
	// be set.
	if (netapp.getPortNumber() == 0) {
	    if (netapp.getSslConnection()) {
		netapp.setPortNumber(XSBConstants.HTTPS_DEFAULT_PORT);
	    } else {
		netapp.setPortNumber(XSBConstants.HTTP_DEFAULT_PORT);
	    }
	}
    }

    public void verifyReadPermission(String netappId) {
	// The result is discarded; the call is made only for its view check, which throws when view is
	// not held.
	read(netappId);
    }

    public void verifyAdminPermission(String netappId) {
	Netapp netapp = netappStore.read(netappId);
	// Checks edit permission only, reading the store directly, so no view check happens first.
	rbac.assertPermission(netapp, NetappRbac.PERM_EDIT);
    }
}
