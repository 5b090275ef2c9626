package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * A WS-Management request ready to be posted: the endpoint URL and the SOAP 1.2 envelope bytes.
 */
public class HypervRequest {

	private final String url;
	private final byte[] content;

	public HypervRequest(String url, byte[] content) {
		this.url = url;
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return "application/soap+xml;charset=UTF-8";
	}
}
