package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

/**
 * Where a file owner request goes and its replies come from (exchange, queue, routing pattern),
 * and the host and volume it is about.
 */
public class ConnectionParameter {

	private String exchange;
	private String queue;
	private String pattern;
	private String srchost;
	private String srcvolume;

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getSrchost() {
		return srchost;
	}

	public void setSrchost(String srchost) {
		this.srchost = srchost;
	}

	public String getSrcvolume() {
		return srcvolume;
	}

	public void setSrcvolume(String srcvolume) {
		this.srcvolume = srcvolume;
	}
}
