/*
 * Loads certificate metadata from a JSON file into a CertConfigParser, and fetches or checks PEM
 * certificates by running the openssl command-line tool as a child process. getCertiFicate and
 * parseAndValidateCertificate both go through runCommand, which buffers the process's merged
 * output, waits for it to exit, and passes the text to parseOutput to cut out the first
 * certificate block. Most failures are logged and returned as null or false rather than thrown.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.utility.ShellUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateUtil {

	private static final Logger logger = LoggerFactory.getLogger(CertificateUtil.class);

	private static final String BEGIN = "-----BEGIN CERTIFICATE-----";
	private static final String END = "-----END CERTIFICATE-----";

	/**
	 * Returns null in two cases: the file is not readable, or its contents cannot be mapped onto
	 * CertConfigParser.
	 */
	public CertConfigParser parseCertificateRegions(String fileName) {

		if (!Files.isReadable(Paths.get(fileName))) {
			logger.info(" Meta data file for  : " + fileName + " does not exists");
			return null;
		}
		try {
			// The bytes are decoded with the platform default charset, not a fixed one.
			String filecontents = new String(Files.readAllBytes(Paths.get(fileName)));
			ObjectMapper mapper = new ObjectMapper();
			return mapper.readValue(filecontents, CertConfigParser.class);
		} catch (Exception e) {
			logger.info("parsing failed ", e);
			return null;
		}
	}

	public String getModifiedUrl(String url) {
		if (url != null) {
			int index = url.indexOf("//");
			if (index != -1) {
				return url.substring(index + 2).split("/")[0];
			}
		}
		return url;
	}

	public InputStream getInputStreamFromFilePath(String filePath) {
		try {
			File file = new File(filePath);
			return new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the shell command's exit code; the caller decides what a nonzero code means.
	 */
	public int downloadCertFiles(String cmd) {
		ShellUtility.ShellCommandResult result = ShellUtility.command(cmd);
		return result.getExitCode();
	}

	public InputStream getCertiFicate(String url) {
		ShellUtility.ShellCommandResult cmdResult = null;

		// Connects to the host on port 443; the full url is passed only as the description used in
		// log messages.
		return runCommand(url, "openssl", "s_client", "-connect", getModifiedUrl(url) + ":443");
	}

	private InputStream runCommand(String description, String... args) {
		try {
			ProcessBuilder builder = new ProcessBuilder(args);
			// Merging stderr into stdout means a single stream is drained, so the child cannot
			// block on a full error pipe.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			// Closing stdin gives s_client end of input, so it ends the session instead of waiting
			// for typed input.
			process.getOutputStream().close();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				byte[] chunk = new byte[4096];
				int read;
				while ((read = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, read);
				}
			}
			// Waiting only after the output is fully read avoids a deadlock when the child fills
			// its output pipe.
			int exitCode = process.waitFor();
			return parseOutput(exitCode, buffer.toString(), description);
		} catch (Exception e) {
			logger.info("Failed to run command for " + description, e);
			return null;
		}
	}

	private InputStream parseResult(ShellUtility.ShellCommandResult result, String command) {
		return parseOutput(result.getExitCode(), result.getOutput(), command);
	}

	private InputStream parseOutput(int exitCode, String output, String command) {
		if (exitCode != 0) {
			logger.info("Received exit code for " + exitCode + " in response for  " + command);
			return null;
		}
		try {
			// Parse out the certificate between --BEGIN CERTIFICATE-- and the next --END
			// CERTIFICATE--
			int beginIndex = output.indexOf(BEGIN);
			if (beginIndex < 0) {
				logger.info("Failed to find " + BEGIN + " in response for  " + command);
				return null;
			}
			String beginSection = output.substring(beginIndex);
			// Keeps the text from the first BEGIN marker up to and including the first END marker
			// after it.
			String crtData = beginSection.substring(0, beginSection.indexOf(END) + END.length());
			return new ByteArrayInputStream(crtData.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.info("Failed to parse certificate for " + command, e);
			return null;
		}
	}

	/**
	 * Returns true only if the file parses as an X.509 certificate with a public key and "openssl
	 * x509" also reads it, exits with 0, and prints a PEM block.
	 */
	public boolean validateCertificate(InputStream inputStream, String filePath) {

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf.generateCertificate(new FileInputStream(filePath));
			
			if(!isThePublicKeyValid(cert)) {
				return false;
			}
			
			if (!parseAndValidateCertificate(filePath)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean isThePublicKeyValid(X509Certificate cert) {
		PublicKey publicKey  = cert.getPublicKey();
		if(publicKey == null) {
			return false;
		}
		return true;
	}

	private boolean parseAndValidateCertificate(String filePath) {
		
		String command = "openssl x509 -in "+filePath;
		// A null result covers a nonzero exit, output with no certificate block, or a failure to
		// start the process.
		if(runCommand(command, "openssl", "x509", "-in", filePath) == null) {
			return false;
		}
		return true;
	}

	
}
