/*
 * Builds the renderer's local UPnP device from three ready-made service objects. Each object is
 * bound to the service description read from its class's annotations. Each service manager returns
 * the given object instead of creating one, so the same instances that hold the app's state answer
 * the network. AVTransport and RenderingControl get a manager that also collects LastChange
 * events, with the parser chosen by the service class.
 */
package com.jalvivo.lipin.dlna.model;

import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.fourthline.cling.support.lastchange.LastChangeAwareServiceManager;
import org.fourthline.cling.support.lastchange.LastChangeDelegator;
import org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

import java.util.UUID;

/**
 * The renderer's UPnP device (MediaRenderer:1 unless a type is given) with its ConnectionManager,
 * AVTransport and RenderingControl services, each run on the given instance (the last two with
 * their LastChange events). Without a UDN it
 * gets a new random one.
 */
public class DMRServer extends LocalDevice {
    private final UDN udn;
    private final DeviceDetails deviceDetails;

    /**
     * Null arguments get their defaults before the private constructor runs, because the
     * superclass constructor needs the final UDN and type. The resolved udn and deviceDetails are
     * kept for the getters.
     */
    public <C, A extends LastChangeDelegator, R extends LastChangeDelegator> DMRServer(
            Class<C> connectionManagerClass, Class<A> avTransportClass, Class<R> renderingControlClass,
            C connectionManager, A avTransport, R renderingControl,
            UDN udn, UDADeviceType type, DeviceDetails deviceDetails) throws ValidationException {
        // A random UDN differs on each construction, so a device built without one appears as a
        // new device every time.
        this(udn != null ? udn : new UDN(UUID.randomUUID()), type != null ? type : new UDADeviceType("MediaRenderer", 1),
                deviceDetails, new LocalService[]{
                        service(connectionManagerClass, connectionManager),
                        lastChangeService(avTransportClass, avTransport),
                        lastChangeService(renderingControlClass, renderingControl)});
    }

    private DMRServer(UDN udn, UDADeviceType type, DeviceDetails deviceDetails, LocalService[] services)
            throws ValidationException {
        super(new DeviceIdentity(udn), type, deviceDetails, services);
        this.udn = udn;
        this.deviceDetails = deviceDetails;
    }

    @SuppressWarnings("unchecked")
    private static <T> LocalService<T> service(Class<T> serviceClass, final T instance) {
        // Reads the service description from the annotations on serviceClass, so that class must
        // carry them.
        LocalService<T> service = new AnnotationLocalServiceBinder().read(serviceClass);
        // createServiceInstance is overridden to return the given object, so every action of this
        // service runs on it.
        service.setManager(new DefaultServiceManager<T>(service, serviceClass) {
            @Override
            protected T createServiceInstance() {
                return instance;
            }
        });
        return service;
    }

    @SuppressWarnings("unchecked")
    private static <T extends LastChangeDelegator> LocalService<T> lastChangeService(
            Class<T> serviceClass, final T instance) {
        LocalService<T> service = new AnnotationLocalServiceBinder().read(serviceClass);
        // A class derived from AbstractAVTransportService gets the AVTransport parser. Every other
        // class, which here means the rendering control, gets the RenderingControl parser.
        service.setManager(new LastChangeAwareServiceManager<T>(service,
                AbstractAVTransportService.class.isAssignableFrom(serviceClass)
                        ? new AVTransportLastChangeParser() : new RenderingControlLastChangeParser()) {
            @Override
            protected T createServiceInstance() {
                return instance;
            }
        });
        return service;
    }

    public UDN getUdn() {
        return udn;
    }

    public DeviceDetails getDeviceDetails() {
        return deviceDetails;
    }
}
