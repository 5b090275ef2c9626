package com.melrotra.dp.xsb.persistence.dao;

import java.io.OutputStream;

/**
 * Handle on a stored record whose content the client writes through a stream; done() ends the
 * write.
 */
public abstract class DataHandle {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public abstract OutputStream getOutputStream();

    public abstract void done();
}
