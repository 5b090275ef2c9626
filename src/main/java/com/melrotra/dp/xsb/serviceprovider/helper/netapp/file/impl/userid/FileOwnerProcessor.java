/*
 * Runs one file-information request over AMQP: it sends the scan path and the name of a new reply
 * queue to a fixed request queue, then reads replies from that reply queue into the shared
 * FileScanResult until the reader finishes. host, volume and the Spring context must be set before
 * run, since they feed the connection parameters and the bean lookup. The finally block closes
 * whichever of writer and reader was created.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * The Class FileOwnerProcessor.
 */
public class FileOwnerProcessor implements Runnable {


	private static final Logger logger = LoggerFactory.getLogger(FileOwnerProcessor.class.getSimpleName());
	private ApplicationContext myCtx = null;
	String scanpath = null;
	FileScanResult result;
	
	String host;
	String volume;
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	/**
	 * Instantiates a new file owner processor.
	 *
	 * @param scanpath the scanpath
	 * @param result the result
	 */
	public FileOwnerProcessor(String scanpath, FileScanResult result){
		this.scanpath = scanpath;
		this.result = result;
	}

	/**
	 * Creates the command connection parameters.
	 *
	 * @return the command connection parameters
	 */
	private ConnectionParameter createCommandParameter(){
		// Writer and reader both start from these values, so replies are read through the same
		// exchange the request is sent to.
		ConnectionParameter cParameter = new ConnectionParameter();
		cParameter.setExchange("eatx");
		cParameter.setQueue( "fileinfo_request");
		cParameter.setPattern( "fileinfo_request");
		cParameter.setSrchost(host);
		cParameter.setSrcvolume(volume);
		return cParameter;
	}

	@Override
	public void run(){
		AmqpOutputWriter amqpWriter = null;
		AmqpReader reader = null;
		try {
			amqpWriter = new AmqpOutputWriter(); 
			amqpWriter.setMyCtx(myCtx);
			
			logger.info(" AMQP Writer ... Command Creation ");
			amqpWriter.open(createCommandParameter());
			HashMap<String, String> output = new HashMap<String, String>();
			
			
			ConnectionParameter cParameter = createCommandParameter();
			// The reply queue name comes from the current time and doubles as its routing pattern,
			// matching the binding AmqpBase declares, so replies routed with that name reach only
			// this queue.
			cParameter.setQueue("q"+System.currentTimeMillis());			
			cParameter.setPattern(cParameter.getQueue());
			
			logger.info(" AMQP Writer ... New Q  " +cParameter.getQueue() );
			
			reader = new AmqpReader();
			reader.setMyCtx(myCtx);
			
			reader.setResult(result);
			
			logger.info(" AMQP Reader ...Open  " +cParameter.getQueue() );
			// The reply queue is declared here, before the request is written, so replies sent as
			// soon as the request is handled already have a bound queue.
			reader.open(cParameter);
			
			output.put("scanpath", scanpath);
			output.put("queue", cParameter.getQueue());
			amqpWriter.write(output);
			// Blocks this thread until a terminal status, an error, or the reader's idle timeout.
			reader.process();
			
			logger.info(" AMQP Reader  ...Process   DONE " +cParameter.getQueue() );
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(amqpWriter != null){
				amqpWriter.close();
			}
			if(reader  != null){
				reader.close();
			}
		}
	}

	public ApplicationContext getMyCtx() {
		return myCtx;
	}

	public void setMyCtx(ApplicationContext myCtx) {
		this.myCtx = myCtx;
	}


	private boolean sendMessageToFileWalker(String path, String qName)
	{
		return false;
	}









}
