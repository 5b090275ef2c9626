package com.melrotra.dp.xsb.api.endeavour.preference.resource;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidFormatException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidMinMaxDefaultValueException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidMinMaxValueException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidNameTypeDefaultValueException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidTypeException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidValueTypeException;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceInfo;
import com.melrotra.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Converter {

	private static final Logger logger = LoggerFactory
			.getLogger(Converter.class);

	private static final String SIGN_STAR = "*";
	private static final String SIGN_STAR_DOT_STAR = "*.*";
	private static final String SIGN_QUESTION = "?";
	private static final String ANS_TRUE = "true";

	// define field names allowed to be searched
	private static final String PREF_CATEGORY = "category";
	private static final String PREF_TYPE = "type";
	private static final String PREF_SUBTYPE = "subtype";
	private static final String PREF_NAME = "name";
	private static final String PREF_KEY = "key";
	private static final String PREF_NAMEKEY = "nameKey";
	private static final String PREF_UIOPTION = "uiOption";
	// define display names prefix allowed to be searched
	private static final String PREF_CATEGORY_PREFIX = "pref.category.";
	private static final String PREF_TYPE_PREFIX = "pref.type.";
	private static final String PREF_SUBTYPE_PREFIX = "pref.subtype.";

	private static final String PREF_CATEGORY_GENERAL = "pref.category.general";
	private static final String PREF_SUBTYPE_MISC = "pref.subtype.misc";
	private static final String PREF_UNIT = "pref.unit";

	private static final String PREF_TYPE_BOOLEAN = "pref.type.boolean";
	private static final String PREF_TYPE_INTEGER = "pref.type.integer";
	private static final String PREF_TYPE_LONG = "pref.type.long";
	private static final String PREF_TYPE_FLOAT = "pref.type.float";
	private static final String PREF_TYPE_DOUBLE = "pref.type.double";
	private static final String PREF_TYPE_STRING = "pref.type.string";
	private static final String PREF_TYPE_OBJECT = "pref.type.object";
	private static final String PREF_TYPE_LIST = "pref.type.list";

	// for i18n
	private static final String LANGTYPE = "langType";

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private LogMessageDAO logMessageDAO;

	/*
	 * convert UI wild characters of the name pattern to a regular expression.
	 */
	private void processWildcardName(PreferenceSearchCriteria criteria) {
		String wildcardString = criteria.getMatchesPattern();
		if (null == wildcardString) {
			return;
		}
		if (wildcardString.length() == 0) {
			return;
		}
		String wc = wildcardString.trim();
		// After trimming, "*", "?" and "*.*" all mean match everything, so " * " also clears the
		// pattern. Anything else becomes a regex that honors the name exclusion flag.
		if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION)
				|| wc.equals(SIGN_STAR_DOT_STAR)) {
			/*
			 * if it is all, we pass empty search string so the db query is
			 * simpler.
			 */
			criteria.setMatchesPattern("");
		} else {
			criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc,
					criteria.isExclusion()));
		}

		return;
	}

	/*
	 * convert UI wild characters of the key pattern to a regular expression.
	 */
	private void processWildcardKey(PreferenceSearchCriteria criteria) {
		String wildcardString = criteria.getMatchesPatternKey();
		if (null == wildcardString) {
			return;
		}
		if (wildcardString.length() == 0) {
			return;
		}
		// Same rule as for names, using the key exclusion flag.
		String wc = wildcardString.trim();
		if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION)
				|| wc.equals(SIGN_STAR_DOT_STAR)) {
			/*
			 * if it is all, we pass empty search string so the db query is
			 * simpler.
			 */
			criteria.setMatchesPatternKey("");
		} else {
			criteria.setMatchesPatternKey(StringUtils.wildcardToRegex(wc,
					criteria.isExclusionKey()));
		}

		return;
	}

	/**
	 * convert XSB filters and sorters parameters into preference serach
	 * criteria for database search.
	 * 
	 * @param filters
	 *            list of properties to filter data.
	 * @param sorters
	 *            list of properties to sort data.
	 * @param params
	 *            other parameters.
	 * @return built PreferenceSearchCriteria.
	 */
	public PreferenceSearchCriteria getSearchCriteria(XSBFilters filters,
			Sorters sorters, Map<String, Object> params) {
		PreferenceSearchCriteria sc = new PreferenceSearchCriteria();
		boolean exclusion = false;
		boolean exclusionKey = false;
		// i18n
		String langType = getLangType(this.securityHelper, params);

		if (filters != null && filters.getFilters() != null) {
			for (XSBFilterWithOp f : filters.getFilters()) {
				String name = f.getProperty();
				Object value = f.getValue();

				if (name != null && f.getValue() != null) {
					List<String> xList = new ArrayList<String>();
					List<String> exList = new ArrayList<String>();

					// Operators compare case-insensitively. A string value is split on commas with
					// surrounding blanks dropped, so "a , b" gives a and b.
					if (f.getOp() != null
							&& f.getOp().equalsIgnoreCase(
									XSBFilterOperator.IN.toString())) {
						// Only an ArrayList is iterated. Any other value goes through its string
						// form.
						if (value instanceof ArrayList) {
							ArrayList<Object> vList = (ArrayList<Object>) value;
							for (Object o : vList) {
								xList.add(o.toString());
							}
						} else {
							String sList = f.getValue().toString();
							if (sList.contains(",")) {
								List<String> items = Arrays.asList(sList
										.split("\\s*,\\s*"));
								for (String s : items) {
									xList.add(s);
								}
							} else {
								xList.add(sList);
							}
						}
					} else if (f.getOp() != null
							&& f.getOp().equalsIgnoreCase(
									XSBFilterOperator.NOT_IN.toString())) {
						if (value instanceof ArrayList) {
							ArrayList<Object> vList = (ArrayList<Object>) value;
							for (Object o : vList) {
								exList.add(o.toString());
							}
						} else {
							String sList = f.getValue().toString();
							if (sList.contains(",")) {
								List<String> items = Arrays.asList(sList
										.split("\\s*,\\s*"));
								for (String s : items) {
									exList.add(s);
								}
							} else {
								exList.add(sList);
							}
						}

						// exclusion list/not in list
						if (name.equals(PREF_NAME)) {
							exclusion = true;
						}
						if (name.equals(PREF_KEY) || name.equals(PREF_NAMEKEY)) {
							exclusionKey = true;
						}
					} else if (f.getOp() != null
							&& f.getOp().equalsIgnoreCase(
									XSBFilterOperator.NOT_EQUAL.toString())) {
						String sList = f.getValue().toString();
						exList.add(sList);

						// exclusion list
						if (name.equals(PREF_NAME)) {
							exclusion = true;
						}
						// As with NOT_IN, NOT_EQUAL also sets the key flag for nameKey.
						if (name.equals(PREF_KEY) || name.equals(PREF_NAMEKEY)) {
							exclusionKey = true;
						}
					} else {
						// Any other or missing operator is treated as including the single value.
						String sList = f.getValue().toString();
						xList.add(sList);
					}

					/*
					 * set pre/up type
					 */
					if (name.equals(PREF_UIOPTION)) {
						String uiOption = value.toString();
						if (uiOption != null
								&& uiOption.equalsIgnoreCase(ANS_TRUE)) {
							sc.setOnlyUiOption(true);
						}
					}
					// Category, type and subtype use only included values, so a NOT_IN or
					// NOT_EQUAL on them sets an empty list. A later filter on the same property
					// replaces the earlier list.
					if (name.equals(PREF_CATEGORY)) {
						sc.setCategories(xList);
					}
					if (name.equals(PREF_TYPE)) {
						sc.setTypes(xList);
					}
					if (name.equals(PREF_SUBTYPE)) {
						sc.setSubtypes(xList);
					}

					/*
					 * set pre/up key or name
					 */
					if (name.equals(PREF_NAME)) {
						sc.setNames(xList);
						sc.setExcludeNames(exList);
						sc.setExclusion(exclusion);
					}
					if (name.equals(PREF_KEY) || name.equals(PREF_NAMEKEY)) {
						sc.setKeys(xList);
						sc.setExcludeKeys(exList);
						sc.setExclusionKey(exclusionKey);
					}
					// Only "yes", in any case, turns on case-sensitive search.
					if (name.equals("caseSensitive")) {
						String cs = f.getValue().toString();
						if (cs != null && cs.equalsIgnoreCase("yes")) {
							sc.setCaseSensitive(true);
						}
					}
				}
			}
			/*
			 * for i18n
			 * 
			 * (pref.category.*,pref.type.*,pref.subtype.*)
			 */
			List<String> categories = getMessageNamesByLangType(
					PREF_CATEGORY_PREFIX, sc.getCategories(), langType);
			// An empty result means nothing was translated, so the list from the filters stays.
			if (categories != null && categories.size() > 0) {
				sc.setCategories(categories);
			}
			List<String> types = getMessageNamesByLangType(PREF_TYPE_PREFIX,
					sc.getTypes(), langType);
			if (types != null && types.size() > 0) {
				sc.setTypes(types);
			}
			List<String> subtypes = getMessageNamesByLangType(
					PREF_SUBTYPE_PREFIX, sc.getSubtypes(), langType);
			if (subtypes != null && subtypes.size() > 0) {
				sc.setSubtypes(subtypes);
			}
		}

		if (sorters != null) {
			List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
			for (Sorter s : sorters.getSorters()) {
				String name = s.getProperty();
				if (name != null) {
					String fieldName = name;

					// Sorting by key, in any case, uses the nameKey field. Other property names
					// pass through unchanged.
					if (name.equalsIgnoreCase(PREF_KEY)) {
						fieldName = PREF_NAMEKEY;
					}

					SortCriteria js = new SortCriteria(fieldName,
							s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING
									: SortCriteria.SortOrderType.DESCENDING);
					sortCriteria.add(js);
				}
			}
			sc.setSortCriteria(sortCriteria);
		}

		/*
		 * The following parameters are paging values provided by UI.
		 */
		sc.setStartIndex(this.getSkipCount(params));
		// Reading the paging values also removes them from params.
		sc.setRequestCount(this.getDataCount(params));

		/*
		 * A single name or key is searched as exact phrase, or as a wildcard
		 * pattern on a duplicated criteria.
		 */
		PreferenceSearchCriteria criteria = sc;

		/*
		 * Chck if name exclusion matching pattern is simple
		 */
		if (sc.isExclusion()) {
			List<String> names = sc.getExcludeNames();
			if (names.size() == 1) {
				String pattern = names.get(0);
				if (!pattern.contains(SIGN_STAR)
						&& !pattern.contains(SIGN_QUESTION)) {
					sc.setExactPhrase(pattern);
				} else {
					sc.setMatchesPattern(pattern);
					// If duplicating fails, criteria stays sc, whose pattern is the raw wildcard
					// text.
					try {
						criteria = sc.duplicate();
						processWildcardName(criteria);
					} catch (CloneNotSupportedException e) {
					}
				}
			}
		} else {
			List<String> names = sc.getNames();
			if (names.size() == 1) {
				String pattern = names.get(0);
				if (!pattern.contains(SIGN_STAR)
						&& !pattern.contains(SIGN_QUESTION)) {
					sc.setExactPhrase(pattern);
				} else {
					sc.setMatchesPattern(pattern);
					try {
						criteria = sc.duplicate();
						processWildcardName(criteria);
					} catch (CloneNotSupportedException e) {
					}
				}
			}
		}

		/*
		 * Chck if key exclusion matching pattern is simple
		 */
		if (sc.isExclusionKey()) {
			List<String> keys = sc.getExcludeKeys();
			if (keys.size() == 1) {
				String pattern = keys.get(0);
				if (!pattern.contains(SIGN_STAR)
						&& !pattern.contains(SIGN_QUESTION)) {
					sc.setExactPhraseKey(pattern);
				} else {
					criteria.setMatchesPatternKey(pattern);
					try {
						criteria = criteria.duplicate();
						processWildcardKey(criteria);
					} catch (CloneNotSupportedException e) {
					}
				}
			}
		} else {
			List<String> keys = sc.getKeys();
			if (keys.size() == 1) {
				String pattern = keys.get(0);
				if (!pattern.contains(SIGN_STAR)
						&& !pattern.contains(SIGN_QUESTION)) {
					sc.setExactPhraseKey(pattern);
				} else {
					criteria.setMatchesPatternKey(pattern);
					try {
						criteria = criteria.duplicate();
						processWildcardKey(criteria);
					} catch (CloneNotSupportedException e) {
					}
				}
			}
		}

		return criteria;
	}

	/**
	 * Defaults to 100. The key is removed after reading, so a second call on the same map returns
	 * 100. The map must be mutable and the value a String of digits, otherwise a
	 * ClassCastException or NumberFormatException propagates.
	 */
	protected int getDataCount(Map<String, Object> params) {
		int retVal = 100;
		if (params != null && params.containsKey("pageSize")) {
			retVal = Integer.parseInt((String) params
					.get("pageSize"));
			params.remove("pageSize");
		}

		return retVal;
	}

	/**
	 * Defaults to 0, and has the same removal and parsing rules as getDataCount.
	 */
	protected int getSkipCount(Map<String, Object> params) {
		int retVal = 0;
		if (params != null
				&& params.containsKey("pageStartIndex")) {
			retVal = Integer.parseInt((String) params
					.get("pageStartIndex"));
			params.remove("pageStartIndex");
		}

		return retVal;
	}

	/**
	 * Convert preference info object to data transformation object.
	 */
	public PreferenceDTO toDTO(final PreferenceInfo p) {
		if (p.getName() == null || p.getType() == null
				|| p.getDefaultValue() == null) {
			throw new PreferenceInvalidNameTypeDefaultValueException();
		}
		PreferenceDTO pref = null;
		PreferenceValue prefValue = null;
		String name = null;
		Map<String, String> typeMap = new HashMap<String, String>();
		Map<String, String> unitMap = new HashMap<String, String>();
		getMessageNames(PREF_TYPE, typeMap);
		getMessageNames(PREF_UNIT, unitMap);
		// i18n
		String langType = getLangType(this.securityHelper, null);

		pref = new PreferenceDTO();
		prefValue = new PreferenceValue();

		pref.setId(null);

		/*
		 * set values: name(en_US), name(langType), categoryKey,
		 * category(en_US), category(langType), subtypeKey,
		 * subtype(en_US),subtype(langType)
		 */
		// name,nameKey
		name = p.getName().trim();
		pref.setNameKey(name);
		pref.setName(name); // backup name key
		// Any lookup failure, including a missing message, leaves the key itself as the display
		// name. The same fallback is repeated for each field below.
		try {
			LogMessageDTO msg = this.logMessageDAO.readByName(langType, name);
			pref.setName(msg.getMessage().trim());
		} catch (Exception e) {
			// do nothing
		}

		// category,categoryKey
		if (p.getCategory() == null) {
			p.setCategory(PREF_CATEGORY_GENERAL);
		}
		name = p.getCategory().trim();
		pref.setCategoryKey(name);
		pref.setCategory(name); // backup category key
		try {
			LogMessageDTO msg = this.logMessageDAO.readByName(langType, name);
			pref.setCategory(msg.getMessage().trim());
		} catch (Exception e) {
			// do nothing
		}

		// subtype,subtypeKey
		if (p.getSubtype() == null) {
			p.setSubtype(PREF_SUBTYPE_MISC);
		}
		name = p.getSubtype().trim();
		pref.setSubtypeKey(name);
		pref.setSubtype(name); // backup subtype key
		try {
			LogMessageDTO msg = this.logMessageDAO.readByName(langType, name);
			pref.setSubtype(msg.getMessage().trim());
		} catch (Exception e) {
			// do nothing
		}

		/*
		 * set values: format(en_US), format(langType), type,typeKey,
		 * unit(en_US),unit(langType)
		 */
		// format,formatKey
		if (p.getFormat() != null) {
			name = p.getFormat().trim();
			prefValue.setFormatKey(name);
			prefValue.setFormat(name); // backup pref format key
			try {
				LogMessageDTO msg = this.logMessageDAO.readByName(langType,
						name);
				prefValue.setFormat(msg.getMessage().trim());
			} catch (Exception e) {
				// do nothing
			}
		} else {
			prefValue.setFormatKey(null);
			prefValue.setFormat(null);
		}
		// type,typeKey
		if (p.getType() != null) {
			name = p.getType().trim();
			pref.setPrefType(name);
			pref.setPrefTypeKey(name);
			prefValue.setType(name); // backup pref type key persistent
										// only
			prefValue.setTypeKey(name);
			try {
				// typeMap is keyed by en_US display text, so a type given as that text gets its
				// key here, while a type already given as a key is kept. prefType always holds the
				// input unchanged.
				String key = typeMap.get(name);
				if (key != null) {
					pref.setPrefTypeKey(key);
					prefValue.setTypeKey(key);
				}
			} catch (Exception e) {
				// do nothing
			}
		}

		// unit,unitKey
		if (p.getUnit() != null) {
			name = p.getUnit().trim();
			prefValue.setUnit(name);
			prefValue.setUnitKey(name); // backup pref unit key persistent only
			try {
				String key = unitMap.get(name);
				if (key != null) {
					prefValue.setUnitKey(key);
				}
			} catch (Exception e) {
				// do nothing
			}
		} else {
			/*
			 * for UI
			 */
			prefValue.setUnit(null);
			prefValue.setUnitKey(null);
		}

		/*
		 * Set values for others: isArray, isRequired,isReadOnly, version,
		 * defaultValue value(any type), min value, max value
		 */
		if (p.isArray() != null) {
			prefValue.setIsArray(p.isArray());
		} else {
			prefValue.setIsArray(false);
		}

		// value,default value
		prefValue.setValue(p.getValue());
		prefValue.setDefaultValue(p.getDefaultValue());

		if (p.isRequired() != null) {
			prefValue.setRequired(p.isRequired());
		} else {
			prefValue.setRequired(false);
		}

		if (p.isReadOnly() != null) {
			prefValue.setReadOnly(p.isReadOnly());
		} else {
			prefValue.setReadOnly(false);
		}

		prefValue.setMinimum(p.getMinimum());
		prefValue.setMaximum(p.getMaximum());

		// version
		pref.setVersion(p.getVersion());
		pref.setValue(prefValue);

		return pref;
	}

	/**
	 * Convert Preference Info object to Data Transform Object for update.
	 */
	public PreferenceDTO toUpdateDTO(final String nameKey,
			final PreferenceDTO prefDTO, final PreferenceInfo p) {
		// nameKey, prefDTO and p are required, and prefDTO must carry a type and a value that has
		// its own type.
		if (nameKey == null || prefDTO == null || p == null) {
			throw new PreferenceInvalidNameTypeDefaultValueException();
		}

		PreferenceValue prefValue = prefDTO.getValue();
		if (prefDTO.getType() == null || prefValue == null
				|| prefValue.getType() == null) {
			throw new PreferenceInvalidNameTypeDefaultValueException();
		}

		// The stored type key decides which classes the new values must have, not any type given
		// in p.
		String valueType = prefDTO.getPrefTypeKey();
		Map<String, String> typeMap = new HashMap<String, String>();
		Map<String, String> unitMap = new HashMap<String, String>();
		getMessageNames(PREF_TYPE, typeMap);
		getMessageNames(PREF_UNIT, unitMap);
		String name = null;
		String key = null;
		// i18n
		String langType = LogMessageLangType.EN_US.name();

		PreferenceDTO pref = null;
		pref = new PreferenceDTO();

		Object originalValue = null;
		Object defaultValue = null;
		Object minValue = null;
		Object maxValue = null;
		String oriStr = null;
		String defStr = null;
		String minStr = null;
		String maxStr = null;
		boolean updateValue = false;
		boolean updateDefaultValue = false;

		// name,nameKey
		name = nameKey;
		pref.updateName(name);
		try {
			LogMessageDTO msg = this.logMessageDAO.readByName(langType, name);
			pref.updateName(msg.getMessage().trim());
		} catch (Exception e) {
			// do nothing
		}

		// category,categoryKey
		if (p.getCategory() != null) {
			name = p.getCategory().trim();
			pref.updateCategoryKey(name);
			pref.updateCategory(name); // backup category key
			try {
				LogMessageDTO msg = this.logMessageDAO.readByName(langType,
						name);
				pref.updateCategory(msg.getMessage().trim());
			} catch (Exception e) {
				// do nothing
			}
		}

		// subtype,subtypeKey
		if (p.getSubtype() != null) {
			name = p.getSubtype().trim();
			pref.updateSubtypeKey(name);
			pref.updateSubtype(name); // backup subtype key
			try {
				LogMessageDTO msg = this.logMessageDAO.readByName(langType,
						name);
				pref.updateSubtype(msg.getMessage().trim());
			} catch (Exception e) {
				// do nothing
			}
		}

		// format,formatKey
		if (p.getFormat() != null) {
			name = p.getFormat().trim();
			pref.updateValueFormat(name);
			pref.updateValueFormatKey(name); // backup pref format key
			try {
				LogMessageDTO msg = this.logMessageDAO.readByName(langType,
						name);
				pref.updateValueFormat(msg.getMessage().trim());
			} catch (Exception e) {
				// do nothing
			}
		}

		// unit,unitKey
		if (p.getUnit() != null) {
			name = p.getUnit().trim();
			pref.updateValueUnit(name);
			pref.updateValueUnitKey(name); // backup value unit key
			try {
				key = unitMap.get(name);
				if (key != null) {
					pref.updateValueUnitKey(key);
				}
			} catch (Exception e) {
				// do nothing
			}
		}

		// value
		if (p.getValue() != null) {
			// A new value is type-checked and written. Without one, the stored value is read only
			// for the checks below and nothing is written.
			originalValue = p.getValue();
			if (!isSameObjectType(valueType, originalValue)) {
				throw new PreferenceInvalidValueTypeException();
			}
			oriStr = originalValue.toString();
			pref.updateValueValue(originalValue);
			updateValue = true;
		} else if (prefValue.getValue() != null) {
			originalValue = prefValue.getValue();
			oriStr = originalValue.toString();
		}

		// default value
		if (p.getDefaultValue() != null) {
			defaultValue = p.getDefaultValue();
			if (!isSameObjectType(valueType, defaultValue)) {
				throw new PreferenceInvalidValueTypeException();
			}
			defStr = defaultValue.toString();
			pref.updateValueDefaultValue(defaultValue);
			updateDefaultValue = true;
		} else if (prefValue.getDefaultValue() != null) {
			defaultValue = prefValue.getDefaultValue();
			defStr = defaultValue.toString();
		}

		// isRequired,isReadOnly
		if (p.isRequired() != null) {
			pref.updateValueIsRequired(p.isRequired());
		}
		if (p.isReadOnly() != null) {
			pref.updateValueIsReadOnly(p.isReadOnly());
		}

		// min value,max value
		if (p.getMinimum() != null) {
			minValue = p.getMinimum();
			if (!isSameObjectType(valueType, minValue)) {
				throw new PreferenceInvalidValueTypeException();
			}
			minStr = minValue.toString();
			pref.updateValueMinimum(minValue);
		} else if (prefValue.getMinimum() != null) {
			minValue = prefValue.getMinimum();
			minStr = minValue.toString();
		}

		if (p.getMaximum() != null) {
			maxValue = p.getMaximum();
			if (!isSameObjectType(valueType, maxValue)) {
				throw new PreferenceInvalidValueTypeException();
			}
			maxStr = maxValue.toString();
			pref.updateValueMaximum(maxValue);
		} else if (prefValue.getMaximum() != null) {
			maxValue = prefValue.getMaximum();
			maxStr = maxValue.toString();
		}

		// Bounds are widened before the range checks below, the new default first and then the new
		// value. Example: stored min 10 and max 20 with a new default 5 and value 25 set the
		// stored minimum to 5 and then the stored maximum to 25.
		if (updateDefaultValue) {
			// min's type is the same as max's type.
			if (minValue != null) {
				// Override min value with default value if min val >
				// default
				// val
				if (Double.valueOf(minStr) > Double.valueOf(defStr)) {
					minValue = defaultValue;
					minStr = defStr;
					pref.updateValueMinimum(minValue);
				}
			}
			// min's type is the same as max's type.
			if (maxValue != null) {
				// Override max value with default value if max val <
				// default
				// val
				if (Double.valueOf(maxStr) < Double.valueOf(defStr)) {
					maxValue = defaultValue;
					maxStr = defStr;
					pref.updateValueMaximum(maxValue);
				}
			}
		}

		if (updateValue) {
			// min's type is the same as max's type.
			if (minValue != null) {
				// Override min value with value if min val > value
				if (Double.valueOf(minStr) > Double.valueOf(oriStr)) {
					minValue = originalValue;
					minStr = oriStr;
					pref.updateValueMinimum(minValue);
				}
			}
			// min's type is the same as max's type.
			if (maxValue != null) {
				// Override max value with value if max val < value
				if (Double.valueOf(maxStr) < Double.valueOf(oriStr)) {
					maxValue = originalValue;
					maxStr = oriStr;
					pref.updateValueMaximum(maxValue);
				}
			}
		}

		// version
		if (p.getVersion() != null) {
			pref.updateVersion(p.getVersion());
		}

		/*
		 * The following parameters are used for service only.
		 */
		if (p.isUiOption() != null) {
			pref.setUiOption(p.isUiOption());
		}

		/*
		 * Check default value and value with min, max value if type is
		 * integer, long, float, double.
		 */
		if (valueType == null
				&& (defStr != null || oriStr != null || minStr != null || maxStr != null)) {
			throw new PreferenceInvalidTypeException();
		}

		// All four numeric types are compared as doubles, so long values beyond 2^53 are compared
		// after rounding.
		if (valueType != null
				&& (valueType.compareToIgnoreCase(PREF_TYPE_INTEGER) == 0
						|| valueType.compareToIgnoreCase(PREF_TYPE_LONG) == 0
						|| valueType.compareToIgnoreCase(PREF_TYPE_FLOAT) == 0 || valueType
							.compareToIgnoreCase(PREF_TYPE_DOUBLE) == 0)) {
			Double defVal = null;
			Double oriVal = null;
			if (minStr != null) {
				Double minVal = Double.valueOf(minStr);
				if (defStr != null) {
					defVal = Double.valueOf(defStr);
					if (defVal < minVal) {
						throw new PreferenceInvalidMinMaxDefaultValueException();
					}
				}
				if (oriStr != null) {
					oriVal = Double.valueOf(oriStr);
					if (oriVal < minVal) {
						throw new PreferenceInvalidMinMaxValueException();
					}
				}
			}
			if (maxStr != null) {
				Double maxVal = Double.valueOf(maxStr);
				if (defStr != null) {
					defVal = Double.valueOf(defStr);
					if (defVal > maxVal) {
						throw new PreferenceInvalidMinMaxDefaultValueException();
					}
				}
				if (oriStr != null) {
					oriVal = Double.valueOf(oriStr);
					if (oriVal > maxVal) {
						throw new PreferenceInvalidMinMaxValueException();
					}
				}
			}
		}

		/*
		 * Check format if matched or not. If format is null or empty, do not
		 * need to check. Check String format with value if any (oriStr)
		 */
		if (valueType != null
				&& valueType.compareToIgnoreCase(PREF_TYPE_STRING) == 0
				&& oriStr != null && !oriStr.isEmpty()) {
			String format = prefDTO.getValue().getFormat();
			logger.info("format: " + format);
			logger.info("oriStr: " + oriStr);
			if (format != null && !format.isEmpty()) {
				Pattern pattern = null;
				try {
					pattern = Pattern.compile(format);
				} catch (PatternSyntaxException e) {
					logger.info("format is not valid: " + format);
				}
				if (pattern != null) {
					if (!pattern.matcher(oriStr).matches())
						throw new PreferenceInvalidFormatException();
				}
			}
		}

		return pref;
	}

	/**
	 * Requires the exact boxed class for the declared type key, compared case-insensitively.
	 * Integer 5 is rejected for pref.type.long, and a Float is rejected for pref.type.double. A
	 * String passes for both the string and list types. A boxed number or Boolean never matches
	 * the object type, because its own branch is taken first. A null type or value always gives
	 * false.
	 */
	private boolean isSameObjectType(String type, Object value) {
		if (type == null || value == null) {
			return false;
		}

		if (value instanceof Integer) {
			if (type.compareToIgnoreCase(PREF_TYPE_INTEGER) == 0) {
				return true;
			}
		} else if (value instanceof Long) {
			if (type.compareToIgnoreCase(PREF_TYPE_LONG) == 0) {
				return true;
			}
		} else if (value instanceof String) {
			if (type.compareToIgnoreCase(PREF_TYPE_STRING) == 0) {
				return true;
			}
			if (type.compareToIgnoreCase(PREF_TYPE_LIST) == 0) {
				return true;
			}
		} else if (value instanceof Boolean) {
			if (type.compareToIgnoreCase(PREF_TYPE_BOOLEAN) == 0) {
				return true;
			}
		} else if (value instanceof Double) {
			if (type.compareToIgnoreCase(PREF_TYPE_DOUBLE) == 0) {
				return true;
			}
		} else if (value instanceof Float) {
			if (type.compareToIgnoreCase(PREF_TYPE_FLOAT) == 0) {
				return true;
			}

		} else if (value instanceof Object) {
			if (type.compareToIgnoreCase(PREF_TYPE_OBJECT) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills xMap with en_US message text mapped to message name, for every name matching prefix
	 * followed by a star. It turns a display text back into its key. If two names share one text,
	 * the later one wins. A failed query leaves the map partly or wholly empty, and callers then
	 * keep the value as given.
	 */
	private void getMessageNames(String prefix, Map<String, String> xMap) {

		if (prefix == null) {
			return;
		}
		List<String> names = new ArrayList<String>();

		// Construct a query criteria
		LogMessageQueryCriteria crit = new LogMessageQueryCriteria();
		crit.setMatchesPattern(prefix + SIGN_STAR);

		try {
			crit.setLangType(LogMessageLangType.EN_US.name());
			List<LogMessageDTO> messages = this.logMessageDAO
					.queryLogMessages(crit);
			for (LogMessageDTO message : messages) {
				if (!names.contains(message.getName())) {
					names.add(message.getName());

					xMap.put(message.getMessage().trim(), message.getName()
							.trim());
				}
			}
		} catch (Exception e) {

			// do nothing
		}
	}

	/**
	 * Translates search terms typed in the session language into what the query matches on. An
	 * empty list comes back for en_US, for empty input or when nothing matches, and the caller
	 * then keeps its own list. A term equal to a message name is kept as that name. A term equal
	 * to a localized message is replaced by the en_US text of the same name, so a localized
	 * category label becomes its en_US label. Terms matching neither are dropped whenever some
	 * other term matched.
	 */
	private List<String> getMessageNamesByLangType(String prefix,
			List<String> names, String langType) {
		List<String> xList = new ArrayList<String>();
		if (names == null || names.size() < 1 || prefix == null
				|| langType == null) {
			return xList;
		}
		if (langType.equalsIgnoreCase(LogMessageLangType.EN_US.name())) {
			return xList;
		}
		List<String> newList = new ArrayList<String>();
		List<String> nameList = new ArrayList<String>();

		// Construct a query criteria
		LogMessageQueryCriteria crit = new LogMessageQueryCriteria();
		crit.setMatchesPattern(prefix + SIGN_STAR);

		/*
		 * support search while language is not en_us
		 */
		try {
			crit.setLangType(langType);
			List<LogMessageDTO> messages = this.logMessageDAO
					.queryLogMessages(crit);
			for (LogMessageDTO message : messages) {
				// search input maybe name or message
				// maybe both name and message match in list
				// prefer to select name
				if (names.contains(message.getName())) {
					newList.add(message.getName());
				} else {
					if (names.contains(message.getMessage())) {
						nameList.add(message.getName());
					}
				}
			}

		} catch (Exception e) {

			// do nothing
		}
		if (nameList.size() > 0) {
			try {
				crit.setLangType(LogMessageLangType.EN_US.name());
				List<LogMessageDTO> messages = this.logMessageDAO
						.queryLogMessages(crit);
				for (LogMessageDTO message : messages) {
					if (nameList.contains(message.getName())) {
						newList.add(message.getMessage());
					}
				}
			} catch (Exception e) {

				// do nothing
			}
		}

		return newList;
	}

	/**
	 * Check if given text is a number.
	 *
	 * @param text
	 *            String to be validated.
	 * @return true if text is a number, false if not.
	 */
	public static boolean isNumber(String text) {
		// Only ASCII digits count, so "-1" and "1.5" give false while an empty string gives true.
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > '9' || text.charAt(i) < '0') {
				return false;
			}
		}
		return true;
	}

	public String processParam(Map<String, Object> params, String key) {
		if (params == null || key == null) {
			return null;
		}
		String langType = null;
		// A value under key must be a String, otherwise the cast fails.
		langType = params.containsKey(key) ? (String) params.get(key) : null;
		return langType;
	}

	/**
	 * Get language type from current session, or from parameters.
	 * 
	 * @param securityHelper
	 *            security helper used for session and user manipulation.
	 * 
	 * @param params
	 *            map of parameters, "langType" to save in session.
	 * 
	 * @return the current language type in uppercase.
	 */
	public String getLangType(SecurityHelper securityHelper,
			Map<String, Object> params) {
		String langType = null;
		if (securityHelper != null && securityHelper.getSessionData() != null) {
			langType = securityHelper.getSessionData().getUserLocale();
		}

		// get langType from parameters means we are updating users locale.
		String lang = processParam(params, LANGTYPE);
		// A langType parameter updates the session locale, so it needs non-null session data even
		// where the lookup above found none.
		if (lang != null) {
			langType = lang.toUpperCase();
			securityHelper.getSessionData().setUserLocale(langType);
		}

		/*
		 * nevertheless, ensure the returned value is all uppercase. Noted: user
		 * locale can be set using a string in lowercase, for example, en_us.
		 */
		if (langType != null) {
			langType = langType.toUpperCase();
		}
		return langType;
	}

	/**
	 * @return the logMessageDAO
	 */
	public LogMessageDAO getLogMessageDAO() {
		return logMessageDAO;
	}

	/**
	 * @param logMessageDAO
	 *            the logMessageDAO to set
	 */
	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	/**
	 * @return the securityHelper
	 */
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	/**
	 * @param securityHelper
	 *            the securityHelper to set
	 */
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
}
