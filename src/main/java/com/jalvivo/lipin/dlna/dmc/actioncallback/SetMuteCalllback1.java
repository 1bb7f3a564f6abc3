/*
 * Adapts the Cling SetMute action and reports its result to an
 * AbstractDMCServer.OnSetMuteListener. The wanted mute state is fixed when the callback is built.
 * Failure and success are passed on only when a listener is set, and success then runs the base
 * class handling.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;

public class SetMuteCalllback1 extends SetMute {

    /**
     * Optional. Null only suppresses the notifications, and the mute request itself still goes
     * out.
     */
    private AbstractDMCServer.OnSetMuteListener mOnSetMuteListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public SetMuteCalllback1(Service<?, ?> service, boolean desiredMute, AbstractDMCServer.OnSetMuteListener onSetMuteListener) {
        // desiredMute is handed to the base action: true asks the renderer to mute, and false asks
        // it to unmute.
        super(service, desiredMute);
        mOnSetMuteListener = onSetMuteListener;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
        if (mOnSetMuteListener != null) {
            mOnSetMuteListener.failure(invocation, operation, defaultMessage);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnSetMuteListener != null) {
            mOnSetMuteListener.success(invocation);
        }
        // Placed after the listener so the listener learns of success first while the base class
        // handling is kept.
        super.success(invocation);
    }
}
