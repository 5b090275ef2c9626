/*
 * Detects vCenter and ESXi hosts with one HTTPS GET. It fills the three TaskWorkerHttp hooks and
 * reads no credentials from the task spec. A host counts as found when it answers 200 and its body
 * contains the vim25 namespace string.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Finds vCenter and ESXi servers: they publish the vSphere API versions they serve at
 * /sdk/vimServiceVersions.xml.
 */
@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class TaskWorkerVsphere extends TaskWorkerHttp
{
	@Override
	protected HttpUriRequest createRequest(String host)
	{
		// The host is joined as is, so a host with a port keeps that port in the URL.
		return new HttpGet("https://" + host + "/sdk/vimServiceVersions.xml");
	}

	@Override
	protected void customHttpBuilder(HttpAsyncClientBuilder builder)
	{
		try
		{
			builder.setSSLContext(SSLContextBuilder.create().loadTrustMaterial(TrustAllStrategy.INSTANCE).build())
					.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
		}
		catch (GeneralSecurityException e)
		{
			// Turns checked failures from building the SSL context into an unchecked XSBException.
			throw new XSBException("CustomHttpBuilder failed.", e);
		}
	}

	@Override
	protected Server getServerFromResponse(String host, HttpResponse response)
	{
		try
		{
			// The && short-circuits, so the body is read only after a 200. EntityUtils then reads
			// the whole body into one string before the substring check.
			if (response.getStatusLine().getStatusCode() == 200
					&& EntityUtils.toString(response.getEntity()).contains("urn:vim25"))
			{
				Server server = new Server();
				server.setResourceType(DiscoveryType.DISCOVERY_VSPHERE.toResourceType());
				server.setHostAddress(host);
				// The response gives no name, so the host string serves as the server name.
				server.setName(host);
				server.setComment("VMware vSphere");
				return server;
			}
		}
		catch (IOException e)
		{
		}
		// A non-200 status, a body without the marker and an IOException all lead to this one
		// exception.
		throw new XSBException(host + " is not a valid vSphere server.");
	}
}
