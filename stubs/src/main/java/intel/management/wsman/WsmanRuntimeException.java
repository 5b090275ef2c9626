package intel.management.wsman;

/**
 * Stands in for the WS-Management client library's unchecked error: a failure while reading on
 * through an enumeration or building a message.
 */
public class WsmanRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WsmanRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
