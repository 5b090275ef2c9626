/*
 * Turns host, port, protocol, HTTPS flag and credentials into the HypervClient that most provider
 * calls take as their first argument.
 */
package com.melrotra.dp.xsb.hypervprovider;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;

public interface WmiConnectionProvider {

	public HypervClient createConnection(
			String host,
			String port,
			String protocol,
			boolean useHttps,
			String username,
			String password);

}
