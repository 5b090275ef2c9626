package com.melrotra.dp.xsb.service.sysdiag;

import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.Map;

/**
 * Provides details related to the system diagnostics.
 */
public interface SystemDiagnosticsService extends XSBBaseService {

    /**
     * Retrieves space related diagnositics information of all file systems
     * underlying the server that hosts XSB.
     * 
     * @return a map with file system details. The key is the name of the file
     *         system and the value is an instance of <code>FileSystemInfo</code>
     *         with other details.
     */
    public Map<String, FileSystemInfo> getFileSystemsInfo();
}
