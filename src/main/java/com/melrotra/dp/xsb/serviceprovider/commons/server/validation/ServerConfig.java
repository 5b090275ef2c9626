package com.melrotra.dp.xsb.serviceprovider.commons.server.validation;

import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutorFactory;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;

/**
 * Checks connectivity to one managed server. ServerConfigFactoryImpl calls setAttributes before
 * returning an instance, so the other methods may rely on those attributes. A port number of 0 on
 * the server object means getDefaultPort() is used.
 */
public interface ServerConfig
{
    /**
     * Property name containing the name of this service provider library.
     */
    public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.serviceprovider.common.application.name";

    /**
     * Answers whether this service provider accepts connection requests for the
     * resource type provided.
     * 
     * @param type
     *        The ECX server type.
     * @return Whether this service provider accepts connection requests for the
     *         resource type provided.
     */
    public boolean acceptsType(String type);

    /**
     * Indicates the ECX server type supported by this service provider library.
     * 
     * @return The ECX server type supported by this service provider library.
     */
    public String getSupportedType();

    /**
     * Returns the name used to describe this service provider which is to appear
     * in menus.
     * 
     * @return The name used to describe this service provider which is to
     *         appear in menus.
     */
    public String getDisplayName();

    /**
     * Returns the port used when the server object specifies none.
     * 
     * @return The default port of this server type.
     */
    public Integer getDefaultPort();

    /**
     * Returns any additional information about the target resource type and/or
     * version supported by the resource multiplexer which encapsulates this
     * service provider.
     * 
     * @return any additional information about the target resource type and/or
     *         version supported by the resource multiplexer which encapsulates
     *         this service provider.
     */
    public String getTypeInformation();

    /**
     * Returns the specification corresponding to the configuration parameters
     * required to establish a connection to the resource.
     * 
     * @return The specification corresponding to the configuration parameters
     *         required to establish a connection to the resource or
     *         <code>null</code> if no specification can be provided.
     */
    public String getConfigurationSchema();

    /**
     * Opens and then removes a remote executor session using the credential of the server's OS
     * user. In the implementations here, a failure is thrown as ServerConnectException rather than
     * reported in the returned result.
     */
    public ServerValidateResult validate();

    /**
     * Sets the server connection information and the user information.
     * 
     * @param connectionInfo
     *            Server Info.
     * @param idenitiyUserMisc
     *            Used to look up the credential of the server's OS user.
     * @param remoteExecutorFactory
     *            Factory providing the remote executor.
     */
    public void setAttributes(ServerObject connectionInfo,
            IdentityUserMisc idenitiyUserMisc, RemoteExecutorFactory remoteExecutorFactory);

    /**
     * Checks if the port is open
     */
    public void checkPort();

}
