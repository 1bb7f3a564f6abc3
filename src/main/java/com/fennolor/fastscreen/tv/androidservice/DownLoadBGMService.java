/*
 * Keeps a background-music pack on the device in step with a server. When the service is created,
 * it asks a JSON endpoint for the current pack and compares that pack's version with the one kept
 * in shared preferences. It then either reuses the mp3 paths stored in a SQLite table, or
 * downloads, checks and unpacks a new zip. Each step is a message to one Handler, and each step
 * posts the next, so bgmBean, downVersionName, bgmPaths and updateFailed pass between steps
 * through fields. A good result is published to AppGlobalData, and a failure falls back to the
 * stored paths.
 */
package com.fennolor.fastscreen.tv.androidservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.db.BGMOpenHelper;
import com.fennolor.fastscreen.tv.entity.BGMBean;
import com.fennolor.fastscreen.tv.entity.GetMusicInfo;
import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownLoadBGMService extends Service {
	private static final String TAG = DownLoadBGMService.class.getSimpleName();
	/**
	 * The preferences file and key hold the version of the last pack that was fully saved; the
	 * default -1 is read until the first successful update stores one.
	 */
	private static final String SHARED_XML = "musicversionname";
	private static final String SHARED_KEY = "music_versions";
	private static final String SHARED_DEFAULT_VAULE = "-1";
	private static final String FILE_NAME = "bgm.zip";
	private static final String MUSIC_TYPE = ".mp3";
	/**
	 * Message codes for the Handler below; each one names a step of the update chain.
	 */
	private static final int HANDLER_CREATE_NOTIFY_VIEW = 1;
	private static final int HANDLER_COMPARE_VRSION = 2;
	private static final int HANDLER_DOWN_LOAD_FILE = 3;
	private static final int HANDLER_UPDATE_FAILED = 4;
	private static final int HANDLER_REMOVE_NOTIFY_VIEW = 5;
	private static final int HANDLER_UNZIP = 6;
	private static final int HANDLER_LOADING_RATE = 7;
	private static final int HANDLER_DELETE_SAVE_BGM_INFO = 8;
	private static final int HANDLER_SAVE_BGM_INFO = 9;
	private static final int HANDLER_UPDATE_SUCCEED = 10;
	private static final int HANDLER_CHECK_ISREAL_EXISTS_BGM = 11;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private LayoutInflater mLayoutInflater;

	/**
	 * Parsed server reply; compareVrsion and downloadFile both read only its first music entry.
	 */
	private BGMBean bgmBean;
	private String url;
	/**
	 * Set by compareVrsion and written to preferences only after the new paths are committed to
	 * the database.
	 */
	String downVersionName;
	String currentVersionName;
	/**
	 * These stay null until the notify window is created, so a null tip means no window is shown
	 * and nothing needs removing.
	 */
	private TextView tv_notify_tip;
	private TextView tv_notify_rate;
	/**
	 * FULL_PATH is the zip inside the cache folder; BASE_PATH holds the unpacked pack that is in
	 * use.
	 */
	private String FULL_PATH;
	private String BASE_PATH;
	private String BASE_CACHE_PATH;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private TVInfo tvInfo;
	// Set by the first failure of this run: the fallback then only reloads the stored paths.
	private boolean updateFailed;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private ArrayList<String> bgmPaths = new ArrayList<String>();
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_CREATE_NOTIFY_VIEW:
				KLog.d(TAG, "创建更新通知窗口");
				createNotifyView();
				break;
			case HANDLER_COMPARE_VRSION:
				KLog.d(TAG, "比对版本");
				// Equal versions reuse the stored paths; anything else, including a missing or
				// empty response, goes to the download step, which fails when no pack is named.
				if (compareVrsion()) {
					KLog.d(TAG, "版本一致");
					mHandler.sendEmptyMessage(HANDLER_SAVE_BGM_INFO);
				} else {
					KLog.d(TAG, "版本不一致");
					mHandler.sendEmptyMessage(HANDLER_DOWN_LOAD_FILE);
				}
				break;
			case HANDLER_DOWN_LOAD_FILE:
				KLog.d(TAG, "删除原来的文件,下载zip文件到指定目录");
				downloadFile();
				break;
			case HANDLER_UPDATE_FAILED:
				updateFailed = true;
				if (tv_notify_tip != null) {
					KLog.d(TAG, "更新遇到问题,更新失败");
					tv_notify_tip.setText(R.string.text_notify_tip_update_failed);
					KLog.d(TAG, "延迟3秒移除更新通知窗口");
					mHandler.sendEmptyMessageDelayed(HANDLER_REMOVE_NOTIFY_VIEW, 3000);
				}
				// Falls back to the last stored pack, so the music from the previous good update
				// stays in use.
				KLog.d(TAG, "获取原先的数据");
				mHandler.sendEmptyMessage(HANDLER_SAVE_BGM_INFO);
				break;
			case HANDLER_UNZIP:
				KLog.d(TAG, "解压文件");
				// The entry check and the unzip both run before BASE_PATH is cleared, so a
				// rejected or broken zip leaves the pack in use untouched.
				if (isZipInsideFolder(FULL_PATH, BASE_CACHE_PATH)
						&& FileUtils.unZip(FULL_PATH, BASE_CACHE_PATH + File.separator)) {
					KLog.d(TAG, "解压成功");
					FileUtils.clearFiles(BASE_PATH);
					FileUtils.moveFile(new File(BASE_CACHE_PATH), BASE_PATH + File.separator);
					mHandler.sendEmptyMessage(HANDLER_DELETE_SAVE_BGM_INFO);
				} else {
					mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
				}
				break;
			case HANDLER_DELETE_SAVE_BGM_INFO:
				KLog.d(TAG, "删除数据库中原有数据并插入新数据保存BGM信息口");
				if (deleteAndsaveBGMInfo()) {
					mHandler.sendEmptyMessage(HANDLER_UPDATE_SUCCEED);
				} else {
					mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
				}
				break;
			case HANDLER_SAVE_BGM_INFO:
				KLog.d(TAG, "获取数据库中数据");
				obtainAndsaveBGMInfo();
				break;
			case HANDLER_UPDATE_SUCCEED:
				// After a failure the view keeps its failure text, and its removal is scheduled already.
				if (tv_notify_tip != null && !updateFailed) {
					KLog.d(TAG, "更新成功");
					tv_notify_tip.setText(R.string.text_notify_tip_update_succeed);
					KLog.d(TAG, "延迟3秒移除更新通知窗口");
					mHandler.sendEmptyMessageDelayed(HANDLER_REMOVE_NOTIFY_VIEW, 3000);
				}
				break;
			case HANDLER_REMOVE_NOTIFY_VIEW:
				KLog.d(TAG, "移除更新通知窗口");
				// Only reached through a delay scheduled while tv_notify_tip was set, so mView has
				// been added.
				mWindowManager.removeView(mView);
				break;
			case HANDLER_CHECK_ISREAL_EXISTS_BGM:
				KLog.d(TAG, "检测是否真的存在BGM");
				if (checkIsRealExistsBGM()) {
					KLog.d(TAG, "真实存在,地址有效");
					KLog.d(TAG, "保存到全局数据");
					// The same list instance is published, not a copy.
					AppGlobalData.bgmPaths = bgmPaths;
					mHandler.sendEmptyMessage(HANDLER_UPDATE_SUCCEED);
				} else if (!updateFailed) {
					// Downloaded at most until the first failure; after it the chain ends here.
					KLog.d(TAG, "不存在,地址无效,从新下载");
					mHandler.sendEmptyMessage(HANDLER_DOWN_LOAD_FILE);
				}
				break;
			}
		}
	};
	private View mView;
	

	/**
	 * Returns false when any entry would land outside destDir once resolved. The base gets a
	 * trailing separator so a sibling such as CacheBGMx does not pass as a prefix. For example, an
	 * entry named ../x.mp3 resolves beside CacheBGM and is rejected, while an empty name resolves
	 * to the folder itself and, once a separator is appended, equals base and passes. An
	 * unreadable zip also yields false.
	 */
	private boolean isZipInsideFolder(String zipPath, String destDir) {
		ZipFile zipFile = null;
		try {
			String base = new File(destDir).getCanonicalPath() + File.separator;
			zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
				if (!(target + File.separator).startsWith(base)) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			KLog.d(TAG, e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					KLog.d(TAG, e);
				}
			}
		}
	}

	/**
	 * True only when the list is non-empty and every path still exists; one missing file means a
	 * fresh download, unless this run failed already.
	 */
	protected boolean checkIsRealExistsBGM() {
		boolean isExists=false;
		if (bgmPaths!=null&&bgmPaths.size()>0) {
			for (int i = 0; i < bgmPaths.size(); i++) {
				File f =new File(bgmPaths.get(i));
				if (f.exists()) {
					isExists=true;
				}else{
					isExists=false;
					break;
				}
			}
		}
		return isExists;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public void onCreate() {
		// The paths are set before obtainJsonData, because every later step reads them.
		BASE_PATH = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DownLoadBGM";
		BASE_CACHE_PATH = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "CacheBGM";
		FULL_PATH = BASE_CACHE_PATH + File.separator + FILE_NAME;
		sharedPreferences = getSharedPreferences(SHARED_XML, Context.MODE_PRIVATE);// 创建存放名称的文件
		editor = sharedPreferences.edit();// 创建编辑器
		currentVersionName = sharedPreferences.getString(SHARED_KEY, SHARED_DEFAULT_VAULE);
		obtainJsonData();
	}
	private void obtainJsonData() {
		tvInfo = AppGlobalData.getTvInfo();
		// Without TV info no request is made and no step runs, so nothing changes.
		if (tvInfo != null) {
			url = GetMusicInfo.host + "api/getMusicInfo.json" + "?";
			getJson2JavaBean();
		}
	}
	@SuppressLint("InflateParams")
	private void createNotifyView() {

		mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mLayoutInflater = LayoutInflater.from(this);
		// 实例化窗口参数
		mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
		mLayoutParams.gravity = Gravity.LEFT|Gravity.BOTTOM;
		// 获得视图窗口
		mView = mLayoutInflater.inflate(R.layout.lay_notification, null);
		tv_notify_tip = (TextView) mView.findViewById(R.id.tv_notify_tip);
		tv_notify_rate = (TextView) mView.findViewById(R.id.tv_notify_rate);
		// 添加视图
		mWindowManager.addView(mView, mLayoutParams);
	}

	private void getJson2JavaBean() {
		RequestParams params = new RequestParams(url);
		// The query carries the app name, the poster type and the TV's platform and client, so the
		// server can choose the pack for this device.
		params.addQueryStringParameter("app_name", "FastCast");
		params.addQueryStringParameter("poster_type", "picture_music_bg");
		params.addQueryStringParameter("tv_tpye", tvInfo.getTvPlatform());
		params.addQueryStringParameter("tv_client", tvInfo.getTvClient());
		KLog.d(TAG, params.toString());
		x.http().get(params, new CommonCallback<String>() {
			
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				KLog.d(TAG, ex);
				mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				KLog.json(result);
				Type type = new TypeToken<BGMBean>() {
				}.getType();
				// A body that Gson parses to null leaves bgmBean null; compareVrsion then returns
				// false and the download step reports failure.
				bgmBean = new Gson().fromJson(result, type);
				mHandler.sendEmptyMessage(HANDLER_COMPARE_VRSION);
			}

		});
	}

	@SuppressLint("DefaultLocale")
	protected boolean compareVrsion() {
		KLog.d(TAG, "Enter compareVrsion!");
		if (bgmBean != null && bgmBean.getMusicInfo().size()>0) {
			KLog.d(TAG, bgmBean.getMusicInfo().get(0).getMusicVersions());
			// The version is lowercased and trimmed, and this same form is later stored, so for
			// example a server value of "V2 " matches a stored "v2" on the next run.
			downVersionName = bgmBean.getMusicInfo().get(0).getMusicVersions().toLowerCase().trim();
			return downVersionName.equals(currentVersionName);
		}else{
			return false;
		}
	}

	protected void downloadFile() {
		if (bgmBean == null || bgmBean.getMusicInfo().size() == 0) {
			mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
			return;
		}
		RequestParams params = new RequestParams(bgmBean.getMusicInfo().get(0).getMusicUrl().trim());
		KLog.d(TAG, params.getUri());
		// The cache folder is cleared before the zip is saved into it, because its whole content
		// is later moved into BASE_PATH.
		FileUtils.clearFiles(BASE_CACHE_PATH);
		params.setSaveFilePath(FULL_PATH);
		KLog.d(TAG, params.getSaveFilePath());
		x.http().get(params, new ProgressCallback<File>() {
			
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				KLog.d(TAG, ex);
				mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
			}
			@Override
			public void onFinished() {
				KLog.d(TAG, "onFinished");
			}
			@Override
			public void onSuccess(File result) {
				KLog.d(TAG, "onSuccess");
				mHandler.sendEmptyMessage(HANDLER_UNZIP);
			}
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				KLog.d(TAG, current);
				// Multiplying before dividing keeps the integer result: 512 of 2048 bytes gives
				// 51200 / 2048 = 25%, whereas dividing first would give 0.
				tv_notify_rate.setText(((current * 100) / total) + "%");
			}
			@Override
			public void onStarted() {
				KLog.d(TAG, "onStarted");
				// The notify window is created on download start, not before, so a run that
				// matches the stored version shows nothing. It is made at once, on this (main)
				// thread: the first onLoading is queued already, and it writes into the window.
				mHandler.handleMessage(mHandler.obtainMessage(HANDLER_CREATE_NOTIFY_VIEW));
			}
			@Override
			public void onWaiting() {
				KLog.d(TAG, "onWaiting");
			}
		});
	}

	@SuppressLint("DefaultLocale")
	protected void getBGMPath(File f) {
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				if (!files[i].getName().startsWith("._") && files[i].getName().toLowerCase().trim().endsWith(MUSIC_TYPE)) {
					KLog.d(TAG, files[i].getAbsolutePath());
					bgmPaths.add(files[i].getAbsolutePath());
				}
			} else if (files[i].isDirectory()) {
				getBGMPath(files[i]);
			}
		}
	}
	/**
	 * Replaces bgmPaths with the stored paths. An empty table sends no further message, so the
	 * chain stops here.
	 */
	private void obtainAndsaveBGMInfo() {
		bgmPaths.clear();
		BGMOpenHelper bgmOpenHelper = new BGMOpenHelper(App.appContext);
		SQLiteDatabase db = bgmOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Reads every row of the bgm table; only the path column is used.
			cursor = db.query("bgm", null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				KLog.d(TAG, "数据库中原有BGM信息数:"+cursor.getCount());
				while (cursor.moveToNext()) {
					bgmPaths.add(cursor.getString(cursor.getColumnIndex("path")));
					KLog.d(TAG,cursor.getString(cursor.getColumnIndex("path")));
				}
				// The existence check decides whether these stored paths are published or a new
				// download starts.
				mHandler.sendEmptyMessage(HANDLER_CHECK_ISREAL_EXISTS_BGM);
			}else{
				KLog.d(TAG, "数据库中没有BGM信息数");
			}
			
		} catch (Exception e) {
			KLog.d(TAG, e);
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
			if (db!=null) {
				db.close();
			}
		}
	}
	private boolean deleteAndsaveBGMInfo() {
		// Drops the paths read from the database before, so only the new files are stored.
		bgmPaths.clear();
		// Collects the paths from the freshly moved pack before the database is touched.
		getBGMPath(new File(BASE_PATH));
		BGMOpenHelper bgmOpenHelper = new BGMOpenHelper(App.appContext);
		SQLiteDatabase db = bgmOpenHelper.getWritableDatabase();
		// The delete and all the inserts commit together; an exception skips
		// setTransactionSuccessful, so endTransaction rolls back and the old rows survive.
		db.beginTransaction();
		try {
			int deleteCount = db.delete("bgm", null, null);
			KLog.d(TAG, "delete count = " + deleteCount);
			// One ContentValues object is reused; each put replaces the previous path.
			ContentValues values = new ContentValues();
			for (int i = 0; i < bgmPaths.size(); i++) {
				values.put("path", bgmPaths.get(i));
				long id = db.insertOrThrow("bgm", "path", values);
				KLog.d(TAG, "insertOrThrow = " + id);
			}
			db.setTransactionSuccessful();
			// The global list is the same instance as bgmPaths, not a copy.
			AppGlobalData.bgmPaths = bgmPaths;
			// The version is stored even when no mp3 was found. The next run then matches the
			// version, finds an empty table and stops.
			editor.putString(SHARED_KEY, downVersionName);
			editor.commit();
		} catch (Exception e) {
			KLog.d(TAG, e);
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}
}
