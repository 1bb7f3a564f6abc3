/*
 * Writes debug and error messages to the Android log under one tag.
 */
package app.player.util;

import android.util.Log;

public class PlayerLog {

    public static void logDebug(String msg){
        Log.d( "FastCastPlayer", msg );
    }
	
	public static void logError(String msg){
        Log.e( "FastCastPlayer", msg );
    }
}
