/*
 * Full-screen player activity. A subclass annotated with PlayerSelector gets its player from
 * PlayerFactory, and lifecycle callbacks are forwarded to an ActivityPlayerDelegate. onCreate
 * wires subtitles (for ExoPlayer only), events and the texture surface, sets the playURI source,
 * then inflates the video or audio control layout into the container. onNewIntent swaps that
 * layout when mediaType changes and loads the new URI. The activity is its own PlayerHolder and
 * PlayerListener: it starts playback once prepared and refits the texture view when the video size
 * changes.
 */
package app.player.activity;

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

import app.player.Player2;
import app.player.PlayerLayouts;
import app.player.PlayerViewIds;
import app.player.exo.TrackType;
import app.player.factory.PlayerFactory;
import app.player.holder.PlayerHolder;
import app.player.holder.PlayerListener;
import app.player.type.PlayerSelector;
import app.player.type.PlayerType;
import app.player.util.LayoutUtils;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

public abstract class BasePlayerActivity<M extends Player2> extends Activity implements PlayerHolder<M>, PlayerListener {

    private M player;
    private TextureView textureview;
    private FrameLayout container;
    private SubtitleView txt_subtitle;
    private PlayerDelegate<M> delegate;
    /**
     * Holds the video value until onCreate reads the mediaType extra.
     */
    private int mediaType = TrackType.VIDEO.getValue();//视频类型（音频 视频）

    /**
     * Rebuilds the container's children from the layout for the current mediaType. It needs
     * container to be set, which onCreate does before the first call.
     */
    private void changeUI() {

        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
        final LayoutInflater layoutInflater =
                LayoutInflater.from(this);
        View v = layoutInflater.inflate((mediaType == TrackType.VIDEO.getValue() ?
                layoutResourceId() : layoutAudioResourceId()), null);
        if (v != null) {
            container.addView(v);
        }
        container.invalidate();
        container.requestLayout();
    }

    protected boolean isAudio() {
        return mediaType == TrackType.AUDIO.getValue();
    }

    /**
     * Created lazily with this activity as the holder, so the delegate reads the player set here.
     */
    private PlayerDelegate<M> getActivityDelegate() {
        if (delegate == null) {
            delegate = new ActivityPlayerDelegate<M>(this);
        }
        return delegate;
    }


    /**
     * Once container is set, lookups search only its subtree; before that they search the whole
     * window. onCreate relies on this order: the texture and subtitle views are found before
     * container is assigned.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        if (container != null) {
            return container.findViewById(id);
        }
        return super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSPARENT); // 背景透明
        // 界面无操作保持常亮状态
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //======创建播放器实例=================
        PlayerSelector playerSelector = getClass().getAnnotation(PlayerSelector.class);
        if (playerSelector != null) {
            // Unchecked cast; the player is stored through setPlayer so the holder returns it.
            player = (M) PlayerFactory.create(this,  playerSelector.type());
            setPlayer(player);
        }
        // Without the annotation, player stays null and the delegate asks its cached holder to
        // create one.
        getActivityDelegate().initPlayer(savedInstanceState, player);
        setContentView(PlayerLayouts.base_video_player_activity);
        textureview = findViewById(PlayerViewIds.textureview);
        txt_subtitle = findViewById(PlayerViewIds.txt_subtitle);
        // Subtitles are shown only for EXO_PLAYER; any other type, or no annotation, hides the
        // view.
        if (playerSelector==null || playerSelector.type() != PlayerType.EXO_PLAYER) {
            txt_subtitle.setVisibility(View.GONE);
        } else {
            txt_subtitle.setVisibility(View.VISIBLE);
            txt_subtitle.setStyle(new CaptionStyleCompat
                    (
                            Color.WHITE,    //输入文本颜色
                            Color.TRANSPARENT,//输入背景颜色
                            Color.TRANSPARENT,//输入窗口颜色
                            CaptionStyleCompat.EDGE_TYPE_NONE,//输入边沿颜色类型
                            Color.WHITE,//边沿颜色
                            null));//输入文本字体类型。
            // Each cue callback pushes the cues straight into the SubtitleView.
            getPlayer().setSubtitleListener(cues -> txt_subtitle.setCues(cues));

        }
        // getPlayer() is used unguarded here, so a player must exist by this point.
        getPlayer().setDataSource(getIntent().getStringExtra("playURI"));
        getPlayer().setEventListener(this);
        textureview.setSurfaceTextureListener(getPlayer().getSurfaceTextureListener());
        container = findViewById(PlayerViewIds.container);
        // A missing extra falls back to the video value, which selects layoutResourceId().
        mediaType = getIntent().getIntExtra("mediaType", TrackType.VIDEO.getValue());
        changeUI();
    }

    @Override
    public M getPlayer() {
        return player;
    }


    @Override
    public void setPlayer(M player) {
        this.player = player;
    }



    /**
     * Layout inflated into the container for video media.
     */
    public abstract int layoutResourceId();

    /**
     * Layout inflated into the container for audio media.
     */
    protected abstract int layoutAudioResourceId();

    /**
     * Called after onNewIntent swaps the layout, so the subclass can look up its controls in the
     * new views.
     */
    protected abstract void reFindPlayControlView();


    @Override
    protected void onStart() {
        super.onStart();
        getActivityDelegate().onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getActivityDelegate().onNewIntent(intent);
        // Must come before the reads below so getIntent() returns the new intent.
        setIntent(intent);
        int newMediaType = getIntent().getIntExtra("mediaType", TrackType.VIDEO.getValue());
        // The layout is rebuilt only on a change, for example from the default video value to an
        // audio extra.
        if (newMediaType!=mediaType){
            mediaType=newMediaType;
            changeUI();
            reFindPlayControlView();
        }
        // The current playback is stopped before the new URI is loaded.
        if (getPlayer()!=null) {
            getPlayer().stop();
        }
        getPlayer().loadSource(getIntent().getStringExtra("playURI"));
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
        // The delegate releases the player before the activity's own teardown.
        getActivityDelegate().onDestroy();
        super.onDestroy();
    }


    /**
     * Playback starts as soon as the player reports it is prepared.
     */
    @Override
    public void onPrepared() {
        if (getPlayer() != null) {
            getPlayer().start();
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // Resizes the texture view to fit the reported video dimensions.
        LayoutUtils.fitVideoView(getApplicationContext(),textureview, videoWidth, videoHeight);
    }

    @Override
    public M createPlayer() {
        // Returns null, so without the annotation no player is built here unless a subclass
        // overrides this.
        return null;
    }

    @Override
    public abstract boolean showNetSpeed();

    @Override
    public void onPreparedTrackReport(String report) {
    }
}
