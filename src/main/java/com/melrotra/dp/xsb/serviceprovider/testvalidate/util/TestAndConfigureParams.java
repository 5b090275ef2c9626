package com.melrotra.dp.xsb.serviceprovider.testvalidate.util;

import com.melrotra.dp.xsb.commons.SMTPBase;

import java.util.List;

/**
 * What one test needs: its kind, the caller's session, the server to test, the recipients of the
 * test mail and the locale of its text.
 */
public class TestAndConfigureParams {

    private TestAndConfigureTypes typeOfTest;
    private String sessionId;
    private List<String> recipients;
    private String translationLocale;
    private SMTPBase smtp;

    public TestAndConfigureTypes getTypeOfTest() { return typeOfTest; }
    public void setTypeOfTest(TestAndConfigureTypes typeOfTest) { this.typeOfTest = typeOfTest; }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public List<String> getRecipients() { return recipients; }
    public void setRecipients(List<String> recipients) { this.recipients = recipients; }

    public String getTranslationLocale() { return translationLocale; }
    public void setTranslationLocale(String translationLocale) { this.translationLocale = translationLocale; }

    public SMTPBase getSmtp() { return smtp; }
    public void setSmtp(SMTPBase smtp) { this.smtp = smtp; }
}
