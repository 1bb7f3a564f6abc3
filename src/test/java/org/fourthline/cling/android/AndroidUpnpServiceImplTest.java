package org.fourthline.cling.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.binding.annotations.UpnpAction;
import org.fourthline.cling.binding.annotations.UpnpInputArgument;
import org.fourthline.cling.binding.annotations.UpnpOutputArgument;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.lastchange.LastChangeAwareServiceManager;
import org.fourthline.cling.support.model.Channel;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;
import org.fourthline.cling.support.renderingcontrol.RenderingControlException;
import org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.UDNHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A device registered through the Android service, as the renderers register theirs, seen by a jUPnP
 * control point on this machine (the loopback interface): discovery, SOAP actions and GENA events.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidUpnpServiceImplTest {

    /** A RenderingControl written like the renderers' (volume re-annotated, mute from the base). */
    public static class VolumeService extends AbstractAudioRenderingControl {

        volatile UnsignedIntegerTwoBytes volume = new UnsignedIntegerTwoBytes(20);

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{};
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return null;
        }

        private void checkChannel(String channelName) throws RenderingControlException {
            if (getChannel(channelName) != Channel.Master) {
                throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID, "Unsupported audio channel: " + channelName);
            }
        }

        @Override
        @UpnpAction(out = @UpnpOutputArgument(name = "CurrentVolume", stateVariable = "Volume"))
        public UnsignedIntegerTwoBytes getVolume(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                                 @UpnpInputArgument(name = "Channel") String channelName)
                throws RenderingControlException {
            checkChannel(channelName);
            return volume;
        }

        @Override
        @UpnpAction
        public void setVolume(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                              @UpnpInputArgument(name = "Channel") String channelName,
                              @UpnpInputArgument(name = "DesiredVolume", stateVariable = "Volume") UnsignedIntegerTwoBytes desiredVolume)
                throws RenderingControlException {
            checkChannel(channelName);
            volume = desiredVolume;
            getLastChange().setEventedValue(instanceId.toJupnp(), new RenderingControlVariable.Volume(
                    new ChannelVolume(org.jupnp.support.model.Channel.Master, desiredVolume.getValue().intValue())));
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {
            return false;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {
        }
    }

    private ServiceController<AndroidUpnpServiceImpl> device;
    private UpnpService controlPoint;

    @After
    public void tearDown() {
        if (controlPoint != null) {
            controlPoint.shutdown();
        }
        if (device != null) {
            device.destroy();
        }
    }

    @Test
    public void controlPointFindsDeviceCallsItsServiceAndGetsLastChangeEvents() throws Exception {
        device = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        AndroidUpnpService upnpService = (AndroidUpnpService) device.get().onBind(new Intent());

        final VolumeService volumeService = new VolumeService();
        @SuppressWarnings("unchecked")
        LocalService<VolumeService> service = new AnnotationLocalServiceBinder().read(VolumeService.class);
        service.setManager(new LastChangeAwareServiceManager<VolumeService>(service, new RenderingControlLastChangeParser()) {
            @Override
            protected VolumeService createServiceInstance() {
                return volumeService;
            }
        });
        UDN udn = new UDN(UUID.randomUUID());
        upnpService.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails("TV", new ManufacturerDetails("maker"), new ModelDetails("renderer", "test renderer", "v1")),
                new LocalService[]{service}));

        controlPoint = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
        controlPoint.startup();
        BlockingQueue<RemoteDevice> found = new LinkedBlockingQueue<>();
        controlPoint.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice remoteDevice) {
                if (remoteDevice.getIdentity().getUdn().getIdentifierString().equals(udn.getIdentifierString())) {
                    found.add(remoteDevice);
                }
            }
        });
        controlPoint.getControlPoint().search(new UDNHeader(udn));
        RemoteDevice remoteDevice = found.poll(30, TimeUnit.SECONDS);
        assertNotNull("device not discovered over SSDP", remoteDevice);
        assertEquals("TV", remoteDevice.getDetails().getFriendlyName());
        RemoteService renderingControl = remoteDevice.findService(new UDAServiceId("RenderingControl"));

        BlockingQueue<String> lastChanges = new LinkedBlockingQueue<>();
        controlPoint.getControlPoint().execute(new SubscriptionCallback(renderingControl) {
            @Override
            protected void eventReceived(GENASubscription subscription) {
                lastChanges.add(subscription.getCurrentValues().get("LastChange").toString());
            }

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse response, Exception e, String message) {
                lastChanges.add("failed: " + message);
            }

            @Override
            protected void established(GENASubscription subscription) {
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse response) {
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
            }
        });
        String initial = lastChanges.poll(30, TimeUnit.SECONDS);
        assertTrue(initial, initial.contains("<Volume channel=\"Master\" val=\"20\"/>"));

        assertNull(invoke(renderingControl, "SetVolume", "Master", "37").getFailure());
        assertEquals(37L, (long) volumeService.volume.getValue());
        String changed = lastChanges.poll(30, TimeUnit.SECONDS);
        assertTrue(changed, changed.contains("<Volume channel=\"Master\" val=\"37\"/>"));
        assertEquals("37", invoke(renderingControl, "GetVolume", "Master", null).getOutput("CurrentVolume").toString());

        ActionInvocation<RemoteService> rejected = invoke(renderingControl, "GetVolume", "LF", null);
        assertEquals(ErrorCode.ARGUMENT_VALUE_INVALID.getCode(), rejected.getFailure().getErrorCode());
    }

    private ActionInvocation<RemoteService> invoke(RemoteService service, String action, String channel, String volume) {
        ActionInvocation<RemoteService> invocation = new ActionInvocation<>(service.getAction(action));
        invocation.setInput("InstanceID", "0");
        invocation.setInput("Channel", channel);
        if (volume != null) {
            invocation.setInput("DesiredVolume", volume);
        }
        new ActionCallback.Default(invocation, controlPoint.getControlPoint()).run();
        return invocation;
    }
}
