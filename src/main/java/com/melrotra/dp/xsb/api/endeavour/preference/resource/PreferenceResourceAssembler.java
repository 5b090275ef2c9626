/*
 * Turns stored preference records into API resources and back. toResource copies a PreferenceDTO
 * into a PreferenceResource and then replaces each label (name, category, type, subtype, unit,
 * format) with a localized message looked up by key and language through LogMessageDAO; the DTO
 * text stays whenever a lookup throws. For list-type preferences it expands every option entry
 * into an OptionPreference, reading each named option's own definition through PreferenceService.
 * Missing minimum and maximum bounds of selected numeric preferences are filled from a configured
 * map, chosen by category key and then by name key. toDTO copies a Preference's non-null fields
 * into a new PreferenceDTO.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.resource;

import com.melrotra.dp.xsb.api.endeavour.preference.domain.OptionPreference;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.OptionPreferenceValue;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.Preference;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceOptionValue;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;
import com.melrotra.dp.xsb.service.preference.PreferenceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PreferenceResourceAssembler {

	private final static Logger logger = LoggerFactory.getLogger(PreferenceResourceAssembler.class);

	/**
	 * Default bounds read from the SpEL map expression in the valuesGlobalPreferencesMap property,
	 * keyed by names such as "sshMin" and "sshMax"; a key absent from the map makes get return
	 * null, so that bound stays null.
	 */
	@Value("#{${valuesGlobalPreferencesMap}}")
	private Map<String, Integer> values;

	@Autowired
	private LogMessageDAO logMessageDAO;

	public LogMessageDAO getLogMessageDAO() {
		return logMessageDAO;
	}

	/**
	 * Lets a caller supply the DAO directly instead of relying on field injection.
	 */
	public void setLogMessageDAO(final LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	/**
	 * A null DTO yields an empty resource with no links, because the method returns before the
	 * links are built at the end.
	 */
	@Deprecated
	public PreferenceResource toResource(final PreferenceService preferenceService, final PreferenceDTO preferenceDTO,
			final String langType) {
		PreferenceResource preferenceResource = new PreferenceResource();

		if (preferenceDTO == null) {
			return preferenceResource;
		}

		// The name key doubles as the resource id and is used again when the links are built.
		final String id = preferenceDTO.getNameKey();
		preferenceResource.setId(id);
		preferenceResource.setVersion(preferenceDTO.getVersion());
		preferenceResource.setUiOption(preferenceDTO.getUiOption());
		preferenceResource.setName(preferenceDTO.getName());
		preferenceResource.setNameKey(preferenceDTO.getNameKey());

		// Each lookup sits in its own try block with an empty catch, so one failing key never
		// blocks the others. A null message makes msg.getMessage() throw, and that exception is
		// caught too, leaving the DTO value in place.
		try {
			final LogMessageDTO msg = logMessageDAO.readByName(langType, preferenceDTO.getNameKey());
			preferenceResource.setName((msg.getMessage()).trim());
		} catch (Exception e) {
		}

		preferenceResource.setCategory(preferenceDTO.getCategory());
		preferenceResource.setCategoryKey(preferenceDTO.getCategoryKey());

		try {
			final LogMessageDTO msg = logMessageDAO.readByName(langType, preferenceDTO.getCategoryKey());
			preferenceResource.setCategory((msg.getMessage()).trim());
		} catch (Exception e) {
		}

		preferenceResource.setType(preferenceDTO.getPrefType());
		preferenceResource.setTypeKey(preferenceDTO.getPrefTypeKey());

		try {
			final LogMessageDTO msg = logMessageDAO.readByName(langType, preferenceDTO.getPrefTypeKey());
			preferenceResource.setType((msg.getMessage()).trim());
		} catch (Exception e) {
		}

		preferenceResource.setSubtype(preferenceDTO.getSubtype());
		preferenceResource.setSubtypeKey(preferenceDTO.getSubtypeKey());

		try {
			final LogMessageDTO msg = logMessageDAO.readByName(langType, preferenceDTO.getSubtypeKey());
			preferenceResource.setSubtype((msg.getMessage()).trim());
		} catch (Exception e) {
		}

		// The later setType, setUnit and setFormat calls act on the object that getValue returns.
		preferenceResource.setValue(preferenceDTO.getValue());
		if (preferenceResource.getValue() != null) {

			final PreferenceValue val = preferenceResource.getValue();
			// The value receives the type label already localized above, so the type lookup must
			// run before this line.
			val.setType(preferenceResource.getType());
			try {
				final LogMessageDTO msg = logMessageDAO.readByName(langType, val.getUnitKey());
				val.setUnit((msg.getMessage()).trim());

			} catch (Exception ex) {
				logger.debug("msg unitKey: " + ex.getMessage());
			}

			// Defaults are applied here, after the unit lookup. They depend on the category and
			// name keys already copied onto the resource. A value is present at this point, so the
			// category key must be non-null, because a switch on a null String throws
			// NullPointerException.
			setGlobalPreferencesValues(preferenceResource, val);

			try {
				final LogMessageDTO msg = logMessageDAO.readByName(langType, val.getFormatKey());
				val.setFormat(msg.getMessage().trim());
			} catch (Exception ex) {
				logger.debug("msg formatKey: " + ex.getMessage());
			}

			// List detection uses the value's own type key, compared without regard to case, not
			// the preference-level type key.
			if ("pref.type.list".equalsIgnoreCase(val.getTypeKey())) {

				// The plain value is wrapped in an OptionPreferenceValue built from val, which
				// replaces it on the resource. The original val is still iterated below for its
				// option entries.
				final OptionPreferenceValue value = new OptionPreferenceValue(val);

				preferenceResource.setValue(value);

				final List<OptionPreference> options = new ArrayList<OptionPreference>();
				value.setOptions(options);

				// Each stored option entry becomes one OptionPreference, added in the same order
				// as the entries.
				for (final PreferenceOptionValue option : val.getValues()) {
					final OptionPreference optionPref = new OptionPreference();
					options.add(optionPref);
					optionPref.setOption(option.getOption());
					optionPref.setOptionName(option.getOptionName());
					final String nameKey = option.getNameKey();
					// An option without a name key keeps only its option and optionName and gets
					// an empty value; no lookups or service calls are made for it.
					if (null == nameKey) {
						optionPref.setValue(new PreferenceValue());
					} else {
						optionPref.setNameKey(nameKey);
						// Id and name both default to the name key; the name is replaced just
						// below when a localized message exists.
						optionPref.setId(nameKey);
						optionPref.setName(nameKey);

						try {
							final LogMessageDTO msg = logMessageDAO.readByName(langType, nameKey);
							optionPref.setName((msg.getMessage()).trim());
						} catch (Exception e) {
						}

						// One service read per named option supplies its version, UI flag,
						// category, type, subtype and value.
						final PreferenceDTO optionDTO = preferenceService.get(nameKey);

						optionPref.setVersion(optionDTO.getVersion());
						optionPref.setUiOption(optionDTO.getUiOption());

						optionPref.setCategory(optionDTO.getCategory());
						optionPref.setCategoryKey(optionDTO.getCategoryKey());

						try {
							final LogMessageDTO msg = logMessageDAO.readByName(langType, optionDTO.getCategoryKey());
							optionPref.setCategory((msg.getMessage()).trim());
						} catch (Exception e) {
						}

						optionPref.setType(optionDTO.getPrefType());
						optionPref.setTypeKey(optionDTO.getPrefTypeKey());

						try {
							final LogMessageDTO msg = logMessageDAO.readByName(langType, optionDTO.getPrefTypeKey());
							optionPref.setType((msg.getMessage()).trim());
						} catch (Exception e) {
						}

						optionPref.setSubtype(optionDTO.getSubtype());
						optionPref.setSubtypeKey(optionDTO.getSubtypeKey());

						try {
							final LogMessageDTO msg = logMessageDAO.readByName(langType, optionDTO.getSubtypeKey());
							optionPref.setSubtype((msg.getMessage()).trim());
						} catch (Exception e) {
						}

						// Option values get only their type, unit and format localized. Unlike the
						// parent value they get no min/max defaults and no further list expansion.
						optionPref.setValue(optionDTO.getValue());
						if (optionPref.getValue() != null) {

							final PreferenceValue optVal = optionPref.getValue();
							if (optVal != null) {
								optVal.setType(optionPref.getType());

								try {
									final LogMessageDTO msg = logMessageDAO.readByName(langType, optVal.getUnitKey());
									optVal.setUnit((msg.getMessage()).trim());
								} catch (Exception e) {
								}

								try {
									final LogMessageDTO msg = logMessageDAO.readByName(langType, optVal.getFormatKey());
									optVal.setFormat((msg.getMessage()).trim());
								} catch (Exception e) {
								}
							}
						}

					}
				}
			}
		}

		// Links
		final PreferenceResourceLinks links = new PreferenceResourceLinks();
		// Passing a null id here would produce a collection self link and no up link.
		links.buildLinks(id);
		preferenceResource.setLinks(links);

		return preferenceResource;
	}

	/**
	 * Dispatches on category key to the per-category defaulting method; any other category leaves
	 * the bounds as stored.
	 */
	private void setGlobalPreferencesValues(final PreferenceResource preferenceResource, final PreferenceValue val) {
		final String category = preferenceResource.getCategoryKey();
		final String nameKey = preferenceResource.getNameKey();
		switch (category) {
		case "pref.category.application":
			setCategoryApplicationValues(val, nameKey);
			break;
		case "pref.category.general":
			setCategoryGeneralValues(val, nameKey);
			break;
		case "pref.category.protection":
			setCategoryProtectionValues(val, nameKey);
			break;
		case "pref.category.security":
			setCategorySecurityValues(val, nameKey);
			break;
		case "pref.category.job":
			setCategoryJobValues(val, nameKey);
			break;
		default:
			break;
		}

	}

	/**
	 * Each bound is replaced only when it is null, so stored bounds win. For example, with a
	 * stored minimum of 10 and a null maximum, the minimum stays 10 and only the maximum comes
	 * from values. Name keys not listed here are left untouched.
	 */
	private void setCategoryApplicationValues(final PreferenceValue val, final String nameKey) {
		final Object min = val.getMinimum();
		final Object max = val.getMaximum();
		switch (nameKey) {
		case "pref.application.common.iscsi.maxvolumesize":
			val.setMinimum(min != null ? min : values.get("maxvolumesizeMin"));
			val.setMaximum(max != null ? max : values.get("maxvolumesizeMax"));
			break;
		case "pref.application.protection.blibackup.maxconcurrentservers":
			val.setMinimum(min != null ? min : values.get("maxconcurrentserversMin"));
			val.setMaximum(max != null ? max : values.get("maxconcurrentserversMax"));
			break;
		default:
			break;
		}
	}

	/**
	 * The retention-days case here reads the map keys "rententiondaysMin"/"rententiondaysMax",
	 * which are different from the "retentiondaysMin"/"retentiondaysMax" keys used by the job
	 * category.
	 */
	private void setCategoryGeneralValues(final PreferenceValue val, final String nameKey) {
		final Object min = val.getMinimum();
		final Object max = val.getMaximum();
		switch (nameKey) {
		case "pref.general.accesslog.rentention.days":
			val.setMinimum(min != null ? min : values.get("rententiondaysMin"));
			val.setMaximum(max != null ? max : values.get("rententiondaysMax"));
			break;
		case "pref.general.deploy.port.ssh":
			val.setMinimum(min != null ? min : values.get("sshMin"));
			val.setMaximum(max != null ? max : values.get("sshMax"));
			break;
		case "pref.general.deploy.port.winrm":
			val.setMinimum(min != null ? min : values.get("winrmMin"));
			val.setMaximum(max != null ? max : values.get("winrmMax"));
			break;
		default:
			break;
		}
	}

	/**
	 * Covers the protection-provider timeouts, counts, free-space percentages, vSnap dedup
	 * thresholds and the VMware communication timeout, each with its own pair of map keys.
	 */
	private void setCategoryProtectionValues(final PreferenceValue val, final String nameKey) {
		final Object min = val.getMinimum();
		final Object max = val.getMaximum();
		switch (nameKey) {
		case "pref.protection.protectionprovider.cos.connectionwait.timeout":
			val.setMinimum(min != null ? min : values.get("connectionwaittimeoutMin"));
			val.setMaximum(max != null ? max : values.get("connectionwaittimeoutMax"));
			break;
		case "pref.protection.protectionprovider.cos.connectionwaitcount":
			val.setMinimum(min != null ? min : values.get("connectionwaitcountMin"));
			val.setMaximum(max != null ? max : values.get("connectionwaitcountMax"));
			break;
		case "pref.protection.protectionprovider.targetfreespaceerrorpercentage":
			val.setMinimum(min != null ? min : values.get("freespaceerrorMin"));
			val.setMaximum(max != null ? max : values.get("freespaceerrorMax"));
			break;
		case "pref.protection.protectionprovider.targetfreespacewarnpercentage":
			val.setMinimum(min != null ? min : values.get("freespacewarnMin"));
			val.setMaximum(max != null ? max : values.get("freespacewarnMax"));
			break;
		case "pref.protection.protectionprovider.updatecount":
			val.setMinimum(min != null ? min : values.get("updatecountMin"));
			val.setMaximum(max != null ? max : values.get("updatecountMax"));
			break;
		case "pref.protection.protectionprovider.updateinterval":
			val.setMinimum(min != null ? min : values.get("updateintervalMin"));
			val.setMaximum(max != null ? max : values.get("updateintervalMax"));
			break;
		case "pref.protection.protectionprovider.vsnap.autoDisableDedupPercentage":
			val.setMinimum(min != null ? min : values.get("vsnappercentageMin"));
			val.setMaximum(max != null ? max : values.get("vsnappercentageMax"));
			break;
		case "pref.protection.protectionprovider.vsnap.autoDisableDedupSize":
			val.setMinimum(min != null ? min : values.get("vsnapsizeMin"));
			val.setMaximum(max != null ? max : values.get("vsnapsizeMax"));
			break;
		case "pref.protection.protectionprovider.waitforothersla.backupwaittimeout":
			val.setMinimum(min != null ? min : values.get("backupwaittimeoutMin"));
			val.setMaximum(max != null ? max : values.get("backupwaittimeoutMax"));
			break;
		case "pref.protection.vmware.communication.timeout.seconds":
			val.setMinimum(min != null ? min : values.get("communictimeoutMin"));
			val.setMaximum(max != null ? max : values.get("communictimeoutMax"));
			break;
		default:
			break;
		}
	}

	/**
	 * Only the minimum password length gets defaults in the security category.
	 */
	private void setCategorySecurityValues(final PreferenceValue val, final String nameKey) {
		final Object min = val.getMinimum();
		final Object max = val.getMaximum();
		switch (nameKey) {
		case "pref.security.user.passwordrule.minimumLength":
			val.setMinimum(min != null ? min : values.get("passwminlenMin"));
			val.setMaximum(max != null ? max : values.get("passwminlenMax"));
			break;
		default:
			break;
		}
	}

	/**
	 * Only the job log retention days gets defaults in the job category.
	 */
	private void setCategoryJobValues(final PreferenceValue val, final String nameKey) {
		final Object min = val.getMinimum();
		final Object max = val.getMaximum();
		switch (nameKey) {
		case "pref.job.log.retention.days":
			val.setMinimum(min != null ? min : values.get("retentiondaysMin"));
			val.setMaximum(max != null ? max : values.get("retentiondaysMax"));
			break;
		default:
			break;
		}
	}

	/**
	 * Null fields on the source are skipped, so the matching DTO fields keep the defaults of a new
	 * PreferenceDTO. Labels are copied as given with no message lookup, and the value object is
	 * passed through as is.
	 */
	public PreferenceDTO toDTO(final Preference preference) {
		PreferenceDTO preferenceDTO = new PreferenceDTO();

		if (preference.getName() != null)
			preferenceDTO.setName(preference.getName());

		if (preference.getNameKey() != null)
			preferenceDTO.setNameKey(preference.getNameKey());

		// Preference get category
		if (preference.getCategory() != null)
			preferenceDTO.setCategory(preference.getCategory());

		if (preference.getCategoryKey() != null)
			preferenceDTO.setCategoryKey(preference.getCategoryKey());

		// Preference get type
		if (preference.getType() != null)
			preferenceDTO.setPrefType(preference.getType());

		if (preference.getTypeKey() != null)
			preferenceDTO.setPrefTypeKey(preference.getTypeKey());

		// Preference get Subtype
		if (preference.getSubtype() != null)
			preferenceDTO.setSubtype(preference.getSubtype());

		if (preference.getSubtypeKey() != null)
			preferenceDTO.setSubtypeKey(preference.getSubtypeKey());

		// Preference get version
		if (preference.getVersion() != null)
			preferenceDTO.setVersion(preference.getVersion());

		// Preference get value
		if (preference.getValue() != null)
			preferenceDTO.setValue(preference.getValue());

		return preferenceDTO;
	}
}
