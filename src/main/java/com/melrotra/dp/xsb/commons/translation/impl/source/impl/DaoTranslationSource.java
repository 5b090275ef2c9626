package com.melrotra.dp.xsb.commons.translation.impl.source.impl;

import com.melrotra.dp.xsb.commons.translation.impl.source.TranslationSource;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;

import java.util.Objects;
import java.util.Optional;

/**
 * TranslationSource that looks up translation in a database via a {@link LogMessageDAO}.
 *
 */
public class DaoTranslationSource implements TranslationSource {

	private final LogMessageDAO dao;

	/**
	 * Full ctor.
	 *
	 * @param dao
	 *            DAO to be used for DB interaction
	 */
	public DaoTranslationSource(LogMessageDAO dao) {
		this.dao = Objects.requireNonNull(dao);
	}

	@Override
	public Optional<String> findTranslation(String locale, String key) {
		// A null DTO, a null message and the not-found exception all become an empty Optional. Any
		// other exception propagates.
		try {
			LogMessageDTO dto = dao.readByName(locale, key);
			if (dto == null) {
				return Optional.empty();
			}

			return Optional.ofNullable(dto.getMessage());
		} catch (XSBRecordDoesNotExistException e) {
			return Optional.empty();
		}
	}
}
