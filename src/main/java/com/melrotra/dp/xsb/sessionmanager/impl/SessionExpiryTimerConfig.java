package com.melrotra.dp.xsb.sessionmanager.impl;

import java.util.Timer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The timer that runs the idle-session tasks of SessionManagerImpl, on one daemon thread.
 */
@Configuration
public class SessionExpiryTimerConfig {

    @Bean(destroyMethod = "cancel")
    public Timer sessionExpiryTimer() {
        return new Timer("sessionExpiryTimer", true);
    }
}
