package com.talsarex.fastcast.dlna.dmr;

import com.talsarex.fastcast.dlna.action.OnReceiverMessageCallback;

/**
 * 启动dlna服务，支持dlna控制
 */
public interface IDLNAInterface {
	
	/**
	 * 启动 DLNA 设备端 服务
	 * @param deviceName 设备端显示的名称
	 * @param onReceiverMessageCallback 接收者消息回调
	 */
	public void startDLNAService(String deviceName,
			OnReceiverMessageCallback onReceiverMessageCallback);
	
	/**
	 * 停止 DLNA 服务
	 */
	public void stopDLNAService();
	
	/**
	 * 更新媒体状态 包括如下状态
	 * START, PAUSE, STOP, END_OF_MEDIA,
	 * 接受状态改变会根据这里更改状态
	 */
	public void syncMediaPlayState(MediaState mediaState);
	
	/**
	 * 更新播放进度，同步显示到接受端
	 * @param currentPosition
	 * @param duration
	 */
	public void updatePlayProgress(int currentPosition, int duration);
}
