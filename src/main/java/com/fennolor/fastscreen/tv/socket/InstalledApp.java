/*
 * A Serializable holder of an AppInfo list, filled through its only setter.
 */
package com.fennolor.fastscreen.tv.socket;

import java.io.Serializable;
import java.util.List;

/**
 * 已安装的应用列表
 */
public class InstalledApp implements Serializable {

	private List<AppInfo> appInfos;

	public void setAppInfos(List<AppInfo> appInfos) {
		this.appInfos = appInfos;
	}
}
