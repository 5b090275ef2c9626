/*
 * Supplies file records for a NetApp volume in batches by running a FileOwnerProcessor on one
 * background thread and draining the FileScanResult it fills. setApplicationContext must run
 * before setContext, which starts the background scan when the context has a CIFS path. getFiles
 * is then called repeatedly: each call returns up to BUF_SIZE records, an empty array once the
 * scan has finished cleanly, or an exception mapped from the scan's error. deleteContext stops the
 * worker.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.CIFSPathNotAccessible;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidCIFSPath;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.NoCIFSShareFoundException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.ProxyCommunicationTimeoutException;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NetappUseridWalk implements NetappFilesProvider,ApplicationContextAware {
    

    
    	private static final Logger logger = LoggerFactory.getLogger ( NetappUseridWalk.class.getSimpleName() );
    	
		private ApplicationContext appCtx = null;
		private NetappFileCtx ctx=null;
		long numChanges = 0;
		int pctDone = 0;
		String tag = null;
		long apiTime = 0;
		private EnumMessageSource messages;
		private boolean hasScanpath  = true;
		ExecutorService executorService = null;
		FileOwnerProcessor ownerProc = null;
		/**
		 * Shared with the worker thread: the worker adds files and sets the done and error fields,
		 * and getFiles reads them.
		 */
		FileScanResult result = new FileScanResult();
		/** The Constant BUF_SIZE. */
		private static  int BUF_SIZE = 1000;

		public void setContext(NetappFileCtx ctx)
		{
			this.ctx=ctx;
			pctDone=0;
			numChanges=0;
			tag=null;
			apiTime=0;
			logger.info( ctx.getFiler()   + " " +ctx.getHost()+ " "+  ctx.getVolume() + " --- cifshare--"+ctx.getCifsPath());
			// Without a CIFS path no worker is started, and every getFiles call throws
			// NoCIFSShareFoundException.
			if(ctx.getCifsPath() == null) {
				hasScanpath = false;
			}else{
				executorService  = Executors.newFixedThreadPool(1);
				ownerProc = new FileOwnerProcessor(ctx.getCifsPath(), result);
				// appCtx is handed over here, so Spring must already have set it; with a null
				// context the worker's open fails.
				ownerProc.setMyCtx(appCtx);
				ownerProc.setHost(ctx.getHost());
				ownerProc.setVolume(ctx.getVolume());
				executorService.submit(ownerProc);
				
			}
		}

		public void setMessages(EnumMessageSource messages)
		{
			this.messages = messages;
		}

		public long getProcessedFileCount() {
				   return numChanges;                   
		}

		public int getPercentDone() {
			return pctDone;
		}

		/**
		 * Throw XSB exception.
		 *
		 * @param message the message
		 */
		private void throwXSBException(String message) {
			
			throw new XSBException("File Scanning for  " +ctx.getHost()+ " "+  ctx.getVolume() + " failed. " + message);
			
		}

		/**
		 * Decides which exception to throw.
		 *
		 * @param tempPathNotFound the error message
		 * @param errorCode the error code
		 */
		private void throwExceptionBasedonError(String tempPathNotFound,int errorCode) {
			// Example: code 101 gives CIFSPathNotAccessible, 102 InvalidCIFSPath and 100
			// ProxyCommunicationTimeoutException; any other code, including 0 when no code was
			// ever set, throws XSBException with the stored message.
			switch (errorCode) {
			 			case FileScanResult.TIMEOUTOCCURRED:throw new ProxyCommunicationTimeoutException(tempPathNotFound);
           				case FileScanResult.NOTACCESSIBLE: throw new CIFSPathNotAccessible(tempPathNotFound);
           				case FileScanResult.NONEXISTENTPATH: throw new InvalidCIFSPath(tempPathNotFound);
           				default: throwXSBException( result.getErrorMsg());
	        } 
		}
	
		@SuppressWarnings("unchecked")
		public NetappFile[] getFiles ()  
		{
				if( !hasScanpath){
					LogUtil.jobLogError(logger, messages.getMessage(XSBEnv.getLogLocale(), LogMessages.NP_CIFS_SHARE_NOT_FOUND, new Object[] {ctx.getVolume(), ctx.getHost()}));
					throw new NoCIFSShareFoundException(" File Scanning for  " +ctx.getHost()+ " "+  ctx.getVolume() + " failed. Cifshare not found / not available ");
		
				}	
	        // Wait until results are available, the scan is done or it times out
				int counter = FileScanResult.TIME_OUT;
				long apistartTime = System.currentTimeMillis();
				// Records are checked before the done flag, so files still queued when the worker
				// finishes are returned first; only an empty queue with done set ends the scan.
				while(result.getResultQueue().peek() == null){

					if(result.isDone()){
						logger.info( ctx.getHost()+ " "+  ctx.getVolume() + " scanning done.  " + result.getErrorMsg()+":"+result.getErrorCode());
						// A DONE status without an error leaves the message null, which is the
						// normal end: the empty array tells the caller nothing is left.
						if(result.getErrorMsg() != null){
							throwExceptionBasedonError( result.getErrorMsg(), result.getErrorCode());
						}
						return new NetappFile[0];
					}
	        		try {
	        			Thread.sleep(1000);
	        		} catch (InterruptedException e) {
	        			e.printStackTrace();
	        		}
	        		counter --;
					// This wait counts its own 300 one-second sleeps per call, apart from the
					// reader's idle counter, so a call that sees no records and no finish for
					// about 300 seconds throws a timeout.
					if(counter <= 0){
	        			logger.info( ctx.getHost()+ " "+  ctx.getVolume() + " scanning  failed. Time out occurred ");
	                   throw new  ProxyCommunicationTimeoutException(" Time Out occurred ");
	        		}
	        	}
				List<NetappFile> files = new ArrayList<NetappFile>(BUF_SIZE);
				// apiTime adds up only the time spent waiting for the first record of each call,
				// not the drain.
				apiTime+=(System.currentTimeMillis()-apistartTime);
         		// Takes at most BUF_SIZE (1000) records; any more stay queued for the next call.
         		result.getResultQueue().drainTo(files, BUF_SIZE);
        		return files.toArray(new NetappFile[files.size()]);
		}
	
		public long getAPITime()
		{
			return apiTime;
		}
	
		public boolean isAlive()
		{
			return true;
		}
	
		public void deleteContext()
		{ 
			logger.info( " Calling deleteContext >>>>>>>>>>>>>>>>>>" );
			if(executorService != null){
				// shutdownNow interrupts the worker; if it is sleeping between polls in
				// AmqpReader, process ends through setDoneMessage and the worker's finally closes
				// its connections.
				executorService.shutdownNow();
				
			}
		
		}

		
		public boolean isDiffSupported(NetappSession session) {
			
			return false;
		}

public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
			
			this.appCtx = applicationContext;
			
		}
}
