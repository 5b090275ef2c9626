/*
 * A Jackson-bound result of an authentication call made up of five string properties: return code,
 * session id, exception id, exception description and license output. Unknown JSON properties are
 * ignored on reading, so extra fields in a response do not cause a failure.
 */
package com.melrotra.dp.xsb.service.authentication.impl.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationOutput {
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getExceptionId() {
		return exceptionId;
	}

	public void setExceptionId(String exceptionId) {
		this.exceptionId = exceptionId;
	}

	public String getExceptionDescription() {
		return exceptionDescription;
	}

	public void setExceptionDescription(String exceptionDescription) {
		this.exceptionDescription = exceptionDescription;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getLicenseOutput() {
		return licenseOutput;
	}

	public void setLicenseOutput(String licenseOutput) {
		this.licenseOutput = licenseOutput;
	}

	/**
	 * These fields are declared after the accessors, and the JSON names come from the matching
	 * getter and setter pairs.
	 */
	private String returnCode;
	private String sessionId;
	private String exceptionId;
	private String exceptionDescription;
	private String licenseOutput;
}
