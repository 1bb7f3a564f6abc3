/*
 * Adapts the Cling Play action so its outcome is reported to an AbstractDMCServer.OnPlayListener.
 * Failure and success are passed on only when a listener exists, and on success the base class
 * handling runs after the listener has been told.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Play;

public class PlayCallback1 extends Play {

    /**
     * May be null. Each override checks it, so play still runs without a listener and the results
     * are simply not reported.
     */
    private AbstractDMCServer.OnPlayListener mOnPlayListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public PlayCallback1(Service<?, ?> service, AbstractDMCServer.OnPlayListener onPlayListener) {
        super(service);
        mOnPlayListener = onPlayListener;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMessage) {
        if (mOnPlayListener != null) {
            mOnPlayListener.failure(invocation, operation, defaultMessage);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnPlayListener != null) {
            mOnPlayListener.success(invocation);
        }
        // Called last so that the listener hears of success first while the library's own success
        // handling is still kept.
        super.success(invocation);
    }
}
