/*
 * Defines an XSBException subtype whose messages all start with a fixed prefix, with any reason or
 * cause message appended after a single space.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating the folder cannot contain virtual machines
 */
public class VsphereFolderWithoutCorrectChildTypeException extends XSBException {

    private static final long serialVersionUID = 236384508866503579L;
    private static String st_msg = "The childType property of the folder has no Virtualmachine.";

    public VsphereFolderWithoutCorrectChildTypeException() {
        super(st_msg);
    }

    public VsphereFolderWithoutCorrectChildTypeException(Throwable cause) {
        // Uses the prefix alone when the cause has no message; otherwise a cause message of
        // "timeout" yields the prefix, a space, then "timeout".
        super(cause.getMessage()!=null?st_msg+" "+cause.getMessage():st_msg, cause);
    }

    public VsphereFolderWithoutCorrectChildTypeException(String reason) {
        // A null reason is concatenated as the text "null".
        super(st_msg +" "+reason);
    }

    public VsphereFolderWithoutCorrectChildTypeException(String reason, Throwable cause) {
        super(st_msg +" "+reason, cause);
    }

}
