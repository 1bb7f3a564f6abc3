/*
 * Serializable request carrying a type code from RequestType and, when given, the AppInfo it
 * concerns.
 */
package com.fennolor.fastscreen.tv.socket;

import java.io.Serializable;

/**
 * 移动端请求
 */
public class RequestData implements Serializable {

	private static final long serialVersionUID = 1L;
	public int reqType;
	public AppInfo appInfo;

	public RequestData(int reqType) {
		this.reqType = reqType;
	}

	public RequestData(int reqType, AppInfo app) {
		this.reqType = reqType;
		appInfo = app;
	}

}
