/*
 * Builds a ServerConfig for given connection details and the identity lookup used for credentials.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.server.validation;

import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;

public interface ServerConfigFactory
{

    public ServerConfig getServerConfig(ServerObject connectionInfo,
            IdentityUserMisc idenitiyUserMisc);

}
