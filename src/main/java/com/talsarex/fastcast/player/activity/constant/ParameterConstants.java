/*
 * Shared keys and values for control broadcasts and player launches. CONTROL_ACTION is the
 * broadcast action and EXECUTE_ACTION_MSG carries PLAY, PAUSE, STOP or SEEK. The keys from
 * CURRENT_URI_METADATA down name extras of the intent that opens a player.
 */
package com.talsarex.fastcast.player.activity.constant;

public class ParameterConstants {

    public static final String EXECUTE_ACTION_MSG = "executeActionMsg";
    public static final String PLAY = "com.dlna.play.control.action.play";
    public static final String PAUSE = "com.dlna.play.control.action.pause";
    public static final String STOP = "com.dlna.play.control.action.stop";
    public static final String CONTROL_ACTION = "com.dlna.play.control.action";
    public static final String SEEK = "com.dlna.play.control.action.seek";
    /**
     * Seek target in milliseconds, since ReceiveMessageEvent.seek multiplies its seconds by 1000.
     */
    public static final String SEEK_POSITION = "com.dlna.play.control.action.seek.position";
    public static final String CURRENT_URI_METADATA = "currentURIMetaData";
    public static final String NAME = "name";
    public static final String PLAY_URI = "playURI";
    public static final String IS_SELF = "isSelf";

}
