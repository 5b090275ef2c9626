/*
 * Checks that a Linux server can be reached and logged into over SSH. setAttributes stores the
 * server description and the identity lookup, and takes an SSH_LINUX64 remote executor from the
 * factory; the other methods rely on those fields being set first. checkPort only opens and closes
 * a TCP socket. validate looks up the OS user's credential, resolves the host's canonical name,
 * and opens and then removes an executor session. Both use the server's own port unless it is 0,
 * and both report failure as ServerConnectException.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.server.validation;

import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutor;
import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutorFactory;
import com.melrotra.dp.xsb.remoteexecutor.type.RemoteExecutorConstants;
import com.melrotra.dp.xsb.remoteexecutor.type.RemoteExecutorType;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.resourceprovider.misc.OsUser;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.ServerConnectException;

import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxServer implements ServerConfig {
    private static final Logger logger = LoggerFactory
            .getLogger(LinuxServer.class);

    /**
     * Null until setAttributes runs, so calling checkPort or validate earlier throws a
     * NullPointerException.
     */
    private ServerObject serverObject = null;
    private IdentityUserMisc identityUserMisc = null;
    /**
     * Taken from the factory in setAttributes; each validate call opens one session on it and
     * removes it.
     */
    private RemoteExecutor executor;

    /** {@inheritDoc} */
    public boolean acceptsType(String type) {
        return false;
    }

    /** {@inheritDoc} */
    public String getSupportedType() {
        return null;
    }

    /** {@inheritDoc} */
    public String getDisplayName() {
        return null;
    }

    /** {@inheritDoc} */
    public Integer getDefaultPort() {
        // Fixed SSH port, used by checkPort and validate whenever the server object's port number
        // is 0.
        return 22;
    }

    /** {@inheritDoc} */
    public String getTypeInformation() {
        return null;
    }

    /** {@inheritDoc} */
    public String getConfigurationSchema() {
        return null;
    }

    public void checkPort() {
        String host = serverObject.getHostAddress();
        // A port of 0 means unset: for example, 0 becomes 22, while 2222 is kept.
        int port = serverObject.getPortNumber() != 0 ? serverObject
                .getPortNumber() : getDefaultPort();
        try {
            // Connecting is the whole check; no data is sent, and the socket is closed straight
            // away.
            Socket sock = new Socket(host, port);
            if (sock.isConnected()) {
                sock.close();
            }
        } catch (Exception e) {
            // Any failure, such as an unknown host or a refused connection, is logged and rethrown
            // with the host, the port and the cause's message.
            logger.error("Connection to " + host + ":" + port + " failed", e);
            throw new ServerConnectException("Connection to " + host + ":"
                    + port + " failed", host, String.valueOf(port),
                    e.getMessage());
        }
    }

    /** {@inheritDoc} */
    public ServerValidateResult validate() {
        Map<String, String> xOpts = new HashMap<String, String>();
        ServerValidateResult result = new ServerValidateResult();

        OsUser osUser = serverObject.getOsuser();
        // This runs before the try block, so a missing OS user fails here and is not wrapped in
        // ServerConnectException.
        Credential cred = identityUserMisc.getCredential(osUser.getUserId());

        String hostAddress = serverObject.getHostAddress();
        // The port is used only in the failure message; none of the session options below carries
        // it.
        int portNumber = serverObject.getPortNumber() != 0 ? serverObject
                .getPortNumber() : getDefaultPort();

        try {
            // getByName throws for a host it cannot resolve, and the catch wraps that; the
            // canonical name becomes GUEST_HOST.
            InetAddress addr = InetAddress.getByName(hostAddress);
            String hostName = addr.getCanonicalHostName();
            xOpts.put("maxTries", "120");
            xOpts.put("retryDelay", "10000");
            xOpts.put("deleteOnGuest", "true");
            xOpts.put("createParentDirectories", "true");
            xOpts.put("removeRecursively", "true");
            xOpts.put("deleteServiceOnGuest", "false");
            xOpts.put("GUEST_USERTYPE", "Linux");
            xOpts.put("GUEST_HOST", hostName);
            xOpts.put("GUEST_USER", cred.getUsername());
            xOpts.put("GUEST_PASSWORD", cred.getPassword());
            xOpts.put("EXCEPTION_ON_ERROR", "true");
            xOpts
                    .put("GUEST_TYPE", RemoteExecutorConstants.GuestType.PHYSICAL
                            .toString());
            logger.info("Creating session using Linux remote executor");
            // Any exception from createSession, such as one raised by bad credentials, is caught
            // below and wrapped with the host and port.
            executor.createSession(xOpts);
            logger.info("Remote executor has create session successfully");
        } catch (Exception e) {
            throw new ServerConnectException(
                    "Failed to validate linux server " + hostAddress
                            + " on port " + String.valueOf(portNumber), e);
        } finally {
            // Runs on success and on failure, so the session is released even when createSession
            // threw.
            executor.removeSession();
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void setAttributes(ServerObject veServerConnectionInfo,
            IdentityUserMisc identityUserMisc, RemoteExecutorFactory remoteExecutorFactory) {
        this.serverObject = veServerConnectionInfo;
        this.identityUserMisc = identityUserMisc;
        // Must run before any other method, because it is the only place the three fields are set.
        executor = remoteExecutorFactory
                .getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
    }

}
