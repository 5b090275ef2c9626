/*
 * Opens sessions to a storage system described by a Netapp record and reads node details from it,
 * through a provider fetched once at startup. getSessionReq resolves the record's user reference
 * to a stored identity, decrypts its password and assembles host, credentials and connection
 * options. login passes that request to the provider and attaches host and port details to
 * connection and authentication errors. With an open session, getNetappSystemInfo picks one node,
 * getAdditionalInfo flattens it and the session's version numbers into a labelled string map, and
 * getUniqueId derives an identifier from the node. Every provider call relies on initialize having
 * run first.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.api.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderSelector;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappQueryException;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NetappConnect {
    private static final Logger logger = LoggerFactory
            .getLogger(NetappConnect.class);

    /**
     * Sent in string form ("300") as the COMMUNICATION_TIMEOUT session option built by
     * getSessionReq.
     */
    private static final int STORAGE_PROVIDER_COMMN_TIMEOUT = 300;
    //the Communication timeout to open the connection as part of API

    private static final String SERIAL_NO = "Serial No";
    /**
     * These labels are the keys of the map returned by getAdditionalInfo, so renaming one changes
     * what readers of that map find.
     */
    private static final String SYSTEM_ID = "System ID";
    private static final String MODEL = "Model";
    private static final String MEMORY = "Memory";

    private static final String OS_VERSION = "OS Version";
    private static final String OS_GENERATION_VERSION = "OS Generation Version";
    private static final String OS_MAJOR_VERSION = "OS Major Version";
    private static final String OS_MINOR_VERSION = "OS Minor Version";

    private static final String API_VERSION = "API Version";
    private static final String API_MAJOR_VERSION = "API Major Version";
    private static final String API_MINOR_VERSION = "API Minor Version";

    private static final String NUMBER_OF_PROCESSORS = "Number of Processors";
    private static final long MB_NUMBYTES = 1048576; // 1024*1024

    /**
     * Compared case-insensitively with node types: a type containing this word marks a
     * cluster-related node, and an exact match marks the cluster itself.
     */
    private static final String CLUSTER = "cluster";

    @Autowired
    private NetappProviderSelector netappProviderSelector;

    @Autowired
    private IdentityUserDAO identityUserDAO;

    /**
     * Assigned only in initialize and null before it runs.
     */
    private NetappProvider netappProvider;

    @Autowired
    private EnumMessageSource logMessages;

    /**
     * Read once at class load and used to format every log message here.
     */
    private static final Locale LOCALE = XSBEnv
            .getLogLocale();

    /**
     * Runs after injection, so the selector is already set; it caches the provider that login,
     * logout and getNetappSystemInfo call.
     */
    @PostConstruct
    public void initialize() {
        netappProvider = netappProviderSelector.getONTAP();
    }

    /**
     * Fills the request in place, with the host set first; a failure in any later step replaces
     * the whole result with a NetappLoginException.
     */
    public NetappSessionReq getSessionReq(Netapp netapp) {
        NetappSessionReq sessionReq = new NetappSessionReq();
        sessionReq.setHost(netapp.getHostAddress());
        try {
            String userHref = netapp.getUser().getHref();
            // The id is the last path segment with any query string cut off, e.g.
            // ".../users/42?x=1" gives "42?x=1" and then "42"; a '?' at position 0 is kept, so
            // Long.valueOf fails and the catch below turns that into a login error.
            int index = userHref.lastIndexOf('/');
            String userId = userHref.substring(index + 1);
            index = userId.indexOf('?');
            if (index > 0) {
                userId = userId.substring(0, index);
            }
            IdentityUserDTO dto = identityUserDAO.read(Long
                    .valueOf(userId));
            ResourceProperties resProps = ResourceProperties
                    .deserializeFromJSONString(dto.getProperties());
            // Decryption takes the identity's own deserialized properties along with its stored
            // password.
            String decryptedPassword = PasswordUtils.decryptPassword(
                    dto.getPassword(), resProps);
            sessionReq.setUser(dto.getUsername());
            sessionReq.setPassword(decryptedPassword);
            sessionReq.setLogicalHost(netapp.getName());

            Map<String, String> opts = new HashMap<String, String>();
            // The flag is inverted, so an SSL-enabled record sends "false".
            opts.put("NO_SSL", String.valueOf(!netapp.getSslConnection()));
            opts.put("PORT_NUMBER", String.valueOf(netapp.getPortNumber()));
            opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(),
                    String.valueOf(STORAGE_PROVIDER_COMMN_TIMEOUT));
            sessionReq.setOptions(opts);
        } catch (Exception e) {
            throw new NetappLoginException("User not found");
        }
        return sessionReq;
    }

    /**
     * Credential errors from getSessionReq propagate before any provider call is made.
     */
    public NetappSession login(Netapp netapp) {
        NetappSessionReq sessionReq = getSessionReq(netapp);
        NetappSession session = null;
        try {
            session = netappProvider.CreateSession(sessionReq);
        } catch (XSBAuthenticationException e) {
            // Authentication errors carry only the host as a parameter, while communication and
            // timeout errors below carry host and port.
            e.setParams(new String[] { sessionReq.getHost() });
            throw e;
        } catch (XSBCommunicationException e) {
            e.setParams(new String[] { netapp.getHostAddress(),
                    String.valueOf(netapp.getPortNumber()) });
            throw e;
        } catch (XSBCommunicationTimeOutException e) {
            e.setParams(new String[] { netapp.getHostAddress(),
                    String.valueOf(netapp.getPortNumber()) });
            throw e;
        } catch (NetappQueryException e) {
            XSBCommunicationException ex = new XSBCommunicationException(
                    e.getMessage(), e.getCause());
            ex.setParams(new String[] { netapp.getHostAddress(),
                    String.valueOf(netapp.getPortNumber()) });
            throw ex;
        }
        // Success is logged only when the provider returned a session.
        if (session != null) {
            logger.info(logMessages.getMessage(LOCALE,
                    LogMessages.NA_LOGIN_SUCCESSFUL, new Object[] {
                            sessionReq.getUser(), sessionReq.getHost() }));
        }
        return session;
    }

    public void logout(NetappSession session, Netapp netapp) {
        String user = netapp.getUser().getHref();
        String host = netapp.getHostAddress();
        // The log shows the user's href, not the resolved username.
        logger.info(logMessages.getMessage(LOCALE, LogMessages.NA_LOGOUT,
                new Object[] { user, host }));
        netappProvider.DestroySession(session);
    }

    /**
     * Every value is stored as a string; the version numbers come from the session, and the
     * remaining fields come from the node info.
     */
    public Map<String, String> getAdditionalInfo(NetappSession session,
            NetappNodeInfo ssInfo) {

        Map<String, String> additionalInfo = new HashMap<String, String>();

        additionalInfo.put(NUMBER_OF_PROCESSORS,
                String.valueOf(ssInfo.getProcessorCount()));
        additionalInfo.put(API_VERSION, ssInfo.getApiVersion());
        additionalInfo.put(API_MAJOR_VERSION,
                String.valueOf(session.getZapiMajorVer()));
        additionalInfo.put(API_MINOR_VERSION,
                String.valueOf(session.getZapiMinorVer()));

        additionalInfo.put(OS_VERSION, ssInfo.getOsVersion());

        additionalInfo.put(OS_GENERATION_VERSION,
                String.valueOf(session.getOntapGenerationVer()));
        additionalInfo.put(OS_MAJOR_VERSION,
                String.valueOf(session.getOntapMajorVer()));
        additionalInfo.put(OS_MINOR_VERSION,
                String.valueOf(session.getOntapMinorVer()));

        // A memory size that is present is multiplied by 1048576 (2048 gives "2147483648"); a null
        // size is recorded as "0".
        additionalInfo
                .put(MEMORY,
                        String.valueOf((ssInfo.getMemorySize() != null) ? (ssInfo
                                .getMemorySize() * MB_NUMBYTES)
                                : (long) 0));

        additionalInfo.put(MODEL, ssInfo.getModel());
        additionalInfo.put(SYSTEM_ID, ssInfo.getSystemId());
        additionalInfo.put(SERIAL_NO, ssInfo.getSerialNumber());
        return additionalInfo;
    }

    public NetappNodeInfo getNetappSystemInfo(NetappSession session) {
        NetappProvCtx ctx = new NetappProvCtx(session);
        // Extended info is requested before the provider call.
        ctx.setExtendedInfo(true);
        NetappNodeInfo[] netappSystemInfos = netappProvider.getSystemInfo(ctx);
        // An empty array means access failed; a null array or a null first element is reported as
        // unsupported.
        if (netappSystemInfos != null && netappSystemInfos.length == 0)
            throw new NetappAccessException("");
        if (netappSystemInfos == null
                || (netappSystemInfos != null && netappSystemInfos[0] == null))
            throw new NetappRegisterNotSupportedException("");
        // prefer a non-cluster node or the cluster itself over cluster sub-nodes
        for (NetappNodeInfo netappSystemInfo : netappSystemInfos) {
            String nodeType = netappSystemInfo.getNodeType();
            // Cluster sub-nodes are skipped, e.g. for types ["cluster-node", "Cluster"] the second
            // entry is returned; entries with a null type are skipped as well.
            if (nodeType != null
                    && ((!nodeType.toLowerCase().contains(CLUSTER)) || (nodeType
                            .toLowerCase().equals(CLUSTER)))) {
                return netappSystemInfo;
            }
        }
        // Reached only when every node is a cluster sub-node or has no type.
        return netappSystemInfos[0];
    }

    /**
     * Cluster-related nodes are identified by their cluster UUID, and all other nodes by their
     * system ID.
     */
    public String getUniqueId(NetappNodeInfo netappNodeInfo) {
        String uniqueId = null;
        if (netappNodeInfo.getNodeType().toLowerCase().contains(CLUSTER)) {
            uniqueId = netappNodeInfo.getClusterProperties().getUuid();
        } else {
            uniqueId = netappNodeInfo.getSystemId();
        }
        return uniqueId;
    }
}
