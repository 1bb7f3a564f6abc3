/*
 * Adapts the Cling Pause action so its completion is reported to an
 * AbstractDMCServer.OnPauseListener. Failure and success are passed on only when a listener is
 * set, and success also runs the base class handling afterwards.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Pause;

public class PauseCallback1 extends Pause {

    /**
     * Null is allowed because both overrides test it before use, so the pause request is still
     * sent without a listener.
     */
    private AbstractDMCServer.OnPauseListener mOnPauseListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public PauseCallback1(Service<?, ?> service, AbstractDMCServer.OnPauseListener onPauseListener) {
        super(service);
        mOnPauseListener = onPauseListener;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
        if (mOnPauseListener != null) {
            mOnPauseListener.failure(invocation, operation, defaultMessage);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnPauseListener != null) {
            mOnPauseListener.success(invocation);
        }
        // Runs after the listener so that the library's own success handling is kept. Removing it
        // would skip that handling.
        super.success(invocation);
    }
}
