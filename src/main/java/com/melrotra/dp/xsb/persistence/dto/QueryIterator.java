package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

/**
 * Wrapper iterator for retrieving list of DTO's
 *
 */
public interface QueryIterator {
	/**
	 * Retrieves next results based on size and returns list of DTO while moving forward
	 * @param size
	 * @return List of DTO objects
	 */
	List<? extends  DTOBase> nextAsList(int size);
	
	/**
	 * Retrieves next results based on size and returns that json while moving forward
	 * @param size
	 * @return JSON string of DTO objects
	 */
	String nextAsJson(int size);

	/**
	 * Retrieves next results with offset when there is index overflow
	 * @param size
	 * @param offset
	 * @return List of DTO objects
	 */
	List<? extends DTOBase> nextAsList(int size, int offset);
	
	/**
	 * Retrieves next results with offset when there is index overflow
	 * @param size
	 * @param offset
	 * @return JSON string of DTO objects
	 */
	String nextAsJson(int size, int offset);
	
	/**
	 * Returns total record count based on query given
	 * @return record count
	 */
	Long getTotalRecordCount();
	
	/** Closes iterator and scroll context; should be called after finishing iteration.
	 *
	 */
	void close();

	/**
	 * The offset variants of nextAsList and nextAsJson are documented for the index overflow case;
	 * this sets the overflow flag.
	 */
	void setIndexOverflowError(boolean enable);
}
