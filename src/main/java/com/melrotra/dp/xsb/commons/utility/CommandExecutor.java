/*
 * Runs one external process, reading its stdout and stderr on pool threads and optionally writing
 * lines to its stdin. Callers set consumers and an input provider first, then call one exec
 * variant, then waitFor, then read the captured text. After a successful exec the executed flag
 * turns every setter and every further exec into a no-op. A stream with no consumer set is
 * captured in memory, and getStdOutput and getErrOutput return that text; for a file consumer they
 * return null.
 */
package com.melrotra.dp.xsb.commons.utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CommandExecutor {

	/**
	 * Four threads let the stdout reader, the stderr reader, the optional stdin writer and the
	 * timed waiter from waitFor all run at once.
	 */
	private ExecutorService service = Executors.newFixedThreadPool(4);
	private Process proc;
	private StreamConsumer procStdout, procErr;
	private StreamProvider procStdin;
	private Future<?> outFuture, errFuture;
	/**
	 * Stays -1 until waitFor gets the process exit code.
	 */
	private int exitValue = -1;
	private boolean executed = false;

	public int exitValue() {
		return exitValue;
	}
	
	public void setStdOutConsumer(StreamConsumer sc) {
		if (executed) return;
		
		procStdout = sc;
	}
	
	public void setErrConsumer(StreamConsumer sc) {
		if (executed) return;
		
		procErr = sc;
	}
	
	/**
	 * The file is opened here, so an IOException comes from this setter rather than from exec.
	 */
	public void setStdOutConsumer(String filename, boolean append) throws IOException {
		if (executed) return;
		
		procStdout = new FileStreamConsumer(filename, append);
	}

	public void setErrConsumer(String filename, boolean append) throws IOException {
		if (executed) return;
		
		procErr = new FileStreamConsumer(filename, append);
	}
	
	/**
	 * Both streams append to the same file, each through its own writer.
	 */
	public void setOutputConsumer(String filename) throws IOException {		
		if (executed) return;
		
		procStdout = new FileStreamConsumer(filename, true);
		procErr = new FileStreamConsumer(filename, true);
	}
	
	public void setStdInProvider(StreamProvider sp) {
		if (executed) return;
		
		procStdin = sp;
	}

	public void setStdInProvider(String[] lines) {
		if (executed) return;
		
		procStdin = new StringStreamProvider(lines);
	}	
	
	public void exec(String command) throws IOException {
		if (executed) return;
		
		// The process must exist before setIO, which needs its streams; executed is set only after
		// both steps succeed, so a failed start leaves the executor usable.
		proc = Runtime.getRuntime().exec(command);
		
		setIO();
		
		executed = true;
	}

	public void exec(String[] cmdarray) throws IOException {
		if (executed) return;
		
		proc = Runtime.getRuntime().exec(cmdarray);
		
		setIO();
		
		executed = true;
	}
	
	public void exec(String[] cmdarray, String[] envp) throws IOException {
		if (executed) return;
		
		proc = Runtime.getRuntime().exec(cmdarray, envp);
		
		setIO();
		
		executed = true;
	}

	public void exec(String[] cmdarray, String[] envp, File dir) throws IOException {
		if (executed) return;
		
		proc = Runtime.getRuntime().exec(cmdarray, envp, dir);
		
		setIO();
		
		executed = true;
	}
	
	public void exec(String command, String[] envp) throws IOException {
		if (executed) return;
		
		proc = Runtime.getRuntime().exec(command, envp);
		
		setIO();
		
		executed = true;
	}

	public void exec(String command, String[] envp, File dir) throws IOException {
		if (executed) return;
		
		proc = Runtime.getRuntime().exec(command, envp, dir);
		
		setIO();
		
		executed = true;
	}
	
	/**
	 * Requires a prior exec, because proc is read here. Zero waits with no limit; any other value
	 * is a limit in milliseconds. On timeout, interruption or failure the readers are cancelled,
	 * the process is destroyed and the exception is rethrown. Once waiting ends the pool is shut
	 * down and takes no new tasks.
	 */
	public int waitFor(int milliSeconds) throws InterruptedException, TimeoutException, ExecutionException {
		if (milliSeconds == 0) {
			exitValue = proc.waitFor();			
			
			service.shutdown();
		} else {
			Callable<Integer> call = new Callable<Integer>() {
			    public Integer call() throws Exception {
			        return proc.waitFor();
			    }
			};
	
			Future<Integer> futureResultOfCall = service.submit(call);
			try {
			    exitValue = futureResultOfCall.get(milliSeconds, TimeUnit.MILLISECONDS).intValue();
			} catch (Exception e) {
				// cancel(true) interrupts the reader threads, whose loops check the interrupt flag
				// between lines.
				outFuture.cancel(true);
				errFuture.cancel(true);
				
				proc.destroy();
				
				if (e instanceof TimeoutException) {
					throw (TimeoutException)e;
				} else if (e instanceof ExecutionException) {
					throw (ExecutionException)e;
				} else if (e instanceof InterruptedException) {
					throw (InterruptedException)e;
				} 
			} finally {
			    service.shutdown();
			}
		}
		
		// Blocks until both readers reach end of stream, so the captured output is complete before
		// getStdOutput is called; reader failures are ignored.
		try {
			outFuture.get();
			errFuture.get();
		} catch (Exception e) {
			// do nothing
		}
		
		return exitValue;
	}

	public String getStdOutput() {
		if (procStdout instanceof StringStreamConsumer) {
			return ((StringStreamConsumer)procStdout).sb.toString();
		} else
			return null;
	}
	
	public String getErrOutput() {
		if (procErr instanceof StringStreamConsumer) {
			return ((StringStreamConsumer)procErr).sb.toString();
		} else
			return null;
	}
	
	/**
	 * A missing consumer defaults to in-memory capture, so both output pipes always get a reader.
	 */
	private void setIO() {
		if (procStdout == null)
			procStdout = new StringStreamConsumer();
		
		procStdout.setIs(proc.getInputStream());			
		outFuture = service.submit(procStdout);
		
		if (procErr == null)
			procErr = new StringStreamConsumer();
		
		procErr.setIs(proc.getErrorStream());			
		errFuture = service.submit(procErr);

		if (procStdin != null) {
			procStdin.os = proc.getOutputStream();
			service.submit(procStdin);
		}
	}
	
	private static class FileStreamConsumer extends StreamConsumer {
		
		PrintWriter pw;
		
		public FileStreamConsumer(String filename, boolean append) throws IOException {			
			pw = new PrintWriter(new FileWriter(filename, append));
		}
		
		protected void consumeLine(String line) {
			pw.println(line);
		}

		protected void close() {
			pw.close();
		}

	}
	
	private static class StringStreamConsumer extends StreamConsumer {
		
		StringBuilder sb = new StringBuilder();
		
		/**
		 * Each line gets a trailing newline, so lines a and b become "a\nb\n".
		 */
		protected void consumeLine(String line) {
			sb.append(line);
			sb.append("\n");
		}

		protected void close() {
			// do nothing			
		}
		
	}
	
	private static class StringStreamProvider extends StreamProvider {
		
		String[] lines;
		int index = 0;
		
		public StringStreamProvider(String[] lines) {
			this.lines = lines;
		}
	
		/**
		 * Returns the lines in order and then null, which ends the writer loop; a null array
		 * supplies nothing.
		 */
		protected String provideLine() {
			if (lines == null)
				return null;
			else if (index < lines.length)
				return lines[index++];
			else 
				return null;
		}
		
		protected void close() {
			// do nothing
		}
	}
	
	public abstract static class StreamConsumer implements Runnable {

		private InputStream is;
		
		protected abstract void consumeLine(String line);
		protected abstract void close();
		
		public InputStream getIs() {
			return is;
		}
		public void setIs(InputStream is) {
			this.is = is;
		}
		
		public final void run() {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = null;
				// Stops at end of stream or when the thread is interrupted; the finally block
				// closes the sink either way, including after an IOException.
				while (!Thread.interrupted() && (line = br.readLine()) != null) {
					consumeLine(line);
				}
			} catch(IOException e) {
				return;
			} finally {
				close();
			}
		}
	}	

	public abstract static class StreamProvider implements Runnable {		
		
		private OutputStream os;
		
		protected abstract String provideLine();
		protected abstract void close();
		
		public final void run() {
			// Each line is flushed at once, and closing the writer closes the process's stdin, so
			// the process sees end of input.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
			
			String line = null;
			while ((line = provideLine()) != null) {
				pw.println(line);
				pw.flush();
			}
			pw.close();
			
			close();
		}
	}
}
