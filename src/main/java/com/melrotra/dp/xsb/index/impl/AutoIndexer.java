/*
 * Declares a single no-argument entry point for starting indexing.
 */
package com.melrotra.dp.xsb.index.impl;

public interface AutoIndexer {
	void autoIndex();
}
