/*
 * hasNext sends Pull requests for up to 20 items until one is queued, or until EndOfSequence or an
 * absent context clears the context; next then returns null.
 */
package intel.management.wsman;

import java.util.ArrayDeque;
import java.util.Deque;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the WS-Management client library's enumeration: the items of an Enumerate, read
 * with Pull requests as they are asked for until the service reports the end of the sequence.
 */
public class WsmanEnumeration {

	private static final String PULL = WsmanUtils.ENUMERATION + "/Pull";

	private final ManagedReference ref;
	private final Deque<ManagedInstance> items = new ArrayDeque<>();
	private String context;

	WsmanEnumeration(ManagedReference ref, String context) {
		this.ref = ref;
		this.context = context;
	}

	public boolean hasNext() {
		while (items.isEmpty() && context != null) {
			pull();
		}
		return !items.isEmpty();
	}

	public Object next() {
		return hasNext() ? items.poll() : null;
	}

	private void pull() {
		Element pull = WsmanUtils.newDocument().createElementNS(WsmanUtils.ENUMERATION, "n:Pull");
		pull.getOwnerDocument().appendChild(pull);
		WsmanConnection.add(pull, WsmanUtils.ENUMERATION, "n:EnumerationContext", context);
		WsmanConnection.add(pull, WsmanUtils.ENUMERATION, "n:MaxElements", "20");
		Element body;
		try {
			body = ref.getConnection().send(PULL, ref.getResourceURI(), null, pull);
		} catch (WsmanException e) {
			throw new WsmanRuntimeException(e.getMessage(), e);
		}
		Element response = WsmanUtils.findChild(body, WsmanUtils.ENUMERATION, "PullResponse");
		Element ctx = WsmanUtils.findChild(response, WsmanUtils.ENUMERATION, "EnumerationContext");
		Element list = WsmanUtils.findChild(response, WsmanUtils.ENUMERATION, "Items");
		if (list != null) {
			for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					items.add(new ManagedInstance(ref.getConnection(), (Element) n));
				}
			}
		}
		boolean end = WsmanUtils.findChild(response, WsmanUtils.ENUMERATION, "EndOfSequence") != null;
		context = (end || ctx == null) ? null : ctx.getTextContent().trim();
	}
}
