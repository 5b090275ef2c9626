/*
 * Talks to a REST service on localhost port 8082 to read and update SMTP settings, upload and
 * delete certificates, and turn downloaded certificates into JSSE trust managers. Every remote
 * call runs inside a Login, which supplies the session id passed to the inherited RestClient
 * request methods and ends any session it opened itself. getLocalHref rewrites absolute hrefs onto
 * the local service by keeping only their path and query. The get, update and upload calls log and
 * rethrow failures, while the certificate download and delete calls log them and return nothing
 * useful.
 */
package com.melrotra.dp.xsb.executor.notify.email;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHrefAndGet;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SppRestClient extends RestClient {

	/**
	 * Scoped session holder for one call: it reuses the caller's current session when there is
	 * one, and otherwise logs in as the native admin user and deletes that session again in close.
	 * Being a non-static inner class, it reads the outer securityHelper and authService fields.
	 */
	private class Login implements AutoCloseable {
		private final SessionIdentifier sessionId;
		private final String id;
		
		public Login() {
			// The sessionId field stays null when an existing session id is reused, so close
			// deletes only sessions created here.
			SessionIdentifier sessionId = null;
			String id = null;
			// Any failure reading the current session is treated like having no session, which
			// falls through to the admin login below.
			try {
				id = securityHelper.getSessionId();
			} catch (Exception e) {
				//ignore
			}
			if (id == null) {
				sessionId = authService.loginAsNativeAdminUser();
				id = sessionId.getID();
			}
			this.sessionId = sessionId;
			this.id = id;
		}
		
		public String getSessionId() {
			return id;
		}
		
		@Override
		public void close() {
			if (sessionId != null) {
				// Deletion errors are swallowed so that closing never hides the result or
				// exception of the call the Login wrapped.
				try {
					authService.deleteSession(sessionId);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(SppRestClient.class);

	private SecurityHelper securityHelper;
	private AuthService authService;

	public SppRestClient(SecurityHelper securityHelper, AuthService authService) {
		this.securityHelper = securityHelper;
		this.authService = authService;
	}

	public TrustManager[] getTrustManagers(String certHref) {

		logger.debug("get certificates from " + certHref);
		String downloadHref = getLocalHref(certHref);
		if (downloadHref == null) {
			logger.info("local href is null.");
			return null;
		}
		if (downloadHref.charAt(downloadHref.length() - 1) != '/') {
			downloadHref = downloadHref + "/";
		}
		downloadHref = downloadHref + "download";
		try {
			// try-with-resources makes close run on every return path inside, including the early
			// null returns.
			try (Login login = new Login()) {
				String sessionId = login.getSessionId();

				logger.debug("GET " + downloadHref + "...");
				long startTime = System.currentTimeMillis();
				String resp = getRemoteWithHref(downloadHref, String.class, sessionId);
				long timeUsage = System.currentTimeMillis() - startTime;
				logger.debug("REST call time usage: " + timeUsage + " ms.");

				if (resp == null) {
					return null;
				}

				TrustManager[] trustManagers = null;
				InputStream cert = new ByteArrayInputStream(resp.getBytes());
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				// generateCertificates can read several certificates from one stream, so a
				// response holding a chain yields several entries.
				Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(cert);

				ArrayList<X509Certificate> listX509 = new ArrayList<X509Certificate>();
				for (Certificate c : certificates) {
					if (c instanceof X509Certificate) {
						listX509.add((X509Certificate) c);
					}
				}

				if (listX509.isEmpty()) {
					logger.warn("expected non-empty set of trusted certificates");
					return null;
				}

				char[] password = null;

				if (listX509 == null || listX509.size() == 0) {
					throw new IllegalArgumentException("expected non-empty set of trusted certificates");
				}

				KeyStore caKeyStore = newEmptyKeyStore(password);
				int index = 0;

				for (X509Certificate certificate : listX509) {
					// Aliases run ca0, ca1, ... in list order, so each certificate gets its own
					// key store entry rather than replacing the previous one.
					String certificateAlias = "ca" + Integer.toString(index++);
					caKeyStore.setCertificateEntry(certificateAlias, certificate);
				}

				// Set up trust manager factory to use our key store.
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Only certificates in this key store become trust anchors; the JVM's default
				// trust store is not added.
				trustManagerFactory.init(caKeyStore);
				trustManagers = trustManagerFactory.getTrustManagers();

				return trustManagers;
			}
		} catch (Exception e) {
			// Parsing, key store and REST errors all end here, and the method returns null instead
			// of throwing.
			logger.error("Download certificate failed. Exception: " + e.toString());
		}
		return null;
	}

	private KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
		try {
			// Loading with a null stream turns the key store into an empty, usable one;
			// setCertificateEntry would fail on a key store that was never loaded.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = null;
			keyStore.load(in, password);
			return keyStore;
		} catch (IOException e) {
			// Should never happen
			throw new AssertionError(e);
		}
	}

	private String getLocalHref(String href) {
		try {
			URL url = new URL(href);
			String ret = "http://localhost:8082" + url.getFile();
			logger.debug(href + " => " + ret);
			return ret;
		} catch (MalformedURLException e) {
			logger.error("Failed to get local href for " + href + ", err: " + e.getMessage());
		}
		return null;
	}

	public SmtpObject updateSmtpForTofu(String smtpId, ObjWithHref user) {

		logger.debug("Update smtp for " + smtpId);
		// The request body is {"user": user, "certificate": {get: true}}, sent to
		// /api/smtp/{smtpId}.
		JSONObject req = new JSONObject();
		req.put("user", user);
		ObjWithHrefAndGet certificate = new ObjWithHrefAndGet();
		certificate.setGet(true);
		req.put("certificate", certificate);

		try {
			try (Login login = new Login()) {
				String sessionId = login.getSessionId();

				logger.debug("PUT http://localhost:8082/api/smtp/" + smtpId + "...");
				long startTime = System.currentTimeMillis();
				SmtpObject resp = putRemote(req, "http://localhost:8082/api/smtp/" + smtpId, sessionId,
						SmtpObject.class);
				long timeUsage = System.currentTimeMillis() - startTime;
				logger.debug("REST call time usage: " + timeUsage + " ms.");
				return resp;
			}
		} catch (Exception ex) {
			logger.error("Update smtp failed: " + ex.getMessage());
			// The exception is rethrown unchanged after logging, so callers still see the original
			// failure.
			throw ex;
		}
	}

	public SmtpObject getSmtp(String smtpId) {

		logger.debug("Get storage for " + smtpId);
		try {
			try (Login login = new Login()) {
				String sessionId = login.getSessionId();
				logger.debug("GET http://localhost:8082/api/smtp/" + smtpId + "...");
				long startTime = System.currentTimeMillis();
				SmtpObject resp = getRemoteWithHref("http://localhost:8082/api/smtp/" + smtpId,
						SmtpObject.class, sessionId);
				long timeUsage = System.currentTimeMillis() - startTime;
				logger.debug("REST call time usage: " + timeUsage + " ms.");
				return resp;
			}
		} catch (Exception ex) {
			logger.error("Get smtp failed: " + ex.getMessage());
			throw ex;
		}
	}

	public ObjWithHref uploadCertificate(String name, String certBody) {

		logger.debug("Upload certificate " + name);
		JSONObject req = new JSONObject();
		req.put("name", name);
		req.put("type", "sp");
		req.put("crt", certBody);

		// If the response has no links.self entry, the returned object keeps an unset href instead
		// of failing.
		ObjWithHref hrefRet = new ObjWithHref();

		try {
			try (Login login = new Login()) {
				String sessionId = login.getSessionId();
				logger.debug("POST http://localhost:8082/api/security/certificate?validate=true...");
				long startTime = System.currentTimeMillis();
				// The validate=true query is part of the fixed URL; the body names the
				// certificate, marks its type "sp" and carries its text in "crt".
				JSONObject resp = postRemoteWithHref(req,
						"http://localhost:8082/api/security/certificate?validate=true", sessionId, JSONObject.class);
				long timeUsage = System.currentTimeMillis() - startTime;
				logger.debug("REST call time usage: " + timeUsage + " ms.");

				// A null response makes this dereference throw, which is logged and rethrown by
				// the catch below.
				JSONObject links = (JSONObject) resp.get("links");
				if (links != null) {
					JSONObject self = (JSONObject) links.get("self");
					if (self != null) {
						String href = self.getString("href");
						hrefRet.setHref(href);
					}
				}
			}
		} catch (Exception e) {
			logger.error("upload certificate failed: " + e.getMessage());
			throw e;
		}
		return hrefRet;
	}

	public void deleteCertifficate(String certificateHref) {

		logger.debug("Delete certificate at " + certificateHref);
		String localHref = getLocalHref(certificateHref);
		if (localHref == null) {
			logger.warn("local href is null");
			return;
		}
		try {
			try (Login login = new Login()) {
				String sessionId = login.getSessionId();
				deleteRemoteWithHref(localHref, sessionId);
			}
		} catch (Exception e) {
			// Unlike the get, update and upload methods, delete failures are only logged, so
			// callers cannot tell whether the certificate was removed.
			logger.error("Delete certificate failed: " + e.getMessage());
		}
	}

}
