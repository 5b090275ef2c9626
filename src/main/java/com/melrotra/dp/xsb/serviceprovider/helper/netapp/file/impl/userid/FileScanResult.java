package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Class FileScanResult.
 */
public class FileScanResult {

	/** The Constant TIME_OUT. */
	public static final int TIME_OUT = 300;
	
	/** The Constant TIMEOUTOCCURRED. */
	final static int TIMEOUTOCCURRED = 100;
	
	/** The Constant NOTACCESSIBLE. */
	final static int NOTACCESSIBLE = 101;
	
	/** The Constant NONEXISTENTPATH. */
	final static int NONEXISTENTPATH = 102;
	
	/** The error msg. */
	private String errorMsg;
	
	/** The done. */
	private boolean done;
	
	/** The error code. */
	private int  errorCode;
	
	/** The result queue. */
	private BlockingQueue<NetappFile> resultQueue = new LinkedBlockingQueue<NetappFile>();
	
	/**
	 * Gets the error msg.
	 *
	 * @return the error msg
	 */
	public String getErrorMsg() {
		// null means the scan reported no error. NetappUseridWalk throws only when this is
		// non-null.
		return errorMsg;
	}

	/**
	 * Sets the error msg.
	 *
	 * @param errorMsg the new error msg
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Checks if is done.
	 *
	 * @return true, if is done
	 */
	public boolean isDone() {
		// Set once by AmqpReader after the last file has been queued. Consumers must drain the
		// queue before trusting this.
		return done;
	}

	/**
	 * Sets the done.
	 *
	 * @param done the new done
	 */
	public void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * Gets the result queue.
	 *
	 * @return the result queue
	 */
	public BlockingQueue<NetappFile> getResultQueue() {
		// Shared between the reader thread that fills it and getFiles, which drains it.
		return resultQueue;
	}

	/**
	 * Sets the result queue.
	 *
	 * @param resultQueue the new result queue
	 */
	public void setResultQueue(BlockingQueue<NetappFile> resultQueue) {
		this.resultQueue = resultQueue;
	}

	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 */
	public int getErrorCode() {
		// Stays 0 unless a code was reported. 100, 101 and 102 map to timeout, not accessible and
		// nonexistent path in NetappUseridWalk.
		return errorCode;
	}

	/**
	 * Sets the error code.
	 *
	 * @param errorCode the new error code
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
