package com.melrotra.dp.xsb.service.jobmanager.aspect;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * Turns on the @Aspect advices (ListenerAdvices and its kin) that record task starts and ends
 * around the Spring Batch job listeners, as the original XML's aop:aspectj-autoproxy did.
 */
@Configuration
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class JobManagerAspectConfig {
}
