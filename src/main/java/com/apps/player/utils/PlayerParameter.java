/*
 * Declares shared string keys for name, play URI, URI metadata, media type and the isSelf flag.
 */
package com.apps.player.utils;

public class PlayerParameter {
    public static final String NAME = "name";
    public static final String PLAY_URI = "playURI";
    public static final String CURRENT_URI_METADATA = "currentURIMetaData";
    public static final String MEDIA_TYPE = "mediaType";
    public static final String IS_SELF = "isSelf";
}
