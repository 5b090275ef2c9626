package intel.management.wsman;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helper class to work with an endpoint reference XML document. The
 * application should set the resource URI and then build enumeration requests.
 * 
 */
public class WsmanReference {
	/**
	 * Xml loader utility class
	 */
	private WsmanUtils xmlLoader;
	/**
	 * Loaded Xml document containing the endpoint reference
	 */
	private Document document;

	/**
	 * Constructs an instance that works with the given Xml loader utility.
	 * 
	 * @param loader
	 *            Xml loader utility.
	 * @throws WsmanException
	 */
	public WsmanReference(WsmanUtils loader) throws WsmanException {
		xmlLoader = loader;
		// The endpoint reference is loaded once per instance and changed in place by
		// setResourceURI; every later request copies its current state.
		document = xmlLoader.loadDocument("EprXMLDoc.xml");
	}

	/**
	 * Sets the resource URI for all created enumeration requests and clears
	 * the selectors.
	 * 
	 * @param resourceURI
	 *            Name of the resource URI; it is expanded to the full
	 *            resource URI.
	 */
	public void setResourceURI(String resourceURI) {
		resourceURI = WsmanUtils.getFullResourceURI(resourceURI);

		Element refElt = WsmanUtils.findChild(document.getDocumentElement(),
				"http://schemas.xmlsoap.org/ws/2004/08/addressing", "ReferenceParameters");
		Element resElt = WsmanUtils.findChild(refElt, "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd", "ResourceURI");
		resElt.setTextContent(resourceURI);

		// Selectors from the previous resource URI are cleared so they are not sent with the new
		// one.
		clearSelectors();
	}

	/**
	 * Clear all selectors from the reference parameters.
	 */
	private void clearSelectors() {
		Element refElt = WsmanUtils.findChild(document.getDocumentElement(),
				"http://schemas.xmlsoap.org/ws/2004/08/addressing", "ReferenceParameters");
		Element resElt = WsmanUtils.findChild(refElt, "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd", "ResourceURI");
		Element selectorsElt = WsmanUtils.findChild(refElt, "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd",
				"SelectorSet");

		if (selectorsElt != null)
			WsmanUtils.removeChildren(selectorsElt);
		else {
			Element selElt = document.createElementNS("http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd", "SelectorSet");
			// The new SelectorSet takes the same namespace prefix as ResourceURI.
			selElt.setPrefix(resElt.getPrefix());
			refElt.appendChild(selElt);
		}
	}

	/**
	 * Builds an Enum request message. A new request is loaded from the
	 * template every time.
	 * 
	 * @param address
	 *            Destination address of the request.
	 * @return WS-Management Enum request taken from the template with the
	 *         endpoint reference, a new message id and the address.
	 * @throws WsmanException
	 */
	public Document buildEnumRequest(String address) throws WsmanException {
		// A fresh copy of the template is loaded for every call, so the message id and address
		// stamped on one request never carry over to the next.
		Document request = xmlLoader.loadDocument("EnumXMLDoc.xml");

		WsmanUtils.setEpr(document, request);
		stampRequest(request, address);

		return (request);
	}

	/**
	 * Sets an unique message id so the response can be properly matched, and
	 * sets the destination address.
	 * 
	 * @param document
	 *            Document to modify.
	 * @param address
	 *            Destination address of the request.
	 */
	protected void stampRequest(Document document, String address) {
		String messageId = null;

		Element headerElt = WsmanUtils.findChild(document.getDocumentElement(),
				"http://www.w3.org/2003/05/soap-envelope", "Header");
		Element msgElt = WsmanUtils.findChild(headerElt, "http://schemas.xmlsoap.org/ws/2004/08/addressing",
				"MessageID");

		// Without a MessageID element in the template, no id is generated. The id is "uuid:" plus
		// the 36-character uppercase UUID, 41 characters in all.
		if (msgElt != null) {
			StringBuffer buffer = new StringBuffer();

			buffer.append("uuid:");
			buffer.append(UUID.randomUUID().toString().toUpperCase());
			messageId = buffer.toString();

			msgElt.setTextContent(messageId);

		}

		Element toElt = WsmanUtils.findChild(headerElt, "http://schemas.xmlsoap.org/ws/2004/08/addressing", "To");

		// The address is written only when the template has a To element.
		if (toElt != null)
			toElt.setTextContent(address);
	}
}
