package com.melrotra.dp.xsb.service.reports;

/**
 * Holds a single export-option flag that is fixed at construction and read through its getter.
 */
public class ReportProperties {
    
    private final boolean exportOption;
    
    public ReportProperties(boolean exportOption) {
        this.exportOption = exportOption;
    }
    
    public boolean isExportOption() {
        return exportOption;
    }
    
    

}
