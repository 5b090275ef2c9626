/*
 * Detects an ONTAP cluster by sending one HTTPS GET to a host. It fills three TaskWorkerHttp
 * hooks: build the request, configure the async client, and turn the response into a Server or
 * throw. Prototype scope means the Spring container hands out a new instance for each lookup, so
 * the inherited taskSpec read in customHttpBuilder belongs to one task only.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Finds NetApp ONTAP clusters by their REST API (/api/cluster), which answers with the cluster
 * name and ONTAP version. The task's user and password are sent when given.
 */
@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class TaskWorkerNetapp extends TaskWorkerHttp
{
	@Override
	protected HttpUriRequest createRequest(String host)
	{
		return new HttpGet("https://" + host + "/api/cluster");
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
			// Wraps checked failures from building the SSL context, so the worker throws an
			// unchecked XSBException.
			throw new XSBException("CustomHttpBuilder failed.", e);
		}
		// Both user and password must be non-null. If only one is set, no credentials provider is
		// added and the request goes out without authentication.
		if (taskSpec.getUser() != null && taskSpec.getPassword() != null)
		{
			BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			// AuthScope.ANY offers the credentials to any host and realm that asks for them.
			credentialsProvider.setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(taskSpec.getUser(), taskSpec.getPassword()));
			builder.setDefaultCredentialsProvider(credentialsProvider);
		}
	}

	@Override
	protected Server getServerFromResponse(String host, HttpResponse response)
	{
		try
		{
			// Only a 200 counts. Any other status skips the body and ends in the exception below.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				JsonNode cluster = new ObjectMapper().readTree(response.getEntity().getContent());
				// A 200 response whose JSON has no top-level "version" field is rejected.
				if (cluster.has("version"))
				{
					Server server = new Server();
					server.setResourceType(DiscoveryType.DISCOVERY_NETAPP.toResourceType());
					server.setHostAddress(host);
					server.setName(cluster.path("name").asText(host));
					// A missing "version.full" gives an empty comment, not null.
					server.setComment(cluster.path("version").path("full").asText());
					return server;
				}
			}
		}
		catch (IOException e)
		{
		}
		// A non-200 status, a missing version and an IOException while reading or parsing the body
		// all end here with the same XSBException.
		throw new XSBException(host + " is not a valid NetApp server.");
	}
}
