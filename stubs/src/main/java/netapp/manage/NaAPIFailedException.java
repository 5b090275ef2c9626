package netapp.manage;

/**
 * Stands in for the ONTAP management library's exception for an API call that the storage system
 * answered with status="failed": it carries the answer's errno and reason.
 */
public class NaAPIFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errno;

	private final String reason;

	public NaAPIFailedException(int errno, String reason) {
		super(reason);
		this.errno = errno;
		this.reason = reason;
	}

	public int getErrno() {
		return errno;
	}

	public String getReason() {
		return reason;
	}
}
