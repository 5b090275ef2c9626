package com.melrotra.dp.xsb.api.smtp.domain;

import java.util.List;

/**
 * Request body of a test of a registered SMTP server: the addresses the test mail goes to.
 */
public class SmtpRecipient {

    private List<String> recipients;

    public List<String> getRecipients() { return recipients; }
    public void setRecipients(List<String> recipients) { this.recipients = recipients; }
}
