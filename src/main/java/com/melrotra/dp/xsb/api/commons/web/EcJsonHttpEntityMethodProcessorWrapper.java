/*
 * Decorates another return-value handler so that, when a handler method carries EcResponseView and
 * returns a ResponseEntity, the entity body is wrapped in a ViewAwareObject holding the view class
 * before the delegate writes it. Whether a return type is supported is decided wholly by the
 * delegate, and unannotated methods or other return values pass through unchanged.
 */
package com.melrotra.dp.xsb.api.commons.web;

import com.melrotra.dp.xsb.commons.annotations.BaseView;

import org.springframework.core.MethodParameter;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;

public class EcJsonHttpEntityMethodProcessorWrapper implements HandlerMethodReturnValueHandler {

	private final HandlerMethodReturnValueHandler delegate;

	public EcJsonHttpEntityMethodProcessorWrapper(HandlerMethodReturnValueHandler delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean supportsReturnType(MethodParameter returnType) {
		return delegate.supportsReturnType(returnType);
	}

	@Override
	public void handleReturnValue(Object returnValue, MethodParameter returnType, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest) throws Exception {
		Object retVal = returnValue;
		// Null when the method has no EcResponseView annotation, which skips wrapping entirely.
		Class<? extends BaseView> viewClass = getDeclaredViewClass(returnType);
		if (viewClass != null && returnValue instanceof ResponseEntity<?>) {
			retVal = wrapResult((ResponseEntity<?>) returnValue, viewClass);
		}
		// The delegate is called in every case, with either the wrapped entity or the original
		// value.
		delegate.handleReturnValue(retVal, returnType, mavContainer, webRequest);
	}

	/**
	 * Reads the annotation declared on the handler method itself and returns its view class.
	 */
	private Class<? extends BaseView> getDeclaredViewClass(MethodParameter returnType) {
		EcResponseView annotation = returnType.getMethodAnnotation(EcResponseView.class);
		if (annotation != null) {
			return annotation.value();
		} else {
			return null;
		}
	}

	private ResponseEntity<?> wrapResult(ResponseEntity<?> original, Class<? extends BaseView> viewClass) {
		ResponseEntity<?> source = original;
		if (source.getBody() == null) {
			return source;
		}
		ViewAwareObject viewAwareObject = new ViewAwareObject(source.getBody(), viewClass);
		// Headers and status are copied; only the body is replaced. A null body is left
		// unwrapped.
		return new ResponseEntity(viewAwareObject, source.getHeaders(), source.getStatusCode());
	}
}
