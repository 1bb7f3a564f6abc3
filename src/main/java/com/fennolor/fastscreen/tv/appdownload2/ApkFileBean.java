/*
 * Pairs an AppInfo with the BaseDownloadTask that fetches it. A queue of these, such as
 * ApkDownloadHelper.apkFileBeans read by DownLoadService, can show the app's name and icon while
 * starting its task.
 */
package com.fennolor.fastscreen.tv.appdownload2;

import com.fennolor.fastscreen.tv.socket.AppInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class ApkFileBean {

	
	private AppInfo appInfo;
	private BaseDownloadTask baseDownloadTask;
	
	public ApkFileBean(AppInfo appInfo, BaseDownloadTask baseDownloadTask) {
		this.appInfo = appInfo;
		this.baseDownloadTask = baseDownloadTask;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public BaseDownloadTask getBaseDownloadTask() {
		return baseDownloadTask;
	}

	public void setBaseDownloadTask(BaseDownloadTask baseDownloadTask) {
		this.baseDownloadTask = baseDownloadTask;
	}


}
