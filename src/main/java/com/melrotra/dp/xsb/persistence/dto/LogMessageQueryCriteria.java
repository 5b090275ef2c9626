/*
 * Holds query settings for log messages: name, message, message-id and category filters, paging,
 * sort options, a language code, and two sets of text-matching options, one for names and one for
 * message text. duplicate makes a shallow clone, so list filters and sort criteria stay shared
 * with the original. setExactPhrase and setMatchesPattern clear each other, while the message-text
 * counterparts keep both values.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

public class LogMessageQueryCriteria implements Cloneable {

	public static final int DEFAULT_CHUNK_SIZE = 100;
	public static final int DEFAULT_PAGE_START_INDEX = 0;
		
	@Min(1)
	private int chunkSize = DEFAULT_CHUNK_SIZE;

	/**
	 * Immutable empty lists by default; add on a returned list throws
	 * UnsupportedOperationException until a setter supplies a mutable one.
	 */
	private List<String> nameList = Collections.emptyList();
	private List<String> excludeNameList = Collections.emptyList();
	private List<String> messageList = Collections.emptyList();
	private List<String> excludeMessageList = Collections.emptyList();
	private List<String> messageIdList = Collections.emptyList();
	private List<String> categoryList = Collections.emptyList();
	
	// Paging criteria
	private int requestCount = DEFAULT_CHUNK_SIZE;
	private int startIndex = DEFAULT_PAGE_START_INDEX;
	
	/**
	 * Null by default, so no collection is selected.
	 */
	private DTOType collection = null;
	
	/**
	 * Stored as the constant name string "EN_US"; setLangType accepts any string without checking
	 * it against LogMessageLangType.
	 */
	private String langType = LogMessageLangType.EN_US.name();
	
	/**
	 * Name-matching options: case sensitivity, exclusion, and either an exact phrase or a pattern.
	 */
	private boolean sensitive = false;
	private boolean exclusion = false;
	private String exactPhrase;
	private String pattern;	

	/**
	 * Message-text matching options; nothing here makes exactPhraseMessage and patternMessage
	 * mutually exclusive.
	 */
	private boolean exclusionMessage = false;
	private String exactPhraseMessage;
	private String patternMessage;	
	
	//Sortable fields
	public enum SortableField {
		name
	}

	// Sort options, specifies scalar fields to sort by and their directions
	private List<SortCriteria> sortCriteriaList = Collections.emptyList();
	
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


	public int getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	public List<String> getNames() {
		return nameList;
	}

	public void setNames(List<String> names) {
		this.nameList = names;
	}
	
	public List<String> getExcludeNames() {
		return excludeNameList;
	}

	public void setExcludeNames(List<String> excludeNames) {
		this.excludeNameList = excludeNames;
	}
	
	public List<String> getMessages() {
		return messageList;
	}

	public void setMessages(List<String> messages) {
		this.messageList = messages;
	}
	
	public List<String> getExcludeMessages() {
		return excludeMessageList;
	}

	public void setExcludeMessages(List<String> excludeMessages) {
		this.excludeMessageList = excludeMessages;
	}

	public List<String> getMessageIds() {
		return messageIdList;
	}

	public void setMessageIds(List<String> messageIds) {
		this.messageIdList = messageIds;
	}

	public List<String> getCategories() {
		return categoryList;
	}

	public void setCategories(List<String> categories) {
		this.categoryList = categories;
	}
	
	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	public List<SortCriteria> getSortCriteria(){
		return sortCriteriaList;
	}

	public void setSortCriteria(List<SortCriteria> sortCriteriaList ){
		this.sortCriteriaList = sortCriteriaList;
	}

	public LogMessageQueryCriteria duplicate() throws CloneNotSupportedException {
		return (LogMessageQueryCriteria)clone();
	}
	
	/**
	 * The last of setExactPhrase and setMatchesPattern wins: calling setExactPhrase("disk") and
	 * then setMatchesPattern("d.*") leaves exactPhrase null and pattern "d.*".
	 */
	public void setExactPhrase( String phrase) { this.exactPhrase = phrase; this.pattern = null; }
	public String getExactPhrase() {return this.exactPhrase;}
	public void setMatchesPattern( String pattern) { this.pattern = pattern; this.exactPhrase = null; }
	public String getMatchesPattern() { return this.pattern; }
	
	
	public boolean isExclusionMessage() {
		return exclusionMessage;
	}

	public void setExclusionMessage(boolean exclusionMessage) {
		this.exclusionMessage = exclusionMessage;
	}

	public String getExactPhraseMessage() {
		return exactPhraseMessage;
	}

	public void setExactPhraseMessage(String exactPhraseMessage) {
		this.exactPhraseMessage = exactPhraseMessage;
	}

	public String getPatternMessage() {
		return patternMessage;
	}

	public void setPatternMessage(String patternMessage) {
		this.patternMessage = patternMessage;
	}

	/**
	 * The sensitive and exclusion flags both default to false.
	 */
	public void setCaseSensitive( boolean cs) { this.sensitive = cs; }
	public boolean isCaseSensitive() { return this.sensitive; };
	public void setExclusion( boolean ex) { this.exclusion = ex; }
	public boolean isExclusion() { return this.exclusion; }
	
}
