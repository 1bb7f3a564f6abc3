/*
 * Handles the SetAVTransportURI action of a media renderer. It checks the incoming URI, sorts it
 * into audio, video or image by markers in the URI or its DIDL metadata, records a source label,
 * and closes whichever player screens do not match the new type before passing the parsed URI on.
 * Some markers are commands rather than media: they post an image-quality event or close screens,
 * then return without playing anything. Branch order matters, because the first matching marker
 * wins. The exit helpers check a static getInstance() for null first, so calling them when no
 * screen is open does nothing.
 */
package com.jalvivo.lipin.dlna.dmr.support.avtransport;

import android.annotation.SuppressLint;

import bean.ImageQualityEvent;
import common.log.AppLogger;
import netutil.XmlTextDecoder;

import com.jalvivo.lipin.dlna.dmr.action.AbstractMediaPlayerControl;
import com.fennolor.fastscreen.dlna.dmp.activity.AudioPlayerActivity;
import com.fennolor.fastscreen.dlna.dmp.activity.PlayerActivity;
import com.fennolor.fastscreen.dlna.dmp.activity.VideoPlayerActivity;
import com.fennolor.fastscreen.tv.activity.show.DisplayImageActivity;

import java.net.URI;

import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.AVTransportException;
import org.greenrobot.eventbus.EventBus;

/**
 * SetAVTransportURI服务动作
 */
public class LiAVTransportService extends AbstractLiAVTransportService {

	private static final String TAG = "LiAVTransportService";

	/**
	 * A title that branches treat as absent; it is compared after lowercasing, so "Unknown" or
	 * "UNKNOWN" also clears the title.
	 */
	private static final String UNKNOWN = "unknown";

	public LiAVTransportService(AbstractMediaPlayerControl playControl) {
		// Stores the control in the inherited playerControl field; nothing in this class reads it.
		this.playerControl = playControl;
	}

	/**
	 * 退出音乐播放
	 */
	protected void exitAudioActivity() {
		if (AudioPlayerActivity.getInstance() != null) {
			AudioPlayerActivity.getInstance().exit();
			AppLogger.info(TAG, "---退出音乐播放---");
		}
	}

	/**
	 * 退出图片投放
	 */
	protected void exitImageActivity() {
		if (DisplayImageActivity.getInstance() != null) {
			DisplayImageActivity.getInstance().exit();
			AppLogger.info(TAG, "---退出投图---");
		}
	}

	/**
	 * 退出视频播放
	 */
	protected void exitVideoActivity() {
		if (VideoPlayerActivity.getInstance() != null) {
			VideoPlayerActivity.getInstance().exit();
			AppLogger.info(TAG, "---退出视频播放---");
		}
        // Two video screens can be open and both are closed; PlayerActivity is closed with
        // exitPlayer rather than exit.
        if (PlayerActivity.getInstance() != null) {
            PlayerActivity.getInstance().exitPlayer();
            AppLogger.info(TAG, "---退出视频播放---");
        }
	}

