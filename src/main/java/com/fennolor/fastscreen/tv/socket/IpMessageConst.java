/*
 * Names the remote-control keys that a client sends as strings inside setKey commands, and the
 * kinds of remote event. RemoteServerSocketThread compares each incoming key string with these
 * constants and maps it to an Android KeyEvent code or to a direct action.
 */
package com.fennolor.fastscreen.tv.socket;

import android.view.KeyEvent;

public class IpMessageConst {
	/**
	 * The four kinds of remote event: press, release, move and long press.
	 */
	public enum TCL_TREVENTACTION {
		TR_DOWN/* 按下 */, TR_UP/* 松开 */, TR_MOVE/* 移动 */, TR_PRESS/* 长按 */
	}

	// EVENT_TR_KEYCODE
	class TCL_TRKEYCODE {
		/**
		 * Each string's value equals its own name. Because they are compile-time constants, they
		 * can serve as switch case labels. GET_APP, START_APP and MOUSELEFT are acted on inside
		 * the XML parser; the other keys go through the key-code switch in the client loop.
		 */
		public static final String TR_KEY_GET_APP = "TR_KEY_GET_APP"; //获取应用列表
		public static final String TR_KEY_INPUT = "TR_KEY_INPUT";// 输入法
		public static final String TR_KEY_OPTION = "TR_KEY_OPTION";// 选项
		public static final String TR_KEY_SOURCE = "TR_KEY_SOURCE";// 信号源
		public static final String TR_KEY_SMARTTV = "TR_KEY_SMARTTV";// 智能TV
		public static final String TR_KEY_HOME = "TR_KEY_HOME";// 主页
		public static final String TR_KEY_MAINMENU = "TR_KEY_MAINMENU";// 主菜单
		public static final String TR_KEY_START_APP = "TR_KEY_START_APP";// 启动应用
		
		public static final String TR_KEY_POWER = "TR_KEY_POWER"; // 开关机
		public static final String TR_KEY_CH_UP = "TR_KEY_CH_UP"; // 频道+
		public static final String TR_KEY_CH_DOWN = "TR_KEY_CH_DOWN"; // 频道-
		public static final String TR_KEY_LEFT = "TR_KEY_LEFT";
		public static final String TR_KEY_RIGHT = "TR_KEY_RIGHT";
		public static final String TR_KEY_OK = "TR_KEY_OK";
		public static final String TR_KEY_BACK = "TR_KEY_BACK";
		public static final String TR_KEY_DOWN = "TR_KEY_DOWN";
		public static final String TR_KEY_UP = "TR_KEY_UP";
		public static final String TR_KEY_VOL_UP = "TR_KEY_VOL_UP";
		public static final String TR_KEY_VOL_DOWN = "TR_KEY_VOL_DOWN";
		public static final String TR_KEY_MOUSELEFT = "TR_KEY_MOUSELEFT"; // 鼠标左键

		/**
		 * Aliases for the Android key codes that the source and channel keys map to.
		 */
		public static final int KEY_SOURCE_ID = KeyEvent.KEYCODE_TV_INPUT;
		public static final int KEY_CH_DOWN_ID = KeyEvent.KEYCODE_CHANNEL_DOWN;
		public static final int KEY_CH_UP_ID = KeyEvent.KEYCODE_CHANNEL_UP;
	}

}
