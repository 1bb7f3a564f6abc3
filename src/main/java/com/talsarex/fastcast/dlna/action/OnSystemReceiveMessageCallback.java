/*
 * Defines the state side of AVTransport handling. It takes the instance ID and the LastChange
 * object that evented values are written to, and hands out the listener through which playback
 * changes arrive. It also answers queries for media, position and transport info, and for the
 * actions allowed in the current state.
 */
package com.talsarex.fastcast.dlna.action;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;

/**
 * 状态变更回调接口
 */
public interface OnSystemReceiveMessageCallback {
    /**
     * 设置实例ID
     */
    void setInstanceId(UnsignedIntegerFourBytes instanceId);

    void setLastChange(LastChange avTransportLastChange);

    IMediaStateSyncListener getMediaStateSyncListener();

    void setPlayMode(String newPlayMode);

    void setRecordQualityMode(String newRecordQualityMode);

    void record();

    TransportAction[] getCurrentTransportActions();

    MediaInfo getMediaInfo();

    PositionInfo getPositionInfo();

    TransportInfo getTransportInfo();
}
