package com.melrotra.dp.xsb.service.commons;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ExceptionMelrotraAspect extends ExceptionAspectBase {

    /**
     * Same translation for methods under com.melrotra; the method name matches the Catalogic
     * aspect.
     */
    @AfterThrowing(pointcut = "execution(* com.melrotra.*..*.*.*(..))", throwing = "e")
    public void afterThrowCatalogic(JoinPoint jp, Exception e) throws Throwable {
        throwTranslatedXSBException(e);
    }

}
