/*
 * Keeps the renderer's transport, media and position state and pushes changes into an AVTransport
 * LastChange. Playback events arrive through the inner MediaStateSyncImp listener, whose methods
 * rebuild the info objects and write evented values keyed by instanceId; the getters return
 * whatever was last built. setLastChange must be called before events can be published: until
 * then, transport state changes update only local state and duration changes are dropped entirely.
 * The one instance is created by SystemReceiveMessageDelegate, which exposes it through a
 * forwarding dynamic proxy.
 */
package com.talsarex.fastcast.dlna.action.imp;

import common.log.AppLogger;

import com.talsarex.fastcast.dlna.action.IMediaStateSyncListener;
import com.talsarex.fastcast.dlna.action.OnSystemReceiveMessageCallback;

import java.lang.reflect.Proxy;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.lastchange.EventedValue;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.StorageMedium;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

/**
 * 接收系统消息动作
 */
public class SystemReceiveMessageImp implements OnSystemReceiveMessageCallback {

    /**
     * Defaults to 0 until setInstanceId is called; every LastChange value is keyed by it.
     */
    private UnsignedIntegerFourBytes instanceId = new UnsignedIntegerFourBytes(0);
    /**
     * Null until setLastChange is called; every method here that writes evented values checks it
     * first, and positionChanged never writes to it.
     */
    private LastChange avTransportLastChange;

    /**
     * Replaced as a whole by positionChanged under the outer lock rather than mutated.
     */
    private PositionInfo currentPositionInfo = new PositionInfo();
    /**
     * Replaced by durationChanged; each rebuild copies the current URI forward from the previous
     * value.
     */
    private MediaInfo currentMediaInfo = new MediaInfo();
    // 传输状态，例如播放，播放完成，播放失败，暂停，停止，正在操作
    private volatile TransportInfo currentTransportInfo = new TransportInfo();
    /**
     * An inner-class instance, so its callbacks act on this object's fields.
     */
    private IMediaStateSyncListener mediaStateSyncListener = new MediaStateSyncImp();


    /**
     * 传输状态回调
     *
     * @param newTransportState 新的传输状态
     */
    private void transportStateChanged(TransportState newTransportState) {
        // Swapped in before publishing, so the getCurrentTransportActions call below already sees
        // the new state; volatile makes the new object visible to threads that call
        // getTransportInfo.
        currentTransportInfo = new TransportInfo(newTransportState);
        try {
            // Without a LastChange, the state is still updated locally but nothing is evented.
            if (avTransportLastChange != null) {
                avTransportLastChange.setEventedValue(instanceId,
                        new EventedValue[]{
                                // 当前状态
                                new AVTransportVariable.TransportState(newTransportState),
                                // 可操作内容
                                new AVTransportVariable.CurrentTransportActions(getCurrentTransportActions())
                        }
                );
            }
        } catch (Exception e) {
            // A failure while building or setting the values is only printed; the local state
            // change above stays in effect.
            e.printStackTrace();
        }
    }


    @Override
    public TransportAction[] getCurrentTransportActions() {
        // Example: after start() the state is PLAYING, so Stop, Pause and Seek are advertised;
        // PAUSED_PLAYBACK and NO_MEDIA_PRESENT offer only Stop.
        TransportState currentTransportState = currentTransportInfo.getCurrentTransportState();
        switch (currentTransportState) {
            case STOPPED:
                return new TransportAction[]{
                        TransportAction.Stop
                };
            case PLAYING:
                return new TransportAction[]{
                        TransportAction.Stop,
                        TransportAction.Pause,
                        TransportAction.Seek,
                };
            case PAUSED_PLAYBACK:
            case NO_MEDIA_PRESENT:
                return new TransportAction[]{
                        TransportAction.Stop,
                };
        }
        // Reached for any state without a case, such as TRANSITIONING.
        return null;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return currentMediaInfo;
    }

    /**
     * 当前播放状态监听器获取
     */
    @Override
    public IMediaStateSyncListener getMediaStateSyncListener() {
        if(mediaStateSyncListener == null){
            mediaStateSyncListener = new MediaStateSyncImp();
        }
        return mediaStateSyncListener;
    }

    @Override
    public PositionInfo getPositionInfo() {
        return currentPositionInfo;
    }

    @Override
    public TransportInfo getTransportInfo() {
        return currentTransportInfo;
    }


    /**
     * Private, so in this code instances come only from SystemReceiveMessageDelegate.
     */
    private SystemReceiveMessageImp() {
    }

    /**
     * 实现监听状态的接口
     */
    public class MediaStateSyncImp implements IMediaStateSyncListener {
        /**
         * 视频或所资源开始播放时回调
         */
        @Override
        public void start() {
            transportStateChanged(TransportState.PLAYING);
        }

        /**
         * 视频或所资源暂停播放时回调
         */
        @Override
        public void pause() {
            transportStateChanged(TransportState.PAUSED_PLAYBACK);
        }

        /**
         * 视频或所资源停止播放时回调
         */
        @Override
        public void stop() {
            transportStateChanged(TransportState.STOPPED);
        }

