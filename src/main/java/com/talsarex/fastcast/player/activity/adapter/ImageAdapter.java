/*
 * RecyclerView adapter that shows Glide-loaded images from a URL list. With several URLs it
 * reports Integer.MAX_VALUE items and wraps each position onto the list, so scrolling never runs
 * out. With a single URL, each bind slides the current picture off to the right and then loads and
 * animates the image back in. A URL that fails is remembered in reloadImageUrlList, and its next
 * load gets a random query suffix so Glide fetches it again; a successful load removes it. The
 * listener's onStart is posted after a 500 ms delay and is skipped if a load has already succeeded
 * by then.
 */
package com.talsarex.fastcast.player.activity.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talsarex.fastcast.player.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 图片设置适配器
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewItem> {

    private List<String> imageUrlList;
    private Context context;
    private Rect screenRect;

    private Handler handler;
    private OnImageLoadListener onImageLoadListener;

    /**
     * Holds base URLs with no query suffix, as stored by addNeedReloadImageUrl.
     */
    private List<String> reloadImageUrlList = new ArrayList<>();

    /**
     * Shared by all binds, so a success for any image cancels the pending onStart of every earlier
     * bind.
     */
    private boolean showLoadingView = false;

    public ImageAdapter(Context context, List<String> imageUrlList, OnImageLoadListener onImageLoadListener, Handler handler){

        this.context = context;
        this.imageUrlList = imageUrlList;
        this.screenRect = ApplicationUtil.getScreenRectSize(context);
        this.onImageLoadListener = onImageLoadListener;
        this.handler = handler;
    }

    /**
     * 更新图片到view中.
     *
     * @param viewItem
     * @param position
     */
    private void updateImage(ViewItem viewItem, int position) {
        if (null != onImageLoadListener) {
            showLoadingView = true;
            // Delays the loading callback so fast loads never show a loading state.
            this.handler.postDelayed(() -> {
                if (showLoadingView) {
                    onImageLoadListener.onStart();
                }
            }, 500);
        }
        RequestOptions options = new RequestOptions().placeholder(com.fennolor.fastscreen.tv.R.drawable.default_image_loading).error(com.fennolor.fastscreen.tv.R.drawable.default_image_failure).diskCacheStrategy(DiskCacheStrategy.ALL);
        // The modulo maps endless positions onto the list; with 3 URLs, position 7 shows index 1.
        String imageUrl = imageUrlList.get(position % imageUrlList.size());
        if (null != reloadImageUrlList && reloadImageUrlList.size() > 0 && reloadImageUrlList.contains(imageUrl)) {
            // The changed URL gives Glide a different cache key, so the failed image is requested
            // afresh; nextInt(1000) yields 0 to 999.
            imageUrl = imageUrl + "?random=" + new Random().nextInt(1000);
        }
        Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.d("ImageAdapter", "onLoadFailed: " + model + ", isFirstResource:" + isFirstResource);
                // model is the URL actually requested, possibly with the random suffix, which
                // addNeedReloadImageUrl strips.
                addNeedReloadImageUrl((String) model);
                // Brings back a view the single-image slide-out left off screen, so the error
                // image shows.
                viewItem.imageView.setTranslationX(0);
                // Returning false lets Glide go on and set the error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.d("ImageAdapter", "onResourceReady: " + model + ", isFirstResource:" + isFirstResource);
                if (null != onImageLoadListener) {
                    showLoadingView = false;
                    onImageLoadListener.onResourceReady();
                }
                removeReloadImageUrl((String) model);
                if (imageUrlList.size() == 1) {
                    viewItem.imageView.setAlpha(0f);
                    // Starts half a screen width to the left; with right = 1920 the image begins
                    // at -960.
                    viewItem.imageView.setTranslationX(-screenRect.right / 2.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator alphaAnimator =ObjectAnimator.ofFloat(viewItem.imageView, "alpha", 0f, 1f);
                    alphaAnimator.setDuration(500);
                    // AnimatorSet.setDuration(1500) overrides the alpha's 500 ms, so both run 1500
                    // ms; the keyframes -960, 0, 0 reach 0 at the midpoint and then hold.
                    ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(viewItem.imageView, "translationX", -screenRect.right / 2.0f, 0, 0);
                    animatorSet.play(alphaAnimator).with(translationXAnimator);
                    animatorSet.setDuration(1500);
                    animatorSet.start();
                } else {
                    // Clears any alpha or offset left on a recycled view by an earlier animation.
                    viewItem.imageView.setAlpha(1f);
                    viewItem.imageView.setTranslationX(0);
                }
                return false;
            }
        }).apply(options).into(viewItem.imageView);
    }

    /**
     * 添加需要重新加载的图片列表.
     * @param imageUrl
     */
    public void addNeedReloadImageUrl(String imageUrl) {
        // Cuts at the first '?', so "a.jpg?random=42" is stored as "a.jpg" and duplicates are not
        // added.
        if (imageUrl.contains("random")) {
            String []imageUrlArr = imageUrl.split("\\?");
            if (null != imageUrlArr && imageUrlArr.length > 0 && !reloadImageUrlList.contains(imageUrlArr[0])) {
                reloadImageUrlList.add(imageUrlArr[0]);
            }
        } else {
            if (!reloadImageUrlList.contains(imageUrl)) {
                reloadImageUrlList.add(imageUrl);
            }
        }
    }

    public interface OnImageLoadListener {

        void onStart();

        void onResourceReady();
    }

    @Override
    public int getItemCount() {

        if (null != imageUrlList && imageUrlList.size() == 1) {
            return imageUrlList.size();
        }
        // A null list or one with more than one entry gives an effectively endless count.
        return Integer.MAX_VALUE;
    }

    /**
     * 移除需要重新加载的图片列表.
     * @param imageUrl
     */
    public void removeReloadImageUrl(String imageUrl) {
        // Strips the suffix the same way as addNeedReloadImageUrl, so the stored base URL is found
        // and removed.
        if (imageUrl.contains("random")) {
            String []imageUrlArr = imageUrl.split("\\?");
            if (null != imageUrlArr && imageUrlArr.length > 0 && reloadImageUrlList.contains(imageUrlArr[0])) {
                reloadImageUrlList.remove(imageUrlArr[0]);
            }
        } else {
            if (reloadImageUrlList.contains(imageUrl)) {
                reloadImageUrlList.remove(imageUrl);
            }
        }
    }

    @Override
    public ImageAdapter.ViewItem onCreateViewHolder(ViewGroup parent, int viewType) {

        ImageView imageView = new ImageView(context);
        // MATCH_PARENT makes every page fill the RecyclerView.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewItem(imageView);
    }

    @Override
    public void onBindViewHolder(ViewItem viewItem, int position) {

        int totalCount = getItemCount();
        if (totalCount == 1) {

            // Without a screen size the single-image animations can't be computed, so the bind
            // leaves the view unchanged.
            if (null == screenRect) {
                return;
            }
            // Slides the old image out to the screen's right edge; the new load starts only when
            // this ends.
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(viewItem.imageView, "translationX", 0, screenRect.right * 1.0f);
            translationAnimator.setDuration(300);
            translationAnimator.start();

            translationAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The image is fetched only after the slide-out, so the old picture is never
                    // replaced mid-slide.
                    updateImage(viewItem,position);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

        } else if (totalCount == Integer.MAX_VALUE) {

            updateImage(viewItem, position);
        }
    }

    class ViewItem extends RecyclerView.ViewHolder {
        ImageView imageView;
        public ViewItem(ImageView imageView) {

            super(imageView);
            this.imageView = imageView;
        }
    }
}
