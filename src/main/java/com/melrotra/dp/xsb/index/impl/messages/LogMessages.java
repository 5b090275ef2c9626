/*
 * Declares five enum constants with no fields, constructors or methods, so each constant carries
 * only its name and ordinal.
 */
package com.melrotra.dp.xsb.index.impl.messages;

public enum LogMessages {

    INDEXER_START_BUILD_SEARCH_INDEX,
    INDEXER_END_BUILD_SEARCH_INDEX,
    INDEXER_START_BUILD_SEARCH_INDEX_FOR_SESSION,
    INDEXER_END_BUILD_SEARCH_INDEX_FOR_SESSION,
    INDEXER_ERROR_BUILD_SEARCH_INDEX_FOR_SESSION;

}
