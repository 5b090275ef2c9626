package netapp.manage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Stands in for the ONTAP management library's connection to a storage system: it writes an
 * ONTAPI request ({@code <netapp version=.. xmlns=..><api-name>..</api-name></netapp>}), posts it
 * over HTTP or HTTPS with basic authentication to the system's ONTAPI servlet, and reads the
 * {@code <results status=..>} answer. A failed answer becomes a NaAPIFailedException with its errno
 * and reason. Host, port and transport are what the caller sets; the system properties
 * {@code netapp.manage.port} and {@code netapp.manage.transport} ({@code http} or {@code https}),
 * where set, take the place of the port and transport that the caller's code names.
 */
public class NaServer {

	static final String SERVLET = "/servlets/netapp.servlets.admin.XMLrequest_filer";

	static final String XMLNS = "http://www.netapp.com/filer/admin";

	private final String host;

	private int majorVersion;

	private int minorVersion;

	private int transportType = 1;

	private int port = 80;

	private int timeoutSeconds;

	private String user;

	private String password;

	private String vserver;

	private String vfiler;

	private boolean keepAlive;

	public NaServer(String host, int majorVersion, int minorVersion) {
		this.host = host;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	/** Only the storage system (filer) type is known: the type is not kept. */
	public void setServerType(int serverType) {
	}

	/** Only the login/password style is known: the style is kept as basic authentication. */
	public void setStyle(int style) {
	}

	/** 1: HTTP, 2: HTTPS. */
	public void setTransportType(int transportType) {
		this.transportType = transportType;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAdminUser(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setTimeout(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public int getTimeout() {
		return timeoutSeconds;
	}

	public void setApiVersion(int majorVersion, int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVfilerTunneling(String vfiler) {
		this.vfiler = vfiler;
	}

	public void setKeepAliveEnabled(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void close() {
	}

	/** Sends the request and returns its results element. */
	public NaElement invokeElem(NaElement request)
			throws IOException, NaAuthenticationException, NaAPIFailedException, NaProtocolException {
		return results(post(request));
	}

	/** Sends the request and returns the answer as the storage system wrote it. */
	public String invokeElemForXML(NaElement request)
			throws IOException, NaAuthenticationException, NaAPIFailedException, NaProtocolException {
		String xml = post(request);
		results(xml);
		return xml;
	}

	private NaElement results(String xml) throws NaAPIFailedException, NaProtocolException {
		NaElement netapp;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			netapp = NaElement.fromDom(doc.getDocumentElement());
		} catch (Exception e) {
			throw new NaProtocolException("Unreadable ONTAPI answer", e);
		}
		NaElement results = netapp.getChildByName("results");
		if (results == null) {
			throw new NaProtocolException("No results in the ONTAPI answer", null);
		}
		if (!"passed".equals(results.getAttr("status"))) {
			int errno;
			try {
				errno = Integer.parseInt(results.getAttr("errno"));
			} catch (NumberFormatException e) {
				errno = 13001;
			}
			throw new NaAPIFailedException(errno, results.getAttr("reason"));
		}
		return results;
	}

	private String post(NaElement request) throws IOException, NaAuthenticationException, NaProtocolException {
		StringBuilder body = new StringBuilder("<?xml version='1.0' encoding='utf-8'?>");
		body.append("<netapp version='").append(majorVersion).append('.').append(minorVersion)
				.append("' xmlns='").append(XMLNS).append('\'');
		if (vserver != null) {
			body.append(" vfiler='").append(vserver).append('\'');
		} else if (vfiler != null) {
			body.append(" vfiler='").append(vfiler).append('\'');
		}
		body.append('>').append(request.toEncodedString()).append("</netapp>");

		String transport = System.getProperty("netapp.manage.transport", transportType == 2 ? "https" : "http");
		int toPort = Integer.getInteger("netapp.manage.port", port);
		URL url = new URL(transport, host, toPort, SERVLET);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setConnectTimeout(timeoutSeconds * 1000);
		con.setReadTimeout(timeoutSeconds * 1000);
		con.setRequestProperty("Content-Type", "text/xml; charset=\"UTF-8\"");
		con.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
		if (user != null) {
			String auth = user + ":" + (password == null ? "" : password);
			con.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		}
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = con.getResponseCode();
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
			con.disconnect();
			throw new NaAuthenticationException("Authorization failed");
		}
		if (status != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new NaProtocolException("HTTP status " + status + " from " + host, null);
		}
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			con.disconnect();
		}
	}
}
