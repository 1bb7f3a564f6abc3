/*
 * Media kinds passed with a received play URI, plus a NULL value.
 */
package com.talsarex.fastcast.dlna.action;

public enum  MediaType {
    NULL,
    VIDEO,
    AUDIO,
    IMAGE
}
