package com.melrotra.dp.xsb.deploy.winrm;

/**
 * Stands in for the agent deployment library's WinRM utilities, which are not had: no WinRM client
 * is here, so reading a Windows server's certificate (trust on first use) is refused.
 */
public class WinRMUtils {

	public static WinRMCertificateInfo getCertificateThumbprint(String host) {
		throw new IllegalStateException("No WinRM client here to read the certificate of " + host);
	}

	/** A server's certificate, its fingerprint and its type. */
	public interface WinRMCertificateInfo {
		String getCertificate();

		String getCertificateFingerprint();

		String getType();
	}
}
