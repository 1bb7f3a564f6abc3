/*
 * Adapts the Cling SetAVTransportURI action, which hands a media URI and its metadata to a
 * renderer, and reports the result to an AbstractDMCServer.OnAVTransportURIListener. Failure and
 * success are passed on only when a listener is set. Success also runs the base class handling
 * after the listener has been told.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

public class SetAVTransportURICallback1 extends SetAVTransportURI {

    /**
     * May be null. Both overrides check it, so the URI is still sent without a listener.
     */
    private AbstractDMCServer.OnAVTransportURIListener mOnAVTransportURIListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public SetAVTransportURICallback1(Service<?, ?> service, String currentURI, String currentURIMetaData, AbstractDMCServer.OnAVTransportURIListener onAVTransportURIListener) {
        // The URI and its metadata string are passed through unchanged to the base action, which
        // sends them with the request. This class only adds the listener.
        super(service, currentURI, currentURIMetaData);
        mOnAVTransportURIListener = onAVTransportURIListener;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        if (mOnAVTransportURIListener != null) {
            mOnAVTransportURIListener.failure(invocation, operation, defaultMsg);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnAVTransportURIListener != null) {
            mOnAVTransportURIListener.success(invocation);
        }
        // Kept after the listener call so that the library's success handling still runs once the
        // listener knows.
        super.success(invocation);
    }
}
