package com.melrotra.dp.xsb.reports.dto;

/**
 * The body of a catalog "exportdata" action: the export file's name, the folder it goes to, its
 * type and the catalog filter (JSON) that selects the exported objects.
 */
public class ExportRequest {

    private String name;
    private String path;
    private String type;
    private String filter;

    public ExportRequest() {
    }

    public ExportRequest(String name, String path, String type, String filter) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
