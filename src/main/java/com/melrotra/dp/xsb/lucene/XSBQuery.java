package com.melrotra.dp.xsb.lucene;

/**
 * A search query: a field term (XSBFieldQuery) or a combination of queries (XSBLogicQuery).
 */
public interface XSBQuery {
}
