/*
 * Holds one registered SMTP server as a mutable bean whose setters do no checks. SmtpConnect reads
 * the host, port, account, sender address, certificate and the "smtp_info" map in propertiesJson
 * to test a connection. The resource assemblers copy the visible fields into API resources and
 * never copy the password.
 */
package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHrefAndGet;

import java.util.List;

/**
 * An SMTP server as registered: its address and port, the account, the mail settings kept in its
 * "smtp_info" properties, its certificate and the recipients of a test mail.
 */
public class Smtp {

    private String id;
    private String name;
    private String hostAddress;
    private String comment;
    /**
     * Primitive, so an unset port reads as 0; SmtpConnect hands it to JavaMail as mail.smtp.port
     * unchanged.
     */
    private int portNumber;
    /**
     * Boxed, so it may be null; SmtpConnect chooses TLS by the certificate, not by this flag.
     */
    private Boolean sslConnection;
    /**
     * SmtpConnect turns on SMTP authentication only when this is non-empty, and sends the password
     * only in that case.
     */
    private String username;
    private String password;
    private ObjWithHref user;
    /**
     * When set, SmtpConnect first tries implicit TLS, with trust managers fetched from its href.
     */
    private ObjWithHrefAndGet certificate;
    private long recordVersion;
    /**
     * Only copied into resources; SmtpConnect takes its connect timeout from email_timeout in
     * propertiesJson instead.
     */
    private Integer timeout;
    private String subjectPrefix;
    /**
     * When non-empty, replaces email_from_addr from propertiesJson as the MAIL FROM address of the
     * check.
     */
    private String fromAddress;
    private String uniqueId;
    /**
     * JSON of resource properties; SmtpConnect reads its "smtp_info" map and treats a missing map
     * as empty.
     */
    private String propertiesJson;
    private List<String> recipients;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getHostAddress() { return hostAddress; }
    public void setHostAddress(String hostAddress) { this.hostAddress = hostAddress; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }

    public Boolean getSslConnection() { return sslConnection; }
    public void setSslConnection(Boolean sslConnection) { this.sslConnection = sslConnection; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public ObjWithHref getUser() { return user; }
    public void setUser(ObjWithHref user) { this.user = user; }

    public ObjWithHrefAndGet getCertificate() { return certificate; }
    public void setCertificate(ObjWithHrefAndGet certificate) { this.certificate = certificate; }

    /** The href of the certificate, or null without one. */
    public String getCertificateHref() { return certificate == null ? null : certificate.getHref(); }

    public long getRecordVersion() { return recordVersion; }
    public void setRecordVersion(long recordVersion) { this.recordVersion = recordVersion; }

    public Integer getTimeout() { return timeout; }
    public void setTimeout(Integer timeout) { this.timeout = timeout; }

    public String getSubjectPrefix() { return subjectPrefix; }
    public void setSubjectPrefix(String subjectPrefix) { this.subjectPrefix = subjectPrefix; }

    public String getFromAddress() { return fromAddress; }
    public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }

    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public String getPropertiesJson() { return propertiesJson; }
    public void setPropertiesJson(String propertiesJson) { this.propertiesJson = propertiesJson; }

    public List<String> getRecipients() { return recipients; }
    public void setRecipients(List<String> recipients) { this.recipients = recipients; }
}
