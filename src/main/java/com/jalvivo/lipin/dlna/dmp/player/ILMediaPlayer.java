package com.jalvivo.lipin.dlna.dmp.player;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Playback contract used by the player layer. Info and Error hold the codes that its status and
 * failure reports use.
 */
public interface ILMediaPlayer {

    /**
     * Output goes either to a SurfaceHolder here or directly to a Surface through setSurface.
     */
    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    /**
     * The name marks this as asynchronous, so the source may not be ready when the call returns.
     */
    void setPlaySourceAsync(String source);

    void startPlay();

    void pausePlay();

    void stopPlay();

    void exitPlayer();

    /**
     * The position is in milliseconds, as the parameter name states.
     */
    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void setAudioStreamType(int type);

    /**
     * Info codes run from 1 to 902 and are matched by exact value, not by range.
     */
    interface Info {


        int MEDIA_INFO_UNKNOWN = 1;
        /**
         * The player just pushed the very first video frame for rendering.
         */
        int MEDIA_INFO_VIDEO_RENDERING_START = 3;

        /**
         * Video decoding is lagging behind.
         */
        int MEDIA_INFO_VIDEO_TRACK_LAGGING = 901;

        /**
         * MediaPlayer is temporarily pausing playback internally in order to
         * buffer more data.
         */
        int MEDIA_INFO_BUFFERING_START = 701;

        /**
         * MediaPlayer is resuming playback after filling buffers.
         */
        int MEDIA_INFO_BUFFERING_END = 702;

        /**
         * Buffering is in progress.
         */
        int MEDIA_INFO_BUFFERING_ING = 704;

        /**
         * Bad interleaving means that a media has been improperly interleaved or
         * not interleaved at all, e.g has all the video samples first then all the
         * audio ones. Video is playing but a lot of disk seek may be happening.
         */
        int MEDIA_INFO_BAD_INTERLEAVING = 800;

        /**
         * The media is not seekable (e.g live stream).
         */
        int MEDIA_INFO_NOT_SEEKABLE = 801;

        /**
         * A new set of metadata is available.
         */
        int MEDIA_INFO_METADATA_UPDATE = 802;

        /**
         * Bandwidth in recent past
         */
        int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

        /**
         * Subtitle track was not supported by the media framework.
         */
        int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;

        /**
         * Reading the subtitle track takes too long.
         */
        int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
    }

    /**
     * Error codes are both positive and negative, so match them against these constants rather
     * than by testing the sign.
     */
    interface Error {
        /**
         * Unspecified media player error.
         */
        int MEDIA_ERROR_UNKNOWN = 1;

        /**
         * Media server died.
         * @see android.media.MediaPlayer.OnErrorListener
         */
        int MEDIA_ERROR_SERVER_DIED = 100;

        /**
         * The video is streamed and its container is not valid for progressive
         * playback i.e the video's index (e.g moov atom) is not at the start of the
         * file.
         */
        int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

        /**
         * State Error, player not in the right state for the operation
         */
        int MEDIA_ERROR_STATE = -38;

        /**
         * File or network related operation errors.
         */
        int MEDIA_ERROR_IO = -1004;
        /**
         * Bitstream is not conforming to the related coding standard or file spec.
         */
        int MEDIA_ERROR_MALFORMED = -1007;
        /**
         * Bitstream is conforming to the related coding standard or file spec, but
         * the media framework does not support the feature.
         */
        int MEDIA_ERROR_UNSUPPORTED = -1010;
        /**
         * Some operation takes too long to complete.
         */
        int MEDIA_ERROR_TIMED_OUT = -110;

        /**
         * Disconnection from link.
         */
        int MEDIA_ERROR_NETWORK_LINK = -107;
    }
}
