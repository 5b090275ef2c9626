/*
 * Declares the reader contract: access to an input stream, reading the content as bytes, looking
 * up a schema, and the done and reset calls.
 */
package com.melrotra.dp.xsb.service.reports;

import java.io.IOException;
import java.io.InputStream;

public interface Reader {

	InputStream getInputStream();

	byte[] read() throws IOException;

	String getSchema() throws IOException;

	void done() throws IOException;

	void reset() throws IOException;
}
