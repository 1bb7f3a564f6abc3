/*
 * Runs downloads of apps in the background and shows their progress in a notification. On creation
 * it scans the system download list. Unfinished entries get a placeholder in
 * DownloadManagerHelper.downLoadMap. Finished ones have their local file deleted, and their entry
 * removed if the deletion succeeds. Each start intent carrying an "AppInfo" extra shows the
 * notification, enqueues the download and polls it every two seconds on its own executor, posting
 * the percentage to the main thread. When a task ends, its poller stops and the head of
 * App.appsQueue is dropped. The next queued app then starts, or the notification is dismissed and
 * ApkDownloadHelper.downloadingApk is cleared.
 */
package com.fennolor.fastscreen.tv.appdownload;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DownloadManager;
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
import com.fennolor.fastscreen.tv.socket.ApkDownloadHelper;
import com.fennolor.fastscreen.tv.socket.AppInfo;
import com.fennolor.fastscreen.tv.socket.TaskState;
import com.socks.library.KLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "UseSparseArrays", "InflateParams" ,"NewApi"})
public class DownLoadService extends Service {
	
	protected static final String APKDOWNLOADFOLDER = "ApkDownLoad";
	private  static String TAG = DownLoadService.class.getSimpleName();
	protected WindowManager windowManager;
	protected WindowManager.LayoutParams layoutParams;
	protected View view;
	protected ImageView ivApkIcon;
	protected TextView tvApkName;
	protected ProgressBar pbDownloading;
	protected TextView tvDownloadPercent;	
	protected boolean viewAdded = false;
	protected boolean viewHide = false;
	
	// Download id to local file path of finished downloads; filled and emptied within
	// CheckDownload.
	public static HashMap<Long,String> filePaths=new HashMap<Long,String>();
	
