/*
 * Holds the server's code and message, which are filled only from outside the class.
 */
package com.apps.airplay.response;

/**
 * The cast-event server's answer.
 */
public class BaseResponse {
    private int code;
    private String msg;

    @Override
    public String toString() {
        // The simple name is that of the runtime class; an object with nothing set prints
        // BaseResponse{code=0, msg=null}.
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + "}";
    }
}
