/*
 * Runs queued APK downloads one after another and shows their progress in an MNotification. On
 * creation it deletes the download folder and builds an empty notification. Each start makes a new
 * listener and starts the head of the shared ApkDownloadHelper.apkFileBeans queue. On completion
 * the listener installs the file. On completion or error it removes the head and starts the next
 * entry with the same listener. When the queue is empty it dismisses the notification and sets
 * ApkDownloadHelper.downloadingApk to false. appInfo is set to the head each time a task starts,
 * so the pending callback can title the notification.
 */
package com.fennolor.fastscreen.tv.appdownload2;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.appdownload.ApkUtils;
import com.fennolor.fastscreen.tv.appdownload.FileUtils;
import com.fennolor.fastscreen.tv.socket.ApkDownloadHelper;
import com.fennolor.fastscreen.tv.socket.AppInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.socks.library.KLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownLoadService extends Service {
	private static String TAG = DownLoadService.class.getSimpleName();
	MNotification notification;
	/**
	 * Replaced on every onStart; each callback compares task.getListener() with this field and
	 * ignores tasks bound to any other listener.
	 */
	private FileDownloadListener downloadListener;
	AppInfo appInfo;
	protected ImageView ivApkIcon;
	protected TextView tvApkName;
	protected TextView tvDownloadPercent;
	protected ProgressBar pbDownloading;
	protected WindowManager.LayoutParams layoutParams;
	protected WindowManager windowManager;
	protected View view;
	protected boolean viewAdded = false;
	protected boolean viewHide = false;
	Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs only when the service is created, not on each start, so later starts while the
		// service lives leave the folder alone.
		clearCacheApks();
		createNotification();
	}

	/**
	 * 创建通知栏准备显示
	 */
	private void createNotification() {
		// Title and content start as an empty string and 0 with zero progress; pending fills in
		// the real values once a task begins.
		notification = new MNotification.Builder().setContext(App.appContext).setIcon(R.drawable.app_icon).setTitle(String.format(Locale.ENGLISH, "%s", ""))
				.setContent(String.format(Locale.ENGLISH, "%s", "0")).setProgress((byte) 0).build();
	}

	/**
	 * 每次启动应用先清空下载文件缓存目录，避免存储空间不够
	 */
	private void clearCacheApks() {
		KLog.i(TAG, "每次启动应用先清空下载文件缓存目录，避免存储空间不够");
		FileUtils.deleteFile(ApkDownloadHelper.ApkDownLoadDir);
	}

	@Override
	public void onDestroy() {
		destroyNotification();
		super.onDestroy();
	}

	/**
	 * 隐藏通知栏
	 */
	private void destroyNotification() {
		if (notification != null) {
			notification.dismiss();
			notification = null;
		}
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		KLog.i(TAG, "创建一个下载任务监听");
		downloadListener = createListener();
		// Only the head is started here; the listener starts later entries one at a time.
		if (ApkDownloadHelper.apkFileBeans != null && ApkDownloadHelper.apkFileBeans.size() > 0) {
			appInfo = ApkDownloadHelper.apkFileBeans.get(0).getAppInfo();
			ApkDownloadHelper.apkFileBeans.get(0).getBaseDownloadTask().setListener(downloadListener).start();
			KLog.i(TAG, "开始下载第一个apk");
		}
	}

	/**
	 * 定义异步任务接口，实现任务的监听，显示进度条
	 */
	private FileDownloadListener createListener() {
		return new FileDownloadListener() {
			// A byte holds 0 to 100, e.g. 512000 of 1024000 bytes gives 50.
			byte percentPoint = 0;

			@Override
			protected void warn(BaseDownloadTask task) {
				if (task.getListener() != downloadListener) {
					return;
				}
			}

			@Override
			protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				if (task.getListener() != downloadListener) {
					return;
				}
				// Example: 300 of 1200 bytes gives 0.25 × 100 = 25; the float cast keeps the
				// division from truncating to 0 for a partial download.
				percentPoint = (byte) ((float) soFarBytes / totalBytes * 100f);
				KLog.i(TAG, String.format(Locale.ENGLISH, "sofar: %d total: %d...", soFarBytes, totalBytes));
				KLog.i(TAG, String.format(Locale.ENGLISH, "percentPoint: %d", percentPoint));

				notification.setContent(percentPoint + "%");
				notification.setProgress(soFarBytes, totalBytes);
			}

			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				if (task.getListener() != downloadListener) {
					return;
				}
				// 进度条显示下载开启任务的状态
				notification.setTitle(appInfo.name);
				// Relies on appInfo already pointing at the head task, which onStart, error and
				// completed set just before calling start.
				notification.setIconUrl(appInfo.iconUrl);
				notification.setContent(String.format(Locale.ENGLISH, "%s", "0"));
				notification.setProgress((byte) 0);
				notification.show();
			}

			@Override
			protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				if (task.getListener() != downloadListener) {
					return;
				}
			}

			@Override
			protected void error(BaseDownloadTask task, Throwable e) {
				if (task.getListener() != downloadListener) {
					return;
				}
				KLog.i(TAG, String.format(Locale.ENGLISH, "下载错误信息: %s", e.getMessage()));
				// 跳过失败的apk，继续下载队列中的下一个
				if (ApkDownloadHelper.apkFileBeans != null && ApkDownloadHelper.apkFileBeans.size() > 0) {
					ApkDownloadHelper.apkFileBeans.remove(0);
				}
				if (ApkDownloadHelper.apkFileBeans != null && ApkDownloadHelper.apkFileBeans.size() > 0) {
					appInfo = ApkDownloadHelper.apkFileBeans.get(0).getAppInfo();
					ApkDownloadHelper.apkFileBeans.get(0).getBaseDownloadTask().setListener(downloadListener).start();
				} else {
					// With nothing left to fetch, the notification is hidden and downloadingApk is
					// set to false.
					notification.dismiss();
					ApkDownloadHelper.downloadingApk = false;
				}
			}

			@Override
			protected void completed(BaseDownloadTask task) {
				if (task.getListener() != downloadListener) {
					return;
				}
				percentPoint = (byte) (task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes() * 100);
				notification.setContent(percentPoint + "%");
				notification.setProgress(task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes());

				// The finished file at the task's target path goes to ApkUtils.installApkNormal
				// before the head is removed.
				ApkUtils.installApkNormal(App.appContext, new File(task.getTargetFilePath()));
				// Removing index 0 matches the completed task because only the head is ever
				// started by this service.
				if (ApkDownloadHelper.apkFileBeans != null && ApkDownloadHelper.apkFileBeans.size() > 0) {
					ApkDownloadHelper.apkFileBeans.remove(0);
				}
				if (ApkDownloadHelper.apkFileBeans != null && ApkDownloadHelper.apkFileBeans.size() > 0) {
					appInfo = ApkDownloadHelper.apkFileBeans.get(0).getAppInfo();
					ApkDownloadHelper.apkFileBeans.get(0).getBaseDownloadTask().setListener(downloadListener).start();
					KLog.i(TAG, "开始下载下一个apk");
				} else {
					notification.dismiss();
					ApkDownloadHelper.downloadingApk = false;
				}
			}

		};
	}

	/**
	 * 判断当前界面是否为桌面
	 *
	 * @return boolean
	 */
	private boolean isHome() {
		// Returns true when the package of the top activity of the single most recent task is one
		// of the home packages; rti.get(0) throws if no task is returned.
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
		return this.getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 *
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Lists every activity that answers the home intent and accepts the default category, so
		// all installed launchers are included.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 判断当前应用是否在后台
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Stops at the first process named like the package. It returns true only when that
		// process's importance is exactly IMPORTANCE_BACKGROUND; any other level returns false. No
		// matching process also gives false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					KLog.i("FSTV", "后台" + appProcess.processName);
					return true;
				} else {
					Log.i("FSTV", "前台" + appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the decoded Bitmap, or null when the input is null or the bytes do not decode.
	 */
	protected Bitmap bytes2Bitmap(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		ByteArrayOutputStream outPut = new ByteArrayOutputStream();
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPut);
		}
		return bitmap;
	}
}
