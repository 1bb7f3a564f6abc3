/*
 * Integer codes for request kinds. ResponseType reuses the same numbers for the matching replies,
 * for example 7 for the channel request and its answer.
 */
package com.fennolor.fastscreen.tv.socket;

/**
 * 通信请求类别
 */
public class RequestType {

	public static final int REQ_APPS_INFO = 1;// 获取已安装的应用信息
	public static final int ASK_WHETHER_DOWNLOAD_TASK = 2;// 询问当前是否正在下载
	public static final int SEND_APK_URL = 3;// 发送应用的下载链接
	public static final int QUERY_APK_DOWNLOAD_STATUS = 4;// 请求某一个下载任务的状态
	public static final int OPEN_APP = 5;// 请求打开某一个应用
	public static final int SEND_BYE = 6;// 客户端退出
	public static final int REQ_APP_CHANNEL = 7;// 请求获取手机渠道号
	public static final int REQ_APP_EXIST = 8;// 询问手机端是否存在某应用
	public static final int REQ_APP_NOT_EXIST = 9;// 询问手机端是否没有存在某应用
	public static final int REQ_APP_INFO = 10;// 询问手机端某应用信息

}
