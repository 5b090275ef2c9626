package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

/**
 * Cloneable backs duplicate().
 */
public class PreferenceSearchCriteria implements Cloneable {

    public final static int DEFAULT_CHUNK_SIZE = 100;
	public final static int DEFAULT_PAGE_START_INDEX = 0;
	
    /**
     * Enforced only when a bean validator runs; setChunkSize accepts any int.
     */
    @Min(1)
    private int chunkSize = DEFAULT_CHUNK_SIZE;
    /**
     * The defaults are immutable empty lists, so adding to a list returned by a getter throws
     * UnsupportedOperationException. Replace lists through the setters, which also accept null.
     */
    private List<String> nameList = Collections.emptyList();
    private List<String> excludeNameList = Collections.emptyList();

    private List<String> keyList = Collections.emptyList();
    private List<String> excludeKeyList = Collections.emptyList();

    private List<String> categoryList = Collections.emptyList();

    private List<String> typeList = Collections.emptyList();

    private List<String> subtypeList = Collections.emptyList();
    /** the default value of requestCount is the same as the default chunkSize.
     */
    private int requestCount = DEFAULT_CHUNK_SIZE;
    private int startIndex = DEFAULT_PAGE_START_INDEX;
    private DTOType collection = null;
    private String langType = null;

	private boolean sensitive = false;
    private boolean exclusion = false;
	private String exactPhrase;
	private String pattern;
	private boolean exclusionKey = false ;
	private String exactPhraseKey;
	private String patternKey;
	/**
	 * Both flags may be true at once; this class does not reconcile them.
	 */
	private boolean onlyUiOption = false; 
	private boolean excludeUiOption = false;
    public DTOType getCollection() {
		return collection;
	}
	public void setCollection(DTOType collection) {
		this.collection = collection;
	}
	public String getLangType() {
		return langType;
	}
	public void setLangType(String langType) {
		this.langType = langType;
	}
	/**
	 * @return the chunkSize
	 */
	public int getChunkSize() {
		return chunkSize;
	}

	/**
	 * @param chunkSize
	 *            the chunkSize to set
	 */
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	/**
	 * @return the nameList
	 */
	public List<String> getNames() {
		return nameList;
	}

	/**
	 * @param names
	 *            the nameList to set
	 */
	public void setNames(List<String> names) {
		this.nameList = names;
	}

	/**
	 * @return the excludeNameList
	 */
	public List<String> getExcludeNames() {
		return excludeNameList;
	}

	/**
	 * @param excludeNames
	 *            the excludeNameList to set
	 */
	public void setExcludeNames(List<String> excludeNames) {
		this.excludeNameList = excludeNames;
	}

	/**
	 * @return the keyList
	 */
	public List<String> getKeys() {
		return keyList;
	}

	/**
	 * @param keys
	 *            the keyList to set
	 */
	public void setKeys(List<String> keys) {
		this.keyList = keys;
	}

	/**
	 * @return the excludeKeyList
	 */
	public List<String> getExcludeKeys() {
		return excludeKeyList;
	}

	/**
	 * @param excludeKeys
	 *            the excludeKeyList to set
	 */
	public void setExcludeKeys(List<String> excludeKeys) {
		this.excludeKeyList = excludeKeys;
	}

	/**
	 * @return the categoryList
	 */
	public List<String> getCategories() {
		return categoryList;
	}

	/**
	 * @param categories
	 *            the categoryList to set
	 */
	public void setCategories(List<String> categories) {
		this.categoryList = categories;
	}

	/**
	 * @return the typeList
	 */
	public List<String> getTypes() {
		return typeList;
	}

	/**
	 * @param types
	 *            the typeList to set
	 */
	public void setTypes(List<String> types) {
		this.typeList = types;
	}

	/**
	 * @return the subtypeList
	 */
	public List<String> getSubtypes() {
		return subtypeList;
	}

	/**
	 * @param subtypes
	 *            the subtypeList to set
	 */
	public void setSubtypes(List<String> subtypes) {
		this.subtypeList = subtypes;
	}

	/**
	 * @return the requestCount
	 */
	public int getRequestCount() {
		return requestCount;
	}

	/**
	 * @param requestCount the requestCount to set
	 */
	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @param startIndex the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * Constants are spelled as the preference property names, such as nameKey, not in enum style.
	 */
	public static enum SortableField {
		 nameKey, name, category, type, subtype }
	 
	 private List<SortCriteria> sortCriteriaList = Collections.emptyList();

	public List<SortCriteria> getSortCriteria() {
		return sortCriteriaList;
	}
 
	public void setSortCriteria(List<SortCriteria> sortCriteriaList) {
		this.sortCriteriaList = sortCriteriaList;
	}
	
	/**
	 * Returns a shallow copy of this criteria.
	 * 
	 * @throws CloneNotSupportedException
	 */
	public PreferenceSearchCriteria duplicate() throws CloneNotSupportedException {
		// Never throws CloneNotSupportedException here because the class implements Cloneable. The
		// copy shares every list and the sort criteria with the original.
		return (PreferenceSearchCriteria)  this.clone();
	}

	
	/**
	 * Exact phrase and pattern exclude each other: setting one clears the other, so the last call
	 * wins.
	 */
	public void setExactPhrase(String phrase) {
		this.exactPhrase = phrase;
		this.pattern = null;
	}
	
	public String getExactPhrase() {
		return exactPhrase;
	}

	public void setMatchesPattern(String pattern) {
		this.pattern = pattern;
		this.exactPhrase = null;
	}
	
	public String getMatchesPattern() {
		return pattern;
	}
	
	public void setCaseSensitive(boolean cs) {
		this.sensitive = cs;
	}
	public boolean isCaseSensitive() {
		return sensitive;
	}
	public void setExclusion(boolean ex) {
		exclusion = ex;
	}
	public boolean isExclusion() {
		return exclusion;
	}
	//For Key based searches
		
	public void setExactPhraseKey(String phrase) {
			// Same rule for key searches: setting the exact key phrase clears the key pattern.
			this.exactPhraseKey = phrase;
			this.patternKey = null;
		}
		
		public String getExactPhraseKey() {
			return exactPhraseKey;
		}

		/**
		 * Setting the key pattern clears the exact key phrase.
		 */
		public void setMatchesPatternKey(String pattern) {
			this.patternKey = pattern;
			this.exactPhraseKey = null;
		}
		
		public String getMatchesPatternKey() {
			return patternKey;
		}
		
		public void setExclusionKey(boolean ex) {
			exclusionKey = ex;
		}
		public boolean isExclusionKey() {
			return exclusionKey;
		}

		public boolean isOnlyUiOption() {
			return onlyUiOption;
		}

		public void setOnlyUiOption(boolean onlyUiOption) {
			this.onlyUiOption = onlyUiOption;
		}

		public boolean isExcludeUiOption() {
			return excludeUiOption;
		}

		public void setExcludeUiOption(boolean excludeUiOption) {
			this.excludeUiOption = excludeUiOption;
		}
}
