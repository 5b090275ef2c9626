/*
 * Wraps a log DTO and translates its message and operation keys once, at construction, with the
 * given translator and locale. Other getters read the wrapped DTO directly. toDto copies these
 * values, translated text included, into a new DTO that also carries a total.
 */
package com.melrotra.dp.xsb.service.log.audit;

import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;

import java.util.Date;
import java.util.List;

public class TranslatedAuditLogEntry {

	private final LogDTO dto;

	private final String translatedDescription;
	private final String translatedOperation;

	/**
	 * Both translations are computed here, so the translator and locale are not kept and each
	 * getter returns stored text.
	 */
	public TranslatedAuditLogEntry(LogDTO dto, Translator translator, String locale) {
		this.dto = dto;
		translatedDescription = translateDescription(dto, translator, locale);
		translatedOperation = translateOperation(dto, translator, locale);
	}

	private static String translateDescription(LogDTO dto, Translator translator, String locale) {
		if( dto != null && dto.getMessageName() != null ) {
			// Without params only the key is translated; with a list, its elements are passed as
			// an argument array in list order.
			if( dto.getMessageParams() == null ) {
				return translator.translateByKeyAndLocale(dto.getMessageName(), locale);
			} else {
				return translator.translateByKeyAndLocale(dto.getMessageName(), locale, dto.getMessageParams().toArray() );
			}
		} else {
			return null;
		}
	}

	private static String translateOperation(LogDTO dto, Translator translator, String locale) {
		if( dto != null && dto.getOperation() != null ) {
			return translator.translateByKeyAndLocale(dto.getOperation(), locale );
		} else {
			return null;
		}
	}

	public String getUuid() {
		return dto.getUUID();
	}

	public String getDescription() {
		return translatedDescription;
	}

	public Date getLogTime() {
		return dto.getLogTime();
	}

	public String getUser() {
		return dto.getUser();
	}

	public List<String> getGroups() {
		return dto.getGroups();
	}

	public String getOperation() {
		return translatedOperation;
	}

	public String getRequesterIp() {
		return dto.getRequesterIp();
	}

	/**
	 * Builds a new DTO instead of returning the wrapped one, so description and operation hold
	 * translated text rather than keys.
	 */
	public LogDTO toDto(long total) {
		LogDTO dto = new LogDTO();

		dto.setTotal(total);
		dto.setUUID(getUuid());
		dto.setDescription(getDescription());
		dto.setLogTime(getLogTime());
		dto.setUser(getUser());
		dto.setGroups(getGroups());
		dto.setOperation(getOperation());
		dto.setRequesterIp(getRequesterIp());

		return dto;
	}

}
