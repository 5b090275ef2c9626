package com.melrotra.dp.xsb.persistence.mongodb;

import com.mongodb.gridfs.GridFSInputFile;
import com.melrotra.dp.xsb.persistence.dao.DataHandle;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridFSDataHandle extends DataHandle {
    private GridFSInputFile inputFile;
    private OutputStream outputStream;
    
    private static final Logger logger = LoggerFactory.getLogger(GridFSDataHandle.class);
    
    public GridFSDataHandle(Long id, GridFSInputFile gridFSInputFile) {
        super.setId(id);
        inputFile = gridFSInputFile;
    }

    /**
     * Each call asks the file for a stream and keeps only the latest one, so done() closes only
     * that one.
     */
    public OutputStream getOutputStream() {
        outputStream = inputFile.getOutputStream();
        return outputStream;
    }
   
    /**
     * Closes any stream handed out, then saves the file. A failed close is only logged, and the
     * save still runs.
     */
    public void done() {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                logger.warn("Warning.  Failed to close output stream");
            }
        }
        // Runs even if no stream was ever requested.
        inputFile.save();
    }
}
