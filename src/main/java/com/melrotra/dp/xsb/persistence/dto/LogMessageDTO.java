package com.melrotra.dp.xsb.persistence.dto;

import org.springframework.data.annotation.Transient;

/**
 * A translated message text under its message name, in one language. The language is kept as
 * the type (a LogMessageLangType name), English unless set. page and total describe the query page
 * the message came from and are not stored.
 */
public class LogMessageDTO extends DTOBase {
	private String message;
	private String messageId;
	private String detail;
	private String category;
	private Long lastUpdate;
	@Transient
	private Integer page;
	@Transient
	private Long total;

	public LogMessageDTO() {
		this.type = LogMessageLangType.EN_US.name();
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public LogMessageLangType getLangType() {
		return LogMessageLangType.valueOf(getType());
	}

	public void setLangType(LogMessageLangType langType) {
		this.type = langType.name();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
