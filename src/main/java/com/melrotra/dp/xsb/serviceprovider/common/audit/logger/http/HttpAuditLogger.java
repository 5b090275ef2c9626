package com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http;

import com.melrotra.dp.xsb.api.commons.util.HttpServletRequestUtil;
import com.melrotra.dp.xsb.api.commons.util.HttpSessionUtils;
import com.melrotra.dp.xsb.service.commons.KeyedAuditLogMessage;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Writes audit log entries for the user of an HTTP request. Keyed entries go to the session of the
 * current login context (set by the audit filter); plain messages go to the session of the given id.
 * The requester address is taken from the request bound to the current thread, if any.
 */
@Component
public class HttpAuditLogger {

	private static final Logger logger = LoggerFactory.getLogger(HttpAuditLogger.class);

	@Autowired
	private SessionManager sessionManager;

	/**
	 * Writes a plain (untranslated) audit message under the operation name, e.g. the HTTP method.
	 */
	public void logAuditMessage(String operation, String message, String sessionId) {
		SessionData session = HttpSessionUtils.getSession(sessionManager, sessionId);
		session.writeAuditLog(operation, message, requesterIp());
	}

	public void logByKey(Operation operation, String messageKey) {
		logByKeyWithParameterList(operation, messageKey, new ArrayList<>());
	}

	public void logByKeyWithParameters(Operation operation, String messageKey, Object[] parameters) {
		logByKeyWithParameterList(operation, messageKey, new ArrayList<>(Arrays.asList(parameters)));
	}

	public void logByKeyWithParameterList(Operation operation, String messageKey, List<Object> parameters) {
		SessionData session = SessionData.getLoginContext();
		if (session == null) {
			logger.warn("No login context, audit message {} {} not written", messageKey, parameters);
			return;
		}
		session.writeKeyedAuditLogMessage(new KeyedAuditLogMessage(operation.getKey(), messageKey, parameters),
				requesterIp());
	}

	private static String requesterIp() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			return HttpServletRequestUtil.getRemoteAddress(((ServletRequestAttributes) attributes).getRequest());
		}
		return null;
	}
}
