/*
 * Sends one email notification built from a NotificationRequest through Spring's
 * JavaMailSenderImpl. SMTP settings come either from the SMTPBase argument or from the first
 * stored SMTP node, and are copied into instance fields. The later steps read those fields in a
 * fixed order: getSMTPNode, then createMailSender, createMimeMessage and sendMessage, with the
 * last three sharing mailSender and mimeMessage. When a certificate reference is known, either
 * passed in or obtained by SmtpTofu, sending tries implicit TLS first and falls back to STARTTLS
 * only when the server answers in plain-text SMTP. With no certificate reference, it sends in
 * plain text. Mail and messaging failures are rethrown as XSBNotificationException carrying a
 * localized message.
 */
package com.melrotra.dp.xsb.executor.notify.email;

import com.sun.mail.handlers.multipart_mixed;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.SMTPBase;
import com.melrotra.dp.xsb.commons.XSBNotificationException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.commons.utility.SmtpUtils;
import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutor;
import com.melrotra.dp.xsb.executor.notify.email.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.MailException;
import org.springframework.mail.MailSendException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class EmailNotifyExecutor implements NotifyExecutor {
    private static final Logger logger = LoggerFactory.getLogger(EmailNotifyExecutor.class);
    private static final String EMAIL_ADDR_SEPARATORS = "[,; ]";
    
    // Register the JavaMail content handlers
    static {
        // The cast assumes the JVM default command map is a MailcapCommandMap; the added entries
        // map each MIME type to its JavaMail handler class, and the map is installed JVM-wide
        // once, when the class loads.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private NodeDAO nodeDAO;

    /**
     * Per-call SMTP state written by getSMTPNode and read by the sender and message builders, so
     * each notifyX call on one instance overwrites what the previous call left.
     */
    private NodeDTO smtpNode;
    private String smtpHostName;
    private String smtpUserName;
    private String smtpPassword;
    private String fromAddr;
    private String subPrefix;
    private int portNumber;
    private int timeout;
    private JavaMailSenderImpl mailSender;
    private MimeMessage mimeMessage;
    /**
     * Set in notifyX only when an SMTPBase is passed; any non-null value makes createMailSender
     * configure TLS instead of plain text.
     */
    private String smtpCertificateHref = null;

    @Autowired
    private SppRestClient sppRestClient;

    @Autowired
    private SmtpTofu smtpTofu;

    @Override
    public void notify(NotificationRequest request) {
        notifyX(request, null);
    }

    @Override
    public void notify(NotificationRequest request, SMTPBase smtp) {
        notifyX(request, smtp);
    }

    /**
     * Validates the request, resolves SMTP settings, optionally runs TOFU to get a certificate,
     * then builds and sends the message over the chosen transport.
     */
    public void notifyX(NotificationRequest request, SMTPBase smtp) {
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SEND_EMAIL_NOTIFICATION);
        logger.info(message);

        try {
            if (request == null) {
                message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_NOTIFICATION_REQUEST);
                throw new XSBNotificationException(message);
            }

            // Leaves smtpNode unset when no SMTP node is stored, which the null check below turns
            // into a NO_SMTP_HOST error.
            getSMTPNode(smtp);
            if (smtpNode == null) {
                message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_SMTP_HOST);
                throw new XSBNotificationException(message);
            }

            if (smtp != null) {
                smtpCertificateHref = smtp.getCertificateHref();
                // TOFU is attempted only for a record with no certificate and record version 0;
                // any failure, including a null result, is only logged, the reference stays null
                // and the send continues in plain text.
                if (smtpCertificateHref == null && smtp.getRecordVersion() == 0) {
                    try {
                        ObjWithHref newCert = smtpTofu.performTofu(smtp.getId(), smtp.getUser());
                        smtpCertificateHref = newCert.getHref();
                    } catch (Exception e) {
                        logger.info("Smtp Tofu failed. Error: " + e.getMessage());
                    }
                }
            }

            if (smtpCertificateHref != null) {
                try {
                    // Try implicit TLS connection first
                    createMailSender(true);
                    createMimeMessage(request);
                    sendMessage();
                } catch (MailSendException e) {
                    logger.info("notifyX(): create implicit TLS connection failed. Exception: " + e.getMessage());
                    // If the server speaks plain-text SMTP, try startTLS
                    if (SmtpUtils.checkForPlainTextSmtp(smtpHostName, portNumber)) {
                        logger.info("notifyX(): Try startTLS.");
                        // Try explicit startTLS connection
                        createMailSender(false);
                        // The message is rebuilt from the new sender so it carries that sender's
                        // session properties rather than the implicit TLS session.
                        createMimeMessage(request);
                        sendMessage();
                    } else {
                        throw e;
                    }
                }
            } else {
                createMailSender(false);
                createMimeMessage(request);
                sendMessage();
            }

            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_SEND_SUCCESS));

        } catch (MessagingException me) {
            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SEND_EMAIL,
                    new Object[] {me.getMessage()});
            throw new XSBNotificationException(message);
        } catch (MailException me) {
            // The root cause is logged for detail, but the rethrown message uses the top-level
            // exception text.
            Throwable detailEx = me;
            if (me.getRootCause() != null) {
                detailEx = me.getRootCause();
            }
            logger.info("notifyX(): detail error: " + detailEx.getMessage());

            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SEND_EMAIL,
                    new Object[] {me.getMessage()});
            throw new XSBNotificationException(message);
        }

    }

    /**
     * Discover the SMTP server to use: the first SMTP node when smtp is null,
     * otherwise the passed settings.
     */
    private void getSMTPNode(SMTPBase smtp) {
        // With no argument, the first node of type "SMTP" is used; an empty list returns without
        // touching smtpNode.
        if (smtp == null) {
            // get smtp via nodeDAO
            List<NodeDTO> smtpNodes = nodeDAO.listNodesByType("SMTP");
            if (smtpNodes.size() < 1) {
                return;
            }
            smtpNode = smtpNodes.get(0);
            getSMTPProperties();
        } else {
            // get smtp via passed argument
            smtpNode = new NodeDTO();
            smtpNode.setPassword(smtp.getPassword());
            smtpNode.setUserName(smtp.getUsername());
            smtpNode.setPortNumber(smtp.getPortNumber());
            smtpNode.setNodeAddress(smtp.getHostAddress());
            smtpNode.setSSLConnection(smtp.getSslConnection());

            smtpHostName = smtpNode.getNodeAddress();
            smtpUserName = smtpNode.getUserName();
            smtpPassword = smtpNode.getPassword();
            portNumber = smtpNode.getPortNumber();
            fromAddr = smtp.getFromAddress();
            timeout = smtp.getTimeout();
            // Unlike the stored-node path, which leaves a missing prefix as null, this path
            // defaults it to "", so subject "Alert" becomes " Alert" with a leading space.
            subPrefix = (smtp.getSubjectPrefix() != null) ? smtp.getSubjectPrefix() : "";
        }

    }

    /**
     * Get connection related properties.
     */
    private void getSMTPProperties() {
        smtpHostName = smtpNode.getNodeAddress();
        smtpUserName = smtpNode.getUserName();
        smtpPassword = smtpNode.getPassword();
        portNumber = smtpNode.getPortNumber();

        // Extra settings live under the "smtp_info" key; a missing map becomes empty so every
        // lookup below returns null.
        ResourceProperties rp = smtpNode.retrievePropertiesAsObject();
        Map<String, Object> smtpProps = (Map) rp.getProperty("smtp_info");
        smtpProps = (smtpProps == null) ? new HashMap<>() : smtpProps;

        // extract
        Object prop = smtpProps.get("email_from_addr");
        // Casts throw ClassCastException if the stored value is not a String, or not an Integer
        // for the timeout.
        fromAddr = (prop == null) ? null : (String) prop;

        prop = smtpProps.get("email_sub_prefix");
        subPrefix = (prop == null) ? null : (String) prop;

        prop = smtpProps.get("email_timeout");
        // A missing timeout becomes 0, which createMailSender treats as "set no timeout
        // properties".
        timeout = (prop == null) ? 0 : (Integer) prop;

        prop = smtpProps.get("email_tls");
    }

    /**
     * Builds a new JavaMailSenderImpl from the current fields; implicitTLS matters only when a
     * certificate reference is set.
     */
    private void createMailSender(boolean implicitTLS) {
        // Properties
        Properties otherProps = new Properties();
        if (timeout != 0) {
            logger.info("SMTP connection time out value :" + timeout);
            // JavaMail reads both values in milliseconds: one for the connect phase, one for
            // socket reads.
            otherProps.put("mail.smtp.connectiontimeout", timeout);
            otherProps.put("mail.smtp.timeout", timeout);
        }

        // Points the calling thread's context class loader at this class's loader so JavaMail's
        // lookups find the handler classes; the change stays on that thread after the call.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        // Instantiate a handler so the JavaMail handler classes are loaded
        new multipart_mixed();

        mailSender = new JavaMailSenderImpl();
        mailSender.setHost(smtpHostName);

        // authentication
        if (smtpUserName != null && smtpUserName.length() > 0) {
            otherProps.put("mail.smtp.auth", true);
            mailSender.setUsername(smtpUserName);
            if (smtpPassword != null && smtpPassword.length() > 0) {
                mailSender.setPassword(smtpPassword);
            }
        }

        mailSender.setPort(portNumber);

        if (smtpCertificateHref != null) {
            // Implicit mode opens TLS at connect; explicit mode makes STARTTLS mandatory, so a
            // server without it fails the send instead of continuing unencrypted.
            if (implicitTLS) {
                // implicit
                otherProps.put("mail.smtp.ssl.enable", true);
                otherProps.put("mail.smtp.starttls.enable", false);
                otherProps.put("mail.smtp.starttls.required", false);
            } else {
                // explicit startTLS
                otherProps.put("mail.smtp.ssl.enable", false);
                otherProps.put("mail.smtp.starttls.enable", true);
                otherProps.put("mail.smtp.starttls.required", true);
            }
            // customize ssl factory
            TrustManager[] trustMgrs = sppRestClient.getTrustManagers(smtpCertificateHref);
            SSLSocketFactory factory = SmtpUtils.getSSLSocketFactory(trustMgrs);
            otherProps.put("mail.smtp.ssl.socketFactory", factory);
            otherProps.put("mail.smtp.ssl.protocols", "TLSv1 TLSv1.1 TLSv1.2");
            // Without fallback, a failure in the custom SSL factory is not retried on a default
            // socket.
            otherProps.put("mail.smtp.socketFactory.fallback", false);
        } else {
            // Plain text
            otherProps.put("mail.smtp.ssl.enable", false);
            otherProps.put("mail.smtp.starttls.enable", false);
            otherProps.put("mail.smtp.starttls.required", false);
        }

        // Every branch above adds the TLS keys, so this check always passes at this point.
        if (otherProps.size() > 0) {
            mailSender.setJavaMailProperties(otherProps);
        }
    }

    private void createMimeMessage(NotificationRequest request) throws MessagingException {

        mimeMessage = mailSender.createMimeMessage();
        // Multipart mode with UTF-8 is needed for the attachments added below and for non-ASCII
        // text.
        MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, true, "UTF-8");

        if (fromAddr != null && !fromAddr.isEmpty()) {
            helper.setFrom(fromAddr);
        } else {
            // Email From address could not be empty
            mimeMessage.setFrom(
                    InternetAddress
                            .parseHeader(messageSource.getMessage(
                                    XSBEnv.getLogLocale(), LogMessages.DEFAULT_FROM_ADDRESS), false)[0]);
        }

        // The message needs at least one valid 'To' address
        String[] toAddrs = getToAddresses(request);
        // Reached when the To string is missing, empty, or yields no address that passes
        // validation.
        if (toAddrs.length < 1) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_VALID_EMAIL_ADDRESS);
            throw new XSBNotificationException(message);
        }

        helper.setTo(toAddrs);

        // Prefix "[X]" with subject "Disk full" gives "[X] Disk full"; with no subject it gives
        // "[X]"; with a null prefix the subject is used unchanged.
        String subject = request.getSubject();
        if (subPrefix != null) {
            if (subject != null) {
                subject = subPrefix + " " + subject;
            } else {
                subject = subPrefix;
            }
        }

        if (subject != null) {
            helper.setSubject(subject);
        }
        String message = request.getMessage();
        if (message != null) {
            // The body is sent as HTML because the second argument is true.
            helper.setText(message, true);
        }

        // add attachments
        Map<String, String> attachments = request.getAttachments();

        // Each entry maps a display name to a file path; a null map throws NullPointerException
        // here.
        for (Map.Entry<String, String> entry : attachments.entrySet()) {
            FileSystemResource file = new FileSystemResource(new File(entry.getValue()));
            try {
                // Names are RFC 2047-encoded so non-ASCII file names survive mail headers; if the
                // charset is unsupported, the raw name is used after logging.
                helper.addAttachment(MimeUtility.encodeText(entry.getKey(), "UTF-8", null), file);
            } catch (UnsupportedEncodingException e) {
                logger.error(messageSource.getMessage(
                        XSBEnv.getLogLocale(), LogMessages.FAILED_TO_ENCODE, new Object[] {e.getMessage()}));
                helper.addAttachment(entry.getKey(), file);
            }
        }
    }

    /**
     * Get all valid To-Addresses from notification
     */
    private String[] getToAddresses(NotificationRequest request) {
        // Returns an empty array, never null, so the caller only checks the length.
        String[] toAddrs = new String[0];

        String to = request.getTo();
        if (to == null || to.length() < 1) {
            logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_EMAIL_ADDRESS));
            return toAddrs;
        }

        // parse addresses
        String[] toList = to.split(EMAIL_ADDR_SEPARATORS);

        List<String> verifiedAddrs = new ArrayList<>();
        for (String email : toList) {
            if (isValidEmailAddress(email)) {
                verifiedAddrs.add(email);
            } else {
                logger.error(messageSource.getMessage(
                        XSBEnv.getLogLocale(), LogMessages.INVALID_EMAIL_ADDRESS, new Object[] {email}));

            }
        }
        toAddrs = verifiedAddrs.toArray(new String[verifiedAddrs.size()]);

        return toAddrs;
    }

    private void sendMessage() {
        mailSender.send(mimeMessage);
    }

    /**
     * Validate email address format
     */
    private static boolean isValidEmailAddress(String email) {
        boolean valid = false;
        if (email == null || email.trim().length() <= 1) {
            return valid;
        }

        try {
            InternetAddress emailAddr = new InternetAddress(email);
            emailAddr.validate();
            valid = true;
        } catch (AddressException err) {
        }

        return valid;
    }
}
