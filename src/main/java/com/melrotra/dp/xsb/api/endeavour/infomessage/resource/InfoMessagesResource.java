/*
 * Holds a page of InfoMessageResource entries with a long match count and an int page number,
 * exposed only through plain getters and setters.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import java.util.List;

/**
 * One page of message texts with the total number of matches.
 */
public class InfoMessagesResource extends BaseResourceSupport {

	private List<InfoMessageResource> messages;
	/**
	 * Nothing here ties total to messages.size(); callers set the two separately.
	 */
	private long total;
	private int page;

	public List<InfoMessageResource> getMessages() {
		return messages;
	}

	public void setMessages(List<InfoMessageResource> messages) {
		this.messages = messages;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
