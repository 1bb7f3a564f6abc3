/*
 * Integer codes for reply kinds, numbered to match the RequestType codes they answer. The value 5
 * is not used, and REQ_APP_CHANNEL and RESP_APP_CHANNEL share the value 7.
 */
package com.fennolor.fastscreen.tv.socket;

/**
 * 应答类别
 */
public class ResponseType {

	public static final int RESP_APPS_INFO = 1;             // 已安装的应用列表
	public static final int RESP_ASK_WHETHER_DOWNLOAD_TASK = 2;
	public static final int RESP_APP_DOWNLOAD_ID = 3;
	public static final int RESP_APP_DOWNLOAD_STATUS = 4;
	public static final int SEND_BYE = 6;                   //服务端关闭
	public static final int RESP_APP_CHANNEL = 7;           //渠道号
	public static final int REQ_APP_EXIST = 8;              // 存在某应用
	public static final int REQ_APP_NOT_EXIST = 9;         // 不存在某应用
	public static final int REQ_APP_CHANNEL = 7;
	public static final int REQ_APP_INFO = 10;				// 查询某应用信息
}
