/*
 * When a method matched under com.catalogic throws an Exception, this advice replaces it with the
 * translated XSBException from the base class.
 */
package com.melrotra.dp.xsb.service.commons;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ExceptionCatalogicAspect extends ExceptionAspectBase {

    @AfterThrowing(pointcut = "execution(* com.catalogic.*..*.*.*(..))", throwing = "e")
    public void afterThrowCatalogic(JoinPoint jp, Exception e) throws Throwable {
        throwTranslatedXSBException(e);
    }

}
