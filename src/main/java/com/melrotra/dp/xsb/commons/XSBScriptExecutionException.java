package com.melrotra.dp.xsb.commons;

/***
 * To be thrown when Script execution exception occurred during job execution.
 *
 */

public class XSBScriptExecutionException extends XSBException {

    /**
     * Explicit serialization id; changing it makes earlier serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -11172659304488101L;

    public XSBScriptExecutionException() {

    }

    public XSBScriptExecutionException(String message) {
        super(message);
    }

    public XSBScriptExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

}
