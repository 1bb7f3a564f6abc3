/*
 * Serializable reply built through one of several constructors. Each constructor sets the response
 * type, channel and model plus at most one payload: an AppInfo, an InstalledApp, a TaskState or a
 * download flag. Fields that the chosen constructor does not set stay null, and the setters can
 * change any field afterwards.
 */
package com.fennolor.fastscreen.tv.socket;

import java.io.Serializable;

/**
 * 通信应答数据
 */
public class ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int respType;
	private AppInfo appInfo;
	private InstalledApp installedApp;
	private TaskState taskState;
	/**
	 * Boxed so that an unset flag is null rather than false.
	 */
	private Boolean downLoading;// 是否正在下载或者是否已有该APP
	private String channel = null;	//渠道号
	private String model = null;

	public ResponseData(int respType, AppInfo appInfo, String channel, String model) {
		this.respType = respType;
		this.appInfo = appInfo;
		this.channel = channel;
		this.model = model;
	}

	public ResponseData(int respType, InstalledApp installed, String channel, String model) {
		this.respType = respType;
		this.installedApp = installed;
		this.channel = channel;
		this.model = model;
	}

	public ResponseData(int respType, TaskState task, String channel, String model) {
		this.respType = respType;
		this.taskState = task;
		this.channel = channel;
		this.model = model;
	}

	public ResponseData(int respType, String channel, String model){
		this.respType = respType;
		this.channel = channel;
		this.model = model;
	}

	public ResponseData(int respType, boolean bDown, String channel, String model) {
		this.respType = respType;
		this.downLoading = bDown;
		this.channel = channel;
		this.model = model;
	}

	public int getRespType() {
		return respType;
	}

	public void setRespType(int respType) {
		this.respType = respType;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public InstalledApp getInstalledApp() {
		return installedApp;
	}

	public void setInstalledApp(InstalledApp installedApp) {
		this.installedApp = installedApp;
	}

	public TaskState getTaskState() {
		return taskState;
	}

	public void setTaskState(TaskState taskState) {
		this.taskState = taskState;
	}

	public boolean isDownLoading() {
		// Returns false both when the flag was never set and when it is false, so a null flag
		// never throws on unboxing.
		return downLoading != null && downLoading;
	}

	public void setDownLoading(boolean downLoading) {
		this.downLoading = downLoading;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel){
		this.channel = channel;
	}

	public String getModel(){
		return model;
	}

	public void setModel(String model){
		this.model = model;
	}
}
