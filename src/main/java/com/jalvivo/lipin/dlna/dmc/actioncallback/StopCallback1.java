/*
 * Adapts the Cling Stop action so its outcome reaches an AbstractDMCServer.OnStopListener. Failure
 * and success are passed on only when a listener is set, and success ends by running the base
 * class handling.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Stop;

public class StopCallback1 extends Stop {

    /**
     * Null is allowed. Both overrides guard against it, so stop still runs and only the reports
     * are dropped.
     */
    private AbstractDMCServer.OnStopListener mOnStopListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public StopCallback1(Service<?, ?> service, AbstractDMCServer.OnStopListener onStopListener) {
        super(service);
        mOnStopListener = onStopListener;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
        if (mOnStopListener != null) {
            mOnStopListener.failure(invocation, operation, defaultMessage);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnStopListener != null) {
            mOnStopListener.success(invocation);
        }
        // Called after the listener so that the listener hears of success first and the base class
        // success handling still runs.
        super.success(invocation);
    }
}
