/*
 * Binds the UPnP service and publishes the device that a subclass builds. The order is fixed. bind
 * comes first, and then the connection callback hands over the service. initDevice must then set
 * dmrServer, and only after that is the device added to the registry. unbind undoes all of this
 * and calls release.
 */
package com.jalvivo.lipin.dlna.dmr.instance;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalvivo.lipin.dlna.bean.DeviceItem;
import com.jalvivo.lipin.dlna.model.DMRServer;

import common.log.AppLogger;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * A DLNA renderer's life: bind() starts the UPnP service (AndroidUpnpServiceImpl), and once it is
 * connected the subclass builds its device (initDevice) and the device joins the service's
 * registry, which announces it on the network; unbind() leaves the service, which takes the device
 * off the network as it stops, and releases the renderer.
 */
public abstract class AbsDMR {
    private static final String TAG = "AbsDMR";

    protected Context mContext;
    protected DMRServer dmrServer;
    protected AndroidUpnpService upnpService;
    /**
     * Tracks a bind that the system accepted, so bind and unbind each act once per pair, and a
     * refused bind can be retried.
     */
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type leaves upnpService unset and builds no device.
            if (!(service instanceof AndroidUpnpService)) {
                AppLogger.error(TAG, "no UPnP service: " + name);
                return;
            }
            upnpService = (AndroidUpnpService) service;
            initDevice();
            // A subclass that leaves dmrServer null publishes nothing, and no error is raised.
            if (dmrServer != null) {
                upnpService.getRegistry().addDevice(dmrServer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; the bind stays counted. If the service comes back,
            // onServiceConnected runs again and so does initDevice.
            upnpService = null;
        }
    };

    protected AbsDMR(Context context) {
        this.mContext = context;
    }

    public void bind() {
        if (!bound) {
            bound = mContext.bindService(new Intent(mContext, AndroidUpnpServiceImpl.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind() {
        if (bound) {
            mContext.unbindService(serviceConnection);
            bound = false;
            // upnpService is cleared and release drops the device, so a later bind builds both
            // again.
            upnpService = null;
            release();
        }
    }

    /** Forgets the device and the devices seen. */
    public void release() {
        clearDevices();
        dmrServer = null;
    }

    public abstract void clearDevices();

    /** Builds dmrServer. */
    public abstract void initDevice();

    public abstract void remoteDeviceAddedLogic(DeviceItem device);

    public abstract void remoteDeviceRemovedLogic(DeviceItem device);
}
