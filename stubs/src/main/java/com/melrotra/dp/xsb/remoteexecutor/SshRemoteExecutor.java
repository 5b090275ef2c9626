package com.melrotra.dp.xsb.remoteexecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.melrotra.dp.xsb.commons.LogUtil;

/**
 * Stands in for the remote execution library's Linux executor (SSH_LINUX64): it runs commands on a
 * Linux guest over SSH (JSch, from Maven Central) in a work folder that it makes on the guest for
 * the session and removes with it. Options: GUEST_HOST, GUESTPORT (22 when none), GUEST_USER and
 * GUEST_PASSWORD or GUEST_PRV_KEY; with GUEST_PUB_KEY (base64) the guest must show that host key.
 */
class SshRemoteExecutor implements RemoteExecutor {

	private static final Logger logger = LoggerFactory.getLogger(SshRemoteExecutor.class);

	private Session session;
	private Socket socket;
	private String folder;

	@Override
	public void createSession(Map<String, String> options) {
		String host = options.get("GUEST_HOST");
		int port = options.get("GUESTPORT") == null || Integer.parseInt(options.get("GUESTPORT")) <= 0 ? 22
				: Integer.parseInt(options.get("GUESTPORT"));
		try {
			JSch jsch = new JSch();
			if (options.get("GUEST_PRV_KEY") != null) {
				jsch.addIdentity("guest", options.get("GUEST_PRV_KEY").getBytes(StandardCharsets.UTF_8), null, null);
			}
			String hostKey = options.get("GUEST_PUB_KEY");
			if (hostKey != null) {
				jsch.getHostKeyRepository().add(new HostKey(port == 22 ? host : "[" + host + "]:" + port,
						Base64.getDecoder().decode(hostKey)), null);
			}
			session = jsch.getSession(options.get("GUEST_USER"), host, port);
			if (options.get("GUEST_PASSWORD") != null) {
				session.setPassword(options.get("GUEST_PASSWORD"));
			}
			session.setConfig("StrictHostKeyChecking", hostKey == null ? "no" : "yes");
			session.setSocketFactory(new SocketFactory() {
				public Socket createSocket(String h, int p) throws IOException {
					return socket = new Socket(h, p);
				}

				public InputStream getInputStream(Socket s) throws IOException {
					return s.getInputStream();
				}

				public OutputStream getOutputStream(Socket s) throws IOException {
					return s.getOutputStream();
				}
			});
			session.connect(30000);
			StringBuilder out = new StringBuilder();
			if (run("mktemp -d", null, out::append) != 0) {
				throw new IOException("no work folder: " + out);
			}
			folder = out.toString().trim();
		} catch (Exception e) {
			removeSession();
			throw new IllegalStateException("SSH session to " + host + ":" + port + " failed: " + e.getMessage(), e);
		}
	}

	@Override
	public void exec(String command, String... args) throws Exception {
		StringBuilder out = new StringBuilder();
		if (run(command + " " + String.join(" ", args), null, line -> out.append(line).append('\n')) != 0) {
			throw new Exception(out.toString());
		}
	}

	@Override
	public long exec(String command, Path outputFile) {
		try (PrintWriter out = new PrintWriter(outputFile == null ? new StringWriter() : Files.newBufferedWriter(outputFile))) {
			return run("cd " + folder + " && " + command, null, out::println);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void deliverFile(String localFolder, String fileName) {
		try {
			byte[] content = Files.readAllBytes(Paths.get(localFolder, fileName));
			String target = folder + "/" + quote(fileName);
			StringBuilder out = new StringBuilder();
			if (run("cat > " + target + " && chmod +x " + target, content, out::append) != 0) {
				throw new IOException(out.toString());
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not deliver " + fileName + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String getECXAddress() {
		return socket == null ? null : socket.getLocalAddress().getHostAddress();
	}

	@Override
	public long execOutputToJobLog(String scriptName, String args) {
		try {
			return run("cd " + folder + " && ./" + quote(scriptName) + " " + args, null, line -> LogUtil.jobLog(logger, line));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void removeSession() {
		if (session != null && session.isConnected()) {
			try {
				if (folder != null) {
					run("rm -rf " + folder, null, line -> { });
				}
			} catch (IOException e) {
				logger.warn("Could not remove " + folder + ": " + e);
			}
			session.disconnect();
		}
	}

	/** Runs the command with its error output joined to its output, whose lines go to out; input, if any, is its input. */
	private int run(String command, byte[] input, Consumer<String> out) throws IOException {
		ChannelExec channel = null;
		try {
			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand("(" + command + ") 2>&1");
			InputStream in = channel.getInputStream();
			OutputStream stdin = channel.getOutputStream();
			channel.connect(30000);
			if (input != null) {
				stdin.write(input);
			}
			stdin.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null; ) {
				out.accept(line);
			}
			while (!channel.isClosed()) {
				Thread.sleep(20);
			}
			return channel.getExitStatus();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	private static String quote(String word) {
		return "'" + word.replace("'", "'\\''") + "'";
	}
}
