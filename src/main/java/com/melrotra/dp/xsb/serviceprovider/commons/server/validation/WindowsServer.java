/*
 * Checks that a Windows server can be reached and logged into through a WINRM_WIN_X64 remote
 * executor. setAttributes must run first: it stores the server description and the identity lookup
 * and fetches the executor. The default port also comes from that executor, so every method that
 * reads a port depends on it. checkPort opens a plain TCP socket and maps each kind of failure to
 * a ServerConnectException with its own detail text. validate builds session options from the OS
 * user's credential and the host's canonical name, opens and removes a session, and marks the
 * result successful only when createSession returns.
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

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsServer implements ServerConfig {

    /**
     * Null until setAttributes runs, so calling checkPort or validate earlier throws a
     * NullPointerException.
     */
    private ServerObject serverObject = null;
    private IdentityUserMisc identityUserMisc = null;
    /**
     * Supplies both the session used by validate and the default port, so getDefaultPort also
     * needs setAttributes to have run.
     */
    private RemoteExecutor executor;
    private static final Logger logger = LoggerFactory
            .getLogger(WindowsServer.class);

    /**
     * {@inheritDoc}
     */
    public boolean acceptsType(String type) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public String getSupportedType() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getDisplayName() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Integer getDefaultPort() {

        // Delegates to the executor, so the port used when the server object gives 0 is whatever
        // that executor reports.
        return executor.getRemoteDeployerPort();
    }

    /**
     * {@inheritDoc}
     */
    public String getTypeInformation() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getConfigurationSchema() {
        return null;
    }

    public void checkPort() {
        String host = serverObject.getHostAddress();
        // A port of 0 means unset and falls back to the executor's port; any other value is used
        // as given.
        int port = serverObject.getPortNumber() != 0 ? serverObject
                .getPortNumber() : getDefaultPort();
        // Built once, so every failure branch below shares the same summary and differs only in
        // its detail text.
        String eMsg = "Connection to " + host + ":" + port + " failed.";
        try {
            // Connecting is the whole check; no data is sent, and the socket is closed straight
            // away.
            Socket sock = new Socket(host, port);
            if (sock.isConnected()) {
                sock.close();
            }
        } catch (UnknownHostException e) {
            throw new ServerConnectException(eMsg, host, String.valueOf(port),
                    "Host is unknown, please check DNS.");
        } catch (IOException e) {
            throw new ServerConnectException(eMsg, host, String.valueOf(port),
                    "Failed to create socket due to IO Exception.");
        } catch (Exception e) {
            // Catches anything else, such as a SecurityException or an out-of-range port, and
            // reports its toString as the detail.
            throw new ServerConnectException(eMsg, host, String.valueOf(port),
                    e.toString());
        }
    }

    /** {@inheritDoc} */
    public ServerValidateResult validate() {
        ServerValidateResult result = new ServerValidateResult();

        Map<String, String> xOpts = new HashMap<String, String>();

        String hostAddress = serverObject.getHostAddress();
        OsUser osUser = serverObject.getOsuser();
        // This runs outside the try block, so a missing OS user fails here and is not wrapped in
        // ServerConnectException.
        Credential cred = identityUserMisc.getCredential(osUser.getUserId());
        // Getting the default port also calls the executor; the port here is used only in the
        // failure message.
        int portNumber = serverObject.getPortNumber() != 0 ? serverObject
                .getPortNumber() : getDefaultPort();

        try {
            // An unresolvable host makes getByName throw, and the catch below wraps that; the
            // canonical name becomes GUEST_HOST.
            InetAddress addr = InetAddress.getByName(hostAddress);

            String hostName = addr.getCanonicalHostName();

            xOpts.put("GUEST_TYPE", RemoteExecutorConstants.GuestType.PHYSICAL.toString());
            xOpts.put("maxTries", "120");
            xOpts.put("retryDelay", "10000");
            xOpts.put("deleteOnGuest", "true");
            xOpts.put("createParentDirectories", "true");
            xOpts.put("removeRecursively", "true");
            xOpts.put("deleteServiceOnGuest", "false");
            xOpts.put("GUEST_USERTYPE", "SCRIPT");
            xOpts.put("GUEST_HOST", hostName);
            xOpts.put("GUEST_USER", cred.getUsername());
            xOpts.put("GUEST_PASSWORD", cred.getPassword());
            xOpts.put("EXCEPTION_ON_ERROR", "true");

            logger.info("Creating session using Windows remote executor");
            // Opening the session is the real validation; any exception it throws skips the
            // success flag and is wrapped below with the host and port.
            executor.createSession(xOpts);
            logger.info("Remote executor has successfully created a session");
            // Reached only when createSession returned normally, so a returned result is always
            // marked successful.
            result.setSuccess(true);
            result.setMessage("Completed Succesfully");
        } catch (Exception e) {
            throw new ServerConnectException(
                    "Failed to validate Windows server " + hostAddress
                            + " on port " + String.valueOf(portNumber), e);
        } finally {
            // Runs on success and on failure, so the session is released even when createSession
            // threw.
            executor.removeSession();
        }

        return result;
    }

    /** {@inheritDoc} */
    public void setAttributes(ServerObject veServerConnectionInfo,
            IdentityUserMisc identityUserMisc,RemoteExecutorFactory remoteExecutorFactory) {
        this.serverObject = veServerConnectionInfo;
        this.identityUserMisc = identityUserMisc;
        // Must run before any other method; it is the only place the three fields are set.
        executor = remoteExecutorFactory
                .getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);

    }

}