	/**
	 * 设置AVTransport围URI
	 */
	@SuppressLint("DefaultLocale")
    @Override
	public synchronized void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) throws AVTransportException {
		AppLogger.debug(TAG, " InstanceID = " + instanceId);
		AppLogger.debug(TAG, " CurrentURI = " + currentURI);
		// Only null is rejected here; a malformed string passes this check and is caught later,
		// when it is parsed into a URI.
		if (currentURI == null) {
			throw new AVTransportException(ErrorCode.INVALID_ARGS, "CurrentURI can not be null or malformed");
		}
		// a cast without DIDL metadata sends none
		if (currentURIMetaData == null) {
			currentURIMetaData = "";
		}
		
		// 将参数赋值给全局变量
		this.instanceId = instanceId;
		this.currentURI = currentURI;
		this.currentURIMetaData = currentURIMetaData;
		
		/**本地播放**/
		if (currentURI.contains("audio-item-")) {
			type = "audio";
			source = "本地";
			
			/**退出视频、图片播放界面**/
			exitVideoActivity();
			exitImageActivity();
			
			AppLogger.info(TAG, "---播放音频---");
		} else if (currentURI.contains("video-item-")) {
			type = "video";
			source = "本地";
			
			/**退出音乐、图片播放界面**/
			exitAudioActivity();
			exitImageActivity();
			
			AppLogger.info(TAG, "---播放视频---");
		} else if (currentURI.contains("image-item-")) {
			type = "image";
			source = "本地";
			
			/**退出音乐、视频播放界面**/
			exitAudioActivity();
			exitVideoActivity();
			
			AppLogger.info(TAG, "---投图---");
		} else if (currentURI.contains("high_image")) {
			AppLogger.info(TAG, "---高清投图---");
			
			/**通知界面投图质量**/
            EventBus.getDefault().post(new ImageQualityEvent(3));
			return;
		} else if (currentURI.contains("lite_image")) {
			AppLogger.info(TAG, "---流畅投图---");
			
			/**通知界面投图质量**/
            EventBus.getDefault().post(new ImageQualityEvent(2));
			return;
		} else if (currentURI.contains("exit_image")) {
			AppLogger.info(TAG, "---退出投图---");

			/**退出图片投放**/
			exitImageActivity();
			return;
		} else if (currentURI.contains("exit_all")) {
			/**退出图片投放**/
			exitImageActivity();
			
			/**退出音频播放**/
			exitAudioActivity();
			
			/**退出视频播放**/
			exitVideoActivity();
			return;
		}
		
		/**腾讯视频点播**/
		else if ((currentURIMetaData.contains("TencentVideo") || currentURIMetaData.contains("tc.qq.com"))
                && currentURIMetaData.contains("object.item.videoItem")) {
			type = "video";
			currentURIMetaData = "";
			source = "腾讯视频";
			
			/**退出图片、音频播放界面**/
			exitImageActivity();
			exitAudioActivity();
		}
		
		else if (currentURIMetaData.contains("youku.com") && currentURIMetaData.contains("object.item.videoItem")) {
			type = "video";
			// Only this branch unescapes &amp; in the URI, so the parsed URI gets real query
			// separators while the stored field keeps the escaped form.
			currentURI = currentURI.replaceAll("&amp;", "&");
			// Title extraction skips the 10 characters of "<dc:title>". For
			// "<dc:title>Song</dc:title>", start is 0+10=10 and end is 14, which gives "Song". If
			// either tag is missing, indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException, not an AVTransportException.
			int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
			int titleEnd = currentURIMetaData.indexOf("</dc:title>");
			currentURIMetaData = currentURIMetaData.substring(titleStart, titleEnd);
			if (UNKNOWN.equals(currentURIMetaData.toLowerCase())) {
				currentURIMetaData = "";
			}
			source = "优酷视频";
			
			/**退出图片、音频播放界面**/
			exitImageActivity();
			exitAudioActivity();
		}
        /**搜狐视频点播**/
        else if(currentURIMetaData.contains("SohuVideo") && currentURIMetaData.contains("object.item.videoItem")){
            type = "video";
            int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
            int titleEnd = currentURIMetaData.indexOf("</dc:title>");
            currentURIMetaData = currentURIMetaData.substring(titleStart, titleEnd);
            if (UNKNOWN.equals(currentURIMetaData.toLowerCase())) {
                currentURIMetaData = "";
            }
            source = "搜狐视频";

            /**退出图片、音频播放界面**/
            exitImageActivity();
            exitAudioActivity();
        }
        /**爱奇艺点播**/
        else if(currentURI.contains("iqiyi") && currentURIMetaData.contains("object.item.videoItem")){
            type = "video";
            int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
            int titleEnd = currentURIMetaData.indexOf("</dc:title>");
            currentURIMetaData = currentURIMetaData.substring(titleStart, titleEnd);
            if (UNKNOWN.equals(currentURIMetaData.toLowerCase())) {
                currentURIMetaData = "";
            }
            source = "爱奇艺";

            /**退出图片、音频播放界面**/
            exitImageActivity();
            exitAudioActivity();
        }
		/**暴风影音**/
		else if(currentURIMetaData.contains("http://www.sec.co.kr/") && currentURIMetaData.contains("object.item.videoItem")){
			type = "video";
			int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
			int titleEnd = currentURIMetaData.indexOf("</dc:title>");
			currentURIMetaData = currentURIMetaData.substring(titleStart, titleEnd);
			if (UNKNOWN.equals(currentURIMetaData.toLowerCase())) {
				currentURIMetaData = "";
			}
			source = "暴风影音";

			/**退出图片、音频播放界面**/
			exitImageActivity();
			exitAudioActivity();
		}
		/**乐视点播**/
		else if(currentURI.contains("letv-uts")){
			type = "video";
			currentURIMetaData = "";
			source = "乐视视频";

			/**退出图片、音频播放界面**/
			exitImageActivity();
			exitAudioActivity();
		}
		/**聚力PPTV**/
		else if(currentURI.contains("type=dlnapptv")){
			type = "video";
			currentURIMetaData = "";
			source = "聚力PPTV";

			/**退出图片、音频播放界面**/
			exitImageActivity();
			exitAudioActivity();
		}
		/**QQ音乐**/
		else if ((currentURIMetaData.contains("qplay") || currentURIMetaData.contains("http://y.qq.com/qplay/2.0/"))
				&& currentURIMetaData.contains("object.item.audioItem")) {
			type = "audio";
			int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
			int titleEnd = currentURIMetaData.indexOf("</dc:title>");
			// Unlike the video branches, audio titles are not compared with UNKNOWN, so an
			// "unknown" title is kept.
			currentURIMetaData = currentURIMetaData.substring(titleStart, titleEnd);
			source = "QQ音乐";
			
			/**退出视频、图片播放界面**/
			exitVideoActivity();
			exitImageActivity();
		}
		/**酷狗音乐**/
		else if (currentURIMetaData.contains("http://www.kugou.com/") && currentURIMetaData.contains("object.item.audioItem")) {
			type = "audio";
			// This branch uses its own fixed offsets, +19 and -3, instead of the tag length; the
			// start must not fall after the end, or substring throws.
			int titleStart = currentURIMetaData.indexOf("<dc:title>") + 19;
			int titleEnd = currentURIMetaData.indexOf("</dc:title>") - 3;
			currentURIMetaData = currentURIMetaData.substring(titleStart, titleEnd);
			source = "酷狗音乐";
			
			/**退出视频、图片播放界面**/
			exitVideoActivity();
			exitImageActivity();
		}
		/**咪咕音乐**/
		else if ((currentURI.contains("http://freetyst.mll.migu.cn/") || currentURI.contains("http://a.mll.migu.cn/") || currentURIMetaData.contains("CMCC"))
				&& currentURIMetaData.contains("object.item.audioItem")) {
			type = "audio";
			int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
			int titleEnd = currentURIMetaData.indexOf("</dc:title>");
			currentURIMetaData = currentURIMetaData.substring(titleStart, titleEnd);
			source = "咪咕音乐";
			
			/**退出视频、图片播放界面**/
			exitVideoActivity();
			exitImageActivity();
		}
		/**网易云音乐**/
		else if (currentURIMetaData.contains("http://music.163.com/dlna/") && currentURIMetaData.contains("object.item.audioItem")) {
			type = "audio";
			int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
			int titleEnd = currentURIMetaData.indexOf("</dc:title>");
			// The extracted title is passed through XmlTextDecoder here and in the fallback,
			// unlike in the provider branches above.
			currentURIMetaData = XmlTextDecoder.decode(currentURIMetaData.substring(titleStart, titleEnd));
			source = "网易云音乐";
			
			/**退出视频、图片播放界面**/
			exitVideoActivity();
			exitImageActivity();
		}
		/**默认网易云音乐**/
		else {
			// The three checks below are separate ifs, not else-if. After one matches,
			// currentURIMetaData holds only the title, so the later checks test the title text and
			// normally fail. If none matches, type and source keep their values from the previous
			// call.
			if (currentURIMetaData.contains("object.item.audioItem")) {
				type = "audio";
				int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
				int titleEnd = currentURIMetaData.indexOf("</dc:title>");
				currentURIMetaData = XmlTextDecoder.decode(currentURIMetaData.substring(titleStart, titleEnd));
				source = "网易云音乐";
				
				/**退出视频、图片播放界面**/
				exitVideoActivity();
				exitImageActivity();
			}
			if (currentURIMetaData.contains("object.item.videoItem")) {
				type = "video";
				int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
				int titleEnd = currentURIMetaData.indexOf("</dc:title>");
				currentURIMetaData = XmlTextDecoder.decode(currentURIMetaData.substring(titleStart, titleEnd));
				source = "网易云音乐";
				
				/**退出图片、音频播放界面**/
				exitImageActivity();
				exitAudioActivity();
			}
			if (currentURIMetaData.contains("object.item.imageItem")) {
				// The image case sets no source, so the label left from the previous call is
				// reported.
				type = "image";
				int titleStart = currentURIMetaData.indexOf("<dc:title>") + 10;
				int titleEnd = currentURIMetaData.indexOf("</dc:title>");
				currentURIMetaData = XmlTextDecoder.decode(currentURIMetaData.substring(titleStart, titleEnd));

				/**退出音乐、视频播放界面**/
				exitAudioActivity();
				exitVideoActivity();
			}
		}
		final String metaData = currentURIMetaData;
		// Any parse error, such as a URI containing an unescaped space, becomes INVALID_ARGS. The
		// error is raised here, after the branches above may already have closed screens.
		try {
			uri = new URI(currentURI);
		} catch (Exception ex) {
			throw new AVTransportException(ErrorCode.INVALID_ARGS, "CurrentURI can not be null or malformed");
		}
		AppLogger.info(TAG, "---type---=" + type);
		AppLogger.debug(TAG, source);
		
		try {
			// The 400 ms pause runs while this synchronized method holds its lock, so a concurrent
			// call waits as well. An interrupt is printed and swallowed, which leaves the
			// interrupt flag cleared, and setURI still runs.
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The cleaned metadata is passed twice, along with the chosen type and source, to the
		// object looked up by instanceId.
		getInstance(instanceId).setURI(uri, type, metaData, metaData, source);
	}

}
