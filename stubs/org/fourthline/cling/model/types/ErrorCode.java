// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

/** The UPnP error codes the project's services answer with. */
public enum ErrorCode {

    /**
     * Only two of Cling's codes, without descriptions.
     */
    INVALID_ARGS(402),
    ARGUMENT_VALUE_INVALID(600);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
