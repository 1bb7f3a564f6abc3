/*
 * Lists the playback states a local player can report to the renderer.
 */
package com.talsarex.fastcast.dlna.dmr;

public enum MediaState {
		
	START, PAUSE, STOP, END_OF_MEDIA,
}