	// Bound to the main looper; poll threads touch the notification only through posts to this
	// handler.
	Handler mHandler=new Handler(Looper.getMainLooper());
	MNotification notification;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CheckDownload();
		// Built once per service instance with an empty title and 0%; downloadTask fills in the
		// title and icon for each app.
		notification = new MNotification.Builder()
				.setContext(App.appContext)
				.setIcon(R.drawable.app_icon)
				.setTitle("")
				.setContent("0%")
				.setProgress((byte) 0)
				.build();
			
	}
	
	private void CheckDownload(){
		//在这里获取所有下载信息
		DownloadManagerHelper.createDownloadManager(App.appContext);
		List<Map<String, String>> list = DownloadManagerHelper.getAllDownload();
		Iterator<Map<String, String>> it = list.iterator();
		while (it.hasNext()) {
			Map<String, String> map = it.next();  
			String status = map.get("status");
			String downid = map.get("downid");
			String filePath = map.get("filePath");	
			// Status arrives as a string, so it is compared with the string form of
			// STATUS_SUCCESSFUL; every other state is kept as an unfinished download.
			if (!status.equals(String.valueOf(DownloadManager.STATUS_SUCCESSFUL))) {
				// The key is the parsed id; the value is a fresh, empty AppInfo placeholder.
				DownloadManagerHelper.downLoadMap.put(Long.parseLong(downid),new AppInfo());
				continue;
			}	
			filePaths.put(Long.parseLong(downid), filePath);
		}
		
		//遍历已完成的下载，删除本地文件
		if(!NullChecks.isNull(filePaths)){
			for(Map.Entry<Long, String> entry : filePaths.entrySet()){
				// Only entries whose file deletion reports success leave the download manager, yet
				// filePaths is cleared for all of them afterwards.
				if(FileUtils.deleteFile(entry.getValue())){
					//删除本地APK成功后，删除下载管理里的信息
					DownloadManagerHelper.remove(entry.getKey());
				}
			}
			filePaths.clear();
		}	
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//手动取消notify
		notification.dismiss();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			final AppInfo appInfo = (AppInfo) intent.getSerializableExtra("AppInfo");
			if (appInfo != null) {
				downloadTask(appInfo);
			}
		}
	}
	private void downloadTask(final AppInfo appInfo) {
		KLog.i(TAG,"downloadTask---");
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {			
				notification.setTitle(appInfo.name);
				notification.setIconUrl(appInfo.iconUrl);
				notification.show();
			}
		});
		
		// The poll below reads appInfo.downloadId from this same object passed to
		// createDownloadApkTask.
		DownloadManagerHelper.createDownloadApkTask(App.appContext, appInfo, APKDOWNLOADFOLDER);
		
		// One executor per task, handed to the poll so the task can shut down its own executor
		// once the download is over.
		final ScheduledExecutorService ses = Executors
				.newSingleThreadScheduledExecutor();
		ses.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				queryTaskByIdandUpdateView(appInfo.downloadId, ses);
			}
		}, 0, 2, TimeUnit.SECONDS);
	}
	
	protected void queryTaskByIdandUpdateView(long downloadId, final ScheduledExecutorService ses) {
		KLog.i(TAG,"queryTaskByIdandUpdateView---");
		// The query runs on the executor thread; only the notification updates are posted to the
		// main thread.
		final TaskState taskState = DownloadManagerHelper.queryTaskById(downloadId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				KLog.i(TAG,"queryTaskByIdandUpdateView---perent:"+taskState.getPercentPoint()+"%");
				notification.setContent(taskState.getPercentPoint()+"%");
				notification.setProgress(taskState.getPercentPoint());
			}
		});
		
		// 下载结束：成功、失败，或任务已不在下载管理中("300")
		if (String.valueOf(DownloadManager.STATUS_SUCCESSFUL).equals(taskState.getStatusCode())
				|| String.valueOf(DownloadManager.STATUS_FAILED).equals(taskState.getStatusCode())
				|| "300".equals(taskState.getStatusCode())) {
			// Stops later runs of this poller; the current run still finishes the queue handling
			// below.
			ses.shutdownNow();
			Log.d(TAG, App.appsQueue.size()+"");
			// The queue head is taken to be the app that just ended. For example, with [A, B], A
			// finishing leaves [B] and starts B with a new executor and notification title.
			if(App.appsQueue != null && App.appsQueue. size()>0){
				App.appsQueue.remove(0);
			}
			if(App.appsQueue != null && App.appsQueue. size()>0){
				downloadTask(App.appsQueue.get(0));
			} else{
				//队列已空，取消notify
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						notification.dismiss();
						// Cleared on the main thread right after the notification is dismissed,
						// once no queued app remains.
						ApkDownloadHelper.downloadingApk = false;
					}
				});				
			}		
		}
	}
	
	
	private boolean isHome() {    
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);    
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);    
		// True when the package of the top running task is one of those returned by getHomes.
		return getHomes().contains(rti.get(0).topActivity.getPackageName());    
		}  
	private List<String> getHomes() {    
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager(); 
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Collects the package of every activity that answers ACTION_MAIN with CATEGORY_HOME,
		// matching default activities only.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,   PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) { 
			names.add(ri.activityInfo.packageName);
		} 
	return names; 
	}
	
	
	protected Bitmap bytes2Bitmap(byte[] obj) {
		// A null array gives null; otherwise the decoded bitmap itself is returned.
		if (obj == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap = BitmapFactory.decodeByteArray(obj, 0, obj.length);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return bitmap;
		}
	}
	
	//后台运行
		public static boolean isBackground(Context context) {
		    ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		    // Checks only the process named after this package: true when its importance is
		    // IMPORTANCE_BACKGROUND, false for any other importance or when it is not listed.
		    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		        if (appProcess.processName.equals(context.getPackageName())) {
		            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
		            	KLog.i("FSTV", "后台"+ appProcess.processName);
		                return true;
		            } else {
		            	Log.i("FSTV", "前台"+ appProcess.processName);
		                return false;
		            }
		        }
		    }
		    return false;
		}
	
	

}
