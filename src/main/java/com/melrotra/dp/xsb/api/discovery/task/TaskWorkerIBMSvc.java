/*
 * Detects IBM Storwize systems by fetching each host's HTTPS root page and searching its HTML
 * title tags for "IBM Storwize"; the matched title text becomes the server comment. The client
 * gets a TLSv1.2 context in customHttpBuilder, and a failure there aborts the whole run during
 * init. needGetInformation returns true, so each match goes to a pool thread, where getMoreInfo
 * sets the name by host-name lookup before the server is added.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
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
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.NodeList;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class TaskWorkerIBMSvc extends TaskWorkerHttp
{
	public TaskWorkerIBMSvc()
	{
		super();
	}
	
	@Override
	protected HttpUriRequest createRequest(String host)
	{
		// Requests the root page of the default HTTPS port for the address produced by
		// IPRange.numToIp.
		HttpGet httpGet = new HttpGet("https://" + host);
		return httpGet;
	}

	@Override
    protected void customHttpBuilder(HttpAsyncClientBuilder builder) 
    {
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm= new MiTm();
        trustAllCerts[0] = tm;

        SSLContext sslcontext;
        try 
        {
            // Failures here are rethrown as XSBException, so TaskWorkerHttp.run logs the error and
            // scanServers is never reached.
            sslcontext = SSLContext.getInstance( "TLSv1.2" );
            sslcontext.init(null, trustAllCerts, null);
            HostnameVerifier hostnameVerifier=new NoopHostnameVerifier();
            builder.setSSLContext(sslcontext).setSSLHostnameVerifier(hostnameVerifier);
        }
        catch (NoSuchAlgorithmException e)
        {
        	throw new XSBException("CustomHttpBuilder failed, because TLSv1.2 protocol is not supported.", e);
        } catch (KeyManagementException e)
        {        
        	throw new XSBException("CustomHttpBuilder failed.", e);
        }
    }

	@Override
	protected Server getServerFromResponse(String host, HttpResponse response)
	{				
		// Any non-200 status rejects the host before the page is parsed.
		int statusCode = response.getStatusLine().getStatusCode();
		if(statusCode != 200)
		{
			throw new XSBException(host + " is not a valid IBM SVC server.");
		}
		try
		{
			// The page is joined line by line without line breaks, using the platform default
			// charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String input;
	
			StringBuilder strBuilder = new StringBuilder();
			while ((input = br.readLine()) != null)
			{
			  strBuilder.append(input);
			}
			// A null or empty product name falls through to the rejection below, just like a read
			// failure.
			String productName = tryGetIBMSvcProductName(strBuilder.toString());
			if(productName != null && !productName.isEmpty())
			{
				Server server = new Server();
		        server.setResourceType(DiscoveryType.DISCOVERY_IBMSVC.toResourceType());		
				server.setHostAddress(host);
	            server.setComment(productName);           
	            return server;
			}
		}
		catch(IllegalStateException | IOException e)
		{
		}
		throw new XSBException(host + " is not a valid IBM SVC server.");
	}
			
	/**
	 * Returns the title text starting at "IBM Storwize", or null when no title contains it or
	 * parsing fails.
	 */
	private String tryGetIBMSvcProductName(String htmlStr)
    {
        Parser parser = org.htmlparser.Parser.createParser(htmlStr, "utf-8");
        String productName = null;
 
        try
        {
                // The filter collects TitleTag nodes from anywhere in the parsed document.
                NodeList nodeList = parser.extractAllNodesThatMatch(new NodeFilter() 
                {
                    private static final long serialVersionUID = 1L;

                    public boolean accept(Node node)
                    {
                        if(node instanceof TitleTag)
                        {
                            return true;
                        }
                        return false;
                    }
                });
 
            for (int i = 0; i < nodeList.size(); i++)
            {
                TitleTag titleTag = (TitleTag)nodeList.elementAt(i);
                // lastIndexOf picks the last occurrence within one title, and the first title that
                // contains the text wins; e.g. "Login - IBM Storwize V7000 " gives "IBM Storwize
                // V7000".
                int index = titleTag.getTitle().lastIndexOf("IBM Storwize");
                if(index != -1)
                {
                	productName = titleTag.getTitle().substring(index).trim();
                	break;
                }
            }
        }
        catch (Exception e)
        {
        }
        // Parse exceptions are swallowed above, so they surface here as null and lead to the
        // host's rejection.
        return productName;
    }
	
	@Override
	protected boolean needGetInformation()
	{
		// Returning true makes the base class create a thread pool and call getMoreInfo for every
		// accepted host.
		return true;
	}
	
	@Override
	protected void getMoreInfo(Server server)
	{
		try
		{
			// For an IP literal, getByName does no lookup; getHostName then does a reverse lookup
			// and returns the address text when no name is found. An UnknownHostException leaves
			// the name unset, and the server is still added.
			InetAddress inetAddr = InetAddress.getByName(server.getHostAddress());
			server.setName(inetAddr.getHostName());
		}
		catch(UnknownHostException e)
		{
		}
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
