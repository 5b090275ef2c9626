package com.melrotra.dp.xsb.service.jobmanager.sb;

import java.util.Map;

/**
 * A queued stop or cancel of a jobsession with the parameters of the request.
 */
public class SBJobActionRequest {

	private final Long sessionId;
	private final Map<String, Object> params;

	public SBJobActionRequest(Long sessionId, Map<String, Object> params) {
		this.sessionId = sessionId;
		this.params = params;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
