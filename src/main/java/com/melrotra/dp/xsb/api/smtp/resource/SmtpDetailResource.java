/*
 * Carries the detailed JSON view of one SMTP server, adding to the fields inherited from
 * SmtpResource the comment, port, timeout, sender address, subject prefix, certificate link and
 * record version, each with a plain getter and setter that assemblers fill from an Smtp.
 */
package com.melrotra.dp.xsb.api.smtp.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

public class SmtpDetailResource extends SmtpResource{

	private String comment;
	/**
	 * Jackson leaves this property out of the JSON in both directions, so the SSL flag an
	 * assembler sets is not sent; it stays true unless a setter changes it.
	 */
	@JsonIgnore
	private boolean sslConnection = true;
	/**
	 * A primitive, so a port never set reads as 0, while the Integer timeout below can stay null.
	 */
	private int portNumber = 0;
	private Integer timeout;
	private String fromAddress;
	private String subjectPrefix;
	private ObjWithHref certificate;
	/**
	 * Stays 0 when an assembler does not copy a version.
	 */
	private long recordVersion = 0L;
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isSslConnection() {
		return sslConnection;
	}
	public void setSslConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public int getPortNumber() {
		return portNumber;
	}
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}
	public Integer getTimeout() {
		return timeout;
	}
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
	public String getFromAddress() {
		return fromAddress;
	}
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	public String getSubjectPrefix() {
		return subjectPrefix;
	}
	public void setSubjectPrefix(String subjectPrefix) {
		this.subjectPrefix = subjectPrefix;
	}
	public ObjWithHref getCertificate() {
		return certificate;
	}
	public void setCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
	}
	public long getRecordVersion() {
		return recordVersion;
	}
	public void setRecordVersion(long recordVersion) {
		this.recordVersion = recordVersion;
	}
}
