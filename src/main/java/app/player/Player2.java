/*
 * Playback contract used by the activity layer: setting or loading a source URI, supplying a
 * texture-surface listener, event and subtitle listeners, transport control, seeking, duration and
 * position as longs, and playback speed.
 */
package app.player;

import android.view.TextureView;

import app.player.holder.PlayerListener;
import app.player.subtitle.CueListener;

public interface Player2 {

    void loadSource(String pUri);

    TextureView.SurfaceTextureListener getSurfaceTextureListener();

    void setEventListener(PlayerListener l);

    void setSubtitleListener(CueListener l);

    void start();

    void stop();

    boolean isPlaying();

    void release();

    void pause();

    void seekTo(long pos);

    long getDuration();

    long getCurrentPosition();

    void setDataSource(String pUri);

    void showNetSpeed();

    void setSpeed(float speed);
}
