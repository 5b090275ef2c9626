package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.executor.notify.email.SmtpTofu;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Hands the email executor that sends the SMTP test mail its trust-on-first-use helper.
 */
@Configuration
public class SmtpConfig {

    @Bean
    public SmtpTofu smtpTofu() {
        return new SmtpTofu();
    }
}
