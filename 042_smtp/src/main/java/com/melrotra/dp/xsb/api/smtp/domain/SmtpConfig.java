package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.executor.notify.email.SmtpTofu;
import com.melrotra.dp.xsb.executor.notify.email.SppRestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Hands the SMTP registrar, connection check and test mail the REST client they reach the program's own
 * API with, and the test mail's email executor its trust-on-first-use helper.
 */
@Configuration
public class SmtpConfig {

    @Bean
    public SppRestClient sppRestClient(SecurityHelper securityHelper, AuthService authService) {
        return new SppRestClient(securityHelper, authService);
    }

    @Bean
    public SmtpTofu smtpTofu() {
        return new SmtpTofu();
    }
}
