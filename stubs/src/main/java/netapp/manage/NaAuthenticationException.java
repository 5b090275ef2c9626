package netapp.manage;

/**
 * Stands in for the ONTAP management library's exception for a refused sign-in (HTTP 401).
 */
public class NaAuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public NaAuthenticationException(String message) {
		super(message);
	}
}
