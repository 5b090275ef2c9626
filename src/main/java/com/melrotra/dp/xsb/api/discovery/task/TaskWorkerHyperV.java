/*
 * Finds Hyper-V hosts by posting a WMI enumerate request to every address and keeping those whose
 * reply WmiProvider.verifyEnumResult accepts. It then fills in the name and OS description through
 * a separate WMI connection using the task's credentials. customHttpBuilder runs during the base
 * class init, after taskSpec is set, so it can read the user and password. needGetInformation
 * returns true, so the base class runs getMoreInfo on a pool thread for each accepted host and
 * counts that host's progress only after the lookup.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervRequest;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32OperatingSystem;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class TaskWorkerHyperV extends TaskWorkerHttp
{
	/**
	 * Injected into each prototype instance and used both for building requests and for the
	 * follow-up OS query.
	 */
	@Autowired
	private WmiProvider wmiProvider;
	
	public TaskWorkerHyperV()
	{
		super();
	}
	
	@Override
	protected void customHttpBuilder(HttpAsyncClientBuilder builder) 
	{
		// Rejects only when user and password are both null; either one set alone passes. The
		// exception propagates out of init, TaskWorkerHttp.run logs it, and no host is scanned.
		if(taskSpec.getUser() == null && taskSpec.getPassword() == null)
		{
			throw new XSBException("Discovery of Hyper-V servers needs username and password.");
		}
		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		// AuthScope.ANY offers the same credentials to every scanned host.
		credentialsProvider.setCredentials(AuthScope.ANY, 
				new UsernamePasswordCredentials(taskSpec.getUser(), taskSpec.getPassword()));		
		builder.setDefaultCredentialsProvider(credentialsProvider);
	}

	@Override
	protected Server getServerFromResponse(String host, HttpResponse response)
	{				
		int statusCode = response.getStatusLine().getStatusCode();
		if(statusCode != 200)
		{
			throw new XSBException(host + " is not a valid Hyper-V server.");
		}
		try
		{
			InputStream is = response.getEntity().getContent();
			// The reply body goes to verifyEnumResult. A false result, an IOException and an
			// IllegalStateException all end in the same rejection message.
			if(!wmiProvider.verifyEnumResult(is))
			{
				throw new XSBException(host + " is not a valid Hyper-V server.");
			}
		}
		catch(IllegalStateException | IOException e)
		{
			throw new XSBException(host + " is not a valid Hyper-V server.");
		}
		
		// Only the address and type are set here; name and comment are filled in later by
		// getMoreInfo on a pool thread.
		Server server = new Server();
        server.setResourceType(DiscoveryType.DISCOVERY_HYPERV.toResourceType());		
		server.setHostAddress(host);
		return server;
	}

	@Override
	protected HttpUriRequest createRequest(String host)
	{
		// The values "2" and "CIM_Error" are passed to buildEnumRequest as given, and the
		// resulting request carries its own URL.
		HypervRequest request = wmiProvider.buildEnumRequest(host, "2", "CIM_Error");
		HttpPost post = this.buildHttpRequest(request);
		return post;
	}
	
	private HttpPost buildHttpRequest(HypervRequest request)
	{
		// URL, body bytes and Content-Type header are all copied from the HypervRequest built for
		// this host.
		HttpPost post = new HttpPost(request.getUrl());
		ByteArrayEntity entity = new ByteArrayEntity(request.getContent());
		post.setEntity(entity);
		post.setHeader("Content-Type", request.getContentType());
		return post;
	}

	@Override
	protected boolean needGetInformation()
	{
		return true;
	}
	
	@Override
	protected void getMoreInfo(Server server)
	{
		try
		{
			// Opens a new connection to the host with the literal arguments false, "5985" and
			// "basic". If an XSBException is thrown here, addServerWithMoreInfo skips adding the
			// server but still counts it toward progress.
			HypervClient vClient = wmiProvider.createConnection(server.getHostAddress(), taskSpec.getUser(), taskSpec.getPassword(),
					false, "5985", "basic");
			Win32OperatingSystem os = wmiProvider.getOperatingSystemInfomation(vClient);
			server.setName(os.getCsName());
			// Produces a comment of the form "Caption (OsArchitecture)" from the operating system
			// record.
			server.setComment(os.getCaption() + " (" + os.getOsArchitecture() + ")");
		}
		catch(XSBException e)
		{
			throw e;
		}				
	}
}
