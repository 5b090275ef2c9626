/*
 * Creates RestAdminClient instances for a given scheme, address, port and entry point, with
 * optional timeouts and an SSL flag.
 */
package com.melrotra.dp.xsb.restclient.service;

public interface RestClientFactory {
	
	public RestAdminClient createRestAdminClient(String scheme, String address, String port, String entryPoint);
	public RestAdminClient createRestAdminClient(String scheme, String address, String port, String entryPoint, int connectTimeout, int readTimeout);
	public RestAdminClient createRestAdminClient(String scheme, String address, String port, String entryPoint, int connectTimeout, int readTimeout, boolean ssl);
	

}
