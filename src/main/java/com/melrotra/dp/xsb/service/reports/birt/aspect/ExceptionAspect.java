/*
 * Intercepts any exception thrown from a method of a class in the reports package whose name ends
 * in Service, and throws the translator's user-mode exception in its place.
 */
package com.melrotra.dp.xsb.service.reports.birt.aspect;

import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ExceptionAspect
{
	ExceptionTranslator excTranslator;

	public ExceptionTranslator getExcTranslator()
	{
		return excTranslator;
	}

	public void setExcTranslator(ExceptionTranslator excTranslator)
	{
		this.excTranslator = excTranslator;
	}

	@AfterThrowing(pointcut="(execution(* com.melrotra.dp.xsb.service.reports.*Service.*(..)))",
		throwing="e")
	public void afterThrow(JoinPoint jp, Exception e) throws Throwable
	{
		throw this.excTranslator.createUsermodeException(e, new Object[]{null});
	}
}
