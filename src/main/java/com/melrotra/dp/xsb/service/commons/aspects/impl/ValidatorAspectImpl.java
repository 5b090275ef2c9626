/*
 * Validates the arguments of an intercepted method call with Bean Validation and turns the first
 * violation found into an XSBValidationException. validate reads the parameter annotations and
 * actual arguments from the AspectJ join point. It takes the message locale from the target when
 * that is an XSBBaseService, then hands everything to validateMethodArgs. Only parameters
 * annotated with @Valid are checked. The validator and factory are built once in the constructor
 * and shared by all calls. setMessageResource must have been called before any violation is
 * reported, because the error text comes from that source.
 */
package com.melrotra.dp.xsb.service.commons.aspects.impl;

import com.melrotra.dp.xsb.commons.XSBValidationException;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;
import com.melrotra.dp.xsb.service.commons.aspects.ValidatorAspect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.validation.Configuration;
import javax.validation.ConstraintViolation;
import javax.validation.MessageInterpolator;
import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.ValidationException;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.validation.metadata.ConstraintDescriptor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
public class ValidatorAspectImpl implements ValidatorAspect {
    private Validator validator;
    
    private ValidatorFactory validatorFactory;
    
    private MessageSource messageResource;
    
    private static final String GENERAL_VALIDATION_ERROR = "General_Validation_Error";
    
    public ValidatorAspectImpl() {
        // The provider is found through ECValidationProviderResolver, not the default resolver.
        // The factory is kept as a field because validateParam later needs its message
        // interpolator.
        final Configuration<?> config = Validation.byDefaultProvider().providerResolver(new ECValidationProviderResolver())
                .configure();
        validatorFactory = config.buildValidatorFactory();
        validator = validatorFactory.getValidator();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.melrotra.dp.xsb.service.commons.aspects.ValidatorAspect#validate(org.aspectj.lang.JoinPoint)
     */
    @Override
    public void validate(final JoinPoint joinPoint) {
        final MethodSignature methodSig = (MethodSignature) joinPoint.getSignature();
        final Method method = methodSig.getMethod();
        final Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        final Object[] args = joinPoint.getArgs();
        // The default locale stays in use when the target is not an XSBBaseService, including a
        // null target, since instanceof is false for null.
        Locale msgLocale = XSBBaseService.DEFAULT_USER_LOCALE;
        
        if (joinPoint.getTarget() instanceof XSBBaseService) {
            msgLocale = ((XSBBaseService) joinPoint.getTarget()).getUserLocale();
        }
        
        validateMethodArgs(parameterAnnotations, args, msgLocale);
    }
    
    protected void validateMethodArgs(final Annotation[][] parameterAnnotations, final Object[] args, final Locale usrLocale) {
        int paramIndex = 0;
        
        // Annotations and arguments are walked in parallel by position, so both arrays must
        // describe the same parameters in the same order.
        for (final Annotation[] annotations : parameterAnnotations) {
            final Object arg = args[paramIndex++];
            
            if (validAnnotated(annotations)) {
                // Positions are zero-based: for m(a, @Valid b), a violation on b is reported with
                // position 1.
                final int paramPos = paramIndex - 1;
                validateParam(arg, paramPos, usrLocale);
            }
        }
    }
    
    private boolean validAnnotated(final Annotation[] annotations) {
        for (final Annotation ann : annotations) {
            if (ann instanceof Valid) {
                return true;
            }
        }
        
        return false;
    }
    
    private void validateParam(final Object param, final int paramPos, final Locale usrLocale) {
        
        // Under the Bean Validation API, a null argument on a @Valid parameter makes validate
        // throw IllegalArgumentException instead of returning violations.
        Set<ConstraintViolation<Object>> constraintViolations = validator.validate(param);
        final Iterator iterator = constraintViolations.iterator();
        
        // Only one violation is reported even when there are several. Set iteration order is
        // unspecified, so which one appears can vary.
        if (iterator.hasNext()) {
            final ConstraintViolation<Object> obj = (ConstraintViolation<Object>) iterator.next();
            final MessageInterpolator msgInterPolator = validatorFactory.getMessageInterpolator();
            // The template is resolved in the user's locale. The context supplies only the
            // constraint descriptor; the validated value is null.
            final String reason = msgInterPolator.interpolate(obj.getMessageTemplate(), new ValidationMessageContext(obj.getConstraintDescriptor()), usrLocale);
            // The General_Validation_Error message receives four arguments in order: parameter
            // position, property path, invalid value and the interpolated reason.
            final String errorMsg = messageResource.getMessage(GENERAL_VALIDATION_ERROR, new Object[] { paramPos, obj.getPropertyPath(), obj.getInvalidValue(), reason },
                    usrLocale);
            throw new XSBValidationException(errorMsg);
        }
    }
    
    public void setMessageResource(final MessageSource resource) {
        messageResource = resource;
    }
    
    @SuppressWarnings("rawtypes")
    public class ValidationMessageContext implements MessageInterpolator.Context {
        private ConstraintDescriptor descriptor;
        
        ValidationMessageContext(final ConstraintDescriptor descriptor) {
            this.descriptor = descriptor;
        }
        
        @Override
        public ConstraintDescriptor<?> getConstraintDescriptor() {
            return descriptor;
        }
        
        @Override
        public Object getValidatedValue() {
            return null;
        }
        
        @Override
        public <T> T unwrap(final Class<T> type) {
            throw new ValidationException();
        }
        
    }
}
