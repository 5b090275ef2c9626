package com.melrotra.dp.xsb.service.log.impl.messages;

/**
 * An enum of some keys used for log query operations.
 */
public enum LogMessages {

	/*
	 * Messages for query operation
	 */

	SVC_QUERY_MONGO_LOG_UNUSED_MESSAGE,

	SVC_QUERY_MONGO_LOG_FAILED_TO_EXECUTE_QUERY, // failed to execute the last log query

	SVC_QUERY_MONGO_LOG_FAILED_TO_RETRIEVE_NEXT_RESULTS, // failed to retrieve the next page of log query results

	SVC_QUERY_MONGO_LOG_FAILED_TO_RETRIEVE_PREV_RESULTS, // failed to retrieve the previous page of log query results

	SVC_QUERY_MONGO_LOG_FAILED_TO_RETRIEVE_PAGE_RESULTS, // failed to retrieve the query results of a fixed page

	// Failure: log query exception/error
	// Invalid input is given to log query service
	SVC_QUERY_MONGO_LOG_FAILED_DUE_TO_INVALID_INPUT,
	// Invalid log criteria is passed to log query service
	SVC_QUERY_MONGO_LOG_FAILED_DUE_TO_INVALID_QUERY_CRITERIA,
	// Not found matching log record due to inconsistent query parameters
	SVC_QUERY_MONGO_LOG_FAILED_NO_MATCHING_RECORD_FOUND,
	// Failed to obtain log count from log database
	SVC_QUERY_MONGO_LOG_FAILED_TO_GET_TOTAL_LOG_COUNT,
	// Unknown error occurs
	SVC_QUERY_MONGO_LOG_UNKNOWN,

	/*
	 * Messages for log operation
	 */

	// Log query request
	SVC_QUERY_MONGO_LOG_RECEIVED_QUERY_REQUEST,
	// Log query results
	SVC_QUERY_MONGO_LOG_RETURNED_QUERY_RESULTS,
	// Log query failure responses
	SVC_QUERY_MONGO_LOG_FAILED_REASON,

	// Operation request
	SVC_QUERY_MONGO_LOG_OPERATION_RECEIVED_REQUEST,
	// Operation log results
	SVC_QUERY_MONGO_LOG_OPERATION_RETURNED_RESULTS,
	// Return responses of successful operations
	SVC_QUERY_MONGO_LOG_OPERATION_SUCCESSFUL,
	// Return the total log count
	SVC_QUERY_MONGO_LOG_RETURNED_TOTAL_LOG_COUNT,

	// Failure: operation error
	// All log related failure responses
	SVC_QUERY_MONGO_LOG_OPERATION_FAILED_REASON,

	// Request to query audit logs
	SVC_QUERY_MONGO_LOG_QUERY,
	// Request to query the next page of audit logs
	SVC_QUERY_MONGO_LOG_QUERY_NEXT_PAGE,
	// Request to query the previous page of audit logs
	SVC_QUERY_MONGO_LOG_QUERY_PREV_PAGE,
	// Request to query a fixed page of audit logs
	SVC_QUERY_MONGO_LOG_QUERY_A_PAGE,
	// Message that looks for cache to see if there exists a valid query result
	SVC_QUERY_MONGO_LOG_CACHE_HIT,
	SVC_QUERY_MONGO_LOG_CACHE_LOAD,
}
