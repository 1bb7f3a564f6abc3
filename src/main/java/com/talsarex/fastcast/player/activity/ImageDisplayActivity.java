/*
 * Shows a horizontal, smoothly scrolling strip of images whose URL list is held by a presenter;
 * the intent extras "playURI" and "currentURIMetaData" are handed to that presenter on creation
 * and again on every new intent. A main-looper Handler polls the presenter for network speed every
 * two seconds from onCreate until onDestroy clears its queue, and it also shows or hides the
 * loading label when the adapter reports that an image load started or finished. A Glide preloader
 * fetches images ahead of the scroll position. An ExitEvent from the event bus finishes the
 * activity, and the presenter calls back to refresh the list, update the speed text or move to a
 * position.
 */
package com.talsarex.fastcast.player.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.fennolor.fastscreen.tv.R;
import com.talsarex.fastcast.player.activity.adapter.ImageAdapter;
import com.talsarex.fastcast.player.activity.base.AbsBaseActivity;
import com.talsarex.fastcast.player.activity.event.ExitEvent;
import com.talsarex.fastcast.player.activity.presenter.ImageDisplayPresenter;

import common.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageDisplayActivity extends AbsBaseActivity<ImageDisplayPresenter.IImageDisplayView, ImageDisplayPresenter> implements ImageDisplayPresenter.IImageDisplayView {


    private RecyclerView recyclerView;

    private TextView tv_image_loading;

    private TextView tv_loading_rate;

    private ImageAdapter adapter;

    /**
     * Passed to the preloader as the number of items to fetch ahead of the visible position.
     */
    private static final int MAX_CACHE_SIZE = 5;

    /**
     * Message codes for the handler: one drives the repeating speed poll, the other carries a
     * visibility value for the loading label in arg1.
     */
    private static final int CHECK_NETWORK_SPEED = 1;

    private static final int LOADING_STATUS = 2;

    /**
     * Milliseconds between speed polls; each poll re-posts the next one with this delay.
     */
    private static final long CHECK_NETWORK_SPEED_DELAY = 2000;

    @Override
    public int layoutResourceId() {
        return R.layout.layout_image_display;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Starts the polling loop only after initView has set up the views and the presenter data
        // it relies on.
        handler.sendEmptyMessage(CHECK_NETWORK_SPEED);
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes every pending message, which ends the self-reposting speed poll; without it the
        // handler would keep calling the presenter after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getData reads the new extras rather than those of the
        // intent that first started the activity.
        setIntent(intent);
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventExit(ExitEvent event) {
        finish();
    }

    private void getData() {
        String data = getIntent().getStringExtra("playURI");
        String currentURIMetaData = getIntent().getStringExtra("currentURIMetaData");
        this.getPresenter().setPlayInfo(data, currentURIMetaData);
    }

    private void initView() {
        tv_loading_rate = findViewById(R.id.tv_loading_rate);
        recyclerView = this.findViewById(R.id.recycler_image);
        tv_image_loading = findViewById(R.id.tv_image_loading);
        recyclerView.setLayoutManager(new SmoothScrollLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ViewPreloadSizeProvider<String> viewPreloadSizeProvider = new ViewPreloadSizeProvider<>();
        // Full screen width and height are given as the preload size up front, so preload requests
        // are sized to the screen without waiting for a view to be measured.
        viewPreloadSizeProvider.onSizeReady(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        RecyclerViewPreloader<String> preloader = new RecyclerViewPreloader<>(this, new ListPreloader.PreloadModelProvider<String>() {
            @NonNull
            @Override
            public List<String> getPreloadItems(int position) {
                // An empty list returns no items here, which also keeps the modulo below from
                // dividing by zero.
                if (getPresenter().getImageUrlList().size() == 0) {
                    return new ArrayList<>();
                }
                // Positions wrap around the list: with three URLs, position 7 gives index 1, and
                // the one-element sublist yields the URL at index 1.
                int index = position % getPresenter().getImageUrlList().size();
                return getPresenter().getImageUrlList().subList(index, index + 1);
            }

            @Nullable
            @Override
            public RequestBuilder<?> getPreloadRequestBuilder(@NonNull String item) {
                return Glide.with(ImageDisplayActivity.this).load(item);
            }
        }, viewPreloadSizeProvider, MAX_CACHE_SIZE);
        recyclerView.addOnScrollListener(preloader);
        adapter = new ImageAdapter(ImageDisplayActivity.this, getPresenter().getImageUrlList(), new ImageAdapter.OnImageLoadListener() {
            @Override
            public void onStart() {
                // The visibility constant travels in arg1 so the handler can apply it directly to
                // the loading label.
                handler.obtainMessage(LOADING_STATUS, View.VISIBLE, 0).sendToTarget();
            }

            @Override
            public void onResourceReady() {
                handler.obtainMessage(LOADING_STATUS, View.GONE, 0).sendToTarget();
            }
        }, handler);
        recyclerView.setAdapter(adapter);
        getData();
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so whatever the presenter gets
        // from it is not bound to this activity.
        return this.getApplicationContext();
    }

    @Override
    public ImageDisplayPresenter createPresenter() {
        return new ImageDisplayPresenter();
    }

    @Override
    public ImageDisplayPresenter.IImageDisplayView createView() {
        return this;
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main looper, so its view updates are on the UI thread even when messages are
     * posted from other threads.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_NETWORK_SPEED:
                    getPresenter().getNetSpeed();
                    // The poll re-arms itself after each run, making it a fixed two-second loop
                    // until onDestroy removes the pending message.
                    handler.sendEmptyMessageDelayed(CHECK_NETWORK_SPEED, CHECK_NETWORK_SPEED_DELAY);
                    break;
                case LOADING_STATUS:
                    tv_image_loading.setVisibility(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void setSpeedText(final String text) {
        // Posted to the UI thread because the presenter may call this from another thread; a null
        // text is shown as "null" by the format call.
        runOnUiThread(() -> tv_loading_rate.setText(String.format("%s", text)));

    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps straight to the position without animation, unlike slideItemByPosition.
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
            recyclerView.getLayoutManager().scrollToPosition(position);
    }

    @Override
    public void slideItemByPosition(int currIndex) {
        AppLogger.log("slideItemByPosition:" + currIndex);
        if (this.recyclerView != null) {
            // Routed through SmoothScrollLayoutManager, which sets the scroll speed for this
            // animation.
            recyclerView.smoothScrollToPosition(currIndex);
        }
    }


    /**
     * Layout manager whose smooth scrolls use a scroller with a custom per-pixel speed.
     */
    static class SmoothScrollLayoutManager extends LinearLayoutManager {
        public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            // The default smooth scroll is started first, and the custom scroller started below
            // then takes its place.
            super.smoothScrollToPosition(recyclerView, state, position);
            final LinearSmoothScroller mLinearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Returns the time in ms it takes to scroll 1px.
                    return 20f / displayMetrics.densityDpi;
                }
            };
            // The scroller needs its target set before it is started, or it has no position to
            // move toward.
            mLinearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(mLinearSmoothScroller);
        }
    }

}
