package com.melrotra.dp.xsb.log.collect.system;

/**
 * What a collection of this machine's logs is for: its id, the session asking and its language.
 */
public class SystemContext {

	private final String collectionId;
	private final String sessionId;
	private final String language;

	public SystemContext(String collectionId, String sessionId, String language) {
		this.collectionId = collectionId;
		this.sessionId = sessionId;
		this.language = language;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLanguage() {
		return language;
	}
}
