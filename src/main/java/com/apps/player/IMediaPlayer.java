/*
 * Declares the playback contract that BasePlayerActivity and its lifecycle delegate drive: set a
 * source, surface listener and event callback, prepare, then start once onPrepared reports back,
 * with seek, speed, volume, audio-track and subtitle hooks around that. PlayerFactory hands out a
 * logging proxy of this interface rather than the engine itself.
 */
package com.apps.player;

import android.view.Surface;
import android.view.TextureView;

import com.apps.player.base.support.IMediaPlayerCallBack;
import com.apps.player.callback.OnSubTitleOutCallback;
import com.apps.player.exo.MediaTrackType;

import java.util.List;
import java.util.Map;

public interface IMediaPlayer {

     void setDataSource(String path,String headers);

    void setDataSource(String path);

    boolean isPlaying();

    void setSurface(Surface surface);

    void prepare();

    /**
     * BasePlayerActivity.onNewIntent calls this after stop() to play the URI taken from the new
     * intent.
     */
    void reStart(String path);

    void start();

    void pause();

    void seekTo(long msec);

    void setSpeed(float speed);

    void setVolume(float left, float right);

    void release();

    void stop();

    long getDuration();

    long getCurrentPosition();

    Map<String, List<Object>> getAudioTrack();

    void changeAudioTrack(MediaTrackType type, int index);

    void onTextOutCallback(OnSubTitleOutCallback callback);

    void setMediaPlayerCallBack(IMediaPlayerCallBack mediaPlayerCallBack);

    TextureView.SurfaceTextureListener getSurfaceTextureListener();

    void showNetSpeed();
}
