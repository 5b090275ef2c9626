package com.melrotra.dp.xsb.persistence.mongodb;

import com.mongodb.client.gridfs.GridFSUploadStream;
import com.melrotra.dp.xsb.persistence.dao.DataHandle;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridFSDataHandle extends DataHandle {
    private GridFSUploadStream inputFile;
    private OutputStream outputStream;
    
    private static final Logger logger = LoggerFactory.getLogger(GridFSDataHandle.class);
    
    public GridFSDataHandle(Long id, GridFSUploadStream gridFSInputFile) {
        super.setId(id);
        inputFile = gridFSInputFile;
    }

    /**
     * The GridFS upload stream itself is the output stream.
     */
    public OutputStream getOutputStream() {
        outputStream = inputFile;
        return outputStream;
    }
   
    /**
     * Closes any stream handed out; closing the upload stream saves the file. A failed close is
     * only logged, and the upload stream is still closed.
     */
    public void done() {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                logger.warn("Warning.  Failed to close output stream");
            }
        }
        // Runs even if no stream was ever requested; a second close does nothing.
        inputFile.close();
    }
}
