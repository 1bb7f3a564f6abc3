/*
 * Wraps the Cling GetVolume action and passes its failure, its success and the parsed volume on to
 * an AbstractDMCServer.OnGetVolumeListener. Nothing is passed on when no listener was given. On
 * success the listener is told first, and then the base class reads the returned volume and calls
 * received with it.
 */
package com.jalvivo.lipin.dlna.dmc.actioncallback;

import com.jalvivo.lipin.dlna.model.AbstractDMCServer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;

public class GetVolumeCallback1 extends GetVolume {

    protected int cutOrAdd;
    /**
     * Optional. When it is null, every override here only does its base class work, which happens
     * in success.
     */
    private AbstractDMCServer.OnGetVolumeListener mOnGetVolumeListener;

    /**
     * Creates the callback for the given service and listener.
     *
     * @param service The service which offers this action.
     */
    public GetVolumeCallback1(Service<?, ?> service, int cutOrAdd, AbstractDMCServer.OnGetVolumeListener onGetVolumeListener) {
        super(service);
        mOnGetVolumeListener = onGetVolumeListener;
        this.cutOrAdd = cutOrAdd;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        if (mOnGetVolumeListener != null) {
            mOnGetVolumeListener.failure(invocation, operation, defaultMsg);
        }
    }

    @Override
    public void received(ActionInvocation invocation, int currentVolume) {
        if (mOnGetVolumeListener != null) {
            mOnGetVolumeListener.received(invocation, currentVolume);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        if (mOnGetVolumeListener != null) {
            mOnGetVolumeListener.success(invocation);
        }
        // Order matters here. The base class extracts the current volume in this call and then
        // invokes received, so listener.success comes before listener.received. Dropping this call
        // means received is never fired.
        super.success(invocation);
    }
}
