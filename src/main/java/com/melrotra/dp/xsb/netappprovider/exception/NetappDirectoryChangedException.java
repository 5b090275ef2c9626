/*
 * NetappException subtype; without a cause its message is the class name, with one it keeps the
 * cause's message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDirectoryChangedException extends NetappException {

        private static final long serialVersionUID = 5632021488603701604L;

public NetappDirectoryChangedException() { super(NetappDirectoryChangedException.class.getName()); }

public NetappDirectoryChangedException(Throwable ex) {
        super(ex);
        }
        }
