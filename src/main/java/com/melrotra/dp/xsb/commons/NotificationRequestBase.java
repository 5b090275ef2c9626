/*
 * Carries one notification from request to send. Callers set the SMTP href, recipients, subject,
 * job details, and the body and attachment parts, and the built message text and attachment files
 * are stored alongside. Every accessor returns or stores the reference itself, with no copying.
 */
package com.melrotra.dp.xsb.commons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A notification to send: the SMTP resource href, the recipients, the subject, the job it reports
 * on, the body and attachment parts, and the built message with its attachment files
 * (name to path).
 */
public class NotificationRequestBase {
    private String smtp;
    private String to;
    private String subject;
    /**
     * Boxed, so it stays null until set.
     */
    private Long jobsessionId;
    private String policyName;
    private String status;
    /**
     * body and attachment are null until set, unlike attachments.
     */
    private List<MessageContent> body;
    /**
     * Parts to attach, as opposed to attachments below, which maps file names to paths.
     */
    private List<MessageContent> attachment;
    private String message;
    /**
     * Starts as an empty map so entries can be added without calling the setter. setAttachments
     * swaps the reference, null included.
     */
    private Map<String, String> attachments = new HashMap<>();

    public String getSmtp() {
        return smtp;
    }

    public void setSmtp(String smtp) {
        this.smtp = smtp;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getJobsessionId() {
        return jobsessionId;
    }

    public void setJobsessionId(Long jobsessionId) {
        this.jobsessionId = jobsessionId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MessageContent> getBody() {
        return body;
    }

    public void setBody(List<MessageContent> body) {
        this.body = body;
    }

    public List<MessageContent> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<MessageContent> attachment) {
        this.attachment = attachment;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, String> attachments) {
        this.attachments = attachments;
    }
}
