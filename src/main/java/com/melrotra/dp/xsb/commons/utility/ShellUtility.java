/*
 * Runs an external command and collects its exit code, stdout and stderr. The command overloads
 * start the process and hand it to processCommand. That method drains both output streams on pool
 * threads, optionally starts a timer thread that kills the process, and waits for it to exit. It
 * then decodes the output as UTF-8 into a ShellCommandResult. Failures are rethrown as
 * XSBException, and every path ends by destroying the process and shutting the pool down.
 */
package com.melrotra.dp.xsb.commons.utility;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.json.JSONObject;

/**
 * ShellUtility
 *
 * Simple wrapper to run a shell command
 *
 */
public final class ShellUtility {

	/**
	 * Seconds; 300 is five minutes. It is public and non-final, so a change affects every caller
	 * of the one-argument overloads.
	 */
	public static int DEFAULT_SHELL_COMMAND_TIMEOUT = 300;

	private ShellUtility() {
	}

	public static ShellCommandResult command(String command) {
		return command(command, DEFAULT_SHELL_COMMAND_TIMEOUT);
	}

	public static ShellCommandResult command(String[] command) {
		return command(command, DEFAULT_SHELL_COMMAND_TIMEOUT);
	}
	
	public static ShellCommandResult processCommand(Process p, int timeout) {
		// Three threads: one reader each for stdout and stderr, plus the timeout killer.
		ExecutorService threadPool = Executors.newFixedThreadPool(3);
		ShellCommandResult retVal = new ShellCommandResult();
		retVal.setExitCode(-1);

		ReadRunnable outputRead = null;
		ReadRunnable errorRead = null;
		TimeoutRunnable timeoutRunnable = null;

		try {
			outputRead = new ReadRunnable(p.getInputStream());
			errorRead = new ReadRunnable(p.getErrorStream());
			// Converts seconds to the milliseconds Thread.sleep expects, e.g. 300 becomes 300000.
			timeoutRunnable = new TimeoutRunnable(p, timeout * 1000);

			// Both streams are drained while the process runs, so a full pipe buffer cannot block
			// the process and leave waitFor hanging.
			Future<?> outputDone = threadPool.submit(outputRead);
			Future<?> errorDone = threadPool.submit(errorRead);
			// a timeout of -1 means wait without limit
			if (timeout != -1) {
				threadPool.execute(timeoutRunnable);
			}
			// Also returns when the timer destroys the process, so a timed-out command still
			// reaches the result code below.
			p.waitFor();
			// Wait for read to complete
			outputDone.get();
			// Blocks until each reader reaches end of stream, so the decoded output below is
			// complete.
			errorDone.get();

			retVal.setOutput(new String(outputRead.getOutput(), "UTF-8"));
			retVal.setError(new String(errorRead.getOutput(), "UTF-8"));
			retVal.setExitCode(p.exitValue());
		} catch (IOException | InterruptedException | ExecutionException e) {
			throw new XSBException(e.getMessage(), e);
		} finally {
			if (null != p) {
				p.destroy();
			}
			if (null != outputRead) {
				outputRead.destroy();
			}
			if (null != errorRead) {
				errorRead.destroy();
			}
			// shutdownNow interrupts a still-sleeping timer; its catch then skips destroy, which
			// cancels the timeout.
			threadPool.shutdownNow();
		}
		return retVal;
	}
	

	/**
	 * @param command
	 * @param timeout
	 *            Amount of time in seconds to wait on the command before bailing.
	 * @return
	 */
	public static ShellCommandResult command(String[] command, int timeout) {
		Process p = null;

		try {
			// An exec failure, such as a missing program, is wrapped before any thread is started.
			p = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			throw new XSBException(e.getMessage(), e);
		}
		return processCommand(p, timeout);
	}

	/**
	 * @param command
	 * @param timeout
	 *            Amount of time in seconds to wait on the command before bailing.
	 * @return
	 */
	public static ShellCommandResult command(String command, int timeout) {
		Process p = null;

		try {
			// Runtime.exec(String) splits on whitespace and runs no shell, so quoting, pipes and
			// redirects are not interpreted.
			p = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			throw new XSBException(e.getMessage(), e);
		}
		return processCommand(p, timeout);
	}

	/**
	 * Sleeps for the timeout in milliseconds, then kills the process.
	 */
	private static class TimeoutRunnable implements Runnable {
		private Process process;
		private int timeout = 0;

		public TimeoutRunnable(Process process, int timeout) {
			this.process = process;
			this.timeout = timeout;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(timeout);
				process.destroy();
			} catch (InterruptedException e) {
				// Doing NOTHING
			}
		}

	}

	/**
	 * Copies a process stream into an in-memory buffer until end of stream.
	 */
	private static class ReadRunnable implements Runnable {

		private BufferedInputStream inputStream;
		private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		/**
		 * Set from the calling thread by destroy(); it is checked only between reads, so a blocked
		 * read still waits for data or end of stream.
		 */
		private boolean destroyed = false;

		public ReadRunnable(InputStream is) {

			inputStream = new BufferedInputStream(is);

		}

		public void run() {
			byte buffer[] = new byte[1024];
			int readCount = 0;
			try {
				do {

					// Ends at end of stream or when destroy() is called. The read after the
					// loop catches bytes that arrived as the flag changed.
					if ((readCount = inputStream.read(buffer)) >= 0) {
						outputStream.write(buffer, 0, readCount);
					}
				} while (!destroyed && readCount >= 0);
				if ((readCount = inputStream.read(buffer)) >= 0) {
					outputStream.write(buffer, 0, readCount);
				}
			} catch (IOException e) {
				// don't do anything
			} finally {
				// Runs on every exit, including after an IOException, so the stream is closed in
				// all cases.
				close();
			}
		}

		public byte[] getOutput() {
			// Returns a copy of everything read so far; after the Future completes it holds the
			// whole stream.
			return outputStream.toByteArray();
		}

		public void destroy() {
			this.destroyed = true;
		}

		private void close() {
			try {
				inputStream.close();
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
			}
		}

	}
	
	/**
	 * False for a null result and for the default exit code -1; true only for exit code 0.
	 */
	public static boolean isRunShellCommandSuccessful(ShellCommandResult result) {
		if ((result != null) && (result.getExitCode() == 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Until set, output and error are empty strings and the exit code is -1.
	 */
	public static class ShellCommandResult {
		private String output = "";
		private String error = "";
		private int exitCode = -1;

		public String getOutput() {
			return output;
		}

		public void setOutput(String output) {
			this.output = output;
		}

		public int getExitCode() {
			return exitCode;
		}

		public void setExitCode(int exitCode) {
			this.exitCode = exitCode;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String toString() {
			// json-lib serializes the bean getters, giving the keys output, error and exitCode.
			JSONObject retVal = JSONObject.fromObject(this);
			return retVal.toString();
		}
	}
}
