/*
 * Contract for a source of export data: raw byte reads, schema text, reset and done, over an
 * InputStream.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.export;

import java.io.IOException;
import java.io.InputStream;

public interface Reader {

    public InputStream getInputStream();

    public byte[] read() throws IOException;

    public String getSchema() throws IOException;

    public void done() throws IOException;

    public void reset() throws IOException;

}
