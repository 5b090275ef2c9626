/*
 * Maps an OS type name to a ServerConfig class, creates a new instance for each request, and hands
 * it the connection details, the identity lookup and the injected remote executor factory.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.server.validation;

import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutorFactory;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ServerConfigFactoryImpl implements ServerConfigFactory {

    /**
     * Keys are lowercase; each class must have a public no-argument constructor for newInstance.
     */
    private Map<String, Class<?>> configMap = null;
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    private static final Logger logger = LoggerFactory
            .getLogger(ServerConfigFactoryImpl.class);

    public ServerConfigFactoryImpl() {
        configMap = new HashMap<String, Class<?>>();
        configMap.put("windows", WindowsServer.class);
        configMap.put("linux", LinuxServer.class);
    }

    public ServerConfig getServerConfig(ServerObject veServerConnectionInfo,
            IdentityUserMisc identityUserMisc) {
        ServerConfig server = null;
        try {

            // Lowercasing lets "Linux" and "LINUX" both match. An unknown type gives a null class,
            // and the resulting exception leads to null being returned.
            Class<?> clazz = configMap.get(veServerConnectionInfo.getOsType()
                    .toLowerCase());
            server = (ServerConfig) clazz.newInstance();
            server.setAttributes(veServerConnectionInfo, identityUserMisc,remoteExecutorFactory);
        } catch (Exception e) {
            // Failures are only logged, so callers must handle a null result.
            logger.error("Failed to get server configuration", e);

        }
        return server;
    }

}
