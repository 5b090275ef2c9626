package intel.management.wsman;

/**
 * Stands in for the WS-Management client library's checked error: a failed exchange with a
 * WS-Management service, with the HTTP response code and the SOAP fault's reason and detail when
 * the service answered.
 */
public class WsmanException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Integer responseCode;
	private final String reason;
	private final String detail;

	public WsmanException(String message, Throwable cause) {
		super(message, cause);
		this.responseCode = null;
		this.reason = message;
		this.detail = null;
	}

	public WsmanException(String message, Integer responseCode, String reason, String detail) {
		super(message);
		this.responseCode = responseCode;
		this.reason = reason;
		this.detail = detail;
	}

	public Integer getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public String getDetail() {
		return detail;
	}
}
