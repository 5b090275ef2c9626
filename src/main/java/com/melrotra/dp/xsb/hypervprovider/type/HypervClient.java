package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * A session to one Hyper-V host: the WS-Management connection the providers cast back to their
 * own type, with the host's name and virtualization version once read.
 */
public class HypervClient {

	private final Object connection;
	private String name;
	private String version;

	public HypervClient(Object connection) {
		this.connection = connection;
	}

	public Object getConnection() {
		return connection;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
