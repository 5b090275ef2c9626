/*
 * Plain holder for one SMTP server's connection and sender settings, filled through setters. name
 * and comment can only be written, and the certificate is read back only as its href. Code that
 * needs the certificate object or the name must keep its own reference.
 */
package com.melrotra.dp.xsb.commons;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

/**
 * The settings of one SMTP server as the SMTP resource gives them.
 */
public class SMTPBase {
    private String id;
    private String name;
    private String comment;
    private String hostAddress;
    /**
     * Primitive fields start at 0 or false, so an unset port, timeout or record version reads as 0
     * and SSL reads as off.
     */
    private int portNumber;
    private String userName;
    /**
     * Kept as given and returned as is by getPassword.
     */
    private String password;
    private String fromAddress;
    private String subjectPrefix;
    private boolean sslConnection;
    private int timeout;
    /**
     * Returned as is. Nothing in this class changes it.
     */
    private long recordVersion;
    private ObjWithHref certificate;
    private ObjWithHref user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getUsername() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public boolean getSslConnection() {
        return sslConnection;
    }

    public void setSslConnection(boolean sslConnection) {
        this.sslConnection = sslConnection;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public long getRecordVersion() {
        return recordVersion;
    }

    public void setRecordVersion(long recordVersion) {
        this.recordVersion = recordVersion;
    }

    public void setCertificate(ObjWithHref certificate) {
        this.certificate = certificate;
    }

    public String getCertificateHref() {
        // Null when no certificate was set. Otherwise it is whatever href the ObjWithHref holds,
        // which may itself be null.
        return certificate == null ? null : certificate.getHref();
    }

    public ObjWithHref getUser() {
        // Unlike the certificate, the user reference is returned whole.
        return user;
    }

    public void setUser(ObjWithHref user) {
        this.user = user;
    }
}
