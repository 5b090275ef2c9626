/*
 * Wraps one DOM element; its properties are child elements matched by local name, or Selector
 * children matched by their Name attribute. A read gives null for xsi:nil, a ManagedReference for
 * a child holding ReferenceParameters, a nested ManagedInstance for one with child elements, and
 * its text otherwise. Writes append a child with the element's namespace and prefix, or a
 * w:Selector when the element is in the WS-Management or selector filter namespace; setProperty
 * first removes every match.
 */
package intel.management.wsman;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the WS-Management client library's instance: one XML element of a message (a
 * resource instance, a method's input or output, or an enumeration filter) whose child elements
 * are its properties. A property is read as text, as a reference when it holds an endpoint
 * reference, or as a nested instance when it holds other elements (such as a CIM date).
 */
public class ManagedInstance {

	static final String CIM_BINDING = "http://schemas.dmtf.org/wbem/wsman/1/cimbinding.xsd";
	static final String SELECTOR_FILTER = "http://schemas.dmtf.org/wbem/wsman/1/wsman/SelectorFilter";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private final WsmanConnection connection;
	private final Element element;

	ManagedInstance(WsmanConnection connection, Element element) {
		this.connection = connection;
		this.element = element;
	}

	Element getElement() {
		return element;
	}

	public String getText() {
		return element.getTextContent();
	}

	public Object getProperty(String name) {
		for (Element e : children(name)) {
			return value(e);
		}
		return null;
	}

	public Object[] getPropertyArray(String name) {
		List<Object> values = new ArrayList<>();
		for (Element e : children(name)) {
			values.add(value(e));
		}
		return values.toArray();
	}

	public void addProperty(String name, String value) {
		newProperty(name).setTextContent(value);
	}

	public void addProperty(String name, ManagedReference value) {
		value.writeTo(newProperty(name));
	}

	public void addProperty(String name, ManagedInstance value) {
		Element property = newProperty(name);
		property.appendChild(element.getOwnerDocument().importNode(value.getElement(), true));
	}

	public void setProperty(String name, String value) {
		removeProperty(name);
		addProperty(name, value);
	}

	public void setProperty(String name, ManagedReference value) {
		removeProperty(name);
		addProperty(name, value);
	}

	/** A reference to this instance, selected by the given key properties. */
	public ManagedReference toReference(String[] keys) {
		ManagedReference ref = new ManagedReference(connection, element.getNamespaceURI());
		for (String key : keys) {
			Object value = getProperty(key);
			if (value instanceof String) {
				ref.addSelector(key, (String) value);
			}
		}
		return ref;
	}

	@Override
	public String toString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			org.w3c.dom.Document doc = WsmanUtils.newDocument();
			doc.appendChild(doc.importNode(element, true));
			new WsmanUtils().saveDocument(doc, out);
		} catch (WsmanException e) {
			return element.getLocalName();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private Element newProperty(String name) {
		Element property;
		if (SELECTOR_FILTER.equals(element.getNamespaceURI()) || WsmanUtils.WSMAN.equals(element.getNamespaceURI())) {
			property = WsmanConnection.add(element, WsmanUtils.WSMAN, "w:Selector", null);
			property.setAttribute("Name", name);
			return property;
		}
		String namespace = element.getNamespaceURI();
		String prefix = element.getPrefix() == null ? "" : element.getPrefix() + ":";
		return WsmanConnection.add(element, namespace, prefix + name, null);
	}

	private void removeProperty(String name) {
		for (Element e : children(name)) {
			element.removeChild(e);
		}
	}

	private List<Element> children(String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				boolean selector = "Selector".equals(e.getLocalName()) && name.equals(e.getAttribute("Name"));
				if (name.equals(e.getLocalName()) || selector) {
					list.add(e);
				}
			}
		}
		return list;
	}

	private Object value(Element e) {
		if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		if (WsmanUtils.findChild(e, WsmanUtils.ADDRESSING, "ReferenceParameters") != null) {
			return ManagedReference.readFrom(connection, e);
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return new ManagedInstance(connection, e);
			}
		}
		return e.getTextContent();
	}
}
