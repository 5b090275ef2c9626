package com.melrotra.dp.xsb.catalog.restore.domain;

import java.util.Date;

/**
 * One backup of the catalog that it can be restored from: the time of its protection.
 */
public class RestorePoint {

    private final Date date;

    public RestorePoint(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
