package com.melrotra.dp.xsb.remoteexecutor;

import com.melrotra.dp.xsb.remoteexecutor.type.RemoteExecutorType;

import java.util.Set;
import java.util.TreeSet;

import org.springframework.stereotype.Component;

/**
 * Stands in for the remote execution library, which runs commands in Windows guests over WinRM
 * with Kerberos and in Linux guests over SSH, and does not ship with this back end. No WinRM client
 * is had here: its WinRM executors refuse to open a session; the SSH one is SshRemoteExecutor.
 * It keeps the Kerberos realms of the users it is given.
 */
@Component
public class RemoteExecutorFactory {

	private final Set<String> kerberosRealms = new TreeSet<String>();

	public RemoteExecutor getRemoteExecutor(RemoteExecutorType type) {
		if (type == RemoteExecutorType.SSH_LINUX64) {
			return new SshRemoteExecutor();
		}
		return new RemoteExecutor() {
			@Override
			public void createSession(java.util.Map<String, String> options) {
				throw new IllegalStateException("No WinRM client here for " + type + " to reach " + options.get("GUEST_HOST"));
			}

			@Override
			public void exec(String command, String... args) throws Exception {
				throw new IllegalStateException("No session");
			}

			@Override
			public long exec(String command, java.nio.file.Path outputFile) {
				throw new IllegalStateException("No session");
			}

			@Override
			public void deliverFile(String localFolder, String fileName) {
				throw new IllegalStateException("No session");
			}

			@Override
			public String getECXAddress() {
				throw new IllegalStateException("No session");
			}

			@Override
			public long execOutputToJobLog(String scriptName, String args) {
				throw new IllegalStateException("No session");
			}

			@Override
			public void removeSession() {
			}
		};
	}

	/** A user "DOMAIN\\name" or "name@domain" adds its domain, upper-cased, to the realms. */
	public synchronized void addUserDomainToKerberosRealm(String user) {
		String domain = null;
		if (user.contains("\\")) {
			domain = user.substring(0, user.indexOf('\\'));
		} else if (user.contains("@")) {
			domain = user.substring(user.indexOf('@') + 1);
		}
		if (domain != null && !domain.isEmpty()) {
			kerberosRealms.add(domain.toUpperCase());
		}
	}

	public synchronized Set<String> getKerberosRealms() {
		return new TreeSet<String>(kerberosRealms);
	}
}
