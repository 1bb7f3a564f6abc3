package org.fourthline.cling.model.types;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): the UPnP error codes the project's services answer with. */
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
