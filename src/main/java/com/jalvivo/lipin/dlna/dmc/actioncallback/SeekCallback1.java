/*
 * Adapts the Cling Seek action so its outcome reaches an AbstractDMCServer.OnSeekListener. The
 * target position is fixed when the callback is built. Failure and success are passed on only when
 * a listener is set, and success then falls through to the base class handling.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Seek;

public class SeekCallback1 extends Seek {

    /**
     * Optional. A null value turns the two notifications into no-ops without stopping the seek.
     */
    private AbstractDMCServer.OnSeekListener mOnSeekListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public SeekCallback1(Service<?, ?> service, String position, AbstractDMCServer.OnSeekListener onSeekListener) {
        // The position string goes to the base Seek action unchanged as its target. No format
        // check happens here.
        super(service, position);
        mOnSeekListener = onSeekListener;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        if (mOnSeekListener != null) {
            mOnSeekListener.failure(invocation, operation, defaultMsg);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnSeekListener != null) {
            mOnSeekListener.success(invocation);
        }

        // Runs after the listener is notified so that the base class success handling still takes
        // place.
        super.success(invocation);
    }
}
