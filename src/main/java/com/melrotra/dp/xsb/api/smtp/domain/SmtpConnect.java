/*
 * Checks that a registered SMTP server accepts mail by opening a JavaMail transport and issuing
 * one MAIL FROM command, without sending a message. verifyConnectionToSmtpServer merges settings
 * from the "smtp_info" properties and the Smtp bean. It uses implicit TLS when a certificate is
 * set and a plain connection otherwise. If implicit TLS fails against a server that answers in
 * plain text, it retries with required STARTTLS. A JavaMail failure leaves as an authentication,
 * SSL handshake or communication exception, carrying the host, port or handshake message as
 * parameters.
 */
package com.melrotra.dp.xsb.api.smtp.domain;

import com.sun.mail.smtp.SMTPTransport;
import com.melrotra.dp.xsb.api.smtp.messages.LogMessages;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.SmtpUtils;
import com.melrotra.dp.xsb.executor.notify.email.SppRestClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SmtpConnect {
    private static final Logger logger = LoggerFactory.getLogger(SmtpConnect.class);
    private static final String SMTP_FROM_COMMAND_FROM_ADDRESS = "FROM_ADDRESS";
    /**
     * The placeholder is replaced by the sender address, so an empty address gives "MAIL FROM:<>".
     */
    private static final String SMTP_FROM_COMMAND = "MAIL FROM:<" + SMTP_FROM_COMMAND_FROM_ADDRESS + ">";
    /**
     * issueCommand throws MessagingException when the reply code is not 250, and the outer catch
     * maps that to a communication exception.
     */
    private static final int SMTP_RESULT_OK = 250;
    @Autowired
    private EnumMessageSource logMessages;

    /**
     * Static final, so it is read once when the class loads and later changes to the log locale do
     * not reach this class.
     */
    private static final Locale LOCALE = XSBEnv.getLogLocale();

    @Autowired
    private SppRestClient sppRestClient;

    /**
     * Connects to the SMTP server (implicit TLS when a certificate is set,
     * falling back to startTLS on a plain text server) and issues a MAIL FROM
     * command to verify that sending is possible.
     *
     * @param smtp the SMTP server to verify
     */
    public void verifyConnectionToSmtpServer(Smtp smtp) {
        String smtpProperties = smtp.getPropertiesJson();
        ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(smtpProperties);
        Map<String, Object> smtpProps = null;
        // Unchecked cast; a missing "smtp_info" entry becomes an empty map on the next line, so
        // every lookup falls back to its default.
        smtpProps = (Map<String, Object>) resProps.getProperty("smtp_info");
        smtpProps = smtpProps == null ? new HashMap<String, Object>() : smtpProps;
        Object prop = null;
        prop = smtpProps.get("email_timeout");
        // Absent means 0, which leaves JavaMail's connect timeout unset; a present value must be
        // an Integer or the cast throws before the try block.
        int timeout = prop == null ? 0 : ((Integer) prop).intValue();
        prop = smtpProps.get("email_tls");
        prop = smtpProps.get("email_from_addr");
        String fromAddress = prop == null ? "" : ((String) prop);

        try {
            Properties props = new Properties();

            // configure verification attempt
            if (timeout > 0) {
                props.put("mail.smtp.connectiontimeout", timeout);
            }
            int portNumber = smtp.getPortNumber();

            props.put("mail.smtp.port", portNumber);

            // A non-empty sender on the bean replaces email_from_addr; otherwise the properties
            // value, or "", is used.
            if (smtp.getFromAddress() != null && !smtp.getFromAddress().isEmpty()) {
                fromAddress = smtp.getFromAddress();
            }

            String smtpUserName = null;
            String smtpPassword = null;

            String user = smtp.getUsername();
            String password = smtp.getPassword();
            // Without a user name both credentials stay null, so connect attempts no login and
            // mail.smtp.auth stays unset.
            if (user != null && user.length() > 0) {
                smtpUserName = user;
                smtpPassword = password;
                props.put("mail.smtp.auth", true);
            }

            Session session = null;
            Transport transport = null;
            if (smtp.getCertificate() != null) {
                // Authenticate with certificate, this needs SSL authentication
                TrustManager[] trustMgrs = null;
                // Trust managers are fetched only for a non-empty href; a certificate object
                // without one still leads to implicit TLS.
                if (smtp.getCertificateHref() != null && !smtp.getCertificateHref().isEmpty()) {
                    trustMgrs = sppRestClient.getTrustManagers(smtp.getCertificateHref());
                }

                // With no trust managers no socket factory is set, and JavaMail uses its default
                // SSL socket factory.
                if (trustMgrs != null && trustMgrs.length > 0) {
                    SSLSocketFactory factory = SmtpUtils.getSSLSocketFactory(trustMgrs);
                    props.put("mail.smtp.ssl.socketFactory", factory); // this sets the SSL factory
                    // Keeps JavaMail from falling back to an ordinary socket when the custom
                    // factory fails.
                    props.put("mail.smtp.socketFactory.fallback", false);
                }

                props.put("mail.smtp.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
                props.put("mail.smtp.ssl.enable", true);
                props.put("mail.smtp.starttls.enable", false); // do not client-initiated TLS
                props.put("mail.smtp.starttls.required", false); // do not require client-initiated TLS
                session = Session.getInstance(props, null);
                transport = session.getTransport("smtp");
                try{
                    transport.connect(smtp.getHostAddress(), smtpUserName, smtpPassword);
                } catch(MessagingException e){ // This may be caused by plain text smtp when checking this smtp document
                    logger.info("verifyConnectionToSmtpServer(): create implicit TLS connection failed. Exception: " + e.getMessage());
                    // Only a server that answers in plain text on this host and port gets the
                    // STARTTLS retry; otherwise the error is rethrown and mapped by the outer
                    // catch.
                    if(!SmtpUtils.checkForPlainTextSmtp(smtp.getHostAddress(), smtp.getPortNumber())){
                        throw e;
                    } else{
                        // use startTLS it is not always caused by bad certificate
                        logger.info("verifyConnectionToSmtpServer(): Try startTLS.");
                        // The same props are reused, so port, timeout, auth and the socket factory
                        // carry over into the STARTTLS attempt.
                        props.put("mail.smtp.ssl.enable", false);
                        props.put("mail.smtp.starttls.enable", true); // do client-initiated TLS
                        props.put("mail.smtp.starttls.required", true); // require client-initiated TLS
                        session = Session.getInstance(props, null);
                        transport = session.getTransport("smtp");
                        transport.connect(smtp.getHostAddress(), smtpUserName, smtpPassword);
                    }
                }
            } else{
                // Without a certificate there is no TLS of any kind, and the check runs over an
                // unencrypted connection.
                props.put("mail.smtp.ssl.enable", false);
                props.put("mail.smtp.starttls.enable", false); // do not client-initiated TLS
                props.put("mail.smtp.starttls.required", false); // do not require client-initiated TLS
                session = Session.getInstance(props, null);
                transport = session.getTransport("smtp");
                transport.connect(smtp.getHostAddress(), smtpUserName, smtpPassword);
            }

            // The MAIL FROM probe runs only on JavaMail's SMTP transport; any other transport type
            // passes after a bare connect.
            if (transport instanceof SMTPTransport) {
                SMTPTransport smtpTransport = (SMTPTransport) transport;
                String fromCommand = SMTP_FROM_COMMAND.replace(SMTP_FROM_COMMAND_FROM_ADDRESS, fromAddress);
                smtpTransport.issueCommand(fromCommand, SMTP_RESULT_OK);
                logger.info(logMessages.getMessage(LOCALE, LogMessages.SMTP_VERIFY_TRANSPORT_SUCCESSSFUL,
                        new Object[] { smtp.getHostAddress() }));
            }

            transport.close();

        } catch (AuthenticationFailedException ae){
            // This catch sits before the MessagingException catch because
            // AuthenticationFailedException extends MessagingException; the host address becomes
            // the error parameter.
            XSBAuthenticationException ex = new XSBAuthenticationException(ae.getLocalizedMessage(), ae);
            String[] params = { smtp.getHostAddress() };
            ex.setParams(params);
            throw ex;
        } catch (MessagingException me) {
            // The log message comes from the nested exception when there is one, otherwise from
            // the outer exception.
            Throwable detailEx = me;
            if (me.getNextException() != null) {
                detailEx = me.getNextException();
            }
            logger.info("testAndConfigure(): detail error: " + detailEx.getMessage());
            logger.info(me.getLocalizedMessage());

            // A nested SSLHandshakeException, for example from a certificate the trust managers
            // reject, becomes SmtpSslHandshakeException with the handshake message as its one
            // parameter.
            if (me.getNextException() != null && me.getNextException() instanceof SSLHandshakeException) {

                SmtpSslHandshakeException newEx = new SmtpSslHandshakeException(me.getNextException().getMessage(), me.getNextException());
                newEx.setParams(new String[] { me.getNextException().getMessage() });
                throw newEx;

            } else {
                XSBCommunicationException ex = new XSBCommunicationException(me.getLocalizedMessage(), me);
                // Parameters are the host and the port as text; port 587 gives { host, "587" }.
                String[] params = { smtp.getHostAddress(), "" + smtp.getPortNumber() };
                ex.setParams(params);
                throw ex;
            }
        }
    }
}
