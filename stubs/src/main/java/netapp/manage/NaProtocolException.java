package netapp.manage;

/**
 * Stands in for the ONTAP management library's exception for an answer that is no ONTAPI
 * document (a bad HTTP status or XML that does not parse).
 */
public class NaProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public NaProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}
