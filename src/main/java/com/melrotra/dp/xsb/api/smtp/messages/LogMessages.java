package com.melrotra.dp.xsb.api.smtp.messages;

/**
 * enum class that contains list of SMTP log messages
 */
public enum LogMessages {
    
    /** SMTP resource is unused. */
    SMTP_UNUSED_MESSAGE, 
    /** Query against the given SMTP credentials is successful */
    SMTP_VERIFY_TRANSPORT_SUCCESSSFUL, 
    /** Password decrypt failed. */
    SMTP_DECRYPT_FAILED;
}
