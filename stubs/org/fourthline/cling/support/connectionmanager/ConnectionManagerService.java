// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.connectionmanager;

import org.fourthline.cling.binding.annotations.UpnpAction;
import org.fourthline.cling.binding.annotations.UpnpOutputArgument;
import org.fourthline.cling.binding.annotations.UpnpService;
import org.fourthline.cling.binding.annotations.UpnpServiceId;
import org.fourthline.cling.binding.annotations.UpnpServiceType;
import org.fourthline.cling.binding.annotations.UpnpStateVariable;
import org.fourthline.cling.binding.annotations.UpnpStateVariables;
import org.jupnp.support.model.ProtocolInfos;

/**
 * The UPnP ConnectionManager:1 service; GetProtocolInfo reports the source and sink protocol
 * info lists that the program fills.
 */
@UpnpService(
        serviceId = @UpnpServiceId("ConnectionManager"),
        serviceType = @UpnpServiceType(value = "ConnectionManager", version = 1),
        stringConvertibleTypes = ProtocolInfos.class)
@UpnpStateVariables({
        // Cling also declares CurrentConnectionIDs and the connection-status variables, with
        // GetCurrentConnectionIDs and GetCurrentConnectionInfo; here only GetProtocolInfo exists.
        @UpnpStateVariable(name = "SourceProtocolInfo", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "SinkProtocolInfo", datatype = "string", sendEvents = false)})
public class ConnectionManagerService {

    protected final ProtocolInfos sourceProtocolInfo = new ProtocolInfos();
    protected final ProtocolInfos sinkProtocolInfo = new ProtocolInfos();

    public ConnectionManagerService() {
    }

    @UpnpAction(out = {
            @UpnpOutputArgument(name = "Source", stateVariable = "SourceProtocolInfo", getterName = "getSourceProtocolInfo"),
            @UpnpOutputArgument(name = "Sink", stateVariable = "SinkProtocolInfo", getterName = "getSinkProtocolInfo")})
    public synchronized void getProtocolInfo() {
    }

    public synchronized ProtocolInfos getSourceProtocolInfo() {
        return sourceProtocolInfo;
    }

    public synchronized ProtocolInfos getSinkProtocolInfo() {
        return sinkProtocolInfo;
    }
}
