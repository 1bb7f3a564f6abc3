// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

/** The UPnP error codes the project's services answer with. */
public enum ErrorCode {

    INVALID_ARGS(402, "Invalid Args"),
    ARGUMENT_VALUE_INVALID(600, "The argument value is invalid");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
