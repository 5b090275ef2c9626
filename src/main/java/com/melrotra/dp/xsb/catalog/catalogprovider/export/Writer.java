/*
 * Contract for an export sink, implemented by ExportFileWriter, that takes byte batches through
 * write and then finishes with done or aborts with handleError.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.export;

import com.melrotra.dp.xsb.commons.io.XSBExportFileType;

import java.io.IOException;
import java.io.OutputStream;

public interface Writer {

    public OutputStream getOutputStream();

    public XSBExportFileType getType();

    public void done() throws IOException;

    public void write(byte[] bytes) throws IOException;

    public void handleError() throws IOException;

}
