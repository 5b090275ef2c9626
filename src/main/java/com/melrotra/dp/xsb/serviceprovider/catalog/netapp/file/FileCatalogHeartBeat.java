/*
 * Runs as a background thread during file cataloging and checks every four minutes whether the
 * files provider is alive, logging each result. The loop ends when another thread clears the
 * in-progress flag, when a check reports the provider is not alive, or when the thread is
 * interrupted. A stop log message is written in every case. The source info should be set before
 * start, because the start, status and stop messages all include it.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * While cataloging, heartbeat will be checked for every 4 minutes.
 */
public class FileCatalogHeartBeat extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(FileCatalogHeartBeat.class.getSimpleName());
	/**
	 * 240000 ms is 240 s, which is 4 minutes between checks.
	 */
	private static final long FILECATALOG_HEARTBEAT_INTERVAL = 240000L;

	private NetappFilesProvider filesProvider;
	private EnumMessageSource messageSource;
	/**
	 * Volatile so that a change made by the cataloging thread is seen here. The flag is only read
	 * after each sleep, so a stop can take up to a full interval unless the thread is interrupted.
	 */
	private volatile boolean fileCatalogInProgress = true;
	private String sourceInfo;


	public FileCatalogHeartBeat(NetappFilesProvider filesProvider, EnumMessageSource messageSource) {
		this.filesProvider = filesProvider;
		this.messageSource = messageSource;
	}

	/**
	 * Signal the heartbeat thread to stop processing
	 * @param fileCatalogInProgress
	 */
	public void setFileCatalogInProgress(boolean fileCatalogInProgress) {
		this.fileCatalogInProgress = fileCatalogInProgress;
	}

	public void setSourceInfo(String sourceInfo) {
		this.sourceInfo = sourceInfo;
	}

	@Override
	public void run() {
		try {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.FILECATALOG_STARTING_HEARTBEAT, new Object[]{this.sourceInfo});
			logger.info(message);
			while(fileCatalogInProgress) {
				// An interrupt during the sleep throws InterruptedException. That jumps to the
				// catch block and then to the stop message.
				sleep(FILECATALOG_HEARTBEAT_INTERVAL);
				boolean result = filesProvider.isAlive();

				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.HEARTBEAT_STATUS,
						new Object[]{Boolean.valueOf(result), this.sourceInfo});
				logger.info(message);
				// interrupted() also clears the thread's interrupt flag.
				if(!result || interrupted()) {
					break;
				}
			}
		} catch (Exception e) {
		}
		String message = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.FILECATALOG_STOPPING_HEARTBEAT, new Object[]{this.sourceInfo});
		logger.info(message);
	}
}
