/*
 * Keeps the service address and credentials shared by every reference and instance built from it.
 * send wraps an optional body in a SOAP envelope whose header carries the address, resource URI,
 * action, a fresh uppercase uuid MessageID, a 512000 envelope size, a 60 second operation timeout
 * and any selectors, then returns the answer's s:Body. post writes it with a 30 second connect and
 * 120 second read timeout, adding basic credentials only when the scheme is basic and a user is
 * set; a non-200 answer becomes a WsmanException with the code and, when the error body parses as
 * a SOAP fault, its reason and detail.
 */
package intel.management.wsman;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stands in for the WS-Management client library's connection: one WS-Management service URL and
 * its credentials. It builds the SOAP 1.2 WS-Management messages (Get, Enumerate, Pull and
 * method invocations) and posts them over HTTP with basic authentication.
 */
public class WsmanConnection {

	private final String address;
	private String authScheme = "basic";
	private String username;
	private String password;

	private WsmanConnection(String address) {
		this.address = address;
	}

	public static WsmanConnection createConnection(String address) {
		return new WsmanConnection(address);
	}

	public void setAuthenticationScheme(String scheme) {
		this.authScheme = scheme;
	}

	public void setAuthInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getAddress() {
		return address;
	}

	public ManagedReference newReference(String resourceURI) {
		return new ManagedReference(this, WsmanUtils.getFullResourceURI(resourceURI));
	}

	/**
	 * A new instance to fill in: an enumeration filter ("AssociatedInstances", or the URI of the
	 * selector filter dialect) or a class's instance.
	 */
	public ManagedInstance newInstance(String className) {
		Document doc = WsmanUtils.newDocument();
		Element element;
		if ("AssociatedInstances".equals(className)) {
			element = doc.createElementNS(ManagedInstance.CIM_BINDING, "b:AssociatedInstances");
		} else if (className.equals(ManagedInstance.SELECTOR_FILTER)) {
			element = doc.createElementNS(WsmanUtils.WSMAN, "w:SelectorSet");
		} else {
			String uri = WsmanUtils.getFullResourceURI(className);
			element = doc.createElementNS(uri, "p:" + uri.substring(uri.lastIndexOf('/') + 1));
		}
		doc.appendChild(element);
		return new ManagedInstance(this, element);
	}

	/**
	 * Sends one request and gives the body of the answer. Any answer but 200 is an error: its SOAP
	 * fault's reason and detail, and the HTTP code, go into the WsmanException.
	 */
	Element send(String action, String resourceURI, Map<String, String> selectors, Element body)
			throws WsmanException {
		Document request = WsmanUtils.newDocument();
		Element envelope = request.createElementNS(WsmanUtils.SOAP, "s:Envelope");
		envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:a", WsmanUtils.ADDRESSING);
		envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:w", WsmanUtils.WSMAN);
		request.appendChild(envelope);
		Element header = add(envelope, WsmanUtils.SOAP, "s:Header", null);
		add(header, WsmanUtils.ADDRESSING, "a:To", address);
		add(header, WsmanUtils.WSMAN, "w:ResourceURI", resourceURI);
		Element replyTo = add(header, WsmanUtils.ADDRESSING, "a:ReplyTo", null);
		add(replyTo, WsmanUtils.ADDRESSING, "a:Address", WsmanUtils.ANONYMOUS);
		add(header, WsmanUtils.ADDRESSING, "a:Action", action);
		add(header, WsmanUtils.WSMAN, "w:MaxEnvelopeSize", "512000");
		add(header, WsmanUtils.ADDRESSING, "a:MessageID", "uuid:" + UUID.randomUUID().toString().toUpperCase());
		add(header, WsmanUtils.WSMAN, "w:OperationTimeout", "PT60S");
		if (selectors != null && !selectors.isEmpty()) {
			Element set = add(header, WsmanUtils.WSMAN, "w:SelectorSet", null);
			for (Map.Entry<String, String> s : selectors.entrySet()) {
				add(set, WsmanUtils.WSMAN, "w:Selector", s.getValue()).setAttribute("Name", s.getKey());
			}
		}
		Element bodyElt = add(envelope, WsmanUtils.SOAP, "s:Body", null);
		if (body != null) {
			bodyElt.appendChild(request.importNode(body, true));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new WsmanUtils().saveDocument(request, out);
		Document response = post(out.toByteArray());
		return WsmanUtils.findChild(response.getDocumentElement(), WsmanUtils.SOAP, "Body");
	}

	private Document post(byte[] content) throws WsmanException {
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(address).openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setConnectTimeout(30000);
			http.setReadTimeout(120000);
			http.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8");
			if ("basic".equalsIgnoreCase(authScheme) && username != null) {
				String token = username + ":" + (password == null ? "" : password);
				http.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
			}
			try (OutputStream os = http.getOutputStream()) {
				os.write(content);
			}
			int code = http.getResponseCode();
			if (code == 200) {
				try (InputStream is = http.getInputStream()) {
					return WsmanUtils.parse(is);
				}
			}
			String reason = "HTTP " + code;
			String detail = null;
			InputStream err = http.getErrorStream();
			if (err != null) {
				try (InputStream is = err) {
					byte[] bytes = is.readAllBytes();
					if (bytes.length > 0) {
						Element fault = WsmanUtils.findChild(WsmanUtils.findChild(WsmanUtils.parse(
								new java.io.ByteArrayInputStream(bytes)).getDocumentElement(), WsmanUtils.SOAP, "Body"),
								WsmanUtils.SOAP, "Fault");
						Element r = WsmanUtils.findChild(fault, WsmanUtils.SOAP, "Reason");
						Element d = WsmanUtils.findChild(fault, WsmanUtils.SOAP, "Detail");
						reason = r != null ? r.getTextContent().trim() : reason;
						detail = d != null ? d.getTextContent().trim() : null;
					}
				} catch (WsmanException e) {
					// not a SOAP fault: the HTTP code is all there is
				}
			}
			throw new WsmanException(reason, code, reason, detail);
		} catch (IOException e) {
			throw new WsmanException(e.getMessage(), e);
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}

	static Element add(Element parent, String namespace, String qualifiedName, String text) {
		Element e = parent.getOwnerDocument().createElementNS(namespace, qualifiedName);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}
}
