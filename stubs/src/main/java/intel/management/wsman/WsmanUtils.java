/*
 * Holds both templates as constant strings and parses all XML namespace-aware, with DOCTYPE
 * declarations refused. setEpr moves each ReferenceParameters child of an endpoint reference, such
 * as ResourceURI or SelectorSet, into a request header: it replaces the element of the same name
 * there, or just removes it when the reference's copy is empty. findChild returns null for a null
 * parent, so lookups can be chained. getFullResourceURI keeps any URI containing "://" and turns a
 * bare "Win32_Service" into DEFAULT_NAMESPACE followed by that name.
 */
package intel.management.wsman;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the WS-Management client library's XML helper: loads the message templates
 * (an endpoint reference and an Enumerate request) and other XML, saves documents, and finds and
 * copies the elements of WS-Management messages.
 */
public class WsmanUtils {

	public static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
	public static final String ADDRESSING = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
	public static final String WSMAN = "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd";
	public static final String ENUMERATION = "http://schemas.xmlsoap.org/ws/2004/09/enumeration";
	public static final String ANONYMOUS = ADDRESSING + "/role/anonymous";
	/** Where a resource URI given by class name alone is looked for. */
	public static final String DEFAULT_NAMESPACE = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/cimv2/";

	private static final String EPR_TEMPLATE = "<a:EndpointReference xmlns:a=\"" + ADDRESSING + "\" xmlns:w=\""
			+ WSMAN + "\"><a:Address>" + ANONYMOUS + "</a:Address><a:ReferenceParameters><w:ResourceURI/>"
			+ "<w:SelectorSet/></a:ReferenceParameters></a:EndpointReference>";

	private static final String ENUM_TEMPLATE = "<s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:a=\"" + ADDRESSING
			+ "\" xmlns:w=\"" + WSMAN + "\" xmlns:n=\"" + ENUMERATION + "\"><s:Header><a:To/>"
			+ "<a:ReplyTo><a:Address s:mustUnderstand=\"true\">" + ANONYMOUS + "</a:Address></a:ReplyTo>"
			+ "<a:Action s:mustUnderstand=\"true\">" + ENUMERATION + "/Enumerate</a:Action>"
			+ "<w:MaxEnvelopeSize s:mustUnderstand=\"true\">512000</w:MaxEnvelopeSize><a:MessageID/>"
			+ "<w:OperationTimeout>PT60S</w:OperationTimeout></s:Header>"
			+ "<s:Body><n:Enumerate/></s:Body></s:Envelope>";

	private boolean pretty;

	public WsmanUtils() {
	}

	public void enablePrettyFormatting(boolean enable) {
		pretty = enable;
	}

	/** Loads one of the named message templates. */
	public Document loadDocument(String name) throws WsmanException {
		String text;
		if ("EprXMLDoc.xml".equals(name)) {
			text = EPR_TEMPLATE;
		} else if ("EnumXMLDoc.xml".equals(name)) {
			text = ENUM_TEMPLATE;
		} else {
			throw new WsmanException("No template " + name, null);
		}
		return loadDocument(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	public Document loadDocument(InputStream is) throws WsmanException {
		return parse(is);
	}

	public void saveDocument(Document document, OutputStream os) throws WsmanException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, pretty ? "yes" : "no");
			transformer.transform(new DOMSource(document), new StreamResult(os));
		} catch (Exception e) {
			throw new WsmanException("Cannot write the XML document", e);
		}
	}

	static Document parse(InputStream is) throws WsmanException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(is);
		} catch (Exception e) {
			throw new WsmanException("Cannot read the XML document", e);
		}
	}

	static Document newDocument() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new WsmanRuntimeException("Cannot create an XML document", e);
		}
	}

	/** The first child element of the given namespace and local name, or null. */
	public static Element findChild(Element parent, String namespace, String localName) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())
					&& (namespace == null || namespace.equals(n.getNamespaceURI()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** A class name alone stands for a class of the default (cimv2) namespace. */
	public static String getFullResourceURI(String resourceURI) {
		if (resourceURI.contains("://")) {
			return resourceURI;
		}
		return DEFAULT_NAMESPACE + resourceURI;
	}

	public static void removeChildren(Element element) {
		while (element.getFirstChild() != null) {
			element.removeChild(element.getFirstChild());
		}
	}

	/**
	 * Copies the resource URI and the selectors of an endpoint reference into the header of a
	 * request.
	 */
	public static void setEpr(Document epr, Document request) {
		Element header = findChild(request.getDocumentElement(), SOAP, "Header");
		Element params = findChild(epr.getDocumentElement(), ADDRESSING, "ReferenceParameters");
		for (Node n = params.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element old = findChild(header, n.getNamespaceURI(), n.getLocalName());
				if (old != null) {
					header.removeChild(old);
				}
				if (n.hasChildNodes()) {
					header.appendChild(request.importNode(n, true));
				}
			}
		}
	}
}
