/*
 * Holds string prefixes for video, audio and image item identifiers.
 */
package com.talsarex.fastcast.dlna.support;

public class Constants {

	public static final String VIDEO_PREFIX  = "video-item-";
	public static final String AUDIO_PREFIX  = "audio-item-";
	public static final String IMAGE_PREFIX  = "image-item-";
}
