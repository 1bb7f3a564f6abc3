/*
 * Hosts a full-screen player screen. onCreate picks the engine from the subclass's PlayerType
 * annotation, wires source, callback, surface listener and subtitles, then inflates the video or
 * audio control layout into the container. Lifecycle events go to an ActivityDelegateImp that
 * pauses, stops, re-prepares and releases the player, and onPrepared starts playback. The activity
 * is itself the CallBack that stores the player, so the delegate and the activity share one player
 * field. onNewIntent swaps layouts when the media type changes and restarts with the new URI.
 */
package com.apps.player.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.apps.player.IMediaPlayer;
import com.apps.player.R;
import com.apps.player.base.annotation.EnumPlayer;
import com.apps.player.base.annotation.PlayerType;
import com.apps.player.base.factory.PlayerFactory;
import com.apps.player.base.support.CallBack;
import com.apps.player.base.support.IMediaPlayerCallBack;
import com.apps.player.exo.PlayerMediaType;
import com.apps.player.utils.ScreenUtils;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * @Title BasePlayerActivity
 * @Description 播放器基类Activity
 */

public abstract class BasePlayerActivity<M extends IMediaPlayer> extends Activity implements IMediaPlayerCallBack, CallBack<M> {

    //播放视图
    private TextureView textureview;

    //顶层视图
    private FrameLayout container;

    //由Acitivty生命周期驱动的接口实现类
    private ActivityDelegate<M> delegate;

    /**
     * Shared with the delegate through getPlayer and setPlayer; with no PlayerType annotation it
     * stays null unless createPlayer returns one.
     */
    private M player;

    /**
     * Defaults to video until onCreate reads the intent extra; changeUI and isAudio both depend on
     * it.
     */
    private int mediaType = PlayerMediaType.VIDEO.getMediaType();

    private SubtitleView txt_subtitle;//字幕

    @Override
    public <T extends View> T findViewById(int id) {
        //在顶层视图查找控件
        if (container != null) {
            // Once the container is found, lookups search only its subtree; before that, the whole
            // window is searched.
            return container.findViewById(id);
        }
        return super.findViewById(id);
    }

    /**
     * 获取播放器实例
     * @return
     */
    @Override
    public M getPlayer() {
        return player;
    }

    /**
     * 是否为纯音频
     * @return
     */
    protected boolean isAudio() {
        return mediaType == PlayerMediaType.AUDIO.getMediaType();
    }

    /**
     * 获取Activity 生命周期驱动者
     * @return
     */
    private ActivityDelegate<M> getActivityDelegate() {
        if (delegate != null) {
            return delegate;
        }
        // Created lazily on first use, with this activity acting as the CallBack that owns the
        // player.
        delegate = new ActivityDelegateImp<>(this);
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //请求无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除标题栏和电池栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //通过注解区分播放器类型
        PlayerType annotation = this.getClass().getAnnotation(PlayerType.class);
        if (annotation != null) {
            //通过工厂获取Player实例
            player = (M) PlayerFactory.createPlayer(this, annotation.type());
            setPlayer(player);
        }

        //生命周期 onCreate 分发
        getActivityDelegate().onCreate(savedInstanceState, player);

        setContentView(R.layout.base_video_player_activity);

        textureview = findViewById(R.id.textureview);
        txt_subtitle = findViewById(R.id.txt_subtitle);
        // Only the ExoPlayer engine feeds cues: white text, transparent background and window, no
        // edge, pushed to the subtitle view on each callback.
        if (annotation != null && annotation.type() == EnumPlayer.EXO_PLAYER) {
            txt_subtitle.setVisibility(View.VISIBLE);
            txt_subtitle.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null));
            getPlayer().onTextOutCallback(subtitles -> txt_subtitle.setCues(subtitles));
        } else {
            txt_subtitle.setVisibility(View.GONE);
        }

        // The URI comes from the "playURI" extra; the callback and surface listener are attached
        // before any surface or preparation events can arrive.
        getPlayer().setDataSource(getIntent().getStringExtra("playURI"));
        getPlayer().setMediaPlayerCallBack(this);
        textureview.setSurfaceTextureListener(getPlayer().getSurfaceTextureListener());
        // Looked up last, so the earlier findViewById calls searched the window; from here on they
        // search inside the container.
        container = findViewById(R.id.container);
        // Must be read before changeUI, which chooses the layout by it; a missing extra means
        // video.
        mediaType = getIntent().getIntExtra("mediaType", PlayerMediaType.VIDEO.getMediaType());
        //Android 中的视图切换
        changeUI();
    }

    private void changeUI() {
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Any type other than video inflates layoutAudioResourceId, which is 0 unless overridden,
        // so audio screens need that override for inflate to succeed.
        View resource = LayoutInflater.from(this).inflate(this.mediaType == PlayerMediaType.VIDEO.getMediaType() ? this.layoutResourceId() : this.layoutAudioResourceId(), null);
        //下面是上层View 的再生产
        if (resource != null) {
            // The base layout must contain R.id.container; the null check above only guards the
            // clearing step.
            container.addView(resource);
        }
        container.invalidate();
        container.requestLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getActivityDelegate().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActivityDelegate().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getActivityDelegate().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getActivityDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        getActivityDelegate().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPrepared() {
        // Runs after both the first prepare and the re-prepare the delegate issues in onStart, so
        // playback resumes either way.
        if (getPlayer() != null) {
            getPlayer().start();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Resizes the texture view to the reported video dimensions.
        ScreenUtils.changeVideoSizeforTextureView(this.getApplicationContext(), this.textureview, width, height);
    }

    @Override
    public boolean showNetSpeed() {
        // Returns true for every call; subclasses override to change it.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getActivityDelegate().onNewIntent(intent);
        // Replaces the stored intent so the getIntent reads below see the new extras.
        setIntent(intent);
        boolean changed = false;
        // Example: current type video, new extra audio, so changed is true, mediaType updates, the
        // layout is reinflated and controls are looked up again.
        int mediaTypeIntent = getIntent().getIntExtra("mediaType", PlayerMediaType.VIDEO.getMediaType());
        if (mediaTypeIntent == mediaType) {
            changed = false;
        } else {
            changed = true;
            mediaType = mediaTypeIntent;
        }
        if (changed) {
            changeUI();
            reFindPlayControlView();
        }
        if (getPlayer() != null) {
            getPlayer().stop();
        }
        // Stops the current stream, then plays the URI from the new intent on the same player.
        getPlayer().reStart(getIntent().getStringExtra("playURI"));
    }

    /**
     * Empty hook for subclasses to re-bind their controls after changeUI replaced the layout.
     */
    protected void reFindPlayControlView() {

    }

    @Override
    public M createPlayer() {
        // Returns null, so a subclass without a PlayerType annotation must override this or
        // ProxyCallBack throws.
        return null;
    }

    @Override
    public void setPlayer(M player) {
        this.player = player;
    }

    public abstract int layoutResourceId();

    protected int layoutAudioResourceId() {
        // 0 names no layout; see changeUI.
        return 0;
    }

    @Override
    public void onPreparedTrackReport(String trackIds) {

    }
}