        /**
         * 视频或所资源时长变更时回调
         *
         * @param duration 视频或所资源播放时长，单位毫秒(ms)
         */
        @Override
        public void durationChanged(int duration) {
            // Returns before touching currentMediaInfo, so with no LastChange the duration is
            // neither evented nor stored.
            if (avTransportLastChange == null) return;
            // Locks the outer object, the same monitor positionChanged uses, so a position rebuild
            // never reads a half-updated media info.
            synchronized (SystemReceiveMessageImp.this) {
                // Milliseconds are truncated to whole seconds: 125999 ms gives 125 s, formatted as
                // 00:02:05.
                String durationTime = ModelUtil.toTimeString(duration / 1000);
                // Keeps the previous URI, passes empty metadata, and fixes the track count at 1
                // with network storage.
                currentMediaInfo = new MediaInfo(currentMediaInfo.getCurrentURI(), "",
                        new UnsignedIntegerFourBytes(1), durationTime, StorageMedium.NETWORK);
                // Track and media duration both get the same string, matching the single track set
                // above.
                avTransportLastChange.setEventedValue(instanceId,
                        new EventedValue[]{
                                new AVTransportVariable.CurrentTrackDuration(durationTime),
                                new AVTransportVariable.CurrentMediaDuration(durationTime),
                        }
                );

                avTransportLastChange.setEventedValue(instanceId,
                        new EventedValue[]{
                        }
                );
            }
        }

        /**
         * 当前播放位置变更时回调
         *
         * @param position 当前位置，单位毫秒(ms)
         */
        @Override
        public void positionChanged(int position) {
            synchronized (SystemReceiveMessageImp.this) {
                // Track number is 1, and relative and absolute time are both the position
                // truncated to seconds (61500 ms gives 00:01:01); the duration is whatever the
                // last stored durationChanged left in currentMediaInfo.
                currentPositionInfo = new PositionInfo(
                        1,
                        currentMediaInfo.getMediaDuration(),//当前视频时长 duration
                        currentMediaInfo.getCurrentURI(),//uri
                        ModelUtil.toTimeString(position / 1000),//relTime
                        ModelUtil.toTimeString(position / 1000)  //absTime
                );
            }
        }

        /**
         * 视频或所资源播放结束时回调
         */
        @Override
        public void endOfMedia() {
            // End of media is reported as NO_MEDIA_PRESENT, not STOPPED, so the advertised actions
            // reduce to Stop.
            transportStateChanged(TransportState.NO_MEDIA_PRESENT);
        }
    }

    /**
     * Accepted but ignored, as are setRecordQualityMode and record below.
     */
    @Override
    public void setPlayMode(String newPlayMode) {

    }

    @Override
    public void setRecordQualityMode(String newRecordQualityMode) {

    }

    @Override
    public void record() {

    }


    @Override
    public void setInstanceId(UnsignedIntegerFourBytes instanceId) {
        // Applies only to values written after this call; earlier values stay under the old ID.
        this.instanceId = instanceId;
    }

    @Override
    public void setLastChange(LastChange avTransportLastChange) {
        this.avTransportLastChange = avTransportLastChange;
    }


    /**
     * 线程安全的单例模式，用于提供SystemReceiveMessageImp实体
     */
    public static class SystemReceiveMessageDelegate {
        /**
         * Holds the proxy rather than the implementation, so callers going through the delegate
         * never get a direct SystemReceiveMessageImp reference.
         */
        private OnSystemReceiveMessageCallback systemReceiveMessage;

        private SystemReceiveMessageDelegate() {
            // The field has just been initialised, so this check always passes; with getInstance
            // creating one delegate, one proxy and one implementation exist.
            if (systemReceiveMessage == null) {
                SystemReceiveMessageImp systemReceiveMessageImp = new SystemReceiveMessageImp();
                ClassLoader classLoader = OnSystemReceiveMessageCallback.class.getClassLoader();
                Class[] interfaces = new Class[]{OnSystemReceiveMessageCallback.class};
                // The handler passes each interface call and its arguments to the single
                // implementation and returns its result.
                systemReceiveMessage = (OnSystemReceiveMessageCallback) Proxy.newProxyInstance(classLoader, interfaces, (proxy, method, args) -> {
                    return method.invoke(systemReceiveMessageImp, args);
                });
            }
        }

        private static volatile SystemReceiveMessageDelegate instance;

        /**
         * Double-checked locking: the volatile field lets the unlocked first check see a fully
         * built delegate, and the second check under the class lock stops two threads from each
         * creating one.
         */
        public static SystemReceiveMessageDelegate getInstance() {
            if (instance == null) {
                synchronized (SystemReceiveMessageDelegate.class) {
                    if (instance == null) {
                        instance = new SystemReceiveMessageDelegate();
                    }
                }
            }
            return instance;
        }

        /**
         * Logs a method call, its arguments from last index to first (or "args : null" when there
         * are none), then its result, between blank-padded lines.
         */
        private void printInterface(String methodName, Object[] args, Object result) {
            AppLogger.log("                          ");
            AppLogger.log("Method Name : " + methodName);
            if (args != null) {
                for (int index = args.length-1; index >= 0; index--) {
                    AppLogger.log("args["+index+"]: " + args[index]);
                }
            } else {
                AppLogger.log("args : null");
            }

            AppLogger.log("result: " + result);
            AppLogger.log("                          ");
        }

        public OnSystemReceiveMessageCallback getSystemReceiveMessage() {
            return systemReceiveMessage;
        }
    }
}
