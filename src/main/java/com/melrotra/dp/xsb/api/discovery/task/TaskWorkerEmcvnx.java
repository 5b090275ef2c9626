/*
 * Probes each address with an HTTPS GET on the basicSystemInfo instances path and turns a matching
 * JSON reply into a Server record. The scan itself is run by TaskWorkerHttp. It calls
 * customHttpBuilder while building the async client, createRequest once per address in the range,
 * and getServerFromResponse for each completed future. An XSBException thrown from
 * getServerFromResponse makes that host count only toward progress. Because needGetInformation
 * returns false, each match is reported straight away on the scanning thread, with no follow-up
 * lookup.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.emcvnxprovider.impl.CommonObject;
import com.melrotra.dp.xsb.emcvnxprovider.impl.CommonObjectList;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every getBean call from TaskWorkerFactory a fresh instance, which matters
 * because TaskWorkerHttp keeps per-run state such as the updater, counters and client in fields.
 */
@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class TaskWorkerEmcvnx extends TaskWorkerHttp
{
	/**
	 * One mapper is reused for every response parsed by this worker instance.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	
	public TaskWorkerEmcvnx()
	{
		super();
	}
	
	@Override
	protected HttpUriRequest createRequest(String host)
	{
		HttpGet httpGet = new HttpGet("https://" + host + "/api/types/basicSystemInfo/instances");
		return httpGet;
	}

	/**
	 * TaskWorkerHttp.createHttpClient calls this before it sets its 10-second timeouts, so both
	 * settings end up on the same builder.
	 */
	@Override
    protected void customHttpBuilder(HttpAsyncClientBuilder builder) 
    {
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm= new MiTm();
        trustAllCerts[0] = tm;

        SSLContext sslcontext;
        try 
        {
            sslcontext = SSLContext.getInstance( "SSL" );
            sslcontext.init(null, trustAllCerts, null);
            HostnameVerifier hostnameVerifier=new NoopHostnameVerifier();
            builder.setSSLContext(sslcontext).setSSLHostnameVerifier(hostnameVerifier);
        }
        catch (NoSuchAlgorithmException | KeyManagementException e)
        {
        	// ignore
        }
    }

	@Override
	protected Server getServerFromResponse(String host, HttpResponse response)
	{				
		// Any status other than 200 rejects the host before the body is read.
		int statusCode = response.getStatusLine().getStatusCode();
		if(statusCode != 200)
		{
			throw new XSBException(host + " is not a valid EMCVNX server.");
		}
		try
		{
			// Reads the whole body line by line into one string and drops line breaks, which
			// leaves the JSON still parseable; the reader uses the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String input;
	
			StringBuilder strBuilder = new StringBuilder();
			while ((input = br.readLine()) != null)
			{
			  strBuilder.append(input);
			}
			// The first entry whose content has all four fields becomes the result, and later
			// entries are never looked at.
			CommonObjectList jList = mapper.readValue(strBuilder.toString(), CommonObjectList.class);
			for(CommonObject entry : jList.getEntries())
			{				
				JsonNode content = entry.getContent();
				// get returns null only for an absent field; an explicit JSON null gives a node
				// whose textValue is null, so the comment would show "null".
				JsonNode softwareVersion = content.get("softwareVersion");
				JsonNode apiVersion = content.get("apiVersion");
				JsonNode model = content.get("model");
				JsonNode name = content.get("name");
				if(name != null && model != null && softwareVersion != null &&
						apiVersion != null && model != null)
				{
					Server server = new Server();
		   	        server.setResourceType(DiscoveryType.DISCOVERY_EMCVNX.toResourceType());					
					server.setHostAddress(host);
					server.setName(name.textValue());
					server.setComment("EMCVNX Server with softwareVersion: " + softwareVersion.textValue() + ", apiVersion: " + apiVersion.textValue() 
					+ ", model: " + model.textValue() + ".");
					return server;
				}				
			}
		}
		catch(Exception e)
		{
		}
		// Reached when the entry list is empty, when no entry has all four fields, or when reading
		// or parsing threw.
		throw new XSBException(host + " is not a valid EMCVNX server.");
	}

	@Override
	protected boolean needGetInformation()
	{
		// Returning false means the base class creates no thread pool, and progress is incremented
		// once per host inside processResponses.
		return false;
	}
	
    /**
     * Trust any certificate
     */
    private static class MiTm implements TrustManager, X509TrustManager
    {
        public X509Certificate[] getAcceptedIssuers() { return null; }

        public boolean isServerTrusted(X509Certificate[] certs) { return true; }

        public boolean isClientTrusted(X509Certificate[] certs) { return true; }

        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {}

        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
    }
}
