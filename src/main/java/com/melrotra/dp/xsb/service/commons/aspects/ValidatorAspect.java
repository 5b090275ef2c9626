package com.melrotra.dp.xsb.service.commons.aspects;

import org.aspectj.lang.JoinPoint;

/**
 * This aspect is used to execute validation on method arguments annotated with @Valid
 *
 */
public interface ValidatorAspect {

    public void validate(JoinPoint joinPoint);
}
