package com.melrotra.dp.xsb.commons;

/**
 * One body or attachment part of a notification: a name, a type (one of MessageContentType) and
 * the info the type needs (data text, a URL, a job session id, a file path or a template info).
 */
public class MessageContent {
    public enum MessageContentType { DATA, REST, JOBLOG, FILE, TEMPLATE }

    public enum MessageContentName { NETAPP, NETAPPFILE, VMWARE, STORAGE, REPORT, SCRIPT }

    public enum MessageContentInfo { DEFAULT }

    private String name;
    private String type;
    private String info;

    public MessageContent() {
    }

    public MessageContent(String name, String type, String info) {
        this.name = name;
        this.type = type;
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }
}
