package com.melrotra.dp.xsb.logcollect;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class launches a process and waits for it to complete. It forwards the
 * output stream and error stream to a file. In case the process fails or has
 * some error, it throws an exception
 * 
 */
public class CommandExecutor {

	/** The logger instance */
	private static final Logger logger = LoggerFactory.getLogger(CommandExecutor.class);

	/** An instance of class Process returned by ProcessBuilder */
	private volatile Process proc = null;

	/** the command being executed */
	private String[] command;

	/** Output and error stream are forwarded to this file */
	private String outputFileName;

	/**
	 * The instance of class ProcessBuilder through which we need to launch a
	 * process
	 */
	private ProcessBuilder processBuilder;

	/**
	 * Creates a new instance of CommandExecutor class
	 * 
	 * @param command
	 *            shell command to be executed
	 * @param outputFileName
	 *            the output and error stream are forwarded to this file
	 */
	public CommandExecutor(String[] command, String outputFileName) {
		this.command = command;
		this.outputFileName = outputFileName;
		// Merging stderr into stdout lets one reader drain both and write them to one file. A
		// separate stderr pipe would go unread and could fill and block the child.
		processBuilder = new ProcessBuilder(command).redirectErrorStream(true);
	}

	/**
	 * Reads the output stream and forwards it to the output file
	 * 
	 * @throws Exception
	 *             when there is an exception while doing I/O
	 */
	private void readStreams() throws Exception {
		byte buffer[] = new byte[8192];
		int bytes = 0;

		InputStream in = proc.getInputStream();

		// The output file is created or truncated on every run.
		FileOutputStream fos = new FileOutputStream(outputFileName);
		try {
			while ((bytes = in.read(buffer)) != -1)
				fos.write(buffer, 0, bytes);
		} finally {
			fos.close();
		}

	}

	/**
	 * The launches a process and waits for it to complete. This method throws
	 * an exception in case something goes wrong.
	 * 
	 * @throws Exception
	 *             when something goes wrong while launching a process
	 */
	public void run() throws Exception {
		// The process is started on another thread. countDown sits in finally so await returns
		// whether start() succeeds or throws.
		final CountDownLatch procStarted = new CountDownLatch(1);

		// start the process on a separate thread and wait until it has been launched
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					proc = processBuilder.start();
				} catch (Exception e) {
					logger.error("", e);
				} finally {
					procStarted.countDown();
				}
			}
		}).start();

		procStarted.await();

		// proc stays null when start() threw. That error was only logged on the other thread, so
		// it is raised here.
		if (proc == null) {
			throw new Exception("There has been some problem in running " + command[0]);
		}

		// Output is drained to EOF before waitFor. Waiting first could hang if the child fills the
		// pipe buffer.
		readStreams();
		proc.waitFor();

		// Any nonzero exit code counts as failure. The output file written so far is kept.
		if (proc.exitValue() != 0) {
			throw new Exception("There has been some problem in running " + command[0]);
		}

	}

}
