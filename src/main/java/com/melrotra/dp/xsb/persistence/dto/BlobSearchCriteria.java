package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

/**
 * BlobSearchCriteria class consisting of variables and functions to store attributes of Blob Object
 */
public class BlobSearchCriteria implements Cloneable {

	private static final int DEFAULT_CHUNK_SIZE = 0;
	
	private String id;
	
	@Min(1)
	private int chunkSize = DEFAULT_CHUNK_SIZE;
	/**
	 * maxSeqNo and resultCount start at -1 until a caller sets them.
	 */
	private long maxSeqNo = -1;
	private long resultCount = -1;
	private int requestCount = 0;
	/**
	 * Paging starts at index 0 here, while ConstantSearchCriteria starts at 1.
	 */
	private int startIndex = 0;
	private int logLevel = 1;
	/**
	 * Collections.emptyList() is immutable, so callers must replace this list through the setter
	 * rather than adding to it; the same holds for the sort list.
	 */
	private List<String> nameList = Collections.emptyList();
	private boolean sensitive = false;
	private boolean exclusion = false;
	private String exactPhrase;
	private String pattern;

	public static enum SortableField {
		name;
	}
	
	private List<SortCriteria> sortCriteriaList = Collections.emptyList();
	
	/**
	 * Setter function to set the UUID for BlobSearchCriteria
	 * @param id
	 */
	public void setUUID(final String id) {
		this.id = id;
	}
	
	/**
	 * getter function to get the UUID of BlobSearchCriteria
	 * @return UUID
	 */
	public String getUUID() {
		return id;
	}
	
	/**
	 * Getter function to get the max sequence number
	 * @return maxSeqNo
	 */
	public long getMaxSeqNo() {
		return maxSeqNo;
	}
	
	/**
	 * Setter function for max sequence no
	 * Accepts max sequence no and assigns to maxSeqNo
	 * @param maxSeqNo
	 */
	public void setMaxSeqNo(final long maxSeqNo) {
		this.maxSeqNo = maxSeqNo;
	}
	
	/**
	 * Getter function
	 * Get the resultCount value 
	 * @return resultCount
	 */
	public long getResultCount() {
		return resultCount;
	}

	/**
	 * Setter function to set the resultCount value
	 * Accepts resultCount and assigns to resultCount
	 * @param resultCount
	 */
	public void setResultCount(final long resultCount) {
		this.resultCount = resultCount;
	}
	
	/**
	 * Getter function
	 * Get the request count value
	 * @return requestCount
	 */
	public int getRequestCount() {
		return requestCount;
	}
	
	/**
	 * Setter function
	 * Sets the request count value
	 * Accepts request count value and assigns to requestCount
	 * @param requestCount
	 */
	public void setRequestCount(final int requestCount) {
		this.requestCount = requestCount;
	}
	
	/**
	 * Getter function
	 * Get the start index value
	 * @return startIndex value
	 */
	public int getStartIndex() {
		return startIndex;
	}
	
	/**
	 * Setter function
	 * Sets the start index value
	 * Accepts start index value and assigns to startIndex
	 * @param startIndex
	 */
	public void setStartIndex(final int startIndex) {
		this.startIndex = startIndex;
	}
	
	/**
	 * Getter function
	 * Gets logLevel value
	 * @return logLevel
	 */
	public int getLogLevel() {
		return logLevel;
	}
	/**
	 * Setter function
	 * Sets logLevel value
	 * Accepts logLevel value and assigns to log level
	 * @param logLevel
	 */
	public void setLogLevel(final int logLevel) {
		this.logLevel = logLevel;
	}
	
	/**
	 * Getter function
	 * Gets nameList of type String
	 * @return list of type String
	 */
	public List<String> getNameList() {
		return nameList;
	}

	/**
	 * Setter function sets nameList
	 * Accepts nameList of type String and assigns to nameList
	 * @param nameList
	 */
	public void setNameList(final List<String> nameList) {
		// Stores the caller's list by reference, with no copy taken.
		this.nameList = nameList;
	}
	
	/**
	 * Setter function sets chunkSize
	 * Accepts chunkSize and assigns to chunkSize
	 * @param chunkSize
	 */
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	/**
	 * Getter function 
	 * Gets chunkSize
	 * @return chunkSize
	 */
	public int getChunkSize() {
		return chunkSize;
	}
	
	/**
	 * Setter function sets sortCriteriaList
	 * Accepts sortCriteriaList and assigns to sortCriteriaList
	 * @param sortCriteriaList
	 */
	public void setSortCriteria(final List<SortCriteria> sortCriteriaList) {
		this.sortCriteriaList = sortCriteriaList;
	}
	
	/**
	 * Getter function gets sortCriteriaList of SortCriteria type
	 * @return sortCriteriaList
	 */
	public List<SortCriteria> getSortCriteria() {
		return sortCriteriaList;
	}
	
	/**
	 * Creates a clone of this BlobSearchCriteria
	 * @return Clone of BlobSearchCriteria
	 * @throws CloneNotSupportedException
	 * Cloning method throws Exception 
	 */
	public BlobSearchCriteria duplicate() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the copy shares nameList and the sort list with
		// this object.
		return (BlobSearchCriteria) clone();
	}
	
	/**
	 * Setter function 
	 * Accepts the boolean cs and assigns to system variable sensitive
	 * @param cs boolean variable
	 */
    public void setCaseSensitive(final boolean cs) {
        this.sensitive = cs;
    }

    /**
     * Getter function gets sensitive boolean value
     * @return Boolean if sensitive
     */
    public boolean isCaseSensitive() {
        return sensitive;
    }
    
    /**
     * Setter function sets exclusion boolean
     * Accepts ex and assigns to exclusion system variable
     * @param ex
     */
    public void setExclusion(final boolean ex) {
    	this.exclusion = ex;
    }
    
    /**
     * Getter function
     * Gets the exclusion flag value
     * @return Boolean exclusion value
     */
    public boolean isExclusion() {
    	return exclusion;
    }
    
    /**
     * Setter phrase
     * Accepts phrase and assigns to exactPhrase system variable
     * Sets pattern to null
     * @param phrase
     */
    public void setExactPhrase(final String phrase) {
    	// Exact phrase and pattern exclude each other; whichever is set last wins and the other
    	// becomes null.
    	exactPhrase = phrase;
    	pattern = null;
    }
    
    /**
     * Getter function
     * Gets exactPhrase value
     * @return exactPhrase value
     */
    public String getExactPhrase() {
    	return exactPhrase;
    }
    
    /**
     * Setter function
     * Accepts pattern and assigns to system variable pattern
     * Sets exactPhrase to null
     * @param pattern
     */
    public void setMatchesPattern(final String pattern) {
    	// Clears exactPhrase, so only the pattern filter remains.
    	this.pattern = pattern;
    	exactPhrase = null;
    }

    /**
     * Getter function
     * Get the pattern value
     * @return pattern
     */
    public String getMatchesPattern() {
    	return pattern;
    }
}
