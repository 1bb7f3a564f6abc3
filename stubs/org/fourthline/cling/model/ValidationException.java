package org.fourthline.cling.model;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a device or service model that does not validate. */
public class ValidationException extends Exception {

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
