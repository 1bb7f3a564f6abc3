/*
 * Carries the AVTransport and RenderingControl commands out on the device. setURI records the new
 * media and starts the screen for its type with the extras "type", "name", "playURI" and "source".
 * Play, pause, stop, seek and set-volume go out as one package-local broadcast that names the
 * command in an extra. Mute and the reported volume come straight from the music stream, and the
 * constructor hands mediaListener to the video and audio screen classes.
 */
package com.jalvivo.lipin.dlna.dmr.action;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.fennolor.fastscreen.dlna.dmp.activity.AudioPlayerActivity;
import com.fennolor.fastscreen.dlna.dmp.activity.VideoPlayerActivity;
import com.fennolor.fastscreen.tv.activity.show.DisplayImageActivity;
import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;

import common.log.AppLogger;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

import java.net.URI;

/**
 * The renderer's player on Android: a new URI opens the video, audio or image screen with the
 * extras the screens read, the other commands reach the open screen through the broadcast
 * {@link ActionPlayerBroadcastReceiver#ACTION}, and the video and audio screens report back
 * through this control's MediaListener. Volume and mute are the music stream's.
 */
public class LiMediaPlayerControl extends AbstractMediaPlayerControl {
    private static final String TAG = "LiMediaPlayerControl";

    private final Context context;
    private final AudioManager audioManager;

    public LiMediaPlayerControl(UnsignedIntegerFourBytes instanceId, Context context) {
        super(instanceId);
        this.context = context;
        // Fetched once; the volume and mute calls read the stream directly rather than asking a
        // screen.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        VideoPlayerActivity.setMediaListener(mediaListener);
        AudioPlayerActivity.setMediaListener(mediaListener);
    }

    @Override
    public void setURI(URI uri, String type, String name, String currentURIMetaData, String source) {
        // The media type picks the screen. Any other type, null included, is logged and ignored,
        // and the previous media state stays unchanged.
        Class<?> screen;
        if ("video".equals(type)) {
            screen = VideoPlayerActivity.class;
        } else if ("audio".equals(type)) {
            screen = AudioPlayerActivity.class;
        } else if ("image".equals(type)) {
            screen = DisplayImageActivity.class;
        } else {
            AppLogger.error(TAG, "no screen for media type " + type + ": " + uri);
            return;
        }
        // Recorded before the screen starts, so a query that arrives meanwhile already sees the
        // new URI, stopped at 0.
        setMedia(uri.toString(), currentURIMetaData);
        Intent intent = new Intent(context, screen);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("playURI", uri.toString());
        intent.putExtra("source", source);
        // NEW_TASK is required because the context may not be an activity, for example an
        // application or a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Every command shares one action and carries its name in EXTRA_COMMAND; setPackage keeps the
     * broadcast inside this app's package.
     */
    private void send(String command, Intent intent) {
        intent.setAction(ActionPlayerBroadcastReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ActionPlayerBroadcastReceiver.EXTRA_COMMAND, command);
        context.sendBroadcast(intent);
    }

    @Override
    public void play() {
        send(ActionPlayerBroadcastReceiver.PLAY, new Intent());
    }

    @Override
    public void pause() {
        send(ActionPlayerBroadcastReceiver.PAUSE, new Intent());
    }

    @Override
    public void stop() {
        send(ActionPlayerBroadcastReceiver.STOP, new Intent());
    }

    @Override
    public void seek(int position) {
        // The position travels in milliseconds under the "position" extra.
        send(ActionPlayerBroadcastReceiver.SEEK, new Intent().putExtra("position", position));
    }

    @Override
    public int getVolume() {
        // Scales the stream's own range to 0..100 with rounding: volume 7 of 15 gives 46.67,
        // reported as 47. A stream whose maximum is 0 reports 0.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max > 0 ? Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max) : 0;
    }

    @Override
    public void setVolume(int volume) {
        // Sent to the screen as a fraction under "volume", so 50 becomes 0.5, whereas getVolume
        // reads the music stream.
        send(ActionPlayerBroadcastReceiver.SET_VOLUME, new Intent().putExtra("volume", volume / 100.0));
    }

    @Override
    public boolean getMute() {
        return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setMute(boolean mute) {
        // Mutes or unmutes the music stream itself with no flags, so no volume panel is shown.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }
}
