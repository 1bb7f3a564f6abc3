// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.registry.Registry;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.protocol.ProtocolFactoryImpl;
import org.jupnp.registry.RegistryImpl;
import org.jupnp.transport.Router;

/**
 * The Android service that runs a jUPnP stack while it is created (a client binding it with
 * BIND_AUTO_CREATE starts it; the last unbind stops it). Its binder is an AndroidUpnpService.
 */
public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;
    protected Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        final UpnpServiceConfiguration config = createConfiguration();
        upnpService = new UpnpServiceImpl(config) {
            @Override
            protected org.jupnp.protocol.ProtocolFactory createProtocolFactory() {
                return new ClingProtocolFactory(this);
            }

            @Override
            protected org.jupnp.registry.Registry createRegistry(org.jupnp.protocol.ProtocolFactory protocolFactory) {
                return new ClingRegistry(this);
            }

            @Override
            protected Router createRouter(org.jupnp.protocol.ProtocolFactory protocolFactory,
                                          org.jupnp.registry.Registry registry) {
                return AndroidUpnpServiceImpl.this.createRouter(config, (ProtocolFactory) protocolFactory,
                        AndroidUpnpServiceImpl.this);
            }
        };
        upnpService.startup();
    }

    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration();
    }

    protected AndroidRouter createRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
                                         Context context) {
        return new AndroidRouter(configuration, protocolFactory, context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    /**
     * Offers no getConfiguration(), which Cling's binder has.
     */
    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public UpnpService get() {
            return upnpService;
        }

        @Override
        public Registry getRegistry() {
            return (Registry) upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }

    static class ClingProtocolFactory extends ProtocolFactoryImpl implements ProtocolFactory {

        ClingProtocolFactory(UpnpService upnpService) {
            super(upnpService);
        }
    }

    static class ClingRegistry extends RegistryImpl implements Registry {

        ClingRegistry(UpnpService upnpService) {
            super(upnpService);
        }

        @Override
        public void addDevice(LocalDevice localDevice) {
            addDevice(localDevice.toJupnp());
        }
    }
}
