/*
 * Keeps the tree in plain fields and lists. toEncodedString writes it recursively, with attributes
 * in insertion order and &, <, > and double quotes escaped. fromDom reads it back, dropping xmlns
 * attributes and keeping text only for elements without children or where it is more than
 * whitespace.
 */
package netapp.manage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for the ONTAP management library's XML element: an ONTAPI request or answer (a name,
 * text content, attributes and child elements), written as and read from ONTAPI XML.
 */
public class NaElement {

	private String name;

	private String content;

	private final Map<String, String> attrs = new LinkedHashMap<String, String>();

	private final List<NaElement> children = new ArrayList<NaElement>();

	public NaElement(String name) {
		this.name = name;
	}

	public NaElement(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttr(String attrName) {
		return attrs.get(attrName);
	}

	public void setAttr(String attrName, String value) {
		attrs.put(attrName, value);
	}

	public void addNewChild(String childName, String childContent) {
		children.add(new NaElement(childName, childContent));
	}

	public void addChildElem(NaElement child) {
		children.add(child);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public List<NaElement> getChildren() {
		return children;
	}

	public NaElement getChildByName(String childName) {
		for (NaElement child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	public String getChildContent(String childName) {
		NaElement child = getChildByName(childName);
		return child == null ? null : child.content;
	}

	public int getChildIntValue(String childName, int defaultValue) {
		String value = getChildContent(childName);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public long getChildLongValue(String childName, long defaultValue) {
		String value = getChildContent(childName);
		try {
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The element as ONTAPI XML. */
	public String toEncodedString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		sb.append('>');
		if (content != null) {
			sb.append(escape(content));
		}
		for (NaElement child : children) {
			child.write(sb);
		}
		sb.append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Builds the element tree of a parsed XML element. */
	static NaElement fromDom(Element e) {
		NaElement na = new NaElement(e.getLocalName() != null ? e.getLocalName() : e.getTagName());
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			if (!a.getNodeName().startsWith("xmlns")) {
				na.setAttr(a.getNodeName(), a.getNodeValue());
			}
		}
		StringBuilder text = new StringBuilder();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element) {
				na.addChildElem(fromDom((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		if (na.children.isEmpty() || text.toString().trim().length() > 0) {
			na.content = text.toString();
		}
		return na;
	}

	@Override
	public String toString() {
		return toEncodedString();
	}
}
