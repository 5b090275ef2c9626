/*
 * Holds a resource URI and an insertion-ordered selector map, and sends each operation through
 * WsmanConnection.send with both. get and invoke return the first element of the answer's body and
 * fail when it has none; enumerate returns a WsmanEnumeration bound to this reference and the
 * trimmed EnumerationContext text. invoke builds the action from the resource URI and the input's
 * local name minus _INPUT, so an input named Start_INPUT on .../CIM_X is sent as .../CIM_X/Start.
 * writeTo and readFrom map a reference to and from an a:ReferenceParameters block.
 */
package intel.management.wsman;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the WS-Management client library's endpoint reference: a resource URI with its
 * selectors, on which Get, Enumerate (plain or filtered) and method invocations are sent.
 */
public class ManagedReference {

	private static final String TRANSFER_GET = "http://schemas.xmlsoap.org/ws/2004/09/transfer/Get";
	private static final String ENUMERATE = WsmanUtils.ENUMERATION + "/Enumerate";
	private static final String ASSOCIATION_DIALECT = "http://schemas.dmtf.org/wbem/wsman/1/cimbinding/associationFilter";

	private final WsmanConnection connection;
	private final String resourceURI;
	private final Map<String, String> selectors = new LinkedHashMap<>();

	ManagedReference(WsmanConnection connection, String resourceURI) {
		this.connection = connection;
		this.resourceURI = resourceURI;
	}

	WsmanConnection getConnection() {
		return connection;
	}

	public String getResourceURI() {
		return resourceURI;
	}

	public void addSelector(String name, String value) {
		selectors.put(name, value);
	}

	public Object getSelectorValue(String name) {
		return selectors.get(name);
	}

	public ManagedInstance get() throws WsmanException {
		Element body = connection.send(TRANSFER_GET, resourceURI, selectors, null);
		return new ManagedInstance(connection, firstElement(body));
	}

	public WsmanEnumeration enumerate() throws WsmanException {
		return enumerate(null, null);
	}

	/**
	 * An Enumerate with a filter: an AssociatedInstances instance (association dialect) or a
	 * selector set (selector filter dialect), unless a dialect is named.
	 */
	public WsmanEnumeration enumerate(ManagedInstance filter, String dialect) throws WsmanException {
		Element enumerate = WsmanUtils.newDocument().createElementNS(WsmanUtils.ENUMERATION, "n:Enumerate");
		enumerate.getOwnerDocument().appendChild(enumerate);
		if (filter != null) {
			Element content = filter.getElement();
			if (dialect == null) {
				dialect = "AssociatedInstances".equals(content.getLocalName()) ? ASSOCIATION_DIALECT
						: ManagedInstance.SELECTOR_FILTER;
			}
			Element f = WsmanConnection.add(enumerate, WsmanUtils.WSMAN, "w:Filter", null);
			f.setAttribute("Dialect", dialect);
			f.appendChild(enumerate.getOwnerDocument().importNode(content, true));
		}
		Element body = connection.send(ENUMERATE, resourceURI, selectors, enumerate);
		Element response = WsmanUtils.findChild(body, WsmanUtils.ENUMERATION, "EnumerateResponse");
		Element context = WsmanUtils.findChild(response, WsmanUtils.ENUMERATION, "EnumerationContext");
		if (context == null) {
			throw new WsmanException("No enumeration context in the answer", null);
		}
		return new WsmanEnumeration(this, context.getTextContent().trim());
	}

	public ManagedInstance createMethodInput(String methodName) {
		ManagedInstance input = connection.newInstance(resourceURI);
		Element element = input.getElement();
		Element renamed = element.getOwnerDocument().createElementNS(resourceURI, "p:" + methodName + "_INPUT");
		element.getOwnerDocument().replaceChild(renamed, element);
		return new ManagedInstance(connection, renamed);
	}

	/** Invokes the method whose input this is, and gives its output. */
	public ManagedInstance invoke(ManagedInstance input) throws WsmanException {
		String name = input.getElement().getLocalName();
		String method = name.endsWith("_INPUT") ? name.substring(0, name.length() - "_INPUT".length()) : name;
		Element body = connection.send(resourceURI + "/" + method, resourceURI, selectors, input.getElement());
		return new ManagedInstance(connection, firstElement(body));
	}

	/** Writes this reference as an endpoint reference under the given element. */
	void writeTo(Element parent) {
		WsmanConnection.add(parent, WsmanUtils.ADDRESSING, "a:Address", connection.getAddress());
		Element params = WsmanConnection.add(parent, WsmanUtils.ADDRESSING, "a:ReferenceParameters", null);
		WsmanConnection.add(params, WsmanUtils.WSMAN, "w:ResourceURI", resourceURI);
		Element set = WsmanConnection.add(params, WsmanUtils.WSMAN, "w:SelectorSet", null);
		for (Map.Entry<String, String> s : selectors.entrySet()) {
			WsmanConnection.add(set, WsmanUtils.WSMAN, "w:Selector", s.getValue()).setAttribute("Name", s.getKey());
		}
	}

	/** Reads an endpoint reference written under the given element. */
	static ManagedReference readFrom(WsmanConnection connection, Element parent) {
		Element params = WsmanUtils.findChild(parent, WsmanUtils.ADDRESSING, "ReferenceParameters");
		Element uri = WsmanUtils.findChild(params, WsmanUtils.WSMAN, "ResourceURI");
		ManagedReference ref = new ManagedReference(connection, uri == null ? "" : uri.getTextContent().trim());
		Element set = WsmanUtils.findChild(params, WsmanUtils.WSMAN, "SelectorSet");
		if (set != null) {
			for (Node n = set.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					ref.addSelector(((Element) n).getAttribute("Name"), n.getTextContent());
				}
			}
		}
		return ref;
	}

	private static Element firstElement(Element parent) throws WsmanException {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new WsmanException("The answer has an empty body", null);
	}
}
