package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskWorkerHttp implements TaskWorker
{
	private static final Logger logger = LoggerFactory.getLogger(TaskWorkerHttp.class);
	
	/*
	 * ServerResponse is used as the response just return from the server 
	 */
	public static class ServerResponse
	{
		private String host;
		private Future<HttpResponse> response;
		
		ServerResponse(String host, Future<HttpResponse> response)
		{
			this.host = host;
			this.response = response;
	    }
		
		public String getHost()
		{
			return this.host;
		}
		
		public Future<HttpResponse> getResponse()
		{
			return this.response;
		}
	}
	
	protected TaskUpdater updater = null;
	protected TaskSpec taskSpec = null;
	protected long count = 0;
	private Long scanned = 0L;
	private AtomicLong found = new AtomicLong(0L);
	
	CloseableHttpAsyncClient httpclient = null;
	private ExecutorService threadPool = null;
	
    /**
     * Run the TaskWorker, and finally call finish()
	 */
	@Override
	public void run(TaskUpdater updater)
	{	
		long start = new Date().getTime();

		try
		{
			this.init(updater);
			this.scanServers();
			this.finish();
		}
		catch(Exception e)
		{
			logger.error(e.toString());
		}
		finally
		{
			try
			{
				this.finish();
			}
			catch(Exception e)
			{
				// ignore
			}
		}			
		long end = new Date().getTime();
		
		long ms = end - start;
		String s = String.format("TaskWorkerHttp finished running, %d host in range, %d hosts scanned, %d servers found, %d milliseconds used", 
				count, scanned, found.get(), ms);
		logger.info(s);
	}
	
    /**
	 * Called to initialize, create the HttpClient etc.
	 * @param updater
	 */
	protected void init(TaskUpdater updater)
	{
		this.updater = updater;
		this.taskSpec = this.updater.getSpec();
		this.count = updater.getIPRange().getCount();
		
		this.createHttpClient();
		this.httpclient.start();	
		
		this.initThreadPool();
		this.initCustom();
	}

	private void initThreadPool()
	{
		if(this.needGetInformation())
		{
			threadPool = Executors.newCachedThreadPool();
		}
	}
	
	/**
	 * Whether we need to get details info from the server
	 */
	protected boolean needGetInformation()
	{
		return false;
	}

	/**
	 * Called to do client init, can be overridden
	 */
	protected void initCustom()
	{
	}

	/**
	 * Called to create the HttpClient
	 */
	protected void createHttpClient()
	{
		HttpAsyncClientBuilder builder = HttpAsyncClients.custom();
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(10000).setConnectTimeout(10000).build();

		this.customHttpBuilder(builder);
		builder.setDefaultRequestConfig(requestConfig);
		
		this.httpclient = builder.build();		
	}
	
	protected void customHttpBuilder(HttpAsyncClientBuilder builder)
	{
		
	}
	
    /**
     * Scan the servers, send request to request-port of each server, and get the response
	 */
	protected void scanServers()
	{
		/*
		 * Send request first, and then get the answer.
		 * Use the async way to speed up the scan of huge range
		 */
		
		long start = this.updater.getIPRange().getStartIP();
		long end = this.updater.getIPRange().getEndIP();

		List<ServerResponse> responseList = new LinkedList<ServerResponse>();		  
	    for(long ii = 0; ((start + ii <= end) && (false == this.updater.shouldQuit())); ii++)
	    {
	    	String host = IPRange.numToIp(ii + start);
	    	HttpUriRequest request = this.createRequest(host);

    	    Future<HttpResponse> future = this.sendRequest(request);
	    	responseList.add(new ServerResponse(host, future));
	    }
	    
	    this.processResponses(responseList);
	}
	
    private static final long SCAN_MAX_MILLISECONDS = 60000;
    
    /**
     * Process the responses we got.
     * If needGetInformation() is false, addServer and incProgress will be called.
     * If needGetInformation() is true, we will create a new thread to call getMoreInfo, addServer, and incProgress.
     * @param responseList
     */
	protected void processResponses(List<ServerResponse> responseList)
	{
		for(Iterator<ServerResponse> it = responseList.iterator(); it.hasNext(); )
		{
			long start = new Date().getTime();
			boolean success = false;
			ServerResponse serverResponse = it.next();
			try
			{
				HttpResponse response = serverResponse.getResponse().get();
				final Server server = this.getServerFromResponse(serverResponse.getHost(), response);
				success = true;
				
				if(this.needGetInformation())
				{
					Runnable t = new Runnable()
			    	{
						@Override
			    		public void run()
			    		{
							try
							{
								addServerWithMoreInfo(server);
							}
							catch(Exception e)
							{
							}
			    		}		
			    	};
			    	this.threadPool.execute(t);
				}
				else
				{
					this.addServer(server);
					this.found.incrementAndGet();
				}
			}
			catch (InterruptedException | ExecutionException e)
			{
			}
		    catch (XSBException e)
		    {
		    }
			long end = new Date().getTime();
			if(end - start > SCAN_MAX_MILLISECONDS)
			{
				long ms = end - start;
				logger.info("Server " + serverResponse.getHost() + " takes " + ms + " milliseconds");
			}
			if(!success || !this.needGetInformation())
			{
				this.incProgress();
			}
		}
		// wait finish will be outside
	}
		
	/**
	 * Add a server to task result, called by getMoreInfo-thread
	 * @param server
	 */
	protected void addServerWithMoreInfo(Server server)
	{
		try
		{
			this.getMoreInfo(server);
			addServer(server);
			this.found.incrementAndGet();
		}
		catch(XSBException e)
		{
		}
		this.incProgress();	   
	}
	
	/**
	 * Get details information of the server, will be implemented by derived class
	 * @param server
	 */
	protected void getMoreInfo(Server server)
	{
		
	}

	private void incProgress()
	{
		int percent = 0;
		synchronized(this)
		{
			Long scanned = this.scanned;
			scanned++;
			this.scanned = scanned;
			if(this.count > 0)
			{
				if(scanned < this.count)
				{
					percent = (int)(scanned.longValue() * 100.0 / this.count);
				}
				else
				{
					percent = 100;
				}
			}
			this.updater.setPercentage(percent);
		}
	}
	
	/**
	 * This method should be implemented by derived class, used to create http request by host address
	 * @param host
	 * @return HttpUriRequest
	 */
	abstract protected HttpUriRequest createRequest(String host);

	private void addServer(Server server)
	{
		updater.addServer(server);
	}

	/**
	 * Send the request to scan the given ip address
	 * @param request
	 * @return Future_of_HttpResponse
	 */
    protected Future<HttpResponse> sendRequest(HttpUriRequest request)
	{
	    return httpclient.execute(request, null);
	}
    
    /**
     * The response will be handled by the implemented function
     * @param host
     * @param response
     * @return Server_From_Response
     */
	abstract protected Server getServerFromResponse(String host, HttpResponse response);

    /**
     * Called right before the TaskWorker finish the task.
     * Wait for more info thread to finish, and release resources.
     */
	protected void finish()
	{
		this.closeHttpClient();
		this.waitThreads();		
		this.finishCustom();		
	}

	private void waitThreads()
	{
		if(this.threadPool != null)
		{
			try
			{
				this.threadPool.shutdown();
				this.threadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
			}
			catch(InterruptedException e)
			{
			}
			this.threadPool = null;
		}
	}
	
	private void closeHttpClient()
	{
		if(this.httpclient != null)
		{
			try
			{
				this.httpclient.close();
			}
			catch(IOException e)
			{
			}
		}
	}
	
	protected void finishCustom()
	{
		
	}
}
