/*
 * Adapts the Cling SetVolume action and reports its outcome to an
 * AbstractDMCServer.OnSetVolumeListener. The target volume is fixed when the callback is built.
 * Failure and success are passed on only when a listener exists, and success then runs the base
 * class handling.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

public class SetVolumeCallback1 extends SetVolume {

    /**
     * May be null. Each override checks it before use, so the volume change is still requested
     * without a listener.
     */
    private AbstractDMCServer.OnSetVolumeListener mOnSetVolumeListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public SetVolumeCallback1(Service<?, ?> service, long desiredVolume, AbstractDMCServer.OnSetVolumeListener onSetVolumeListener) {
        // desiredVolume is passed unchanged to the base action. No range check or clamping happens
        // here, so callers must supply a value the renderer accepts.
        super(service, desiredVolume);
        mOnSetVolumeListener = onSetVolumeListener;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
        if (mOnSetVolumeListener != null) {
            mOnSetVolumeListener.failure(invocation, operation, defaultMessage);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnSetVolumeListener != null) {
            mOnSetVolumeListener.success(invocation);
        }
        // Runs after the listener so that the library's own success handling is preserved.
        super.success(invocation);
    }
}
