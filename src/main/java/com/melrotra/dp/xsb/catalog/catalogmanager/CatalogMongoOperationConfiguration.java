/*
 * Mutable holder of one named MongoDB connection: host, port, database, a login and a second
 * reports login. CatalogManagerImpl.init fills instances one field at a time from flat
 * "<name>.<field>" properties, so any field may stay unset. getMongoOpByName later reads host,
 * port, database, username and password to build a client.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager;

/**
 * Where the MongoDB of one catalog name lives and how to log in to it. The password is kept in
 * its encrypted form.
 */
public class CatalogMongoOperationConfiguration {

    private String name;

    private String host;

    /**
     * Stays 0 when no ".port" key was seen for this name; updatePort parses the property string
     * with Integer.valueOf before setting it.
     */
    private int port;

    private String databaseName;

    private String username;

    private String password;

    private String reportsUsername;

    private String reportsPassword;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReportsUsername(String reportsUsername) {
        this.reportsUsername = reportsUsername;
    }

    public void setReportsPassword(String reportsPassword) {
        this.reportsPassword = reportsPassword;
    }
}
