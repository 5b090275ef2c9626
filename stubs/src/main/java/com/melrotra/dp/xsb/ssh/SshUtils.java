package com.melrotra.dp.xsb.ssh;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Stands in for the SSH utilities of the maker's libraries, which are not had: reads the host key
 * that an SSH server shows (trust on first use of a script or application server), over JSch
 * (from Maven Central). It signs in with no credential; the key is read before the sign-in fails.
 */
public class SshUtils {

	public static ServerHostKey getKey(String host, int port) {
		JSch jsch = new JSch();
		Session session = null;
		try {
			session = jsch.getSession("hostkey", host, port > 0 ? port : 22);
			session.setConfig("StrictHostKeyChecking", "no");
			session.setConfig("PreferredAuthentications", "password");
			try {
				session.connect(30000);
			} catch (JSchException e) {
				if (session.getHostKey() == null) {
					throw e;
				}
			}
			HostKey key = session.getHostKey();
			return new ServerHostKey(key.getKey(), key.getFingerPrint(jsch), key.getType());
		} catch (JSchException e) {
			throw new IllegalStateException("No host key from " + host + ":" + port + ": " + e.getMessage(), e);
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	/** A host key: the key (base64), its fingerprint and its type. */
	public static class ServerHostKey {
		private String key;
		private String keyFingerprint;
		private String type;

		public ServerHostKey() {
		}

		ServerHostKey(String key, String keyFingerprint, String type) {
			this.key = key;
			this.keyFingerprint = keyFingerprint;
			this.type = type;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getKeyFingerprint() {
			return keyFingerprint;
		}

		public void setKeyFingerprint(String keyFingerprint) {
			this.keyFingerprint = keyFingerprint;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
