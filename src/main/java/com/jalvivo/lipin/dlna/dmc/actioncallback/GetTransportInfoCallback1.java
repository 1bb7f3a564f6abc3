/*
 * Wraps the Cling GetTransportInfo action so its outcome reaches an
 * AbstractDMCServer.OnTransportInfoListener. The library calls failure, success and received, and
 * each one is passed on to the listener when a listener was given. On the success path the
 * listener is told first, and then the base class reads the reply, which in turn leads to
 * received.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.model.TransportInfo;

public class GetTransportInfoCallback1 extends GetTransportInfo {

    /**
     * May be null. Every forwarding method checks it, so a callback built without a listener still
     * runs the action and only drops the notifications.
     */
    private AbstractDMCServer.OnTransportInfoListener mOnTransportInfoListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public GetTransportInfoCallback1(Service<?, ?> service, AbstractDMCServer.OnTransportInfoListener onTransportInfoListener) {
        super(service);
        mOnTransportInfoListener = onTransportInfoListener;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        if (mOnTransportInfoListener != null) {
            mOnTransportInfoListener.failure(invocation, operation, defaultMsg);
        }
    }

    @Override
    public void received(ActionInvocation invocation, TransportInfo transportInfo) {
        if (mOnTransportInfoListener != null) {
            mOnTransportInfoListener.received(invocation, transportInfo);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnTransportInfoListener != null) {
            mOnTransportInfoListener.success(invocation);
        }
        // Keep this after the listener call and do not remove it. The base class builds the
        // TransportInfo from the invocation output here and then calls received. So the listener
        // sees success before received, and without this line received never fires.
        super.success(invocation);
    }
}
