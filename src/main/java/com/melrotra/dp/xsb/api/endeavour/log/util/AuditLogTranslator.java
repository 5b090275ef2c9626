/*
 * Turns an audit log entry into display text. The description comes from a translated message
 * pattern filled with the entry's parameters, or is the raw description when there is no message
 * key. The operation is translated by its key.
 */
package com.melrotra.dp.xsb.api.endeavour.log.util;

import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;

import java.text.MessageFormat;

public final class AuditLogTranslator {

	private AuditLogTranslator() {}

	public static String getTranslatedDescription(LogDTO dto, Translator translator) {
		// For example, the pattern "User {0} logged in" with params ["admin"] yields "User admin
		// logged in". Absent params become an empty array, which leaves placeholders unfilled.
		if (dto.getMessageName() != null) {
			String translatedMessage = translator.translateByKey(dto.getMessageName());
			Object[] messageParameters = extractMessageParameters(dto);
			return MessageFormat.format(translatedMessage, messageParameters);
		} else {
			return dto.getDescription();
		}
	}

	private static Object[] extractMessageParameters(LogDTO dto) {
		if (dto.getMessageParams() != null) {
			return dto.getMessageParams().toArray();
		} else {
			return new Object[0];
		}
	}

	public static String getTranslatedOperation(LogDTO dto, Translator translator) {
		return translator.translateByKey(dto.getOperation());
	}
}
