/*
 * Turns cast image requests into a URL list for a looping image view and tells the view which
 * virtual position to show. setPlayInfo splits semicolon-separated metadata into URLs, drops empty
 * entries and reverses them for right-to-left layouts. Short lists show only the current URI.
 * Longer lists are replaced only when the metadata string changes, and the view is addressed at
 * index + size * multiple so it can wrap past either end. getNetSpeed pushes the network speed to
 * the view as a KB/s label.
 */
package com.talsarex.fastcast.player.activity.presenter;

import android.content.Context;
import android.text.TextUtils;

import netutil.NetworkUtils2;
import app.log.AppLogger;

import com.talsarex.fastcast.player.activity.base.AbsBasePresenter;
import com.talsarex.fastcast.player.activity.base.IBaseView;
import com.talsarex.fastcast.player.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImageDisplayPresenter extends AbsBasePresenter<ImageDisplayPresenter.IImageDisplayView> {

    private List<String> imageUrlList = new ArrayList<>();
    private String currentURIMetaData;
    private int currentPosition = 0;
    /**
     * Page multiplier for the virtual index. Starting at 1000 keeps indices far from zero, and it
     * moves by one each time the position wraps between last and first.
     */
    private int multiple = 1000;

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void getNetSpeed() {
        String netSpeedStr = NetworkUtils2.getNetSpeed(getView().getContext()) + " KB/s";
        getView().setSpeedText(netSpeedStr);
    }

    /**
     * Metadata that is missing or lists no more than two entries shows only currentURI; longer lists
     * become a wrapping carousel.
     */
    public void setPlayInfo(String currentURI, String currentURIMetaData) {
        // Null metadata is split as an empty string, which leaves an empty list once empty entries
        // are removed.
        List<String> currentURIMetaDataList = new ArrayList<>(Arrays.asList((currentURIMetaData == null ? "" : currentURIMetaData).split(";")));
        //数据处理 去除空字符串
        for (int i = 0; i < currentURIMetaDataList.size(); i++) {
            if (TextUtils.isEmpty((currentURIMetaDataList.get(i)))) {
                currentURIMetaDataList.remove(i);
                // Step back so the element shifted into slot i is checked too.
                i--;
            }
        }
        if (ApplicationUtil.isRTL(getView().getContext())) {
            Collections.reverse(currentURIMetaDataList);
        }

        if (currentURIMetaDataList.size() <= 2) {
            this.currentURIMetaData = currentURIMetaData;
            imageUrlList.clear();
            imageUrlList.add(currentURI);
            getView().notifyDataSetChanged();
        } else {
            // Compares the raw string with the one kept from the last call, so resending the same
            // list leaves the carousel where it is.
            boolean isMetaDataChange = !TextUtils.isEmpty(currentURIMetaData) && !("" + currentURIMetaData).equals(this.currentURIMetaData);
            this.currentURIMetaData = currentURIMetaData;
            //播放的内容是否有改变
            if (!TextUtils.isEmpty(currentURIMetaData) && isMetaDataChange) {
                imageUrlList.clear();
                imageUrlList.addAll(currentURIMetaDataList);
                getView().notifyDataSetChanged();
                // Jumps to the first image of page multiple, e.g. 4 images with multiple 1000
                // gives 4000.
                getView().scrollToPosition(imageUrlList.size() * multiple);
            }
            boolean hasMoreThanOne = false;
            // A URI that is not in the list leaves currentPosition and the view unchanged.
            if (imageUrlList.contains(currentURI)) {
                int position = imageUrlList.indexOf(currentURI);
                // 同时切到first和last
                if (currentPosition == imageUrlList.size() - 1 && position == 0) {
                    multiple++;
                    currentPosition = 0;
                } else if (currentPosition == 0 && position == imageUrlList.size() - 1) {
                    multiple--;
                    currentPosition = imageUrlList.size() - 1;
                } else {
                    hasMoreThanOne = Math.abs(currentPosition - position) > 1;
                    currentPosition = position;
                }

                if (hasMoreThanOne) {// 滑动超过1页，使用scrollToPosition
                    getView().scrollToPosition(position + imageUrlList.size() * multiple);
                } else {
                    getView().slideItemByPosition(position + imageUrlList.size() * multiple);
                }
            }
            AppLogger.log("-------------multiple:" + multiple + ", change: " + isMetaDataChange + ", scrollToPositionMethod: " + hasMoreThanOne);
        }

    }


    public interface IImageDisplayView extends IBaseView {

        Context getContext();

        void notifyDataSetChanged();

        void scrollToPosition(int position);

        void setSpeedText(String text);

        void slideItemByPosition(int position);
    }

}
